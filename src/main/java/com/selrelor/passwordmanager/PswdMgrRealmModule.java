/*
 * Groups the AppDetailsEntity and TrustedApp Realm models into one library module, limiting a
 * schema to these two classes.
 */
package com.selrelor.passwordmanager;

import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.TrustedApp;

import io.realm.annotations.RealmModule;

@RealmModule(library = true, classes = {AppDetailsEntity.class,
        TrustedApp.class})
public class PswdMgrRealmModule {

}
