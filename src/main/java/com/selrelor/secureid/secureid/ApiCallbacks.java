package com.selrelor.secureid.secureid;

/**
 * Holder for callback interfaces used by API calls.
 */
public final class ApiCallbacks {

    /**
     * Callback interface for api call results
     */
    public interface ResultCallback {
        /**
         * Reports whether the call succeeded, together with its action, message and payload.
         */
        void onResultOfCallback(boolean isSuccess, String action, String message, Object data);
    }
}
