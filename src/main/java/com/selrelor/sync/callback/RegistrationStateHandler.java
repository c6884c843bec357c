/*
 * Follows the same pattern as the cache and file state handlers, logging each outcome. Success
 * moves to WRITE_DATA to cache the response, no change completes without writing, and failure goes
 * to ERROR.
 */
package com.selrelor.sync.callback;

import com.selrelor.logging.Logger;

final class RegistrationStateHandler extends SyncClient.ResponseHandler  {
    final SyncClient syncClient;

    RegistrationStateHandler(SyncClient syncClient) {
        syncClient.super();
        this.syncClient = syncClient;
    }

    @Override
    final void handleResult (ContentRefreshListener.ResultCode result) {
        switch (result) {
            case RESULT_FAILURE:
                Logger.d(SyncClient.LOG_TAG, "MDM Registration - failed " );
                // The listener sees this text instead of any error the server sent.
                syncClient.errorMessage = "server returned error - " + result;
                syncClient.transition (SyncClient.SyncState.ERROR);
                break;

            case RESULT_SUCCESS:
                Logger.d(SyncClient.LOG_TAG, "MDM Registration - successful");
                syncClient.transition (SyncClient.SyncState.WRITE_DATA);
                break;

            case RESULT_SUCCESS_NO_CHANGE:
                Logger.d(SyncClient.LOG_TAG, "MDM Registration - successful, no change");
                syncClient.transition (SyncClient.SyncState.COMPLETED_NO_CHANGE);
                break;
        }
    }
}
