// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry serves here.
package com.google.firebase.auth;

public interface AuthResult
{
	FirebaseUser getUser();
}
