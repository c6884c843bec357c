package com.selrelor.secureid.util;

import android.content.Context;
import android.text.TextUtils;

import com.selrelor.passwordmanager.util.CommonUtils;

public final class AppVersionChecker {
	public interface VersionCheckListener{
		// if the current version is lesser than min mandatory version
		void mandatoryUpdateAvailable();
		// if current version is lesser than allowed versions
		void nonMandatoryUpdateAvailable();
		// if there is no update
		void noUpdateAvailable();
	}

	/**
	 *
	 * @param allowedVersion allowed versions
	 * @param mandatoryVersion min mandatory version
	 * @param error result callback
	 * @param context app context
	 */
	public static void checkAppVersion(String allowedVersion, String mandatoryVersion, VersionCheckListener error, Context context){
		// Any failure, such as an unparsable version string, reports noUpdateAvailable rather than
		// blocking the app.
		try {
			int versionCode = CommonUtils.getAppVersionCode(context);
			// A blank value defaults to 1, so with both blank any version code of 1 or more
			// reports no update.
			float allowedVersions = 1f, mandatoryVersions = 1f;
			if(!TextUtils.isEmpty(allowedVersion))
				allowedVersions = Float.parseFloat(allowedVersion);
			if(!TextUtils.isEmpty(mandatoryVersion))
				mandatoryVersions = Float.parseFloat(mandatoryVersion);
			// The int code is compared against float thresholds. The mandatory check wins: with
			// mandatory "12" and allowed "15", code 11 is mandatory, 13 is non-mandatory and 15 is
			// no update.
			if(versionCode < mandatoryVersions){ // if the current version is lesser than min mandatory version
				error.mandatoryUpdateAvailable();
			}else if(versionCode >= mandatoryVersions && versionCode < allowedVersions){// if current version is lesser than allowed versions
				error.nonMandatoryUpdateAvailable();
			}else{
				error.noUpdateAvailable();
			}
		} catch (Exception e) {
			e.printStackTrace();
			error.noUpdateAvailable();
		}
	}

}
