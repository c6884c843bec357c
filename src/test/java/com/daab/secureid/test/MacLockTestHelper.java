package com.daab.secureid.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part for the Mac lock: Android starting the services the app asks for, and the Mac at the
 * other end of the Firebase relay (it reads what the phone writes to {@code <macId>/lockunlock/...} and
 * answers under {@code <phone's uuid>/clientUpdate}).
 */
public final class MacLockTestHelper {

    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    private MacLockTestHelper() {
    }

    /** Starts (creates once, then onStartCommand) every service the app asked for since the last call. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T startRequestedServices(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = services.get(cls);
                if (controller == null || controller.get() == null) {
                    controller = Robolectric.buildService(cls, intent).create();
                    services.put(cls, controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
        ServiceController<? extends Service> controller = services.get(type);
        return controller == null ? null : (T) controller.get();
    }

    /** A new app process for each test: the Mac-lock singletons and the relay start empty. */
    public static void newProcess() {
        services.clear();
        com.selrelor.secureid.secureid.PinAuthOrPayment.mIsLaunchedForMacLockAction = false;
        String[][] statics = {
                {"com.selrelor.secureid.maclock.MacLockManager", "instance"},
                {"com.selrelor.secureid.maclock.FirebaseAuthManager", "instance"},
                {"com.selrelor.secureid.maclock.ConnectionManager", "instance"},
                {"com.selrelor.secureid.maclock.MacLockMainService", "connectionManager"},
                {"com.selrelor.secureid.maclock.ble.BluetoothConnectionHelper", "instance"},
                {"com.google.firebase.database.FirebaseDatabase", "instance"},
                {"com.google.firebase.auth.FirebaseAuth", "instance"}};
        try {
            for (String[] field : statics) {
                java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Android hands the binder of the app's bound BLE service to whoever binds it. */
    public static void bindableUartService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, com.selrelor.secureid.maclock.ble.UartService.class);
        android.os.IBinder binder = Robolectric.buildService(com.selrelor.secureid.maclock.ble.UartService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
    }

    /** The device plays the app's sounds (Robolectric's media player knows no file until told). */
    public static void soundsPlayable() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
    }

    /** Runs the main looper until it stays empty for a while (sign-in answers from a background executor). */
    public static void idle() {
        for (int quiet = 0; quiet < 10; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** A user's account set up on the app's screens (AccountTestHelper); returns Home as the user then sees it. */
    public static com.selrelor.secureid.secureid.HomeActivity setUpAccount(String mail, String pin) throws Exception {
        AccountTestHelper.setUp(mail, pin);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // services the setup asked for (not the Mac lock's)
        }
        com.selrelor.secureid.secureid.HomeActivity home = Robolectric.buildActivity(com.selrelor.secureid.secureid.HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // Home lays out its views 500 ms after onResume
        idle();
        return home;
    }

    /** The paired Mac as seen from the relay. */
    public static final class Mac implements ValueEventListener {
        public final String id;
        public final String name;
        public boolean answers = true;
        public boolean locked = true;
        public boolean inValidDistance = true;
        /** The client uuid of the phone that wrote last. */
        public String phone;
        public final List<Map<String, Object>> received = new ArrayList<>();

        public Mac(String id, String name) {
            this.id = id;
            this.name = name;
            FirebaseDatabase.getInstance().getReference().child(id).child("lockunlock").addValueEventListener(this);
        }

        /** Writes a message from the Mac to the phone under the phone's client uuid. */
        public void send(String clientUuid, Map<String, Object> message) {
            message.put("mac_identifier", id);
            message.put("mac_name", name);
            FirebaseDatabase.getInstance().getReference().child(clientUuid).child("clientUpdate").setValue(message);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onDataChange(DataSnapshot snapshot) {
            if (!(snapshot.getValue() instanceof Map)) {
                return;
            }
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) snapshot.getValue()).entrySet()) {
                Map<String, Object> command = (Map<String, Object>) entry.getValue();
                phone = entry.getKey();
                received.add(command);
                DatabaseReference written = FirebaseDatabase.getInstance().getReference().child(id).child("lockunlock").child(entry.getKey());
                written.removeValue();
                if (!answers) {
                    continue;
                }
                Map<String, Object> reply = new HashMap<>();
                if ("Connection".equals(command.get("MessageType"))) {
                    reply.put("MessageType", "Connection");
                    reply.put("Connected", command.get("Connect"));
                } else {
                    if (command.containsKey("lock") && inValidDistance) {
                        locked = (Boolean) command.get("lock");
                    }
                    reply.put("MessageType", "Command");
                    reply.put("lock", locked);
                    reply.put("isWithInValidDistance", inValidDistance);
                }
                send(phone, reply);
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    }
}
