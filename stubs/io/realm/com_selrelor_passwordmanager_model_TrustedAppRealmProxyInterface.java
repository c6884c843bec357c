// Stand-in for the accessor interface that Realm's annotation processor generates for the model class
// com.selrelor.passwordmanager.model.TrustedApp (its stored fields packageName and signatures).
package io.realm;

public interface com_selrelor_passwordmanager_model_TrustedAppRealmProxyInterface
{
	String realmGet$packageName();

	void realmSet$packageName(String value);

	String realmGet$signatures();

	void realmSet$signatures(String value);
}
