/*
 * Holds the header's app name, icon URL and title along with two visibility ints, and renders them
 * as a JSON string through toString, which UIState nests under its header key when it is logged.
 * Name and title start with fixed text until a setter replaces them.
 */
package com.selrelor.passwordmanager.addcredential;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public final class HeaderUIItem {
    private String appName = "Gmail";
    private String iconUrl;
    private String title = "Let's Configure Gmail for you";
    private int moreAppsBtnVisibility;
    private int editAppNameIconVisibility;

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getAppName() {
        return this.appName;
    }

    public final String getIconUrl() {
        return this.iconUrl;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Stores 0 when shown and 8 when hidden; the int field starts at 0, so before any call the
     * getter reports the same value as show=true.
     */
    public final void setShowMoreApps(boolean show) {
        this.moreAppsBtnVisibility = show ? 0 : 8;
    }

    public final void setShowEditAppNameIcon(boolean show) {
        this.editAppNameIconVisibility = show ? 0 : 8;
    }

    public final int getMoreAppsBtnVisibility() {
        return this.moreAppsBtnVisibility;
    }

    public final int getEditAppNameIconVisibility() {
        return this.editAppNameIconVisibility;
    }


    /**
     * The show* keys carry the stored visibility ints rather than booleans. A JSONException is
     * printed and the partly filled object is still returned; a null iconUrl leaves that key
     * absent.
     */
    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("appName", appName);
            json.put("iconUrl", iconUrl);
            json.put("showEditAppNameIcon", getEditAppNameIconVisibility());
            json.put("showMoreApps", getMoreAppsBtnVisibility());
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
}
