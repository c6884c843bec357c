/*
 * Gives SocialLoginBase the register endpoint and a request body wrapping an encrypted access
 * token. getRequestJSONFromToken puts the token in an access_token object, encrypts its JSON text
 * with TextCipher and places the result under request_data.
 */
package com.selrelor.secureid.secureid.api;

import com.selrelor.logging.Logger;
import com.selrelor.common_constants.AppConstants;
import com.selrelor.sync.util.TextCipher;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookRegisterApi extends SocialLoginBase {
    private static final String TAG = "f";

    public FacebookRegisterApi() {
    }

    @Override
    public JSONObject getRequestJSONFromToken(String token) {
        JSONObject object = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            object.put("access_token", token);
            // Only a placeholder is logged, so the token itself never reaches the log.
            Logger.d(TAG, "plain data to be sent to presenter: [access_token hidden]");
            String encyptedData = TextCipher.encryptText(object.toString());
            jsonObject.put("request_data", encyptedData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String getUrl() {
        return AppConstants.ApiUrls.URL_FACEBOOK_REGISTER;
    }
}
