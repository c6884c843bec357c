/*
 * Declares a saved credential entry, which is searchable and Serializable: user name, password,
 * mail id and mobile number, a linked TOTP issuer and account, trusted domains and apps,
 * visibility and sharing flags, a settable database index, app details, a credential-presence
 * check and a JSON form.
 */
package com.selrelor.passwordmanager.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

import com.selrelor.passwordmanager.callbacks.SearchResultItem;

public interface PasswordEntry extends SearchResultItem, Serializable
{
	String getId();
	long getDbIndex();
	void setDbIndex(long dbIndex);
	String getUserName();
	String getPasssword();
	String getMailId();

	String getTotpIssuerName();
	String getTotpAccoutName();

	boolean isInvisiblePassword();
	void setInvisiblePassword(boolean invisiblePassword);

	boolean isSharedPassword();
	void setPasswordShared(boolean passwordShared);

	List<String> getTrustedDomains();
	List<TrustedApp> getTrustedApps();

	boolean hasCredentialData();

	JSONObject toJson();

	AppDetailsEntity getAppDetailsEntity();
	String getMobileNo();
}
