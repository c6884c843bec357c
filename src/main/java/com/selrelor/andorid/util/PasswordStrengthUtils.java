/*
 * Grades a password from WEAK to VERY_STRONG with one scan that records which character classes
 * appear. It then compares the length and those classes against the length thresholds and
 * requirement flags held as static fields. Because these fields are shared static state, any
 * change to them affects every later call.
 */
package com.selrelor.andorid.util;

public final class PasswordStrengthUtils {
    /**
     * Lengths are compared with >, so a password needs at least 7 characters to pass minLength.
     * With strongLength also 6, a password that passes and has every required class rates
     * VERY_STRONG.
     */
    private static int minLength = 6;
    private static int strongLength = 6;
    private static boolean requireSpecialChar = true;
    private static boolean requireDigit = true;
    private static boolean requireLowercase = true;
    private static boolean requireUppercase = true;

    public static final int PASSWORD_STRENGTH_WEAK = 0;
    public static final int PASSWORD_STRENGTH_MEDIUM = 1;
    public static final int PASSWORD_STRENGTH_STRONG = 2;
    public static final int PASSWORD_STRENGTH_VERY_STRONG = 3;

    public static int calculateStrength(String password){
        boolean hasSpecialChar = false;
        boolean hasDigit = false;
        boolean hasUpperCase = false;
        boolean hasLowerCase = false;

        // A null password throws NullPointerException here.
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // Each character sets at most one flag, tested in this order: special, then digit,
            // then case. Anything that is not a letter or digit counts as special, including a
            // space; a later digit or special character sets no case flag.
            if (!hasSpecialChar && !Character.isLetterOrDigit(c)) {
                hasSpecialChar = true;
            } else if (!hasDigit && Character.isDigit(c)) {
                hasDigit = true;
            } else if(!hasUpperCase || !hasLowerCase){
                if(Character.isUpperCase(c)){
                    hasUpperCase = true;
                } else if (Character.isLowerCase(c)) {
                    hasLowerCase = true;
                }

            }
        }
        int strength;

        // Examples: "Ab1!" is WEAK by length alone; "abcdefgh" has only lowercase letters and is
        // MEDIUM; "Abcdef1!" has all four classes and 8 characters, so it is VERY_STRONG.
        if (password.length() > minLength) {
            if ((requireSpecialChar && !hasSpecialChar) || (requireUppercase && !hasUpperCase)
                    || (requireLowercase && !hasLowerCase) || (requireDigit && !hasDigit)) {
                strength = PASSWORD_STRENGTH_MEDIUM;
            } else {
                if (password.length() > strongLength) {
                    strength = PASSWORD_STRENGTH_VERY_STRONG;
                } else {
                    strength = PASSWORD_STRENGTH_STRONG;
                }
            }
        } else {
            strength = PASSWORD_STRENGTH_WEAK;
        }

        // Each known value returns the same constant it was computed as, and any other value maps
        // to VERY_STRONG.
        switch (strength) {
            case PASSWORD_STRENGTH_WEAK:
                return PASSWORD_STRENGTH_WEAK;
            case PASSWORD_STRENGTH_MEDIUM:
                return PASSWORD_STRENGTH_MEDIUM;
            case PASSWORD_STRENGTH_STRONG:
                return PASSWORD_STRENGTH_STRONG;
            default:
                return PASSWORD_STRENGTH_VERY_STRONG;
        }
    }

}
