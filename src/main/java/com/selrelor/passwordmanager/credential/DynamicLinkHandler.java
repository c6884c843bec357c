/*
 * Turns an incoming deep link into a UI action for shared items. The link's last path segment
 * picks the kind of item. For shared notes, the encrypted payload and sender id are decrypted with
 * TextCrypto, parsed into a UserNoteData marked as shared by that sender, and opened in the notes
 * screen. For credentials, the payload is parsed into a UserCredential and shown in a
 * SaveCredentialBottomSheet together with the decrypted sender id.
 */
package com.selrelor.passwordmanager.credential;

import android.app.Activity;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.model.UserCredential;
import com.selrelor.passwordmanager.notes.SecureNotesList;
import com.selrelor.passwordmanager.notes.data.UserNoteData;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicLinkHandler {
    private static final String TAG = "a";
    private static DynamicLinkHandler instance;

    public static DynamicLinkHandler getInstance() {
        if (instance == null) {
            return new DynamicLinkHandler();
        } else {
            return instance;
        }
    }

    /**
     * activity must be a FragmentActivity for the credential branch, since it is cast to reach the
     * support fragment manager. A null link or any other path segment does nothing.
     */
    public void handleDyanmicLink(Uri deepLink, Activity activity) {
        if (deepLink != null) {

            String path = deepLink.getLastPathSegment();
            // A null last segment is mapped to the empty string, because a switch on a null String
            // throws; the empty string matches no case.
            switch (path == null ? "" : path){
                case "securenotes":
                    if (deepLink != null
                            && deepLink.getBooleanQueryParameter("encodedMessage", false)) {
                        String encodedMessage = deepLink.getQueryParameter("encodedMessage");
                        String toUserId = deepLink.getQueryParameter("touserid");
                        String fromUserId = deepLink.getQueryParameter("fromuserid");

                        // The sender id travels encrypted under the same key as the payload, so it
                        // is decrypted with the same helper before it is logged and attached.
                        String senderUserId = TextCrypto.decryptText(fromUserId);

                        Logger.i(TAG, "onSuccess: " + senderUserId + "  " + fromUserId);

                        String unencryptedContent = TextCrypto.decryptText(encodedMessage);
                        try {

                            // A payload that is not valid JSON throws JSONException, which is
                            // caught below, so nothing opens; the log line after the try still
                            // runs.
                            UserNoteData userCredential = UserNoteData.fromJson(new JSONObject(unencryptedContent));
                            userCredential.setShared(true);
                            userCredential.setSharedBy(senderUserId);

                            if (userCredential != null) {
                                openNotesEditor(userCredential, activity);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logger.i(TAG, "onSuccess: message decrypted");
                    }
                    break;
                case "passwordmanager":
                    if (deepLink != null
                            && deepLink.getBooleanQueryParameter("encodedMessage", false)) {
                        String encodedMessage = deepLink.getQueryParameter("encodedMessage");
                        String toUserId = deepLink.getQueryParameter("touserid");
                        String fromUserId = deepLink.getQueryParameter("fromuserid");

                        String senderUserId = TextCrypto.decryptText(fromUserId);

                        Logger.i(TAG, "onSuccess: " + senderUserId + "  " + fromUserId);

                        String unencryptedContent = TextCrypto.decryptText(encodedMessage);
                        try {

                            // Same decryption and parsing as the notes branch, but into a
                            // UserCredential, which the save sheet then shows along with who
                            // shared it.
                            UserCredential userCredential = UserCredential.fromJson(new JSONObject(unencryptedContent));

                            if (userCredential != null) {
                                FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();

                                // newInstance dismisses any save sheet it created earlier, so a
                                // second link replaces the first sheet instead of stacking on it.
                                SaveCredentialBottomSheet.newInstance(userCredential, senderUserId)
                                        .show(fragmentManager, "tag");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logger.i(TAG, "onSuccess: message decrypted");
                    }
                    break;
            }
        }
    }

    /**
     * Hands the shared note to SecureNotesList, which starts the notes screen from the given
     * activity.
     */
    public void openNotesEditor(UserNoteData noteData, Activity activity) {
        SecureNotesList.startActivity(activity, noteData);
    }

}
