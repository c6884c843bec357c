// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no registry serves here.
// One in-process tree: a write reaches every value listener on the written path, above it or below it.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference
{
	private final FirebaseDatabase database;
	private final List<String> path;

	DatabaseReference(FirebaseDatabase database, List<String> path)
	{
		this.database = database;
		this.path = path;
	}

	/** pathString may hold several names split by '/'. */
	public DatabaseReference child(String pathString)
	{
		List<String> childPath = new ArrayList<>(path);
		for (String name : pathString.split("/"))
		{
			if (!name.isEmpty())
			{
				childPath.add(name);
			}
		}
		return new DatabaseReference(database, childPath);
	}

	public String getKey()
	{
		return path.isEmpty() ? null : path.get(path.size() - 1);
	}

	public Task<Void> setValue(Object value)
	{
		database.write(path, value);
		return Tasks.forResult(null);
	}

	public Task<Void> removeValue()
	{
		return setValue(null);
	}

	public ValueEventListener addValueEventListener(ValueEventListener listener)
	{
		database.addListener(path, listener, false);
		return listener;
	}

	public void addListenerForSingleValueEvent(ValueEventListener listener)
	{
		database.addListener(path, listener, true);
	}

	public void removeEventListener(ValueEventListener listener)
	{
		database.removeListener(path, listener);
	}

	@Override
	public String toString()
	{
		return "/" + String.join("/", path);
	}
}
