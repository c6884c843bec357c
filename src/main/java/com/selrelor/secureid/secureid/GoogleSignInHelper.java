package com.selrelor.secureid.secureid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.daab.secureid.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.selrelor.logging.Logger;

/**
 * Wraps Google Sign-In. It asks for an ID token issued for the app's server client id and for the
 * account email.
 */
public class GoogleSignInHelper {
    private static final String TAG = "h";
    private GoogleSignInClient signInClient;

    public GoogleSignInHelper(Context context) {
        // requestIdToken makes the signed-in account carry an ID token meant for that server
        // client. requestEmail makes getEmail() available on the account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.server_client_id))
                .requestEmail()
                .build();

        signInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * Signs out any earlier session so a cached account is not reused. The sign-out finishes
     * asynchronously, and the intent is returned without waiting for it.
     */
    public Intent getSignInIntent(Activity context) {
        // signout previous session if any
        signOut(context);

        return signInClient.getSignInIntent();
    }

    /**
     * Signout if signed in
     *
     * @param context activity the sign out is bound to
     */
    public void signOut(Activity context) {

        // A sign-out request goes out only when an account is signed in already.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            // The completion listener is tied to the activity, so the Tasks API drops it when the
            // activity stops.
            signInClient.signOut().addOnCompleteListener(context, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Logger.d(TAG, "signed out");
                }
            });
        }
    }

    /**
     * Get account obj or null from sign in intent
     *
     * @param data sign in result intent
     * @return account obj or null
     */
    public GoogleSignInAccount getGoogleAccountFromIntent(Intent data) {
        // The Task returned from this call is always completed, no need to attach
        // a listener.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // Stays null when sign-in fails with an ApiException, so callers must check for null.
        GoogleSignInAccount account = null;
        try {
            account = task.getResult(ApiException.class);
            if (account != null) {
                Logger.d(TAG, "account details fetched");
                Logger.d(TAG, "account mail id: " + account.getEmail());
            }


        } catch (ApiException e) {
            // Google Sign In failed
            Logger.d(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
        return account;
    }

}
