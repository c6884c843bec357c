package com.selrelor.secureid.maclock;

import android.content.Context;

/**
 * Entry point to the stored Mac list; the storage itself is {@link com.selrelor.secureid.maclock.maclist.MacInfoStorage}.
 */
public final class MacInfoRepository {

    private MacInfoRepository() {
    }

    public static class MacInfoStorage extends com.selrelor.secureid.maclock.maclist.MacInfoStorage {
    }

    public static boolean isMacIdAlreadyExisting(Context context, String macId) {
        return MacInfoStorage.isMacIdAlreadyExisting(context, macId);
    }
}
