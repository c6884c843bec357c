/*
 * Finds the OTP account that belongs to a stored password credential. A credential may carry a
 * saved issuer and account name, which getLinkedTOTP matches exactly. When that fails,
 * getLinkedOrMatchingTotp falls back to getMatchingTotp, which compares the username with the
 * account id and the app name or URL domain with the issuer, ignoring case. It then saves the
 * found pair on the credential. Every lookup scans the list read from the OTP LiveData through
 * getTotpList.
 */
package com.selrelor.passwordmanager;

import android.content.Context;
import android.text.TextUtils;

import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.UserCredential;
import com.selrelor.passwordmanager.otp.model.TotpDaoProvider;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class TotpManager {

    private static final String LOG_TAG = "pswd_mgr:  " + TotpManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static TotpManager instance;
    public static TotpManager getInstance() {
        if (instance == null) {
            instance = new TotpManager();
        }
        return instance;
    }

    private TotpManager() {
        TotpDaoProvider.getInstance().getTotpDao();
    }

    public List<OtpAccount> getTotpList() {
        // getValue returns whatever the LiveData holds at this moment; it does not wait for a
        // load.
        return TotpDaoProvider.getInstance().getTotpDao().getAllAccountsLiveData().getValue();
    }

    public OtpAccount getLinkedTOTP(String credentialId) {
        OtpAccount matchingTotp = null;
        PasswordEntry userCredential = PasswordManagerCore.getInstance().getUserCredentialsDao().getUserCredentialFromID(credentialId);
        // No credential, or one with no saved issuer, yields null without reading the list.
        if (userCredential != null && !TextUtils.isEmpty(userCredential.getTotpIssuerName())) {
            List<OtpAccount> totpList = getTotpList();
            for (OtpAccount totp : totpList) {
                // Case-sensitive on both fields; the first OTP account in list order wins.
                if (TextUtils.equals(userCredential.getTotpIssuerName(), totp.getIssuerName())
                    && TextUtils.equals(userCredential.getTotpAccoutName(), totp.getAccountId())) {
                    matchingTotp = totp;
                    break;
                }
            }
        }
        return matchingTotp;
    }

    public OtpAccount getLinkedOrMatchingTotp(String credentialId) {
        OtpAccount matchingTotp = getLinkedTOTP(credentialId);
        // Only reached when no exact link exists; the credential is read again because
        // getLinkedTOTP keeps its own copy.
        if (matchingTotp == null) {
            PasswordEntry userCredential = PasswordManagerCore.getInstance().getUserCredentialsDao().getUserCredentialFromID(credentialId);
            if (userCredential != null) {
                matchingTotp = getMatchingTotp(userCredential);
            }
            // Storing the found issuer and account id on the credential lets the next call succeed
            // in getLinkedTOTP without the looser match.
            if (userCredential != null && matchingTotp != null) {
                UserCredential update = UserCredential.fromCredential(userCredential);
                update.setTotpIssuerName(matchingTotp.getIssuerName());
                update.setTotpAccountName(matchingTotp.getAccountId());
                PasswordManagerCore.getInstance().getUserCredentialsDao().updateUserCredentials(userCredential, update);
            }
        }

        return matchingTotp;
    }

    public OtpAccount getMatchingTotp(PasswordEntry userCredential) {
        OtpAccount matchingTotp = null;
        List<OtpAccount> totpList = getTotpList();
        for (OtpAccount totp : totpList) {
            String totpIssuerNameLowerCase = TextUtils.isEmpty(totp.getIssuerName()) ? "" : totp.getIssuerName().toLowerCase();
            String totpAccountNameLowerCase = TextUtils.isEmpty(totp.getAccountId()) ? "" : totp.getAccountId().toLowerCase();

            String userCredentialAccountNameLowerCase = userCredential.getUserName().toLowerCase();
            String userCredentialUrlNameLowerCase = userCredential.getAppDetailsEntity().getAppName().toLowerCase();
            String userCredentialUrlDomainNameLowerCase = getDomainName(userCredential.getAppDetailsEntity().getAppUrl()).toLowerCase();

            // domain without a trailing ".com", empty when the domain has none
            String userCredentialDomainWithoutComLowerCase = "";
            if (userCredentialUrlDomainNameLowerCase.endsWith(".com")) {
                userCredentialDomainWithoutComLowerCase = userCredentialUrlDomainNameLowerCase.substring(0, userCredentialUrlDomainNameLowerCase.length() - 4);
            }
            if (TextUtils.equals(totpAccountNameLowerCase, userCredentialAccountNameLowerCase)
                    && (TextUtils.equals(totpIssuerNameLowerCase, userCredentialUrlNameLowerCase) ||
                        TextUtils.equals(totpIssuerNameLowerCase, userCredentialUrlDomainNameLowerCase) ||
                        (!TextUtils.isEmpty(userCredentialDomainWithoutComLowerCase)
                                && TextUtils.equals(userCredentialDomainWithoutComLowerCase, totpIssuerNameLowerCase)))) {
                matchingTotp = totp;
                break;
            }
        }
        return matchingTotp;
    }

    public OtpAccount getOTPEntry(String issuerName, String accountDisplayName) {
        OtpAccount matchingTotp = null;
        List<OtpAccount> totpList = getTotpList();
        for (OtpAccount totp : totpList) {
            String totpIssuerName = totp.getIssuerName();
            String totpAccountDisplayName = totp.getAccountDisplayName();

            // Unlike the other lookups, this compares the account display name rather than the
            // account id, and it is case-sensitive.
            if (TextUtils.equals(issuerName, totpIssuerName)
                    && TextUtils.equals(accountDisplayName, totpAccountDisplayName)) {
                matchingTotp = totp;
                break;
            }
        }
        return matchingTotp;
    }

    public String getDomainName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("http:/")) {
            if (!url.contains("http://")) {
                url = url.replaceAll("http:/", "http://");
            }
        } else if (url.startsWith("https:/")) {
            if (!url.contains("https://")) {
                url = url.replaceAll("https:/", "https://");
            }
        } else if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            StringBuilder urlBuilder = new StringBuilder("http://");
            urlBuilder.append(url);
            url = urlBuilder.toString();
        }

        try {
            URI uri = new URI(url);
            String domain = uri.getHost();
            // getHost is null when the text parses but has no usable host, and that is reported as
            // an empty domain.
            if (domain == null) {
                return "";
            }
            return domain.startsWith("www.") ? domain.substring(4) : domain;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean totpAccountsAdded() {
        return TotpDaoProvider.getInstance().getTotpDao().hasData();
    }

    public void showTOTPAdded(OtpAccount otpAccount) {
        Context c = PasswordManagerCore.getInstance().getApplication();
        // A null account shows nothing; otherwise the totp_added string is filled with the issuer
        // name and then the account id, in that order.
        if (otpAccount != null) {
            String toastMessage = String.format(
                    c.getResources().getString(
                            R.string.totp_added),
                    otpAccount.getIssuerName(),
                    otpAccount.getAccountId());
            PasswordManagerCore.getInstance().showToast(toastMessage);
        }
    }

}
