/*
 * Declares the check that grades how well a requesting package matches a stored credential. The
 * enum order doubles as a ranking: PackageVerifierImpl compares ordinal values, with a lower
 * ordinal counting as a stronger match, so reordering the constants changes which result wins.
 */
package com.selrelor.passwordmanager.autofill.trust;

import android.content.Context;

import com.selrelor.passwordmanager.model.PasswordEntry;

public interface PackageVerifier {
    enum VerificationResult {
        RESULT_ALL_MATCHED,
        RESULT_ONLY_SIGNATURE_MATCHED,
        RESULT_TRUSTED_BROWSER_DOMAIN_SCHEME_MATCHED,
        RESULT_NON_TRUSTED_BROWSER_DOMAIN_SCHEME_MATCHED,
        RESULT_TRUSTED_BROWSER_DOMAIN_MATCHED_SCHEME_MISMATCH,
        RESULT_NON_TRUSTED_BROWSER_DOMAIN_MATCHED_SCHEME_MISMATCH,
        RESULT_ONLY_PACKAGE_NAME_MATCHED,
        RESULT_PACKAGE_NAME_PART_IS_SUBSTRING_OF_WEB_DOMAIN_PART,
        RESULT_NOTHING_MATCHED
    }

    VerificationResult verifyPackageForCredential(Context context,
                                                  String packageName,
                                                  String webUrl,
                                                  PasswordEntry passwordEntry);
}
