/*
 * Declares the read-only view of a trusted app and the reasons it can be trusted, plus a
 * Parcelable creator that always rebuilds a TrustedApp, so a parcel read through this creator
 * yields that class whatever wrote it.
 */
package com.selrelor.passwordmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

public interface TrustedAppInfo extends Parcelable
{
	Creator<TrustedApp> CREATOR = new Creator<TrustedApp>()
	{
		@Override
		public TrustedApp createFromParcel(Parcel in)
		{
			return new TrustedApp(in);
		}

		@Override
		public TrustedApp[] newArray(int size)
		{
			return new TrustedApp[size];
		}
	};

	String getPackageName();
	String getAppDisplayName();
	String[] getAppSignatureHashes();
	TrustReason getTrustReason();

	enum TrustReason
	{
		TRUST_REASON_SOURCE_AUTO_SAVE,
		TRUST_REASON_USER_APPROVED,
		TRUST_REASON_WEB_CONFIG_FROM_DOMAIN,
		TRUST_REASON_WEB_CONFIG_FROM_SOURCE,
		TRUST_REASON_UNKNOWN,
	}
}
