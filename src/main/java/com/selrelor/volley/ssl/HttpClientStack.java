/*
 * Volley HttpStack that runs requests on a khandroid Apache HttpClient and converts its replies
 * into plain org.apache.http responses that Volley can read. performRequest maps the Volley method
 * to a request object, copies the body for POST and PUT, and applies headers and timeouts. It then
 * executes synchronously, logs cookie names and rebuilds the response with toHttpResponse. The
 * constructor also installs its CookieManager as the process-wide CookieHandler, so building a
 * second stack replaces the first one's manager.
 */
package com.selrelor.volley.ssl;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.selrelor.logging.Logger;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

import khandroid.ext.apache.http.client.methods.HttpRequestBase;
import khandroid.ext.apache.http.client.methods.HttpUriRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public final class HttpClientStack implements HttpStack {
    protected final khandroid.ext.apache.http.client.HttpClient httpClient;
    CookieManager cookieManager = new CookieManager();

    public HttpClientStack(khandroid.ext.apache.http.client.HttpClient httpClient) {
        this.httpClient = httpClient;
        // CookieHandler.setDefault is global to the JVM, so every later user of the default
        // handler shares this manager.
        CookieHandler.setDefault(cookieManager);
    }

    /**
     * setHeader replaces a header of the same name, so a later call overrides values set by an
     * earlier one.
     */
    private static void setHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    /**
     * A null body leaves the request without an entity, so nothing follows the headers.
     */
    private static void addRequestBody(khandroid.ext.apache.http.client.methods.HttpEntityEnclosingRequestBase httpRequest, Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body != null) {
            httpRequest.setEntity(new ByteArrayEntity(body));
        }
    }

    @Override
    public org.apache.http.HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        HttpRequestBase httpRequest;
        switch (request.getMethod()) {
            // Legacy method: a non-null getPostBody makes it a POST with getPostBodyContentType;
            // otherwise it is sent as a GET.
            case Request.Method.DEPRECATED_GET_OR_POST: {
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    khandroid.ext.apache.http.client.methods.HttpPost postReq = new khandroid.ext.apache.http.client.methods.HttpPost(request.getUrl());
                    postReq.addHeader(HTTP.CONTENT_TYPE,
                            request.getPostBodyContentType());
                    postReq.setEntity(new ByteArrayEntity(postBody));
                    httpRequest = postReq;
                } else {
                    httpRequest = new khandroid.ext.apache.http.client.methods.HttpGet(request.getUrl());
                }
                break;
            }
            case Request.Method.GET:
                httpRequest = new khandroid.ext.apache.http.client.methods.HttpGet(request.getUrl());
                break;
            case Request.Method.DELETE:
                httpRequest = new khandroid.ext.apache.http.client.methods.HttpDelete(request.getUrl());
                break;
            case Request.Method.POST: {
                khandroid.ext.apache.http.client.methods.HttpPost postRequest = new khandroid.ext.apache.http.client.methods.HttpPost(request.getUrl());
                // Content-Type is added before the body; for MultipartJsonObjectRequest it carries
                // the multipart boundary.
                postRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
                addRequestBody(postRequest, request);
                httpRequest = postRequest;
                break;
            }
            case Request.Method.PUT: {
                khandroid.ext.apache.http.client.methods.HttpPut putRequest = new khandroid.ext.apache.http.client.methods.HttpPut(request.getUrl());
                putRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
                addRequestBody(putRequest, request);
                httpRequest = putRequest;
                break;
            }
            default:
                // Volley methods such as HEAD, OPTIONS, TRACE and PATCH reach here and throw.
                throw new IllegalStateException("Unknown request method.");
        }
        setHeaders(httpRequest, additionalHeaders);
        // Request headers are set after additionalHeaders, so on a name clash the request's own
        // value wins.
        setHeaders(httpRequest, request.getHeaders());
        HttpParams httpParams = httpRequest.getParams();
        int timeoutMs = request.getTimeoutMs();
        // Connecting is capped at a fixed 5000 ms whatever the request says, while reading uses
        // the request's timeout, for example 2500 ms under Volley's default retry policy.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        HttpResponse response = httpClient.execute(httpRequest);
        logCookies();
        return toHttpResponse(response);

    }

    /**
     * Logs only the name of each cookie in this stack's CookieManager store, not its value.
     */
    private void logCookies() {
        List<HttpCookie> cookieList = cookieManager.getCookieStore().getCookies();
        for(HttpCookie cookie : cookieList) {
            Logger.e("COOOOKIES", cookie.getName());
        }
    }

    /**
     * Copies the protocol version, status code and reason, entity metadata and all headers into
     * new Basic objects; the entity's content stream is passed through unread, so the caller
     * consumes it.
     */
    private static HttpResponse toHttpResponse(HttpResponse apacheResponse) throws IllegalStateException, IOException {
        ProtocolVersion pv = new ProtocolVersion(
                apacheResponse.getProtocolVersion().getProtocol(),
                apacheResponse.getProtocolVersion().getMajor(),
                apacheResponse.getProtocolVersion().getMinor()
        );

        BasicStatusLine sl = new BasicStatusLine(
            pv,
                apacheResponse.getStatusLine().getStatusCode(),
                apacheResponse.getStatusLine().getReasonPhrase());

        HttpResponse response = new BasicHttpResponse(sl);

        HttpEntity entity = apacheResponse.getEntity();

        BasicHttpEntity sessionEntity = new BasicHttpEntity();

        // With no entity, the response still gets an empty BasicHttpEntity, so callers never see a
        // null entity.
        if (entity != null) {
            sessionEntity.setContent(entity.getContent());
            sessionEntity.setContentLength(entity.getContentLength());
            Header contentEncoding =
                    entity.getContentEncoding();
            if (contentEncoding != null) {
                sessionEntity.setContentEncoding(toHeader(contentEncoding));
            }
            Header contentType =
                    entity.getContentType();
            if (contentType != null) {
                sessionEntity.setContentType(toHeader(contentType));
            }
        }

        response.setEntity(sessionEntity);

        Header[] array = apacheResponse.getAllHeaders();
        for (Header anArray : array) {
          response.addHeader(toHeader(anArray));
        }

        return response;
    }

    private static Header toHeader(Header header) {
        return new BasicHeader(header.getName(), header.getValue());
    }
}
