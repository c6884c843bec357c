// Stand-in for Realm Java (io.realm:realm-android-library), whose native library cannot load on a host JVM.
package io.realm;

public enum Case
{
	SENSITIVE,
	INSENSITIVE
}
