/*
 * Holds one observable error message per form field (app name, username, password, URL), each
 * starting as null, so bound layouts can show or clear it. The setters use LiveData.setValue, so
 * they must be called on the main thread. The getters return the live objects themselves, so
 * callers can observe them or set them directly.
 */
package com.selrelor.passwordmanager.addcredential;

import androidx.lifecycle.MutableLiveData;

public final class CredentialErrorState {


    private final MutableLiveData<String> appNameError = new MutableLiveData<>(null);
    private final MutableLiveData<String> userNameError = new MutableLiveData<>(null);
    private final MutableLiveData<String> pswdError = new MutableLiveData<>(null);
    private final MutableLiveData<String> urlError = new MutableLiveData<>(null);

    public final MutableLiveData<String> getAppNameError() {
        return appNameError;
    }

    public final void setAppNameError(String error) {
        appNameError.setValue(error);
    }

    public final MutableLiveData<String> getUserNameError() {
        return userNameError;
    }

    public final void setUserNameError(String error) {
        userNameError.setValue(error);
    }

    public final MutableLiveData<String> getPswdError() {
        return pswdError;
    }

    public final void setPswdError(String error) {
        pswdError.setValue(error);
    }

    public final MutableLiveData<String> getUrlError() {
        return urlError;
    }

    public final void setUrlError(String error) {
        urlError.setValue(error);
    }

    /**
     * Resets all four fields, and observers of each field are notified with null.
     */
    public final void clear() {
        setAppNameError(null);
        setUserNameError(null);
        setPswdError(null);
        setUrlError(null);
    }

}
