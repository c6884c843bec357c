/*
 * Holds one account's enrollment data as a Parcelable so it can be passed between Android
 * components: phone number parts, mail id, merchant server address pieces, certificate file names,
 * key and activation strings, a device identifier, the fcm value and user type values. Most
 * members only get or set one field. A few derive values: a "+"-prefixed phone number, a port
 * choice between the SSL and HTTP ports, URLs built from base URL, port and append path, and a
 * substring check on the base URL. Parceling depends on writeToParcel and the Parcel constructor
 * handling the fields in the same order.
 */
package com.selrelor.secureid.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class  AccountInfo implements Parcelable{
    /**
     * Parceled separately from countryCode and nationalNo; getMobile_no builds its number from
     * those two fields, not from this one.
     */
    private String mobileNoWithCountryCode;
    private String nationalNo;
    private String countryCode;
    private String mailId;
    private String merchantId;
    private String merchantBaseUrl;
    private String merchantName;
    private String merchantLogoUrl;
    private String appendUrl;
    private String merchantDeviceId;
    /**
     * Held as text, not a number; getPort returns it instead of merchantPortHttp whenever it is
     * non-empty.
     */
    private String sslPort;
    private String clientCertificationFileName ;
    private String caChainCertificationFileName;
    /**
     * Port used by getFinalNonSSLUrl, and by getPort as the fallback when sslPort is null or
     * empty.
     */
    private String merchantPortHttp;
    private String merchantTestUrl;
    /**
     * This flag and setupThroughInviteCode are the only non-String fields, and each travels
     * through the parcel as a single byte.
     */
    private boolean isTestCompleted;
    private String userId;
    private String sharedSecretKey;
    private String mobilePublicKey;
    /**
     * Kept as a string; nothing in this class parses or compares it.
     */
    private String expiredTime;
    private boolean setupThroughInviteCode;
    private String idActivation,activationToken;
    private String merchantTag;
    private String userType;
    private String deviceUniqueIdentifier;
    private String fcm;
    private String userTypeInString;
    private final static String TAG = "d";

  /**
   * Every field except userType starts as an empty string or false, so those getters return
   * non-null until a setter stores null; getUserType returns null until setUserType is called.
   */
  public AccountInfo() {
      mobileNoWithCountryCode = "";
      nationalNo = "";
      countryCode = "";
      mailId = "";
      merchantId = "";
      merchantBaseUrl = "";
      merchantName = "";
      merchantLogoUrl = "";
      appendUrl = "";
      merchantDeviceId = "";
      sslPort = "";
      clientCertificationFileName = "";
      caChainCertificationFileName = "";
      merchantPortHttp = "";
      merchantTestUrl = "";
      isTestCompleted = false;
      userId = "";
      sharedSecretKey = "";
      mobilePublicKey = "";
      expiredTime = "";
      setupThroughInviteCode = false;
      idActivation = "";
      activationToken = "";
      merchantTag = "";
      deviceUniqueIdentifier = "";
      fcm = "";
      userTypeInString = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only shifts every later read onto the wrong value. readString returns
     * null for a field written as null, replacing the empty default assigned above.
     */
    protected AccountInfo(Parcel in) {
        mobileNoWithCountryCode = "";
        nationalNo = "";
        countryCode = "";
        mailId = "";
        merchantId = "";
        merchantBaseUrl = "";
        merchantName = "";
        merchantLogoUrl = "";
        appendUrl = "";
        merchantDeviceId = "";
        sslPort = "";
        clientCertificationFileName = "";
        caChainCertificationFileName = "";
        merchantPortHttp = "";
        merchantTestUrl = "";
        isTestCompleted = false;
        userId = "";
        sharedSecretKey = "";
        mobilePublicKey = "";
        expiredTime = "";
        setupThroughInviteCode = false;
        idActivation = "";
        activationToken = "";
        merchantTag = "";
        deviceUniqueIdentifier = "";
        fcm = "";
        userTypeInString = "";

        mobileNoWithCountryCode = in.readString();
        nationalNo = in.readString();
        countryCode = in.readString();
        mailId = in.readString();
        merchantId = in.readString();
        merchantBaseUrl = in.readString();
        merchantName = in.readString();
        merchantLogoUrl = in.readString();
        appendUrl = in.readString();
        merchantDeviceId = in.readString();
        sslPort = in.readString();
        clientCertificationFileName = in.readString();
        caChainCertificationFileName = in.readString();
        merchantPortHttp = in.readString();
        merchantTestUrl = in.readString();
        // Rebuilt from the byte written by writeToParcel: 1 reads as true, 0 as false.
        isTestCompleted = in.readByte() != 0;
        userId = in.readString();
        sharedSecretKey = in.readString();
        mobilePublicKey = in.readString();
        expiredTime = in.readString();
        setupThroughInviteCode = in.readByte() != 0;
        idActivation = in.readString();
        activationToken = in.readString();
        merchantTag= in.readString();
        userType= in.readString();
        deviceUniqueIdentifier= in.readString();
        fcm= in.readString();
        userTypeInString= in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors; every field is written as a string or
        // a byte.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mobileNoWithCountryCode);
        dest.writeString(nationalNo);
        dest.writeString(countryCode);
        dest.writeString(mailId);
        dest.writeString(merchantId);
        dest.writeString(merchantBaseUrl);
        dest.writeString(merchantName);
        dest.writeString(merchantLogoUrl);
        dest.writeString(appendUrl);
        dest.writeString(merchantDeviceId);
        dest.writeString(sslPort);
        dest.writeString(clientCertificationFileName);
        dest.writeString(caChainCertificationFileName);
        dest.writeString(merchantPortHttp);
        dest.writeString(merchantTestUrl);
        dest.writeByte((byte) (isTestCompleted ? 1 : 0));
        dest.writeString(userId);
        dest.writeString(sharedSecretKey);
        dest.writeString(mobilePublicKey);
        dest.writeString(expiredTime);
        dest.writeByte((byte) (setupThroughInviteCode ? 1 : 0));
        dest.writeString(idActivation);
        dest.writeString(activationToken);
        dest.writeString(merchantTag);
        dest.writeString(userType);
        dest.writeString(deviceUniqueIdentifier);
        dest.writeString(fcm);
        dest.writeString(userTypeInString);
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel, so it must
     * stay public, static and final.
     */
    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            // The new array holds only nulls; the framework uses it when unparceling arrays of
            // this type.
            return new AccountInfo[size];
        }
    };

    @Override
    public String toString(){
        // Returns Object's default class-name-and-hash form, so no field values, including the key
        // and token strings, appear in the output.
        return super.toString();
    }

   public String getMobileNoWithCountryCode() {
     return mobileNoWithCountryCode;
    }

    public String getMobile_no() {
        // Returns an empty string when countryCode is null, empty or the literal text "null";
        // otherwise it prefixes "+" and appends nationalNo. For example, countryCode "44" and
        // nationalNo "12345" give "+4412345".
        if (TextUtils.equals(countryCode, "null") || TextUtils.isEmpty(countryCode)) {
            return "";
        } else {
            return "+" + countryCode + nationalNo;
        }
    }

    public String getmNationalNo() {
        return nationalNo;
    }

    public void setMobileNumberWithCountryCode(String mobileNoWithCountryCode) {
        this.mobileNoWithCountryCode = mobileNoWithCountryCode;
    }

    public void setmNationalNo(String mNationalNo) {
        this.nationalNo = mNationalNo;
    }

    public String getmCountryCode() {
        return countryCode;
    }

    public void setmCountryCode(String mCountryCode) {
        this.countryCode = mCountryCode;
    }

    public String getmMailId() {
        return mailId;
    }

    public void setmMailId(String mMailId) {
        this.mailId = mMailId;
    }

    public String getmMerchantId() {
        return merchantId;
    }

    public void setmMerchantId(String mMerchantId) {
        this.merchantId = mMerchantId;
    }

    public String getmMerchantBaseUrl() {
        return merchantBaseUrl;
    }

    public void setmMerchantBaseUrl(String mMerchantBaseUrl) {
        this.merchantBaseUrl = mMerchantBaseUrl;
    }

    public String getmMerchantName() {
        return merchantName;
    }

    public void setmMerchantName(String mMerchantName) {
        this.merchantName = mMerchantName;
    }

    public String getmMerchantLogoUrl() {
        return merchantLogoUrl;
    }

    public void setmMerchantLogoUrl(String mMerchantLogoUrl) {
        this.merchantLogoUrl = mMerchantLogoUrl;
    }

    public String getmAppendUrl() {
        return appendUrl;
    }

    public void setmAppendUrl(String mAppendUrl) {
        this.appendUrl = mAppendUrl;
    }

    public String getmMerchantDeviceId() {
        return merchantDeviceId;
    }
    public void setmMerchantDeviceId(String mMerchantDeviceId) {
        this.merchantDeviceId = mMerchantDeviceId;
    }

    public String getmSSLPort() {
        return sslPort;
    }

    public void setmSSLPort(String mSSLPort) {
        this.sslPort = mSSLPort;
    }

    public String getClient_Certification_file_name() {
        return   clientCertificationFileName;
    }

    public boolean isSaasAccount (){
        // A plain substring test, so the host text may appear anywhere in the base URL; the base
        // URL must be non-null because contains is called on it.
        return getmMerchantBaseUrl().contains("cloudvendor.example");
    }

    public String getFinalNonSSLUrl () {
       // Concatenates without checks: base "B", HTTP port "8080" and append path "/api" give
       // "B:8080/api"; an empty port leaves a bare ":" before the path.
       return  getmMerchantBaseUrl() + ":" + getmMerchantPortHttp() + getmAppendUrl() ;
    }

    public void setClient_Certification_file_name(String clientCertificationFileName) {
        this.clientCertificationFileName = clientCertificationFileName;
    }

    public String getmCAChainCertificationFileName() {
        return caChainCertificationFileName;
    }

    public String getMerchantTag() {
        return merchantTag;
    }

    public void setMerchantTag(String merchantTag) {
        this.merchantTag = merchantTag;
    }

    public void setmCAChainCertificationFileName(String mCAChainCertificationFileName) {
        this.caChainCertificationFileName = mCAChainCertificationFileName;
    }

    public String getmMerchantPortHttp() {
        return merchantPortHttp;
    }

    public void setmMerchantPortHttp(String mMerchantPortHttp) {
        this.merchantPortHttp = mMerchantPortHttp;
    }

    public String getmMerchantTestUrl() {
        return merchantTestUrl;
    }

    public void setmMerchantTestUrl(String mMerchantTestUrl) {
        this.merchantTestUrl = mMerchantTestUrl;
    }

    public boolean getis_Test_Completed() {
        return isTestCompleted;
    }

    public String getFinalUrlForOrg() {
        // Same shape as getFinalNonSSLUrl, but the port comes from getPort. For example, base "B",
        // sslPort "443" and append path "/api" give "B:443/api".
        return  getmMerchantBaseUrl() + ":" + getPort() + getmAppendUrl() ;
    }
    public String getPort() {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the HTTP port:
        // sslPort "" with merchantPortHttp "80" returns "80".
        if (TextUtils.isEmpty(getmSSLPort())) {
            return getmMerchantPortHttp();
        } else
            return getmSSLPort();
    }

    public String getmUserId() {
        return userId;
    }

    public String getIdActivation() {
        return idActivation;
    }

    public String getActivationToken() {
        return activationToken;
    }

    public void setmUserId(String mUserId) {
        this.userId = mUserId;
    }

    public String getSharedSecretKey() {
        return sharedSecretKey;
    }

    public void setSharedSecretKey(String sharedSecretKey) {
        this.sharedSecretKey = sharedSecretKey;
    }

    public String getMobilePublicKey() {
        return mobilePublicKey;
    }

    public void setMobilePublicKey(String mobilePublicKey) {
        this.mobilePublicKey = mobilePublicKey;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }

    public boolean isSetupThroughInviteCode() {
        return setupThroughInviteCode;
    }

    /**
     * Takes a boxed Boolean; passing null throws NullPointerException when it is unboxed into the
     * primitive field.
     */
    public void setmIsTestCompleted(Boolean mIsTestCompleted) {
        this.isTestCompleted = mIsTestCompleted;
    }

    public void setIsSetupThroughInviteCode(boolean setupThroughInviteCode) {
        this.setupThroughInviteCode = setupThroughInviteCode;
    }
    public void setUserType(String userType){
      this.userType = userType;
    }

    public String getUserType(){
        return userType;
    }

    public void setDeviceUniqueIdentifier(String deviceUniqueIdentifier){
        this.deviceUniqueIdentifier = deviceUniqueIdentifier;
    }

    public String getDeviceUniqueIdentifier(){
        return deviceUniqueIdentifier;
    }
    public void setFcm(String fcm){
        this.fcm = fcm;
    }

    public String getFcm(){
        return fcm;
    }

    public void setIdActivation(String idActivation){
        this.idActivation = idActivation;
    }
    public void setActivationToken(String activationToken){
        this.activationToken = activationToken;
    }

    /**
     * Independent of userType: each has its own setter, getter and parcel slot.
     */
    public void setmUserTypeInString(String userTypeInString) {
        this.userTypeInString = userTypeInString;
    }

    public String getUserTypeInString() {
        return userTypeInString;
    }



}
