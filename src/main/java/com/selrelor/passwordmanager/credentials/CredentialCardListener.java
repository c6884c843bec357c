/*
 * Actions a credential card can report (tap, update, share and long press), each passing the
 * affected entry.
 */
package com.selrelor.passwordmanager.credentials;

import com.selrelor.passwordmanager.model.PasswordEntry;

public interface CredentialCardListener {

    void credentialCardClicked(PasswordEntry clickedItem);

    void updateCredentialClicked(PasswordEntry clickedItem);

    void shareCredentialClicked(PasswordEntry clickedItem);

    void credentialCardLongPress(PasswordEntry longPressedItem);
}
