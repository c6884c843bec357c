/*
 * POST request that sends a multipart body of files and text parts and parses a JSON reply,
 * inflating it first when Content-Encoding is gzip. The constructor fills a MultipartEntity from
 * the given map. getBody serialises that entity into memory, and getBodyContentType reports its
 * multipart type with boundary, so both describe the same entity. Through CookieJsonObjectRequest
 * it also gets the Cookie header logic, while parsed JSON is handed to the listener it stores
 * itself.
 */
package com.selrelor.volley.json;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selrelor.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public final class MultipartJsonObjectRequest extends CookieJsonObjectRequest {

    private final Response.Listener<JSONObject> listener;
    /**
     * Built once in the constructor and written out again on every getBody call.
     */
    private MultipartEntity multipartBody;

    @Override
    public final void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    public MultipartJsonObjectRequest(String url, Response.ErrorListener errorListener,
                                      Response.Listener<JSONObject> listener, Map<String, Object> filesMap) {
        super(Method.POST, url, listener, errorListener);
        // init
        this.multipartBody = new MultipartEntity();
        // save listener
        this.listener = listener;
        // append params to multipart body
        for (String key : filesMap.keySet()) {
            final Object part = filesMap.get(key);
            if(part instanceof File) {
                File file = (File) part;
                Logger.d("MultipartJSONObjectRequest ", "file length - " + file.length());
                multipartBody.addPart(key, new FileBody(file));
            } else {
                try {
                    multipartBody.addPart(key, new StringBody(String.valueOf(part), Charset.forName("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    // A part whose text cannot be encoded is left out, and the remaining entries
                    // are still added.
                    VolleyLog.e("UnsupportedEncodingException");
                }
            }
        }
    }

    @Override
    public final String getBodyContentType() {
        // Includes the boundary generated by MultipartEntity; HttpClientStack puts this value in
        // Content-Type for POST requests.
        return multipartBody.getContentType().getValue();
    }

    @Override
    public final byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The whole entity, file contents included, is buffered in memory before sending; on
            // IOException the bytes written so far are returned.
            multipartBody.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    /**
     * Same in-memory inflation as in GzipJsonObjectRequest: 8 KB reads until the end of the
     * stream.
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
    public final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        Logger.d("GIJSONObjectRequest", "request url: " + getUrl() + " cookie in response: "
                + (response.headers.get("set-cookie") != null ? "present" : "none"));

        String jsonString = null;

        String charset = HttpHeaderParser.parseCharset(response.headers, "utf-8");
        Map<String, String> headers = response.headers;
        // Exact-key Content-Encoding check for gzip only; any other encoding is parsed as raw
        // bytes.
        boolean isResponseGzip = (headers != null && !headers.isEmpty() &&
                headers.containsKey("Content-Encoding") &&
                headers.get("Content-Encoding").equalsIgnoreCase("gzip"));
        byte[] data;
        if (isResponseGzip) {
            data = null;
            // unzip response stream
            try {
                data = gunzip(response.data);
            } catch (IOException e) {
            }
        } else {
            data = response.data;
        }

        try {
            // Null here means gunzip failed; both that case and malformed JSON become a ParseError
            // for the error listener.
            if(data == null)
                throw new UnsupportedEncodingException("response data is null");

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
}
