// Stand-in for RxSocialLogin (com.github.windsekirun.rxsociallogin), which no registry serves. A sign-in answer
// comes only from the activity result a test (or the caller) hands to RxSocialLogin.activityResult.
package com.github.windsekirun.rxsociallogin.facebook;

public class FacebookConfig
{
	private final String appId;
	private boolean requireEmail;

	public FacebookConfig(String appId)
	{
		this.appId = appId;
	}

	public String getAppId()
	{
		return appId;
	}

	public boolean isRequireEmail()
	{
		return requireEmail;
	}

	public void setRequireEmail(boolean requireEmail)
	{
		this.requireEmail = requireEmail;
	}
}
