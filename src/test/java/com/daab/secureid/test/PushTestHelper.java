package com.daab.secureid.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.daab.secureid.R;
import com.daab.secureid.server.SecureIdServer;
import com.google.firebase.messaging.RemoteMessage;
import com.selrelor.common_constants.SensitiveKeys;
import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.DeviceSetupInfo;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.sync.gcm.GISyncGcmListenerService;
import com.selrelor.secureid.transactions.RealmTransactionHistoryDao;
import com.selrelor.secureid.transactions.model.TransactionInfo;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.common_constants.AppConstants;
import com.selrelor.security.CertificateManager;
import com.selrelor.andorid.util.AppStorageUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

/** Host side of the push tests: the server replacement, an account as a finished setup leaves it, FCM delivery. */
public final class PushTestHelper {
    public static final String PIN = "246810";
    public SecureIdServer server;

    /** The one server replacement of the test run (see SetupTestHelper.server), the app pointed at it. */
    public PushTestHelper start() throws Exception {
        server = SetupTestHelper.server();
        // The device's "animator duration scale: off": animations (17 s on the result screens) end at once instead
        // of moving the looper clock past the screens' own timers.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 0f));
        return this;
    }

    /**
     * An account for this mobile number as a finished setup leaves it: the member is registered at the server
     * (members/secureRegister, sealed with the app's default key by the app's TextCipher), the merchant record is
     * stored through MerchantPrefs as AccountSetupManager stores it, and a PIN is set. Returns the merchant id.
     */
    public String setUpAccount(String mobile, String email) throws Exception {
        JSONObject activation = registerMember(mobile, email);
        String userId = activation.getString("user_id");
        String merchantId = get("/local/merchants").getJSONArray("merchants").getJSONObject(0).getString("merchant_id");
        String alias = TextCipher.encryptText("certificate_alias_" + merchantId);
        issueClientCertificate(activation, alias);
        String devId = registerDevice(mobile);
        DeviceSetupInfo info = new DeviceSetupInfo();
        AccountInfo account = info.mMerchantDetailsInfo;
        account.setmMerchantId(merchantId);
        account.setmMerchantName("Local Merchant");
        account.setmUserId(userId);
        account.setmNationalNo(mobile);
        account.setmCountryCode("91");
        account.setmMailId(email);
        account.setmMerchantBaseUrl("http://127.0.0.1");
        account.setmMerchantPortHttp(server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
        account.setmAppendUrl("/sid-server-1.1/");
        account.setmSSLPort("");
        account.setmMerchantDeviceId(devId);
        account.setClient_Certification_file_name(alias);
        account.setUserType("normal_user");
        MerchantPrefs.storeMultiOrganisationsData(info);
        AppController.getInstance().savePin(PIN);
        return merchantId;
    }

    /** A member of the server's first merchant with this mobile number and e-mail; returns its activation. */
    public JSONObject registerMember(String mobile, String email) throws Exception {
        return new JSONObject(TextCipher.decryptText(call("/sid-server-1.1/members/secureRegister",
                seal(new JSONObject().put("mobileno", mobile).put("email", email))).getString("content")));
    }

    /**
     * The device's client key and the certificate the server issues for its CSR, in the device key store under the
     * merchant's alias, made by the app's CertificateManager as a setup with client certificates leaves them.
     */
    private void issueClientCertificate(JSONObject activation, String alias) throws Exception {
        HostAndroidKeyStore.install();
        Context app = RuntimeEnvironment.getApplication();
        // OU: the identity hash the setup puts in its CSR (the identity backup reads it back)
        assertTrue(CertificateManager.getInstance().generateClientKeyAndCSR(app, activation.getString("user_id"), alias, "identity-hash", false, PIN));
        String csr = new String(Files.readAllBytes(Paths.get(AppStorageUtils.getBaseAppFolderPath(app),
                AppConstants.GeneralConstants.CSR_FILE_NAME)), StandardCharsets.UTF_8);
        String boundary = "b" + System.nanoTime();
        StringBuilder form = new StringBuilder();
        String[][] fields = {{"userId", activation.getString("user_id")}, {"activationToken", activation.getString("activation_token")}, {"clientCsr", csr}};
        for (String[] f : fields)
            form.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(f[0]).append("\"\r\n\r\n").append(f[1]).append("\r\n");
        form.append("--").append(boundary).append("--\r\n");
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/sid-server-1.1/members/clientCertificate?id_activation="
                + activation.getString("id_activation")).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        CertificateManager.clientCertBytes = answer.getJSONObject("content").getString("certificateData").getBytes(StandardCharsets.UTF_8);
        assertTrue(CertificateManager.getInstance().generateClientBks(app, alias, AppController.getInstance().getSuffixForClientCertificateAlias(app)));
    }

    /** The member verifies the one-time code and the device registers at the server (MDM); returns the device id. */
    private String registerDevice(String mobile) throws Exception {
        JSONObject otp = get("/local/otp?user=" + mobile);
        call("/sid-server-1.1/members/secureVerify?id_activation=" + otp.getString("id_activation"), seal(new JSONObject()
                .put("user_id", otp.getString("user_id")).put("secure_code", otp.getString("otp"))));
        return new JSONObject(TextCipher.decryptText(call("/sid-server-1.1/mdm/register", seal(new JSONObject()
                .put("mobileno", mobile).put("dev_name", "Robolectric"))).getString("content"))).getString("devid");
    }

    private static String seal(JSONObject data) throws Exception {
        return new JSONObject().put("request_data", TextCipher.encryptText(data.toString())).toString();
    }

    /** A member, with this mobile number, of a merchant added now (invitation code verified at the server). */
    public void registerMemberOfNewMerchant(String mobile) throws Exception {
        String code = "9" + (System.nanoTime() % 1000000);
        call("/local/merchants", new JSONObject().put("name", "Other Merchant").put("invite_code", code).toString());
        call("/sid-server-1.1/members/invitationCode/verify", new JSONObject().put("request_data", TextCipher.encryptText(
                new JSONObject().put("code", code).put("mobileno", mobile).toString())).toString());
    }

    /** A merchant asks the member to approve (tester endpoint); returns the server's answer incl. the push it sends. */
    public JSONObject request(String user, String type, String description, String amount) throws Exception {
        JSONObject body = new JSONObject().put("user", user).put("type", type).put("description", description);
        if (amount != null) body.put("amount", amount);
        return call("/local/requests", body.toString());
    }

    public String state(String requestNo) throws Exception {
        return get("/local/requests?request_no=" + requestNo).getString("state");
    }

    /** FCM hands the data message, sent by the app's authorized sender, to the app's messaging service. */
    public static void deliver(JSONObject push) throws Exception {
        Bundle message = new Bundle();
        message.putString("from", SensitiveKeys.getInstance().getFCMPushAuthorizedEntity());
        message.putString("google.message_id", "m" + System.nanoTime());
        for (Iterator<String> k = push.keys(); k.hasNext(); ) {
            String key = k.next();
            message.putString(key, push.getString(key));
        }
        GISyncGcmListenerService service = Robolectric.buildService(GISyncGcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));
    }

    public JSONObject get(String path) throws Exception {
        return call(path, null);
    }

    public JSONObject call(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(body == null ? "GET" : "POST");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        in.transferTo(b);
        return new JSONObject(b.toString(StandardCharsets.UTF_8));
    }

    public String stateOf(JSONObject request) {
        try {
            return state(request.getString("request_no"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The status the app saved for this request in the transaction record (null when none). */
    public static String txnStatus(JSONObject request) {
        TransactionInfo txn = RealmTransactionHistoryDao.INSTANCE.getSavedTransactionById(Long.parseLong(request.optString("request_no")));
        return txn == null ? null : txn.getTransactionStatus();
    }

    /** Android starts the activity the app asked for last: it must be of this class; it is created and resumed. */
    public <T extends Activity> T launchNext(Class<T> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The member types the PIN on the PIN screen's keypad and taps approve. */
    public static void enterPin(Activity pinScreen, String pin) {
        for (char digit : pin.toCharArray()) {
            pinScreen.findViewById(pinScreen.getResources().getIdentifier("number_" + digit, "id", pinScreen.getPackageName())).performClick();
        }
        pinScreen.findViewById(R.id.ll_approve_container).performClick();
    }

    /** Runs the main looper until the condition holds (background work and the server run for real). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
