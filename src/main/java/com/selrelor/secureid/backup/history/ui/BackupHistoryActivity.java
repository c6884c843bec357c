/*
 * Shows the backup versions passed in by the caller and restores whichever one the user taps.
 * startActivity puts the list into the intent under "key_versions", and onCreate reads it back,
 * falling back to an empty list. setupRecyclerView then marks the entry whose timestamp matches
 * the history manager's recently restored timestamp. A tap stores the entry in
 * pendingRestoreVersion and asks the history manager to restore it. restoreCallback shows the
 * loading indicator when the restore starts. On completion it moves the mark to the pending entry;
 * on error it shows a toast. Either way it clears the pending entry.
 */
package com.selrelor.secureid.backup.history.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.ActivityUtils;
import com.selrelor.backup.core.BackupConfiguration;
import com.selrelor.backup.core.BackupFile;
import com.selrelor.backup.core.BackupListener;
import com.selrelor.passwordmanager.binding.LoadingIndicator;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.backup.history.BackupHistoryEntry;
import com.selrelor.secureid.backup.history.BackupHistoryManager;
import com.selrelor.secureid.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A separate activity to show and handle users interaction for showing backup
 * versions.
 */

public class BackupHistoryActivity extends AppCompatActivity {

	private static final String TAG = BackupHistoryActivity.class.getSimpleName();

	private ArrayList<BackupHistoryEntry> versions;
	/**
	 * Entry whose restore is in flight: set on each tap, read by the completion callback, and
	 * reset to null after completion or error, so a second tap before the result arrives replaces
	 * it.
	 */
	private BackupHistoryEntry pendingRestoreVersion;
	private BackupHistoryAdapter adapter;
	private RecyclerView recyclerView;
	private LoadingIndicator progressDialog;

	public BackupHistoryActivity() {

	}

	/**
	 * This will start this activity.
	 *
	 * @param activity The parent activity.
	 * @param versions The backup versions to show.
	 */
	public static void startActivity(Activity activity, ArrayList<BackupHistoryEntry> versions) {
		Intent intent = new Intent(activity, BackupHistoryActivity.class);
		// The key must match the one read in onCreate, or the activity opens with an empty list.
		intent.putParcelableArrayListExtra("key_versions", versions);
		activity.startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the toolbar's up arrow, closes the activity.
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_backup_history_activyty);

		CommonUtils.initToolbar(ViewUtils.findToolbar(this, R.id.toolbar), this).setTitle("");

		final Intent intent = getIntent();
		versions = intent.getParcelableArrayListExtra("key_versions");

		// An intent without the extra gives an empty list, so the adapter and the marking loop
		// never see null.
		if (versions == null) {
			versions = new ArrayList<>();
		}

		setupRecyclerView();

		progressDialog = new LoadingIndicator(this);
	}

	private void setupRecyclerView() {

		// Setup the Backup and Backup Version list
		recyclerView = this.findViewById(R.id.rv_backup_versions);

		// The adapter keeps this same list object; the listener receives the tapped row view, not
		// a position.
		adapter = new BackupHistoryAdapter(this, versions,
				BackupHistoryActivity.this::onBackupVersionClicked);

		final BackupHistoryManager backupHistoryManager = BackupHistoryManager.getInstance();
		final long currentVersionTimestamp = backupHistoryManager.getRecentlyRestoredVersionTimestamp();

		// Mark the most recently restored version as selected
		for (final BackupHistoryEntry entry : versions) {

			// Timestamps must match exactly; the first match is marked and the loop stops, and
			// with no match nothing is marked.
			if (entry.getBackupTimeStamp() == currentVersionTimestamp) {

				adapter.setRestoredEntry(entry);
				break;
			}
		}

		recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
	}

	private void onBackupVersionClicked(View v) {

		// onBindViewHolder tags each row with its entry, so the tag identifies the tapped version;
		// an untagged view is ignored.
		final BackupHistoryEntry version = (BackupHistoryEntry) v
				.getTag();

		if (version != null) {
			Logger.d(TAG, "handleBackupVersionSelected version: " + version);

			pendingRestoreVersion = version;

			final BackupHistoryManager backupHistoryManager = BackupHistoryManager.getInstance();
			backupHistoryManager.restoreBackupVersion(this, version, restoreCallback);
		}
	}

	/**
	 * Only start, completion and error matter here; storage access and progress events are
	 * ignored.
	 */
	private BackupListener restoreCallback = new BackupListener() {

		@Override
		public void onStorageAccessGranted(Context context, Account account, Exception error) {

		}

		@Override
		public void onBackUpOrRestoreStarted(boolean isBackUp) {
			progressDialog.show();
		}

		@Override
		public void onBackUpOrRestoreProgress(boolean isBackUp) {

		}

		@Override
		public void onBackUpOrRestoreCompleted(boolean isBackUp, BackupConfiguration backedupConfig, List<BackupFile> backedupFiles) {
			// When ActivityUtils reports the callback as expired, the result is dropped without
			// touching the indicator or the adapter.
			if (ActivityUtils.isCallbackExpired(BackupHistoryActivity.this)) {
				return;
			}

			progressDialog.hide();

			// Moves the check mark to the tapped entry and redraws the list.
			adapter.setRestoredEntry(pendingRestoreVersion);

			pendingRestoreVersion = null;
		}

		@Override
		public void onBackUpOrRestoreError(boolean isBackUp, Exception e) {
			if (ActivityUtils.isCallbackExpired(BackupHistoryActivity.this)) {
				return;
			}

			progressDialog.hide();

			// The mark stays on the previously restored entry.
			ToastUtils.shortToast(R.string.error_restoring_backup_version);

			pendingRestoreVersion = null;
		}
	};
}
