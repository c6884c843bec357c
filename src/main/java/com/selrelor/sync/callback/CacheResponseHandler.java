/*
 * Maps the result code of the cached-sync GET onto the next state. Success starts the cache write,
 * no change finishes without writing, and failure goes to ERROR.
 */
package com.selrelor.sync.callback;

final class CacheResponseHandler extends SyncClient.ResponseHandler  {
    final SyncClient syncClient;

    CacheResponseHandler(SyncClient syncClient) {
        syncClient.super();
        this.syncClient = syncClient;
    }

    @Override
    final void handleResult (ContentRefreshListener.ResultCode result) {
        switch (result) {
            case RESULT_FAILURE:
                // This overwrites any server message stored by onResponse, and codes other than
                // these three cause no transition.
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
