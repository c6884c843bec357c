// Stands in for the app server's device endpoints (no server can be had): MDM registration and FCM
// token, connection check, mobile config, organisation details and the server public key of the
// ECDH exchange.
package com.daab.secureid.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class DeviceApi {
    private static final long KEY_LIFETIME = 24L * 3600 * 1000;
    private final SecureIdServer server;
    private final Store store;
    private final Crypto crypto;

    DeviceApi(SecureIdServer server) {
        this.server = server;
        this.store = server.store;
        this.crypto = server.crypto;
    }

    void register(Map<String, Endpoint> plain, Map<String, Endpoint> keyed) {
        plain.put("mdm/register", this::mdmRegister);
        plain.put("mdm/fcm", this::fcm);
        plain.put("config/mobile", this::config);
        plain.put("shared-key/mobile/server/public-key", this::publicKey);
        keyed.put("mdm/checkConnnection", this::checkConnection);
        keyed.put("organization/details", this::organizations);
    }

    private Object mdmRegister(Call c) {
        Store.Member m = store.memberByActivation(c.query("id_activation"));
        if (m != null && !m.verified) m = null;
        if (m == null) for (Store.Member x : store.members.values())
            if (x.verified && ((!Store.isEmpty(c.str("mobileno")) && c.str("mobileno").equals(x.mobileno))
                    || (!Store.isEmpty(c.str("email")) && c.str("email").equalsIgnoreCase(x.email)))) m = x;
        if (m == null) return c.answer(crypto, false, "Member not verified", null);
        Store.Device d = new Store.Device();
        d.devId = store.nextId();
        d.userId = m.userId;
        d.name = c.str("dev_name");
        d.imei = c.str("dev_imei");
        d.fcm = c.str("fcm");
        d.rsKey = Crypto.randomToken();
        d.uIdentity = Crypto.randomToken();
        d.loginToken = Crypto.randomToken();
        d.certificate = server.certificates.get(m.userId);
        store.devices.put(d.devId, d);
        return c.answer(crypto, true, "Device registered", Http.map("devid", d.devId, "r_s_key", d.rsKey,
                "u_identity", d.uIdentity, "gisync_login_token", d.loginToken));
    }

    private Object fcm(Call c) {
        String id = c.str("id");
        Store.Device d = store.devices.get(id.contains("-") ? id.substring(id.indexOf('-') + 1) : id);
        if (d == null) return c.answer(crypto, false, "Unknown device", null);
        d.fcm = c.str("fcm");
        return c.answer(crypto, true, "", Http.map("devid", d.devId));
    }

    private Object config(Call c) {
        return c.answer(crypto, true, "", Http.map("server_time", System.currentTimeMillis()));
    }

    /** A new server key for the member's merchant, valid one day; the expiry as GMT "yyyy-MM-dd HH:mm:ss". */
    private Object publicKey(Call c) {
        String id = c.str("id");
        Store.Member m = store.members.get(id.split("-")[0]);
        if (m == null || !id.equals(c.header("id"))) return c.answer(crypto, false, "Unknown member", null);
        Store.Merchant merchant = store.merchants.get(m.merchantId);
        synchronized (merchant) {
            if (merchant.serverKey == null || merchant.keyExpiry < System.currentTimeMillis()) {
                merchant.serverKey = Crypto.newEcKeyPair();
                merchant.keyExpiry = System.currentTimeMillis() + KEY_LIFETIME;
            }
        }
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return c.answer(crypto, true, "", Http.map("server_public_key", Crypto.publicKeyText(merchant.serverKey),
                "expiry_time", gmt.format(new Date(merchant.keyExpiry))));
    }

    private Object checkConnection(Call c) {
        Store.Member m = store.findMember(c.str("id_user"));
        if (m == null || c.device == null || !c.device.devId.equals(c.str("devId"))) return c.answer(crypto, false, "Unknown device", null);
        int pending = 0;
        for (Store.ApprovalRequest r : store.requestsOf(m.userId)) if ("PENDING".equals(r.state)) pending++;
        return c.answer(crypto, true, "", Http.map("user_pending_request_count", pending));
    }

    private Object organizations(Call c) {
        List<Object> out = new ArrayList<>();
        Object ids = c.get("id_orgs");
        if (ids instanceof List) for (Object id : (List<?>) ids) {
            Store.Merchant m = store.merchants.get(String.valueOf(id));
            if (m != null) out.add(Http.map("id", m.id, "name", m.name, "test_url", m.testUrl));
        }
        return c.answer(crypto, !out.isEmpty(), "", Http.map("organizations", out));
    }
}
