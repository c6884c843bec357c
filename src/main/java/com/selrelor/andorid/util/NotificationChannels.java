/*
 * Creates and deletes Android notification channels on API 26 and above. Below that level both
 * calls do nothing, and create returns false.
 */
package com.selrelor.andorid.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class NotificationChannels {

    private static final String TAG = "h";


    /**
     * Returns true only when a channel was submitted, and false below API 26 or for an empty id.
     * showHeadsUp picks high importance, which allows heads-up display; otherwise the channel gets
     * low importance.
     */
    public static boolean createNotificationChannel(String channelName, String channelDescription, String channelId, Context context, boolean showHeadsUp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(TextUtils.isEmpty(channelId)) {
                return false;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getNotificationChannel(channelId) != null) {
                // The channel already exists; creating it again only updates its name and description.
            }
            int importance;
            if(showHeadsUp) {
                importance = NotificationManager.IMPORTANCE_HIGH;
            } else {
                importance = NotificationManager.IMPORTANCE_LOW;
            }

            // The importance set here is fixed by the system once the channel first exists, so a
            // later call with a different showHeadsUp does not change it.
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

            // Configure the notification channel.
            mChannel.setDescription(channelDescription);

            notificationManager.createNotificationChannel(mChannel);
            return true;
        }
        return false;
    }

    /**
     * Deletes only when a channel with that id exists. An empty id or an API below 26 does
     * nothing.
     */
    public static void deleteNotificationChannel(String channelId, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(TextUtils.isEmpty(channelId)) {
                return;
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getNotificationChannel(channelId) != null) {
                notificationManager.deleteNotificationChannel(channelId);
            }
        }
    }
}
