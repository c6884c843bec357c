/*
 * Serializes the local transaction list to a JSON object whose one key, TransactionHistoryData,
 * holds an array of per-transaction objects, and parses that same shape back into a list. Single
 * transactions are converted by asJson and makeTransactionFromJson; this class only builds and
 * unpacks the wrapper. Parsing never throws: empty input gives an empty list, and JSON errors are
 * printed and end parsing early.
 */
package com.selrelor.secureid.transactions.model;

import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.secureid.transactions.TransactionExtensionsKt;
import com.selrelor.secureid.transactions.TransactionsRepo;
import com.selrelor.sync.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionJsonConverter {
    private static final String TAG = "d";

    public static String getRawPlainStringOfLocalTxns() {
        List<TransactionInfo> txnList = TransactionsRepo.INSTANCE.getTransactionHistoryDao().getSavedTransactions();
        Logger.d(TAG, "getRawPlainStringOfLocalTxns savedTransactions: " + txnList.size());
        return toJsonString(txnList);
    }

    /**
     * Null lists and null entries are skipped, so an empty or null list gives
     * {"TransactionHistoryData":[]}.
     */
    private static String toJsonString(List<TransactionInfo> transactionInfos) {
        JSONArray txnsJsonArr = new JSONArray();
        if (transactionInfos != null) {
            for (TransactionInfo info : transactionInfos) {
                if (info != null) {
                    txnsJsonArr.put(TransactionExtensionsKt.asJson(info));
                }
            }
        }

        JSONObject plainBackupJsonObj = new JSONObject();
        try {
            plainBackupJsonObj.put("TransactionHistoryData", txnsJsonArr);
        } catch (JSONException e) {
            // If the put failed, the object stays empty and the result is {}.
            e.printStackTrace();
        }

        return plainBackupJsonObj.toString();
    }

    public static List<TransactionInfo> convertRawStorageStringToTxnList(String rawData) {
        List<TransactionInfo> transactionInfoList = new ArrayList<>();
        // TextUtils.isEmpty covers both null and the empty string.
        if (TextUtils.isEmpty(rawData)) {
            return transactionInfoList;
        }

        try {
            // Invalid JSON or a missing TransactionHistoryData key throws here and is caught
            // below, giving an empty list.
            JSONObject txnHistoryObj = new JSONObject(rawData);
            JSONArray txnJsonArray = txnHistoryObj.getJSONArray("TransactionHistoryData");

            String jsonArraySagaForUserDetailsWithOutHeader = txnJsonArray.toString();
            // The array is read again through JsonUtils, whose elements may be JSONObject, String
            // or Map; each of these kinds is turned into a JSONObject below and any other kind is
            // skipped.
            final List<?> userSagaObjList = JsonUtils.JSONFileToArraylist(jsonArraySagaForUserDetailsWithOutHeader);

            for (Object obj : userSagaObjList) {

                TransactionInfo transactionInfo = null;
                if (obj instanceof JSONObject) {
                    transactionInfo = TransactionExtensionsKt.makeTransactionFromJson((JSONObject) obj);
                } else if (obj instanceof String) {
                    // A String element that is not valid JSON throws and ends the loop, keeping
                    // the transactions already added.
                    transactionInfo = TransactionExtensionsKt.makeTransactionFromJson(new JSONObject((String) obj));
                } else if (obj instanceof Map) {
                    transactionInfo = TransactionExtensionsKt.makeTransactionFromJson(new JSONObject(JsonUtils.hashMapToJSONString((Map) obj)));
                }

                // Transactions the factory returns as null are dropped.
                if (transactionInfo != null) {
                    transactionInfoList.add(transactionInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return transactionInfoList;
    }
}
