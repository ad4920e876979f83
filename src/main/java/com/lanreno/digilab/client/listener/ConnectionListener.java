/*
 * Implemented by VideoClient's user to hear teacher-side status, possibly on a background thread.
 */
package com.lanreno.digilab.client.listener;

/**
 * Told the teacher side's state: VideoClient.STATUS_TEACHER_CONNECTED (103) or
 * VideoClient.STATUS_TEACHER_LOST (105).
 */
public interface ConnectionListener {

    void onStatusChanged(int status, String message);
}
