/*
 * Sends the user's approve or reject decision for a pushed approval request, gathering network
 * details and, when asked, a location fix first. sendApprovalResponseToServer fills the shared
 * approvalData from the push data in the extras. Requests of type "push_type" then go to
 * AppController; all other requests are posted through ApprovalResponseRequester, saved to
 * transaction history and reported to the listener. When location is needed, a LocationFetcher is
 * started and its callback calls the method again with the location flag off, so the post happens
 * after the fetch ends, with or without coordinates. onActivityResult and the owning activity's
 * permission handler re-init that same fetcher, so they rely on the location branch having created
 * it.
 */
package com.selrelor.secureid.secureid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.NetworkUtils;
import com.selrelor.andorid.util.PermissionUtils;
import com.selrelor.passwordmanager.binding.LoadingIndicator;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.pushnotifications.ApprovalPushData;
import com.selrelor.secureid.secureid.api.ApprovalResponseRequester;
import com.selrelor.secureid.transactions.TransactionHistoryManager;
import com.selrelor.secureid.transactions.model.ApproveApiResInfo;
import com.selrelor.secureid.transactions.model.TransactionStatus;
import com.selrelor.secureid.transactions.model.TxnRequestInfo;
import com.selrelor.secureid.util.LocationFetcher;

import org.json.JSONObject;

public class ApprovalRequestHandler {

    static final String TAG = "k";
    /**
     * A single instance is reused across calls, because the call made after the location fetch
     * reads the status, method and undo flag back from it.
     */
    ApprovalData approvalData = new ApprovalData();
    ApprovalResponseListener responseListener;
    private LoadingIndicator progressDialog;
    private ApprovalPushData approvalPushData;
    private Context context;

    LocationFetcher locationHelper;

    public ApprovalRequestHandler(Context context) {
        this.context = context;
    }

    /**
     * Sends response to server.
     *
     * @param status           approval status
     * @param needFlowTimeInfo whether the location is to be fetched before sending
     */
    public void sendApprovalResponseToServer(final String status,
                                             final boolean needFlowTimeInfo, String approvalmethod, Bundle extras, Activity context, boolean didUndo, ApprovalResponseListener responseListener) {
        Logger.d(TAG, "sendApprovalResponseToServer " +
                " status: " + status + " isLocationRequired: " + needFlowTimeInfo);

        // The field is replaced only when extras carries the key, so a value left by an earlier
        // call on this handler is used otherwise. The null check below stops the flow only when no
        // call has ever supplied push data.
        if (extras.containsKey("approval_push_data")) {
            approvalPushData = extras.getParcelable("approval_push_data");
        }


        if (approvalPushData == null) {
            Logger.e(TAG, "mApprovalPushData null");
            return;
        }

        approvalData.setApprovalMethod(approvalmethod);
        approvalData.setDidUndo(didUndo);

        // Stored so that the call made after the location fetch can pass the same listener on.
        this.responseListener = responseListener;
        progressDialog = new LoadingIndicator(context);
        approvalData.setPushData(approvalPushData);
        approvalData.setStatus(status);

        // The merchant record looked up here is read again in the result callback to store the
        // merchant's test status.
        approvalData.setMerchantDetailsInfo(MerchantPrefs.getMerchantDetailsObject(approvalPushData.getMerchantId()));
        // For "push_type" requests no network details are gathered and nothing is posted here.
        // AppController takes the data and extras, and the request number is dropped from its
        // list.
        if (TextUtils.equals(approvalPushData.getType(), "push_type")) {

            AppController.getInstance().onPinVerifiedOrPushRejected(approvalData, extras);
            AppController.removeRequestNoToList(approvalPushData.getRequestNo());

        } else {
            // The network name is the mobile operator when on mobile data, otherwise the Wi-Fi
            // name.
            String networkName = NetworkUtils.isConnectedMobile(context) ? NetworkUtils.getMobileOperatorName(context) : NetworkUtils.getWifiName(context);

            approvalData.setWifiName(networkName);
            approvalData.setIpAddress(NetworkUtils.getIpAddress());
            approvalData.setNetworkId(NetworkUtils.getNetworkId(context));
            if (needFlowTimeInfo) {
                this.progressDialog.show();

                // locked device without location access: send without location
                if (CommonUtils.isDeviceLocked(context)) {
                    if (!(LocationFetcher.grantedPermissionForLocation(context) && LocationFetcher.isLocationEnabled(context))) {
                        // This call reuses the same extras, so the push data lookup succeeds
                        // again, and it passes false to go straight to the send branch.
                        sendApprovalResponseToServer(
                                approvalData.getStatus(), false, approvalData.getApprovalMethod(), extras, context, approvalData.isDidUndo(), this.responseListener);
                        return;
                    }
                }
                // The callback receives either a fix or null. A null location leaves any latitude
                // and longitude already in approvalData unchanged before the send.
                locationHelper = new LocationFetcher(context, new LocationFetcher.LocationResultCallback() {
                    @Override
                    public void onResult(Location loc) {
                        if (loc != null) {
                            Logger.d(TAG, "Geo location : " + loc.getLatitude() + " , " + loc.getLongitude());
                            approvalData.setLatitude(String.valueOf(loc.getLatitude()));
                            approvalData.setLongitude(String.valueOf(loc.getLongitude()));
                        } else {
                            Logger.d(TAG, "Geo location is null");
                        }

                        // Status, method and undo flag are read back from approvalData.
                        sendApprovalResponseToServer(
                                approvalData.getStatus(), false, approvalData.getApprovalMethod(), extras, context, approvalData.isDidUndo(), ApprovalRequestHandler.this.responseListener);
                    }
                });
                // The fetcher created here is the one that onActivityResult and the activity's
                // permission result later re-init.
                locationHelper.init(false, false, 3000L);

            } else {
                //update response(approve/reject to data)
                Logger.d(TAG, "sendApprovalRequestResponseToServer status : " + approvalData.getStatus());
                progressDialog.show();
                // Records whether location permission is granted at send time, independent of
                // whether coordinates were obtained.
                approvalData.setHasLocationAccess(LocationFetcher.grantedPermissionForLocation(context));
                new ApprovalResponseRequester().sendApprovalRequestResponse(
                        approvalData, (action, isSuccess, JSONObject, msg) -> {

                            Logger.d(TAG, "sendApprovalRequestResponse RESULT " + isSuccess + "JSONObject: " + (JSONObject == null ? "null" : JSONObject.toString()));
                            progressDialog.hide();

                            // Stores the merchant's test status as the success flag of this call,
                            // keyed by the merchant id from the details looked up earlier.
                            MerchantPrefs.setMerchantTestStatus(approvalData.getMerchantDetailsInfo().getmMerchantId(), isSuccess);
                            ApproveApiResInfo info = new ApproveApiResInfo(isSuccess, action, msg);

                            // Maps the outcome to a history status. A failed call gives ERROR. A
                            // successful call gives ACCEPTED when approvalData.isApproved() is
                            // true and REJECTED otherwise, so a successful reject is saved as
                            // REJECTED.
                            TransactionHistoryManager.INSTANCE.saveTxn(approvalPushData, approvalData, info, isSuccess ? (approvalData.isApproved() ? TransactionStatus.ACCEPTED : TransactionStatus.REJECTED) : TransactionStatus.ERROR, true);
                            this.responseListener.onRequestApprovalResponse(approvalData, approvalData.getStatus(), isSuccess, JSONObject, msg, context);
                        });
            }
        }
    }

    /**
     * Re-inits the existing fetcher after the user returns from settings. For the enable-location
     * code, true is passed as the first argument only when location is still off. For the
     * permission-settings code, true is passed when the permissions are still not granted. Other
     * request codes are ignored.
     */
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LocationFetcher.REQUEST_CODE_ENABLE_LOCATION:
                if (LocationFetcher.isLocationEnabled(context))
                    locationHelper.init(false, false, 3000L);
                else
                    locationHelper.init(true, false, 3000L);
                break;

            case PermissionUtils.REQUEST_CODE_PERMISSION_SETTINGS:
                Logger.d(TAG, " location obj with : " + !PermissionUtils.checkIfPermissionsGranted(context, LocationFetcher.permissions));
                locationHelper.init(!PermissionUtils.checkIfPermissionsGranted(context, LocationFetcher.permissions), false, 3000L);
                break;
        }
    }

    /**
     * Receives the final status, the delivery result, the server JSON (which may be null) and the
     * message, together with the activity that sent the response.
     */
    public interface ApprovalResponseListener {
        void onRequestApprovalResponse(ApprovalData approvalData, String status, boolean isMessageDelieveredToServerSuccess, JSONObject JSONObject, String message, Activity activity);
    }
}
