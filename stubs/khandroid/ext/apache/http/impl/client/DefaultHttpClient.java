// Stand-in for khandroid-httpclient (Apache HttpClient 4 repackaged as khandroid.ext.apache.http so that it does not
// meet the old org.apache.http classes built into Android), which no registry serves. Requests run on HttpURLConnection.
// The request's scheme picks the registered Scheme (its port when the URL names none, its SSLContext and host name
// check for https); connect and read timeouts come from the request's params.
package khandroid.ext.apache.http.impl.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import khandroid.ext.apache.http.client.HttpClient;
import khandroid.ext.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import khandroid.ext.apache.http.client.methods.HttpUriRequest;
import khandroid.ext.apache.http.conn.ClientConnectionManager;
import khandroid.ext.apache.http.conn.scheme.PlainSocketFactory;
import khandroid.ext.apache.http.conn.scheme.Scheme;
import khandroid.ext.apache.http.conn.scheme.SchemeRegistry;
import khandroid.ext.apache.http.conn.ssl.SSLSocketFactory;
import khandroid.ext.apache.http.impl.conn.PoolingClientConnectionManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.HttpConnectionParams;

/**
 * Runs each request on an HttpURLConnection, building the target URL, TLS settings, timeouts,
 * headers and body from the request and its registered Scheme, then copying the status, headers
 * and body stream into a BasicHttpResponse.
 */
public class DefaultHttpClient implements HttpClient
{
	private ClientConnectionManager connectionManager;

	public DefaultHttpClient()
	{
	}

	/** Schemes http (port 80) and https (port 443, the platform's TLS defaults). */
	protected ClientConnectionManager createClientConnectionManager()
	{
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		try
		{
			registry.register(new Scheme("https", 443, new SSLSocketFactory(javax.net.ssl.SSLContext.getDefault(),
				SSLSocketFactory.STRICT_HOSTNAME_VERIFIER)));
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
		return new PoolingClientConnectionManager(registry);
	}

	public final synchronized ClientConnectionManager getConnectionManager()
	{
		if (connectionManager == null)
		{
			connectionManager = createClientConnectionManager();
		}
		return connectionManager;
	}

	@Override
	public HttpResponse execute(HttpUriRequest request) throws IOException
	{
		URI uri = request.getURI();
		Scheme scheme = getConnectionManager().getSchemeRegistry().get(uri.getScheme());
		if (scheme == null)
		{
			throw new IllegalStateException("Scheme '" + uri.getScheme() + "' not registered.");
		}
		URI target;
		try
		{
			target = new URI(uri.getScheme(), uri.getRawUserInfo(), uri.getHost(),
				uri.getPort() < 0 ? scheme.getDefaultPort() : uri.getPort(), uri.getRawPath(), uri.getRawQuery(), null);
		}
		catch (URISyntaxException e)
		{
			throw new IOException(e);
		}
		HttpURLConnection connection = (HttpURLConnection) target.toURL().openConnection();
		if (connection instanceof HttpsURLConnection && scheme.getSchemeSocketFactory() instanceof SSLSocketFactory)
		{
			SSLSocketFactory ssl = (SSLSocketFactory) scheme.getSchemeSocketFactory();
			((HttpsURLConnection) connection).setSSLSocketFactory(ssl.getSSLContext().getSocketFactory());
			((HttpsURLConnection) connection).setHostnameVerifier(ssl.getHostnameVerifier());
		}
		connection.setConnectTimeout(HttpConnectionParams.getConnectionTimeout(request.getParams()));
		connection.setReadTimeout(HttpConnectionParams.getSoTimeout(request.getParams()));
		connection.setRequestMethod(request.getMethod());
		for (Header header : request.getAllHeaders())
		{
			connection.addRequestProperty(header.getName(), header.getValue());
		}
		HttpEntity body = request instanceof HttpEntityEnclosingRequestBase
			? ((HttpEntityEnclosingRequestBase) request).getEntity() : null;
		if (body != null)
		{
			connection.setDoOutput(true);
			if (body.getContentType() != null && connection.getRequestProperty("Content-Type") == null)
			{
				connection.setRequestProperty("Content-Type", body.getContentType().getValue());
			}
			try (OutputStream out = connection.getOutputStream())
			{
				body.writeTo(out);
			}
		}
		int status = connection.getResponseCode();
		if (status < 0)
		{
			throw new IOException("Could not read a status line from " + target);
		}
		// The protocol version is always HTTP/1.1 in this stub, whatever the server sent, unlike
		// HttpClient, which takes it from the response's status line.
		BasicHttpResponse response = new BasicHttpResponse(
			new BasicStatusLine(HttpVersion.HTTP_1_1, status, connection.getResponseMessage()));
		for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet())
		{
			if (field.getKey() == null)
			{
				continue;
			}
			for (String value : field.getValue())
			{
				response.addHeader(field.getKey(), value);
			}
		}
		InputStream content = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (content != null)
		{
			BasicHttpEntity entity = new BasicHttpEntity();
			entity.setContent(content);
			entity.setContentLength(connection.getContentLengthLong());
			entity.setContentType(response.getFirstHeader("Content-Type"));
			entity.setContentEncoding(response.getFirstHeader("Content-Encoding"));
			response.setEntity(entity);
		}
		return response;
	}
}
