package com.selrelor.app;

/**
 * What the password manager needs from the app controller: the app's request queue.
 */
public interface AppControllerApi {

    <T> void addToRequestQueue(com.android.volley.Request<T> req, String tag);
}
