/*
 * Covers requests whose push never arrived, so the app has to find them itself. The host creates a
 * request but the test never delivers its push. The app reaches the request either through the
 * home screen's start-up fetch or through a QR read by the camera stub. approve() then walks the
 * prompt and PIN screens until both sides read ACCEPTED. Setup keeps the merchant id returned by
 * the host, so a test can build its own QR.
 */
package com.selrelor.secureid.secureid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.daab.secureid.R;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.PushTestHelper;
import com.selrelor.giqrscanner.camera.CameraDevice;
import com.selrelor.sync.util.TextCipher;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Requests whose push never came: fetched by the home screen (requests/pending) or found by a scanned QR (requests/request/search). */
@RunWith(AppTestRunner.class)
public class PushOnDemandTest {
    private final PushTestHelper host = new PushTestHelper();
    private String merchantId;

    @Before
    public void setUp() throws Exception {
        host.start();
        merchantId = host.setUpAccount("9876543210", "member@example.com");
        Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    /**
     * Expects the approve prompt to be the next activity launched. It approves with the helper's
     * PIN and waits until the app's status reads ACCEPTED, then checks the host's state as well.
     */
    private void approve(JSONObject request) throws Exception {
        host.launchNext(PinScreenLauncherActivity.class).findViewById(R.id.ll_approve_container).performClick();
        PushTestHelper.enterPin(host.launchNext(PinAuthOrPayment.class), PushTestHelper.PIN);
        PushTestHelper.waitFor(() -> "ACCEPTED".equals(PushTestHelper.txnStatus(request)));
        assertEquals("ACCEPTED", host.stateOf(request));
    }

    @Test
    public void homeFetchesPendingRequestAndHandlesIt() throws Exception {
        JSONObject request = host.request("9876543210", "login", "Sign in to the portal", null);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // One second of virtual time lets the home screen's fetch of pending requests run before
        // the prompt is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        approve(request);
    }

    @Test
    public void scannedLoginQrFindsTheRequest() throws Exception {
        JSONObject request = host.request("9876543210", "login", "Sign in to the portal", null);
        scan(request.getString("qr"));
        approve(request);
    }

    @Test
    public void qrWithATokenTheServerDoesNotKnowClosesAsInvalid() throws Exception {
        // The QR is built like a real one: JSON with the merchant id and a token, encrypted with
        // the app's text cipher. Only the token is unknown to the host.
        QrScannerActivity scanner = scan(TextCipher.encryptText(new JSONObject().put("merchantId", merchantId).put("token", "unknown-token").toString()));
        PushTestHelper.waitFor(scanner::isFinishing);
        assertEquals(scanner.getString(R.string.invalid_qr_code), ShadowToast.getTextOfLatestToast());
        // The scanner shows the invalid-code toast, finishes and starts no activity, so no approve
        // prompt follows.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The scanner opens (camera allowed) and the camera reads this QR text. */
    private static QrScannerActivity scan(String qr) {
        // Camera permission is granted before the activity is built, so the scanner opens without
        // asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        QrScannerActivity scanner = Robolectric.buildActivity(QrScannerActivity.class).setup().get();
        CameraDevice.showQr(qr);
        return scanner;
    }
}
