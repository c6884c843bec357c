/*
 * Supplies the Intent that starts authentication for an autofill request, given the requesting
 * package, display name, parameters and URL.
 */
package com.selrelor.passwordmanager.autofill;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public interface AutofillIntentProvider {
    Intent getAuthIntentForAutofillService(Context ctx, String requestingPackageName, CharSequence appDisplayName, HashMap<String, String> credAuthParams, String requestingUrl);
}
