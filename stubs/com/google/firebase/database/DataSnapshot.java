// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no registry serves here.
// One in-process tree: a write reaches every value listener on the written path, above it or below it.
package com.google.firebase.database;

/** The value at a path when the event was raised: null, a String, Long, Double, Boolean or a HashMap of these. */
public class DataSnapshot
{
	private final String key;
	private final Object value;

	DataSnapshot(String key, Object value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public Object getValue()
	{
		return value;
	}

	public boolean exists()
	{
		return value != null;
	}

	@Override
	public String toString()
	{
		return "DataSnapshot { key = " + key + ", value = " + value + " }";
	}
}
