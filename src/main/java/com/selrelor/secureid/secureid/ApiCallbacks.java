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
         * Reports whether the call succeeded, together with its message, the merchant's device id
         * and the response content.
         */
        void onResultOfCallback(boolean isSuccess, String message, String merchantDeviceId, Object content);
    }
}
