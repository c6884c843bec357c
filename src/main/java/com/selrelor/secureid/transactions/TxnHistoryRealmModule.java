package com.selrelor.secureid.transactions;

import com.selrelor.secureid.transactions.model.TransactionInfo;

import io.realm.annotations.RealmModule;

/**
 * Realm module holding the transaction history model classes.
 */
@RealmModule(classes = {
        TransactionInfo.class,
})
public class TxnHistoryRealmModule {
}
