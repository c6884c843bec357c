/*
 * Drives the state machine for test uploads instead of reporting directly. Success writes the
 * response data to the cache, no change completes at once, and failure goes to ERROR.
 */
package com.selrelor.sync.callback;

final class FileStateHandler extends SyncClient.ResponseHandler  {
    final SyncClient syncClient;

    FileStateHandler(SyncClient syncClient) {
        syncClient.super();
        this.syncClient = syncClient;
    }

    @Override
    final void handleResult (ContentRefreshListener.ResultCode result) {
        switch (result) {
            case RESULT_FAILURE:
                // This replaces any server-provided message.
                syncClient.errorMessage = "server returned error - " + result;
                syncClient.transition (SyncClient.SyncState.ERROR);
                break;

            case RESULT_SUCCESS:
                syncClient.transition (SyncClient.SyncState.WRITE_DATA);
                break;

            case RESULT_SUCCESS_NO_CHANGE:
                syncClient.transition (SyncClient.SyncState.COMPLETED_NO_CHANGE);
                break;
        }
    }
}
