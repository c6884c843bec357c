/*
 * Runs the Mac lock feature end to end against simulated Macs. The tests cover pairing from an
 * encrypted QR code shown to the scanner, lock and unlock from Home's tile, the notification and
 * its buttons, a proximity request from the Mac, and unlinking from Home's Mac list sheet. They
 * also cover restart after boot, sharing the companion download link, and pairing and commands
 * over Bluetooth with no network. Each relay-side Mac records every command it receives as a map
 * in received, so tests read the last entry to see what the app sent. Robolectric only records
 * started activities, so the helpers build the next recorded screen themselves before driving it,
 * and startRequestedServices hands back the service for checks.
 */
package com.selrelor.secureid.maclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import androidx.preference.PreferenceManager;

import com.daab.secureid.R;
import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.HostBluetooth;
import com.daab.secureid.test.MacLockTestHelper;
import com.daab.secureid.test.SetupTestHelper;
import com.google.firebase.auth.FirebaseAuth;
import com.leinardi.android.speeddial.FabWithLabelView;
import com.leinardi.android.speeddial.SpeedDialView;
import com.selrelor.app.AppExtraKeys;
import com.selrelor.app.DeviceManager;
import com.selrelor.app.MacInfo;
import com.selrelor.giqrscanner.camera.CameraDevice;
import com.selrelor.secureid.maclock.maclist.MacInfoStorage;
import com.selrelor.secureid.maclock.maclist.MacItemView;
import com.selrelor.secureid.secureid.HomeActivity;
import com.selrelor.secureid.secureid.PinAuthOrPayment;
import com.selrelor.secureid.secureid.QrScannerActivity;
import com.selrelor.sync.util.TextCipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class MacLockTest {

    /**
     * The account PIN given to setUpAccount; approveWithPin gets the unlock command sent only with
     * this value, while 111111 is refused.
     */
    private static final String PIN = "731946";
    private Application app;
    /**
     * Relay-side Mac: received holds each command map the app sent it, in order, and tests set
     * answers and inValidDistance or read locked to steer or check it.
     */
    private MacLockTestHelper.Mac mac;

    @Before
    public void setUp() {
        MacLockTestHelper.newProcess();
        app = RuntimeEnvironment.getApplication();
        // The uid the anonymous sign-in reports; after unlinking, the test expects no signed-in
        // user.
        FirebaseAuth.setAnonymousSignInUid("phone-uid");
        MacLockTestHelper.soundsPlayable();
        MacLockTestHelper.bindableUartService();
        // Granted up front so neither the scanner's camera nor the pairing flow stops at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // Most tests pair this Mac; its id and name go into the QR payload.
        mac = new MacLockTestHelper.Mac("MAC-1", "Office Mac");
    }

    /** The open scanner sees the Mac's pairing QR code. */
    private static void showMacQr(MacLockTestHelper.Mac shown, String randomValue) {
        // Builds the payload, encrypts it with TextCipher and shows it to the fake camera. For
        // this Mac and rv-42 the plain text is {"ID":"MAC-1","N":"Office
        // Mac","RV":"rv-42","V":"2.1","BLE":false}; BLE false keeps pairing on the relay rather
        // than Bluetooth.
        CameraDevice.showQr(TextCipher.encryptText("{\"ID\":\"" + shown.id + "\",\"N\":\"" + shown.name + "\",\"RV\":\"" + randomValue + "\",\"V\":\"2.1\",\"BLE\":false}"));
        // Lets the scanner decode the code and start pairing before the caller goes on.
        MacLockTestHelper.idle();
    }

    private QrScannerActivity scanMacQr() {
        // The launchedFor extra puts the scanner into Mac pairing.
        Intent intent = new Intent(app, QrScannerActivity.class).putExtra("launchedFor", "isForMaclock");
        QrScannerActivity scanner = Robolectric.buildActivity(QrScannerActivity.class, intent).setup().get();
        showMacQr(mac, "rv-42");
        return scanner;
    }

    /** A user sets up an account, taps Home's Mac tile and shows the scanner the Mac's QR; returns Home. */
    private HomeActivity pairFromHome() throws Exception {
        // Returns Home after account setup, with PIN as the account PIN.
        HomeActivity home = MacLockTestHelper.setUpAccount("ama.owusu@example.net", PIN);
        home.findViewById(R.id.ivMacIcon).performClick();
        // With no Mac paired, the tile starts the scanner; Robolectric only records that start, so
        // the recorded intent is built into a running scanner here.
        Robolectric.buildActivity(QrScannerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        showMacQr(mac, "rv-42");
        // Pairing asks for the service; starting it here sends the Connection message and saves
        // the Mac.
        MacLockTestHelper.startRequestedServices(MacLockMainService.class);
        return home;
    }

    /** The next screen of that class Home started (the app may start others, Home itself among them, before it). */
    private static Intent nextStarted(HomeActivity home, Class<?> screen) {
        Intent intent;
        // Takes recorded starts one by one, assigning each to intent inside the condition, and
        // stops at the first whose class matches; the empty body only skips the others.
        while (!screen.getName().equals((intent = shadowOf(home).getNextStartedActivity()).getComponent().getClassName())) {
            // Home itself, brought back by the scanner
        }
        return intent;
    }

    private static PinAuthOrPayment pinScreen(HomeActivity home) {
        // Builds the PIN screen from the next recorded start of that class so digits can be typed
        // into it.
        return Robolectric.buildActivity(PinAuthOrPayment.class, nextStarted(home, PinAuthOrPayment.class)).setup().get();
    }

    /** Taps a Mac row's cross in Home's Mac list sheet and confirms the unpairing. */
    private static void unlink(View row) {
        // The cross asks for confirmation, and the positive button of the newest dialog gives it.
        row.findViewById(R.id.ivCross).performClick();
        MacLockTestHelper.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MacLockTestHelper.idle();
    }

    /** Types the PIN on the screen's number buttons and taps approve. */
    private static void approveWithPin(PinAuthOrPayment pin, String digits) throws InterruptedException {
        // typePin presses the number buttons, then the approve container submits them.
        AccountTestHelper.typePin(pin, digits);
        pin.findViewById(R.id.ll_approve_container).performClick();
        MacLockTestHelper.idle();
    }

    private MacLockMainService pair() {
        scanMacQr();
        return MacLockTestHelper.startRequestedServices(MacLockMainService.class);
    }

    private DeviceManager deviceManager() {
        // The service's DeviceManager, used to read per-Mac lock states and to send commands
        // without the UI.
        return MacLockManager.getInstance().getMacLockMainServiceApi();
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 holds the service's ongoing notification, whose text names the action a tap would
        // take.
        Notification notification = shadowOf(manager).getNotification(1);
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Pairing over the relay: the first command to the Mac is a Connection with Connect true, the
     * service goes to the foreground, the Mac is saved with the QR's name and random value, and
     * the scanner closes.
     */
    @Test
    public void pairMacFromItsQr() {
        QrScannerActivity scanner = scanMacQr();
        MacLockMainService service = MacLockTestHelper.startRequestedServices(MacLockMainService.class);

        assertEquals("Connection", mac.received.get(0).get("MessageType"));
        assertEquals(true, mac.received.get(0).get("Connect"));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        MacInfo saved = MacInfoStorage.getFirstMacInfo(app);
        assertEquals("Office Mac", saved.getMacName());
        assertEquals("rv-42", saved.getMacRandomValue());
        assertTrue(scanner.isFinishing());

        // Home's Mac tile shows the paired Mac and its state
        View tile = LayoutInflater.from(app).inflate(R.layout.mac_view_big, null);
        // Binds the saved Mac to a freshly inflated tile, so its name and the state from
        // deviceManager() can be read.
        new MacItemView(tile, null, false).updateMacView(saved, deviceManager(), app);
        assertEquals("Office Mac", ((TextView) tile.findViewById(R.id.tvMacName)).getText().toString());
        // A newly paired Mac starts out locked.
        assertEquals("LOCKED", ((TextView) tile.findViewById(R.id.tv_lockStatus)).getText().toString());
    }

    @Test
    public void macThatNeverAnswersTimesOutAfter30Seconds() {
        // The Mac ignores every command, so the app's wait for its reply runs out.
        mac.answers = false;
        QrScannerActivity scanner = scanMacQr();
        MacLockTestHelper.startRequestedServices(MacLockMainService.class);
        // Moves the main looper through the full 30 seconds of that wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.mac_response_timeout_message_maclock), message.getText().toString());
        // On timeout nothing is saved and the scanner stays open for another try.
        assertFalse(MacInfoStorage.isMacInfoExisting(app));
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void unlockFromHomeTileAsksForThePinThenWritesTheCommand() throws Exception {
        HomeActivity home = pairFromHome();
        // With this preference on, unlocking asks for the PIN, while locking below still does not.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_apps_security_key), true).apply();
        // Number of commands so far, so a refused PIN can be shown to add none.
        int commands = mac.received.size();

        home.findViewById(R.id.ivMacIcon).performClick();
        MacLockTestHelper.idle();
        PinAuthOrPayment pin = pinScreen(home);
        assertTrue(((TextView) pin.findViewById(R.id.tv_request_info)).getText().toString().startsWith("Do you want to unlock device"));
        assertTrue(pin.findViewById(R.id.ll_approve_container).isShown());
        assertEquals("Verify", ((TextView) pin.findViewById(R.id.tv_verify)).getText().toString());
        // A wrong PIN shows a toast and sends the Mac nothing.
        approveWithPin(pin, "111111");
        assertEquals(app.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        assertEquals(commands, mac.received.size());
        approveWithPin(pin, PIN);
        assertTrue(pin.isFinishing());
        // The last command: lock false means unlock, and RandomValue repeats the value from the QR
        // code.
        Map<String, Object> written = mac.received.get(mac.received.size() - 1);
        assertEquals(false, written.get("lock"));
        assertEquals("rv-42", written.get("RandomValue"));
        // After unlocking, the notification offers to lock again.
        assertEquals("Tap to lock Office Mac.", notificationText());

        // lock needs no PIN
        home.findViewById(R.id.ivMacIcon).performClick();
        // A second tile tap while unlocked sends lock true at once.
        MacLockTestHelper.idle();
        assertEquals(true, mac.received.get(mac.received.size() - 1).get("lock"));
        assertEquals("Tap to unlock Office Mac.", notificationText());
    }

    /**
     * The Mac starts an unlock itself: the app asks it for its lock state, shows the PIN screen
     * and sends unlock after the right PIN. A later lock sent with inValidDistance false is
     * expected to raise notification 5005 and leave the Mac unlocked.
     */
    @Test
    public void proximityUnlockAskedByTheMacGoesThroughThePinAndOutOfDistanceAlert() throws Exception {
        HomeActivity home = pairFromHome();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_apps_security_key), true).apply();
        Map<String, Object> ask = new HashMap<>();
        ask.put("MessageType", "ProximityUnlock");
        // mac.send delivers a message from the Mac to the phone.
        mac.send(mac.phone, ask);
        MacLockTestHelper.idle();
        // The app answers with a lock state request before it asks for the PIN.
        assertEquals(true, mac.received.get(mac.received.size() - 1).get("islockStateRequest"));
        approveWithPin(pinScreen(home), PIN);
        assertEquals(false, mac.received.get(mac.received.size() - 1).get("lock"));
        assertEquals(AppExtraKeys.DeviceLockState.UNLOCKED, deviceManager().getDeviceLockState(mac.id));

        mac.inValidDistance = false;
        deviceManager().sendCommand(app, "command_lock", true, MacInfoStorage.getFirstMacInfo(app));
        MacLockTestHelper.idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(5005));
        assertFalse(mac.locked);
    }

    @Test
    public void unlinkFromTheMacListSheetRemovesTheMacAndStopsTheService() throws Exception {
        HomeActivity home = pairFromHome();
        // The running service, checked below for stopping itself.
        MacLockMainService service = MacLockTestHelper.startRequestedServices(MacLockMainService.class);
        // A long press on the tile opens the Mac list sheet, whose row 0 is the only Mac.
        home.findViewById(R.id.ivMacIcon).performLongClick();
        MacLockTestHelper.idle();
        unlink(((RecyclerView) home.findViewById(R.id.rvMacList)).getChildAt(0));

        // Unlinking tells the Mac to disconnect, deletes its saved info, stops the service and
        // leaves no signed-in user.
        assertEquals(false, mac.received.get(mac.received.size() - 1).get("Connect"));
        assertFalse(MacInfoStorage.isMacInfoExisting(app));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * The dark overlay behind the sheet appears on the long press and goes again when the sheet's
     * cancel is tapped.
     */
    @Test
    public void homesOverlayShowsOnlyWhileTheMacListSheetIsOpen() throws Exception {
        HomeActivity home = pairFromHome();
        View overlay = home.findViewById(R.id.dark_overlay);
        assertEquals(View.GONE, overlay.getVisibility());
        home.findViewById(R.id.ivMacIcon).performLongClick();
        MacLockTestHelper.idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        home.findViewById(R.id.tvCancelmacList).performClick();
        MacLockTestHelper.idle();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void macPairedAfterTheSheetWasOpenedShowsThereAndCanBeUnlinked() throws Exception {
        HomeActivity home = pairFromHome();
        home.findViewById(R.id.ivMacIcon).performLongClick();
        MacLockTestHelper.idle();
        // The add icon in the sheet starts the scanner; nextStarted skips any other starts
        // recorded before it.
        home.findViewById(R.id.ivAddMacCircularIcon).performClick();
        MacLockTestHelper.idle();
        MacLockTestHelper.Mac second = new MacLockTestHelper.Mac("MAC-2", "Studio Mac");
        Robolectric.buildActivity(QrScannerActivity.class, nextStarted(home, QrScannerActivity.class)).setup();
        showMacQr(second, "rv-43");
        // Pairs the second Mac with its own random value.
        MacLockTestHelper.startRequestedServices(MacLockMainService.class);

        home.findViewById(R.id.ivMacIcon).performLongClick();
        MacLockTestHelper.idle();
        RecyclerView list = home.findViewById(R.id.rvMacList);
        assertEquals(3, list.getAdapter().getItemCount()); // both Macs and the add tile
        View row = list.getChildAt(0);
        // Rows are searched by name rather than position, since the test does not fix their order.
        for (int i = 0; !"Studio Mac".equals(((TextView) row.findViewById(R.id.tvMacName)).getText().toString()); i++) {
            row = list.getChildAt(i + 1);
        }
        unlink(row);

        // Only the unlinked Mac is told to disconnect, and the other stays saved.
        assertEquals(false, second.received.get(second.received.size() - 1).get("Connect"));
        assertEquals(1, MacInfoStorage.getMacInfoObjectList(app).size());
        assertEquals("Office Mac", MacInfoStorage.getFirstMacInfo(app).getMacName());
    }

    @Test
    public void bootRestartsTheServiceOnlyWhenAMacIsPaired() {
        // With nothing saved, boot starts no service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        MacLockTestHelper.idle();
        assertNull(shadowOf(app).getNextStartedService());

        // Saves a Mac as pairing would, with version 2.1 and BLE false, so the next boot has
        // something to reconnect.
        MacInfoStorage.saveMacInfo(app, mac.name, mac.id, "rv-42", "2.1", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        MacLockTestHelper.idle();
        assertNotNull(MacLockTestHelper.startRequestedServices(MacLockMainService.class));
        // the service signs in to the relay on a background thread before it connects
        for (int i = 0; i < 100 && mac.received.stream().noneMatch(command -> Boolean.TRUE.equals(command.get("Connect"))); i++) {
            MacLockTestHelper.idle();
        }
        assertTrue(mac.received.stream().anyMatch(command -> Boolean.TRUE.equals(command.get("Connect"))));
    }

    /**
     * Both buttons in the notification's custom layout reach the service: the toggle unlocks the
     * newly paired, locked Mac, and close removes the notification.
     */
    @Test
    public void notificationButtonsReachTheService() throws Exception {
        MacLockMainService service = pair();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates the notification's RemoteViews into real views inside a throwaway FrameLayout
        // so their buttons can be clicked.
        View shown = shadowOf(manager).getNotification(1).contentView.apply(app, new FrameLayout(app));
        shown.findViewById(R.id.rlLockUnlock).performClick();
        MacLockTestHelper.idle();
        // The Mac was locked after pairing, so the toggle sends unlock.
        assertEquals(false, mac.received.get(mac.received.size() - 1).get("lock"));

        shown.findViewById(R.id.rlClose).performClick();
        MacLockTestHelper.idle();
        // the app is in the foreground: the notification goes, the service stays
        assertNull(shadowOf(manager).getNotification(1));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    /**
     * The share item in Home's speed dial leads, after a confirming dialog, to a chooser whose
     * text is the server's companion download link.
     */
    @Test
    public void shareMacAppFromHomeSharesTheLatestCompanionLink() throws Exception {
        HomeActivity home = MacLockTestHelper.setUpAccount("ama.owusu@example.net", PIN);
        SpeedDialView speedDial = home.findViewById(R.id.speedDial);
        speedDial.getMainFab().performClick();
        MacLockTestHelper.idle();
        ((FabWithLabelView) speedDial.findViewById(R.id.share_mac_App)).getFab().performClick();
        // Idles up to 50 times until the newest dialog is the AlertDialog to confirm.
        for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            MacLockTestHelper.idle();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MacLockTestHelper.idle();
        // The chooser wraps the share intent in EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SetupTestHelper.server().baseUrl() + "/downloads/maclock/companion.dmg", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pairLockAndUnlockOverBluetoothWithoutNetwork() throws Exception {
        // Bluetooth-side Mac with the same name and random value; received holds each string
        // written to it, in order.
        HostBluetooth.Mac near = new HostBluetooth.Mac(mac.name, "rv-42");
        HomeActivity home = MacLockTestHelper.setUpAccount("ama.owusu@example.net", PIN);
        // No active network, so the relay cannot be used and Bluetooth must carry everything.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.ivMacIcon).performClick();
        QrScannerActivity scanner = Robolectric.buildActivity(QrScannerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Same payload as showMacQr, but BLE true selects Bluetooth.
        CameraDevice.showQr(TextCipher.encryptText("{\"ID\":\"" + mac.id + "\",\"N\":\"" + mac.name + "\",\"RV\":\"rv-42\",\"V\":\"2.1\",\"BLE\":true}"));
        MacLockTestHelper.idle();
        MacLockTestHelper.startRequestedServices(MacLockMainService.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // link, service discovery, the client's UUID, the lock state
        MacLockTestHelper.idle();

        assertTrue(scanner.isFinishing());
        assertEquals("Office Mac", MacInfoStorage.getFirstMacInfo(app).getMacName());
        // The first write carries the app's advertising UUID; later writes are a code, an
        // underscore and the random value, and after the 3_ write the state reads LOCKED.
        assertTrue(near.received.get(0).contains(MacLockManager.getInstance().getUUIDForAdvertising(app)));
        assertEquals("3_rv-42", near.received.get(1));
        assertEquals(AppExtraKeys.DeviceLockState.LOCKED, deviceManager().getDeviceLockState(mac.id));
        // Nothing went to the relay-side Mac.
        assertTrue(mac.received.isEmpty());

        home.findViewById(R.id.ivMacIcon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Unlock writes 1_ and lock writes 0_ before the random value, and the stored state
        // follows each.
        assertEquals("1_rv-42", near.received.get(near.received.size() - 1));
        assertEquals(AppExtraKeys.DeviceLockState.UNLOCKED, deviceManager().getDeviceLockState(mac.id));
        home.findViewById(R.id.ivMacIcon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0_rv-42", near.received.get(near.received.size() - 1));
        assertEquals(AppExtraKeys.DeviceLockState.LOCKED, deviceManager().getDeviceLockState(mac.id));
        assertEquals("Tap to unlock Office Mac.", notificationText());
    }
}
