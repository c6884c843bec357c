/*
 * Ends a plain content fetch in ERROR, which reports the stored result to the listener with no
 * data.
 */
package com.selrelor.sync.callback;

final class ContentErrorHandler extends SyncClient.ErrorHandler {
    final SyncClient syncClient;

    ContentErrorHandler (SyncClient syncClient) {
        syncClient.super();
        this.syncClient = syncClient;
    }

    @Override
    final void onFailed () {
        syncClient.transition (SyncClient.SyncState.ERROR);
    }
}
