package com.selrelor.passwordmanager.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.selrelor.passwordmanager.PasswordManagerCore;

/**
 * The app's resources for code without a Context (view models, binding adapters, senders),
 * read through the password manager's Application.
 */
public class ResourceProvider {

    private static final ResourceProvider instance = new ResourceProvider();

    public static ResourceProvider getInstance() {
        return instance;
    }

    private Context context() {
        return PasswordManagerCore.getInstance().getApplication();
    }

    /** Without arguments the text comes back as written (callers may String.format it themselves). */
    public String getString(int resId, Object... formatArgs) {
        return formatArgs.length == 0 ? context().getString(resId) : context().getString(resId, formatArgs);
    }

    public CharSequence getText(int resId) {
        return context().getText(resId);
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(context(), resId);
    }

    public Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(context(), resId);
    }
}
