/*
 * Makes sure an anonymous Firebase user exists before a caller goes on, and hands that user's uid
 * to an AuthCallback. initializeAuth answers at once when a user is already signed in. Otherwise
 * it starts anonymous sign-in on a single-thread executor, and dispatchSignInResult then posts the
 * result to handleSignInResult. deleteAuth signs the user out, so the next initializeAuth signs in
 * again.
 */
package com.selrelor.secureid.maclock;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.selrelor.logging.Logger;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseAuthManager {
	private static final String LOG_TAG = "mlt:" + FirebaseAuthManager.class.getSimpleName();

    private static FirebaseAuthManager instance;

	private FirebaseAuth firebaseAuth;
	private Executor executor;

    public interface AuthCallback {
        void onAuthSuccess(String uid);

        void onAuthFailed(Exception e);
    }


    private FirebaseAuthManager() {
    	executor = Executors.newSingleThreadExecutor();
		 firebaseAuth = FirebaseAuth.getInstance();

    }

    /**
     * The single instance is created on first use, and it holds the executor and the FirebaseAuth
     * handle for later calls.
     */
    public static FirebaseAuthManager getInstance() {
        if (instance == null) {
            instance = new FirebaseAuthManager();
        }
        return instance;
    }

    public void initializeAuth(final AuthCallback authCallback) {
		if (firebaseAuth.getCurrentUser() == null) {
			Logger.d(LOG_TAG, "initializeAuth user doesnt exist. trying to sign in");
			firebaseAuth.signInAnonymously().addOnCompleteListener(executor, task -> dispatchSignInResult(authCallback, task));
		} else {
			Logger.d(LOG_TAG, "initializeAuth user already exists");
			// On this path the callback runs at once on the caller's thread rather than being
			// posted to the main thread.
			authCallback.onAuthSuccess(firebaseAuth.getCurrentUser().getUid());
		}
    }

    // Sign-in completes on a background executor; results are delivered on the main thread.
    private void dispatchSignInResult(AuthCallback authCallback, Task task) {
		new Handler(Looper.getMainLooper()).post(() -> handleSignInResult(task, authCallback));
	}

	/**
	 * A successful task with no current user reports the task's exception if it has one, and
	 * otherwise an IOException. On a failed task the exception passed on may be null, so callbacks
	 * must cope with a null argument.
	 */
	private void handleSignInResult(Task task, AuthCallback authCallback) {
		if (task.isSuccessful()) {
			Logger.d(LOG_TAG, "signInAnonymously:success");
			FirebaseUser user = firebaseAuth.getCurrentUser();
			if (user != null) {
				Logger.d(LOG_TAG, "signInAnonymously:success uid: " + user.getUid());
				authCallback.onAuthSuccess(user.getUid());
			} else if (task.getException() != null) {
				task.getException().printStackTrace();
				authCallback.onAuthFailed(task.getException());
			} else {
				authCallback.onAuthFailed(new IOException("User is null"));
			}
		} else {
			Logger.w(LOG_TAG, "signInAnonymously:failure", task.getException());
			authCallback.onAuthFailed(task.getException());
		}
	}

    public void deleteAuth() {
		Logger.d(LOG_TAG, "deleteAuth1 user: " + firebaseAuth.getCurrentUser());
		// After signOut, getCurrentUser should be null, which the second log line shows.
		firebaseAuth.signOut();
		Logger.d(LOG_TAG, "deleteAuth2 user: " + firebaseAuth.getCurrentUser());
    }
}
