/*
 * Static helpers that post and cancel notifications through NotificationManager. showNotification
 * checks its inputs and, only for SIMPLE_NOTIFICATION, creates the channel, builds a text
 * notification with an optional large icon, sound and tap intent, and posts it; the other styles
 * return without posting. showTimeSensitiveFullScreenNotification builds a max-priority ongoing
 * notification with optional actions and a timeout on its own channel. hideNotification cancels by
 * the id either show method posted under.
 */
package com.selrelor.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.NotificationChannels;

import java.util.HashMap;

public class NotificationHelper {

    public static final String TAG = "b";

    /**
     * Nothing is posted when context is null, resourceId is negative or the title is null or
     * empty; each case is logged and returns. notificationTypeData is only written to the log.
     */
    public static void showNotification(Context context,
                                        NotificationStyle notificationStyle,
                                        int resourceId,
                                        boolean isCancelable,
                                        boolean shouldConsumedOnClick,
                                        String notificationTitle,
                                        String notificationMessage,
                                        String statusBarMessage,
                                        HashMap<String, Object> notificationTypeData,
                                        PendingIntent defaultPendingIntent,
                                        int notificationDisplayIcon,
                                        boolean shouldPlaySound,
                                        int notificationId,
                                        String channelId,
                                        String channelName,
                                        boolean isChannelBadgesEnabled) {

        Logger.d(TAG, "showNotification() called with: context = [" + context + "], notificationStyle = [" + notificationStyle + "], resourceId = [" + resourceId + "], isCancelable = [" + isCancelable + "], shouldConsumedOnClick = [" + shouldConsumedOnClick + "], notificationTitle = [" + notificationTitle + "], notificationMessage = [" + notificationMessage + "], statusBarMessage = [" + statusBarMessage + "], notificationTypeData = [" + notificationTypeData + "], defaultPendingIntent = [" + defaultPendingIntent + "], notificationDisplayIcon = [" + notificationDisplayIcon + "], shouldPlaySound = [" + shouldPlaySound + "]");

        if (context == null) {
            Logger.e(TAG, "context not found");
            return;
        }

        // Zero passes this check; only negative ids stop the call.
        if (resourceId < 0) {
            Logger.e(TAG, "notification icon not found");
            return;
        }

        if (TextUtils.isEmpty(notificationTitle)) {
            Logger.e(TAG, "notification title not found");
            return;
        }

        // Switching on an enum dereferences it, so a null style throws NullPointerException here.
        switch (notificationStyle) {
            //create simple notification
            case SIMPLE_NOTIFICATION: {
                // The channel must exist under channelId before the builder uses it.
                NotificationChannels.createNotificationChannel(channelName, "", channelId, context, isChannelBadgesEnabled);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


                notificationBuilder.setSmallIcon(resourceId);
                // Auto-cancel is on only when the click should be consumed and a tap intent
                // exists. The direct flags assignment below replaces the builder's flags, so in
                // the built notification isCancelable decides FLAG_AUTO_CANCEL.
                notificationBuilder.setAutoCancel(!shouldConsumedOnClick || defaultPendingIntent == null ? false : true);
                notificationBuilder.setContentTitle(notificationTitle);
                notificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);

                // BitmapFactory returns null when the resource can't be decoded as a bitmap, and
                // the large icon is then left out.
                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), notificationDisplayIcon);

                if (largeIcon != null) {
                    notificationBuilder.setLargeIcon(largeIcon);
                }

                // With an empty message there is neither content text nor an expanded style, so
                // only the title shows.
                if (!TextUtils.isEmpty(notificationMessage)) {
                    notificationBuilder.setContentText(notificationMessage);
                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage));
                }
                // The ticker falls back to the title when no status bar message is given.
                notificationBuilder.setTicker(TextUtils.isEmpty(statusBarMessage) ? notificationTitle : statusBarMessage);
                if (defaultPendingIntent != null) {
                    notificationBuilder.setContentIntent(defaultPendingIntent);
                }

                if (shouldPlaySound) {
                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // audio stream type 5 (notification stream)
                    int defaults = 1 | 1 << 2;
                    notificationBuilder.setSound(uri, defaults);
                }
                Notification notification = notificationBuilder.build();
                //Below line will help user to remove notifications if required.
                //In some cases we are removing notifications by using cancel.
                if (!isCancelable) {
                    notification.flags = Notification.FLAG_NO_CLEAR;
                } else {
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                }
                // A positive id is used as given; otherwise the id is the hash of title plus
                // message. Example: id 0, title "A" and message "B" post under "AB".hashCode() =
                // 65 * 31 + 66 = 2081. A null message is concatenated as "null", and equal title
                // and message pairs replace each other.
                notificationManager.notify(notificationId > 0 ? notificationId : (notificationTitle != null ? (notificationTitle + notificationMessage).hashCode() : 3), notification);
                break;
            }
            // These styles post nothing; the call ends silently after the input checks.
            case NOTIFICATION_WITH_LARGE_IMAGE:
                break;
            case NOTIFICATION_WITH_PARAGRAPH:
                break;
            case COMMAND_NOTIFICATION:
                break;

            default:
                break;
        }
    }

    /**
     * Pass the id used when posting; for a simple notification posted with a non-positive id, that
     * is the title-plus-message hash.
     */
    public static void hideNotification(int notificationId, Context context){
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
    }

    /**
     * Unlike showNotification, there are no input checks. The notification is ongoing and max
     * priority, and auto-cancel follows holdNotification directly.
     */
    public static void showTimeSensitiveFullScreenNotification(CharSequence title,
                                                               CharSequence message,
                                                               CharSequence tickerMessage,
                                                               Context ctx,
                                                               int id,
                                                               long timeoutMillis,
                                                               String channelId,
                                                               String channelName,
                                                               int smallIconResId,
                                                               boolean holdNotification,
                                                               PendingIntent contentPendingIntent,
                                                               NotificationCompat.Action... actions) {
        NotificationChannels.createNotificationChannel(channelName, "", channelId, ctx, true);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, channelId)
                .setSmallIcon(smallIconResId)
                .setContentTitle(title)
                .setContentText(message)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(holdNotification)
                .setTicker(tickerMessage)
                .setContentIntent(contentPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE);

        // Covers both an explicitly null varargs array and an empty one; either way no actions are
        // added.
        if (actions != null && actions.length > 0) {
            for (NotificationCompat.Action action : actions) {
                notificationBuilder.addAction(action);
            }
        }

        // Zero or a negative timeout sets none, so the notification stays until it is cancelled.
        if (timeoutMillis > 0) {
            notificationBuilder.setTimeoutAfter(timeoutMillis);
        }

        Notification n = notificationBuilder.build();

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting again under the same id replaces the earlier notification.
        notificationManager.notify(id, n);
    }

    /**
     * Only SIMPLE_NOTIFICATION leads showNotification to post anything.
     */
    public enum NotificationStyle {
        SIMPLE_NOTIFICATION,
        NOTIFICATION_WITH_LARGE_IMAGE,
        NOTIFICATION_WITH_PARAGRAPH,
        COMMAND_NOTIFICATION
    }
}
