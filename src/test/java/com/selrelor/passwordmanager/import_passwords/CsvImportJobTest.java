/*
 * Runs a CSV import end to end: a CSV written to the cache directory is opened through a VIEW
 * intent that the manifest routes to CsvIntentHandlerActivity. The test then walks the ViewPager2
 * pages of ImportPasswordsFragment, from the dialog to the column mapping, the preview and the
 * import, and reads back the stored credentials. The main looper is idled after each UI step,
 * since posted work runs only then. The static file is set by open and read back for the name
 * shown in the dialog.
 */
package com.selrelor.passwordmanager.import_passwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.PasswordManagerTestHelper;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.databinding.DataPreviewBinding;
import com.selrelor.passwordmanager.databinding.ImportPasswordsListViewBinding;
import com.selrelor.passwordmanager.model.PasswordEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/** Password manager, CSV import: a CSV opened or shared into the app is mapped, previewed and imported. */
@RunWith(AppTestRunner.class)
public class CsvImportJobTest {

    @Before
    public void freshProcess() throws Exception {
        PasswordManagerTestHelper.freshStores();
        // spinners report a selection as Android does (on layout, with the selected view), not at once with none
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Holds the file written by the latest open call.
     */
    private static File file;

    /** Another app opens a CSV with this app: Android resolves the VIEW intent through the manifest's filter. */
    private static CsvIntentHandlerActivity open(String content) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        file = File.createTempFile("export", ".csv", context.getCacheDir());
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/csv");
        ResolveInfo target = context.getPackageManager().resolveActivity(view, 0);
        // Fails unless the manifest's filter sends a text/csv VIEW intent to this activity.
        assertEquals(CsvIntentHandlerActivity.class.getName(), target.activityInfo.name);
        CsvIntentHandlerActivity activity = Robolectric.buildActivity(CsvIntentHandlerActivity.class,
                view.setClassName(context, target.activityInfo.name)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T extends androidx.databinding.ViewDataBinding> T page(CsvIntentHandlerActivity activity, int pageNo) {
        // Finds the fragment by its tag and checks which page is current before reading it.
        ViewPager2 pager = ((ImportPasswordsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ImportPasswordsFragment.TAG)).binding.VPImportPasswords;
        assertEquals(pageNo, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));     // the page scrolls in
        // ViewPager2's first child is its inner RecyclerView; the page's view holder must be laid
        // out, or itemView throws.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        return DataBindingUtil.getBinding(pages.findViewHolderForAdapterPosition(pageNo).itemView);
    }

    @Test
    public void sharedCsvIsMappedPreviewedAndImported() throws Exception {
        CsvIntentHandlerActivity activity = open("Site,Address,Login,Secret\nMailbox,https://mail.example.com,alice,p1\nBank,https://bank.example.com,bob,p2\n");
        // headers the app does not know: it says how many columns it found and lets the user map them
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // 4 is the column count of the header Site,Address,Login,Secret.
        assertEquals(activity.getString(R.string.data_preview_description, 4, file.getName()),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        DataPreviewBinding mapping = page(activity, ImportPagesAdapter.ImportViewType.IMPORT_DATA_PREVIEW.pageNo);
        assertEquals(activity.getString(R.string.text_import), mapping.tvImport.getText().toString());
        // The import button stays disabled until every column is mapped.
        assertFalse(mapping.tvImport.isEnabled());
        // Each spinner takes a different position; the selections are reported after the looper
        // runs, which enables the button.
        mapping.spinnerAccountName.setSelection(1);
        mapping.spinnerUrl.setSelection(2);
        mapping.spinnerUserName.setSelection(3);
        mapping.spinnerPassword.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mapping.tvImport.isEnabled());
        mapping.tvImport.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the preview lists what will be imported; import saves the credentials and closes
        ImportPasswordsListViewBinding preview = page(activity, ImportPagesAdapter.ImportViewType.IMPORT_PASSWORDS_LIST_SCREEN.pageNo);
        // Two data rows give two items.
        assertEquals(2, preview.rvImportPasswords.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.found_passwords_import, 2), preview.tvFoundPasswords.getText().toString());
        preview.tvImport.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<PasswordEntry> saved = PasswordManagerCore.getInstance().getUserCredentialsDao().getAllUserCredentials();
        assertEquals(2, saved.size());
        // The row with p2 must carry bob, so user and password were read from the right columns.
        assertEquals("bob", saved.stream().filter(e -> "p2".equals(e.getPasssword())).findFirst().get().getUserName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileWithoutTheNeededColumnsGetsTheAppsMessage() throws Exception {
        CsvIntentHandlerActivity activity = open("name,note\nMailbox,hello\n");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The header has no username or password column, so the app shows its own message instead
        // of the mapping page.
        assertEquals(activity.getString(R.string.error_msg_passwords_not_found_in_csv),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Nothing is saved.
        assertTrue(PasswordManagerCore.getInstance().getUserCredentialsDao().getAllUserCredentials().isEmpty());
    }
}
