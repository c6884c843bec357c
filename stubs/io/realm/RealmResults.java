// Stand-in for Realm Java (io.realm:realm-android-library), whose native library cannot load on a host JVM.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** Result of a query: the stored objects that matched, in query order, taken when the query ran. */
public class RealmResults<E> extends AbstractList<E>
{
	private final Realm realm;
	private final Class<E> clazz;
	private final List<E> items;

	RealmResults(Realm realm, Class<E> clazz, List<E> items)
	{
		this.realm = realm;
		this.clazz = clazz;
		this.items = new ArrayList<>(items);
	}

	@Override
	public E get(int index)
	{
		return items.get(index);
	}

	@Override
	public int size()
	{
		return items.size();
	}

	/** A further query over these results only. */
	public RealmQuery<E> where()
	{
		return new RealmQuery<>(realm, clazz, () -> items);
	}
}
