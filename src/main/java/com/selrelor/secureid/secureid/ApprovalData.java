/*
 * Holds a user's answer to an approval push, together with the device's location and network
 * details, and turns it into the JSON body for the reply. The request type comes from the attached
 * ApprovalPushData, which is also the source of the request numbers in the JSON. The merchant
 * account supplies the device id. Callers fill the fields through setters and then call getJson.
 * setPushData and setMerchantDetailsInfo must both be called before the type checks or getJson
 * read from them.
 */
package com.selrelor.secureid.secureid;

import android.text.TextUtils;

import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.pushnotifications.ApprovalPushData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Approval data POJO, serialised to json
 *
 */

public class ApprovalData {

    private static final String TAG = "f";
    /**
     * Values that can be given to setApprovalMethod; getJson sends the chosen one as
     * trans_user_approval_method.
     */
    public static final String APPROVAL_METHOD_PIN = "PIN";
    public static final String APPROVAL_METHOD_FINGERPRINT = "FINGERPRINT";
    /**
     * Compared, ignoring case, against the push data's type by isAuthRequest and isPaymentRequest.
     */
    public static final String REQUEST_TYPE_AUTH = "AUTH_REQUEST";
    public static final String REQUEST_TYPE_PAYMENT = "PAYMENT_REQUEST";
    private String status;
    private String latitude;
    private String longitude;
    private String wifiName;
    private String ipAddress;
    private String networkId;
    private String approvalMethod;

    private   boolean didUndo = false;
    private AccountInfo merchantDetailsInfo;

    private boolean hasLocationAccess = false;

    private ApprovalPushData pushData;

    public boolean isDidUndo() {
        return didUndo;
    }

    public void setDidUndo(boolean didUndo) {
        this.didUndo = didUndo;
    }

    /**
     * Reads straight from pushData, so setPushData must have been called first.
     */
    public String getRequestType(){
        return pushData.getType();
    }

    public boolean isPaymentRequest(){
        return ApprovalData.REQUEST_TYPE_PAYMENT.equalsIgnoreCase(getRequestType());
    }

    public boolean isAuthRequest(){
        return ApprovalData.REQUEST_TYPE_AUTH.equalsIgnoreCase(getRequestType());
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public AccountInfo getMerchantDetailsInfo() {
        return merchantDetailsInfo;
    }

    public void setMerchantDetailsInfo(AccountInfo merchantDetailsInfo) {
        // A null account is replaced by an empty AccountInfo, so the devId lookup in getJson still
        // has an object to read.
        this.merchantDetailsInfo = merchantDetailsInfo == null? new AccountInfo() : merchantDetailsInfo;
    }

    /**
     * Only the status text "ACCEPTED" counts as approval, in any case; a null or other status
     * gives false.
     */
    public boolean isApproved(){
        return "ACCEPTED".equalsIgnoreCase(status);
    }

    public boolean isHasLocationAccess() {
        return hasLocationAccess;
    }

    public void setHasLocationAccess(boolean hasLocationAccess) {
        this.hasLocationAccess = hasLocationAccess;
    }

    public JSONObject getJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // With Android's JSONObject, putting a null value removes the key, so fields that were
        // never set are left out of the JSON rather than sent as null.
        jsonObject.put("status", getStatus());
        jsonObject.put("lng", getLongitude());
        jsonObject.put("lat", getLatitude());
        // Android reports "<unknown ssid>" when the network name can't be read; it is sent as an
        // empty string instead of that placeholder.
        jsonObject.put("wifi_name", TextUtils.equals(getWifiName(), "<unknown ssid>") ? "" : getWifiName());
        jsonObject.put("request_ip", getIpAddress());
        jsonObject.put("network_id", getNetworkId());
        jsonObject.put("can_access_location", isHasLocationAccess());
        // The request identifiers and devId are added only when push data is attached; devId also
        // needs merchantDetailsInfo to be set.
        if(pushData!=null){
            jsonObject.put("trans_mobile_push_medium", pushData.getPushMedium());
            jsonObject.put("request_no", pushData.getRequestNo());
            jsonObject.put("user_request_id", pushData.getRequestId());
            jsonObject.put("devId", merchantDetailsInfo.getmMerchantDeviceId());
        }
        // Left out when it is null or empty, so a reply with no recorded method has no
        // trans_user_approval_method key.
        if(!TextUtils.isEmpty(approvalMethod)){
            jsonObject.put("trans_user_approval_method", approvalMethod);
        }
        return jsonObject;
    }

    public ApprovalPushData getPushData() {
        return pushData;
    }

    public void setPushData(ApprovalPushData pushData) {
        this.pushData = pushData;
    }

    public String getApprovalMethod() {
        return approvalMethod;
    }

    public void setApprovalMethod(String approvalMethod) {
        this.approvalMethod = approvalMethod;
    }

}
