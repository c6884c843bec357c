// Stand-in for khandroid-httpclient (Apache HttpClient 4 repackaged as khandroid.ext.apache.http so that it does not
// meet the old org.apache.http classes built into Android), which no registry serves. Requests run on HttpURLConnection.
package khandroid.ext.apache.http.conn.scheme;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SchemeRegistry
{
	private final Map<String, Scheme> schemes = new ConcurrentHashMap<>();

	/** Returns the scheme registered before under the same name, if any. */
	public Scheme register(Scheme scheme)
	{
		return schemes.put(scheme.getName().toLowerCase(Locale.ROOT), scheme);
	}

	public Scheme get(String name)
	{
		return name == null ? null : schemes.get(name.toLowerCase(Locale.ROOT));
	}
}
