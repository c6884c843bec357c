/*
 * Shows the outcome of an approval or payment request for two seconds, then sends a result back
 * and closes. A caller starts it through one of the two startActivity helpers, which put the
 * success flag, the ApprovalPushData parcel and the payment flag into the intent. onCreate reads
 * these back, fills in the status image and texts, pulses the image, and posts a delayed task.
 * That task returns the intent extras, passed through parseBundle, via setResult. Depending on
 * shouldBeIncludedWithSetResult, it then either removes the request number from AppController's
 * list or asks AppController to dismiss the push.
 */
package com.selrelor.secureid.secureid;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.pushnotifications.ApprovalPushData;
import com.selrelor.secureid.app.pushnotifications.SIDRequestHandlingUtil;
import com.selrelor.secureid.transactions.model.TxnRequestInfo;

import java.util.HashMap;

public class AuthenticationResultScreen extends AppCompatActivity {
    static final String TAG=AuthenticationResultScreen.class.getSimpleName();
    private ImageView statusImage;
    private TextView statusText;
    private TextView infoText;
    /**
     * Read from the intent in onCreate, with false when the extra is absent; it switches every
     * text between payment and authentication wording.
     */
    private boolean isPaymentRequest = false;
    /**
     * Extra key for the payment flag; AuthenticationUndoScreen reads the same literal string.
     */
    public static final String INTENT_KEY_IS_PAYMENT_REQUEST = "INTENT_KEY_IS_PAYMENT_REQUEST";

    /**
     * Set in onCreate, and the activity finishes at once when it is null, so the delayed task and
     * the text building can dereference it without checks.
     */
    ApprovalPushData pushData = null;

    private Handler handler;

    /**
     * Flattens the push parcel into plain string extras and returns the same bundle object,
     * changed in place. A bundle without the key, or whose parcel is null or marked
     * shouldBeIncludedWithSetResult, comes back unchanged. The bundle itself must be non-null; the
     * only caller shown checks getExtras() first.
     */
    public static Bundle parseBundle(Bundle bundle){
        if(bundle.containsKey("approval_push_data")){
            ApprovalPushData pushData=bundle.getParcelable("approval_push_data");
            if(pushData==null||pushData.shouldBeIncludedWithSetResult())  //no need to parse, the push data is passed on as it is
                return bundle;
            // Removing the parcel before writing the string fields leaves the receiver of the
            // result with only the flattened values.
            bundle.remove("approval_push_data");
            bundle.putString("entity_type",pushData.getEntityType());
            bundle.putString("type_of_notification",pushData.getType());
            bundle.putString("user_request_id",pushData.getRequestId());
            bundle.putString("request_no",pushData.getRequestNo());
            bundle.putString("profile_name",pushData.getUserName());
            bundle.putString("profile_image",pushData.getUserImg());
            bundle.putString("country_mobile_code", pushData.getCountryMobileCode());
            bundle.putString("profile_mobileno", pushData.getReceiverNumber());
        }

        return bundle;
    }
    /**
     * Variant for callers that want a result: it uses startActivityForResult with the given code,
     * so the setResult in the delayed task reaches that caller. The bundle is copied first, so the
     * three explicit extras overwrite any keys of the same name.
     */
    public static void startActivity(Activity activity, boolean isSuccess, ApprovalPushData pushData,boolean isPayment,Bundle bundle, int requestId){
        Logger.d(TAG,"startActivity isSuccess: "+isSuccess);
        Intent intent = new Intent(activity, AuthenticationResultScreen.class);
        if(bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("KEY_REQUEST_SUCCESS_OR_FAILURE", isSuccess);
        intent.putExtra("approval_push_data", pushData);
        intent.putExtra(INTENT_KEY_IS_PAYMENT_REQUEST, isPayment);
        activity.startActivityForResult(intent, requestId);
    }

    /**
     * Variant that needs no result: it returns silently on a null activity, tags the intent with
     * the action "launch_result_screen", and sets TxnRequestInfo's class loader as the extras
     * class loader for unmarshalling parcelables.
     */
    public static void startActivity(Activity activity, boolean isSuccess, ApprovalPushData pushData,boolean isPayment,Bundle bundle){
        Logger.d(TAG,"startActivity isSuccess: "+isSuccess);
        if(activity==null){
            return ;
        }
        Intent intent = new Intent(activity, AuthenticationResultScreen.class);
        if(bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setAction("launch_result_screen");
        intent.putExtra("KEY_REQUEST_SUCCESS_OR_FAILURE", isSuccess);
        intent.putExtra("approval_push_data", pushData);
        intent.putExtra(INTENT_KEY_IS_PAYMENT_REQUEST, isPayment);
        intent.setExtrasClassLoader((TxnRequestInfo.class).getClassLoader());
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before setContentView, so a missing parcel finishes the screen without inflating
        // the layout.
        pushData = getIntent().getParcelableExtra("approval_push_data");
        if(pushData == null) {
            Logger.e(TAG,"Finishing activity approval_push_data is null");
            finish();
            return; //incorrect push data
        }

        setContentView(com.daab.secureid.R.layout.request_result_screen);

        if(getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            Logger.d(TAG, "bundle extras: " + bundle.toString());

            isPaymentRequest = bundle.getBoolean(INTENT_KEY_IS_PAYMENT_REQUEST,false);
        }

        statusImage = ViewUtils.findImageView(this, R.id.statusImage);
        statusText = ViewUtils.findTextView(AuthenticationResultScreen.this, R.id.request_status);
        infoText = ViewUtils.findTextView(AuthenticationResultScreen.this, R.id.request_info);
        Logger.d(TAG, " image_test : populateData");

        // Created on the main thread in onCreate, so the posted runnable runs on the UI thread
        // 2000 ms later and can call setResult and finish.
        handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {
                Logger.d(TAG,"516 - handler run");
                // A result is set only when extras exist; the caller then receives either the
                // untouched parcel or its flattened string fields, as parseBundle decides.
                if(getIntent()!=null&&getIntent().getExtras()!=null){
                    Intent i = new Intent();
                    i.putExtras(parseBundle(getIntent().getExtras()));
                    Logger.d(TAG,"setting_result in screen 4");
                    setResult(RESULT_OK, i);
                }
                // Uses the same flag that parseBundle checks: false drops the request number from
                // AppController's list, while true hands the push to AppController for dismissal.
                if(!pushData.shouldBeIncludedWithSetResult()) {
                    AppController.removeRequestNoToList(pushData.getRequestNo());
                    finish();
                } else {
                    AppController.getInstance().handleDismissPushRequest(pushData,true);
                    finish();
                }
            }
        }, 2000);

        // Extras are non-null here, because the push parcel was just read from them; a missing
        // flag reads as false and takes the failure branch.
        boolean isSuccess = getIntent().getExtras().getBoolean("KEY_REQUEST_SUCCESS_OR_FAILURE");
        Logger.d(TAG, "image_test requestSuccess: " + isSuccess);

        String merchantName = pushData.getMerchantName();
        // Fallback currency used whenever the push data carries an empty or null currency code.
        String currencyAED = "AED";
        String title = "";
        // For payments, the title is formatted from amount, currency and merchant in that order;
        // the non-HTML branches below append " is success" or " is failed" to it.
        if(isPaymentRequest){
            String amount = pushData.getAmount();
            String currencyCode = pushData.getCountryCurrencyCode();
            currencyCode = TextUtils.isEmpty(currencyCode) ? currencyAED : currencyCode;
            title = String.format(getResources().getString(com.daab.secureid.R.string.tv_title_approval_request2), amount, currencyCode, merchantName);
        }

        if (isSuccess) {
            String shortDescription = pushData.getHtmlShortDescription();
            Logger.d(TAG, "image_test shortDescription: " + shortDescription);

            String str_title = pushData.getHtmlTitle();
            Logger.d(TAG, "image_test title: " + str_title);

            // A null map of placeholders is replaced by an empty one, so replaceVariables always
            // receives a map.
            HashMap variablesHashMap = pushData.getHtmlVariables();
            if (variablesHashMap==null) {
                variablesHashMap=new HashMap();
            }

            // Adds an "amount" placeholder unless the push already supplied one; for example,
            // amount "25.00" with currency "USD" gives "25.00 USD", and with an empty currency
            // gives "25.00 AED".
            if(isPaymentRequest && !variablesHashMap.containsKey("amount")) {
                String amount = pushData.getAmount();
                String currencyCode = pushData.getCountryCurrencyCode();
                currencyCode = TextUtils.isEmpty(currencyCode) ? currencyAED : currencyCode;
                String amount_aed = amount + " " + currencyCode;
                variablesHashMap.put("amount", amount_aed);
            }

            // A non-empty substituted description takes priority and is shown as HTML; otherwise
            // the branch below falls back to fixed resource strings.
            String transactionInfo = SIDRequestHandlingUtil.replaceVariables(shortDescription, variablesHashMap);
            if (!TextUtils.isEmpty(transactionInfo)) {
                Logger.d(TAG, "transactionInfo text : " + transactionInfo);
                // Without an HTML title, the status text keeps whatever the layout defines.
                if (!TextUtils.isEmpty(str_title)) {
                    statusText.setText(Html.fromHtml(str_title));
                }

                if (!TextUtils.isEmpty(transactionInfo)) {
                    infoText.setText(Html.fromHtml(transactionInfo));
                }
            } else {
                if(isPaymentRequest) {
                    title = title + " is success";
                } else {
                    title = String.format(getResources().getString(com.daab.secureid.R.string.tv_title_auth_request_success), merchantName);
                }
                statusText.setText(getResources().getString(isPaymentRequest ? com.daab.secureid.R.string.text_payment_approval_success : com.daab.secureid.R.string.text_auth_success));
                infoText.setText(title);
            }
        } else {
            // The failure path swaps in the fail drawable, shows the failure strings and vibrates
            // for 500 ms; it never uses the HTML fields.
            if(isPaymentRequest) {
                title = title + " is failed";
            } else {
                title = String.format(getResources().getString(com.daab.secureid.R.string.tv_title_auth_request_failed), merchantName);
            }
            statusImage.setImageDrawable(getResources().getDrawable(com.daab.secureid.R.drawable.fail));
            statusText.setText(getResources().getString(isPaymentRequest ? com.daab.secureid.R.string.text_payment_approval_failed : com.daab.secureid.R.string.text_auth_failed));
            infoText.setText(title);
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            v.vibrate(500);

        }

        // Pulses the status image between normal size and 1.2x: 16 repeats in reverse mode give 17
        // passes of 1000 ms each.
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(statusImage, PropertyValuesHolder.ofFloat("scaleX", 1.2f), PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        scaleDown.setDuration(1000);

        scaleDown.setRepeatCount(16);
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
        scaleDown.start();
        Logger.d(TAG,"516 - onCreate");
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG,"516 - onDestroy");
        super.onDestroy();
        // Runnables posted with postDelayed carry message code 0, so this drops the pending close
        // task if the screen is destroyed before it runs.
        if(handler != null) {
            handler.removeMessages(0);
        }
    }
}
