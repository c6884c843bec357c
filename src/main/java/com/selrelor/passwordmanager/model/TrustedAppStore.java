/*
 * Declares a trusted-app store: adding or updating one or many records, and reading all of them or
 * those matching an app name, domain, package with signatures, incomplete metadata, or id.
 */
package com.selrelor.passwordmanager.model;

import java.util.List;

public interface TrustedAppStore
{
	boolean addOrUpdateTrustedApp(AppDetails trustedApp);

	boolean addOrUpdateTrustedApps(List<AppDetails> trustedApps);

	List<? extends AppDetails> getAllTrustedApps();

	List<? extends AppDetails> getTrustedAppsByAppName(String appName);

	List<? extends AppDetails> getTrustedAppsByAppPackageAndSignatures(String appPackage, String[] signatures);

	List<? extends AppDetails> getTrustedAppsByDomain(String domain);

	List<? extends AppDetails> getTrustedAppsWithPartialMetadata();

	AppDetails getTrustedAppById(String id);
}
