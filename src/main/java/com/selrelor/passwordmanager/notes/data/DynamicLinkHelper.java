/*
 * Builds a short Firebase Dynamic Link that carries a note and hands the resulting URI to a
 * listener. The note's share-link JSON, the default username entry and the literal text "Null" are
 * each passed through TextCrypto.encryptText and added as query parameters of the deep link. Link
 * creation runs asynchronously. The listener is called once from the completion callback, with the
 * short link, or with null if the task failed or its result could not be read.
 */
package com.selrelor.passwordmanager.notes.data;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.credential.TextCrypto;

public final class DynamicLinkHelper {
	
	public interface LinkParsedListener{
		public void onDynamicLinkParsed(Uri link);
	}
    private static DynamicLinkHelper instance;
    /**
     * Returns the stored instance when set, otherwise a fresh helper; the helper keeps no
     * per-object state that calls depend on.
     */
    public static DynamicLinkHelper getInstance() {
    	return instance == null ? new DynamicLinkHelper() : instance;
    }

	public final void generateAndShareLink(UserNote note, Context context, LinkParsedListener listener) {
		// The query values are the outputs of TextCrypto.encryptText, which appendQueryParameter
		// then percent-encodes.
		String encodedMessage = TextCrypto.encryptText(UserNoteJsonMapper.getShareLinkJsonFromNotes(note).toString());
		String fromUserId = TextCrypto.encryptText(PasswordManagerCore.getInstance().getPasswordCredentialsManager().getDefaultUsernameEntry());
		// The recipient value is fixed: every link carries the literal text "Null" after the same
		// call.
		String toUserId = TextCrypto.encryptText("Null");

		FirebaseDynamicLinks.getInstance()
				.createDynamicLink()
				.setLink(Uri.parse("https://notes-app.example/app/securenotes").buildUpon()
								.appendQueryParameter("encodedMessage",encodedMessage)
								.appendQueryParameter("touserid",toUserId)
								.appendQueryParameter("fromuserid",fromUserId)
								.build())
				.setDomainUriPrefix("https://notes-share.example/")
				// Open links with this app on Android
				.setAndroidParameters(
						new DynamicLink.AndroidParameters.Builder()
						.build())
				// Open links with the iOS app on iOS
				.setIosParameters(new DynamicLink.IosParameters.Builder("com.example.notesapp").build())
				.buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
				.addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {

					@Override
					public void onComplete(@NonNull Task<ShortDynamicLink> task) {
						// On failure the listener is called with null.
						Uri shortLink = null;
						if (task.isSuccessful()) {
							try {
								// If getResult or getShortLink throws, the exception is printed
								// and shortLink stays null, so the listener is still called.
								shortLink = task.getResult().getShortLink();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
						try {
							if(shortLink!=null)
								listener.onDynamicLinkParsed(shortLink);
							else
								listener.onDynamicLinkParsed(null);
						}catch (Exception e) {
							// Exceptions from the listener end here and go no further.
							e.printStackTrace();
						}
					}
				});
	}
}
