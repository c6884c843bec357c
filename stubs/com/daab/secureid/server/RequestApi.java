// Stands in for the app server's approval endpoints (no server can be had): the login and payment
// requests merchants raise wait here until the member's device fetches, acknowledges, approves or
// rejects them.
package com.daab.secureid.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class RequestApi {
    private final SecureIdServer server;
    private final Store store;
    private final Crypto crypto;

    RequestApi(SecureIdServer server) {
        this.server = server;
        this.store = server.store;
        this.crypto = server.crypto;
    }

    void register(Map<String, Endpoint> plain, Map<String, Endpoint> keyed) {
        keyed.put("requests/pending", this::pending);
        keyed.put("requests/request/search", this::search);
        keyed.put("requests/acceptAuthRequest", c -> respond(c, "AUTH_REQUEST"));
        keyed.put("requests/acceptPayRequest", c -> respond(c, "PAYMENT_REQUEST"));
        keyed.put("requests/acknowledgeNotification", this::acknowledge);
        plain.put("gi-logger/log", this::log);
    }

    /** The push shape of a request, as PendingRequestManager.convertToPushDataMap and ApprovalPushData read it. */
    Map<String, Object> pushData(Store.ApprovalRequest r) {
        Store.Merchant m = store.merchants.get(r.merchantId);
        Store.Member member = store.members.get(r.userId);
        Map<String, Object> p = Http.map("entity_type", r.type, "type_of_notification", r.type, "request_no", r.requestNo,
                "user_request_id", r.userRequestId, "id_entity", r.requestNo, "merchant_id", m.id, "merchant_name", m.name,
                "sender_image", m.image, "message", r.description, "short_description", r.description,
                "profile_mobileno", member.mobileno, "profile_email", member.email,
                "profile_name", Store.isEmpty(member.email) ? member.mobileno : member.email, "status", r.state);
        if (r.amount != null) p.put("amount", r.amount);
        return p;
    }

    /**
     * The FCM data message the server sends the member's device for a request: its type and, as
     * GISyncGcmListenerService hands it to PendingRequestManager.makeSecureIdPushData, "data" =
     * {"request_data": push shape encrypted with the default key}. A dismissal goes out as DISMISS_REQUEST.
     */
    Map<String, Object> fcmPush(Store.ApprovalRequest r, String type) {
        String data = Http.text(Http.map("request_data", Crypto.encrypt(Http.text(pushData(r)), crypto.defaultKey)));
        return Http.map("type_of_notification", type, "data", data);
    }

    private boolean ownedByCaller(Call c, Store.ApprovalRequest r) {
        return r != null && c.device != null && c.device.userId.equals(r.userId);
    }

    private Object pending(Call c) {
        List<Object> out = new ArrayList<>();
        Object ids = c.get("id_user");
        if (ids instanceof List) for (Object id : (List<?>) ids)
            for (Store.ApprovalRequest r : store.requestsOf(String.valueOf(id)))
                if ("PENDING".equals(r.state) && ownedByCaller(c, r)) out.add(pushData(r));
        return c.answer(crypto, true, "", Http.map("pending_requests", out));
    }

    /** The request whose QR the member scanned: found by its token, for the member (id_user) of the calling device. */
    private Object search(Call c) {
        Store.ApprovalRequest r = null;
        for (Store.ApprovalRequest q : store.requestsOf(c.str("id_user"))) if (c.str("token").equals(q.token)) r = q;
        if (!ownedByCaller(c, r)) return c.answer(crypto, false, "Request not found", null);
        return c.answer(crypto, true, "", pushData(r));
    }

    private Object respond(Call c, String type) {
        Store.ApprovalRequest r = store.requests.get(c.str("request_no"));
        if (!ownedByCaller(c, r) || !type.equals(r.type)) return c.answer(crypto, false, "Request not found", null);
        if (c.device.certificate == null || !Crypto.verify(c.rawBody, c.header("digital.signature"), c.device.certificate.getPublicKey()))
            return c.answer(crypto, false, "Invalid signature", null);
        if (!"PENDING".equals(r.state)) return c.answer(crypto, false, "Request already " + r.state, null);
        String status = c.str("status");
        if (!"ACCEPTED".equals(status) && !"REJECTED".equals(status)) return c.answer(crypto, false, "Unknown status", null);
        r.state = status;
        System.out.println("[secureid-server] request " + r.requestNo + " " + status + " by device " + c.device.devId);
        return c.answer(crypto, true, "Request " + status, Http.map("request_no", r.requestNo, "status", r.state));
    }

    private Object acknowledge(Call c) {
        Store.ApprovalRequest r = store.requests.get(c.str("id_entity"));
        if (!ownedByCaller(c, r)) return c.answer(crypto, false, "Request not found", null);
        r.acknowledged = true;
        return c.answer(crypto, true, "", Http.map("is_perform_action", "PENDING".equals(r.state)));
    }

    private Object log(Call c) {
        synchronized (store.logs) {
            store.logs.add(c.rawBody);
        }
        return Http.map("status", "SUCCESS", "message", "");
    }
}
