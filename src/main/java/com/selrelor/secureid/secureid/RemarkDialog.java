/*
 * Shows a modal dialog with a text field for a remark and two buttons. It reports the result
 * through RemarkCallback: true with the typed text for the positive button, false with an empty
 * string for the negative one. The shared instance holds no state, so each showDialog call builds
 * a new dialog from its own arguments.
 */
package com.selrelor.secureid.secureid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.daab.secureid.R;
import com.selrelor.passwordmanager.util.ViewUtils;

public class RemarkDialog {

    private static RemarkDialog instance;
    private static final String TAG = "b";

    public static RemarkDialog getInstance() {
        if (instance == null) {
            instance = new RemarkDialog();
        }
        return instance;
    }

    /**
     * The positive button's text color is set after show(), because AlertDialog creates its
     * buttons only when the dialog is shown.
     */
    public void showDialog(Activity activity, String title, String cancelBtnText, String yesBtnText, final int postiveButtonTextColor, final RemarkCallback remarkCallback) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(title);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.add_remark_dailogue, null);

        final EditText et_add_remark = ViewUtils.findEditText(dialogView, R.id.et_add_remark);

        dialogBuilder.setView(dialogView);
        // Handle dialog button selection
        dialogBuilder.setPositiveButton(yesBtnText, (dialog, id) -> onPositiveClick(remarkCallback, et_add_remark, dialog, id));
        dialogBuilder.setNegativeButton(cancelBtnText, (dialog, id) -> onNegativeClick(remarkCallback, dialog, id));
        // Back presses and taps outside don't close the dialog, so the user ends it through one of
        // the two buttons and the callback hears the result.
        dialogBuilder.setCancelable(false);
        // Create and show the dialog
        AlertDialog alertDialog = dialogBuilder.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(postiveButtonTextColor);
    }

    private static void onNegativeClick(RemarkCallback remarkCallback, DialogInterface dialog, int id) {
        remarkCallback.onRemarkAdded(false, "");
    }

    private static void onPositiveClick(RemarkCallback remarkCallback, EditText et_add_remark, DialogInterface dialog, int id) {
        String remark = et_add_remark.getText().toString();
        remarkCallback.onRemarkAdded(true, remark);
    }

    /**
     * isApproved is true for the positive button and false for the negative one; remark is "" in
     * the negative case.
     */
    public interface RemarkCallback {
        void onRemarkAdded(boolean isApproved, String remark);
    }
}
