/*
 * Sends a failed upload to ERROR after the shared ErrorHandler has classified the failure.
 */
package com.selrelor.sync.callback;

final class FileErrorHandler extends SyncClient.ErrorHandler {
    final SyncClient syncClient;

    FileErrorHandler (SyncClient syncClient) {
        syncClient.super();
        this.syncClient = syncClient;
    }

    @Override
    final void onFailed () {
        syncClient.transition (SyncClient.SyncState.ERROR);
    }
}
