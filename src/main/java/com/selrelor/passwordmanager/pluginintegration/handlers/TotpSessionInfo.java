/*
 * Holds the outcome of SessionTokenHelper.parseToken: the TOTP issuer and account names from a
 * session token, whether its signature verified and whether its session has expired.
 */
package com.selrelor.passwordmanager.pluginintegration.handlers;

public final class TotpSessionInfo {
    private String totpIssuerName;
    private String totpAccountName;
    /**
     * With these defaults, an instance whose flags were never set reports an expired session with
     * an unverified signature.
     */
    private boolean isSessionExpired = true;
    private boolean isValidSignature=false;

    public final String getTotpIssuerName() {
        return totpIssuerName;
    }

    public final void setTotpIssuerName(String totpIssuerName) {
        this.totpIssuerName = totpIssuerName;
    }

    public final String getTotpAccountName() {
        return totpAccountName;
    }

    public final void setTotpAccountName(String totpAccountName) {
        this.totpAccountName = totpAccountName;
    }

    public final boolean getIsSessionExpired() {
        return isSessionExpired;
    }

    public final void setIsSessionExpired(boolean sessionExpired) {
        isSessionExpired = sessionExpired;
    }

    public final boolean isValidSignature() {
        return isValidSignature;
    }

    public final void setValidSignature(boolean validSignature) {
        isValidSignature = validSignature;
    }
}
