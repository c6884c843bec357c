// Stands in for the app server's data (no server can be had): merchants, members with their
// one-time codes, devices and the approval requests merchants raise. Kept in memory.
package com.daab.secureid.server;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class Store {
    static final class Merchant {
        String id, name, tag, image, inviteCode, testUrl;
        KeyPair serverKey;
        long keyExpiry;
    }

    static final class Member {
        String userId, merchantId, mobileno, email, userType, idActivation, activationToken, otp;
        boolean verified;
    }

    static final class Device {
        String devId, userId, name, imei, fcm, rsKey, uIdentity, loginToken;
        X509Certificate certificate;
    }

    static final class ApprovalRequest {
        String requestNo, userRequestId, userId, merchantId, type, description, amount, token, state = "PENDING";
        boolean acknowledged;
        final long createdAt = System.currentTimeMillis();
    }

    private final AtomicInteger ids = new AtomicInteger(1000);
    final Map<String, Merchant> merchants = new LinkedHashMap<>();
    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, ApprovalRequest> requests = new LinkedHashMap<>();
    /** Sign-in tokens a tester has registered: token -> email. */
    final Map<String, String> socialTokens = new LinkedHashMap<>();
    final List<String> logs = new ArrayList<>();
    /** Messages the app sent through FCM's send endpoint, oldest first. */
    final List<Object> fcmSent = new ArrayList<>();

    String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    synchronized Merchant addMerchant(String name, String inviteCode) {
        Merchant m = new Merchant();
        m.id = nextId();
        m.name = name;
        m.tag = name.toLowerCase().replaceAll("[^a-z0-9]", "");
        m.image = "";
        m.inviteCode = inviteCode;
        merchants.put(m.id, m);
        return m;
    }

    synchronized Merchant merchantByInviteCode(String code) {
        for (Merchant m : merchants.values()) if (m.inviteCode.equals(code)) return m;
        return null;
    }

    Merchant firstMerchant() {
        return merchants.values().iterator().next();
    }

    /** The member of a merchant with this mobile number or e-mail, made when new. */
    synchronized Member member(String merchantId, String mobileno, String email) {
        for (Member m : members.values()) {
            if (!m.merchantId.equals(merchantId)) continue;
            if ((!isEmpty(mobileno) && mobileno.equals(m.mobileno)) || (!isEmpty(email) && email.equalsIgnoreCase(m.email))) return m;
        }
        Member m = new Member();
        m.userId = nextId();
        m.merchantId = merchantId;
        m.mobileno = mobileno == null ? "" : mobileno;
        m.email = email == null ? "" : email;
        members.put(m.userId, m);
        return m;
    }

    synchronized Member findMember(String identifier) {
        if (isEmpty(identifier)) return null;
        for (Member m : members.values())
            if (identifier.equals(m.userId) || identifier.equals(m.mobileno) || identifier.equalsIgnoreCase(m.email)) return m;
        return null;
    }

    synchronized Member memberByActivation(String idActivation) {
        for (Member m : members.values()) if (idActivation != null && idActivation.equals(m.idActivation)) return m;
        return null;
    }

    /** A new activation id, token and one-time code for the member; the code goes to the log as if sent. */
    synchronized void issueCode(Member m) {
        m.idActivation = nextId();
        m.activationToken = Crypto.randomToken();
        m.otp = Crypto.randomDigits(4);
        System.out.println("[secureid-server] one-time code for member " + m.userId + " (" + m.mobileno + " " + m.email + "): " + m.otp);
    }

    synchronized List<ApprovalRequest> requestsOf(String userId) {
        List<ApprovalRequest> out = new ArrayList<>();
        for (ApprovalRequest r : requests.values()) if (r.userId.equals(userId)) out.add(r);
        return out;
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
