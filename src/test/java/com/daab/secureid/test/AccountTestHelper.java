package com.daab.secureid.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.daab.secureid.R;
import com.daab.secureid.server.SecureIdServer;
import com.selrelor.secureid.app.SplashActivity;
import com.selrelor.secureid.secureid.HomeActivity;
import com.selrelor.secureid.secureid.MerchantPrefs;

import in.aabhasjindal.otptextview.OtpTextView;

/**
 * Accounts set up as a user sets them up, against the server replacement: from the launcher, account setup with a
 * mail or mobile number and the one-time code the server "sent" (read from /local/otp), the PIN set twice, Home;
 * a further account from Home with an organisation's invitation code.
 */
public final class AccountTestHelper {
    public static final String PIN = "583920";

    private AccountTestHelper() {
    }

    private static Activity setup;
    private static Intent setPin;

    /** A fresh install set up with this mail (has '@') or mobile number (country code 91) and PIN; the merchant id. */
    public static String setUp(String user, String pin) throws Exception {
        return user.contains("@") ? setUp(user, "", pin) : setUp("", user, pin);
    }

    /** A fresh install set up with this mail and mobile number (either may be empty) and PIN; the merchant id. */
    public static String setUp(String mail, String mobile, String pin) throws Exception {
        Activity pinScreen = openSetPin(mail, mobile);
        typePin(pinScreen, pin);
        typePin(pinScreen, pin);
        return setupDone(pinScreen);
    }

    /** From the launcher on a phone, account setup with this mail or mobile number and the one-time code; the set-PIN screen. */
    public static Activity openSetPin(String user) throws Exception {
        return user.contains("@") ? openSetPin(user, "") : openSetPin("", user);
    }

    private static Activity openSetPin(String mail, String mobile) throws Exception {
        ScreensTestHelper.phone();
        SecureIdServer server = SetupTestHelper.server();
        StartTestHelper.deliverFcmToken(UUID.randomUUID().toString());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        setup = open(next(open(launch, SplashActivity.class.getName()), 10), null);
        enterUserAndCode(setup, server, mail, mobile);
        setPin = next(setup, 15);
        return open(setPin, "com.selrelor.secureid.app.EnterPinActivity");
    }

    /** On the setup screen: "Use e-mail or mobile number", the mail or number typed, the one-time code; the code. */
    static String enterUserAndCode(Activity setup, SecureIdServer server, String mail, String mobile) throws Exception {
        setup.findViewById(R.id.btn_setup_mail_mobile).performClick();
        settle();
        ((TextView) setup.findViewById(R.id.et_mail_id)).setText(mail);
        ((TextView) setup.findViewById(R.id.et_country_code)).setText(mobile.isEmpty() ? "" : "+91");
        ((TextView) setup.findViewById(R.id.et_mobile_no)).setText(mobile);
        setup.findViewById(R.id.btn_setup_continue).performClick();
        androidx.viewpager2.widget.ViewPager2 pager = ReflectionHelpers.getField(setup, "viewPager");
        for (int i = 0; i < 100 && pager.getCurrentItem() != 2; i++) settle();
        String code = new JSONObject(SetupTestHelper.local(server, "otp?user=" + (mobile.isEmpty() ? mail : mobile), null)).getString("otp");
        OtpTextView otp = setup.findViewById(R.id.otp_view);
        ScreensTestHelper.press(otp.getChildAt(0));
        otp.setOTP(code);
        return code;
    }

    /** The set-PIN screen's result goes back to setup, which stores the account and opens Home; the merchant id. */
    public static String setupDone(Activity pinScreen) throws Exception {
        toHome(setup, setPin, pinScreen);
        return MerchantPrefs.getMerchantIdList().get(0);
    }

    /** From Home: "add account", a new organisation's invitation code, the PIN; the new account's merchant id. */
    public static String addByInviteCode(String organisation, String pin) throws Exception {
        String code = String.format("100%05d", System.nanoTime() % 100000);
        SetupTestHelper.local(SetupTestHelper.server(), "merchants",
                new JSONObject().put("name", organisation).put("invite_code", code).toString());
        List<String> before = new ArrayList<>(MerchantPrefs.getMerchantIdList());
        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class), null);
        home.findViewById(R.id.tv_main_fab_label).performClick();
        Activity adding = open(next(home, 5), null);
        settle(); // a later setup turns to the mail page by itself; back to the ways of setting up
        ((androidx.viewpager2.widget.ViewPager2) adding.findViewById(R.id.viewpager2)).setCurrentItem(0);
        settle();
        adding.findViewById(R.id.btn_setup_invite_code).performClick();
        settle();
        adding.findViewById(R.id.btn_have_invite_code).performClick();
        settle();
        ((TextView) adding.findViewById(R.id.et_invite_code)).setText(code);
        adding.findViewById(R.id.btn_verify_invite_code).performClick();
        Intent approval = next(adding, 15);
        Activity launcher = open(approval, "com.selrelor.secureid.secureid.PinScreenLauncherActivity");
        Intent pinIntent = next(launcher, 5);
        Activity pinScreen = open(pinIntent, null);
        PushTestHelper.enterPin(pinScreen, pin);
        settle();
        shadowOf(launcher).receiveResult(pinIntent, shadowOf(pinScreen).getResultCode(), shadowOf(pinScreen).getResultIntent());
        toHome(adding, approval, launcher);
        List<String> now = new ArrayList<>(MerchantPrefs.getMerchantIdList());
        now.removeAll(before);
        return now.get(0);
    }

    /** Hands the finished screen's result back to setup, which then opens Home; the started screens are taken. */
    private static void toHome(Activity setup, Intent request, Activity done) throws Exception {
        shadowOf(setup).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        Intent home = next(setup, 20);
        if (home == null || !home.getComponent().getClassName().equals(HomeActivity.class.getName()))
            throw new AssertionError("setup did not open Home: " + home + " (toast: " + ShadowToast.getTextOfLatestToast() + ")");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        while (shadowOf(setup).getNextStartedActivityForResult() != null) ;
    }

    public static void typePin(Activity pinScreen, String pin) throws InterruptedException {
        for (char digit : pin.toCharArray()) {
            ScreensTestHelper.pressKey(pinScreen, digit);
        }
        settle();
    }

    /** Builds the started screen (it must be of the class named, when one is). */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent started, String type) throws Exception {
        if (started == null || type != null && !started.getComponent().getClassName().equals(type))
            throw new AssertionError("expected " + type + ", the app started " + started + " (toast: " + ShadowToast.getTextOfLatestToast() + ")");
        Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
        settle();
        return screen;
    }

    /** The next screen the app starts; a permission prompt it shows on the way (location) is left unanswered. */
    static Intent next(Activity from, int seconds) throws InterruptedException {
        Intent started = StartTestHelper.awaitNextStarted(from, seconds);
        while (started != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction()))
            started = StartTestHelper.awaitNextStarted(from, seconds);
        return started;
    }

    /** Half a second of the main looper, and real time for the app's network threads. */
    private static void settle() throws InterruptedException {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Thread.sleep(100);
    }
}
