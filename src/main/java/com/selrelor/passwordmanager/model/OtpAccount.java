/*
 * Declares an OTP account as search results see it: ids, issuer and display name, init URL,
 * secret, current code with its period and remaining seconds, an image as path or bytes, and a URL
 * form.
 */
package com.selrelor.passwordmanager.model;

import com.selrelor.passwordmanager.callbacks.SearchResultItem;

public interface OtpAccount extends SearchResultItem
{
	String getId();
	String getAccountId();
	String getAccountDisplayName();
	String getIssuerName();
	String getInitUrl();
    String getCurrentOtp();
    String getSecretKey();
    int getPeriodInSec();
    int getRemainingTimeInSec();
    String getImagePath();
    byte[] getImageBytes();
    String toUrl();
}
