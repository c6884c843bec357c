/*
 * Moves the client to ERROR after ErrorHandler.onErrorResponse has stored the failure result and
 * message.
 */
package com.selrelor.sync.callback;

final class CacheErrorHandler extends SyncClient.ErrorHandler {
    final SyncClient syncClient;

    CacheErrorHandler (SyncClient syncClient) {
        syncClient.super();
        this.syncClient = syncClient;
    }

    @Override
    final void onFailed () {
        syncClient.transition (SyncClient.SyncState.ERROR);
    }
}
