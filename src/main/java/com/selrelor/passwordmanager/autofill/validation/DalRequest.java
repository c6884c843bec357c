package com.selrelor.passwordmanager.autofill.validation;

/**
 * One digital-asset-link question: is the app {@code packageName}, signed with
 * {@code certificateHash}, linked to {@code webDomain}?
 */
public class DalRequest {
    private final String webDomain;
    private final String packageName;
    private final String certificateHash;

    public DalRequest(String webDomain, String packageName, String certificateHash) {
        this.webDomain = webDomain;
        this.packageName = packageName;
        this.certificateHash = certificateHash;
    }

    public String getWebDomain() {
        return webDomain;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCertificateHash() {
        return certificateHash;
    }

}
