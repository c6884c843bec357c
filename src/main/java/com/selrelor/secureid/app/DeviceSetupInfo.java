/*
 * Holds the values gathered while setting up a device and carries them between Android components
 * as a Parcelable. These are merchant account details, the device name, the user type, the IMEI
 * and location flags, user identity, codes, key and hash strings, and coordinates. Values go in
 * through setters, with the two flags parsed from strings, and come back out through getters.
 * writeToParcel and the Parcel constructor reached through CREATOR must keep the same field order
 * and types, because a Parcel is read back strictly in the order it was written.
 */
package com.selrelor.secureid.app;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceSetupInfo implements Parcelable {

    private static final String TAG = "a";

    /**
     * Starts as an empty AccountInfo so toString works on a fresh object; if
     * setMerchantDetialsInfo stores null here, toString throws a NullPointerException.
     */
    public AccountInfo mMerchantDetailsInfo = new AccountInfo();
    private String deviceName;
    private int userType;
    private boolean imeiRequired;
    private boolean deviceLocationRequired;
    private String userId;
    private String otp;
    private String inviteCode;
    private String rsKey;
    private String finalSaltKey;
    private String hash;
    private String userIdentityForHashGeneration;
    private String latitude;
    private String longitude;
    /**
     * Stays 0 unless setApiSetupType is called, and it is the last value written to and read from
     * the Parcel.
     */
    private int apiSetupType = 0;

    /**
     * Default Empty Constructor.
     */
    public DeviceSetupInfo() {

    }

    /**
     * Rebuilds the object by reading values in exactly the order writeToParcel writes them;
     * adding, removing or reordering a field on one side only shifts every later read onto the
     * wrong value.
     */
    protected DeviceSetupInfo(Parcel in) {
        // AccountInfo's own class loader is passed so the nested Parcelable's class can be found
        // while unmarshalling.
        mMerchantDetailsInfo = in.readParcelable(AccountInfo.class.getClassLoader());
        deviceName = in.readString();
        userType = in.readInt();
        // Booleans travel as one byte each; any non-zero byte reads back as true, matching the 1
        // or 0 written below.
        imeiRequired = in.readByte() != 0;
        deviceLocationRequired = in.readByte() != 0;
        userId = in.readString();
        otp = in.readString();
        inviteCode = in.readString();
        rsKey = in.readString();
        finalSaltKey = in.readString();
        hash = in.readString();
        userIdentityForHashGeneration = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        apiSetupType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mMerchantDetailsInfo, flags);
        dest.writeString(deviceName);
        dest.writeInt(userType);
        dest.writeByte((byte) (imeiRequired ? 1 : 0));
        dest.writeByte((byte) (deviceLocationRequired ? 1 : 0));
        dest.writeString(userId);
        dest.writeString(otp);
        dest.writeString(inviteCode);
        dest.writeString(rsKey);
        dest.writeString(finalSaltKey);
        dest.writeString(hash);
        dest.writeString(userIdentityForHashGeneration);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeInt(apiSetupType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to recreate single instances and arrays from a Parcel; createFromParcel
     * delegates to the protected constructor.
     */
    public static final Creator<DeviceSetupInfo> CREATOR = new Creator<DeviceSetupInfo>() {
        @Override
        public DeviceSetupInfo createFromParcel(Parcel in) {
            return new DeviceSetupInfo(in);
        }

        @Override
        public DeviceSetupInfo[] newArray(int size) {
            return new DeviceSetupInfo[size];
        }
    };

    /**
     * Includes only the device name, user type, the two flags and the merchant details; the
     * identity, codes, keys, hash and coordinates are left out of the text.
     */
    @Override
    public String toString() {
        StringBuilder myBuilder = new StringBuilder();
        myBuilder.append("mDeviceName : ").append(deviceName)
                .append(", mUserType : ").append(userType)
                .append(", mIsIMEIRequired : ").append(imeiRequired)
                .append(", mIsDeviceLocationRequired : ").append(deviceLocationRequired)
                .append(", merchantDetailsInfo : ").append(mMerchantDetailsInfo.toString());
        return myBuilder.toString();
    }

    public void setMerchantDetialsInfo(AccountInfo inMerchantDetailsInfo) {
        this.mMerchantDetailsInfo = inMerchantDetailsInfo;
    }

    public void setDevceiName(String inDeviceName) {
        this.deviceName = inDeviceName;
    }

    public void setUserType(int inUserType) {
        this.userType = inUserType;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so null, empty text, "1"
     * or "yes" all leave the flag false.
     */
    public void setIsIMEIRequired(String inIsIMEIRequired) {
        this.imeiRequired = Boolean.parseBoolean(inIsIMEIRequired);
    }

    /**
     * Follows the same parsing rule as setIsIMEIRequired: "TRUE" sets the flag, while "1" clears
     * it.
     */
    public void setIsDeviceLocationRequired(String inIsDeviceLocationRequired) {
        this.deviceLocationRequired = Boolean.parseBoolean(inIsDeviceLocationRequired);
    }

    public void setUserId(String inUserId) {
        this.userId = inUserId;
    }

    public void setOTP(String inOTP) {
        this.otp = inOTP;
    }

    public void setInviteCode(String inInviteCode) {
        this.inviteCode = inInviteCode;
    }

    public void setRsKey(String inKey) {
        this.rsKey = inKey;
    }

    public void setFinalSaltKey(String inKey) {
        this.finalSaltKey = inKey;
    }

    public void setHash(String inHash) {
        this.hash = inHash;
    }

    public void setUserIdentityForHashGeneration(String inUserIdentity) {
        this.userIdentityForHashGeneration = inUserIdentity;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getUserType() {
        return userType;
    }

    public boolean getIsIMEIRequired() {
        return imeiRequired;
    }

    public boolean getIsDeviceLoactionRequired() {
        return deviceLocationRequired;
    }

    public String getUserId() {
        return userId;
    }

    public String getOTP() {
        return otp;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getRsKey() {
        return rsKey;
    }

    public String getFinalSaltKey() {
        return finalSaltKey;
    }

    public String getHash() {
        return hash;
    }

    public String getUserIdentityForHashGeneration() {
        return userIdentityForHashGeneration;
    }

    /**
     * Coordinates are kept as the strings passed in, with no parsing or range check.
     */
    public void setLatitude(String inLatotude) {
        this.latitude = inLatotude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLongitude(String inLongitude) {
        this.longitude = inLongitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setApiSetupType(int inApiSetupType) {
        this.apiSetupType = inApiSetupType;
    }

    public int getApiSetupType() {
        return apiSetupType;
    }


}
