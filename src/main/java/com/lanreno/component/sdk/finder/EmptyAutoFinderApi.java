/*
 * Null-object default that never broadcasts anything.
 */
package com.lanreno.component.sdk.finder;

/**
 * Default AutoFinderApi: finds nothing.
 */
public class EmptyAutoFinderApi implements AutoFinderApi {

    @Override
    public String getSearchFilter() {
        // Still returns a non-null action, so callers can register a receiver for it; nothing is
        // ever sent under it.
        return "com.lanreno.component.sdk.finder.EMPTY";
    }

    @Override
    public void startSearching(int seconds) {
    }

    @Override
    public void stopSearching() {
    }

    @Override
    public void abortSearching() {
    }
}
