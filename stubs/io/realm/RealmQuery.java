// Stand-in for Realm Java (io.realm:realm-android-library), whose native library cannot load on a host JVM.
// Conditions are joined by AND; or() starts another group, and an object matches when any group matches.
// A field name may be a link path ("mTrustedApps.packageName"): it matches when any linked object does.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E>
{
	private final Realm realm;
	private final Class<E> clazz;
	private final Supplier<List<E>> source;
	private final List<List<Predicate<Object>>> groups = new ArrayList<>();
	private Comparator<E> order;
	private long limit = -1;

	RealmQuery(Realm realm, Class<E> clazz, Supplier<List<E>> source)
	{
		this.realm = realm;
		this.clazz = clazz;
		this.source = source;
		groups.add(new ArrayList<>());
	}

	/**
	 * Field names are checked only when findAll tests a condition on an object, against that
	 * object's stored fields. A wrong name throws IllegalArgumentException only when a condition
	 * using it is actually tested; Realm throws as soon as the condition is added.
	 */
	private RealmQuery<E> add(String fieldName, Predicate<Object> valueTest)
	{
		groups.get(groups.size() - 1).add(object -> {
			for (Object value : RealmStore.valuesAt(object, fieldName))
			{
				if (valueTest.test(value))
				{
					return true;
				}
			}
			return false;
		});
		return this;
	}

	private static boolean sameText(Object value, String text, Case casing)
	{
		if (value == null || text == null)
		{
			return value == null && text == null;
		}
		return casing == Case.INSENSITIVE ? value.toString().equalsIgnoreCase(text) : value.toString().equals(text);
	}

	private static String fold(Object value, Case casing)
	{
		return casing == Case.INSENSITIVE ? value.toString().toLowerCase(Locale.ROOT) : value.toString();
	}

	public RealmQuery<E> equalTo(String fieldName, String value)
	{
		return equalTo(fieldName, value, Case.SENSITIVE);
	}

	public RealmQuery<E> equalTo(String fieldName, String value, Case casing)
	{
		return add(fieldName, v -> sameText(v, value, casing));
	}

	public RealmQuery<E> equalTo(String fieldName, Long value)
	{
		return add(fieldName, v -> value == null ? v == null : v instanceof Number && ((Number) v).longValue() == value);
	}

	public RealmQuery<E> beginsWith(String fieldName, String value, Case casing)
	{
		return add(fieldName, v -> v instanceof String && fold(v, casing).startsWith(fold(value, casing)));
	}

	public RealmQuery<E> contains(String fieldName, String value, Case casing)
	{
		return add(fieldName, v -> v instanceof String && fold(v, casing).contains(fold(value, casing)));
	}

	/** An empty string, byte array or list; null is not empty. */
	public RealmQuery<E> isEmpty(String fieldName)
	{
		return add(fieldName, v -> (v instanceof String && ((String) v).isEmpty())
			|| (v instanceof byte[] && ((byte[]) v).length == 0)
			|| (v instanceof Collection && ((Collection<?>) v).isEmpty()));
	}

	public RealmQuery<E> or()
	{
		groups.add(new ArrayList<>());
		return this;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public RealmQuery<E> sort(String fieldName, Sort sortOrder)
	{
		Comparator<E> byField = (a, b) -> {
			Object x = RealmStore.fieldValue(a, fieldName);
			Object y = RealmStore.fieldValue(b, fieldName);
			if (x == null || y == null)
			{
				return x == null ? (y == null ? 0 : -1) : 1;
			}
			return ((Comparable) x).compareTo(y);
		};
		order = sortOrder == Sort.DESCENDING ? byField.reversed() : byField;
		return this;
	}

	/**
	 * A limit below 1 means no limit here, while Realm throws an IllegalArgumentException for it.
	 */
	public RealmQuery<E> limit(long limit)
	{
		this.limit = limit;
		return this;
	}

	private boolean matches(E object)
	{
		for (List<Predicate<Object>> group : groups)
		{
			boolean all = true;
			for (Predicate<Object> condition : group)
			{
				if (!condition.test(object))
				{
					all = false;
					break;
				}
			}
			if (all)
			{
				return true;
			}
		}
		return false;
	}

	public RealmResults<E> findAll()
	{
		List<E> found = new ArrayList<>();
		for (E object : source.get())
		{
			if (matches(object))
			{
				found.add(object);
			}
		}
		if (order != null)
		{
			found.sort(order);
		}
		if (limit > 0 && found.size() > limit)
		{
			found = found.subList(0, (int) limit);
		}
		return new RealmResults<>(realm, clazz, found);
	}

	public E findFirst()
	{
		RealmResults<E> results = findAll();
		return results.isEmpty() ? null : results.get(0);
	}
}
