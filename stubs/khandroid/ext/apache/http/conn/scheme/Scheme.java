// Stand-in for khandroid-httpclient (Apache HttpClient 4 repackaged as khandroid.ext.apache.http so that it does not
// meet the old org.apache.http classes built into Android), which no registry serves. Requests run on HttpURLConnection.
package khandroid.ext.apache.http.conn.scheme;

/** A scheme name ("http", "https"), the port used when a URL names none, and its socket factory. */
public final class Scheme
{
	private final String name;
	private final int defaultPort;
	private final SchemeSocketFactory factory;

	public Scheme(String name, int port, SchemeSocketFactory factory)
	{
		this.name = name;
		this.defaultPort = port;
		this.factory = factory;
	}

	public String getName()
	{
		return name;
	}

	public int getDefaultPort()
	{
		return defaultPort;
	}

	public SchemeSocketFactory getSchemeSocketFactory()
	{
		return factory;
	}
}
