// Stand-in for khandroid-httpclient (Apache HttpClient 4 repackaged as khandroid.ext.apache.http so that it does not
// meet the old org.apache.http classes built into Android), which no registry serves. Requests run on HttpURLConnection.
package khandroid.ext.apache.http.client.methods;

public class HttpPost extends HttpEntityEnclosingRequestBase
{
	public HttpPost(String uri)
	{
		super(uri);
	}

	@Override
	public String getMethod()
	{
		return "POST";
	}
}
