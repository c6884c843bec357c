// Stand-in for Realm Java (io.realm:realm-android-library), whose native library cannot load on a host JVM.
package io.realm;

/** Base class of stored model classes; the project calls none of its members. */
public abstract class RealmObject implements RealmModel
{
}
