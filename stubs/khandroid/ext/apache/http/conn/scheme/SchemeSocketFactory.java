// Stand-in for khandroid-httpclient (Apache HttpClient 4 repackaged as khandroid.ext.apache.http so that it does not
// meet the old org.apache.http classes built into Android), which no registry serves. Requests run on HttpURLConnection.
package khandroid.ext.apache.http.conn.scheme;

/** How connections of a scheme are made: plain, or TLS through an SSLSocketFactory. */
public interface SchemeSocketFactory
{
}
