// Stand-in for khandroid-httpclient (Apache HttpClient 4 repackaged as khandroid.ext.apache.http so that it does not
// meet the old org.apache.http classes built into Android), which no registry serves. Requests run on HttpURLConnection.
package khandroid.ext.apache.http.client.methods;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public abstract class HttpRequestBase implements HttpUriRequest
{
	private final URI uri;
	private final List<Header> headers = new ArrayList<>();
	private final HttpParams params = new BasicHttpParams();

	protected HttpRequestBase(String uri)
	{
		this.uri = URI.create(uri);
	}

	@Override
	public URI getURI()
	{
		return uri;
	}

	/** Replaces every header of that name (compared without case). */
	@Override
	public void setHeader(String name, String value)
	{
		for (Iterator<Header> it = headers.iterator(); it.hasNext(); )
		{
			if (it.next().getName().equalsIgnoreCase(name))
			{
				it.remove();
			}
		}
		headers.add(new BasicHeader(name, value));
	}

	@Override
	public void addHeader(String name, String value)
	{
		headers.add(new BasicHeader(name, value));
	}

	@Override
	public Header[] getAllHeaders()
	{
		return headers.toArray(new Header[0]);
	}

	@Override
	public HttpParams getParams()
	{
		return params;
	}
}
