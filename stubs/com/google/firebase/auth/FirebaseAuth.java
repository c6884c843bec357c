// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry serves here.
// Firebase's servers are not reachable, so anonymous sign-in fails unless a test has given the uid that the
// sign-in grants (setAnonymousSignInUid). Sign-out forgets the user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseAuth
{
	private static FirebaseAuth instance;
	private static String grantedUid;

	private FirebaseUser currentUser;

	private FirebaseAuth()
	{
	}

	public static synchronized FirebaseAuth getInstance()
	{
		if (instance == null)
		{
			instance = new FirebaseAuth();
		}
		return instance;
	}

	/** For tests: the uid the next anonymous sign-ins get; null makes them fail. */
	public static synchronized void setAnonymousSignInUid(String uid)
	{
		grantedUid = uid;
	}

	public synchronized FirebaseUser getCurrentUser()
	{
		return currentUser;
	}

	public Task<AuthResult> signInAnonymously()
	{
		String uid;
		synchronized (FirebaseAuth.class)
		{
			uid = grantedUid;
		}
		if (uid == null)
		{
			return Tasks.forException(new IOException("Firebase Authentication is not reachable"));
		}
		final FirebaseUser user = new FirebaseUser(uid);
		synchronized (this)
		{
			currentUser = user;
		}
		return Tasks.forResult(() -> user);
	}

	public synchronized void signOut()
	{
		currentUser = null;
	}
}
