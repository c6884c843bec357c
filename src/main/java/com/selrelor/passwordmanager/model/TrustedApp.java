/*
 * Describes one app trusted for a credential: package name, display name, signature hashes and the
 * reason it is trusted. It is both a Realm object and Parcelable; the package name and a
 * comma-joined signature string go through the realm accessor pair, while the hash array is kept
 * alongside and rebuilt from the joined string when absent. Parcels carry the same four values in
 * a fixed order.
 */
package com.selrelor.passwordmanager.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.com_selrelor_passwordmanager_model_TrustedAppRealmProxyInterface;

import java.util.Arrays;

public class TrustedApp extends RealmObject implements Parcelable, TrustedAppInfo, com_selrelor_passwordmanager_model_TrustedAppRealmProxyInterface
{
	/**
	 * Rebuilds instances from a Parcel through the protected constructor.
	 */
	public static final Creator<TrustedApp> CREATOR = new Creator<TrustedApp>()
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

	/**
	 * Defaults to unknown, so an instance built without a reason never reports null.
	 */
	private TrustReason trustReason = TrustReason.TRUST_REASON_UNKNOWN;
	private String appDisplayName;
	private String[] appSignatureHashes;
	private String packageName;
	private String signatures;

	/**
	 * Realm needs a public no-argument constructor; all values except the reason stay null.
	 */
	public TrustedApp()
	{
	}

	public TrustedApp(String packageName, String[] appSignatureHashes)
	{
		realmSet$packageName(packageName);
		setAppSignatureHashes(appSignatureHashes);
	}

	public TrustedApp(String packageName, String appDisplayName, String[] appSignatureHashes, TrustReason trustReason)
	{
		realmSet$packageName(packageName);
		this.appDisplayName = appDisplayName;
		setAppSignatureHashes(appSignatureHashes);
		this.trustReason = trustReason;
	}

	/**
	 * Reads in the order writeToParcel writes: package, display name, hash array, reason; changing
	 * one order without the other mixes the values up.
	 */
	protected TrustedApp(Parcel in)
	{
		realmSet$packageName(in.readString());
		appDisplayName = in.readString();
		this.setAppSignatureHashes(in.createStringArray());
		trustReason = (TrustReason) in.readSerializable();
	}

	/**
	 * Keeps the array and stores its comma-joined form; null or empty input stores an empty
	 * string. Example: {"ab","cd"} builds "ab,cd," and the last comma is removed, giving "ab,cd".
	 */
	private void setAppSignatureHashes(String[] appSignatureHashes)
	{
		this.appSignatureHashes = appSignatureHashes;

		realmSet$signatures("");

		if (appSignatureHashes != null && appSignatureHashes.length > 0)
		{
			StringBuilder builder = new StringBuilder();
			for (String hash : appSignatureHashes)
			{
				builder.append(hash).append(",");
			}
			builder.deleteCharAt(builder.length() - 1);
			realmSet$signatures(builder.toString());
		}
	}

	public String getPackageName()
	{
		return realmGet$packageName();
	}

	@Override
	public String getAppDisplayName()
	{
		return appDisplayName;
	}

	/**
	 * Rebuilds the array from the joined string when only the string is set; an empty or null
	 * string leaves the result null.
	 */
	@Override
	public String[] getAppSignatureHashes()
	{
		if(appSignatureHashes == null && !TextUtils.isEmpty(realmGet$signatures()))
		{
			appSignatureHashes = realmGet$signatures().split(",");
		}

		return appSignatureHashes;
	}

	public TrustReason getTrustReason()
	{
		return trustReason;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.getPackageName());
		dest.writeString(this.getAppDisplayName());
		dest.writeStringArray(this.getAppSignatureHashes());
		dest.writeSerializable(this.getTrustReason());
	}

	@Override
	public String toString()
	{
		return	"{package: " + getPackageName() +
			" reason: " + getTrustReason() +
			" signatures: " + realmGet$signatures() +
			"}";
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof TrustedAppInfo)
		{
			TrustedAppInfo app = ((TrustedAppInfo)obj);
			return TextUtils.equals(app.getPackageName(), this.getPackageName())
				&& app.getTrustReason() == this.getTrustReason()
				&& Arrays.equals(app.getAppSignatureHashes(), this.getAppSignatureHashes());
		}

		return false;
	}

	@Override
	public String realmGet$packageName()
	{
		return packageName;
	}

	@Override
	public String realmGet$signatures()
	{
		return signatures;
	}

	@Override
	public void realmSet$packageName(String packageName)
	{
		this.packageName = packageName;
	}

	@Override
	public void realmSet$signatures(String signatures)
	{
		this.signatures = signatures;
	}
}
