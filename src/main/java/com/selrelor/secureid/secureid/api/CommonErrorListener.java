/*
 * Volley error listener that retries requests failing with an SSL peer verification error and
 * passes every other error to handleError. Subclasses supply retryRequest, which should resend
 * with this same listener so the counter persists, and handleError. When the retries run out, the
 * counter is reset and the failure goes to the controller's SSL handler instead of handleError.
 */
package com.selrelor.secureid.secureid.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selrelor.logging.Logger;
import com.selrelor.secureid.app.AppController;

import javax.net.ssl.SSLPeerUnverifiedException;

public abstract class CommonErrorListener implements Response.ErrorListener {
    private int retryCount = 0;
    private String merchantId;
    private String url;

    public CommonErrorListener(String merchantId, String url) {
        this.merchantId = merchantId;
        this.url = url;
    }

    abstract void retryRequest();

    @Override
    public void onErrorResponse(VolleyError error) {
        String TAG = "CommonErrorListener";
        Logger.d(TAG, "printing satck trace");

        error.printStackTrace();

        if (error.getCause() instanceof SSLPeerUnverifiedException) {
            // Counts 0, 1 and 2 lead to a retry, so the fourth SSL failure seen by this listener
            // is escalated. The reset lets a later failure start over.
            if (retryCount < 3) {
                Logger.e(TAG, "onErrorResponse SSLPeerUnverifiedException - retrying count - " + retryCount);
                retryCount++;
                retryRequest();
            } else {
                Logger.e(TAG, "onErrorResponse SSLPeerUnverifiedException - NOT retrying count - " + retryCount);
                retryCount = 0;
                AppController.getInstance().handleSSLException(merchantId,url,error.getMessage());

            }

        } else {
            handleError(error);
        }
    }

    abstract void handleError(VolleyError error);
}
