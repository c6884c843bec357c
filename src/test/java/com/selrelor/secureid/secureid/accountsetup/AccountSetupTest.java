/*
 * Drives account setup against a local test server through four flows: guest skip, mobile number
 * with a one-time code, the form's error messages, and a country code taken from the device's
 * location. Network calls and background tasks run on real threads, so the helpers poll. Each
 * round drains the main looper, checks for the expected started activity or page, and sleeps 50
 * ms, for at most 200 rounds (about 10 s). Setup removes any stored PIN before each test, so every
 * flow starts as a first setup.
 */
package com.selrelor.secureid.secureid.accountsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.TextView;

import com.daab.secureid.R;
import com.daab.secureid.server.SecureIdServer;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.PlayServicesHost;
import com.daab.secureid.test.SetupTestHelper;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.EnterPinActivity;
import com.selrelor.secureid.secureid.HomeActivity;
import com.selrelor.sync.gcm.GISyncGcmListenerService;
import in.aabhasjindal.otptextview.OtpTextView;
import com.selrelor.secureid.secureid.MerchantPrefs;

@RunWith(AppTestRunner.class)
public class AccountSetupTest {
    /**
     * The test server; sentCode reads from it the one-time code it issued.
     */
    private SecureIdServer server;

    @Before
    public void setUp() throws Exception {
        server = SetupTestHelper.server();
        // a first setup starts with no PIN (the app's stores are singletons that outlive earlier tests of the run)
        AppController.getInstance().removePin();
    }

    /** Waits (real time: Volley and AsyncTask run on their own threads) until the started activity is the given one. */
    private static Intent waitForStarted(AccountSetupActivity activity, Class<?> target) throws InterruptedException {
        // At most 200 rounds, 50 ms apart. peek leaves the intent queued, so later reads still see
        // it. Returns null on timeout, which the callers' assertNotNull turns into a failure.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) return next;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void guestSkipSetsUpAGuestAccountAndOpensHome() throws Exception {
        AccountSetupActivity activity = Robolectric.buildActivity(AccountSetupActivity.class).setup().get();
        activity.findViewById(com.daab.secureid.R.id.ll_skip).performClick();
        assertNotNull(waitForStarted(activity, HomeActivity.class));
        // The guest skip must store exactly one account.
        assertEquals(1, MerchantPrefs.getMerchantIdList().size());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one-time code the server "sent" to the member (tester endpoint). */
    private String sentCode(String user) throws Exception {
        // Asks the server's local endpoint for the code sent to this user and pulls the digits of
        // the otp field out of the JSON text with a regex. If nothing matches, replaceAll returns
        // the whole answer unchanged.
        String answer = SetupTestHelper.local(server, "otp?user=" + user, null);
        return answer.replaceAll(".*\"otp\":\"(\\d+)\".*", "$1");
    }

    /** Fills the mail/mobile page (reached from page 0) and continues; returns the activity on the one-time-code page. */
    private AccountSetupActivity submitMailOrMobile(String mail, String countryCode, String number) {
        // Builds a new activity each call and idles so page 0 is ready before moving on to the
        // mail/mobile page.
        AccountSetupActivity activity = Robolectric.buildActivity(AccountSetupActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.btn_setup_mail_mobile).performClick();
        idle();
        ((TextView) activity.findViewById(R.id.et_mail_id)).setText(mail);
        ((TextView) activity.findViewById(R.id.et_country_code)).setText(countryCode);
        ((TextView) activity.findViewById(R.id.et_mobile_no)).setText(number);
        // Continue is pressed without waiting; the caller waits for the code page itself.
        activity.findViewById(R.id.btn_setup_continue).performClick();
        return activity;
    }

    /** Waits until the one-time-code page is shown (the setup call answered). */
    private static OtpTextView waitForOtpPage(AccountSetupActivity activity) throws InterruptedException {
        // Page index 2 is the one-time-code page. The loop polls until the pager reaches it or 200
        // rounds pass, then drains the looper once more before looking up the code view.
        for (int i = 0; i < 200 && activity.viewPager.getCurrentItem() != 2; i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        return activity.findViewById(R.id.otp_view);
    }

    @Test
    public void mobileNumberWithOneTimeCodeRegistersTheDeviceAfterThePinIsSet() throws Exception {
        // the host's part: FCM hands the app its token
        Robolectric.buildService(GISyncGcmListenerService.class).create().get().onNewToken("fcm-token-setup");
        // The mail is left empty, so only the country code and number are entered.
        AccountSetupActivity activity = submitMailOrMobile("", "+44", "7700900123");
        OtpTextView otp = waitForOtpPage(activity);
        otp.setOTP(sentCode("7700900123"));
        Intent setPin = waitForStarted(activity, EnterPinActivity.class);
        assertNotNull(setPin);
        // The PIN screen must be started with the action that marks it as part of user setup.
        assertEquals(EnterPinActivity.INTENT_ACTION_FROM_USER_SETUP, setPin.getAction());
        // EnterPinActivity (another job) hands its starting intent back once the PIN is set
        shadowOf(activity).receiveResult(setPin, Activity.RESULT_OK, setPin);
        // Setup goes on to home only after the PIN result arrives. The stored account then holds
        // the number without its country code.
        assertNotNull(waitForStarted(activity, HomeActivity.class));
        String merchantId = MerchantPrefs.getMerchantIdList().get(0);
        assertEquals("7700900123", MerchantPrefs.getMobileForOrg(merchantId));
    }

    @Test
    public void emptyFormAndWrongCodeGiveTheAppsMessages() throws Exception {
        // Mail and number are both empty, so the toast asks for one of them.
        AccountSetupActivity activity = submitMailOrMobile("", "+44", "");
        idle();
        assertEquals(activity.getString(R.string.text_enter_mail_or_mobile), ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.et_mobile_no)).setText("7700900456");
        activity.findViewById(R.id.btn_setup_continue).performClick();
        OtpTextView otp = waitForOtpPage(activity);
        String code = sentCode("7700900456");
        // Changes only the first digit, keeping the length. A code starting with 1 gets a 2; any
        // other code gets a 1, so 482913 becomes 182913.
        otp.setOTP(code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        // Polls until the wrong-code toast appears or 200 rounds pass.
        for (int i = 0; i < 200 && !"Invalid secure code".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals("Invalid secure code", ShadowToast.getTextOfLatestToast());
        // nothing opened but the location prompt of the mail page's country-code lookup
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void mailPageShowsTheCountryCodeOfTheDevicesLocation() throws Exception {
        // the device is in London (the geocoding service knows the place) and the user allows location
        Address london = new Address(Locale.UK);
        // The geocoding stub knows one place at these coordinates, with country code GB, and the
        // simulated fix below lies close to it.
        london.setLatitude(51.5072);
        london.setLongitude(-0.1276);
        london.setCountryCode("GB");
        PlayServicesHost.addPlace(london);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.501);
        here.setLongitude(-0.142);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) AppController.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Fine location is granted before the activity is built.
        shadowOf(AppController.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        AccountSetupActivity activity = Robolectric.buildActivity(AccountSetupActivity.class).setup().get();
        activity.findViewById(R.id.btn_setup_mail_mobile).performClick();
        idle();
        // The GB country code must appear as the dialling prefix +44.
        assertEquals("+44", ((TextView) activity.findViewById(R.id.et_country_code)).getText().toString());
    }
}
