// Stand-in for Realm Java (io.realm:realm-android-library), whose native library cannot load on a host JVM.
package io.realm;

import java.util.ArrayList;

/** A list field of a model class; stored with its owner. */
public class RealmList<E> extends ArrayList<E>
{
	public RealmList()
	{
	}
}
