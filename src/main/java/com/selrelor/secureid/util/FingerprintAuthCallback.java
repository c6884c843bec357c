/*
 * Turns each fingerprint authentication event from the platform into one listener call that
 * carries a success flag, a readable message and a code. Errors and help prompts pass on the
 * platform's own code and text. Plain failure and success both use -1 as the code.
 * FingerprintHelper builds one of these for each authentication attempt.
 */
package com.selrelor.secureid.util;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

public final class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback
{
  /**
   * Package-visible so that FingerprintHelper can check the fingerprint permission again against
   * this same context before it starts authentication.
   */
  Context context;
  private FingerprintAuthListener listener;

  FingerprintAuthCallback(Context paramContext, FingerprintAuthListener paramFingerprintAuthListener)
  {
    this.context = paramContext;
    this.listener = paramFingerprintAuthListener;
  }

  @Override
  public final void onAuthenticationError(int errorCode, CharSequence errString)
  {
    notifyResult("Fingerprint Authentication error\n" + String.valueOf(errString), Boolean.valueOf(false), errorCode);
  }

  @Override
  public final void onAuthenticationHelp(int helpCode, CharSequence helpString)
  {
    notifyResult("Fingerprint Authentication help\n" + String.valueOf(helpString), Boolean.valueOf(false), helpCode);
  }

  @Override
  public final void onAuthenticationFailed()
  {
    notifyResult("Fingerprint Authentication failed.", Boolean.valueOf(false), -1);
  }

  @Override
  public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
  {
    notifyResult("Fingerprint Authentication succeeded.", Boolean.valueOf(true), -1);
  }


  /**
   * When no listener is set, the event is dropped and nothing else happens.
   */
  private void notifyResult(String paramString, Boolean paramBoolean, int errorCode)
  {
    if (this.listener != null)
      this.listener.onFingerPrintAuthResult(paramBoolean, paramString,errorCode);
  }

  public static abstract interface FingerprintAuthListener
  {
    public abstract void onFingerPrintAuthResult(Boolean paramBoolean, String errorMessage,int errorCode);
  }
}
