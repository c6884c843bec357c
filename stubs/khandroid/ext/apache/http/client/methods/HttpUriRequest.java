// Stand-in for khandroid-httpclient (Apache HttpClient 4 repackaged as khandroid.ext.apache.http so that it does not
// meet the old org.apache.http classes built into Android), which no registry serves. Requests run on HttpURLConnection.
package khandroid.ext.apache.http.client.methods;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.params.HttpParams;

public interface HttpUriRequest
{
	String getMethod();

	URI getURI();

	void setHeader(String name, String value);

	void addHeader(String name, String value);

	Header[] getAllHeaders();

	HttpParams getParams();
}
