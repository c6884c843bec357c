/*
 * Holds one imported login (app name, URL, user name and password), set field by field from a CSV
 * row and able to travel in a Parcel. Getters return "" for null or empty values, so fields left
 * unset by short rows read as empty strings.
 */
package com.selrelor.passwordmanager.import_passwords;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PasswordRecord implements Parcelable {

    private String appName;
    private String appUrl;

    private String userName;
    private String password;

    /**
     * Package-private; CsvReader creates records with it and then sets each field.
     */
    PasswordRecord() {
    }

    /**
     * Fields must be read in the order writeToParcel writes them: name, URL, user name, password.
     */
    protected PasswordRecord(Parcel in) {
        this.appName = in.readString();
        this.appUrl = in.readString();
        this.userName = in.readString();
        this.password = in.readString();
    }

    public final String getAppUrl() {
        if (TextUtils.isEmpty(appUrl) ) {
            return "";
        }
        return appUrl;
    }

    public final void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public final String getUserName() {
        if (TextUtils.isEmpty(userName) ) {
            return "";
        }
        return userName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final String getPassword() {
        if (TextUtils.isEmpty(password)) {
            return "";
        }
        return password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getAppName() {
        if (TextUtils.isEmpty(appName)) {
            return "";
        }
        return appName;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public final String toString() {
        // Only name and URL go into the JSON, so logging a record, as CsvReader does, never prints
        // the user name or password.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_name", getAppName());
            jsonObject.put("app_url", getAppUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appName);
        dest.writeString(this.appUrl);
        dest.writeString(this.userName);
        dest.writeString(this.password);
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Rebuilds records through the Parcel constructor; Android requires this static field on
     * Parcelable types.
     */
    public static final Parcelable.Creator<PasswordRecord> CREATOR = new Parcelable.Creator<PasswordRecord>() {
        @Override
        public final PasswordRecord createFromParcel(Parcel source) {
            return new PasswordRecord(source);
        }

        @Override
        public final PasswordRecord[] newArray(int size) {
            return new PasswordRecord[size];
        }
    };
}
