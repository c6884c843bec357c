/*
 * Carries the details of a request that arrives as a push message and moves them between Android
 * components. The nested Builder fills an instance field by field or from a key/value map, taken
 * directly or pulled out of a Bundle; applyMap turns the incoming keys into fields and keeps the
 * map itself as dataMap. An instance travels either through a Parcel, where writeToParcel and the
 * Parcel constructor must handle fields in the same order, or through asBundle, whose output the
 * Builder's Bundle constructor can read back. Helpers format the amount with a currency, render
 * the HTML short description, and check the receiver against the stored account for the merchant.
 */
package com.selrelor.secureid.app.pushnotifications;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.transactions.model.PushAckInfo;
import com.selrelor.secureid.transactions.model.TxnRequestInfo;
import com.selrelor.secureid.transactions.TransactionExtensionsKt;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ApprovalPushData implements Parcelable {
    private String requestNo;
    private String merchantImageUrl;
    private String userName;
    private String userImg;
    private String merchantId, type, entityType;
    private String entityId, merchantName, amount;
    private String message, bankName, requestId;
    private String userCity, userCountry, receiverEmail;
    private String receiverNumber, htmlShortDescription;
    private String countryCurrencyCode, countryMobileCode;
    private boolean fromPush = false;
    /**
     * Template values for htmlShortDescription; getDisplayMessageFromTemplate may add an "amount"
     * entry to this same map when it is non-null.
     */
    private HashMap<String, String> htmlVariables;
    private String htmlTitle;
    private String pushMedium;
    private String authenticateFor;
    /**
     * Defaults to true, so only an explicit Builder call turns it off.
     */
    private boolean includeInSetResult = true;
    /**
     * Starts as an empty map so the Parcel constructor can read entries straight into it; applyMap
     * replaces it with the caller's map.
     */
    private Map<String, Object> dataMap = new HashMap<>();
    private TxnRequestInfo txnRequestInfo;
    private PushAckInfo pushAckInfo;
    private boolean doNotAttemptTxnAutoBackup = false;

    /**
     * Used both when an incoming currency code is empty and when displaying an amount with no
     * currency set.
     */
    public static final String DEFAULT_CURRENCY = "AED";

    public ApprovalPushData() {
    }

    /**
     * Reads each value in exactly the order writeToParcel writes it; adding, removing or
     * reordering a field on one side only would shift every later read onto the wrong value.
     */
    protected ApprovalPushData(Parcel in) {
        requestId = in.readString();
        pushMedium = in.readString();
        requestNo = in.readString();
        merchantImageUrl = in.readString();
        userName = in.readString();
        userImg = in.readString();
        userCity = in.readString();
        userCountry = in.readString();
        merchantId = in.readString();
        receiverEmail = in.readString();
        receiverNumber = in.readString();
        entityType = in.readString();
        entityId = in.readString();
        countryCurrencyCode = in.readString();
        countryMobileCode = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        fromPush = in.readByte() != 0;
        type = in.readString();
        merchantName = in.readString();
        amount = in.readString();
        bankName = in.readString();
        message = in.readString();
        htmlShortDescription = in.readString();
        htmlTitle = in.readString();
        htmlVariables = (HashMap<String, String>) in.readSerializable();
        authenticateFor = in.readString();
        includeInSetResult = in.readByte() != 0;
        doNotAttemptTxnAutoBackup = in.readByte() != 0;
        txnRequestInfo = (TxnRequestInfo) in.readParcelable(TxnRequestInfo.class.getClassLoader());
        // Fills the map created by the field initializer rather than replacing it.
        in.readMap(dataMap, HashMap.class.getClassLoader());
        pushAckInfo = in.readParcelable(PushAckInfo.class.getClassLoader());
    }

    public PushAckInfo getPushAckInfo() {
        return pushAckInfo;
    }

    public void setPushAckInfo(PushAckInfo pushAckInfo) {
        this.pushAckInfo = pushAckInfo;
    }

    public TxnRequestInfo getTxnRequestInfo() {
        return txnRequestInfo;
    }

    public void setTxnRequestInfo(TxnRequestInfo txnRequestInfo) {
        this.txnRequestInfo = txnRequestInfo;
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    /**
     * Reports the flag set through Builder.shouldBeIncludedWithSetResult, true unless that was
     * called with false.
     */
    public boolean shouldBeIncludedWithSetResult() {
        return includeInSetResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
        dest.writeString(pushMedium);
        dest.writeString(requestNo);
        dest.writeString(merchantImageUrl);
        dest.writeString(userName);
        dest.writeString(userImg);
        dest.writeString(userCity);
        dest.writeString(userCountry);
        dest.writeString(merchantId);
        dest.writeString(receiverEmail);
        dest.writeString(receiverNumber);
        dest.writeString(entityType);
        dest.writeString(entityId);
        dest.writeString(countryCurrencyCode);
        dest.writeString(countryMobileCode);
        dest.writeByte((byte) (fromPush ? 1 : 0));
        dest.writeString(type);
        dest.writeString(merchantName);
        dest.writeString(amount);
        dest.writeString(bankName);
        dest.writeString(message);
        dest.writeString(htmlShortDescription);
        dest.writeString(htmlTitle);
        dest.writeSerializable(htmlVariables);
        dest.writeString(authenticateFor);
        dest.writeByte((byte) (includeInSetResult ? 1 : 0));
        dest.writeByte((byte) (doNotAttemptTxnAutoBackup ? 1 : 0));
        dest.writeParcelable(txnRequestInfo, flags);
        dest.writeMap(dataMap);
        dest.writeParcelable(pushAckInfo, flags);
    }

    /**
     * Builds one comma-separated line of every scalar field plus htmlVariables, and also writes
     * that line to the debug log before returning it.
     */
    public String getStringRepresentation() {
        String toReturn = "requestId : " + requestId + ", pushMedium : " + pushMedium
                + ", requestNo : " + requestNo + ", merchantImageUrl : " + merchantImageUrl
                + ", userName : " + userName + ", userImg : " + userImg
                + ", userCity : " + userCity + ", userCountry : " + userCountry
                + ", merchantId : " + merchantId + ", receiverEmail : " + receiverEmail
                + ", receiverNumber : " + receiverNumber + ", entityType : " + entityType
                + ", entityId : " + entityId + ", countryCurrencyCode : " + countryCurrencyCode
                + ", countryMobileCode : " + countryMobileCode + ", isFromPush : " + fromPush
                + ", type : " + type + ", merchantName : " + merchantName
                + ", amount : " + amount + ", bankName : " + bankName
                + ", message : " + message + ", htmlShortDescription : " + htmlShortDescription
                + ", htmlTitle : " + htmlTitle + ", htmlVariables : " + htmlVariables
                + ", authenticateFor : " + authenticateFor + ", shouldBeIncludedWithSetResult : " + includeInSetResult;
        Logger.d("SecureIDApprovalPushData", "toReturn : " + toReturn);
        return toReturn;
    }

    public String getType() {
        return type;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Returns an empty string for an empty amount or one that already contains a space. For
     * example "150.00" with no currency code gives "150.00 AED", while "150 USD" gives "" because
     * of the space.
     */
    public String getAmountDisplayStringWithCurrency() {
        if (TextUtils.isEmpty(amount) || amount.contains(" "))
            return "";
        String currency = countryCurrencyCode;
        if (TextUtils.isEmpty(currency))
            currency = DEFAULT_CURRENCY;
        return amount + " " + currency;
    }

    public String getBankName() {
        return bankName;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public String getMerchantImageUrl() {
        return merchantImageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImg() {
        return userImg;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public String getReceiverNumber() {
        return receiverNumber;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getCountryCurrencyCode() {
        return countryCurrencyCode;
    }

    public String getCountryMobileCode() {
        return countryMobileCode;
    }

    public HashMap<String, Object> getHtmlTemplateData() {
        return null;
    }

    public boolean isFromPush() {
        return fromPush;
    }

    /**
     * Substitutes variables into the HTML short description and parses the result into styled
     * text.
     */
    public CharSequence getDisplayMessageFromTemplate() {
        String template = getHtmlShortDescription();
        HashMap<String, String> variables = getHtmlVariables();
        // A missing variables map is replaced by a new local one, so the stored field stays null
        // in that case.
        if (variables == null) {
            variables = new HashMap<>();
        }
        // An amount variable already supplied by the push wins; otherwise the formatted amount
        // with currency is added, which can be "" when the amount contains a space.
        if (!TextUtils.isEmpty(amount) && !variables.containsKey("amount"))
            variables.put("amount", getAmountDisplayStringWithCurrency());
        Spanned toReturn;
        // The two-argument Html.fromHtml exists from API 24; older devices use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= 24)
            toReturn = Html.fromHtml(SIDRequestHandlingUtil.replaceVariables(template, variables), Html.FROM_HTML_MODE_LEGACY);
        else
            toReturn = Html.fromHtml(SIDRequestHandlingUtil.replaceVariables(template, variables));
        return toReturn;
    }

    public String getHtmlShortDescription() {
        return htmlShortDescription;
    }

    public HashMap<String, String> getHtmlVariables() {
        return htmlVariables;
    }

    public String getHtmlTitle() {
        return htmlTitle;
    }

    public void setHtmlTitle(String htmlTitle) {
        this.htmlTitle = htmlTitle;
    }

    public String getPushMedium() {
        return pushMedium;
    }

    public String getAuthenticateFor() {
        return authenticateFor;
    }

    public boolean isDoNotAttemptTxnAutoBackup() {
        return doNotAttemptTxnAutoBackup;
    }

    /**
     * A request counts as usable only when both requestNo and merchantId are non-empty.
     */
    public boolean isValidData() {
        return !TextUtils.isEmpty(getRequestNo()) && !TextUtils.isEmpty(getMerchantId());
    }

    public boolean isValidUser() {
        // The account is looked up by this push's merchant id, so no stored account for that
        // merchant means the user is not valid.
        AccountInfo accountInfo = MerchantPrefs.getMerchantDetailsObject(getMerchantId());
        if (accountInfo == null)
            return false;
        // TextUtils.equals treats two nulls as equal, so a receiver number or email that the push
        // does not carry is never counted as a match.
        boolean hasMobileNum = getReceiverNumber() != null && (TextUtils.equals(getReceiverNumber(), accountInfo.getMobile_no()) || TextUtils.equals(getReceiverNumber(), accountInfo.getmNationalNo()));
        // The email has a single match target, while the number may match either the stored mobile
        // number or the national number.
        boolean hasMailId = getReceiverEmail() != null && TextUtils.equals(getReceiverEmail(), accountInfo.getmMailId());
        Logger.d("SecureIDApprovalPushData", "isValidUser hasMobileNum: " + hasMobileNum + " hasMailId: " + hasMailId);
        // Either identifier matching is enough.
        return hasMobileNum || hasMailId;
    }

    public boolean isPaymentRequest() {
        // Comparing from the constant side makes a null type give false instead of throwing.
        return "PAYMENT_REQUEST".equalsIgnoreCase(type);
    }

    /**
     * Android uses this to rebuild instances from a Parcel via the protected constructor.
     */
    public static final Creator<ApprovalPushData> CREATOR = new Creator<ApprovalPushData>() {
        @Override
        public ApprovalPushData createFromParcel(Parcel in) {
            return new ApprovalPushData(in);
        }

        @Override
        public ApprovalPushData[] newArray(int size) {
            return new ApprovalPushData[size];
        }
    };

    public String getUserCountry() {
        return userCountry;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public String getUserCity() {
        return userCity;
    }

    /**
     * Only non-empty values are added, so absent fields leave no key at all. Keys such as
     * request_no, merchant_id and short_description are the ones applyMap reads.
     */
    public Bundle asBundle() {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(getType())) {
            bundle.putString("push_type", getType());
        }
        if (!TextUtils.isEmpty(getRequestNo())) {
            bundle.putString("request_no", getRequestNo());
        }
        if (!TextUtils.isEmpty(getEntityType())) {
            bundle.putString("entity_type", getEntityType());
        }
        if (!TextUtils.isEmpty(getMerchantId())) {
            bundle.putString("merchant_id", getMerchantId());
        }
        if (!TextUtils.isEmpty(getMerchantName())) {
            bundle.putString("merchant_name", getMerchantName());
        }
        if (!TextUtils.isEmpty(getMerchantImageUrl())) {
            bundle.putString("sender_image", getMerchantImageUrl());
        }
        if (!TextUtils.isEmpty(getHtmlShortDescription())) {
            bundle.putString("short_description", getHtmlShortDescription());
        }
        if (getHtmlVariables() != null) {
            bundle.putSerializable("variables", getHtmlVariables());
        }
        if (!TextUtils.isEmpty(getAuthenticateFor())) {
            bundle.putString("authenticate_for", getAuthenticateFor());
        }
        // The transaction info is stored as a string here and parsed back by applyMap under the
        // same key.
        if (txnRequestInfo != null)
            bundle.putString("txnRequestInfo", TransactionExtensionsKt.asString(txnRequestInfo));
        // Stored under "dataMap" so applyMap can merge its entries back to the top level.
        if (dataMap != null)
            bundle.putSerializable("dataMap", (Serializable) dataMap);
        return bundle;
    }

    public static final class Builder {
        /**
         * The one instance every setter mutates and build returns.
         */
        private ApprovalPushData pushData = new ApprovalPushData();

        public Builder() {

        }

        /**
         * Wraps the given instance itself, so the setters change that object directly.
         */
        public Builder(ApprovalPushData pushData) {
            this.pushData = pushData;
        }

        /**
         * The passed map becomes dataMap and is modified in place, since applyMap removes its
         * "dataMap" and "txnRequestInfo" keys.
         */
        public Builder(Map<String, Object> map) {
            applyMap(map);
        }

        /**
         * Copies every Bundle entry except Parcelable values into a new map, then applies it like
         * a pushed data map.
         */
        public Builder(Bundle bundle) {
            Set<String> keys = bundle.keySet();
            Map<String, Object> map = new HashMap<>();
            String key;
            Object value;
            if (keys != null && !keys.isEmpty()) {
                for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                    key = it.next();
                    value = bundle.get(key);
                    // Parcelable values are dropped, while strings, booleans and Serializable maps
                    // such as the "dataMap" entry written by asBundle are kept.
                    if (value instanceof Parcelable) {
                        continue;
                    } else {
                        map.put(key, value);
                    }
                }
            }
            applyMap(map);
        }

        public Builder shouldBeIncludedWithSetResult(boolean toInclude) {
            pushData.includeInSetResult = toInclude;
            return this;
        }

        public Builder setDoNotAttemptTxnAutoBackup(boolean doNotAttemptTxnAutoBackup) {
            pushData.doNotAttemptTxnAutoBackup = doNotAttemptTxnAutoBackup;
            return this;
        }

        /**
         * Order matters here. Because map and pushData.dataMap are the same object, the nested
         * "dataMap" merge runs first so its keys are visible to the checks below. Entity type must
         * be set after type, and template_data before the top-level short_description and
         * variables.
         */
        private void applyMap(Map<String, Object> map) {
            pushData.dataMap = map;
            // Nested entries are copied to the top level, replacing any top-level value with the
            // same key, and the wrapper key is removed.
            if (pushData.dataMap.containsKey("dataMap")) {
                pushData.dataMap.putAll((Map<String, Object>) pushData.dataMap.get("dataMap"));
                pushData.dataMap.remove("dataMap");
            }
            if (pushData.dataMap.containsKey("txnRequestInfo")) {
                // The string form written by asBundle is parsed back into a TxnRequestInfo and the
                // key removed from dataMap.
                setTxnRequestInfo(TransactionExtensionsKt.makeTxnRequestFromString(pushData.dataMap.get("txnRequestInfo").toString()));
                pushData.dataMap.remove("txnRequestInfo");
            }
            if (map.containsKey("type_of_notification")) {
                setType((String) map.get("type_of_notification"));
            }
            if (map.containsKey("user_request_id"))
                setRequestId((String) map.get("user_request_id"));
            if (map.containsKey("request_no"))
                setRequestNo((String) map.get("request_no"));
            // Without an explicit entity_type, the notification type is reused; for example
            // type_of_notification "PAYMENT_REQUEST" with no entity_type gives entityType
            // "PAYMENT_REQUEST".
            if (map.containsKey("entity_type")) {
                setEntityType((String) map.get("entity_type"));
            } else {
                setEntityType(pushData.type);

            }
            if (map.containsKey("id_entity"))
                setEntityId((String) map.get("id_entity"));
            if (map.containsKey("profile_name"))
                setUserName((String) map.get("profile_name"));
            if (map.containsKey("profile_image"))
                setUserImg((String) map.get("profile_image"));
            if (map.containsKey("guarded_app_user_city"))
                setUserCity((String) map.get("guarded_app_user_city"));
            if (map.containsKey("guarded_app_user_county"))
                setUserCountry((String) map.get("guarded_app_user_county"));
            if (map.containsKey("country_mobile_code"))
                setCountryMobileCode((String) map.get("country_mobile_code"));
            // Template fields are applied first, so a top-level short_description or variables
            // entry overrides the template's value; the title comes only from the template.
            if (map.containsKey("template_data")) {
                applyTemplate((HashMap<String, Object>) map.get("template_data"));
            }
            if (map.containsKey("short_description"))
                pushData.htmlShortDescription = (String) map.get("short_description");
            if (map.containsKey("variables"))
                pushData.htmlVariables = (HashMap<String, String>) map.get("variables");
            if (map.containsKey("message"))
                setMessage((String) map.get("message"));
            if (map.containsKey("merchant_name"))
                setMerchantName((String) map.get("merchant_name"));
            if (map.containsKey("merchant_id"))
                setMerchantId((String) map.get("merchant_id"));
            if (map.containsKey("sender_image"))
                setMerchantImageUrl((String) map.get("sender_image"));
            if (map.containsKey("amount"))
                setAmount((String) map.get("amount"));
            if (map.containsKey("bank_name"))
                setBankName((String) map.get("bank_name"));
            // profile_mobileno takes precedence; mobileno is read only when profile_mobileno is
            // absent.
            if (map.containsKey("profile_mobileno"))
                setReceiverNumber((String) map.get("profile_mobileno"));
            else if (map.containsKey("mobileno"))
                setReceiverNumber((String) map.get("mobileno"));
            if (map.containsKey("profile_email"))
                setReceiverEmail((String) map.get("profile_email"));
            // A present but empty currency code becomes the default currency, whereas an absent
            // key leaves the field unset.
            if (map.containsKey("country_currency_code"))
                setCountryCurrencyCode(TextUtils.isEmpty((String) map.get("country_currency_code")) ? DEFAULT_CURRENCY : (String) map.get("country_currency_code"));
            if (map.containsKey("authenticate_for"))
                setAuthenticateFor((String) map.get("authenticate_for"));
            // The value under this key is cast to Boolean, so it must arrive as a boolean rather
            // than as text.
            if (map.containsKey("DONOT_ATTEMPT_AUTO_BACKUP"))
                setDoNotAttemptTxnAutoBackup((Boolean) map.get("DONOT_ATTEMPT_AUTO_BACKUP"));
        }

        public Builder setType(String type) {
            pushData.type = type;
            return this;
        }

        public Builder setUserCity(String userCity) {
            pushData.userCity = userCity;
            return this;
        }

        public Builder setTxnRequestInfo(TxnRequestInfo txnRequestInfo) {
            pushData.txnRequestInfo = txnRequestInfo;
            return this;
        }

        public Builder setUserCountry(String userCountry) {
            pushData.userCountry = userCountry;
            return this;
        }

        /**
         * Sets the three merchant fields in one call; each delegates to its single-field setter.
         */
        public Builder setMerchantInfo(String merchantId, String merchantName, String merchantImgUrl) {
            setMerchantId(merchantId);
            setMerchantName(merchantName);
            setMerchantImageUrl(merchantImgUrl);
            return this;
        }

        /**
         * Groups the payment fields; the setters touch separate fields, so their order does not
         * matter.
         */
        public Builder setPaymentInfo(String amount, String receiverMail, String receiverNumber, String bankName) {
            setAmount(amount);
            setReceiverNumber(receiverNumber);
            setReceiverEmail(receiverMail);
            setBankName(bankName);
            return this;
        }

        /**
         * Sets the request identifiers together; entityType is taken as given, with no fallback to
         * the type.
         */
        public Builder setRequestInfo(String requestId, String requestNo, String entityType, String entityId) {
            setRequestNo(requestNo);
            setRequestId(requestId);
            setEntityId(entityId);
            setEntityType(entityType);
            return this;
        }

        /**
         * Unlike applyMap, this stores the currency code as given, leaving
         * getAmountDisplayStringWithCurrency to fall back to the default currency.
         */
        public Builder setUserInfo(String userName, String userImg, String currencyCode, String countryCode) {
            setUserImg(userImg);
            setUserName(userName);
            setCountryCurrencyCode(currencyCode);
            setCountryMobileCode(countryCode);
            return this;
        }

        public Builder setMerchantName(String merchantName) {
            pushData.merchantName = merchantName;
            return this;
        }

        public Builder setAmount(String amount) {
            pushData.amount = amount;
            return this;
        }

        public Builder setPushMedium(String pushMedium) {
            pushData.pushMedium = pushMedium;
            return this;
        }

        /**
         * A null map leaves every field unchanged; only the keys present overwrite their fields.
         */
        private Builder applyTemplate(HashMap<String, Object> templateData) {
            if (templateData != null) {

                if (templateData.containsKey("short_description"))
                    pushData.htmlShortDescription = (String) templateData.get("short_description");
                if (templateData.containsKey("variables"))
                    pushData.htmlVariables = (HashMap<String, String>) templateData.get("variables");
                if (templateData.containsKey("title"))
                    pushData.htmlTitle = (String) templateData.get("title");
            }
            return this;
        }

        public Builder setIsFromPush(boolean isFromPush) {
            pushData.fromPush = isFromPush;
            return this;
        }

        public Builder setCountryMobileCode(String countryMobileCode) {
            pushData.countryMobileCode = countryMobileCode;
            return this;
        }

        public Builder setCountryCurrencyCode(String countryCurrencyCode) {
            pushData.countryCurrencyCode = countryCurrencyCode;
            return this;
        }

        public Builder setEntityId(String entityId) {
            pushData.entityId = entityId;
            return this;
        }

        public Builder setEntityType(String entityType) {
            pushData.entityType = entityType;
            return this;
        }

        public Builder setReceiverNumber(String receiverNumber) {
            pushData.receiverNumber = receiverNumber;
            return this;
        }

        public Builder setReceiverEmail(String receiverEmail) {
            pushData.receiverEmail = receiverEmail;
            return this;
        }

        public Builder setMerchantId(String merchantId) {
            pushData.merchantId = merchantId;
            return this;
        }

        public Builder setUserImg(String userImg) {
            pushData.userImg = userImg;
            return this;
        }

        public Builder setUserName(String userName) {
            pushData.userName = userName;
            return this;
        }

        public Builder setMerchantImageUrl(String merchantImageUrl) {
            pushData.merchantImageUrl = merchantImageUrl;
            return this;
        }

        public Builder setRequestNo(String requestNo) {
            pushData.requestNo = requestNo;
            return this;
        }

        public Builder setRequestId(String requestId) {
            pushData.requestId = requestId;
            return this;
        }

        public Builder setMessage(String message) {
            pushData.message = message;
            return this;
        }

        public Builder setBankName(String bankName) {
            pushData.bankName = bankName;
            return this;
        }

        public Builder setHtmlShortDescription(String htmlShortDescription) {
            pushData.htmlShortDescription = htmlShortDescription;
            return this;
        }

        public Builder setHtmlVariables(HashMap<String, String> variables) {
            pushData.htmlVariables = variables;
            return this;
        }

        public Builder setTitle(String title) {
            pushData.htmlTitle = title;
            return this;
        }

        public Builder setAuthenticateFor(String authFor) {
            pushData.authenticateFor = authFor;
            return this;
        }

        /**
         * Returns the same instance each time, so setter calls made after build still change the
         * returned object.
         */
        public ApprovalPushData build() {
            return pushData;
        }
    }

}
