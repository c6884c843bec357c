/*
 * Chains the cache steps: when the asynchronous content write returns, moves the client to
 * WRITE_CRC whatever the status or table.
 */
package com.selrelor.sync.callback;

import com.selrelor.sync.cache.CacheManager;

final class WriteDataCallback implements CacheManager.CacheCallback {
    final SyncClient syncClient;

    WriteDataCallback(SyncClient syncClient) {
        this.syncClient = syncClient;
    }

    @Override
    public final void onCacheRequestCompleted (String tableName, String jsonGenerationStatus, Object object) {
        syncClient.transition (SyncClient.SyncState.WRITE_CRC);
    }
}
