// Stand-in for RxSocialLogin (com.github.windsekirun.rxsociallogin), which no registry serves. A sign-in answer
// comes only from the activity result a test (or the caller) hands to RxSocialLogin.activityResult.
// A successful result (RESULT_OK) carries EXTRA_PLATFORM, EXTRA_ACCESS_TOKEN and EXTRA_EMAIL; the platform must have
// been configured in initSocialLogin.
package com.github.windsekirun.rxsociallogin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.github.windsekirun.rxsociallogin.intenal.model.LoginResultItem;
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.function.Consumer;

public final class RxSocialLogin
{
	public static final String EXTRA_PLATFORM = "rxsociallogin.platform";
	public static final String EXTRA_ACCESS_TOKEN = "rxsociallogin.access_token";
	public static final String EXTRA_EMAIL = "rxsociallogin.email";

	private static ConfigBuilder config = new ConfigBuilder();
	private static final PublishSubject<LoginResultItem> results = PublishSubject.create();

	private RxSocialLogin()
	{
	}

	public static void initSocialLogin(Application application, Consumer<ConfigBuilder> setup)
	{
		ConfigBuilder builder = new ConfigBuilder();
		setup.accept(builder);
		config = builder;
	}

	public static void initialize(FragmentActivity activity)
	{
	}

	public static Observable<LoginResultItem> result()
	{
		return results;
	}

	public static void activityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_PLATFORM) == null)
		{
			return;
		}
		PlatformType platform = PlatformType.valueOf(data.getStringExtra(EXTRA_PLATFORM));
		String accessToken = data.getStringExtra(EXTRA_ACCESS_TOKEN);
		if (!config.configs.containsKey(platform) || accessToken == null)
		{
			return;
		}
		results.onNext(new LoginResultItem(platform, accessToken, data.getStringExtra(EXTRA_EMAIL)));
	}
}
