// Stand-in for Realm Java (io.realm:realm-android-library), whose native library cannot load on a host JVM.
package io.realm;

import java.util.LinkedHashSet;
import java.util.Set;

/** The model classes of a configuration's modules. */
public class RealmSchema
{
	private final Set<RealmObjectSchema> schemas = new LinkedHashSet<>();

	RealmSchema(Iterable<Class<?>> classes)
	{
		for (Class<?> clazz : classes)
		{
			schemas.add(new RealmObjectSchema(clazz));
		}
	}

	public Set<RealmObjectSchema> getAll()
	{
		return schemas;
	}
}
