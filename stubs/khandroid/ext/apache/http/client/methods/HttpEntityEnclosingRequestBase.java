// Stand-in for khandroid-httpclient (Apache HttpClient 4 repackaged as khandroid.ext.apache.http so that it does not
// meet the old org.apache.http classes built into Android), which no registry serves. Requests run on HttpURLConnection.
package khandroid.ext.apache.http.client.methods;

import org.apache.http.HttpEntity;

public abstract class HttpEntityEnclosingRequestBase extends HttpRequestBase
{
	private HttpEntity entity;

	protected HttpEntityEnclosingRequestBase(String uri)
	{
		super(uri);
	}

	public HttpEntity getEntity()
	{
		return entity;
	}

	public void setEntity(HttpEntity entity)
	{
		this.entity = entity;
	}
}
