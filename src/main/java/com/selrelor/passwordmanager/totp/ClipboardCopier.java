/*
 * Copies a string to the system clipboard through the clipboard singleton and then shows a short
 * confirmation toast. When the clear-clipboard setting is on, it uses the clearable variant with
 * the configured duration.
 */
package com.selrelor.passwordmanager.totp;

import android.app.Application;
import android.widget.Toast;

import com.selrelor.app.GIClipboardImpl;
import com.selrelor.passwordmanager.PasswordManagerCore;

public final class ClipboardCopier {
    public static void checkAndCopyToClipboard(String s) {
        Application application;
        application = PasswordManagerCore.getInstance().getApplication();
        // The setting and duration are read on every call, so a changed preference applies to the
        // next copy.
        if (PasswordManagerCore.getInstance().getConfig().getContentProvider().isClearClipboardSettingEnabled(application)) {
            GIClipboardImpl.getInstance().copyTextToClipboardClearable(s, application,
                    PasswordManagerCore.getInstance().getConfig().getContentProvider().getClearClipboardDurationInMillis(application),
                    true);
        } else {
            GIClipboardImpl.getInstance().copyTextToClipboard(s, application);
        }
        Toast.makeText(application, "Authenticator code copied successfully to clipboard!", Toast.LENGTH_SHORT).show();
    }
}
