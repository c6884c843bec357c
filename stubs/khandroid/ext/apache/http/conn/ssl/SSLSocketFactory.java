// Stand-in for khandroid-httpclient (Apache HttpClient 4 repackaged as khandroid.ext.apache.http so that it does not
// meet the old org.apache.http classes built into Android), which no registry serves. Requests run on HttpURLConnection.
package khandroid.ext.apache.http.conn.ssl;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import khandroid.ext.apache.http.conn.scheme.SchemeSocketFactory;

/** TLS connections made with the given SSLContext, their host names checked by the given verifier. */
public class SSLSocketFactory implements SchemeSocketFactory
{
	/** The platform's host name check. */
	public static final X509HostnameVerifier STRICT_HOSTNAME_VERIFIER =
		(host, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
	/** Takes any host name. */
	public static final X509HostnameVerifier ALLOW_ALL_HOSTNAME_VERIFIER = (host, session) -> true;

	private final SSLContext sslContext;
	private final X509HostnameVerifier hostnameVerifier;

	public SSLSocketFactory(SSLContext sslContext, X509HostnameVerifier hostnameVerifier)
	{
		this.sslContext = sslContext;
		this.hostnameVerifier = hostnameVerifier != null ? hostnameVerifier : STRICT_HOSTNAME_VERIFIER;
	}

	public SSLContext getSSLContext()
	{
		return sslContext;
	}

	public X509HostnameVerifier getHostnameVerifier()
	{
		return hostnameVerifier;
	}
}
