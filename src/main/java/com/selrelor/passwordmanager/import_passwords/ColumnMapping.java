/*
 * Holds four column indexes for the CSV fields and carries them across a Parcel as four ints.
 * writeToParcel and createFromParcel must keep the same order: app name, URL, user name, password.
 */
package com.selrelor.passwordmanager.import_passwords;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which CSV column holds the app name, URL, user name and password. -1 means no column.
 */
public class ColumnMapping implements Parcelable {

    public static final Creator<ColumnMapping> CREATOR = new Creator<ColumnMapping>() {
        @Override
        public ColumnMapping createFromParcel(Parcel in) {
            // Builds through the no-argument constructor and overwrites each field, reading ints
            // in the exact order writeToParcel wrote them; swapping two reads would silently swap
            // columns.
            ColumnMapping mapping = new ColumnMapping();
            mapping.appNameColIndex = in.readInt();
            mapping.urlColIndex = in.readInt();
            mapping.userNameColIndex = in.readInt();
            mapping.pswdColIndex = in.readInt();
            return mapping;
        }

        @Override
        public ColumnMapping[] newArray(int size) {
            return new ColumnMapping[size];
        }
    };

    /**
     * Defaults of -1 keep a fresh or partly set mapping from pointing at column 0.
     */
    private int appNameColIndex = -1;
    private int urlColIndex = -1;
    private int userNameColIndex = -1;
    private int pswdColIndex = -1;

    public int getAppNameColIndex() {
        return appNameColIndex;
    }

    /**
     * Stores the value as given; nothing checks it against the column count.
     */
    public void setAppNameColIndex(int appNameColIndex) {
        this.appNameColIndex = appNameColIndex;
    }

    public int getUrlColIndex() {
        return urlColIndex;
    }

    public void setUrlColIndex(int urlColIndex) {
        this.urlColIndex = urlColIndex;
    }

    public int getUserNameColIndex() {
        return userNameColIndex;
    }

    public void setUserNameColIndex(int userNameColIndex) {
        this.userNameColIndex = userNameColIndex;
    }

    public int getPswdColIndex() {
        return pswdColIndex;
    }

    public void setPswdColIndex(int pswdColIndex) {
        this.pswdColIndex = pswdColIndex;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only ints are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appNameColIndex);
        dest.writeInt(urlColIndex);
        dest.writeInt(userNameColIndex);
        dest.writeInt(pswdColIndex);
    }

    @Override
    public String toString() {
        return "ColumnMapping{appName=" + appNameColIndex + ", url=" + urlColIndex
                + ", userName=" + userNameColIndex + ", pswd=" + pswdColIndex + "}";
    }
}
