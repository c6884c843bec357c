/*
 * Shows modal alerts on an activity through AndroidX AlertDialog builders and keeps two static
 * fields, alertShowing and lastTitle, that the overloads use to drop repeated alerts. Each
 * overload first asks ActivityUtils.isCallbackExpired about the activity and, when it reports
 * true, logs the title and message and returns without showing anything. After show(), the title
 * and the showing flag are recorded; button clicks and cancels later reset the flag, and the
 * cancel paths also clear the title. Three overloads check the stored state before showing, while
 * the ones taking okText, String button labels or button colours always show and only update it.
 * The state is static, so it is shared by every activity in the process.
 */
package com.selrelor.andorid.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.selrelor.logging.Logger;

public final class AlertDialogs {

    private static final String TAG = "a";
    /**
     * True from a successful show() until a button click or cancel on one of these dialogs resets
     * it; while false, the duplicate check lets any title through.
     */
    private static boolean alertShowing;
    /**
     * Title of the most recent alert shown. It is null after a cancel, and it is compared
     * case-insensitively with new titles only while alertShowing is true.
     */
    private static String lastTitle = "";
    /** Back or a touch outside a cancelable alert clears the shared state, so its title can show again. */
    private static final DialogInterface.OnCancelListener CLEAR_ON_CANCEL = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            alertShowing = false;
            lastTitle = null;
        }
    };

    /**
     * Goes through the first checked overload with a fixed title and a cancelable dialog, so while
     * one network alert is up, further calls are dropped as duplicates.
     */
    public static void showNetworkErrorAlert(Activity callbackContext) {
        AlertDialogs.showAlert("Network Error", "Network Error. Please check your internet connection.",
                callbackContext, true);
    }

    /**
     * Shows a single OK button whose click clears both the flag and the title. The message is a
     * CharSequence, so styled text can be passed in as it is.
     */
    public static void showAlert(String title, CharSequence message, final Activity callbackContext, boolean
            isCancelable) {
        Logger.entryLog();
        if (ActivityUtils.isCallbackExpired(callbackContext)) {
            Logger.d(TAG, "Not showing alert as activity might have been destroyed title - " + title + " msg: " +
                    message);
            return;
        }

        // The inner !alertShowing cannot be true once the outer alertShowing is, so the alert
        // shows when nothing is showing, or when the stored title is non-empty and differs
        // ignoring case. Example: with "Error" up, "ERROR" is dropped and "Timeout" is shown;
        // while lastTitle is null or empty, every title is dropped.
        if (!(alertShowing && (TextUtils.isEmpty(lastTitle) || lastTitle.equalsIgnoreCase(title) || !alertShowing))) {

            new AlertDialog.Builder(callbackContext)
                    .setMessage(message)
                    .setTitle(title).setCancelable(isCancelable).setOnCancelListener(new DialogInterface
                    .OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    alertShowing = false;
                    lastTitle = null;
                }
            }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    alertShowing = false;
                    lastTitle = null;
                }
            }).show();
            // Recorded only after show() returns, so if show() throws, the stored state stays as
            // it was.
            lastTitle = title;
            alertShowing = true;
        } else {

            Logger.e(TAG, "Not showing duplicate alert");
        }
        Logger.exitLog();
    }

    /**
     * OK is a neutral button. Its click calls the listener with the title, message and activity
     * before clearing alertShowing. A cancel goes through CLEAR_ON_CANCEL and does not call the
     * listener.
     */
    public static void showAlert(final String title, final String message, final Activity callbackContext, boolean alertCancel, final OnAlertDismissListener listener) {

        Logger.entryLog();
        if (ActivityUtils.isCallbackExpired(callbackContext)) {
            Logger.d(TAG, "Not showing alert as activity might have been destroyed title - " + title + " msg: " +
                    message);
            return;
        }
        if (!(alertShowing && (TextUtils.isEmpty(lastTitle) || lastTitle.equalsIgnoreCase(title) || !alertShowing))) {

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onAlertDismissed(title, message, callbackContext);
                    }
                    // Only the flag is reset here, and lastTitle keeps the old title. The gate
                    // ignores lastTitle once alertShowing is false.
                    alertShowing = false;
                }
            };

            new AlertDialog.Builder(callbackContext)
                    .setMessage(message)
                    .setTitle(title).setCancelable(alertCancel)
                    .setOnCancelListener(CLEAR_ON_CANCEL)
                    .setNeutralButton(android.R.string.ok, onClickListener).show();
            lastTitle = title;
            alertShowing = true;
        } else {

            Logger.e(TAG, "Not showing duplicate alert");
        }
        Logger.exitLog();
    }

    /**
     * Shows without the duplicate check. The negative button, labelled okText, reports false to
     * the callback, and the positive button, labelled with the platform OK string, reports true. A
     * cancel reports nothing to the callback.
     */
    public static void showAlert(String title, final String message, final String okText, final Activity activity, boolean showCancelButton, final AlertDismissCallback alertDismissCallback) {
        if (ActivityUtils.isCallbackExpired(activity)) {
            Logger.d(TAG, "Not showing alert as activity might have been destroyed title - " + title + " msg: " +
                    message);
            return;
        }
        // Attached to the okText negative button below, so it passes false.
        DialogInterface.OnClickListener posBtnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (alertDismissCallback != null) {
                    alertDismissCallback.alertDismissListener(false);
                }
                alertShowing = false;
            }
        };

        // Attached to the platform OK positive button below, so it passes true.
        DialogInterface.OnClickListener negBtnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (alertDismissCallback != null) {
                    alertDismissCallback.alertDismissListener(true);
                }
                alertShowing = false;
            }
        };

        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setTitle(title).setCancelable(showCancelButton)
                .setOnCancelListener(CLEAR_ON_CANCEL)
                .setNegativeButton(okText, posBtnClickListener)
                .setPositiveButton(android.R.string.ok, negBtnClickListener).show();
        // Recorded even though no check ran, so while this alert is up, a checked overload still
        // drops a matching title.
        lastTitle = title;
        alertShowing = true;
        Logger.exitLog();
    }

    /**
     * Button labels come from string resource ids. The positive button reports false and the
     * negative true. A back press or outside touch on a cancelable dialog goes through
     * CLEAR_ON_CANCEL and reports nothing.
     */
    public static void showAlert(String title, final String message, final Activity activity, boolean showCancelButton, int posBtnTextId, int negBtnTextId, final AlertDismissCallback alertDismissCallback) {
        Logger.entryLog();
        if (ActivityUtils.isCallbackExpired(activity)) {
            Logger.d(TAG, "Not showing alert as activity might have been destroyed title - " + title + " msg: " +
                    message);
            return;
        }

        // Same gate as the first overload: the alert is dropped while another with the same title
        // ignoring case, or with no stored title, is showing.
        if (!(alertShowing && (TextUtils.isEmpty(lastTitle) || lastTitle.equalsIgnoreCase(title) || !alertShowing))) {


            DialogInterface.OnClickListener posBtnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (alertDismissCallback != null) {
                        alertDismissCallback.alertDismissListener(false);
                    }
                    alertShowing = false;
                }
            };

            DialogInterface.OnClickListener negBtnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (alertDismissCallback != null) {
                        alertDismissCallback.alertDismissListener(true);
                    }
                    alertShowing = false;
                }
            };

            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setTitle(title).setCancelable(showCancelButton)
                    .setOnCancelListener(CLEAR_ON_CANCEL)
                    .setNegativeButton(negBtnTextId, negBtnClickListener)
                    .setPositiveButton(posBtnTextId, posBtnClickListener).show();
            lastTitle = title;
            alertShowing = true;
        } else {

            Logger.e(TAG, "Not showing duplicate alert");
        }
        Logger.exitLog();
    }

    /**
     * Like the resource-id overload, the positive button reports false and the negative true, but
     * the labels are plain strings and no duplicate check runs. The alert appears whenever the
     * activity is still usable.
     */
    public static void showAlert(String title, CharSequence message, final Activity activity, boolean showCancelButton, String posBtnText, String negBtnText, final AlertDismissCallback alertDismissCallback) {
        Logger.entryLog();
        if (ActivityUtils.isCallbackExpired(activity)) {
            Logger.d(TAG, "Not showing alert as activity might have been destroyed title - " + title + " msg: " + message);
            return;
        }

        DialogInterface.OnClickListener posBtnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (alertDismissCallback != null) {
                    alertDismissCallback.alertDismissListener(false);
                }
                alertShowing = false;
            }
        };

        DialogInterface.OnClickListener negBtnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (alertDismissCallback != null) {
                    alertDismissCallback.alertDismissListener(true);
                }
                alertShowing = false;
            }
        };

        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setTitle(title).setCancelable(showCancelButton)
                .setOnCancelListener(CLEAR_ON_CANCEL)
                .setNegativeButton(negBtnText, negBtnClickListener)
                .setPositiveButton(posBtnText, posBtnClickListener).show();
        // State is set unconditionally, so a later checked overload with the same title is dropped
        // until a button or cancel resets the flag.
        lastTitle = title;
        alertShowing = true;
        Logger.exitLog();
    }

    /**
     * The message is parsed with Html.fromHtml, so simple HTML markup in it renders as styled
     * text. Here the positive button reports true and the negative false, the reverse of the other
     * two-button overloads.
     */
    public static void showAlert(String title, String message, final Activity callbackContext, boolean isCancelable, String negativeText, String positiveText, int negativeButtonColour, int positiveButtonColour, final AlertDismissCallback alertDismissCallback) {
        Logger.entryLog();

        if (ActivityUtils.isCallbackExpired(callbackContext)) {
            Logger.d(TAG, "Not showing alert as activity might have been destroyed title - " + title + " msg: " +
                    message);
            return;
        }

        DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (alertDismissCallback != null) {
                    alertDismissCallback.alertDismissListener(true);
                }
                alertShowing = false;
            }
        };

        DialogInterface.OnClickListener negativeOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (alertDismissCallback != null) {
                    alertDismissCallback.alertDismissListener(false);
                }
                alertShowing = false;
            }
        };

        // The dialog is kept because its button views exist only after show(), and the colour and
        // caps changes below need them.
        AlertDialog alertDialog = new AlertDialog.Builder(callbackContext)
                .setMessage(Html.fromHtml(message.toString()))
                .setTitle(title).setCancelable(isCancelable)
                .setOnCancelListener(CLEAR_ON_CANCEL)
                .setNegativeButton(negativeText, negativeOnClickListener)
                .setPositiveButton(positiveText, positiveOnClickListener).show();
        String TAG = AlertDialogs.TAG;
        Logger.d(TAG, "negativeButtonColour: " + negativeButtonColour);
        Logger.d(TAG, "positiveButtonColor: " + positiveButtonColour);

        // A colour of 0 keeps the theme's default text colour; any other int is applied as a
        // packed colour value.
        if (negativeButtonColour != 0) {
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(negativeButtonColour);
        }
        if (positiveButtonColour != 0) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveButtonColour);
        }
        // Both labels show in capitals whatever case the caller passed.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
        // As in the other unchecked overloads, the state is recorded without a prior check.
        lastTitle = title;
        alertShowing = true;
        Logger.exitLog();
    }

    /**
     * Receives the title, message and activity of the alert whose neutral OK button was tapped.
     */
    public interface OnAlertDismissListener {
        void onAlertDismissed(String title, String message, Context context);
    }

    /**
     * buttonClicked says which button was tapped, but its meaning for each button differs by
     * overload, as noted on each one.
     */
    public interface AlertDismissCallback {
        void alertDismissListener(boolean buttonClicked);
    }

}
