// Stand-in for the SafetyNet helper library (com.scottyab.safetynet), which no registry serves.
// Google's attestation service cannot be reached here, so a request ends in a network error (code 7) unless a
// test has set the verdict or the error to report. The answer arrives later on the main thread.
package com.scottyab.safetynet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SafetyNetHelper
{
	/** Play services' code for a network error. */
	public static final int NETWORK_ERROR = 7;

	public interface SafetyNetWrapperCallback
	{
		void error(int errorCode, String errorMessage);

		void success(boolean ctsProfileMatch, boolean basicIntegrity, String jwsResponse);
	}

	private static Boolean ctsProfileMatch;
	private static boolean basicIntegrity;
	private static String jwsResponse;
	private static Integer errorCode;
	private static String errorMessage;

	private final String apiKey;

	public SafetyNetHelper(String apiKey, Context context)
	{
		this.apiKey = apiKey;
	}

	/** For tests: the verdict the next requests report. */
	public static synchronized void setVerdict(boolean cts, boolean basic, String jws)
	{
		ctsProfileMatch = cts;
		basicIntegrity = basic;
		jwsResponse = jws;
		errorCode = null;
	}

	/** For tests: the error the next requests report. */
	public static synchronized void setError(int code, String message)
	{
		errorCode = code;
		errorMessage = message;
		ctsProfileMatch = null;
	}

	public void requestTest(Context context, String nonce, SafetyNetWrapperCallback callback)
	{
		final Boolean cts;
		final boolean basic;
		final String jws;
		final Integer code;
		final String message;
		synchronized (SafetyNetHelper.class)
		{
			cts = ctsProfileMatch;
			basic = basicIntegrity;
			jws = jwsResponse;
			code = errorCode;
			message = errorMessage;
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (cts != null)
			{
				callback.success(cts, basic, jws);
			}
			else if (code != null)
			{
				callback.error(code, message);
			}
			else
			{
				callback.error(NETWORK_ERROR, "SafetyNet attestation service not reachable");
			}
		});
	}
}
