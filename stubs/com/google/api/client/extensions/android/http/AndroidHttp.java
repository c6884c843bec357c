// Stand-in for google-http-client-android's AndroidHttp. Google's Drive servers cannot be reached here, so the
// transport it hands out answers the Drive v3 calls the app makes (resumable upload, list with "name contains",
// download with alt=media, delete) from a local folder: the system property `secureid.drive.store` (default
// <tmp>/secureid-drive), one sub-folder per account (the bearer token of the GoogleAccountCredential stand-in).
// Files are kept as <id> (content) and <id>.name; ids grow, and lists come newest first.
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class AndroidHttp
{
	private AndroidHttp()
	{
	}

	/**
	 * The library hands out a NetHttpTransport that talks to the network; this one answers every
	 * request from local files and never opens a connection.
	 */
	public static HttpTransport newCompatibleTransport()
	{
		return new LocalDriveTransport();
	}

	private static final class LocalDriveTransport extends HttpTransport
	{
		/** Resumable upload sessions: upload id -> file name. */
		private static final Map<String, String> SESSIONS = new HashMap<>();

		@Override
		protected LowLevelHttpRequest buildRequest(String method, String url)
		{
			return new LowLevelHttpRequest()
			{
				private final Map<String, String> headers = new HashMap<>();

				@Override
				public void addHeader(String name, String value)
				{
					headers.put(name.toLowerCase(), value);
				}

				@Override
				public LowLevelHttpResponse execute() throws IOException
				{
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (getStreamingContent() != null)
					{
						getStreamingContent().writeTo(body);
					}
					InputStream in = new ByteArrayInputStream(body.toByteArray());
					if ("gzip".equals(getContentEncoding()))
					{
						in = new GZIPInputStream(in);
					}
					byte[] bytes = readAll(in);
					synchronized (SESSIONS)
					{
						return handle(method, new GenericUrl(url), headers.get("authorization"), bytes);
					}
				}
			};
		}

		private static MockLowLevelHttpResponse handle(String method, GenericUrl url, String auth, byte[] body) throws IOException
		{
			if (auth == null || !auth.startsWith("Bearer "))
			{
				return json(401, new JSONObject());
			}
			File folder = new File(System.getProperty("secureid.drive.store",
				new File(System.getProperty("java.io.tmpdir"), "secureid-drive").getPath()), auth.substring(7));
			folder.mkdirs();
			List<String> path = url.getPathParts();
			String id = path.size() > 4 && path.get(path.size() - 2).equals("files") ? path.get(path.size() - 1) : null;
			try
			{
				if ("POST".equals(method) && "resumable".equals(url.getFirst("uploadType")))
				{
					String uploadId = String.valueOf(SESSIONS.size() + 1) + "-" + System.nanoTime();
					SESSIONS.put(uploadId, new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("name"));
					MockLowLevelHttpResponse response = json(200, new JSONObject());
					response.addHeader("Location", url.toString().replaceAll("\\?.*", "") + "?uploadType=resumable&upload_id=" + uploadId);
					return response;
				}
				// The whole content is stored from one PUT; Content-Range chunks and the 308
				// replies of Drive's resumable protocol are not handled.
				if ("PUT".equals(method) && SESSIONS.containsKey((String) url.getFirst("upload_id")))
				{
					String newId = String.format("%08d", nextIndex(folder));
					Files.write(new File(folder, newId).toPath(), body);
					Files.write(new File(folder, newId + ".name").toPath(),
						SESSIONS.remove((String) url.getFirst("upload_id")).getBytes(StandardCharsets.UTF_8));
					return json(200, new JSONObject().put("id", newId));
				}
				if ("GET".equals(method) && id == null)
				{
					String q = (String) url.getFirst("q");
					// Only the form name contains '...' is understood; any other q is matched as
					// plain text against file names, where Drive would evaluate the query.
					String part = q == null ? null : q.replaceAll("^name contains '(.*)'$", "$1").replace("\\'", "'").replace("\\\\", "\\");
					JSONArray files = new JSONArray();
					for (int i = nextIndex(folder) - 1; i > 0; i--)
					{
						File nameFile = new File(folder, String.format("%08d.name", i));
						if (nameFile.isFile())
						{
							String name = new String(Files.readAllBytes(nameFile.toPath()), StandardCharsets.UTF_8);
							if (part == null || name.contains(part))
							{
								files.put(new JSONObject().put("id", String.format("%08d", i)).put("name", name));
							}
						}
					}
					return json(200, new JSONObject().put("files", files));
				}
				File file = id == null ? null : new File(folder, id);
				if (file == null || !file.isFile())
				{
					return json(404, new JSONObject().put("error", new JSONObject().put("code", 404).put("message", "File not found: " + id)));
				}
				// Content comes back whether or not alt=media is set, where Drive answers with
				// metadata JSON without it.
				if ("GET".equals(method))
				{
					MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
					response.setContentType("application/octet-stream");
					response.setContent(Files.readAllBytes(file.toPath()));
					return response;
				}
				if ("DELETE".equals(method))
				{
					file.delete();
					new File(folder, id + ".name").delete();
					return new MockLowLevelHttpResponse().setStatusCode(204);
				}
				return json(400, new JSONObject());
			}
			catch (org.json.JSONException e)
			{
				throw new IOException(e);
			}
		}

		private static int nextIndex(File folder)
		{
			int max = 0;
			String[] names = folder.list();
			for (String name : names == null ? new String[0] : names)
			{
				if (name.matches("\\d{8}"))
				{
					max = Math.max(max, Integer.parseInt(name));
				}
			}
			return max + 1;
		}

		private static MockLowLevelHttpResponse json(int status, JSONObject content)
		{
			MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
			response.setStatusCode(status);
			response.setContentType("application/json; charset=UTF-8");
			response.setContent(content.toString());
			return response;
		}

		private static byte[] readAll(InputStream in) throws IOException
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
