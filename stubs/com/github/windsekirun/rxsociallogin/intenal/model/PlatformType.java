// Stand-in for RxSocialLogin (com.github.windsekirun.rxsociallogin), which no registry serves. A sign-in answer
// comes only from the activity result a test (or the caller) hands to RxSocialLogin.activityResult.
package com.github.windsekirun.rxsociallogin.intenal.model;

public enum PlatformType
{
	FACEBOOK,
	GOOGLE
}
