/*
 * Routes a failed delete request to ERROR, which reports the stored result and message and then
 * clears the client.
 */
package com.selrelor.sync.callback;

final class DeleteErrorHandler extends SyncClient.ErrorHandler {
    final SyncClient syncClient;

    DeleteErrorHandler(SyncClient syncClient) {
        syncClient.super();
        this.syncClient = syncClient;
    }

    @Override
    final void onFailed () {
        syncClient.transition (SyncClient.SyncState.ERROR);
    }
}
