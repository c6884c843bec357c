/*
 * Shows short and long toasts from any thread by posting them to the main looper, with the
 * AppController instance as the context. The string and resource-id overloads all go through
 * showToast, which logs and drops empty messages instead of posting them. The debug variants
 * return at once unless AppController reports debug mode. The centered and top-right variants
 * build and show their toast directly on the calling thread instead of posting it.
 */
package com.selrelor.secureid.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.selrelor.logging.Logger;
import com.selrelor.secureid.app.AppController;

@SuppressWarnings("unused")
public class ToastUtils {
	private static final String TAG = "m";

	public static void shortToast( String msg) {
		showToast( msg, Toast.LENGTH_SHORT);
	}

	public static void longToast( String msg) {
		showToast( msg, Toast.LENGTH_LONG);
	}

	/**
	 * The resource is resolved on the caller's thread, so only the display step is moved to the
	 * main thread.
	 */
	public static void shortToast( int idText) {
		String msg = AppController.getInstance().getString(idText);
		showToast( msg, Toast.LENGTH_SHORT);
	}

	public static void longToast( int idText) {
		String msg = AppController.getInstance().getString(idText);
		showToast( msg, Toast.LENGTH_LONG);
	}

	public static void showDebugToast(final String message) {

		if (!AppController.getInstance().isDebugModeRunning()) return;

		Logger.d(TAG, "showDebugToast: " + message);
		Handler handler = new Handler(Looper.getMainLooper());
		// The debug check runs on the calling thread; posting here and again inside showToast
		// means the toast shows up two main-loop turns later.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.shortToast(message);
			}
		});
	}
	public static void showDebugToastInMiddle( String message) {
		if (!AppController.getInstance().isDebugModeRunning()) return;
		if(!TextUtils.isEmpty(message)) {
			Toast toast = Toast.makeText(AppController.getInstance(), message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else {
			Logger.e("Toast",  "Empty toast, not showing");
		}
	}

	public static void showDebugToastInTop( String message) {
		if (!AppController.getInstance().isDebugModeRunning()) return;
		if(!TextUtils.isEmpty(message)) {
			Toast toast = Toast.makeText(AppController.getInstance(), message, Toast.LENGTH_SHORT);
			// The gravity flags are OR-ed together, so the toast sits in the top-right corner with
			// no offset.
			toast.setGravity(Gravity.TOP|Gravity.RIGHT, 0, 0);
			toast.show();
		}else {
			Logger.e("Toast",  "Empty toast, not showing");
		}
	}

	public static void showDebugToast(final int idText) {

		if (!AppController.getInstance().isDebugModeRunning()) return;

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.shortToast(idText);
			}
		});
	}

	private static void showToast(final String message, final int duration) {
		if(!TextUtils.isEmpty(message)) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(AppController.getInstance(), message, duration).show();
				}
			});
		}else {
			Logger.e("Toast",  "Empty toast, not showing");
		}
	}
}
