/*
 * Builds otpauth URLs, hands them to OtpGenerator and checks three things: the codes it produces,
 * the account fields it parses, and that it refuses a URL with no secret. Each case uses a fresh
 * generator, and a code is read only after updateOTP has been given a time in milliseconds.
 */
package com.selrelor.passwordmanager.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** RFC 6238 appendix B test vectors (8 digits, 30 s steps) through otpauth URLs. */
public class OtpGeneratorTest {
    // ASCII "12345678901234567890" (20, 32 and 64 bytes long) in base32
    private static final String SHA1_SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    /**
     * 32 bytes take ceil(256 / 5) = 52 unpadded base32 characters, so 20 characters follow the 32
     * of the SHA1 key.
     */
    private static final String SHA256_SECRET = SHA1_SECRET + "GEZDGNBVGY3TQOJQGEZA";
    /**
     * 64 bytes take ceil(512 / 5) = 103 characters: three copies of the 32-character key plus 7
     * more.
     */
    private static final String SHA512_SECRET = SHA1_SECRET + SHA1_SECRET + SHA1_SECRET + "GEZDGNA";

    /**
     * The URL fixes 8 digits and a 30 s period, so only the secret, the algorithm and the time
     * vary between calls.
     */
    private static String code(String secret, String algorithm, long seconds) {
        OtpGenerator generator = new OtpGenerator("otpauth://totp/Example:alice@example.com?secret="
                + secret + "&algorithm=" + algorithm + "&digits=8&period=30&issuer=Example");
        // updateOTP takes milliseconds, so 59 s becomes 59000 ms, which falls in step floor(59 /
        // 30) = 1.
        generator.updateOTP(seconds * 1000L);
        return generator.getCurrentOTP();
    }

    @Test
    public void codesMatchRfc6238Vectors() {
        // 1111111109 and 1111111111 sit either side of the step boundary at 1111111110 (steps
        // 37037036 and 37037037). 20000000000 exceeds the int range, so the times must be longs.
        long[] times = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        String[] sha1 = {"94287082", "07081804", "14050471", "89005924", "69279037", "65353130"};
        String[] sha256 = {"46119246", "68084774", "67062674", "91819424", "90698825", "77737706"};
        String[] sha512 = {"90693936", "25091201", "99943326", "93441116", "38618901", "47863826"};
        // Index i ties one time to the expected code in each algorithm's array.
        for (int i = 0; i < times.length; i++) {
            assertEquals(sha1[i], code(SHA1_SECRET, "SHA1", times[i]));
            assertEquals(sha256[i], code(SHA256_SECRET, "SHA256", times[i]));
            assertEquals(sha512[i], code(SHA512_SECRET, "SHA512", times[i]));
        }
    }

    @Test
    public void readsAccountFromUrlWithDefaults() {
        // The URL gives no algorithm, digits or period, so the defaults apply. The issuer comes
        // from the label part before the colon, with %20 decoded to a space.
        OtpGenerator generator = new OtpGenerator(
                "otpauth://totp/Example%20Co:bob?secret=JBFHX9CSUMMI2IFV&display_user_id=Bob Work");
        assertEquals("Example Co", generator.getIssuer());
        assertEquals("bob", generator.getUserId());
        assertEquals("Bob Work", generator.getDisplayUserId());
        assertEquals(30, generator.getPeriod());
        generator.updateOTP(59000L);
        // With no digits parameter the code has 6 digits.
        assertEquals(6, generator.getCurrentOTP().length());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesUrlWithoutSecret() {
        // With no secret parameter the constructor throws IllegalArgumentException, which the test
        // expects.
        new OtpGenerator("otpauth://totp/Example:bob?issuer=Example");
    }
}
