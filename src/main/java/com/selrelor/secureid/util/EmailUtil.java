package com.selrelor.secureid.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class EmailUtil {

    /**
     * Opens an email app with the message filled in.
     *
     * @return 0 when an email app was opened, -1 when none can take the message
     */
    public static int composeEmail(Activity activity, String[] to, String[] cc, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return -1;
        }
        activity.startActivity(intent);
        return 0;
    }
}
