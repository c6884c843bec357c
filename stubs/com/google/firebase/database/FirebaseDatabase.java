// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no registry serves here.
// One in-process tree: a write reaches every value listener on the written path, above it or below it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase
{
	private static FirebaseDatabase instance;

	private final HashMap<String, Object> root = new HashMap<>();
	private final List<Registration> registrations = new ArrayList<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static final class Registration
	{
		final List<String> path;
		final ValueEventListener listener;
		final boolean once;

		Registration(List<String> path, ValueEventListener listener, boolean once)
		{
			this.path = path;
			this.listener = listener;
			this.once = once;
		}
	}

	private FirebaseDatabase()
	{
	}

	public static synchronized FirebaseDatabase getInstance()
	{
		if (instance == null)
		{
			instance = new FirebaseDatabase();
		}
		return instance;
	}

	public DatabaseReference getReference()
	{
		return new DatabaseReference(this, new ArrayList<>());
	}

	/** A copy of the value at the path, or null. */
	synchronized Object read(List<String> path)
	{
		Object node = root;
		for (String key : path)
		{
			if (!(node instanceof Map))
			{
				return null;
			}
			node = ((Map<?, ?>) node).get(key);
		}
		return copy(node);
	}

	/** Replaces the value at the path (null removes it, and empty parents go with it), then tells the listeners. */
	@SuppressWarnings("unchecked")
	void write(List<String> path, Object value)
	{
		synchronized (this)
		{
			Object stored = copy(value);
			if (path.isEmpty())
			{
				root.clear();
				if (stored instanceof Map)
				{
					root.putAll((Map<String, Object>) stored);
				}
			}
			else
			{
				List<HashMap<String, Object>> parents = new ArrayList<>();
				HashMap<String, Object> node = root;
				for (String key : path.subList(0, path.size() - 1))
				{
					parents.add(node);
					Object child = node.get(key);
					if (!(child instanceof HashMap))
					{
						if (stored == null)
						{
							node = null;
							break;
						}
						child = new HashMap<String, Object>();
						node.put(key, child);
					}
					node = (HashMap<String, Object>) child;
				}
				if (node != null)
				{
					String last = path.get(path.size() - 1);
					if (stored == null)
					{
						node.remove(last);
						for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--)
						{
							parents.get(i).remove(path.get(i));
							node = parents.get(i);
						}
					}
					else
					{
						node.put(last, stored);
					}
				}
			}
		}
		List<Registration> affected = new ArrayList<>();
		synchronized (this)
		{
			for (Registration registration : registrations)
			{
				if (related(registration.path, path))
				{
					affected.add(registration);
				}
			}
		}
		for (Registration registration : affected)
		{
			deliver(registration);
		}
	}

	private static boolean related(List<String> a, List<String> b)
	{
		int n = Math.min(a.size(), b.size());
		return a.subList(0, n).equals(b.subList(0, n));
	}

	void addListener(List<String> path, ValueEventListener listener, boolean once)
	{
		Registration registration = new Registration(path, listener, once);
		synchronized (this)
		{
			if (!once)
			{
				registrations.add(registration);
			}
		}
		deliver(registration);
	}

	synchronized void removeListener(List<String> path, ValueEventListener listener)
	{
		registrations.removeIf(r -> r.listener == listener && r.path.equals(path));
	}

	/** Events arrive on the main thread with the value current at delivery, as long as the listener is still on. */
	private void deliver(Registration registration)
	{
		mainHandler.post(() -> {
			synchronized (this)
			{
				if (!registration.once && !registrations.contains(registration))
				{
					return;
				}
			}
			String key = registration.path.isEmpty() ? null : registration.path.get(registration.path.size() - 1);
			registration.listener.onDataChange(new DataSnapshot(key, read(registration.path)));
		});
	}

	/** Maps become HashMaps, integral numbers Long and other numbers Double, as the database stores them. */
	private static Object copy(Object value)
	{
		if (value instanceof Map)
		{
			HashMap<String, Object> map = new HashMap<>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
			{
				Object child = copy(entry.getValue());
				if (child != null)
				{
					map.put(String.valueOf(entry.getKey()), child);
				}
			}
			return map.isEmpty() ? null : map;
		}
		if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long)
		{
			return ((Number) value).longValue();
		}
		if (value instanceof Number)
		{
			return ((Number) value).doubleValue();
		}
		return value;
	}
}
