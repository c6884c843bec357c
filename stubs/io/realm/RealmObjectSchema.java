// Stand-in for Realm Java (io.realm:realm-android-library), whose native library cannot load on a host JVM.
package io.realm;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;

/** One model class and its stored fields. */
public class RealmObjectSchema
{
	private final Class<?> clazz;

	RealmObjectSchema(Class<?> clazz)
	{
		this.clazz = clazz;
	}

	public String getClassName()
	{
		return clazz.getSimpleName();
	}

	public Set<String> getFieldNames()
	{
		Set<String> names = new LinkedHashSet<>();
		for (Field field : RealmStore.storedFields(clazz))
		{
			names.add(field.getName());
		}
		return names;
	}

	@Override
	public String toString()
	{
		return getClassName();
	}
}
