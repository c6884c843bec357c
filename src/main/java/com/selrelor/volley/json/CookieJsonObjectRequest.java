/*
 * Volley JSON request that attaches a Cookie header taken from the overridable setCookie hook and
 * logs whether responses carry set-cookie. Constructors accept form params (returned by
 * getParams), a JSONObject body, a String body sent as UTF-8, or no body; params is null for all
 * but the first. getHeaders puts the hook's cookie ahead of any existing Cookie value, and
 * response parsing is left to JsonObjectRequest.
 */
package com.selrelor.volley.json;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selrelor.logging.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CookieJsonObjectRequest extends JsonObjectRequest {

    private final Map<String, String> params;

    public CookieJsonObjectRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, (JSONObject) null, listener, errorListener);
        this.params = params;
    }

    public CookieJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        params = null;
    }

    /**
     * A body given as text; volley's JsonObjectRequest takes only a JSONObject body.
     */
    private String requestBody;

    public CookieJsonObjectRequest(int method, String url, String jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, (JSONObject) null, listener, errorListener);
        params = null;
        requestBody = jsonRequest;
    }

    @Override
    public byte[] getBody() {
        // A String body given to the third constructor takes precedence over the null JSONObject
        // passed to the superclass.
        return requestBody == null ? super.getBody() : requestBody.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public CookieJsonObjectRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, (JSONObject) null, listener, errorListener);
        params = null;
    }

    @Override
    public final Map<String, String> getParams() {
        return params;
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String cookie = "";
        Logger.d("GIJSONObjectRequest", "request url: " + getUrl() + " cookie in response: "
                + (response.headers.get("set-cookie") != null ? "present" : "none"));
        Map<String, String> responseHeaders = response.headers;
        if (responseHeaders.containsKey("set-cookie")) {
            cookie = responseHeaders.get("set-cookie");
            if (cookie.length() > 0) {
                String[] splitCookie = cookie.split(";");
            }
        }
        // Only logging happens above; parsing and cache headers come from JsonObjectRequest.
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // take headers from requests
        Map<String, String> headers = super.getHeaders();
        // Volley's default getHeaders returns an immutable empty map, so it is swapped for a
        // HashMap before anything is put into it.
        if (headers == null
                || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        // forward the cookie along
        String cookie = setCookie();
        // A null or empty value from setCookie leaves headers untouched, and the default hook
        // returns an empty string, so no Cookie header is added.
        if (cookie != null && cookie.length() > 0) {
            // add cookie header
            StringBuilder sb = new StringBuilder();
            sb.append(cookie);

            // Example: setCookie returns a=1 and headers already hold Cookie b=2, giving Cookie
            // a=1; b=2.
            if (headers.containsKey("Cookie")) {
                sb.append("; ");
                sb.append(headers.get("Cookie"));
            }
            headers.put("Cookie", sb.toString());
        }
        Logger.d("GIJSONObjectRequest", "cookie in request: "
                + (headers.get("Cookie") != null ? "present" : "none"));
        return headers;
    }

    /**
     * Hook for subclasses to supply the outgoing cookie string; getHeaders calls it each time
     * headers are built.
     */
    public String setCookie() {
        return "";
    }

}
