/*
 * Receives an opened or shared CSV file and hosts ImportPasswordsFragment with its URI. The URI
 * comes from the intent data, or else from the first ClipData item that has one. If no user is
 * signed in, a silent sign-in is attempted. When the activity finishes while signed in and
 * credentials were added, it opens the password manager once.
 */
package com.selrelor.passwordmanager.import_passwords;

import com.selrelor.passwordmanager.R;
import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.BackPressHandler;
import com.selrelor.passwordmanager.PasswordManagerCore;

public class CsvIntentHandlerActivity extends AppCompatActivity {

    private static final String TAG = "pswd_mgr:  " + CsvIntentHandlerActivity.class.getSimpleName();

    private Uri fileUri = null;

    /**
     * Cleared after the first launch, so a repeated finish() call cannot open the password manager
     * a second time.
     */
    private boolean shouldLaunchPasswordManager = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_password_manager);

        Logger.d(TAG, "checkAndHandleIntent");
        Uri data = getIntent().getData();

        if (data == null) {
            Logger.d(TAG, "checkAndHandleIntent data null");

            // Without intent data, the first ClipData item carrying a URI is used; items holding
            // only text are passed over.
            ClipData clipData = getIntent().getClipData();
            if (clipData != null) {
                ClipData.Item item;
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    item = clipData.getItemAt(i);
                    if (item.getUri() != null) {
                        data = item.getUri();
                        break;
                    }
                }
            }
        }

        if (data != null) {
            Logger.d(TAG, "checkAndHandleIntent data: " + data.toString());
            fileUri = data;
        }

        if (!isUserSignedIn()) {
            PasswordManagerCore.getInstance().getConfig().getContentProvider().doSilentSignIn(this);
        }


        // Added only on first creation, because after recreation the fragment manager restores the
        // existing fragment and adding again would duplicate it; fileUri may still be null.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_content, ImportPasswordsFragment.getNewInstance(fileUri), ImportPasswordsFragment.TAG)
                    .commit();
        }
    }

    private static boolean isUserSignedIn() {
        String currentUserId = PasswordManagerCore.getInstance().getConfig().getContentProvider().getCurrentUserID();
        boolean isSignedIn = !TextUtils.isEmpty(currentUserId);
        return isSignedIn;
    }

    @Override
    public void onBackPressed() {
        // BackPressHandler gets the first chance, and the default behaviour runs only when it
        // reports the press as unhandled.
        boolean backPressHandled = BackPressHandler.handleBackPress(this);
        if (!backPressHandled) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        if (shouldLaunchPasswordManager && isUserSignedIn() && PasswordManagerCore.getInstance().getPasswordCredentialsManager().arePasswordCredentialsAdded()) {
            PasswordManagerCore.getInstance().launchPasswordManager(this);
            shouldLaunchPasswordManager = false;
        }
        super.finish();
    }
}
