/*
 * Creates and reads the signed session tokens attached to TOTP codes sent to the browser.
 * createToken builds an RS256 JWT holding the TOTP issuer and account names and signs it with the
 * private key from the core config's content provider. parseToken checks such a token against that
 * provider's certificate public key and reports the names, the signature result and the expiry in
 * a TotpSessionInfo. One lazily created instance is shared through getInstance.
 */
package com.selrelor.passwordmanager.pluginintegration.handlers;

import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.json.webtoken.JsonWebToken;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.Date;

public class SessionTokenHelper {

    private static SessionTokenHelper instance;
    private static final String LOG_TAG = "i";

    private SessionTokenHelper() {
    }

    public static SessionTokenHelper getInstance() {
        if (instance == null) {
            instance = new SessionTokenHelper();
        }
        return instance;
    }

    public String createToken(String issuerName, String accountName) {

        JsonWebSignature.Header header = new JsonWebSignature.Header();
        header.setType("JWT");
        header.setAlgorithm("RS256");

        JsonWebToken.Payload payload = new JsonWebToken.Payload();
        //5 minutes
        payload.setExpirationTimeSeconds(60 * 5L);

        // Not-before and issued-at both take the current time in whole seconds, e.g. 123456789 ms
        // becomes 123456.
        long currentTime = new Date().getTime();
        payload.setNotBeforeTimeSeconds(currentTime / 1000);
        payload.setIssuedAtTimeSeconds(currentTime / 1000);
        payload.set("TOTP_ISSUER_NAME", issuerName);
        payload.set("TOTP_ACCOUNT_NAME", accountName);

        PrivateKey privateKey = PasswordManagerCore.getInstance().getConfig().getContentProvider().getPrivateKey();

        GsonFactory factory = new GsonFactory();

        String compactToken = null;
        try {

            compactToken = JsonWebSignature.signUsingRsaSha256(privateKey, factory, header, payload);
            // Parsing the fresh token back only logs its signature check and payload; the returned
            // TotpSessionInfo is discarded.
            parseToken(compactToken);

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }

        // Null when signing fails.
        return compactToken;
    }

    public TotpSessionInfo parseToken(String compactToken) {

        try {

            TotpSessionInfo totpSessionInfo = new TotpSessionInfo();
            GsonFactory factory = new GsonFactory();
            JsonWebSignature signature = JsonWebSignature.parse(factory, compactToken);
            // A failed check does not stop parsing; the result is only recorded, so the caller
            // must test isValidSignature.
            boolean verifiedSignature = signature.verifySignature(PasswordManagerCore.getInstance().getConfig().getContentProvider()
                    .getCertificate().getPublicKey());
            totpSessionInfo.setValidSignature(verifiedSignature);

            Logger.d(LOG_TAG, "parseToken verifiedSignature: " + verifiedSignature);

            Long expiredSeconds = signature.getPayload().getExpirationTimeSeconds();
            Long notBeforeSeconds = signature.getPayload().getNotBeforeTimeSeconds();
            long currentTimeInSec = System.currentTimeMillis() / 1000;

            // check session timed out or not
            boolean isSessionExpired = false;
            // Example: not-before 1000 and lifetime 300 give an end at second 1300, so a check at
            // 1301 marks the session expired and one at 1300 does not.
            if (currentTimeInSec > notBeforeSeconds + expiredSeconds) {
                isSessionExpired = true;
            }

            Logger.d(LOG_TAG, "parseToken payload: " + signature.getPayload().toPrettyString());
            Logger.d(LOG_TAG, "session_test isSessionExpired : " + isSessionExpired);

            /* retrieve payload */
            String totpIssuerName = (String) signature.getPayload().get("TOTP_ISSUER_NAME");
            String totpAccountName = (String) signature.getPayload().get("TOTP_ACCOUNT_NAME");

            totpSessionInfo.setTotpIssuerName(totpIssuerName);
            totpSessionInfo.setTotpAccountName(totpAccountName);
            totpSessionInfo.setIsSessionExpired(isSessionExpired);

            return totpSessionInfo;

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        // Parse or verification errors give null rather than an info object, so callers must
        // handle null.
        return null;
    }
}
