// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry serves here.
package com.google.firebase.auth;

public class FirebaseUser
{
	private final String uid;

	FirebaseUser(String uid)
	{
		this.uid = uid;
	}

	public String getUid()
	{
		return uid;
	}

	public boolean isAnonymous()
	{
		return true;
	}

	@Override
	public String toString()
	{
		return "FirebaseUser{uid=" + uid + "}";
	}
}
