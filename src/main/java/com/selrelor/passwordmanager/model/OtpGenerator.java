/*
 * Parses a TOTP provisioning URL once, in the constructor, into final fields (issuer, account,
 * display name, decoded key, HMAC name, digit count, period), then derives codes from the clock on
 * demand. updateOTP divides the time by the period to get the step counter, runs it through
 * generate and caches the result in currentOtp, which getCurrentOTP returns; it stays null until
 * updateOTP or returnOtp has run. The package-visible updateOTP(long) takes an explicit time, so
 * the code for a given instant can be reproduced.
 */
package com.selrelor.passwordmanager.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads an {@code otpauth://totp/LABEL?secret=…&issuer=…} URL and computes its RFC 6238 code.
 * Optional parameters: {@code algorithm} (SHA1, SHA256, SHA512; SHA1 if absent), {@code digits}
 * (6 if absent), {@code period} (30 s if absent). The app appends {@code &display_user_id=NAME}
 * as the last part of the URL (TotpAccountHelper.buildUrl); everything after that marker is the
 * display name. A URL that cannot be read throws IllegalArgumentException.
 */
public class OtpGenerator {
    private static final String DISPLAY_USER_ID = "&display_user_id=";

    private final String issuer;
    private final String userId;
    private final String displayUserId;
    private final byte[] secret;
    private final String algorithm;
    private final int digits;
    private final int period;
    private String currentOtp;

    public OtpGenerator(String otpauthUrl) {
        if (otpauthUrl == null) {
            throw new IllegalArgumentException("no otpauth url");
        }
        String url = otpauthUrl.trim();
        String display = null;
        // The display marker is cut off before any parsing, so '&' or '=' inside the display name
        // are never split into query parameters; indexOf finds the first marker, so everything
        // after it becomes the display name.
        int displayIndex = url.indexOf(DISPLAY_USER_ID);
        if (displayIndex >= 0) {
            display = url.substring(displayIndex + DISPLAY_USER_ID.length());
            url = url.substring(0, displayIndex);
        }
        String prefix = "otpauth://totp/";
        if (!url.regionMatches(true, 0, prefix, 0, prefix.length())) {
            throw new IllegalArgumentException("not an otpauth totp url");
        }
        int queryIndex = url.indexOf('?');
        if (queryIndex < 0) {
            throw new IllegalArgumentException("otpauth url without parameters");
        }
        String label = decode(url.substring(prefix.length(), queryIndex));
        Map<String, String> params = new HashMap<>();
        // Pairs without '=' or with an empty key are dropped; keys are lower-cased so "Secret"
        // still matches, and a repeated key keeps its last value.
        for (String pair : url.substring(queryIndex + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq).toLowerCase(Locale.US), decode(pair.substring(eq + 1)));
            }
        }

        // Only the first colon splits: "Example:alice" gives issuer "Example" and user "alice",
        // "a:b:c" gives user "b:c", and a label without a colon is all user id.
        int colon = label.indexOf(':');
        String labelIssuer = colon >= 0 ? label.substring(0, colon).trim() : null;
        userId = colon >= 0 ? label.substring(colon + 1).trim() : label.trim();
        String issuerParam = params.get("issuer");
        // A non-blank issuer parameter wins over the label prefix; with neither, issuer is null.
        issuer = issuerParam != null && !issuerParam.trim().isEmpty() ? issuerParam.trim() : labelIssuer;
        displayUserId = display != null && !display.isEmpty() ? display : userId;

        secret = base32Decode(params.get("secret"));
        String alg = params.get("algorithm");
        // Upper-casing lets "sha256" through, and the result becomes the Mac name, for example
        // "HmacSHA256".
        alg = alg == null ? "SHA1" : alg.toUpperCase(Locale.US);
        if (!alg.equals("SHA1") && !alg.equals("SHA256") && !alg.equals("SHA512")) {
            throw new IllegalArgumentException("unsupported algorithm " + alg);
        }
        algorithm = "Hmac" + alg;
        digits = parsePositive(params.get("digits"), 6);
        period = parsePositive(params.get("period"), 30);
        // Capped at nine because 10^digits is cast to int for the modulus in generate, and 10^10
        // does not fit.
        if (digits > 9) {
            throw new IllegalArgumentException("too many digits");
        }
    }

    public String getIssuer() {
        return issuer;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayUserId() {
        return displayUserId;
    }

    public int getPeriod() {
        return period;
    }

    /** Computes the code of the current time step. */
    public void updateOTP() {
        updateOTP(System.currentTimeMillis());
    }

    void updateOTP(long timeMillis) {
        // Integer division gives the step: 1,000,000,000,000 ms with period 30 is 1,000,000,000 s
        // / 30 = step 33,333,333.
        currentOtp = generate(timeMillis / 1000 / period);
    }

    public String getCurrentOTP() {
        return currentOtp;
    }

    /** The code of the current time step, computed now. */
    public String returnOtp() {
        // Also overwrites the cached value that getCurrentOTP returns.
        updateOTP();
        return currentOtp;
    }

    /** RFC 4226 HOTP of the counter, dynamic truncation to {@code digits} digits. */
    private String generate(long counter) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(secret, "RAW"));
            // The counter is written as 8 big-endian bytes, ByteBuffer's default order.
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            // The low nibble of the last byte picks an offset from 0 to 15, so offset + 3 stays
            // inside even the 20-byte SHA1 output.
            int offset = hash[hash.length - 1] & 0x0f;
            // Masking the top byte with 0x7f keeps the 31-bit value non-negative before the
            // modulus.
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            // With 6 digits, 1,234,567,890 becomes 567,890.
            int otp = binary % (int) Math.pow(10, digits);
            StringBuilder code = new StringBuilder(Integer.toString(otp));
            // Leading zeros are restored: 4,321 with 6 digits becomes "004321".
            while (code.length() < digits) {
                code.insert(0, '0');
            }
            return code.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parsePositive(String value, int fallback) {
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        // Non-numeric text throws NumberFormatException, itself an IllegalArgumentException.
        int parsed = Integer.parseInt(value.trim());
        if (parsed <= 0) {
            throw new IllegalArgumentException("not a positive number: " + value);
        }
        return parsed;
    }

    /** Percent-decoding; a '+' stays a '+'. */
    private static String decode(String value) {
        try {
            // URLDecoder turns '+' into a space; escaping it as %2B first keeps it a literal plus.
            return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** RFC 4648 base32; case, spaces, dashes and '=' padding are ignored. */
    private static byte[] base32Decode(String value) {
        if (value == null) {
            throw new IllegalArgumentException("otpauth url without secret");
        }
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        String clean = value.replaceAll("[\\s=-]", "").toUpperCase(Locale.US);
        if (clean.isEmpty()) {
            throw new IllegalArgumentException("empty secret");
        }
        // Each character carries 5 bits, so 16 characters give 80 bits, exactly 10 bytes; leftover
        // bits fewer than 8 are dropped.
        ByteBuffer out = ByteBuffer.allocate(clean.length() * 5 / 8);
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < clean.length(); i++) {
            int v = alphabet.indexOf(clean.charAt(i));
            if (v < 0) {
                throw new IllegalArgumentException("secret is not base32");
            }
            // Only the low bits are read, never more than 12, so bits shifted out of the top of
            // the int do no harm.
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                out.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        // One byte is written per 8 bits gathered, which is exactly the allocated size, so the
        // array is full.
        return out.array();
    }
}
