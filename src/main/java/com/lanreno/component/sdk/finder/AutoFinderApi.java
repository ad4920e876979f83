/*
 * Declares the search lifecycle: start with a duration in seconds, then stop or abort it before it
 * ends.
 */
package com.lanreno.component.sdk.finder;

/**
 * The device finder API: looks for camera devices for a while and broadcasts, under the action
 * that getSearchFilter names, each one found and the timeout at the end.
 */
public interface AutoFinderApi {

    String getSearchFilter();

    void startSearching(int seconds);

    void stopSearching();

    void abortSearching();
}
