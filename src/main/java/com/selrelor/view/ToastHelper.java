/*
 * Shows the given text as a short-duration toast on the given context.
 */
package com.selrelor.view;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
