/*
 * Decides whether a numeric PIN is hard enough to guess by rejecting common patterns in turn. The
 * patterns are: one repeated digit, a run of the ascending or descending digit sequence, two equal
 * halves, runs of repeated digits, and a repeated leading pair. The first check that matches ends
 * with false, and a PIN that passes all of them gets true. Helpers that read fixed positions catch
 * IndexOutOfBoundsException and treat a PIN that is too short as not matching.
 */
package com.selrelor.secureid.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.selrelor.logging.Logger;

public class PinValidator {

    private static final String tag = "j";

    public static boolean isPinValid(String passcode) {



        // "1111" and "7" both match here and are rejected.
        if (isAllDigitsSame(passcode)) {
            Logger.d(tag, "checkIfAllDigitsAreSame : true");
            return false;
        }


        boolean digitsAreSequential = false;

        // Any substring of the digit run counts, so "3456" and "789" are rejected. Descending runs
        // are checked against the reversed run.
        if ("0123456789".contains(passcode)) {
            digitsAreSequential = true;
        } else {

            StringBuilder builder = new StringBuilder();
            // Builds "9876543210", so for example "6543" is caught.
            for (int i = 9; i >= 0; i--) {
                builder.append("0123456789".charAt(i));
            }

            String reverse = builder.toString();

            if (reverse.contains(passcode)) {
                digitsAreSequential = true;
            }
        }

        if (digitsAreSequential) {
            Logger.d(tag, "checkIfDigitsAreSequential : true");
            return false;
        }




        // With an odd length the second half is one digit longer. "12312" splits into "12" and
        // "312", so this check can never match an odd-length PIN.
        int mid = passcode.length()/2;
        String first = passcode.substring(0, mid);
        String second =  passcode.substring(mid);

        // For example, "4545" splits into "45" and "45" and is rejected.
        if (android.text.TextUtils.equals(first, second)){
            Logger.d(tag, "checkIfFirstAndSecondHalvesAreEqual : true");
            return false;
        }

        if (isDigitsRepeated(passcode)){
            Logger.d(tag, "checkIfDigitsAreRepeated : true");
            return false;
        }

        if (isFirstTwoDigitsRepeated(passcode)){
            Logger.d(tag, "checkIfFirstTwoDigitsAreRepeated : true");
            return false;
        }


        return true;
    }



    /**
     * @return true if all the digits are same, it returns false even if one digit is different
     */
    private static boolean isAllDigitsSame(String passcode){


        // The backreference \1 requires every later character to equal the first digit, and any
        // non-digit makes the match fail.
        Pattern p = Pattern.compile("^([0-9])\\1*$");
        Matcher m = p.matcher(passcode);

        boolean b = m.matches();

        Logger.d(tag, "checkIfAllDigitsAreSame : " + b);
        return b;
    }

    // true when both halves, or each of the first three digit pairs, consist of a single repeated digit
    private static boolean isDigitsRepeated(String passcode) {

        // For "111222" both halves are uniform, and for "112233" the pairs "11", "22" and "33"
        // each are; both give true. With fewer than six characters the pair substrings throw
        // before either test runs, so such a PIN yields false here.
        try {

            String firstHalf =  passcode.substring(0, passcode.length()/2);
            String secondHalf =  passcode.substring(passcode.length() / 2);

            boolean result = false;

            boolean isFirstHalfSame = isAllDigitsSame(firstHalf);
            boolean isSecondHalfSame = isAllDigitsSame(secondHalf);
            boolean isCommonOfFirstAndSecondHalf = isFirstHalfSame && isSecondHalfSame;

            String firstPair = passcode.substring(0,2);
            String secondPair = passcode.substring(2,4);
            String thirdPair = passcode.substring(4,6);


            if(isCommonOfFirstAndSecondHalf) {

                result = true;

            } else if (isAllDigitsSame(firstPair) && isAllDigitsSame(secondPair)){

                result = isAllDigitsSame(thirdPair);

            }

            return result;

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Recursively strips the leading pair while it equals the next one: "121212" becomes "1212",
     * then "12", which has length 2 and gives true. "1213" gives false at once. An odd-length PIN
     * such as "12121" reaches "121", throws, and yields false.
     */
    private static boolean isFirstTwoDigitsRepeated(String passcode){

        try {

            if (passcode.length() == 2) {
                return true;
            } else {
                if (android.text.TextUtils.equals(passcode.substring(0,2), passcode.substring(2,4))){

                    return isFirstTwoDigitsRepeated(passcode.substring(2));

                } else {
                    return false;
                }
            }


        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return false;

    }

}
