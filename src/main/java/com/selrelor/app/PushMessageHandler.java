package com.selrelor.app;

import android.content.Context;

import java.util.HashMap;

/**
 * A part that may take a push message before the app's own handling.
 */
public interface PushMessageHandler {

    /**
     * @return true if the message was taken here
     */
    boolean handlePush(HashMap<String, Object> data, Context context);
}
