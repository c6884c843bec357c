// Stands in for the merchant side of the app server (no server can be had): loopback-only
// endpoints under /local/ with which a tester reads the one-time codes "sent", raises login and
// payment requests for a member, registers sign-in tokens, adds merchants and reads the logs and the FCM messages the app sent.
package com.daab.secureid.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class TesterApi {
    private final SecureIdServer server;
    private final Store store;

    TesterApi(SecureIdServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register(Map<String, Endpoint> local) {
        local.put("otp", this::otp);
        local.put("requests", this::requests);
        local.put("social-tokens", this::socialToken);
        local.put("merchants", this::merchants);
        local.put("logs", c -> Http.map("logs", new ArrayList<>(store.logs)));
        local.put("fcm-sent", c -> { synchronized (store.fcmSent) { return Http.map("messages", new ArrayList<>(store.fcmSent)); } });
    }

    /** GET ?user=<id, mobile or e-mail>: the member's current one-time code. */
    private Object otp(Call c) {
        Store.Member m = store.findMember(c.query("user"));
        if (m == null || m.otp == null) return new Endpoint.Failure(404, Http.map("message", "no code for this member"));
        return Http.map("user_id", m.userId, "id_activation", m.idActivation, "otp", m.otp);
    }

    /**
     * POST {user, type: login|payment, description, amount}: a merchant asks the member to approve; the answer holds
     * the FCM message sent for it ("push") and the QR the merchant's page shows for it ("qr": {merchantId, token} encrypted
     * with the default key, as QrScannerActivity reads it). GET ?request_no= reads its state and the dismissal push ("dismiss_push").
     */
    private Object requests(Call c) {
        if ("GET".equals(c.exchange.getRequestMethod())) {
            Store.ApprovalRequest r = store.requests.get(c.query("request_no"));
            if (r == null) return new Endpoint.Failure(404, Http.map("message", "no such request"));
            return Http.map("request_no", r.requestNo, "state", r.state, "acknowledged", r.acknowledged,
                    "dismiss_push", server.requestApi.fcmPush(r, "DISMISS_REQUEST"));
        }
        c.data = Http.json(c.rawBody);
        Store.Member m = store.findMember(c.str("user"));
        if (m == null) return new Endpoint.Failure(404, Http.map("message", "no such member"));
        Store.ApprovalRequest r = new Store.ApprovalRequest();
        r.requestNo = store.nextId();
        r.userRequestId = store.nextId();
        r.userId = m.userId;
        r.merchantId = m.merchantId;
        r.type = "payment".equalsIgnoreCase(c.str("type")) ? "PAYMENT_REQUEST" : "AUTH_REQUEST";
        r.description = c.str("description");
        r.amount = c.get("amount") == null ? null : c.str("amount");
        r.token = java.util.UUID.randomUUID().toString();
        store.requests.put(r.requestNo, r);
        String qr = Crypto.encrypt(Http.text(Http.map("merchantId", r.merchantId, "token", r.token)), server.crypto.defaultKey);
        return Http.map("request_no", r.requestNo, "state", r.state, "push", server.requestApi.fcmPush(r, r.type), "qr", qr);
    }

    /** POST {token, email}: a Google/Facebook sign-in token the server will accept for that e-mail. */
    private Object socialToken(Call c) {
        c.data = Http.json(c.rawBody);
        if (Store.isEmpty(c.str("token")) || Store.isEmpty(c.str("email"))) return new Endpoint.Failure(400, Http.map("message", "token and email needed"));
        store.socialTokens.put(c.str("token"), c.str("email"));
        return Http.map("status", "SUCCESS");
    }

    /** GET lists merchants with their invitation codes; POST {name, invite_code} adds one. */
    private Object merchants(Call c) {
        if ("POST".equals(c.exchange.getRequestMethod())) {
            c.data = Http.json(c.rawBody);
            Store.Merchant m = store.addMerchant(c.str("name"), c.str("invite_code"));
            m.testUrl = server.baseUrl() + "/test/" + m.id;
        }
        List<Object> out = new ArrayList<>();
        for (Store.Merchant m : store.merchants.values()) out.add(Http.map("merchant_id", m.id, "name", m.name, "invite_code", m.inviteCode));
        return Http.map("merchants", out);
    }
}
