// Stand-in for RxSocialLogin (com.github.windsekirun.rxsociallogin), which no registry serves. A sign-in answer
// comes only from the activity result a test (or the caller) hands to RxSocialLogin.activityResult.
package com.github.windsekirun.rxsociallogin.intenal.model;

public class LoginResultItem
{
	public final PlatformType platform;
	private final String accessToken;
	private final String email;

	public LoginResultItem(PlatformType platform, String accessToken, String email)
	{
		this.platform = platform;
		this.accessToken = accessToken;
		this.email = email;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public String getEmail()
	{
		return email;
	}

	@Override
	public String toString()
	{
		return "LoginResultItem{platform=" + platform + ", email=" + email + "}";
	}
}
