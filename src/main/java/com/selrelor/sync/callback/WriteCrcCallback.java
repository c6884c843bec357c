/*
 * Ends a cached sync: once the CRC row has been written, moves the client to COMPLETED, which
 * reports success and clears it.
 */
package com.selrelor.sync.callback;

import com.selrelor.sync.cache.CacheManager;

final class WriteCrcCallback implements CacheManager.CacheCallback {
    final SyncClient syncClient;

    WriteCrcCallback (SyncClient syncClient) {
        this.syncClient = syncClient;
    }

    @Override
    public final void onCacheRequestCompleted (String tableName, String jsonGenerationStatus, Object object) {
        syncClient.transition (SyncClient.SyncState.COMPLETED);
    }
}
