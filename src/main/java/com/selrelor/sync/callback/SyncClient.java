/*
 * Sends one network request per instance, adds the shared device id and session token, and passes
 * the outcome to a ContentRefreshListener. getContentInCache runs a state machine in transition: a
 * GET carrying the cached CRC, then, on success, asynchronous cache writes of the data and then
 * the new CRC, each callback advancing the state. getContent, postContent, postFile and
 * deleteContent instead pair a request with handler subclasses that report directly or through
 * ERROR. The device id, the token and the Volley queue are static and shared, while the inner
 * handlers write results into the owning instance's fields.
 */
package com.selrelor.sync.callback;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.selrelor.common_constants.AppConstants;
import com.selrelor.crypto.SecurePreferences;
import com.selrelor.logging.Logger;
import com.selrelor.sync.cache.CacheManager;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.volley.gzip.GzipJsonObjectRequest;
import com.selrelor.volley.json.MultipartJsonObjectRequest;
import com.selrelor.volley.ssl.SslRequestQueues;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncClient {

    /**
     * These are process-wide callbacks set by registerMgmtListener. onResponse calls
     * onInvalidLogin once when a stored token is rejected, and onInvalidDevice on every
     * device-not-found reply.
     */
    public interface SessionListener {
        public void onInvalidLogin();
        public void onInvalidDevice();
    }

    /**
     * Keys come from the class name, for example "com.selrelor.sync.callback.SyncClient.devid".
     */
    public static final String PREF_KEY_DEVID = SyncClient.class.getName() + ".devid";
    public static final String PREF_KEY_TOKEN = SyncClient.class.getName() + ".token";

    final static String LOG_TAG = SyncClient.class.getSimpleName() + "_";

    /**
     * These are the field names of the normalized reply built by refactorResponseFormat; KEY_CRC
     * also names the CRC column and prefixes its cache row id.
     */
    public static final String KEY_RESULT	  = "result";
    public static final String KEY_DATA	  = "data";
    public static final String KEY_CRC		  = "crc";
    public static final String KEY_ERROR	  = "error";

    public static final String DOCTYPEKEY_SYNC = "SyncType";

    /**
     * Only getContentInCache uses these states. A W4_ state means an asynchronous request or cache
     * write is pending, and its callback supplies the next state.
     */
    enum SyncState {
        ERROR,
        NOT_STARTED, W4_GET_DATA_SERVER,
        WRITE_DATA, W4_WRITE_DATA,
        WRITE_CRC, W4_WRITE_CRC,
        COMPLETED, COMPLETED_NO_CHANGE
    }

    // global variables
    private static RequestQueue requestQueue = null;
    static String devId = "";
    static String token = "";
    /**
     * The first constructor call reads devId and token from SecurePreferences. After that, the
     * static copies, updated by setDevId and setToken, are what requests use.
     */
    static boolean prefsLoaded = false;
    static SessionListener mgmtListener = null;

    // instance member variables
    SyncState	 state = SyncState.NOT_STARTED;
    boolean	 forceUpdate;
    String  docType;
    /**
     * This starts as failure, so an ERROR before any reply still reports a failure code.
     */
    ContentRefreshListener.ResultCode result = ContentRefreshListener.ResultCode.RESULT_FAILURE;
    String  errorMessage = "";
    Object  data = null;
    CacheManager	 cacheStore = null;
    String	 url = null;
    Context context = null;
    /**
     * Holds the cached CRC read at NOT_STARTED ("" when none), which is sent with the GET and
     * stored at WRITE_CRC. onResponse replaces it when the reply has a crc field.
     */
    String	 crc = null;
    /**
     * Holds the rows of the latest reply. It is null until a reply with data arrives, or an empty
     * array when a success reply has none.
     */
    JSONArray	dataArray = null;
    ContentRefreshListener listener = null;
    Map<String, Object> params = null;

	public SyncClient (Context context, ContentRefreshListener l) {
        this.context = context;
        listener = l;
        cacheStore = new CacheManager();
        if (!prefsLoaded) {
            devId = SecurePreferences.getInstance(context).getString(PREF_KEY_DEVID, "");
            token = SecurePreferences.getInstance(context).getString(PREF_KEY_TOKEN, "");
            prefsLoaded = true;
        }
	}

    /**
     * The new id is used by every later request. With a null context only the in-memory value
     * changes and the stored preference keeps the old id.
     */
    public static void setDevId (Context context, String devid) {
        devId = devid;
        if (null != context)
            SecurePreferences.getInstance(context).putString(PREF_KEY_DEVID, devId);
    }

    public static String getToken() {
        if (TextUtils.isEmpty(token))
            return "";
        else
            return token;
    }

    /**
     * With a null context only memory changes, as when onResponse clears a rejected token; the
     * persisted preference stays as it was.
     */
    public static void setToken (Context context, String tok) {
        token = tok;
        if (null != context)
            SecurePreferences.getInstance(context).putString(PREF_KEY_TOKEN, token);
    }

    public static void registerMgmtListener (SessionListener l) {
        mgmtListener = l;
    }

	/**
	 * Reads cache record "crc_" + docType, the same id that WRITE_CRC builds from KEY_CRC + "_" +
	 * docType; for example, docType "news" reads "crc_news". It returns null when the record or
	 * its crc field is missing.
	 */
	private static String readCachedCrc (CacheManager store, Context context, String docType) {
        Logger.entryLog();
        Map<String, Object> rowMap = store.getRecord(context, "crc_" + docType);
		return ((rowMap != null) && rowMap.containsKey(KEY_CRC))
		       ? (String) rowMap.get(KEY_CRC) : null;
	}

	/**
	 * @param docType
	 * @return true if a content CRC is cached for the document type
	 */
    public static boolean isDownloaded(Context context, String docType) {
        // Uses its own CacheManager so that it needs no instance. The CRC row it checks is written
        // by WRITE_CRC at the end of a cached sync.
        CacheManager store = new CacheManager ();
        String crc = readCachedCrc (store, context, docType);
		return (null != crc);
	}

    /**
     * Trace: "a#b" splits into ["a","b"]; "a" gains a leading and a trailing space, and "b", being
     * last, only a leading one, giving " a # b". An empty token becomes a single space, so "a##b"
     * gives " a # # b". The -1 limit keeps trailing empties, so "a#" gives " a # ".
     */
    private static String padHashSeparators (String resp0) {
        String resp = resp0;
        if (!TextUtils.isEmpty(resp) && resp.contains("#")) {
            // surround every '#' separated token with spaces
            StringBuilder sb = new StringBuilder();
            String[] tokens = resp.split("#", -1);
            if ((tokens.length != 0) && (tokens.length != 1)) {
                for (int jx=0; jx< tokens.length; jx++) {
                    String token = tokens[jx];
                    if (!TextUtils.isEmpty(token)) {
                        token = (token.charAt(0) == ' ') ? token : " " + token;
                        if ((token.charAt(token.length() - 1) != ' ') && (jx != tokens.length - 1))
                            token = token + " ";
                    } else {
                        token = " ";
                    }

                    if (jx != 0)
                        sb.append("#");
                    sb.append(token);
                }
                resp = sb.toString();
            } else {
                // no separate tokens: pad each '#' directly
                resp = resp.replace ("#", " # ");
            }
        }

        return resp;
    }

    /**
     * Drops the context, listener, cache and results once an outcome is reported. After this,
     * reportResult and the ERROR case find no listener and notify nobody.
     */
    public void destroy() {
        context = null;
        listener = null;
        cacheStore = null;
        data = null;
        dataArray = null;
    }

    // state machine
    void transition (SyncState newState) {
        // Runs the case for the new state once; the do-while(false) blocks never repeat. A case
        // that sets a W4_ state simply returns and waits for a callback to call transition again.
        Logger.entryLog(" old State "+state.toString()+" - " + newState.toString());
        state = newState;

        do {
            switch (state) {
                case NOT_STARTED: {
                    do {
                        Logger.entryLog();

                        // read CRC
                        crc = readCachedCrc(cacheStore, context, docType);
                        // A missing CRC becomes "" so that no crc parameter is added below.
                        if (null == crc) {
                            crc = "";
                        }
                        if (null == requestQueue) {
                            requestQueue = SslRequestQueues.newRequestQueue(context.getApplicationContext());
                        }

                        CacheResponseHandler imageReponseHandler =  new CacheResponseHandler (this);
                        Response.Listener listener = imageReponseHandler;

                        CacheErrorHandler errorHandler = new CacheErrorHandler (this);
                        Response.ErrorListener errorListener = errorHandler;

                        if (!TextUtils.isEmpty(crc)) {
                            // update parm ?crc=v
                            if (url.contains("?")) {
                                url = url + "&crc=" + crc;
                            } else {
                                url = url + "?crc=" + crc;
                            }
                        }

                        if (!TextUtils.isEmpty(devId)) {
                            if (url.contains("?")) {
                                url = url + "&devid=" + devId;
                            } else {
                                url = url + "?devid=" + devId;
                            }
                        }

                        if (!TextUtils.isEmpty(token)) {
                            if (url.contains("?")) {
                                url = url + "&token=" + token;
                            } else {
                                url = url + "?token=" + token;
                            }
                        }

                        // The reply reaches CacheResponseHandler through its inherited onResponse,
                        // and transport failures reach CacheErrorHandler; both act on this
                        // instance.
                        GzipJsonObjectRequest request = new GzipJsonObjectRequest(url, listener, errorListener);

                        // 30 s timeout, no retries
                        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
                        request.setTag(url);

                        // keep the session token out of the log
                        String loggedUrl = TextUtils.isEmpty(token) ? url : url.replace(token, "***");
                        Logger.d(LOG_TAG, "Calling url - " + loggedUrl);
                        requestQueue.add(request);
                        state = SyncState.W4_GET_DATA_SERVER;
                    } while (false);

                    break;
                }

                case WRITE_DATA:
                    Logger.entryLog("" + dataArray);
                    // Writes the reply rows into the cache under docType with "row_id" as the key
                    // field, passing forceUpdate. WriteDataCallback moves to WRITE_CRC when the
                    // write returns, whatever its status.
                    cacheStore.cacheAddOrUpdateContentAsync(context,
                            "row_id",
                            DOCTYPEKEY_SYNC,
                            docType, this.dataArray, forceUpdate, new WriteDataCallback (this));
                    state = SyncState.W4_WRITE_DATA;
                    break;

                case W4_WRITE_DATA:
                    break;

                case WRITE_CRC:
                    do {
                        // Stores one row whose id, "crc_" + docType, matches what readCachedCrc
                        // looks up, so the next cached sync sends this CRC. WriteCrcCallback then
                        // completes the sync.
                        Map<String,Object> rowMap = new HashMap<String, Object>();
                        rowMap.put("row_id", KEY_CRC + "_" + docType);
                        rowMap.put(KEY_CRC, crc);
                        List<Map<String,Object>> rows = new ArrayList<Map<String,Object>>();
                        rows.add(rowMap);
                        cacheStore.cacheAddOrUpdateContentAsync(context,
                                "row_id",
                                DOCTYPEKEY_SYNC,
                                KEY_CRC, rows, new WriteCrcCallback (this));
                        state = SyncState.W4_WRITE_CRC;
                    } while (false);
                    break;

                case W4_WRITE_CRC:
                    break;

                case COMPLETED:
                    // reportResult notifies the listener; the destroy that follows means later
                    // transitions notify no one.
                    reportResult(ContentRefreshListener.ResultCode.RESULT_SUCCESS, this.data);
                    destroy();
                    break;

                case COMPLETED_NO_CHANGE:
                    // Reached on no change: nothing is written and the stored CRC stays as it was.
                    reportResult(ContentRefreshListener.ResultCode.RESULT_SUCCESS_NO_CHANGE, this.data);
                    destroy();
                    break;

                case ERROR:
                    // Reports to the listener, if it is still set, with null data and the result
                    // and message the handlers left. With nothing set, these are RESULT_FAILURE
                    // and "".
                    String errorMsg = errorMessage;
                    state = SyncState.ERROR;

                    final String errorMsgF = errorMsg;
                    if (null != listener) {
                        listener.onRefreshContentCompleted(result, errorMsgF, null);
                    }

                    destroy();
                    break;
            }
        } while (false);
    }

	/**
	 * Used by both COMPLETED states and by the direct-report handlers. It passes the current
	 * errorMessage even on success, and it does not call destroy, so a direct report leaves the
	 * fields intact.
	 */
	final void reportResult(ContentRefreshListener.ResultCode result1, Object object) {
		Logger.i(LOG_TAG, "reportResult - true ");
		state = SyncState.COMPLETED;
		if (null != listener) {
			listener.onRefreshContentCompleted (result1, errorMessage, object);
		}
	}

	/**
	 * Returns true at once; the result arrives later through the listener once the state machine
	 * has run.
	 */
	public boolean getContentInCache(String url, String docType, boolean forceUpdate, Map<String, String> params) {
		this.forceUpdate = forceUpdate;
		this.docType = docType;
		this.url = url;
		Logger.entryLog(" " + docType);
		transition(SyncState.NOT_STARTED);
		return true;
	}

	/**
	 * Sends a single GET with no CRC and no state machine. ContentResponseHandler completes with
	 * the parsed rows and ContentErrorHandler ends in ERROR; the method returns true once the
	 * request is queued.
	 */
	public boolean getContent (String url, String docType, Map<String, String> params) {
		this.url = url;
		this.docType = docType;
		Logger.entryLog(docType + " - " + url);

        if (null == requestQueue) {
            requestQueue = SslRequestQueues.newRequestQueue(context.getApplicationContext());
        }

        ContentResponseHandler  imageReponseHandler =  new ContentResponseHandler (this);
        Response.Listener listener = imageReponseHandler;

        ContentErrorHandler errorHandler = new ContentErrorHandler (this);
        Response.ErrorListener errorListener = errorHandler;

        if (!TextUtils.isEmpty(devId)) {
            if (this.url.contains("?")) {
                this.url = this.url + "&devid=" + devId;
            } else {
                this.url = this.url + "?devid=" + devId;
            }
        }

        if (!TextUtils.isEmpty(token)) {
            if (this.url.contains("?")) {
                this.url = this.url + "&token=" + token;
            } else {
                this.url = this.url + "?token=" + token;
            }
        }

        GzipJsonObjectRequest request = new GzipJsonObjectRequest(this.url, listener, errorListener) {
            @Override
            public final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };

        // The tag is the URL as passed in, before devid and token were added.
        request.setTag(url);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        requestQueue.add(request);
		return true;
	}

    /**
     * In both short forms isTest and versionUpdate are false; with a null queue, postContent
     * builds a multi-domain queue for the URL's host.
     */
    public void postContent (String url, String docType, Map<String, Object> params) {
        postContent (url, docType, params, false, false, null);
    }

    public void postContent (String url, String docType, Map<String, Object> params, RequestQueue requestQueue) {
        postContent (url, docType, params, false, false, requestQueue);
    }

    /**
     * Sends params as one encrypted JSON field. String values get their '#' separators padded,
     * devid is always set and token is added unless the caller gave one, then the map is
     * serialized and encrypted into "request_data". versionUpdate becomes forceUpdate.
     */
    public void postContent (String url, String docType, Map<String, Object> params, boolean isTest, boolean versionUpdate, RequestQueue requestQueue) {
        Logger.d(LOG_TAG, "MDM Registration - url = [" + url + "]");
        this.params = params;
        this.docType = docType;
        this.forceUpdate = versionUpdate;

        // encodeStringParams copies a caller's map, so the additions below leave it untouched; a
        // null map is replaced by an empty one.
        if (null == params) {
            this.params = new HashMap<String, Object>();
        } else {
            encodeStringParams ();
        }

        if (requestQueue == null) {
            String[] split = url.split("/");
            String[] hostAndPort;

            if (split.length > 2) {
                hostAndPort = split[2].split(":");
            } else {
                hostAndPort = split[split.length - 1].split(":");
            }

            // note replace just a simple replace, does not work with regular expressions
            String certName = hostAndPort[0];
            // When the server config has SSL disabled, its configured cert name replaces the host.
            // Dots then become underscores, so "host.test" gives "host_test".
            certName = !AppConstants.SERVER_CONF.isSslEnabled() ? AppConstants.SERVER_CONF.getSslCertName() : certName;

            String sslCertName = certName.replace('.', '_');
            // Assigns the static shared queue, so later requests from any SyncClient use this one
            // too.
            this.requestQueue = SslRequestQueues.newRequestQueueForMultiDomain(context.getApplicationContext(), sslCertName);
        } else {
            this.requestQueue = requestQueue;
        }

        // If no queue could be built, the call ends in ERROR with the default failure result.
        if (this.requestQueue == null) {
            transition(SyncState.ERROR);
            return;
        }

        RegistrationResponseHandler imageReponseHandler = new RegistrationResponseHandler(this);

        new RegistrationStateHandler(this);

        RegistrationErrorHandler errorHandler = new RegistrationErrorHandler (this);

        if (!TextUtils.isEmpty(devId)) {
            this.params.put("devid", devId);
        } else {
            Logger.d(LOG_TAG, "MDM Registration - devId not found.");
        }

        if (!TextUtils.isEmpty(token)) {
            if (!this.params.containsKey("token")) {
                this.params.put("token", token);
            }
        } else {
            Logger.d(LOG_TAG, "MDM Registration - token not found.");
        }

        JSONObject jsonObject = new JSONObject (this.params);
        JSONObject postJsonObject = new JSONObject ();
        try {
            // If encryption throws, the exception is printed and an empty body is still posted.
            postJsonObject.put("request_data", TextCipher.encryptText(jsonObject.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        GzipJsonObjectRequest request;
        if (isTest) {
            request = new GzipJsonObjectRequest(1, url, postJsonObject, imageReponseHandler, errorHandler);
        } else {
            request = new GzipJsonObjectRequest(1, url, postJsonObject, imageReponseHandler, errorHandler);
        }
        // Uses a 30 s timeout with one retry, unlike the GET paths, which allow none.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        this.requestQueue.add(request);
    }

    /**
     * Builds a new HashMap instead of editing in place; non-string values pass through unchanged.
     */
    private void encodeStringParams () {
        // pad the '#' separators of all string parameters
        if (this.params != null) {
            Map<String, Object> _params = new HashMap<String, Object>();
            Set<String> keySet = this.params.keySet();
            for (String key : keySet) {
                Object value = this.params.get(key);
                if (value instanceof String) {
                    value = padHashSeparators((String) value);
                }
                _params.put (key, value);
            }
            this.params = _params;
        }
    }

    /**
     * Sends a multipart request with params plus the file under fileParamKey. The caller's map is
     * used directly, so devid, token and the file are added to it, and strings are not '#'-padded.
     * isTest picks FileStateHandler, which caches success data, over FileResponseHandler, which
     * reports at once.
     */
    public void postFile (String url, String docType, Map<String, Object> params, String fileParamKey, File file, boolean isTest, boolean androidNetworkLib) {
        Logger.entryLog(String.valueOf(url));
        this.params = params;
        this.docType = docType;

        if (null == params)
            this.params = new HashMap<String, Object>();

        if (null == requestQueue)
            requestQueue = SslRequestQueues.newRequestQueue(context.getApplicationContext());

        FileResponseHandler imageReponseHandler =  new FileResponseHandler (this);
        Response.Listener listener = imageReponseHandler;

        FileStateHandler fileStateHandler = new FileStateHandler(this);
        Response.Listener stateListener = fileStateHandler;

        FileErrorHandler errorHandler = new FileErrorHandler (this);
        Response.ErrorListener errorListener = errorHandler;

        if (!TextUtils.isEmpty(devId)) {
            this.params.put("devid", devId);
        }

        if (!TextUtils.isEmpty(token)) {
            if (!this.params.containsKey("token")) {
                this.params.put("token", token);
            }
        }

        if (file != null) {
            this.params.put(fileParamKey, file);
        }

        MultipartJsonObjectRequest request;
        if (isTest) {
            request = new MultipartJsonObjectRequest(url, errorListener, stateListener, this.params);
        } else {
            request = new MultipartJsonObjectRequest(url, errorListener, listener, this.params);
        }
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        requestQueue.add(request);
    }

    /**
     * Appends devid and token to the URL as getContent does and sends with no retries.
     * DeleteResponseHandler reports any returned rows and DeleteErrorHandler ends in ERROR.
     */
    public void deleteContent (String url, String docType) {
        this.url = url;
        this.docType = docType;

        if (requestQueue == null) {
            requestQueue = SslRequestQueues.newRequestQueue(context.getApplicationContext());
        }

        DeleteResponseHandler imageReponseHandler =  new DeleteResponseHandler (this);
        Response.Listener listener = imageReponseHandler;

        DeleteErrorHandler errorHandler = new DeleteErrorHandler (this);
        Response.ErrorListener errorListener = errorHandler;

        if (!TextUtils.isEmpty(devId)) {
            if (this.url.contains("?")) {
                this.url = this.url + "&devid=" + devId;
            } else {
                this.url = this.url + "?devid=" + devId;
            }
        }

        if (!TextUtils.isEmpty(token)) {
            if (this.url.contains("?")) {
                this.url = this.url + "&token=" + token;
            } else {
                this.url = this.url + "?token=" + token;
            }
        }

        GzipJsonObjectRequest request = new GzipJsonObjectRequest(3, this.url, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        requestQueue.add(request);
    }

    // response handlers
    abstract class ResponseHandler  implements Response.Listener<JSONObject> {
        /**
         * Converts the server's status, message and content fields into the form onResponse reads.
         * Status "SUCCESS" in any case gives result 0, anything else gives -1 plus error from
         * message. Content is decrypted, parsed as one object and wrapped in a one-element data
         * array. If a step throws, the fields added so far are returned; with no status field,
         * that is an empty object.
         */
        public JSONObject refactorResponseFormat (JSONObject resp) {
            JSONObject newFormat = new JSONObject();
            try {
                String responseStatus = resp.getString("status");
                if (!TextUtils.isEmpty(responseStatus) && responseStatus.equalsIgnoreCase("SUCCESS")) {
                    newFormat.put(KEY_RESULT, 0);
                } else {
                    newFormat.put(KEY_RESULT, -1);
                    newFormat.put(KEY_ERROR, resp.getString("message"));
                }

                String json = TextCipher.decryptText(resp.getString("content"));

                JSONObject content = new JSONObject(json);
                JSONArray contentArray = new JSONArray();
                contentArray.put(content);

                newFormat.put (KEY_DATA, contentArray);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return newFormat;
        }

        /**
         * Every response handler inherits this. It normalizes the reply, stores the result, crc,
         * data and error in the enclosing SyncClient, then calls handleResult. Because the class
         * is inner, subclasses construct it with syncClient.super().
         */
        @Override
        public void onResponse (JSONObject resp) {
            JSONObject respJSON = refactorResponseFormat  (resp);
            if (null != respJSON) {
                result = ContentRefreshListener.ResultCode.RESULT_FAILURE;
                try {

                    // A missing result field throws here, so an empty converted reply ends as
                    // RESULT_FAILURE with the exception's message.
                    int resultCode = respJSON.getInt(KEY_RESULT);
                    result = ContentRefreshListener.ResultCode.getEmun (resultCode);

                    if (respJSON.has(KEY_CRC)) {
                        crc = respJSON.getString(KEY_CRC);
                    }
                    // Success without data gets an empty array, so handlers that test dataArray
                    // for null report an empty list instead of failing.
                    if (respJSON.has(KEY_DATA)) {
                        dataArray = respJSON.getJSONArray(KEY_DATA);
                    } else if (result == ContentRefreshListener.ResultCode.RESULT_SUCCESS
                            || result == ContentRefreshListener.ResultCode.RESULT_SUCCESS_NO_CHANGE) {
                        dataArray = new JSONArray();
                    }
                    if (respJSON.has(KEY_ERROR)) {
                        errorMessage = respJSON.getString(KEY_ERROR);
                    }
                } catch (JSONException ex) {
                    Logger.printStackTrace(ex);
                    result = ContentRefreshListener.ResultCode.RESULT_FAILURE;
                    errorMessage = ex.getLocalizedMessage();
                }
            } else {
                result = ContentRefreshListener.ResultCode.RESULT_FAILURE;
                errorMessage = "server returned error - null";
            }

            // After mgmtListener is notified, both session errors become RESULT_FAILURE, so
            // handleResult sees only the plain failure code.
            switch (result) {
                case RESULT_FAILURE_INVALID_TOKEN: {
                    // The class lock lets only the first of several concurrent invalid-token
                    // replies clear the token and notify; the later ones find it already empty.
                    synchronized (SyncClient.class) {
                        if (!TextUtils.isEmpty(SyncClient.getToken())) {
                            SyncClient.setToken(null, "");
                            if (mgmtListener != null)
                                mgmtListener.onInvalidLogin();
                        }
                        result = ContentRefreshListener.ResultCode.RESULT_FAILURE;
                    }
                    break;
                }
                case RESULT_FAILURE_DEVICE_NOT_FOUND: {
                    if (mgmtListener != null)
                        mgmtListener.onInvalidDevice();
                    result = ContentRefreshListener.ResultCode.RESULT_FAILURE;
                    break;
                }
                default:
                    break;
            }

            handleResult (result);
        }

        abstract void handleResult (ContentRefreshListener.ResultCode resultC);
    }

    abstract class ErrorHandler implements Response.ErrorListener {
        /**
         * Shared by all error handlers. Timeout and connection errors become
         * RESULT_FAILURE_NW_ERROR with a fixed message, and other errors become RESULT_FAILURE
         * with Volley's message, which logs as "null" when absent. onFailed then moves the client
         * to ERROR.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            errorMessage = error.getMessage();
            if(error instanceof TimeoutError ||
                    (error instanceof NoConnectionError) || (error instanceof NetworkError)){
                result = ContentRefreshListener.ResultCode.RESULT_FAILURE_NW_ERROR;
                errorMessage = "Network not reachable. Please check your internet connection and try again.";
            } else{
                result = ContentRefreshListener.ResultCode.RESULT_FAILURE;
            }

            Logger.e(LOG_TAG, errorMessage + "");
            onFailed();
        }
        abstract void onFailed ();
    }

}
