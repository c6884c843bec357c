/*
 * Volley JSON request that asks servers for compressed responses and inflates gzip bodies before
 * parsing them into a JSONObject. getHeaders replaces any inherited headers with a single
 * Accept-Encoding header. parseNetworkResponse checks Content-Encoding and runs gunzip when it
 * says gzip. Every decoding or JSON failure is returned as a ParseError rather than thrown. A
 * request body can be given as a String, which getBody sends as UTF-8 in place of a JSONObject
 * body.
 */
package com.selrelor.volley.gzip;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GzipJsonObjectRequest extends JsonObjectRequest {
    /**
     * A body given as text; volley's JsonObjectRequest takes only a JSONObject body.
     */
    private String requestBody;

    public GzipJsonObjectRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, (JSONObject) null, listener, errorListener);
        this.requestBody = requestBody;
    }

    @Override
    public byte[] getBody() {
        // A null requestBody, which every constructor except the first leaves, falls back to
        // JsonObjectRequest's own body handling.
        return requestBody == null ? super.getBody() : requestBody.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public GzipJsonObjectRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public GzipJsonObjectRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, (JSONObject) null, listener, errorListener);
    }

    public GzipJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public GzipJsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    /**
     * Inflates a whole gzip payload in memory, reading 8 KB chunks until the stream reports -1;
     * corrupt or non-gzip input throws IOException.
     */
    private static byte[] gunzip(byte[] data) throws IOException {
        ByteArrayOutputStream os = null;
        try {
            InputStream is = new GZIPInputStream(new ByteArrayInputStream(data));
            int size = 0;
            final int CHUNK_SIZE = 1024 * 8;
            byte[] buffer = new byte[CHUNK_SIZE];
            os = new ByteArrayOutputStream();
            while ((size = is.read(buffer, 0, CHUNK_SIZE)) != -1) {
                os.write(buffer, 0, size);
            }
            return os.toByteArray();
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        String jsonString = null;

        // The charset comes from the Content-Type header, for example charset=ISO-8859-1, and
        // defaults to utf-8 when none is given.
        String charset = HttpHeaderParser.parseCharset(response.headers, "utf-8");
        Map<String, String> headers = response.headers;
        // The lookup uses the exact key Content-Encoding, so a map holding that header under
        // different letter case is treated as uncompressed.
        boolean isResponseGzip = (headers != null && !headers.isEmpty() &&
                headers.containsKey("Content-Encoding") &&
                headers.get("Content-Encoding").equalsIgnoreCase("gzip"));
        byte[] data;
        if (isResponseGzip) {
            data = null;
            // unzip response stream
            try {
                // If inflation fails, data stays null, and the null check below turns that into a
                // ParseError.
                data = gunzip(response.data);
            } catch (IOException e) {
            }
        } else {
            data = response.data;
        }

        try {
            if(data == null)
                throw new UnsupportedEncodingException("Response data null");

            jsonString =
                    new String(
                            data,
                            charset);
            return Response.success(
                    new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * add gzip header
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Inherited headers are discarded, so only Accept-Encoding is sent; any other header a
        // subclass needs has to be added here.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Encoding", "gzip,deflate");
        return headers;
    }
}
