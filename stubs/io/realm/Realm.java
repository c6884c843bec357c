// Stand-in for Realm Java (io.realm:realm-android-library), whose native library cannot load on a host JVM.
// Instances opened with the same file name share one store, which is written to that file in the app's files
// folder on every commit, so a new process reads back what an earlier one committed.
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Realm
{
	private static File filesDir;

	private final RealmConfiguration configuration;
	private final RealmStore store;

	private Realm(RealmConfiguration configuration, RealmStore store)
	{
		this.configuration = configuration;
		this.store = store;
	}

	public static synchronized void init(Context context)
	{
		Context appContext = context.getApplicationContext();
		filesDir = (appContext != null ? appContext : context).getFilesDir();
	}

	public static Realm getInstance(RealmConfiguration configuration)
	{
		File dir;
		synchronized (Realm.class)
		{
			dir = filesDir;
		}
		if (dir == null)
		{
			throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
		}
		return new Realm(configuration, RealmStore.open(new File(dir, configuration.getRealmFileName()), configuration));
	}

	public void beginTransaction()
	{
		store.lock.lock();
	}

	public void commitTransaction()
	{
		try
		{
			store.save();
		}
		finally
		{
			store.lock.unlock();
		}
	}

	/** Stores a copy of the object; a class with a @PrimaryKey field replaces the stored object with that key. */
	public void insertOrUpdate(RealmModel object)
	{
		store.insertOrUpdate(object);
	}

	public void insertOrUpdate(Collection<? extends RealmModel> objects)
	{
		for (RealmModel object : objects)
		{
			store.insertOrUpdate(object);
		}
	}

	public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz)
	{
		return new RealmQuery<>(this, clazz, () -> store.all(clazz));
	}

	/** Copies that are no longer tied to this realm. */
	public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects)
	{
		List<E> copies = new ArrayList<>();
		for (E object : realmObjects)
		{
			copies.add(RealmStore.copy(object));
		}
		return copies;
	}

	/** Queries read the shared store as last committed, so there is nothing to catch up. */
	public void refresh()
	{
	}

	public RealmSchema getSchema()
	{
		return new RealmSchema(configuration.getModelClasses());
	}

	public void close()
	{
	}
}
