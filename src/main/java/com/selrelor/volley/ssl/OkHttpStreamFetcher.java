/*
 * Glide DataFetcher that downloads a GlideUrl with OkHttp and returns the body as a length-checked
 * stream. loadData has to run before cleanup, which closes both the stream and the response body
 * that loadData stored. getId gives Glide the URL's cache key.
 */
package com.selrelor.volley.ssl;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * A simple wrapper class that handles using okhttp instead of the default {@link
 * java.net.HttpURLConnection}
 */
public final class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    private final OkHttpClient client;
    private final GlideUrl glideUrl;
    private InputStream stream;
    private ResponseBody responseBody;

    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder()
                .url(glideUrl.toStringUrl());

        for(Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            String key = headerEntry.getKey(), value = headerEntry.getValue();
            requestBuilder.addHeader(key, value);
        }

        Request request = requestBuilder.build();

        // execute blocks the calling thread until the response arrives.
        Response response = client.newCall(request).execute();

        // Stored before the status check, so cleanup can close the body even when loadData throws
        // for a failed response.
        responseBody = response.body();

        // isSuccessful covers codes 200 to 299; a 404, for instance, throws IOException carrying
        // code 404.
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }

        long contentLength = responseBody.contentLength();
        // A contentLength of -1, meaning unknown, leaves the stream unchecked; otherwise
        // ContentLengthInputStream fails reads that end short of that length.
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void cleanup() {
        // Close failures are ignored so that a failure on the stream does not stop the body from
        // closing.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Do nothing.
            }
        }

        if (responseBody != null) {
            try {
                responseBody.close();
            } catch (IOException e) {
                // Do nothing.
            }
        }
    }

    @Override
    public String getId() {
        return glideUrl.getCacheKey();
    }

    @Override
    public void cancel() {
    }
}
