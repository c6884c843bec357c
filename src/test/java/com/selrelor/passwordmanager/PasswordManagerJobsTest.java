/*
 * Drives the password manager screens end to end under AppTestRunner: opening them as Home does,
 * the add-credential wizard, the editor's PIN-guarded copy, reveal, save and delete, the More Apps
 * list and search served by SecureIdServer, search after the screen is recreated, sharing a
 * credential by link and saving it on Home, and the long-press options. Each test starts from
 * PasswordManagerTestHelper.freshStores, builds activities with Robolectric, taps through
 * data-bound views and then checks the DAOs or the views. Helpers idle the main looper, or sleep
 * and then idle, so that posted work and network results reach the UI before the assertions run.
 */
package com.selrelor.passwordmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;

import com.daab.secureid.test.AppTestRunner;
import com.google.android.material.tabs.TabLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.selrelor.passwordmanager.databinding.AddCredHostBottomSheetBinding;
import com.selrelor.passwordmanager.databinding.AppNameBinding;
import com.selrelor.passwordmanager.databinding.NewCredentialEnterAppUrlBinding;
import com.selrelor.passwordmanager.databinding.PswdBinding;
import com.selrelor.passwordmanager.databinding.TotpQrSetupBinding;
import com.selrelor.passwordmanager.databinding.UsernameBinding;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.otp.model.TotpAccount;
import com.selrelor.passwordmanager.otp.model.TotpDaoProvider;
import java.time.Duration;
import java.util.List;

import android.content.ClipboardManager;
import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import com.selrelor.passwordmanager.credentialedit.AddOrEditCredentialsFragment;
import com.selrelor.passwordmanager.databinding.AddCredentialsBinding;
import com.selrelor.passwordmanager.databinding.CredentialGridItemBinding;
import com.selrelor.passwordmanager.model.UserCredential;
import org.robolectric.RuntimeEnvironment;
import com.selrelor.secureid.secureid.PinScreenLauncherActivity;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.daab.secureid.server.SecureIdServer;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.selrelor.passwordmanager.credentials.MoreAppsFragment;
import com.selrelor.passwordmanager.databinding.MoreAppsItemViewBinding;
import com.selrelor.passwordmanager.model.AppDetailsRepository;

import androidx.appcompat.widget.SearchView;
import com.selrelor.passwordmanager.databinding.MoreAppsItemBinding;
import com.selrelor.passwordmanager.databinding.PasswordManagerSearchViewBinding;

import com.selrelor.passwordmanager.credential.ShareCredentialBottomSheet;
import android.view.ViewGroup;

import android.net.Uri;
import com.selrelor.secureid.secureid.HomeActivity;
import com.selrelor.passwordmanager.credential.SaveCredentialBottomSheet;

import com.selrelor.passwordmanager.credential.OptionsBottomSheet;

import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.PasswordManagerTestHelper;
import com.daab.secureid.test.ScreensTestHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PasswordManagerJobsTest {

    @Before
    public void freshProcess() throws Exception {
        PasswordManagerTestHelper.freshStores();
    }

    /**
     * Launches the screen the way Home does: a throwaway Activity calls launchPasswordManager, and
     * the intent it started is used to build PasswordManagerActivity, so the activity gets the
     * same action and extras as in the app. The final idle runs work posted during setup, such as
     * fragment transactions.
     */
    public static PasswordManagerActivity openAsHomeDoes() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PasswordManagerCore.getInstance().launchPasswordManager(home);
        Intent started = shadowOf(home).getNextStartedActivity();
        PasswordManagerActivity pm = Robolectric.buildActivity(PasswordManagerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return pm;
    }

    @Test
    public void opensWithThreeTabsAndSearch() {
        PasswordManagerActivity pm = openAsHomeDoes();
        PasswordManagerMainFragment main = (PasswordManagerMainFragment) pm.getSupportFragmentManager()
                .findFragmentByTag(PasswordManagerMainFragment.MAIN_FRAGMENT_TAG);
        TabLayout tabs = main.binding.tabLayout;
        assertEquals(3, tabs.getTabCount());
        assertEquals("My Apps", tabs.getTabAt(0).getText().toString());
        assertEquals(View.VISIBLE, main.binding.fabSearchCredentials.getVisibility());
    }

    /**
     * Finds the main fragment by its tag; the result is null if that fragment was not added.
     */
    static PasswordManagerMainFragment mainOf(PasswordManagerActivity pm) {
        return (PasswordManagerMainFragment) pm.getSupportFragmentManager()
                .findFragmentByTag(PasswordManagerMainFragment.MAIN_FRAGMENT_TAG);
    }

    /**
     * Advances a second of looper time so the pager settles, checks that it is on the expected
     * page, then takes that page's data binding from the ViewPager2's inner RecyclerView, which is
     * its first child. The binding type is inferred from the caller's variable, so a wrong page
     * number fails either the assert or the cast.
     */
    static <T extends ViewDataBinding> T page(AddCredHostBottomSheetBinding sheet, int page) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(page, sheet.contentPager.getCurrentItem());
        RecyclerView rv = (RecyclerView) sheet.contentPager.getChildAt(0);
        return DataBindingUtil.getBinding(rv.findViewHolderForAdapterPosition(page).itemView);
    }

    @Test
    public void wizardSavesCredentialAndEmptyFieldsGetErrors() {
        OtpAccount otp = TotpAccount.fromUrl("otpauth://totp/Other:zed?secret=JBFHX9CSUMMI2IFV&issuer=Other");
        TotpDaoProvider.getInstance().getTotpDao().addAccount(otp);   // saving looks for a matching TOTP account
        ScreensTestHelper.phone();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PasswordManagerActivity.launchToAddNewCredential(null, home);
        PasswordManagerActivity pm = Robolectric.buildActivity(PasswordManagerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The same tvAction button is tapped at every step; the pager moves through page 0 name, 1
        // user name, 2 password, 3 URL and 4 TOTP, and it stays on the page when that page's field
        // is empty.
        AddCredHostBottomSheetBinding sheet = mainOf(pm).binding.addNewCredSheet;

        ScreensTestHelper.tap(sheet.tvAction);                       // empty name
        AppNameBinding name = page(sheet, 0);
        assertEquals("App Name Mandatory", name.etAppname.getError().toString());
        name.etAppname.setText("Mailbox");
        ScreensTestHelper.tap(sheet.tvAction);
        UsernameBinding user = page(sheet, 1);
        user.etUsername.setText("alice@example.com");
        // The first tap leaves the user name page; the second, with the password still empty,
        // keeps the pager on page 2 and sets the field's error.
        ScreensTestHelper.tap(sheet.tvAction);
        ScreensTestHelper.tap(sheet.tvAction);                       // empty password
        PswdBinding pswd = page(sheet, 2);
        assertEquals("Password Mandatory", pswd.etPswd.getError().toString());
        pswd.etPswd.setText("S3cret!pass");
        ScreensTestHelper.tap(sheet.tvAction);
        NewCredentialEnterAppUrlBinding url = page(sheet, 3);
        url.etAppUrl.setText("https://my_site.example.com/login");   // java.net.URI finds no host in it
        ScreensTestHelper.tap(sheet.tvAction);
        TotpQrSetupBinding totp = page(sheet, 4);
        // Skipping the TOTP page ends the wizard and saves the credential; the idle lets the save
        // and the list refresh run.
        ScreensTestHelper.tap(totp.tvSkip);
        shadowOf(Looper.getMainLooper()).idle();
        TotpDaoProvider.getInstance().getTotpDao().deleteAccount(otp);

        List<PasswordEntry> saved = PasswordManagerCore.getInstance().getUserCredentialsDao().getAllUserCredentials();
        assertEquals(1, saved.size());
        assertEquals("S3cret!pass", saved.get(0).getPasssword());
        // The URL is stored exactly as typed, even though URI parsing finds no host in it.
        assertEquals("https://my_site.example.com/login", saved.get(0).getAppDetailsEntity().getAppUrl());
        RecyclerView myApps = pm.findViewById(R.id.rv_user_credentials_list);
        assertEquals(1, myApps.getAdapter().getItemCount());
    }

    /**
     * Stores a credential straight through the DAO, with an empty last field, so a test has data
     * without going through the wizard; the credential is returned as a PasswordEntry.
     */
    public static PasswordEntry seed(String app, String url, String user, String pswd) {
        UserCredential credential = new UserCredential(app, url, user, pswd, "");
        PasswordManagerCore.getInstance().getUserCredentialsDao().addUserCredentials(credential);
        return credential;
    }

    /**
     * Like page, this advances a second of looper time so the list lays out, then returns the data
     * binding of the row at that position; a row that is not laid out yet gives a null view holder
     * and a NullPointerException.
     */
    public static <T extends ViewDataBinding> T item(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return DataBindingUtil.getBinding(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** What the PIN screen answers after the right PIN: its request extras with RESULT_OK. */
    static void pinApproves(Activity pm) {
        // Activities started for other screens are skipped until the PIN screen's request is
        // found; if none was started, pin ends null and receiveResult throws. The reply repeats
        // the request's extras with RESULT_OK, and the idle lets the guarded action finish.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pin = shadowOf(pm).getNextStartedActivityForResult();
        while (pin != null && !pin.intent.getComponent().getClassName().equals(PinScreenLauncherActivity.class.getName())) {
            pin = shadowOf(pm).getNextStartedActivityForResult();
        }
        shadowOf(pm).receiveResult(pin.intent, Activity.RESULT_OK, new Intent().putExtras(pin.intent));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editorCopiesRevealsSavesAndDeletesBehindPinAndCloses() {
        seed("Mailbox", "https://mail.example.com/login", "alice", "old-pass");
        // Turns on the apps security preference; in this test, copying the password, revealing it
        // and deleting then wait for the PIN screen, while copying the user name does not.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_apps_security_key), true).apply();
        ScreensTestHelper.phone();
        PasswordManagerActivity pm = openAsHomeDoes();
        CredentialGridItemBinding card = item(pm.findViewById(R.id.rv_user_credentials_list), 0);
        ScreensTestHelper.tap(card.ivEditIcon);
        Fragment editor = pm.getSupportFragmentManager().findFragmentByTag(AddOrEditCredentialsFragment.TAG);
        AddCredentialsBinding form = DataBindingUtil.getBinding(editor.getView());
        ClipboardManager clipboard = (ClipboardManager) pm.getSystemService(Context.CLIPBOARD_SERVICE);

        form.ivCopyUsername.performClick();
        assertEquals("alice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        form.ivCopyPassword.performClick();
        pinApproves(pm);
        assertEquals("old-pass", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The password field's end icon toggles visibility; after PIN approval the field uses
        // HideReturnsTransformationMethod, which shows the text.
        ScreensTestHelper.tap(form.tilPassword.findViewById(R.id.text_input_end_icon));
        pinApproves(pm);
        assertTrue(form.etPassword.getTransformationMethod() instanceof HideReturnsTransformationMethod);

        form.etPassword.setText("new-pass");
        ScreensTestHelper.tap(form.tvSave);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("new-pass", PasswordManagerCore.getInstance().getUserCredentialsDao().getAllUserCredentials().get(0).getPasssword());
        // Saving writes the new password to the DAO and removes the editor fragment.
        assertNull(pm.getSupportFragmentManager().findFragmentByTag(AddOrEditCredentialsFragment.TAG));

        // The card is fetched again after the save; reopening the editor and pressing Back must
        // also remove the editor.
        card = item(pm.findViewById(R.id.rv_user_credentials_list), 0);
        card.ivEditIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pm.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(pm.getSupportFragmentManager().findFragmentByTag(AddOrEditCredentialsFragment.TAG));

        // A new editor fragment is created, so its form binding is looked up again.
        card.ivEditIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor = pm.getSupportFragmentManager().findFragmentByTag(AddOrEditCredentialsFragment.TAG);
        form = DataBindingUtil.getBinding(editor.getView());
        // Delete in the toolbar menu opens a confirmation dialog, and its positive button then
        // asks for the PIN; after approval the credential is gone and the editor is closed.
        assertTrue(form.rlToolbar.getMenu().performIdentifierAction(R.id.menu_id_delete, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pinApproves(pm);
        assertTrue(PasswordManagerCore.getInstance().getUserCredentialsDao().getAllUserCredentials().isEmpty());
        assertNull(pm.getSupportFragmentManager().findFragmentByTag(AddOrEditCredentialsFragment.TAG));
    }

    static SecureIdServer startServer() throws Exception {
        return PasswordManagerTestHelper.startServer();
    }

    static void stopServer(SecureIdServer server) {
    }

    /** Lets the app's network threads answer and their results reach the main thread. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, which is about ten seconds of real time; each round
        // idles the main looper so results posted by background threads run. The final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void moreAppsComeFromTheServerAreCachedAndOpenTheAddSheet() throws Exception {
        SecureIdServer server = startServer();
        try {
            PasswordManagerActivity pm = openAsHomeDoes();
            PasswordManagerMainFragment main = mainOf(pm);
            // Index 2 is the More Apps page, and with no stored credentials the screen opens on
            // it.
            assertEquals(2, main.binding.viewPager.getCurrentItem());   // no credentials yet
            Fragment moreAppsPage = main.getChildFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof MoreAppsFragment).findFirst().get();
            RecyclerView moreApps = moreAppsPage.getView().findViewById(R.id.rv_more_apps);
            // The five apps come from the server on a background thread, so the list is polled;
            // the same five must also be saved in the More Apps DAO.
            waitFor(() -> moreApps.getAdapter().getItemCount() == 5);
            assertEquals(5, AppDetailsRepository.getInstance().getMoreAppsDao().getSavedMoreApps().size());

            MoreAppsItemViewBinding first = item(moreApps, 0);
            assertEquals("Mail", first.tvAppName.getText().toString());
            // Tapping an app expands the add-credential sheet; the second of looper time lets the
            // expansion finish.
            first.rlMoreAppsDetails.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AddCredHostBottomSheetBinding sheet = main.binding.addNewCredSheet;
            assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet.bsRoot).getState());
            assertEquals(1, sheet.contentPager.getCurrentItem());         // name and URL known: user name next
        } finally {
            stopServer(server);
        }
    }

    /**
     * Sets the query without submitting it, then advances looper time so that a delayed search can
     * fire.
     */
    static void type(SearchView search, String query) {
        search.setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // the 500 ms pause
    }

    @Test
    public void searchFindsMyAppsLocallyAndMoreAppsOnTheServer() throws Exception {
        // Two stored credentials, of which only Mailbox matches mai.
        seed("Mailbox", "https://mail.example.com/login", "alice", "p1");
        seed("Bank", "https://bank.example.com/login", "alice", "p2");
        SecureIdServer server = startServer();
        stopServer(server);                          // the More Apps page's first fetch finds no server
        System.setProperty("secureid.server", server.baseUrl());
        ScreensTestHelper.phone();
        PasswordManagerActivity pm = openAsHomeDoes();
        PasswordManagerMainFragment main = mainOf(pm);
        PasswordManagerSearchViewBinding overlay = DataBindingUtil.findBinding(pm.findViewById(R.id.rl_search_view));

        ScreensTestHelper.tap(main.binding.fabSearchCredentials);     // My Apps tab
        // On the My Apps tab the search filters the stored credentials, so mai leaves one result.
        type(overlay.searchViewPasswordManager, "mai");
        waitFor(() -> overlay.rvMyApps.getAdapter().getItemCount() == 1);

        type(overlay.searchViewPasswordManager, "");
        // The query is cleared and the More Apps tab is chosen before the server is started again
        // for the remote search.
        ScreensTestHelper.tap(main.binding.tabLayout.getTabAt(2).view);
        server = startServer();
        try {
            ScreensTestHelper.tap(main.binding.fabSearchCredentials); // More Apps tab
            type(overlay.searchViewPasswordManager, "p");
            type(overlay.searchViewPasswordManager, "ph");
            assertEquals("", overlay.getSearchViewModel().getCurrentQuery());   // under 3 characters: no search
            type(overlay.searchViewPasswordManager, "pho");
            // Three characters start the server search, which returns the single app Photos.
            waitFor(() -> overlay.rvMoreApps.getAdapter().getItemCount() == 1);
            MoreAppsItemBinding photos = item(overlay.rvMoreApps, 0);
            assertEquals("Photos", photos.getAppDetailsEntity().getAppName());
        } finally {
            stopServer(server);
        }
    }

    /** A turned phone builds the search overlay again; the overlay it left no longer follows the search. */
    @Test
    public void aRecreatedScreensSearchLeavesTheOldOverlayAlone() throws Exception {
        seed("Mailbox", "https://mail.example.com/login", "alice", "p1");
        seed("Bank", "https://bank.example.com/login", "alice", "p2");
        ScreensTestHelper.phone();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PasswordManagerCore.getInstance().launchPasswordManager(home);
        // The controller is kept so that recreate can run the whole destroy and create cycle on
        // it.
        org.robolectric.android.controller.ActivityController<PasswordManagerActivity> screen =
                Robolectric.buildActivity(PasswordManagerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        PasswordManagerSearchViewBinding left = DataBindingUtil.findBinding(screen.get().findViewById(R.id.rl_search_view));
        // The first overlay's My Apps count is recorded before recreate; the same controller then
        // yields the new activity instance.
        int leftCount = left.rvMyApps.getAdapter().getItemCount();

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        PasswordManagerActivity pm = screen.get();
        PasswordManagerSearchViewBinding overlay = DataBindingUtil.findBinding(pm.findViewById(R.id.rl_search_view));
        ScreensTestHelper.tap(mainOf(pm).binding.fabSearchCredentials);
        type(overlay.searchViewPasswordManager, "mai");
        waitFor(() -> overlay.rvMyApps.getAdapter().getItemCount() == 1);
        // Searching in the new overlay finds one app while the old overlay's count stays what it
        // was, so the search reaches only the current overlay.
        assertEquals(leftCount, left.rvMyApps.getAdapter().getItemCount());
    }

    @Test
    public void sharedCredentialLinkGoesToTheChooserAndSavesWhenOpened() throws Exception {
        seed("Mailbox", "https://mail.example.com/login", "alice", "p1");
        ScreensTestHelper.phone();
        PasswordManagerActivity pm = openAsHomeDoes();
        CredentialGridItemBinding card = item(pm.findViewById(R.id.rv_user_credentials_list), 0);
        ScreensTestHelper.tap(card.ivShareIcon);
        ShareCredentialBottomSheet sheet = (ShareCredentialBottomSheet) pm.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShareCredentialBottomSheet).findFirst().get();
        ScreensTestHelper.press(((ViewGroup) sheet.getView()).getChildAt(4));     // "Hide password"
        ScreensTestHelper.press(((ViewGroup) sheet.getView()).getChildAt(5));     // the card that shares through the chooser
        Intent chooser = null;
        // The chooser is read from the application's started activities; the loop allows up to 100
        // rounds of 50 ms for it to appear.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The link itself is the EXTRA_TEXT of the share intent wrapped inside the chooser.
        String link = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);

        // the receiving device: no such credential yet; opening the link shows the save sheet on Home
        PasswordManagerCore.getInstance().getUserCredentialsDao().deleteAllUserCredentials();
        // Opening the link on Home shows the save sheet, and pressing its add card stores the
        // credential.
        HomeActivity home = PasswordManagerTestHelper.openSharedLink(link);
        SaveCredentialBottomSheet save = (SaveCredentialBottomSheet) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SaveCredentialBottomSheet).findFirst().get();
        ScreensTestHelper.press(((ViewGroup) save.getView()).getChildAt(6));      // the "add" card
        PasswordEntry received = PasswordManagerCore.getInstance().getUserCredentialsDao().getAllUserCredentials().get(0);
        assertEquals("p1", received.getPasssword());
        // The stored copy keeps the password and is marked as shared and, because Hide password
        // was pressed, as invisible.
        assertTrue(received.isSharedPassword());
        assertTrue(received.isInvisiblePassword());
    }

    /** A link that carries a message but names no screen (no path): Home stays open and shows no sheet. */
    @Test
    public void linkWithAMessageButNoPathLeavesHomeOpen() throws Exception {
        // Sets up an account with this number and the helper's test PIN before Home is built.
        AccountTestHelper.setUp("5550100", AccountTestHelper.PIN);
        // A browsable VIEW intent that carries only a query string and no path, aimed directly at
        // HomeActivity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example?encodedMessage=true"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        assertTrue(home.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof SaveCredentialBottomSheet));
    }

    @Test
    public void longPressOffersOptionsAndATapOpensTheSite() {
        seed("Mailbox", "https://mail.example.com/login", "alice", "p1");
        PasswordManagerActivity pm = openAsHomeDoes();
        CredentialGridItemBinding card = item(pm.findViewById(R.id.rv_user_credentials_list), 0);
        // A long press opens the options sheet, whose first child starts editing; a plain tap on
        // the card then opens the credential's URL with an ACTION_VIEW intent.
        card.rlCredentialItem.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        OptionsBottomSheet options = (OptionsBottomSheet) pm.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OptionsBottomSheet).findFirst().get();
        ((ViewGroup) options.getView()).getChildAt(0).performClick();   // "Edit"
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(pm.getSupportFragmentManager().findFragmentByTag(AddOrEditCredentialsFragment.TAG));

        card.rlCredentialItem.performClick();
        // Other started intents are skipped until the first VIEW intent; if none appears, site is
        // null and the assert throws.
        Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (site != null && !Intent.ACTION_VIEW.equals(site.getAction())) site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://mail.example.com/login", site.getDataString());
    }
}
