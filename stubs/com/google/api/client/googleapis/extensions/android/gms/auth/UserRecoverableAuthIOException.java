// Stand-in for google-api-client-android's UserRecoverableAuthIOException (the library is replaced by the
// GoogleAccountCredential and AndroidHttp stand-ins beside it): the error a Drive call gives when the user must
// grant access again. The local Drive store never asks for that, so nothing throws it here.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {
    public UserRecoverableAuthIOException(String message) {
        super(message);
    }
}
