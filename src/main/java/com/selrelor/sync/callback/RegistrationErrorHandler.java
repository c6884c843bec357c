/*
 * Ends a failed registration post in ERROR, passing the recorded network or generic failure to the
 * listener.
 */
package com.selrelor.sync.callback;

final class RegistrationErrorHandler extends SyncClient.ErrorHandler {
    final SyncClient syncClient;

    RegistrationErrorHandler (SyncClient syncClient) {
        syncClient.super();
        this.syncClient = syncClient;
    }

    @Override
    final void onFailed () {
        syncClient.transition (SyncClient.SyncState.ERROR);
    }
}
