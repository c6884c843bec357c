/*
 * Opens the two Realm files used by the model layer, both built with the same module and schema
 * version 2. Each configuration deletes its file when a migration would be needed, so a schema
 * change discards stored data instead of failing to open.
 */
package com.selrelor.passwordmanager.model;

import com.selrelor.passwordmanager.PswdMgrRealmModule;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmProvider
{
	private static final String TAG = "p";

	/**
	 * Each call returns a Realm instance from Realm.getInstance, which the caller must close when
	 * done.
	 */
	static Realm openMoreAppsRealm()
	{
		RealmConfiguration configuration = new RealmConfiguration.Builder()
			.deleteRealmIfMigrationNeeded()
			.schemaVersion(2L)
			.modules(new PswdMgrRealmModule())
			.name("more_apps_v3.realm")
			.build();

		return Realm.getInstance(configuration);
	}

	/**
	 * The same settings as the more-apps Realm apart from the file name, so both files share one
	 * schema module.
	 */
	static Realm openTrustedAppsRealm()
	{
		RealmConfiguration configuration = new RealmConfiguration.Builder()
			.deleteRealmIfMigrationNeeded()
			.modules(new PswdMgrRealmModule())
			.schemaVersion(2L)
			.name("trusted_apps.realm")
			.build();

		return Realm.getInstance(configuration);
	}
}
