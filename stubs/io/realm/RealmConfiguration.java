// Stand-in for Realm Java (io.realm:realm-android-library), whose native library cannot load on a host JVM.
package io.realm;

import io.realm.annotations.RealmModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Which realm file to open (by name, in the app's files folder), its schema version and model classes. */
public class RealmConfiguration
{
	private final String name;
	private final long schemaVersion;
	private final boolean deleteRealmIfMigrationNeeded;
	private final List<Object> modules;

	private RealmConfiguration(Builder builder)
	{
		this.name = builder.name;
		this.schemaVersion = builder.schemaVersion;
		this.deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
		this.modules = builder.modules;
	}

	public String getRealmFileName()
	{
		return name;
	}

	public long getSchemaVersion()
	{
		return schemaVersion;
	}

	boolean shouldDeleteRealmIfMigrationNeeded()
	{
		return deleteRealmIfMigrationNeeded;
	}

	/** The classes named by the @RealmModule annotations of the modules. */
	Set<Class<?>> getModelClasses()
	{
		Set<Class<?>> classes = new LinkedHashSet<>();
		for (Object module : modules)
		{
			RealmModule annotation = module.getClass().getAnnotation(RealmModule.class);
			if (annotation != null)
			{
				classes.addAll(Arrays.asList(annotation.classes()));
			}
		}
		return classes;
	}

	public static class Builder
	{
		private String name = "default.realm";
		private long schemaVersion;
		private boolean deleteRealmIfMigrationNeeded;
		private final List<Object> modules = new ArrayList<>();

		public Builder()
		{
		}

		public Builder name(String filename)
		{
			this.name = filename;
			return this;
		}

		public Builder schemaVersion(long schemaVersion)
		{
			this.schemaVersion = schemaVersion;
			return this;
		}

		public Builder deleteRealmIfMigrationNeeded()
		{
			this.deleteRealmIfMigrationNeeded = true;
			return this;
		}

		public Builder modules(Object baseModule, Object... additionalModules)
		{
			modules.clear();
			modules.add(baseModule);
			modules.addAll(Arrays.asList(additionalModules));
			return this;
		}

		public RealmConfiguration build()
		{
			return new RealmConfiguration(this);
		}
	}
}
