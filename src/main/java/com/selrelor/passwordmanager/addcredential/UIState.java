/*
 * Snapshot of what the add-credential sheet displays: a header item, visibility ints for the
 * header, back-navigation icon and bottom action button, the credential being edited and a
 * password strength value. NewCredentialSheet receives it through LiveData, binds it to the layout
 * and passes it to the pager adapter; toString gives a JSON summary for logging.
 */
package com.selrelor.passwordmanager.addcredential;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.UserCredential;

import org.json.JSONException;
import org.json.JSONObject;

public final class UIState {
    public static final String VIEW_TYPE_ENTER_APP_NAME = "view_enter_app_name";
    public static final String VIEW_TYPE_ENTER_USER_NAME = "view_enter_user_name";
    public static final String VIEW_TYPE_ENTER_PSWD = "view_enter_pswd";
    public static final String VIEW_TYPE_SETUP_TOTP = "view_setup_totp";
    public static final String VIEW_TYPE_ENTER_APP_URL = "view_enter_app_url";
    private HeaderUIItem headerUIItem;
    private int headerVisibility;
    private int navIconVisibility;
    private int bottomActionBtnVisibility;
    private PasswordEntry userCredential;
    private int passwordStrength;

    /**
     * The header is stored as its own JSON text, so it appears as an escaped string rather than a
     * nested object; the credential and headerVisibility are left out.
     */
    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("header", headerUIItem.toString());
            json.put("showNavToPrevPageIcon", getNavIconVisibility());
            json.put("showBottomActionBtn", getBottomActionBtnVisibility());
            json.put("passwordStrength", passwordStrength);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        return toJson().toString();
    }


    /**
     * True when there is no credential, no app details on it, or the app name is null or empty, so
     * the app-name step cannot be skipped.
     */
    public boolean shouldShowEnterAppNameFirst() {
        return userCredential == null || userCredential.getAppDetailsEntity() == null ||
                (TextUtils.isEmpty(userCredential.getAppDetailsEntity().getAppName()));
    }

    public HeaderUIItem getHeaderUIItem() {
        return headerUIItem;
    }

    public void setHeaderUIItem(HeaderUIItem headerUIItem) {
        this.headerUIItem = headerUIItem;
    }

    /**
     * The field is typed PasswordEntry but returned as UserCredential, so setUserCredential must
     * be given a UserCredential or this cast throws ClassCastException.
     */
    public UserCredential getUserCredential() {
        return (UserCredential) userCredential;
    }

    public void setUserCredential(PasswordEntry userCredential) {
        this.userCredential = userCredential;
    }

    public int getHeaderVisibility() {
        return headerVisibility;
    }

    /**
     * Visibility setters take a boolean and store View.VISIBLE or View.GONE, letting the binding
     * feed the int straight to a view.
     */
    public void setHeaderVisibility(boolean show) {
        this.headerVisibility = show ? View.VISIBLE : View.GONE;
    }

    public int getNavIconVisibility() {
        return navIconVisibility;
    }

    public void setNavIconVisibility(boolean show) {
        this.navIconVisibility = show ? View.VISIBLE : View.GONE;
    }

    public int getBottomActionBtnVisibility() {
        return bottomActionBtnVisibility;
    }

    public void setBottomActionBtnVisibility(boolean show) {
        this.bottomActionBtnVisibility = show ? View.VISIBLE : View.GONE;
    }

    public int getPasswordStrength() {
        return passwordStrength;
    }

    public void setPasswordStrength(int passwordStrength) {
        this.passwordStrength = passwordStrength;
    }


}
