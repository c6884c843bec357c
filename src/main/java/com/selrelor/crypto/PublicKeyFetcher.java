/*
 * Sends a GET request built from a base URL and query parameters, and hands the response body back
 * through PublicKeyCallback. Each getPublicKeyFromServer call stores the callback in a field and
 * starts a FetchTask. The task reads the whole body on a background thread, then reports on the
 * main thread, with success only for a non-empty body. buildBaseUrl is a separate helper for
 * assembling the base URL from its parts.
 */
package com.selrelor.crypto;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class fetches server public key
 */
public class PublicKeyFetcher {

    /**
     * Shared by all requests made through one fetcher. A second request replaces it, so an earlier
     * task that finishes later reports to the newer callback.
     */
    private PublicKeyCallback callback;
    private static final String TAG = PublicKeyFetcher.class.getSimpleName();
    public static final String PROTOCOL_HTTP = "http";
    public static final String PROTOCOL_HTTPS = "https";

    /**
     * Delivers the response from server after fetching it
     */
    public interface PublicKeyCallback {
        void getServerPublicKeyCallback(boolean status, String response);
    }

    public String buildBaseUrl(boolean useHttps, String host, String port, String clientUrl, String requestType) {

        String protocol = PROTOCOL_HTTP;
        if (useHttps) {
            protocol = PROTOCOL_HTTPS;
        }
        return new String().concat(protocol)
                .concat("://")
                .concat(host)
                .concat(":")
                .concat(port)
                .concat("/")
                .concat(clientUrl)
                .concat("/")
                .concat(requestType);
    }

    /**
     * Gets public key from server
     */
    public void getPublicKeyFromServer(String baseUrl, HashMap<String, String> parameters, PublicKeyCallback publickeyCallback) {
        try {
            StringBuilder b = new StringBuilder();
            b = b.append(baseUrl);
            // Entries follow HashMap iteration order and are appended as they are, without URL
            // encoding, so {pubKey=1,2} yields baseUrl?pubKey=1,2.
            if (parameters != null && !parameters.isEmpty()) {
                b = b.append("?");
                Iterator<String> iter = parameters.keySet().iterator();

                boolean first = true;
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = parameters.get(key);

                    if (!first) {
                        b = b.append("&");
                    }
                    b = b.append(key);
                    b = b.append("=");
                    b = b.append(value);

                    first = false;
                }
            }
            String url = b.toString();

            callback = publickeyCallback;
            FetchTask fetchtask = new FetchTask();
            fetchtask.execute(new URL(url));

        } catch (Exception e) {
            // If URL parsing or task start throws, the error is only printed and the callback is
            // never called.
            e.printStackTrace();

        }


    }

    /**
     * Gets public key from server
     */
    public void getPublicKeyFromServer(String baseUrl, String pubKey, PublicKeyCallback publickeyCallback) {
        try {
            StringBuilder b = new StringBuilder();
            b = b.append(baseUrl);
            // Only the pubKey parameter is sent, URL-encoded as UTF-8, so characters such as + and
            // / in a Base64 key survive the query string. An empty key sends the bare base URL.
            if (!TextUtils.isEmpty(pubKey)) {
                b = b.append("?");

                b = b.append("pubKey");
                b = b.append("=");
                b = b.append(URLEncoder.encode(pubKey, "UTF-8"));
            }
            String url = b.toString();

            callback = publickeyCallback;
            FetchTask fetchtask = new FetchTask();
            fetchtask.execute(new URL(url));

        } catch (Exception e) { // NOSONAR
            e.printStackTrace();

        }


    }

    public final class FetchTask extends AsyncTask<URL, String, String> {

        public static final String REQUEST_METHOD = "GET";

        /**
         * Runs on a background thread, and only the first URL passed is fetched.
         */
        @Override
        protected String doInBackground(URL... params) {
            return fetchUrl(params);
        }

        /**
         * Runs on the main thread after the fetch. A null body from a failed fetch and an empty
         * body both report false with an empty string.
         */
        @Override
        protected void onPostExecute(String response) {

            if (callback != null) {
                if (!TextUtils.isEmpty(response)) {
                    //valid response received
                    callback.getServerPublicKeyCallback(true, response);
                } else {
                    callback.getServerPublicKeyCallback(false, "");
                }
            }
        }

        private String fetchUrl(URL... paramVarArgs) {
            /**
             * paramVarArgs[0] means take first param that is passed
             */

            try {

                HttpURLConnection urlConnection = (HttpURLConnection) paramVarArgs[0].openConnection();
                urlConnection.setRequestMethod(REQUEST_METHOD);
                urlConnection.connect();

                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                // Lines are joined without separators, so a multi-line body arrives as a single
                // line.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                reader.close();
                streamReader.close();

                String response = stringBuilder.toString();

                return response;

            } catch (Exception e) {
            }

            // Reached when opening, connecting or reading throws, including an HTTP error status
            // that makes getInputStream throw. The null becomes a failure callback.
            return null;
        }
    }

}
