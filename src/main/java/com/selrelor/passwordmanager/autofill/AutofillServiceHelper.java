/*
 * Wraps the platform AutofillManager to check, request and turn off this app's autofill service.
 * Each method looks the manager up again and treats a null manager as the feature being absent, so
 * requests do nothing and checks return false.
 */
package com.selrelor.passwordmanager.autofill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.autofill.AutofillManager;

public final class AutofillServiceHelper {

    /**
     * Opens the system picker only while this app's service is not enabled; the user's choice
     * comes back to the activity under requestCode.
     */
    public static void startEnableAutofillService(Activity context, int requestCode) {
        AutofillManager autofillMgr = context.getSystemService(AutofillManager.class);

        if (autofillMgr != null) {
            if (!autofillMgr.hasEnabledAutofillServices()) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE);
                // The package URI names this app as the service to preselect.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(intent, requestCode);
            }
        }
    }

    public static void disableAutofillService(Context context) {
        AutofillManager autofillMgr = context.getSystemService(AutofillManager.class);

        if (autofillMgr != null) {
            // The guard means the disable call is made only when this app's service is the enabled
            // one.
            if (autofillMgr.hasEnabledAutofillServices()) {
                autofillMgr.disableAutofillServices();
            }
        }
    }

    public static boolean hasEnabledAutofillServices(Context context) {
        AutofillManager autofillMgr = context.getSystemService(AutofillManager.class);

        if (autofillMgr != null) {
            return autofillMgr.hasEnabledAutofillServices();
        }

        return false;
    }

    public static boolean isAutofillServiceFeatureAvailable(Context context) {
        AutofillManager autofillMgr = context.getSystemService(AutofillManager.class);
        // A null manager means the device offers no autofill framework.
        return (autofillMgr != null);
    }
}
