/*
 * Realm-persisted, parcelable implementation of AppDetails whose id is rebuilt from the
 * lower-cased app name and the domain derived from the URL each time either setter runs. Equality
 * and hashing use only that id, so two entities with the same name and canonical domain compare
 * equal whatever their logo or trusted apps. The parcel form carries name, URL, logo URL and
 * trusted apps in that order. The reading constructor replays the setters, so domain and id are
 * recomputed rather than transported. String getters report null or empty fields as empty strings.
 */
package com.selrelor.passwordmanager.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.util.CommonUtils;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

/**
 * AppDetails Model Entity
 */

public class AppDetailsEntity extends RealmObject
        implements Parcelable, AppDetails {

    /**
     * Android parcel factory; createFromParcel delegates to the Parcel constructor, which must
     * read fields in the same order writeToParcel writes them.
     */
    public static final Creator<AppDetailsEntity> CREATOR = new Creator<AppDetailsEntity>() {
        @Override
        public AppDetailsEntity createFromParcel(Parcel in) {
            return new AppDetailsEntity(in);
        }

        @Override
        public AppDetailsEntity[] newArray(int size) {
            return new AppDetailsEntity[size];
        }
    };
    private static final String logTag = "pswd_mgr:  " + AppDetailsEntity.class.getSimpleName();
    private String id;
    private String mAppName;
    private String mAppUrl;
    private String mAppLogoUrl;
    private RealmList<TrustedApp> mTrustedApps;
    private String mAppDomain;
    /**
     * No constructor sets this and it is not parceled; only setRowNum changes it.
     */
    private long mRowNum;

    /**
     * Starts every string field empty and the trusted-app list non-null; every other constructor
     * chains here before calling setters.
     */
    public AppDetailsEntity() {
        id = "";
        mAppName = "";
        mAppUrl = "";
        mAppLogoUrl = "";
        mTrustedApps = new RealmList<>();
        mAppDomain = "";
    }

    /**
     * Name and URL go through their setters so domain and id are rebuilt; the logo URL is assigned
     * directly and so skips the "null"-text normalisation that setAppLogoUrl applies.
     */
    protected AppDetailsEntity(Parcel in) {
        this();
        setAppName(in.readString());
        setAppUrl(in.readString());
        mAppLogoUrl = in.readString();
        setTrustedApps(in.createTypedArrayList(TrustedApp.CREATOR));
    }

    public AppDetailsEntity(String appName, String appUrl, String appLogoUrl) {
        this();
        setAppName(appName);
        setAppUrl(appUrl);
        setAppLogoUrl(appLogoUrl);
    }

    /**
     * Copies name, URL and logo, then puts the same trusted-app elements into a fresh list; id and
     * domain are recomputed, not copied.
     */
    public AppDetailsEntity(AppDetails appDetails) {
        this(appDetails.getAppName(), appDetails.getAppUrl(), appDetails.getAppLogoUrl());
        setTrustedApps(appDetails.getTrustedApps());
    }

    /**
     * Null, empty and the literal text "null" in any letter case all become "", e.g. "NULL" gives
     * "".
     */
    private static String emptyIfNull(String str) {
        return TextUtils.isEmpty(str) || str.equalsIgnoreCase("null") ? "" : str;
    }

    @Override
    public boolean equals(Object o) {
        // Any AppDetails with an equal id matches, even another implementing class; hashCode below
        // hashes the same id so the two stay consistent.
        return o instanceof AppDetails &&
                TextUtils.equals(((AppDetails) o).getId(), getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    // id is built from the lower-cased app name and domain
    private void generateId() {
        // Example: name "Mail" with domain "example.com" gives "mail_example.com"; with no domain
        // the id is just "mail", and with only a domain it begins with the underscore,
        // "_example.com".
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(getAppName())) {
            sb.append(getAppName().toLowerCase());
        }
        if (!TextUtils.isEmpty(getAppDomain())) {
            sb.append("_");
            sb.append(getAppDomain().toLowerCase());
        }
        // An empty builder leaves the id empty, and getId will try generating it again later.
        this.id = TextUtils.isEmpty(sb) ? "" : "" + sb.toString();
        Logger.d(logTag, "makeId: " + id);
    }

    @Override
    public String getAppDomain() {
        if (TextUtils.isEmpty(mAppDomain))
            return "";
        return mAppDomain;
    }

    @Override
    public String getAppName() {
        if (TextUtils.isEmpty(mAppName))
            return "";
        return mAppName;
    }

    /**
     * Stores the name as given (null allowed, reported as empty by getAppName) and refreshes the
     * id.
     */
    public void setAppName(String appName) {
        mAppName = appName;
        generateId();
    }

    @Override
    public String getAppUrl() {
        if (TextUtils.isEmpty(mAppUrl))
            return "";
        return mAppUrl;
    }

    /**
     * The domain is derived only when CommonUtils accepts the URL as valid and is cleared
     * otherwise; the id is regenerated afterwards so it reflects the new domain.
     */
    public void setAppUrl(String appUrl) {
        mAppUrl = emptyIfNull(appUrl);
        if (!TextUtils.isEmpty(getAppUrl()) && CommonUtils.isValidUrl(getAppUrl()))
            mAppDomain = CommonUtils.getCanonicalDomain(CommonUtils.getDomainName(getAppUrl()));
        else
            mAppDomain = "";
        // Keeps the field a non-null string if the CommonUtils helpers return null or empty.
        if (TextUtils.isEmpty(mAppDomain))
            mAppDomain = "";
        Logger.d(logTag, "makeAppDomain: " + mAppDomain);
        generateId();
    }

    @Override
    public String getAppLogoUrl() {
        if (TextUtils.isEmpty(mAppLogoUrl))
            return "";
        return mAppLogoUrl;
    }

    public void setAppLogoUrl(String appLogoUrl) {
        mAppLogoUrl = emptyIfNull(appLogoUrl);
    }

    /**
     * Lazily rebuilds an empty id, covering objects whose id field was never filled by a setter;
     * it still returns "" when both name and domain are empty.
     */
    @Override
    public String getId() {
        if (TextUtils.isEmpty(id))
            generateId();
        if (TextUtils.isEmpty(id))
            return "";
        return id;
    }

    @Override
    public List<TrustedApp> getTrustedApps() {
        return mTrustedApps;
    }

    /**
     * Always installs a new RealmList, so later adds or removals on the caller's list don't show
     * here; null gives an empty list.
     */
    public void setTrustedApps(List<TrustedApp> trustedApps) {
        this.mTrustedApps = new RealmList<>();
        if (trustedApps != null)
            mTrustedApps.addAll(trustedApps);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; domain and id are not written but recomputed on
        // read, and the row number comes back as 0.
        dest.writeString(mAppName);
        dest.writeString(mAppUrl);
        dest.writeString(mAppLogoUrl);
        dest.writeTypedList(mTrustedApps);
    }

    @Override
    public String toString() {
        // Prints the id, e.g. "mail_example.com".
        return getId();
    }

    public long getRowNum() {
        return mRowNum;
    }

    public void setRowNum(long rowNum) {
        this.mRowNum = rowNum;
    }

}
