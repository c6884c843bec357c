/*
 * Hosts the global search screen by placing a SearchFragment in the fragment_content container. It
 * passes activity results on to whichever fragment is on top there. Backup and restore events
 * reach it through the listener returned by getBackupRestoreListener: a start shows the loading
 * indicator, and a completion or error hides it. A completion also reloads the search results so
 * restored data appears. Each callback that touches the UI first asks
 * ActivityUtils.isCallbackExpired for this activity and does nothing more if it says yes.
 */
package com.selrelor.secureid.search;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.daab.secureid.R;
import com.selrelor.andorid.util.ActivityUtils;
import com.selrelor.backup.core.BackupConfiguration;
import com.selrelor.backup.core.BackupFile;
import com.selrelor.backup.core.BackupListener;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.binding.LoadingIndicator;
import com.selrelor.secureid.settings.SettingsActionHandler;

import java.util.List;

public class GlobalSearchActivity extends AppCompatActivity implements SettingsActionHandler.BackupListenerHost {

    /**
     * The glbl_srch prefix is shared with the tags of the other search screen classes, so their
     * logs can be filtered together.
     */
    private static final String LOG_TAG = "glbl_srch: " + GlobalSearchActivity.class.getSimpleName();
    private LoadingIndicator loadingDialog;

    /**
     * A plain intent with no extras, since the search fragment takes no arguments.
     */
    public static void startActivity(Activity activity) {
        Intent launchIntent = new Intent(activity, GlobalSearchActivity.class);
        activity.startActivity(launchIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_search_activity);
        loadingDialog = new LoadingIndicator(this);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another here would stack a second one. commitNow makes the fragment
        // present before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_content, SearchFragment.newInstance())
                    .commitNow();
        }
    }

    /**
     * Returns the fragment most recently added to fragment_content: a fragment opened from a
     * result via SearchFragment.launchFragment while one is showing, otherwise the SearchFragment.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(LOG_TAG, "onActivityResult");
        // Results go by hand to the top fragment before the default dispatch.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public BackupListener getBackupRestoreListener() {
        return backupRestoreListener;
    }

    /**
     * Initialized while the activity is constructed, so getBackupRestoreListener never returns
     * null.
     */
    private BackupListener backupRestoreListener = new BackupListener() {
        @Override
        public void onStorageAccessGranted(Context context, Account account, Exception e) {
            Logger.d(LOG_TAG, "onStorageAccessGranted");
        }

        @Override
        public void onBackUpOrRestoreStarted(boolean isForBackUp) {
            Logger.d(LOG_TAG, "onBackUpOrRestoreStarted isForBackUp: " + isForBackUp);
            if (ActivityUtils.isCallbackExpired(GlobalSearchActivity.this)) {
                return;
            }
            loadingDialog.show();
        }

        @Override
        public void onBackUpOrRestoreProgress(boolean isForBackUp) {
            Logger.d(LOG_TAG, "onBackUpOrRestoreProgress isForBackUp: " + isForBackUp);
        }

        @Override
        public void onBackUpOrRestoreCompleted(boolean isForBackUp,
                                               BackupConfiguration configuration, List<BackupFile> backedUpFiles) {
            Logger.d(LOG_TAG, "onBackUpOrRestoreCompleted isForBackUp: " + isForBackUp);
            if (ActivityUtils.isCallbackExpired(GlobalSearchActivity.this)) {
                return;
            }
            loadingDialog.hide();

            // Only the search list itself is reloaded; a fragment opened from a result and showing
            // on top is not touched.
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof SearchFragment) {
                ((SearchFragment) fragment).refreshResults();
            }
        }

        @Override
        public void onBackUpOrRestoreError(boolean isForBackUp, Exception e) {
            Logger.e(LOG_TAG,
                    "onBackUpOrRestoreError isForBackUp: " + isForBackUp + " e: " + e.getLocalizedMessage());
            if (ActivityUtils.isCallbackExpired(GlobalSearchActivity.this)) {
                return;
            }
            loadingDialog.hide();
        }
    };
}
