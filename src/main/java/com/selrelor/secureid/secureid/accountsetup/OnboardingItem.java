/*
 * Holds the data for one onboarding page: a title, an image resource id and a description that, as
 * a CharSequence, can carry styled text. The fields are public and also have setters and getters.
 */
package com.selrelor.secureid.secureid.accountsetup;

public final class OnboardingItem {
    public String title;

    public int imgResourceId;

    public CharSequence description;

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setImgResourceId(int imgResourceId) {
        this.imgResourceId = imgResourceId;
    }

    public final void setDescription(CharSequence description) {
        this.description = description;
    }

    public final String getTitle() {
        return title;
    }

    public final int getImgResourceId() {
        return imgResourceId;
    }

    public final CharSequence getDescription() {
        return description;
    }
}
