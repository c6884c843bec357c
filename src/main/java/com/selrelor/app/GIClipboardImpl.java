/*
 * Copies plain text to the system clipboard through one shared helper and can clear it later.
 * copyTextToClipboardClearable schedules an exact alarm that sends a broadcast to the nested
 * receiver. The receiver reads the current clip and replaces it with a null-text clip when its
 * conditions hold. The text to match and the match-only flag travel in the broadcast intent's
 * extras.
 */
package com.selrelor.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.selrelor.logging.Logger;

public final class GIClipboardImpl implements ClipboardHelper {

    private static ClipboardHelper instance = null;

    private GIClipboardImpl() {
    }

    public static ClipboardHelper getInstance() {
        if (instance == null)
            instance = new GIClipboardImpl();

        return instance;
    }


    /**
     * Nothing is scheduled for empty text or a non-positive delay. The fixed request code with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent, so a newer copy replaces both the extras and
     * the earlier alarm, and only the latest copy gets cleared. ELAPSED_REALTIME does not wake the
     * device, so a clear that falls due during sleep runs on the next wake.
     */
    @Override
    public void copyTextToClipboardClearable(String text, Context context, long millisClear, boolean clearOnlyIfSame) {
        copyTextToClipboard(text, context);
        if (TextUtils.isEmpty(text) || millisClear <= 0) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 111,
                    ClearClipboardBroadcastReceiver.createClearIntent(context, clearOnlyIfSame, text),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + millisClear,
                    pendingIntent);
        }
    }

    /**
     * Clearing is done by calling this with null text; a missing clipboard service makes it a
     * no-op.
     */
    @Override
    public void copyTextToClipboard(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("secure_id", text);
        if (cm != null)
            cm.setPrimaryClip(clip);

    }


    public static class ClearClipboardBroadcastReceiver extends BroadcastReceiver {

        // clear only if equals is passed as extra and clipboard matches last text
        static Intent createClearIntent(Context context, boolean clearOnlyIfEquals, String lastText) {
            Intent intent = new Intent(context, ClearClipboardBroadcastReceiver.class);
            intent.putExtra("intenr.extra.clear_only_if_matched", clearOnlyIfEquals);
            intent.putExtra("intenr.extra.text_to_match", lastText);
            return intent;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean justClearMatches = intent.getBooleanExtra("intenr.extra.clear_only_if_matched", false);
            String myLastActualClipboardCopy = intent.getStringExtra("intenr.extra.text_to_match");
            ClipboardManager clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence actualClipboardText = "";
            if (clipBoard != null) {
                ClipData clipData = clipBoard.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    actualClipboardText = clipData.getItemAt(0).getText();
                }
            }

            // Clears when matching is off, when the clipboard still holds the remembered text, or
            // when the clipboard is already empty. After copying "abc" with matching on, a later
            // user copy of "xyz" is left alone.
            if (!justClearMatches || TextUtils.equals(myLastActualClipboardCopy, actualClipboardText) || TextUtils.isEmpty(actualClipboardText)) {
                Logger.i("GIClipboard", "clearing clipboard clearOnlyIfMatched: " + justClearMatches);
                getInstance().copyTextToClipboard(null, context);
            } else {
                Logger.i("GIClipboard", "not clearing clipboard clearOnlyIfMatched: " + justClearMatches);
            }
        }

    }

}
