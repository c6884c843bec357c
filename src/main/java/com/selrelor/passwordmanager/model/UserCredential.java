/*
 * Holds one stored login: app details, user name, mail, mobile number, password, notes, TOTP
 * issuer and account names, sharing flags, and the trusted apps and domains. It travels between
 * Android components as a Parcelable and converts to and from JSON through
 * CredentialJsonConverter. fromCredential copies any PasswordEntry by going through its JSON. The
 * pswd field is what getPasssword returns, and setPswd mirrors it into passwordLiveData so
 * observers see edits. getId derives an identifier from the identifying fields instead of storing
 * one.
 */
package com.selrelor.passwordmanager.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserCredential implements Parcelable, PasswordEntry {
    private final static String TAG = UserCredential.class.getSimpleName();
    /**
     * Starts at -1 and changes only through setDbIndex or the parcel.
     */
    private long dbIndex = -1L;
    private String appId;
    private String appVersion;
    private String userName;
    private String mailId;
    private String mobileNo;
    private String password;
    /**
     * Holds the value that getPasssword returns. The separate password field is written only by
     * setPassword and carried through the parcel.
     */
    private String pswd;
    private String notes;
    /**
     * Created in every constructor from the initial pswd value. Being final, the same LiveData
     * instance lives through all setPswd calls.
     */
    private final MutableLiveData<String> passwordLiveData;
    /**
     * Field initializers run before this body, including those declared below it, so these reads
     * replace their defaults. The reads must follow exactly the order in which writeToParcel
     * writes.
     */
    protected UserCredential(Parcel in) {
        dbIndex = in.readLong();
        appId = in.readString();
        appVersion = in.readString();
        userName = in.readString();
        mailId = in.readString();
        mobileNo = in.readString();
        password = in.readString();
        pswd = in.readString();
        notes = in.readString();
        totpIssuerName = in.readString();
        totpAccountName = in.readString();
        passwordLiveData = new MutableLiveData<>(pswd);
        // createTypedArrayList pairs with writeTypedList and rebuilds the items through
        // TrustedApp.CREATOR.
        trustedApps = in.createTypedArrayList(TrustedApp.CREATOR);
        appDetails = in.readParcelable(AppDetailsEntity.class.getClassLoader());
        trustedDomains = in.createStringArrayList();
    }

    /**
     * Defaults to empty rather than null. setTotpAccountName also maps null to empty, while
     * setTotpIssuerName stores whatever it is given.
     */
    private String totpIssuerName = "";
    private String totpAccountName = "";
    private boolean sharedPassword;
    private boolean invisiblePassword;

    private List<TrustedApp> trustedApps = new ArrayList<>();
    private List<String> trustedDomains = new ArrayList<>();
    private AppDetailsEntity appDetails;

    public UserCredential(String appName, String appUrl, String userName, String pswd, String appLogoUrl) {
        // Builds a new AppDetailsEntity, so setAppName, setAppUrl and setImageUrl have an object
        // to change.
        this.setAppDetailsEntity(appName, appUrl, appLogoUrl);
        this.userName = userName;
        this.pswd = pswd;
        passwordLiveData = new MutableLiveData<>(pswd);
    }

    public UserCredential(String appName, String appUrl, String userName, String pswd, String appLogoUrl, String totpIssuerName, String totpAccountName,
                         String isShared, String isInvisible) {
        this.setAppDetailsEntity(appName, appUrl, appLogoUrl);
        this.userName = userName;
        this.pswd = pswd;
        this.passwordLiveData = new MutableLiveData<>(pswd);
        this.totpIssuerName = totpIssuerName;
        this.totpAccountName = totpAccountName;
        // Only the exact, case-sensitive string "true" sets the flag. "TRUE", "yes" or null leave
        // it false.
        this.sharedPassword = isShared != null && TextUtils.equals(isShared, "true");
        this.invisiblePassword = isInvisible != null && TextUtils.equals(isInvisible, "true");
    }

    public UserCredential() {
        // Every string starts empty and appDetails exists, so the setters and getId can be used at
        // once.
        this("", "", "", "", "");
    }

    public static UserCredential fromCredential(PasswordEntry entry) {
        // Copies by turning the entry into JSON and reading a new UserCredential from that JSON.
        return CredentialJsonConverter.getUserCredentialFromJson(entry.toJson());
    }

    public static UserCredential fromJson(JSONObject jsonObject) {
        return CredentialJsonConverter.getUserCredentialFromJson(jsonObject);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPswd() {
        return pswd;
    }

    public void setPswd(String mPassword) {
        pswd = mPassword;
        // mPassword must not be null, or equals throws. The LiveData is updated only on a real
        // change, so observers are not triggered by the same value. LiveData.setValue must run on
        // the main thread.
        if (!mPassword.equals(passwordLiveData.getValue())) {
            passwordLiveData.setValue(mPassword);
        }
    }

    @Override
    public void setDbIndex(long dbIndex) {
        this.dbIndex = dbIndex;
    }

    @Override
    public long getDbIndex() {
        return this.dbIndex;
    }

    @Override
    public String getId() {
        // Each non-empty value of app name, app URL, user name, mail and mobile is appended with a
        // trailing underscore. The decimal String.hashCode of the result is the id. For example,
        // name "Mail" and user "bob" give the hash of "Mail_bob_". If all five are empty the
        // result is "". Entries that differ only in password share an id, and different text can
        // share a hash.
        StringBuilder strBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(getAppDetailsEntity().getAppName())) {
            strBuilder.append(getAppDetailsEntity().getAppName()).append("_");
        }
        if (!TextUtils.isEmpty(getAppDetailsEntity().getAppUrl())) {
            strBuilder.append(getAppDetailsEntity().getAppUrl()).append("_");
        }
        if (!TextUtils.isEmpty(getUserName())) {
            strBuilder.append(getUserName()).append("_");
        }
        if (!TextUtils.isEmpty(getMailId())) {
            strBuilder.append(getMailId()).append("_");
        }
        if (!TextUtils.isEmpty(getMobileNo())) {
            strBuilder.append(getMobileNo()).append("_");
        }
        if(TextUtils.isEmpty(strBuilder))
            return "";
        else
            return ""+strBuilder.toString().hashCode();
    }

    @Override
    public AppDetailsEntity getAppDetailsEntity() {
        return appDetails;
    }

    public void setAppDetailsEntity(String appName, String appUrl, String appLogoUrl) {
        appDetails = new AppDetailsEntity(appName, appUrl, appLogoUrl);
    }

    public void setAppDetails(AppDetails appDetailsEntity) {
        // Copies the three values into a new AppDetailsEntity instead of keeping the given object.
        appDetails = new AppDetailsEntity(appDetailsEntity.getAppName(), appDetailsEntity.getAppUrl(), appDetailsEntity.getAppLogoUrl());
    }

    public void setAppName(String mAppName) {
        // Changes the current AppDetailsEntity in place, which also changes what getId returns.
        appDetails.setAppName(mAppName);
    }

    public void setAppUrl(String mAppUrl) {
        appDetails.setAppUrl(mAppUrl);
    }

    @Override
    public String getUserName() {
        // Null becomes an empty string, so getId and hasCredentialData get a non-null value from
        // this getter.
        return TextUtils.isEmpty(userName) ? "" : userName;
    }

    @Override
    public String getMailId() {
        return TextUtils.isEmpty(mailId) ? "" : mailId;
    }

    @Override
    public String getMobileNo() {
        return TextUtils.isEmpty(mobileNo) ? "" : mobileNo;
    }

    public void setUserName(String mUserName) {
        userName = mUserName;
    }

    public void setMailId(String mMailId) {
        mailId = mMailId;
    }

    public void setMobileNo(String mMobileNo) {
        mobileNo = mMobileNo;
    }

    @Override
    public String getPasssword() {
        // Returns pswd, not the password field, and turns null into an empty string.
        return TextUtils.isEmpty(pswd) ? "" : pswd;
    }

    public MutableLiveData<String> getPasswordLiveData() {
        return passwordLiveData;
    }

    public void setImageUrl(String appLogoUrl) {
        appDetails.setAppLogoUrl(appLogoUrl);
    }

    @Override
    public String toString() {
        // The password, mail and mobile number are left out of this text.
        return "AppId: " + getId()
                + " AppName: " + getAppDetailsEntity().getAppName()
                + " AppUrl: " + getAppDetailsEntity().getAppUrl()
                + " AppUserName: " + getUserName()
                + " ImageUrl: " + getAppDetailsEntity().getAppLogoUrl()
                + " TOTPIssuerName: " + getTotpIssuerName()
                + " TOTPAccountName: " + getTotpAccoutName();
    }

    @Override
    public JSONObject toJson() {
        return CredentialJsonConverter.getJsonFromUserCredential(this);
    }

    @Override
    public String getTotpIssuerName() {
        return totpIssuerName;
    }

    public void setTotpIssuerName(String totpIssuerName) {
        this.totpIssuerName = totpIssuerName;
    }

    @Override
    public  String getTotpAccoutName() {
        return totpAccountName;
    }

    @Override
    public boolean isInvisiblePassword() {
        return invisiblePassword;
    }

    @Override
    public boolean isSharedPassword() {
        return sharedPassword;
    }

    @Override
    public void setInvisiblePassword(boolean invisible) {
        invisiblePassword = invisible;
    }

    @Override
    public void setPasswordShared(boolean isPasswordShared) {
        sharedPassword = isPasswordShared;
    }

    @Override
    public boolean hasCredentialData() {
        // True when a user name or a password is present. Mail or mobile alone do not count.
        return !TextUtils.isEmpty(getUserName()) || !TextUtils.isEmpty(getPasssword());
    }

    public void setTotpAccountName(String totpAccountName) {
        this.totpAccountName = totpAccountName == null? "" : totpAccountName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the parcel constructor, so adding a field means
        // changing both places.
        dest.writeLong(dbIndex);
        dest.writeString(appId);
        dest.writeString(appVersion);
        dest.writeString(userName);
        dest.writeString(mailId);
        dest.writeString(mobileNo);
        dest.writeString(password);
        dest.writeString(pswd);
        dest.writeString(notes);
        dest.writeString(totpIssuerName);
        dest.writeString(totpAccountName);
        dest.writeTypedList(this.trustedApps);
        dest.writeParcelable(this.appDetails, flags);
        dest.writeStringList(this.trustedDomains);
    }

    // No-op: the id is computed in getId()
    public void setId(String id) {

    }

    /**
     * Parcelable requires this public static CREATOR. It rebuilds instances through the protected
     * parcel constructor.
     */
    public static final Creator<UserCredential> CREATOR = new Creator<UserCredential>() {
        @Override
        public UserCredential createFromParcel(Parcel in) {
            return new UserCredential(in);
        }

        @Override
        public UserCredential[] newArray(int size) {
            return new UserCredential[size];
        }
    };

    public void setTrustedApps(List<TrustedApp> trustedApps) {
        // Keeps the caller's list itself, so later changes to that list show through
        // getTrustedApps and in the parcel.
        this.trustedApps = trustedApps;
    }

    public void setTrustedDomains(List<String> trustedDomains) {
        this.trustedDomains = trustedDomains;
    }

    @Override
    public List<TrustedApp> getTrustedApps() {
        return this.trustedApps;
    }

    @Override
     public List<String> getTrustedDomains() {
        return this.trustedDomains;
    }

    // No-op: the id is computed in getId()
    public void setAppId(String appId) {

    }


}
