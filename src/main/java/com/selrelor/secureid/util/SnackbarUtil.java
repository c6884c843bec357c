/*
 * Builds and shows Material Snackbars in one consistent style. Each overload works out a
 * container, using the Activity's content view when given an Activity, and fills in defaults. It
 * then delegates to the nine-argument showSnackbar, which sets the text, duration, an optional
 * action, the colours and an optional click handler on the whole bar. A colour argument of 0 means
 * "use the default": a #323232 background with white text and action. setMaxLines and
 * removeCapsForActionBtn adjust a Snackbar that other code has already built.
 */
package com.selrelor.secureid.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daab.secureid.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarUtil {

    private final static String tag = "com.selrelor.secureid.util.l";

    public static void showSnackbar(Activity activity, String text, int duration, String actionBtnText, View.OnClickListener actionBtnClickListener) {
        // android.R.id.content is the root of the Activity's own layout, so the bar attaches to
        // the current screen.
        ViewGroup container = activity.findViewById(android.R.id.content);

        showSnackbar(container, text, duration, actionBtnText, actionBtnClickListener, 0, 0, 0);
    }

    public static void showNetworkErrorWithRetryOption(Activity activity, View.OnClickListener retryClickListener) {



        ViewGroup container = activity.findViewById(android.R.id.content);
         // 10000 is a duration in milliseconds, so the network message stays for ten seconds
         // unless dismissed or retried.
         showSnackbar(container, "Network issue. Data not refreshed", 10000, "Retry", retryClickListener, 0, 0, 0);

    }

    public static void showNetworkErrorWithRetryOption(ViewGroup container, View.OnClickListener retryClickListener) {

        showSnackbar(container, "Network issue. Data not refreshed", 10000, "Retry", retryClickListener, 0, 0, 0);

    }

    public static void showSnackbar(ViewGroup container, String text, int duration, String actionBtnText, View.OnClickListener actionBtnClickListener) {

        showSnackbar(container, text, duration, actionBtnText, actionBtnClickListener, 0, 0, 0);
    }

    public static void showSnackbar(ViewGroup container, String text, int duration) {

        showSnackbar(container, text, duration, null, null, 0, 0, 0);
    }

    /**
     * Here the whole bar reacts to taps instead of an action button.
     */
    public static void showSnackbar(Activity activity, String text, int duration, View.OnClickListener contentClickListener) {

        ViewGroup container = activity.findViewById(android.R.id.content);
        showSnackbar(container, text, duration, null, null, 0, 0, 0, contentClickListener);
    }
    public static void showFetchingDataSnackbar(Activity activity) {

        ViewGroup container = activity.findViewById(android.R.id.content);
        showSnackbar(container, "Fetching data from server", Snackbar.LENGTH_SHORT, null, null, 0, 0, 0);
    }
    public static void showSnackbar(ViewGroup container, String text) {

        showSnackbar(container, text, Snackbar.LENGTH_SHORT, null, null, 0, 0, 0);
    }

    public static void showSnackbar(ViewGroup container, String text, int duration, String actionBtnText, View.OnClickListener actionBtnClickListener, int backgroundColor, int textColor, int actionBtnTextColor) {

        showSnackbar(container, text, duration, actionBtnText, actionBtnClickListener, backgroundColor, textColor, actionBtnTextColor, null);
    }

    /**
     * A colour of 0 cannot be requested literally, because 0 always selects the default; pass a
     * non-zero ARGB value instead.
     */
    public static void showSnackbar(ViewGroup container, String text, int duration, String actionBtnText, View.OnClickListener actionBtnClickListener, int backgroundColor, int textColor, int actionBtnTextColor, View.OnClickListener contentClickListener) {

        int finalBackgroundColor = 0;

        final Snackbar snack = Snackbar.make(container, "toastText", duration);

        snack.setText(text);
        snack.setDuration(duration);

        // The action and its colour are applied only when actionBtnText is non-empty. A null
        // listener is passed on as given.
        if (!TextUtils.isEmpty(actionBtnText)) {

            snack.setAction(actionBtnText, actionBtnClickListener);

            if (actionBtnTextColor == 0) {
                actionBtnTextColor = Color.WHITE;
            }
            snack.setActionTextColor(actionBtnTextColor);

        }

        if (backgroundColor == 0) {
            int finalBackgroundColor1 = Color.parseColor("#323232");

            finalBackgroundColor = finalBackgroundColor1;
        } else {
            finalBackgroundColor = backgroundColor;
        }

        snack.getView().setBackgroundColor(finalBackgroundColor);

        if (contentClickListener != null) {
            snack.getView().setOnClickListener(contentClickListener);
        }

        // Only direct TextView children of the Snackbar view receive textColor; views nested
        // deeper are not reached by this loop.
        ViewGroup group = (ViewGroup) snack.getView();
        for (int i = 0; i < group.getChildCount(); i++) {

            View view = group.getChildAt(i);
            if (view instanceof TextView) {
                if (textColor == 0) {
                    textColor = Color.WHITE;
                }
                ((TextView) view).setTextColor(textColor);
            }
        }

        snack.show();

    }

    /**
     * Does nothing when the Snackbar view holds no view with this id.
     */
    public static void setMaxLines(Snackbar snack, int maxLines) {

        TextView textView = snack.getView().findViewById(R.id.snackbar_text);
        if(textView != null) {
            textView.setMaxLines(maxLines);
        }

    }

    /**
     * Same lookup as setMaxLines, applied to the action button, so its label keeps the case it was
     * given.
     */
    public static void removeCapsForActionBtn(Snackbar snack ) {
        TextView textView = snack.getView().findViewById(R.id.snackbar_action);
        if(textView != null) {
            textView.setAllCaps(false);
        }

    }
}
