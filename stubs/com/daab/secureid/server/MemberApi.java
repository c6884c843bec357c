// Stands in for the app server's member endpoints (no server can be had): sign-up with a one-time
// code, invitation codes, the e-sign sign-in link, social and primary-device activation, member look-ups, the trial check
// (always refused) and the client certificate signed by the local CA.
package com.daab.secureid.server;

import java.security.cert.X509Certificate;
import java.util.Map;

final class MemberApi {
    static final String GUEST = "GUEST_USER_TRIAL";
    private final SecureIdServer server;
    private final Store store;
    private final Crypto crypto;

    MemberApi(SecureIdServer server) {
        this.server = server;
        this.store = server.store;
        this.crypto = server.crypto;
    }

    void register(Map<String, Endpoint> plain, Map<String, Endpoint> keyed) {
        plain.put("members/secureRegister", this::secureRegister);
        plain.put("members/secureVerify", this::secureVerify);
        plain.put("members/invitationCode/verify", this::verifyInvitation);
        plain.put("members/invitationCode/verify/central", this::verifyInvitation);
        plain.put("members/invite-code/request", this::requestInviteCode);
        plain.put("members/activate/google", c -> social(c, "id_token"));
        plain.put("members/activate/facebook", c -> social(c, "access_token"));
        plain.put("members/activate/primary-device/approval", this::primaryDevice);
        plain.put("members/details", this::details);
        plain.put("members/clientCertificate", this::clientCertificate);
        keyed.put("members/useridentifier", this::userIdentifier);
        keyed.put("members/trial/validate", this::trial);
        keyed.put("members/activate/certificate", this::activateCertificate);
        keyed.put("members/auth_token", this::eSignLink);
    }

    private Object secureRegister(Call c) {
        // A guest (AccountSetupApi type 1/4) sends device name and IMEI only; it verifies with its activation token.
        boolean guest = GUEST.equals(c.str("user_type"));
        if (!guest && Store.isEmpty(c.str("mobileno")) && Store.isEmpty(c.str("email")))
            return c.answer(crypto, false, "Mobile number or e-mail is required", null);
        Store.Member m = store.member(store.firstMerchant().id, c.str("mobileno"), c.str("email"));
        m.userType = c.str("user_type");
        store.issueCode(m);
        return c.answer(crypto, true, "Secure code sent", activation(m));
    }

    private Map<String, Object> activation(Store.Member m) {
        return Http.map("user_id", m.userId, "id_activation", m.idActivation, "activation_token", m.activationToken,
                "mobileno", m.mobileno, "email", m.email);
    }

    private Object secureVerify(Call c) {
        Store.Member m = store.memberByActivation(c.query("id_activation"));
        if (m == null || !m.userId.equals(c.str("user_id"))) return c.answer(crypto, false, "Unknown activation", null);
        if (c.get("activation_token") != null && !c.str("activation_token").equals(m.activationToken))
            return c.answer(crypto, false, "Invalid activation token", null);
        if (GUEST.equals(m.userType) ? c.get("activation_token") == null
                : m.otp == null || !m.otp.equals(c.str("secure_code"))) return c.answer(crypto, false, "Invalid secure code", null);
        m.otp = null;
        m.verified = true;
        return c.answer(crypto, true, "Verified", server.merchantDetails(store.merchants.get(m.merchantId), m));
    }

    private Object verifyInvitation(Call c) {
        Store.Merchant merchant = store.merchantByInviteCode(c.str("code"));
        if (merchant == null) return c.answer(crypto, false, "Invalid invitation code", null);
        Store.Member m = store.member(merchant.id, c.str("mobileno"), "");
        store.issueCode(m);
        m.verified = true; // the organisation's invitation code vouches for the member: the app registers the device next
        Map<String, Object> content = server.merchantDetails(merchant, m);
        content.put("is_act_code_applicable", true);
        return c.answer(crypto, true, "Invitation code verified", content);
    }

    private Object requestInviteCode(Call c) {
        Store.Member m = store.members.get(c.str("id_user"));
        if (m == null) return c.answer(crypto, false, "Unknown member", null);
        Store.Merchant merchant = store.merchants.get(m.merchantId);
        System.out.println("[secureid-server] invite code for member " + m.userId + " (" + c.str("user_remarks") + "): " + merchant.inviteCode);
        return c.answer(crypto, true, "Invite code sent", null);
    }

    private Object social(Call c, String tokenField) {
        String email = store.socialTokens.get(c.str(tokenField));
        if (email == null) return c.answer(crypto, false, "Sign-in not valid", null);
        Store.Member m = store.member(store.firstMerchant().id, "", email);
        store.issueCode(m);
        m.otp = null;
        m.verified = true;
        return c.answer(crypto, true, "Signed in", server.merchantDetails(store.merchants.get(m.merchantId), m));
    }

    private Object primaryDevice(Call c) {
        Store.Member m = store.findMember(c.str("user_identifier"));
        if (m == null || !m.verified) return c.answer(crypto, false, "No primary device for this member", null);
        store.issueCode(m);
        return c.answer(crypto, true, "Approval asked on the primary device", activation(m));
    }

    private Object details(Call c) {
        Store.Member m = store.members.get(c.str("id_user"));
        if (m == null) return c.answer(crypto, false, "Unknown member", null);
        return c.answer(crypto, true, "", Http.map("id_user", m.userId, "mobile_no", m.mobileno, "email", m.email, "user_type", m.userType));
    }

    private Object userIdentifier(Call c) {
        Store.Member m = store.findMember(c.str("user_identifier"));
        if (m == null || !m.merchantId.equals(c.str("id_merchant"))) return c.answer(crypto, false, "Unknown member", null);
        return c.answer(crypto, true, "", Http.map("id_user", m.userId));
    }

    /** The trial check: always refused. */
    private Object trial(Call c) {
        return c.answer(crypto, false, "Trial not valid", Http.map("trail_period_status", "EXPIRED", "pending_trail_period", 0));
    }

    private Object activateCertificate(Call c) {
        Store.Member m = store.findMember(c.str("id_user"));
        if (m == null) return c.answer(crypto, false, "Unknown member", null);
        store.issueCode(m);
        return c.answer(crypto, true, "Secure code sent", Http.map("activation_token", m.activationToken, "id_activation", m.idActivation));
    }

    /** A one-time sign-in link to the e-sign web app for the calling device's member, if the e-mail is theirs. */
    private Object eSignLink(Call c) {
        Store.Member m = c.device == null ? null : store.members.get(c.device.userId);
        if (m == null || Store.isEmpty(m.email) || !m.email.equalsIgnoreCase(c.str("email")))
            return c.answer(crypto, false, "Unknown member", null);
        return c.answer(crypto, true, "", Http.map("magic_link", server.baseUrl() + "/esign/login?token=" + Crypto.randomToken()));
    }

    private Object clientCertificate(Call c) throws Exception {
        Map<String, String> form = Http.multipart(c.exchange, c.bytes);
        Store.Member m = store.memberByActivation(c.query("id_activation"));
        // the activation (id_activation and its token) names the member; a user id, when sent, must be theirs
        if (m == null || !Store.isEmpty(form.get("userId")) && !m.userId.equals(form.get("userId"))
                || !m.activationToken.equals(form.get("activationToken")))
            return Http.map("status", "FAILURE", "message", "Unknown activation");
        X509Certificate certificate;
        try {
            certificate = server.ca.sign(form.getOrDefault("clientCsr", ""));
        } catch (Exception e) {
            return Http.map("status", "FAILURE", "message", "Invalid certificate request");
        }
        for (Store.Device d : store.devices.values()) if (d.userId.equals(m.userId)) d.certificate = certificate;
        server.certificates.put(m.userId, certificate);
        return Http.map("status", "SUCCESS", "message", "", "content", Http.map(
                "certificateData", CertificateAuthority.pem(certificate), "caChainData", CertificateAuthority.pem(server.ca.caCertificate)));
    }
}
