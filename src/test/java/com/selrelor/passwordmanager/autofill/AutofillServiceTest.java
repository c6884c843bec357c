/*
 * Drives BasicAutoFillService directly through onFillRequest and onSaveRequest, with a fake
 * installed mail app whose login screen is built as a real view tree and captured into an
 * AssistStructure. setUp resets the stores, sets up a device and account, installs the signed
 * package and only then creates the service. The save helper writes credentials through the DAO
 * and can attach trust in the mail app, and some tests also seed the trusted-app cache in
 * AppDetailsRepository. fill wraps the framework callback in a dynamic proxy to capture the
 * response, and the tests then check dataset order, ids, authentication and save info.
 */
package com.selrelor.passwordmanager.autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.CancellationSignal;
import android.os.Looper;
import android.service.autofill.Dataset;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.IFillCallback;
import android.service.autofill.ISaveCallback;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveRequest;
import android.view.View;
import android.view.ViewStructure;
import android.view.autofill.AutofillId;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.PasswordManagerTestHelper;
import com.daab.secureid.test.ScreensTestHelper;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.autofill.trust.PackageTrustHelper;
import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.AppDetailsRepository;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.TrustedApp;
import com.selrelor.passwordmanager.model.TrustedAppInfo;
import com.selrelor.passwordmanager.model.UserCredential;
import com.selrelor.passwordmanager.util.PackageUtils;

/** Autofill in another app: the system hands BasicAutoFillService the login screen's structure. */
@RunWith(AppTestRunner.class)
public class AutofillServiceTest {
    /**
     * Package name shared by the installed package, the activity component set on the captured
     * structure and the trusted-app data built from it.
     */
    static final String MAIL_APP = "org.example.mailbox";

    /**
     * A new instance is created for each test, after the package is installed.
     */
    BasicAutoFillService service;

    @Before
    public void setUp() throws Exception {
        // Stores are reset before the account is set up, so no credentials or cache entries carry
        // over from an earlier test.
        PasswordManagerTestHelper.freshStores();
        ScreensTestHelper.newDevice();
        AccountTestHelper.setUp("a@org.test", AccountTestHelper.PIN);   // autofill needs a set-up account
        PackageInfo mail = new PackageInfo();                                     // the other app, installed and signed
        mail.packageName = MAIL_APP;
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = MAIL_APP;
        mail.applicationInfo.nonLocalizedLabel = "Mailbox";
        // The certificate checks compare against hashes of this signature; the last test reads its
        // SHA-256 hash back through PackageUtils.
        mail.signatures = new Signature[]{new Signature("0a0b0c0d")};
        // Installing through the shadow package manager makes the label and signature visible to
        // lookups by package name, such as getTrustedAppDataFromPackageName.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mail);
        // setupService also runs the service's onCreate.
        service = Robolectric.setupService(BasicAutoFillService.class);
    }

    /** The other app's login screen as Android's assist code captures it. */
    static AssistStructure loginScreen(String user, String pswd, String webUrl) {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // An anonymous subclass, so the web domain is set on the form's own node of the structure.
        LinearLayout form = new LinearLayout(screen) {
            @Override
            public void onProvideAutofillStructure(ViewStructure structure, int flags) {
                super.onProvideAutofillStructure(structure, flags);
                if (webUrl != null) structure.setWebDomain(webUrl);                  // a page shown by a browser app
            }
        };
        // Keeps the form node, which carries the web domain, in what autofill is given.
        form.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        EditText userField = new EditText(screen);
        // The hints mark which field is the username and which the password.
        userField.setAutofillHints(View.AUTOFILL_HINT_USERNAME);
        userField.setText(user);
        EditText pswdField = new EditText(screen);
        pswdField.setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
        pswdField.setText(pswd);
        form.addView(userField);
        form.addView(pswdField);
        screen.setContentView(form);
        // Runs posted work so the content view is attached and laid out before it is captured.
        shadowOf(Looper.getMainLooper()).idle();
        AssistStructure structure = new AssistStructure(screen, true, 0);
        // Without this the structure would name the test's own Activity instead of the mail app's
        // login screen.
        structure.setActivityComponent(new ComponentName(MAIL_APP, MAIL_APP + ".Login"));
        return structure;
    }

    static PasswordEntry save(String app, String url, String user, boolean trustsMailApp) {
        // The password is built from the user, for example "pw-alice" for "alice".
        UserCredential credential = new UserCredential(app, url, user, "pw-" + user, "");
        if (trustsMailApp) {
            // The trusted app carries the installed package's data with the auto-save reason.
            credential.setTrustedApps(new ArrayList<>(Collections.singletonList(PackageTrustHelper.getTrustedAppDataFromPackageName(
                    RuntimeEnvironment.getApplication(), MAIL_APP, TrustedAppInfo.TrustReason.TRUST_REASON_SOURCE_AUTO_SAVE))));
        }
        // The tests build expected dataset ids as "cred_" plus getId() of the returned object.
        PasswordManagerCore.getInstance().getUserCredentialsDao().addUserCredentials(credential);
        return credential;
    }

    FillResponse fill(AssistStructure screen) {
        // A one-element array, because the lambda can only write to an effectively final variable.
        final FillResponse[] response = new FillResponse[1];
        // A proxy of the binder interface lets a real FillCallback be built; onSuccess keeps the
        // response and onFailure fails the test with its message.
        IFillCallback answer = (IFillCallback) Proxy.newProxyInstance(IFillCallback.class.getClassLoader(),
                new Class<?>[]{IFillCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onSuccess")) response[0] = (FillResponse) args[0];
                    if (method.getName().equals("onFailure")) throw new AssertionError(args[1]);
                    return null;
                });
        List<FillContext> contexts = new ArrayList<>(Collections.singletonList(new FillContext(1, screen, new AutofillId(1))));
        // Request id 1 matches the FillContext and the FillCallback; if the service answers only
        // after this call returns, fill returns null.
        service.onFillRequest(new FillRequest(1, contexts, new ArrayList<>(), null, 0, null, null), new CancellationSignal(),
                new FillCallback(answer, 1));
        return response[0];
    }

    @Test
    public void fillOffersTrustedThenSemiTrustedCredentialsThenViewAll() {
        PasswordEntry byName = save("Mailbox web", "https://mailbox.example.org", "bob", false);  // package part in the URL
        PasswordEntry trusted = save("Mailbox", "", "alice", true);                               // package and certificate
        save("Bank", "https://bank.test", "carol", false);                                        // unrelated: left out

        FillResponse response = fill(loginScreen("", "", null));

        List<Dataset> datasets = response.getDatasets();
        // Two matching credentials plus the view-all entry make 3; the Bank entry matches neither
        // the package nor the app's name.
        assertEquals(3, datasets.size());
        assertEquals("cred_" + trusted.getId(), datasets.get(0).getId());
        assertEquals("cred_" + byName.getId(), datasets.get(1).getId());
        assertNotNull(datasets.get(0).getAuthentication());                       // the PIN comes before the password
        // The RemoteViews presentation is inflated under a throwaway parent so its text can be
        // read.
        View row = datasets.get(0).getFieldPresentation(0).apply(RuntimeEnvironment.getApplication(), new LinearLayout(RuntimeEnvironment.getApplication()));
        assertEquals("alice", ((TextView) row.findViewById(com.daab.secureid.R.id.primaryText)).getText().toString()); // the row shows on the device
        assertNotNull(datasets.get(2).getAuthentication());                       // "view all" opens the browsing screen
        // The two required ids are those of the username and password fields.
        assertEquals(2, response.getSaveInfo().getRequiredIds().length);                 // the login can be saved
    }

    @Test
    public void submittedLoginIsSavedForTheApp() throws Exception {
        // SaveCallback's constructor is not public, so it is reached by reflection.
        Constructor<SaveCallback> saveCallback = SaveCallback.class.getDeclaredConstructor(ISaveCallback.class);
        saveCallback.setAccessible(true);
        final List<Object> outcome = new ArrayList<>();
        ISaveCallback answer = (ISaveCallback) Proxy.newProxyInstance(ISaveCallback.class.getClassLoader(),
                new Class<?>[]{ISaveCallback.class}, (proxy, method, args) -> {
                    // Records the name of each callback method the service calls.
                    outcome.add(method.getName());
                    return null;
                });
        ArrayList<FillContext> contexts = new ArrayList<>(Collections.singletonList(new FillContext(1, loginScreen("dave", "S3cret!", null), new AutofillId(1))));
        // The captured screen holds what the user typed, "dave" and "S3cret!".
        service.onSaveRequest(new SaveRequest(contexts, null, null), saveCallback.newInstance(answer));

        // Exactly one call, onSuccess, and no onFailure.
        assertEquals(Collections.singletonList("onSuccess"), outcome);
        List<PasswordEntry> saved = PasswordManagerCore.getInstance().getUserCredentialsDao().getAllUserCredentials();
        assertEquals(1, saved.size());
        // The app name comes from the installed package's label, found through the activity
        // component's package.
        assertEquals("Mailbox", saved.get(0).getAppDetailsEntity().getAppName());
        assertEquals("dave", saved.get(0).getUserName());
        assertEquals("S3cret!", saved.get(0).getPasssword());
        assertEquals(MAIL_APP, saved.get(0).getTrustedApps().get(0).getPackageName());
    }

    /** A page in a browser that is not a known one: the DAL check (trusted-app cache against the requester's certificate) upgrades its domain match. */
    @Test
    public void aBrowserLinkedToTheSiteByTheTrustedAppCacheRanksTheSitesCredentialFirst() {
        PasswordEntry byName = save("Mailbox web", "https://mailbox.example.org", "bob", false);
        PasswordEntry site = save("Mail", "https://mail.test/login", "erin", false);               // domain match only
        // This cache entry links mail.test to MAIL_APP with the installed certificate.
        AppDetailsEntity cached = new AppDetailsEntity("Mail", "https://mail.test/login", "");       // the requester is linked to mail.test
        cached.setTrustedApps(Collections.singletonList(PackageTrustHelper.getTrustedAppDataFromPackageName(
                RuntimeEnvironment.getApplication(), MAIL_APP, TrustedAppInfo.TrustReason.TRUST_REASON_SOURCE_AUTO_SAVE)));
        AppDetailsRepository.getInstance().getTrustedAppsDao().addOrUpdateTrustedApps(Collections.<AppDetails>singletonList(cached));

        // The URL reaches the structure through setWebDomain on the form node.
        List<Dataset> datasets = fill(loginScreen("", "", "https://mail.test/login")).getDatasets();
        // The linked site's entry now ranks above the entry matched only by name.
        assertEquals("cred_" + site.getId(), datasets.get(0).getId());
        assertEquals("cred_" + byName.getId(), datasets.get(1).getId());
    }

    /** An app screen: the trusted-app cache trusts it only when its package and certificate are those of one linked app of the site. */
    @Test
    public void anAppSignedWithTheCertificateOfAnotherLinkedAppOfTheSiteIsNotTrusted() {
        PasswordEntry site = save("Mail", "https://mail.test/login", "erin", false);
        // The first SHA-256 hash of the installed signature, written with colons.
        String mailCertificate = PackageUtils.getSha256SignatureHashes(RuntimeEnvironment.getApplication(), MAIL_APP, ":")[0];
        AppDetailsEntity cached = new AppDetailsEntity("Mail", "https://mail.test/login", "");
        // Each entry matches only one of package and certificate, so neither entry links the
        // requester.
        cached.setTrustedApps(Arrays.asList(new TrustedApp(MAIL_APP, new String[]{"11:22:33"}),      // this package, another certificate
                new TrustedApp("org.example.other", new String[]{mailCertificate})));               // another package, this certificate
        AppDetailsRepository.getInstance().getTrustedAppsDao().addOrUpdateTrustedApps(Collections.<AppDetails>singletonList(cached));

        // The site's entry must be absent from every dataset, not only from the first place.
        for (Dataset dataset : fill(loginScreen("", "", null)).getDatasets()) {
            assertNotEquals("cred_" + site.getId(), dataset.getId());
        }
    }
}
