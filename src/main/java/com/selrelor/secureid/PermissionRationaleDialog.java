/*
 * Builds a dialog that explains why the app asks to be excluded from battery optimization and
 * reports the user's choice through RationaleCallback. The Continue and Later buttons set the
 * static accepted flag before dismissing. The dismiss listener therefore calls onDismissed only
 * when no button closed the dialog, and then resets the flag. Tapping the root view dismisses the
 * dialog, while the content area swallows its own taps. Once posted, the window is sized to three
 * quarters of the screen width with a transparent background.
 */
package com.selrelor.secureid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.util.ViewUtils;

public class PermissionRationaleDialog {

    private static final String TAG = "a";

    public interface RationaleCallback {
        void onAccepted();

        void onRejected();

        void onDismissed();
    }

    /**
     * Static, so it is shared by every dialog built here. Both buttons set it, so it means "a
     * button closed the dialog", and the dismiss listener clears it.
     */
    static boolean accepted = false;

    public static Dialog getDialog(Context context, Boolean isMacLock, RationaleCallback callback) {

        Dialog dialog = new Dialog(context, R.style.FullHeightDialog);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.permission_rationale_dialog_layout, null);

        TextView messageTextView = ViewUtils.findTextView(dialogView, R.id.tvComment);
        View llLayout = ViewUtils.findView(dialogView, R.id.llContent);
        View continueTextView = ViewUtils.findView(dialogView, R.id.tvContinue);
        View laterTextView = ViewUtils.findView(dialogView, R.id.tvLater);

        String messageText;
        // A null Boolean selects the common text. Unboxing in the else-if happens only after the
        // null check, which avoids a NullPointerException.
        if (isMacLock == null) {
            messageText = context.getString(R.string.whitelist_for_battery_optimization_text_common);
        } else if (isMacLock) {
            messageText = context.getString(R.string.maclock_whitelist_for_battery_optimization_text);
        } else {
            messageText = context.getString(R.string.secureid_whitelist_for_battery_optimization_text);
        }

        ViewUtils.setText(messageTextView, messageText);

        // LinkMovementMethod makes links inside the message text respond to taps.
        if (messageTextView != null) {
            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        continueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accepted = true;
                if (callback != null) {
                    callback.onAccepted();
                }
                dialog.dismiss();
            }
        });

        laterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later also sets accepted, so the callback receives onRejected alone and not an
                // extra onDismissed.
                accepted = true;
                if (callback != null) {
                    callback.onRejected();
                }
                dialog.dismiss();
            }
        });

        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Consumes clicks on the content so they don't reach the dismissing root view
        llLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A back press or a tap on the root leaves accepted false and calls onDismissed;
                // after a button it is true and the call is skipped. The reset prepares the flag
                // for the next dialog.
                if (callback != null && !accepted) {
                    callback.onDismissed();
                }
                accepted = false;
            }
        });

        // The Runnable is deferred until the view is attached, which happens once the caller shows
        // the dialog. For example, a 1080 px wide screen gives a dialog width of 810 px.
        dialogView.post(new Runnable() {
            @Override
            public void run() {

                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;

                final int dialogWidth = (width * 3) / 4;

                Logger.d("PermissionRationaleDialogUtil", "screen width : " + width + " dialog width : " + dialogWidth
                        + " dialog height : " + dialogView.getMeasuredHeight() + " screen height : " + height);

                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
        });

        // The dialog is returned without being shown, so the caller must call show().
        dialog.setContentView(dialogView);

        return dialog;
    }
}
