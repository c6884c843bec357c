/*
 * Single access point for the TOTP account store and the issuer image store. It holds the
 * Application taken from PasswordManagerCore on the first getInstance call. getTotpDao passes it
 * on, but TotpAccountStore uses the application only when it creates its instance.
 */
package com.selrelor.passwordmanager.otp.model;

import android.app.Application;

import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.model.AccountImageStore;
import com.selrelor.passwordmanager.model.AccountStore;

public final class TotpDaoProvider {
  private static TotpDaoProvider instance;
  private Application application;

  private TotpDaoProvider(Application application) {
    this.application = application;
  }

  public static TotpDaoProvider getInstance() {
    if (instance == null) {
      instance = new TotpDaoProvider(PasswordManagerCore.getInstance().getApplication());
    }
    return instance;
  }

  public final AccountImageStore getOtpAppImageDao() {
    return IssuerImageStore.getInstance();
  }

  public final AccountStore getTotpDao() {
    return TotpAccountStore.getInstance(application);
  }
}
