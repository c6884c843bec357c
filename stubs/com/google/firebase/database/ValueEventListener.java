// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no registry serves here.
// One in-process tree: a write reaches every value listener on the written path, above it or below it.
package com.google.firebase.database;

public interface ValueEventListener
{
	void onDataChange(DataSnapshot snapshot);

	void onCancelled(DatabaseError error);
}
