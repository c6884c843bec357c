/*
 * Checks phone numbers with libphonenumber, reading numbers that have no country code as Indian
 * (region "IN"), and checks email addresses with Android's built-in pattern.
 */
package com.selrelor.secureid.util;

import android.util.Patterns;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

public final class ValidationUtils {
	/**
	 * Every exception from parsing is caught and reported as false.
	 */
	public static boolean validatePhoneNo(String phoneNo) {
		try {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phoneNo, "IN");
			boolean value = phoneUtil.isValidNumber(phoneNumber);
			if(value) return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static Boolean validateEmailId(String text) {

		return Patterns.EMAIL_ADDRESS.matcher(text).matches();

	}
	public static Boolean isNullString(String text) {
		// Only the exact lowercase text "null" counts, and a real null returns false.
		return text != null && text.equals("null");

	}


}
