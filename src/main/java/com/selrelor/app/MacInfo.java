/*
 * Holds one linked Mac and moves it between components as a Parcelable. Identifier, random value,
 * app version and BLE flag are fixed at construction, while the name and the UUID-sent flag can
 * change later. The parcel constructor and writeToParcel must write and read the fields in the
 * same order.
 */
package com.selrelor.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A linked Mac: identifier, name, pairing random value, Mac app version and BLE support, plus
 * whether the advertisement UUID has been sent to it.
 */
public class MacInfo implements Parcelable {

    /**
     * The identifier is final; isValid decides from it alone whether the Mac can be used.
     */
    private final String macIdentifier;
    private String macName;
    private final String macRandomValue;
    private final String macAppVersionNo;
    private final boolean isMacSupportingBle;
    /**
     * Never set by the public constructors, so it starts false and changes only through
     * setIsUUIDSent or a parcel.
     */
    private boolean isUUIDSent;

    public MacInfo(String macIdentifier, String macName) {
        // The short form fills random value and app version with "" and BLE support with false.
        this(macIdentifier, macName, "", "", false);
    }

    public MacInfo(String macIdentifier, String macName, String macRandomValue, String macAppVersionNo, boolean isMacSupportingBle) {
        this.macIdentifier = macIdentifier;
        this.macName = macName;
        this.macRandomValue = macRandomValue;
        this.macAppVersionNo = macAppVersionNo;
        this.isMacSupportingBle = isMacSupportingBle;
    }

    /**
     * Reads strings and booleans in exactly the order writeToParcel writes them; reordering either
     * side shifts every later field.
     */
    protected MacInfo(Parcel in) {
        macIdentifier = in.readString();
        macName = in.readString();
        macRandomValue = in.readString();
        macAppVersionNo = in.readString();
        // Booleans travel as one byte each, with any non-zero byte read as true.
        isMacSupportingBle = in.readByte() != 0;
        isUUIDSent = in.readByte() != 0;
    }

    /**
     * Android needs this static CREATOR to rebuild MacInfo objects and arrays from a Parcel.
     */
    public static final Creator<MacInfo> CREATOR = new Creator<MacInfo>() {
        @Override
        public MacInfo createFromParcel(Parcel in) {
            return new MacInfo(in);
        }

        @Override
        public MacInfo[] newArray(int size) {
            return new MacInfo[size];
        }
    };

    public String getMacIdentifier() {
        return macIdentifier;
    }

    public String getMacName() {
        return macName;
    }

    public void setMacName(String macName) {
        this.macName = macName;
    }

    public String getMacRandomValue() {
        return macRandomValue;
    }

    public boolean getIsUUIDSent() {
        return isUUIDSent;
    }

    public void setIsUUIDSent(boolean isUUIDSent) {
        this.isUUIDSent = isUUIDSent;
    }

    /**
     * A Mac is usable when it has a non-blank identifier.
     */
    public boolean isValid() {
        // Null, "" and whitespace-only identifiers such as "  " are all invalid, because trim
        // leaves "" for the last case.
        return !TextUtils.isEmpty(macIdentifier) && !TextUtils.isEmpty(macIdentifier.trim());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(macIdentifier);
        dest.writeString(macName);
        dest.writeString(macRandomValue);
        dest.writeString(macAppVersionNo);
        // Written as 1 or 0 to match the non-zero check when reading.
        dest.writeByte((byte) (isMacSupportingBle ? 1 : 0));
        dest.writeByte((byte) (isUUIDSent ? 1 : 0));
    }

    @Override
    public String toString() {
        return "MacInfo{id=" + macIdentifier + ", name=" + macName + ", version=" + macAppVersionNo
                + ", ble=" + isMacSupportingBle + ", uuidSent=" + isUUIDSent + "}";
    }
}
