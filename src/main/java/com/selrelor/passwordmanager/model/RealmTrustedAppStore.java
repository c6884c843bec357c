/*
 * Keeps trusted-app records as AppDetailsEntity objects in the trusted-apps Realm and answers
 * lookups by id, app name, domain, linked package plus signature, or missing metadata. One
 * instance, created lazily by getInstance, holds a single Realm opened in the constructor and
 * closed in finalize, and every method works on that shared Realm. Each write call runs in its own
 * transaction, and most queries hand back a List view over the RealmResults, while the
 * package-and-signature lookup builds its own filtered list.
 */
package com.selrelor.passwordmanager.model;

import com.selrelor.logging.Logger;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class RealmTrustedAppStore implements TrustedAppStore
{
	private static final String TAG = "u";

	private final Realm realm;

	/**
	 * Field names used in Realm queries; they must match the entity's field names, or Realm
	 * rejects the query at runtime.
	 */
	public static final String APP_ID_FIELD_NAME = "id";
	public static final String APP_NAME_FIELD_NAME = "mAppName";
	public static final String APP_DOMAIN_NAME_FIELD_NAME = "mAppDomain";
	public static final String APP_ROW_NUM_FIELD_NAME = "mRowNum";

	/**
	 * Creates the store on the first call and returns that same instance on every later call.
	 */
	static TrustedAppStore getInstance()
	{
		if(instance == null)
			instance = new RealmTrustedAppStore();

		return instance;
	}

	private static TrustedAppStore instance;

	/**
	 * Opens the Realm once for the lifetime of the instance; the schema loop only logs class and
	 * field names and changes no state.
	 */
	private RealmTrustedAppStore()
	{
		realm = RealmProvider.openTrustedAppsRealm();

		Set<RealmObjectSchema> schemas = realm.getSchema().getAll();

		Logger.d(TAG, "schemas: " + schemas.toString());

		for (RealmObjectSchema schema : schemas)
		{
			Logger.d(TAG, "schema: " + schema.getFieldNames());
		}
	}

	@Override
	public boolean addOrUpdateTrustedApp(AppDetails trustedApp)
	{
		Logger.d(TAG, "addOrUpdateTrustedApp trustedApp: " + trustedApp);

		// insertOrUpdate replaces a stored object with the same primary key instead of adding a
		// second one; the argument must be an AppDetailsEntity for the cast to succeed.
		realm.beginTransaction();
		realm.insertOrUpdate((AppDetailsEntity)trustedApp);
		realm.commitTransaction();

		return true;
	}

	@Override
	public boolean addOrUpdateTrustedApps(List<AppDetails> trustedApps)
	{
		Logger.d(TAG, "addOrUpdateTrustedApps trustedApps: " + trustedApps);
		// All items are written in one transaction, so they become visible together at commit;
		// each element must be a Realm model object for the cast.
		realm.beginTransaction();
		for (AppDetails app : trustedApps)
		{
			realm.insertOrUpdate((RealmModel) app);
		}

		realm.commitTransaction();

		return true;
	}

	@Override
	public List<? extends AppDetails> getAllTrustedApps()
	{
		RealmResults<AppDetailsEntity> results = realm.where(AppDetailsEntity.class).findAll();

		// A subList over the full range turns the RealmResults into a List view of every stored
		// entity.
		return results.subList(0, results.size());
	}

	@Override
	public List<? extends AppDetails> getTrustedAppsByAppName(String appName)
	{
		Logger.d(TAG, "getTrustedAppsByAppName appName: " + appName);

		RealmResults<AppDetailsEntity> results = realm.where(AppDetailsEntity.class)
			.equalTo(APP_NAME_FIELD_NAME, appName, Case.INSENSITIVE)
			.findAll();

		return results.subList(0, results.size());
	}

	@Override
	public List<? extends AppDetails> getTrustedAppsByAppPackageAndSignatures(String appPackage, String[] signatures)
	{
		Logger.d(TAG, "getTrustedAppsByAppPackageAndSignatures appPackage: " + appPackage + " signatures: " + Arrays.toString(signatures));

		// The query keeps entities with at least one linked app whose package matches; the loop
		// below then checks the signature on that same linked app.
		RealmResults<AppDetailsEntity> results = realm.where(AppDetailsEntity.class)
			.equalTo("mTrustedApps.packageName", appPackage)
			.findAll();

		// Package and signature must both match the same linked app.
		List<AppDetailsEntity> trusted = new ArrayList<>();
		for (AppDetailsEntity app : results)
		{
			for (TrustedApp trustedApp : app.getTrustedApps())
			{
				String joined = trustedApp.realmGet$signatures();
				// Only signatures[0] is checked, as a case-insensitive substring of the
				// comma-joined stored list, so the array must hold at least one element. Example:
				// stored "ab12,cd34" with signatures[0] "CD34" matches.
				if (appPackage.equals(trustedApp.getPackageName()) && joined != null
					&& joined.toLowerCase(Locale.ROOT).contains(signatures[0].toLowerCase(Locale.ROOT)))
				{
					trusted.add(app);
					// Stopping at the first matching linked app adds each entity at most once.
					break;
				}
			}
		}
		return trusted;
	}

	@Override
	public List<? extends AppDetails> getTrustedAppsByDomain(String domain)
	{
		Logger.d(TAG, "getTrustedAppsByDomain domain: " + domain);

		RealmResults<AppDetailsEntity> results = realm.where(AppDetailsEntity.class)
			.equalTo(APP_DOMAIN_NAME_FIELD_NAME, domain, Case.INSENSITIVE)
			.findAll();

		return results.subList(0, results.size());
	}


	public List<? extends AppDetails> getTrustedAppsWithPartialMetadata()
	{
		
		Logger.d(TAG, "getTrustedAppsWithPartialMetadata");

		// Matches entities whose logo URL is empty or the literal text null, or that have no
		// linked trusted apps.
		RealmResults<AppDetailsEntity> results = realm.where(AppDetailsEntity.class)
			.isEmpty("mAppLogoUrl")
			.or()
			.equalTo("mAppLogoUrl", "null", Case.INSENSITIVE) // also matches the literal string "null"
			.or()
			.isEmpty("mTrustedApps")
			.findAll();

		return results.subList(0, results.size());
	}
	
	@Override
	public AppDetails getTrustedAppById(String id)
	{
		Logger.d(TAG, "getTrustedAppById id: " + id);

		// findFirst gives null when no entity has this id, and that null is returned unchanged.
		AppDetails app = realm.where(AppDetailsEntity.class)
			.equalTo(APP_ID_FIELD_NAME, id)
			.findFirst();

		Logger.d(TAG, "getTrustedAppById id: " + id + " app: " + ((app == null) ? "null" : app.toString()));

		return app;
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		realm.close();
	}
}
