/*
 * Builds the autofill Dataset objects that the autofill service offers for a parsed login form.
 * Each credential dataset copies a PasswordEntry's username, mail, mobile and password onto
 * whichever autofill ids the ParsedForm found, and gives every filled field its own RemoteViews
 * row. getDatasetForCredential leaves the password value empty and attaches an authentication
 * IntentSender, so the user must confirm before anything is filled.
 * getDatasetForCredentialAfterAuth puts every value, the password included, straight into the
 * dataset. The "no results" and "view all" placeholders put null values on every detected field
 * and open the browsing activity instead. A shared static counter gives each PendingIntent its own
 * request code, and each builder returns null when the form has no usable field.
 */
package com.selrelor.passwordmanager.autofill;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.service.autofill.Dataset;
import android.text.TextUtils;
import android.view.autofill.AutofillValue;
import android.widget.RemoteViews;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerActivity;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.autofill.trust.PackageTrustHelper;
import com.selrelor.passwordmanager.autofill.trust.PackageVerifier;
import com.selrelor.passwordmanager.autofill.trust.TrustedBrowsers;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.passwordmanager.util.PackageUtils;

import java.util.Set;

/**
 * Factory for many types of {@link android.service.autofill.Dataset}.
 */
public final class DatasetFactory {

    private static final String TAG = "BasicService";

    /**
     * Fills one suggestion row. The first text goes to primaryText and the second to
     * secondaryText, and callers pass the login identifier first and the app URL or name second.
     * The second icon is the lock colour chosen by the caller.
     */
    private static RemoteViews createEntryViews(String packageName, int appIconId, int iconId,
                                                CharSequence authc, CharSequence fullPath) {
        RemoteViews pairView = new RemoteViews(packageName, R.layout.credential_autofill_entry_list_item);
        pairView.setTextViewText(R.id.primaryText, authc);
        pairView.setTextViewText(R.id.secondaryText, fullPath);
        pairView.setImageViewResource(R.id.icon, appIconId);
        pairView.setImageViewResource(R.id.secondary_icon, iconId);

        return pairView;
    }

    /**
     * Uses the configured content provider's themed icon when PasswordManagerCore has a config,
     * and falls back to the fixed lock drawable when it does not.
     */
    private static int getAppIconResource(Context context) {
        if (PasswordManagerCore.getInstance().getConfig() != null) {
            return PasswordManagerCore.getInstance().getConfig().getContentProvider().getAppIconBasedOnTheme(context);
        }

        return R.drawable.ic_lock_outline_black_72dp;
    }

    private static RemoteViews createNoResultsView(String packageName, int appIconId) {
        RemoteViews viewAllView = new RemoteViews(packageName, R.layout.autofill_entry_list_item_no_results);
        viewAllView.setImageViewResource(R.id.icon, appIconId);
        return viewAllView;
    }

    private static RemoteViews createViewAllView(final Context context, String packageName) {
        RemoteViews viewAllView = new RemoteViews(packageName, R.layout.autofill_entry_list_item_view_all);

        // The "view all" label colour follows the dark-mode check: the accent colour in dark mode
        // and the purple shade otherwise.
        viewAllView.setTextColor(R.id.primaryText, context.getResources().getColor(
                CommonUtils.isInDarkMode(context) ? R.color.colorAccent : R.color.purple_shade_secureid));

        return viewAllView;
    }

    /**
     * Fills every value directly, including the password, and always uses the green lock. No
     * authentication or dataset id is attached here. Returns null when the form has none of the
     * five field ids, so callers must handle null.
     */
    public static Dataset getDatasetForCredentialAfterAuth(Context context,
                                                           BasicAutoFillService.ParsedForm parsedForm,
                                                           PasswordEntry passwordEntry) {
        String packageName = context.getPackageName();

        Dataset.Builder datasetBuilder = new Dataset.Builder();
        boolean isDatasetAdded = false;
        int appIconRes = getAppIconResource(context);

        String primaryTextForLead = getAppUrlOrName(passwordEntry);
        String secondaryText = getLoginIdentifier(passwordEntry);
        RemoteViews presentation;

        if (parsedForm.unameId != null) {
            // The username field gets the getLoginIdentifier result. For example, an entry with an
            // empty username and mail "a@b" fills "a@b" here.
            presentation = createEntryViews(packageName, appIconRes, R.drawable.ic_lock_green_12dp, secondaryText, primaryTextForLead);
            datasetBuilder.setValue(parsedForm.unameId, AutofillValue.forText(secondaryText), presentation);
            isDatasetAdded = true;
        }

        if (parsedForm.mailId != null) {
            String mailId = passwordEntry.getMailId();
            // The username stands in for a missing mail only when the form has no separate
            // username field, which keeps the same value out of two fields. Example: mail empty,
            // username "bob", and only a mail field in the form gives "bob".
            if (TextUtils.isEmpty(mailId) && parsedForm.unameId == null && !TextUtils.isEmpty(passwordEntry.getUserName())) {
                mailId = passwordEntry.getUserName();
            }
            if (!TextUtils.isEmpty(mailId)) {
                presentation = createEntryViews(packageName, appIconRes, R.drawable.ic_lock_green_12dp, mailId, primaryTextForLead);
                datasetBuilder.setValue(parsedForm.mailId, AutofillValue.forText(mailId), presentation);
                isDatasetAdded = true;
            }
        }

        if (parsedForm.mobileId != null) {
            String mobileNo = passwordEntry.getMobileNo();
            if (TextUtils.isEmpty(mobileNo) && parsedForm.unameId == null && !TextUtils.isEmpty(passwordEntry.getUserName())) {
                mobileNo = passwordEntry.getUserName();
            }
            // An empty mobile number that has no fallback leaves this field out of the dataset.
            if (!TextUtils.isEmpty(mobileNo)) {
                presentation = createEntryViews(packageName, appIconRes, R.drawable.ic_lock_green_12dp, mobileNo, primaryTextForLead);
                datasetBuilder.setValue(parsedForm.mobileId, AutofillValue.forText(mobileNo), presentation);
                isDatasetAdded = true;
            }
        }

        if (parsedForm.mailOrMobileId != null) {
            String mailId = passwordEntry.getMailId();
            // A combined mail-or-mobile field prefers mail, then mobile, then the username under
            // the same no-username-field rule.
            if (TextUtils.isEmpty(mailId)) {
                mailId = passwordEntry.getMobileNo();
            }
            if (TextUtils.isEmpty(mailId) && parsedForm.unameId == null && !TextUtils.isEmpty(passwordEntry.getUserName())) {
                mailId = passwordEntry.getUserName();
            }
            if (!TextUtils.isEmpty(mailId)) {
                presentation = createEntryViews(packageName, appIconRes, R.drawable.ic_lock_green_12dp, mailId, primaryTextForLead);
                datasetBuilder.setValue(parsedForm.mailOrMobileId, AutofillValue.forText(mailId), presentation);
                isDatasetAdded = true;
            }
        }

        // The password is set without the emptiness check used for mail and mobile, so a form with
        // a password field always yields a dataset.
        if (parsedForm.pswdId != null) {
            String password = passwordEntry.getPasssword();
            presentation = createEntryViews(packageName, appIconRes, R.drawable.ic_lock_green_12dp, secondaryText, primaryTextForLead);
            datasetBuilder.setValue(parsedForm.pswdId, AutofillValue.forText(password), presentation);
            isDatasetAdded = true;
        }

        if (isDatasetAdded) {
            return datasetBuilder.build();
        } else {
            return null;
        }
    }

    /**
     * Prefers the app URL and falls back to the app name when the URL is empty.
     */
    private static String getAppUrlOrName(PasswordEntry passwordEntry) {
        return TextUtils.isEmpty(passwordEntry.getAppDetailsEntity().getAppUrl()) ?
                passwordEntry.getAppDetailsEntity().getAppName() : passwordEntry.getAppDetailsEntity().getAppUrl();
    }

    /**
     * Picks the first non-empty value among username, mail and mobile number. This value labels
     * each row and fills the username field.
     */
    private static String getLoginIdentifier(PasswordEntry passwordEntry) {
        String secondaryText = passwordEntry.getUserName();
        if (TextUtils.isEmpty(secondaryText)) {
            // try email id
            secondaryText = passwordEntry.getMailId();
        }
        if (TextUtils.isEmpty(secondaryText)) {
            secondaryText = passwordEntry.getMobileNo();
        }

        return secondaryText;
    }

    /**
     * Builds the dataset shown before the user confirms. The lock icon is green only when
     * PackageTrustHelper reports the calling package as completely trusted, and red otherwise.
     * Username-type fields are looked at only when hasUsernameAutofillIds() is true; the password
     * field is handled in every case. The dataset id is "cred_" plus the entry id.
     */
    public static Dataset getDatasetForCredential(Context context, String packageName,
                                                  BasicAutoFillService.ParsedForm parsedForm,
                                                  PasswordEntry passwordEntry, PackageVerifier.VerificationResult verificationResult) {

        String ownPackageName = context.getPackageName();
        // For a trusted browser with a non-empty web URL this shows the URL. Otherwise it shows
        // the app name looked up from the package.
        String packageNameToShow = getDisplayNameForApp(context, packageName, parsedForm.getWebUrl());
        String primaryTextForLead = getAppUrlOrName(passwordEntry);
        boolean isPackageCompletelyTrusted = PackageTrustHelper.isPackageCompletelyTrusted(verificationResult);

        Dataset.Builder datasetBuilder = new Dataset.Builder();
        boolean isDatasetAdded = false;

        RemoteViews presentation;
        int iconId = isPackageCompletelyTrusted ? R.drawable.ic_lock_green_12dp : R.drawable.ic_lock_red_12dp;

        int appIconRes = getAppIconResource(context);
        String secondaryText = getLoginIdentifier(passwordEntry);

        if (parsedForm.hasUsernameAutofillIds()) {
            if (parsedForm.unameId != null) {
                presentation = createEntryViews(ownPackageName, appIconRes, iconId, secondaryText, primaryTextForLead);
                datasetBuilder.setValue(parsedForm.unameId, AutofillValue.forText(secondaryText), presentation);
                isDatasetAdded = true;
            }

            if (parsedForm.mailId != null) {
                String mailId = passwordEntry.getMailId();
                if (TextUtils.isEmpty(mailId) && parsedForm.unameId == null && !TextUtils.isEmpty(passwordEntry.getUserName())) {
                    mailId = passwordEntry.getUserName();
                }
                if (!TextUtils.isEmpty(mailId)) {
                    presentation = createEntryViews(ownPackageName, appIconRes, iconId, mailId, primaryTextForLead);
                    datasetBuilder.setValue(parsedForm.mailId, AutofillValue.forText(mailId), presentation);
                    isDatasetAdded = true;
                }
            }

            if (parsedForm.mobileId != null) {
                String mobileNo = passwordEntry.getMobileNo();
                if (TextUtils.isEmpty(mobileNo) && parsedForm.unameId == null && !TextUtils.isEmpty(passwordEntry.getUserName())) {
                    mobileNo = passwordEntry.getUserName();
                }
                if (!TextUtils.isEmpty(mobileNo)) {
                    presentation = createEntryViews(ownPackageName, appIconRes, iconId, mobileNo, primaryTextForLead);
                    datasetBuilder.setValue(parsedForm.mobileId, AutofillValue.forText(mobileNo), presentation);
                    isDatasetAdded = true;
                }
            }

            if (parsedForm.mailOrMobileId != null) {
                String mailId = passwordEntry.getMailId();
                if (TextUtils.isEmpty(mailId)) {
                    mailId = passwordEntry.getMobileNo();
                }
                if (TextUtils.isEmpty(mailId) && parsedForm.unameId == null && !TextUtils.isEmpty(passwordEntry.getUserName())) {
                    mailId = passwordEntry.getUserName();
                }
                if (!TextUtils.isEmpty(mailId)) {
                    presentation = createEntryViews(ownPackageName, appIconRes, iconId, mailId, primaryTextForLead);
                    datasetBuilder.setValue(parsedForm.mailOrMobileId, AutofillValue.forText(mailId), presentation);
                    isDatasetAdded = true;
                }
            }
        }
        if (parsedForm.pswdId != null) {
            String password = passwordEntry.getPasssword();
            presentation = createEntryViews(ownPackageName, appIconRes, iconId, secondaryText, TextUtils.isEmpty(passwordEntry.getAppDetailsEntity().getAppUrl()) ?
                    passwordEntry.getAppDetailsEntity().getAppName() : passwordEntry.getAppDetailsEntity().getAppUrl());
            // The password value is left null, so the password is not part of this dataset.
            // setAuthentication below makes the framework launch the confirmation intent before it
            // fills anything.
            datasetBuilder.setValue(parsedForm.pswdId, null, presentation);
            isDatasetAdded = true;
        }

        // Authentication is attached only when the form has a password field. A dataset with only
        // username-type fields fills at once with no confirmation.
        if (parsedForm.pswdId != null && isDatasetAdded) {
            // connect the dataset with the pending intent
            StringBuilder message =
                    new StringBuilder("Do you want to share your <b>").append(passwordEntry.getUserName())
                            .append("</b> credentials with <b>").append(packageNameToShow).append("</b>?");
            Intent intent = getIntentForCredAuth(context, passwordEntry, isPackageCompletelyTrusted, packageNameToShow, parsedForm.getWebUrl());
            // Pre-incrementing the shared counter gives each PendingIntent its own request code.
            // Without it, FLAG_CANCEL_CURRENT would cancel a matching intent still held by another
            // dataset. FLAG_MUTABLE lets the autofill framework add its extras when it sends the
            // intent.
            IntentSender intentSender = PendingIntent.getActivity(context, ++requestCounter, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender();
            datasetBuilder.setAuthentication(intentSender);
        }

        Logger.d(TAG, "datasetId: " + passwordEntry.getId());
        datasetBuilder.setId("cred_" + passwordEntry.getId());

        if (isDatasetAdded) {
            return datasetBuilder.build();
        } else {
            return null;
        }
    }

    /**
     * Logs each key and value of the bundle at debug level under the given tag. The bundle must be
     * non-null because keySet() is called on it directly.
     */
    public static void logBundleExtras(Bundle bundle, String tag) {

        Set<String> keySet = bundle.keySet();
        if (keySet != null && !keySet.isEmpty()) {
            for (String key : keySet) {
                Logger.d(tag, key + " : " + bundle.get(key));
            }
        }
    }


    /**
     * Picks one of two confirmation messages by trust: a plain question when the package is
     * completely trusted, and one warning that the app is not recognised otherwise. Both name the
     * username and the display name in bold HTML tags. The intent comes from the configured auth
     * intent manager, so a core config must be set.
     */
    public static Intent getIntentForCredAuth(Context context, PasswordEntry passwordEntry, boolean isPackageCompletelyTrusted, String packageNameToShow, String webUrl) {

        // return a fully formed intent to represent our auth activity,
        String primaryTextForLead1 = TextUtils.isEmpty(passwordEntry.getAppDetailsEntity().getAppUrl()) ?
                passwordEntry.getAppDetailsEntity().getAppName() : passwordEntry.getAppDetailsEntity().getAppUrl();

        final String message = isPackageCompletelyTrusted ? ("Do you want to share your <b>" + passwordEntry.getUserName() + "</b> credentials with <b>" + packageNameToShow + "</b>?")
                : ("Secure ID doesn\u2019t recognize this app. Do you still want to share your <b>" + passwordEntry.getUserName() + "</b> credentials with <b>" + packageNameToShow + "</b>?");
        return PasswordManagerCore.getInstance().getConfig().getAutofillAuthIntentManager().
                getAuthIntentForAutofillService(context, passwordEntry.getId(), message, null, webUrl);
    }

    public static Dataset getDatasetForNoResults(Context context, BasicAutoFillService.ParsedForm parsedForm) {
        return buildPlaceholderDataset(false, context, parsedForm);
    }

    /**
     * Uses one shared row for every detected field: the "view all" row when isViewAll is true, and
     * the "no results" row otherwise. Every value is null, so picking the row fills nothing and
     * only launches the browsing activity with the form's web URL.
     */
    private static Dataset buildPlaceholderDataset(boolean isViewAll, Context context, BasicAutoFillService.ParsedForm parsedForm) {
        String packageName = context.getPackageName();

        Dataset.Builder datasetBuilder = new Dataset.Builder();
        boolean isDatasetAdded = false;
        int appIconRes = getAppIconResource(context);

        RemoteViews presentation = isViewAll ? createViewAllView(context, packageName) : createNoResultsView(packageName, appIconRes);
        if (parsedForm.unameId != null) {
            datasetBuilder.setValue(parsedForm.unameId, AutofillValue.forText(null), presentation);
            isDatasetAdded = true;
        }
        if (parsedForm.mailId != null) {
            datasetBuilder.setValue(parsedForm.mailId, AutofillValue.forText(null), presentation);
            isDatasetAdded = true;
        }
        if (parsedForm.mobileId != null) {
            datasetBuilder.setValue(parsedForm.mobileId, AutofillValue.forText(null), presentation);
            isDatasetAdded = true;
        }
        if (parsedForm.mailOrMobileId != null) {
            datasetBuilder.setValue(parsedForm.mailOrMobileId, AutofillValue.forText(null), presentation);
            isDatasetAdded = true;
        }
        if (parsedForm.pswdId != null) {
            datasetBuilder.setValue(parsedForm.pswdId, AutofillValue.forText(null), presentation);
            isDatasetAdded = true;
        }

        // The browsing intent is attached only when at least one field id exists, because the
        // method returns null otherwise.
        if (isDatasetAdded) {
            // connect the dataset with the autofill browsing pending intent
            IntentSender intentSender = PendingIntent.getActivity
                    (context, ++requestCounter, PasswordManagerActivity.getIntentForAutofillBrowsing(context, parsedForm.getWebUrl()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE)
                    .getIntentSender();
            datasetBuilder.setAuthentication(intentSender);
        }
        if (isDatasetAdded) {
            return datasetBuilder.build();
        } else {
            return null;
        }
    }

    /**
     * Shared by every PendingIntent built in this class and only ever pre-incremented. Once it
     * passes Integer.MAX_VALUE it wraps to negative values, which are still distinct request
     * codes.
     */
    private static int requestCounter;

    public static Dataset getDatasetForViewAll(Context context, BasicAutoFillService.ParsedForm parsedForm) {
        return buildPlaceholderDataset(true, context, parsedForm);
    }

    /**
     * Shows the web URL only when the package is a trusted browser and the URL is non-empty.
     * Otherwise it shows the app name resolved from the package name.
     */
    public static String getDisplayNameForApp(Context context, String packageName, String webUrl) {
        if (TrustedBrowsers.isTrustedBrowserApp(packageName, context) && !TextUtils.isEmpty(webUrl)) {
            return webUrl;
        } else {
            return PackageUtils.getAppNameFromPackageName(context, packageName);
        }
    }
}
