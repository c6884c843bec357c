package com.selrelor.passwordmanager.autofill;

import android.app.Activity;
import android.app.assist.AssistStructure;
import android.content.Intent;
import android.net.Uri;
import android.service.autofill.Dataset;
import android.text.TextUtils;
import android.view.autofill.AutofillManager;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.autofill.trust.PackageTrustHelper;
import com.selrelor.passwordmanager.autofill.trust.PackageVerifierImpl;
import com.selrelor.passwordmanager.autofill.trust.TrustedBrowsers;
import com.selrelor.passwordmanager.backup.BackupController;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.TrustedApp;
import com.selrelor.passwordmanager.model.TrustedAppInfo;
import com.selrelor.passwordmanager.model.UserCredentialsDao;

public final class AutofillAuthHelper {

    private static final String TAG = "AutofillAuthHelper";
    public static final String INTENT_KEY_REQ_APP_WEB_URL = "intent.data.CCD.req_app_web_url";

    /**
     * Launches credential authentication for the chosen entry. The trust verdict for the
     * requesting package and web URL is computed before launch and passed into the intent.
     * Finishes without a result when the structure or the entry is missing.
     */
    public static void authenticateForDataset(Activity activity, String selectedPasswordEntryId, final int activityRequestCode) {
        Logger.d(TAG, "authenticateForDataset");

        // extracting assist structure details for autofill
        AssistStructure assistStructure = activity.getIntent().getParcelableExtra(AutofillManager.EXTRA_ASSIST_STRUCTURE);
        if (assistStructure != null) {
            // requesting user authentication for picking the required credential

            PasswordEntry toBeUsedCredEntity = PasswordManagerCore.getInstance().getDataRepo().getUserCredentialsDAO().
                    getUserCredentialFromID(selectedPasswordEntryId);

            if (toBeUsedCredEntity != null) {
                // The requester is identified by the package of the structure's activity
                // component.
                String reqCallingPackageName = assistStructure.getActivityComponent().getPackageName();

                String requesterWebUrl = activity.getIntent().getStringExtra(INTENT_KEY_REQ_APP_WEB_URL);

                String reqCallerDisplayName = DatasetFactory.getDisplayNameForApp(activity, reqCallingPackageName, requesterWebUrl);

                Intent intentToStartCredentialAuthentication = DatasetFactory.getIntentForCredAuth(activity, toBeUsedCredEntity,
                        PackageTrustHelper.isPackageCompletelyTrusted(PackageVerifierImpl.getInstance().verifyPackageForCredential(activity, reqCallingPackageName, requesterWebUrl, toBeUsedCredEntity)),
                        reqCallerDisplayName, requesterWebUrl);

                activity.startActivityForResult(intentToStartCredentialAuthentication, activityRequestCode);

                // frame work will provision the dataset from the auth flow
            } else {
                activity.finish();
            }
        } else {
            activity.finish();
        }
    }

    /**
     * Re-parses the structure and answers the autofill framework. Always finishes with RESULT_OK;
     * the reply carries EXTRA_AUTHENTICATION_RESULT only when a dataset could be built.
     */
    public static void handleAuthenticationSuccessForDataSet(Activity activity, String selectedPasswordEntryId) {
        Logger.d(TAG, "handleAuthenticationSuccessForDataSet");

        AssistStructure assistStructure = activity.getIntent().getParcelableExtra(AutofillManager.EXTRA_ASSIST_STRUCTURE);
        Intent replyIntent = new Intent();

        if (assistStructure == null) {
            activity.setResult(Activity.RESULT_OK, replyIntent); // autofill assistant api, will utilise this
            activity.finish();
            return;
        }

        // parsing again for details, affected assist structure may change due to
        // selection and suspension of application
        BasicAutoFillService.ParsedForm parsedForm = AssistStructureParser.parseAssisttructure(assistStructure);
        if (parsedForm == null) {
            // no fillable fields found anymore
            activity.setResult(Activity.RESULT_OK, replyIntent);
            activity.finish();
            return;
        }
        // Falls back to the URL from the launching intent when the structure has no web host. That
        // also sends the trust update below into the domain branch. The extra is a whole URL
        // ("scheme://host"), so it is split into the form's host and scheme.
        if (TextUtils.isEmpty(parsedForm.webHost)) {
            String requesterWebUrl = activity.getIntent().getStringExtra(INTENT_KEY_REQ_APP_WEB_URL);
            if (!TextUtils.isEmpty(requesterWebUrl)) {
                Uri requesterWebUri = Uri.parse(requesterWebUrl);
                parsedForm.webHost = requesterWebUri.getHost();
                parsedForm.webScheme = requesterWebUri.getScheme();
            }
        }

        // fetching selected credential matching the provided id
        final UserCredentialsDao userCredentialsDAO = PasswordManagerCore.getInstance().getDataRepo().getUserCredentialsDAO();
        PasswordEntry toBeUsedCredEntity = userCredentialsDAO.getUserCredentialFromID(selectedPasswordEntryId);

        String reqCallingPackageName = assistStructure.getActivityComponent().getPackageName();

        if (toBeUsedCredEntity != null) {
            // updated app id info if available
            boolean isTrustUpdateSuccess = false;

            // Without a web host, the package itself is recorded as user-approved trust for the
            // entry. With a web host, the domain is recorded only when the requester is a trusted
            // browser app. The entry is saved and backed up only when a trust record was actually
            // added.
            if (TextUtils.isEmpty(parsedForm.webHost)) {
                TrustedApp trustedApp = PackageTrustHelper.getTrustedAppDataFromPackageName(activity, reqCallingPackageName, TrustedAppInfo.TrustReason.TRUST_REASON_USER_APPROVED);
                if (trustedApp != null) {
                    isTrustUpdateSuccess = PackageTrustHelper.checkAndAddTrustedApp(toBeUsedCredEntity, trustedApp);
                    if (isTrustUpdateSuccess) {
                        // updating user credentials as well
                        if (userCredentialsDAO.updateUserCredentials(toBeUsedCredEntity, toBeUsedCredEntity)) {
                            // back up for updates - silently
                            BackupController.getInstance().backUp(true, false);
                        }
                    }
                }
            } else {
                // web url cases - for browsers

                if (TrustedBrowsers.isTrustedBrowserApp(reqCallingPackageName, activity)) {
                    isTrustUpdateSuccess = PackageTrustHelper.checkAndAddTrustedDomain(toBeUsedCredEntity, parsedForm.getWebUrl());
                    if (isTrustUpdateSuccess) {
                        // updating user credentials as well
                        if (userCredentialsDAO.updateUserCredentials(toBeUsedCredEntity, toBeUsedCredEntity)) {
                            // back up for updates - silently
                            BackupController.getInstance().backUp(true, false);
                        }
                    }
                }
            }

            // finding names details to be used for dataset
            Dataset respDataset = DatasetFactory.getDatasetForCredentialAfterAuth(activity, parsedForm, toBeUsedCredEntity);
            if (respDataset != null) {
                replyIntent.putExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, respDataset);
            }
        }

        activity.setResult(Activity.RESULT_OK, replyIntent);
        activity.finish();
    }
}
