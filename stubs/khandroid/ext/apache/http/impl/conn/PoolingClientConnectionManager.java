// Stand-in for khandroid-httpclient (Apache HttpClient 4 repackaged as khandroid.ext.apache.http so that it does not
// meet the old org.apache.http classes built into Android), which no registry serves. Requests run on HttpURLConnection.
// The connections themselves are pooled by HttpURLConnection; this holds the schemes.
package khandroid.ext.apache.http.impl.conn;

import khandroid.ext.apache.http.conn.ClientConnectionManager;
import khandroid.ext.apache.http.conn.scheme.SchemeRegistry;

public class PoolingClientConnectionManager implements ClientConnectionManager
{
	private final SchemeRegistry schemeRegistry;

	public PoolingClientConnectionManager(SchemeRegistry schemeRegistry)
	{
		this.schemeRegistry = schemeRegistry;
	}

	@Override
	public SchemeRegistry getSchemeRegistry()
	{
		return schemeRegistry;
	}
}
