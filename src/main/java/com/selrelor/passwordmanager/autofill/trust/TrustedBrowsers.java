/*
 * Recognizes a fixed set of browser apps, each given by one package name and one signature hash,
 * loaded once into a static list. Both overloads build a TrustedApp from the package name and
 * hashes and test list membership, so the decision rests on TrustedApp's equals. The Context
 * overload first reads the installed package's SHA-256 signature hashes through PackageUtils.
 */
package com.selrelor.passwordmanager.autofill.trust;

import android.content.Context;

import com.selrelor.passwordmanager.model.TrustedApp;
import com.selrelor.passwordmanager.model.TrustedAppInfo;
import com.selrelor.passwordmanager.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class TrustedBrowsers {
    private static final String TAG = TrustedBrowsers.class.getSimpleName();
    /**
     * Filled once in the static initializer with five entries and not modified anywhere else.
     */
    private static final List<TrustedAppInfo> trustedBrowserApps = new ArrayList<>();
    static {
        trustedBrowserApps.add(new TrustedApp("com.android.chrome",
                new String[]{"F0FD6C5B410F25CB25C3B53346C8972FAE30F8EE7411DF910480AD6B2D60DB83"}));
        trustedBrowserApps.add(new TrustedApp("com.microsoft.emmx",
                new String[]{"01E1999710A82C2749B4D50C445DC85D670B6136089D0A766A73827C82A1EAC9"}));
        trustedBrowserApps.add(new TrustedApp("com.opera.browser",
                new String[]{"5D6AFBF87F652AF04647ADA0DF634CF22370900B164B09D50BD23AA2CB5285B8"}));
        trustedBrowserApps.add(new TrustedApp("com.opera.mini.native",
                new String[]{"57ACBC525F1B2EBD19196CD6F014397CC910FD18841E0AE850FEBC3E1E593FF2"}));
        trustedBrowserApps.add(new TrustedApp("org.mozilla.firefox",
                new String[]{"A78B62A5165B4494B2FEAD9E76A280D22D937FEE6251AECE599446B2EA319B04"}));
    }

    public static boolean isTrustedBrowserApp(String packageName, Context context) {
        String[] signatureHashes = PackageUtils.getSha256SignatureHashes(context,
                packageName);
        return isTrustedBrowserApp(packageName, signatureHashes);
    }

    /**
     * Accepts hashes the caller has already read, as PackageVerifierImpl does, instead of querying
     * the package again.
     */
    public static boolean isTrustedBrowserApp(String packageName, String[] signatureHashes) {
        TrustedApp possibleTrustedBrowserApp =
                new TrustedApp(packageName, signatureHashes);
        return trustedBrowserApps.contains(possibleTrustedBrowserApp);
    }
}
