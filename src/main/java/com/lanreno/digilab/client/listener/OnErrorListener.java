/*
 * Called only from VideoClient's background threads, never during connect or send themselves.
 */
package com.lanreno.digilab.client.listener;

/**
 * Told when the video client cannot connect or loses its link; the codes are VideoClient's
 * ERROR_ constants.
 */
public interface OnErrorListener {

    void onError(int errorCode, String description);
}
