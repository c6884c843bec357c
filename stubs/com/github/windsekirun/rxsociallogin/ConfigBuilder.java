// Stand-in for RxSocialLogin (com.github.windsekirun.rxsociallogin), which no registry serves. A sign-in answer
// comes only from the activity result a test (or the caller) hands to RxSocialLogin.activityResult.
package com.github.windsekirun.rxsociallogin;

import com.github.windsekirun.rxsociallogin.facebook.FacebookConfig;
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Consumer;

public class ConfigBuilder
{
	final Map<PlatformType, Object> configs = new EnumMap<>(PlatformType.class);

	public ConfigBuilder facebook(String appId, Consumer<FacebookConfig> setup)
	{
		FacebookConfig config = new FacebookConfig(appId);
		setup.accept(config);
		configs.put(PlatformType.FACEBOOK, config);
		return this;
	}
}
