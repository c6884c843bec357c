/*
 * Builds a shareable short link for one credential. shareCredential marks the credential as
 * shared, copies the hidden-password choice into it, and encrypts its JSON and the sender id with
 * TextCrypto. It then asks Firebase Dynamic Links for a short link whose query carries those
 * values, and DynamicLinkHandler reads the same parameters on the receiving side. When the link is
 * ready, the callback passes it to the generic share chooser or to one messaging app, and failures
 * show a toast. setmCredential must be called before sharing.
 */
package com.selrelor.passwordmanager.credential;

import com.selrelor.passwordmanager.R;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.model.UserCredential;

public class ShareCredentialViewModel extends AndroidViewModel {
    /**
     * Starts as FALSE, so getValue in shareCredential has a value before the UI changes it.
     */
    MutableLiveData<Boolean> invisiblePassword = new MutableLiveData<>(Boolean.FALSE);
    UserCredential credential;

    public ShareCredentialViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Errors thrown while building the request are caught and printed without a toast; only a
     * failed link request or a null short link shows one.
     */
    public void shareCredential(boolean whtasappShare) {
        try {
            if (credential == null) {
                return;
            }

            // Both flags are set on the held credential itself, so they stay set for any later
            // share from this view model.
            credential.setPasswordShared(true);
            credential.setInvisiblePassword(invisiblePassword.getValue());

            String encodedMessage = TextCrypto.encryptText(credential.toJson().toString());

            // The sender id is the default username entry, encrypted with the same key so that the
            // receiver's TextCrypto.decryptText recovers it.
            String frmUserId = PasswordManagerCore.getInstance().getPasswordCredentialsManager().getDefaultUsernameEntry();

            frmUserId = TextCrypto.encryptText(frmUserId);
            String tousrId = TextCrypto.encryptText("Null");

            // The deep link's last path segment, passwordmanager, is the value DynamicLinkHandler
            // switches on to open the save sheet. The three query names must match the ones it
            // reads.
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri
                            .parse("https://app.example/app/passwordmanager")
                            .buildUpon()
                            .appendQueryParameter("encodedMessage", encodedMessage)
                            .appendQueryParameter("touserid", tousrId)
                            .appendQueryParameter("fromuserid", frmUserId)
                            .build())
                    .setDomainUriPrefix("https://links.example/")
                    // Open links with this app on Android
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                    // Open links with the iOS app
                    .setIosParameters(new DynamicLink.IosParameters.Builder("com.example.ios").build())
                    .buildShortDynamicLink()
                    .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                            if (task.isSuccessful()) {
                                try {
                                    // getResult is only reached after isSuccessful, and a null
                                    // short link is reported with the same toast as a failed
                                    // request.
                                    Uri shortLink = task.getResult().getShortLink();
                                    if (shortLink != null) {
                                        if (whtasappShare) {
                                            shareOnWhatsApp(shortLink.toString());
                                        } else {
                                            share(shortLink.toString());
                                        }
                                    } else {
                                        PasswordManagerCore.getInstance().showToast(getApplication().getResources().getString(R.string.something_went_wrong));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                PasswordManagerCore.getInstance().showToast(getApplication().getResources().getString(R.string.something_went_wrong));
                                try {
                                    // The log line has its own try, so a missing exception or
                                    // message cannot escape the callback.
                                    Logger.e("TAG", "onComplete: " + task.getException().getMessage());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The chooser is started from the application context rather than an activity, so it is given
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public void share(String link) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);
        getApplication().startActivity(
                Intent.createChooser(shareIntent, "Share link using").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Unlike share, the inner intent gets no NEW_TASK flag; only the chooser or store intent that
     * is actually started carries it.
     */
    public void shareOnWhatsApp(String link) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setPackage("com.whatsapp");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);
        // createChooser never fails, so whether WhatsApp is there is asked before; without it the
        // store page opens.
        if (shareIntent.resolveActivity(getApplication().getPackageManager()) != null) {
            getApplication().startActivity(
                    Intent.createChooser(shareIntent, "Share link using").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            getApplication().startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            );
        }
    }

    public MutableLiveData<Boolean> getInvisiblePassword() {
        return invisiblePassword;
    }

    /**
     * Swapping in a new LiveData object means observers attached to the old one no longer see
     * later changes.
     */
    public void setInvisiblePassword(MutableLiveData<Boolean> invisiblePassword) {
        this.invisiblePassword = invisiblePassword;
    }

    /**
     * This must be called before shareCredential, which otherwise returns without sharing.
     */
    public void setmCredential(UserCredential credential) {
        this.credential = credential;
    }
}
