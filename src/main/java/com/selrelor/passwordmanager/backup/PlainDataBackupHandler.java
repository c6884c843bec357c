package com.selrelor.passwordmanager.backup;

import android.content.Context;

public interface PlainDataBackupHandler {

    /**
     * Delivers the fetched backup text; a non-null e reports a failure while fetching.
     */
    public interface DataFetchCallback {
        public void onDataFetched(String data, Exception e);
    }

    // fetch text data for backup
    public void getPlainDataForBackup(Context context, String identifier, DataFetchCallback mCallback);

    // put Plain text data to DB
    boolean onPlainDataFetchedFromBackup(Context context, String plainData);
}
