/*
 * Builds the encrypted registration request for a Google ID token: the token goes into a small
 * JSON object whose text is encrypted with TextCipher and stored under "request_data", while
 * getUrl returns the Google register endpoint constant.
 */
package com.selrelor.secureid.secureid.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.selrelor.logging.Logger;
import com.selrelor.common_constants.AppConstants;
import com.selrelor.sync.util.TextCipher;

public class GoogleRegisterPresenter extends SocialLoginBase {

    private static final String TAG = "n" ;

    @Override
    public JSONObject getRequestJSONFromToken(String idToken) {

        JSONObject plainData = new JSONObject();
        JSONObject postData = new JSONObject();

        try {
            plainData.put("id_token", idToken);
            Logger.d(TAG, "plain data to be sent to presenter: " + plainData.toString());

            postData.put("request_data", TextCipher.encryptText(plainData.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postData;
    }

    @Override
    public String getUrl() {
        return AppConstants.ApiUrls.URL_GOOGLE_REGISTER;
    }

}
