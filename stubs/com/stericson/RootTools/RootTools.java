// Stand-in for RootTools (com.stericson.RootTools), which no registry serves.
// The check is real: it looks for an `su` binary in the usual root folders of the device and asks it for uid 0.
// The device's file system starts at the folder the system property `secureid.device.root` names (default "/"),
// so that the host's own tools, which are no part of the emulated device, are not taken for a rooted device.
package com.stericson.RootTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class RootTools
{
	private static final List<String> SU_FOLDERS = Arrays.asList("/sbin/", "/system/bin/", "/system/xbin/",
		"/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/",
		"/su/bin/");

	private RootTools()
	{
	}

	/** Where an `su` binary is found, or null. */
	private static File findSu()
	{
		String root = System.getProperty("secureid.device.root", "/");
		for (String folder : SU_FOLDERS)
		{
			File su = new File(new File(root, folder), "su");
			if (su.isFile())
			{
				return su;
			}
		}
		return null;
	}

	public static boolean isRootAvailable()
	{
		return findSu() != null;
	}

	/** Runs `su` and asks for its user id; true when it answers uid=0. */
	public static boolean isAccessGiven()
	{
		File su = findSu();
		if (su == null)
		{
			return false;
		}
		Process process = null;
		try
		{
			process = new ProcessBuilder(su.getPath()).redirectErrorStream(true).start();
			try (OutputStream in = process.getOutputStream())
			{
				in.write("id\nexit\n".getBytes(StandardCharsets.UTF_8));
			}
			if (!process.waitFor(5, TimeUnit.SECONDS))
			{
				return false;
			}
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
			{
				String line;
				while ((line = out.readLine()) != null)
				{
					if (line.contains("uid=0"))
					{
						return true;
					}
				}
			}
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if (process != null)
			{
				process.destroy();
			}
		}
	}
}
