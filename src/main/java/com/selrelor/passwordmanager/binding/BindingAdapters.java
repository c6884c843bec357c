/*
 * Data-binding adapters that map model values onto view state: password-strength text and tint,
 * error messages, logos, titles, formatted dates, OTP codes and visibility rules for OTP and
 * password controls. Several adapters share the bind:myVisibility attribute and differ only in
 * value type or extra attributes, so the bound expressions decide which one runs. Strength comes
 * from PasswordStrength, dates from Calendar with DateFormat, and OTP spacing from setDisplayOtp.
 * Text resources come from the ResourceProvider singleton.
 */
package com.selrelor.passwordmanager.binding;

import com.selrelor.passwordmanager.R;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.databinding.BindingAdapter;

import com.selrelor.andorid.util.ImageLoader;
import com.selrelor.passwordmanager.credentialedit.AddCredentialViewModel;
import com.selrelor.passwordmanager.credentialedit.PasswordStrength;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.model.UserCredential;
import com.selrelor.passwordmanager.util.ResourceProvider;
import com.selrelor.view.ViewVisibility;

import java.util.Calendar;
import java.util.Locale;

public class BindingAdapters {
    private static final String TAG = "pswd_mgr:  " + BindingAdapters.class.getSimpleName();

    @BindingAdapter("bind:strength")
    public static void setAppearance(View textView, int strength) {

        PasswordStrength passStrength = PasswordStrength.getPassWordStrengthIndicator(strength);

        // The cast means bind:strength must sit on a TextView or a subclass; any other view fails
        // with a ClassCastException.
        TextView view = (TextView) textView;

        view.setText(passStrength.getPasswordStrengthText());
        view.setTextColor(passStrength.getColor());

    }

    @BindingAdapter("bind:color")
    public static void setColor(EditText editText, int strength) {

        PasswordStrength passStrength = PasswordStrength.getPassWordStrengthIndicator(strength);

        // Tints the field's background with the same colour the strength label uses.
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(passStrength.getColor()));

    }

    @BindingAdapter("bind:error")
    public static void BindError(EditText editText, String errorMessage) {
        // A null message clears any error currently shown on the field.
        editText.setError(errorMessage);
    }

    @BindingAdapter("bind:myVisibility")
    public static void setVisibility(ImageView imageView, AddCredentialViewModel viewModel) {

        // The image is removed from layout when the credential's app URL is null or empty.
        if(TextUtils.isEmpty(viewModel.getCredential().getAppDetailsEntity().getAppUrl())){
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);

    }

    @BindingAdapter("bind:companyLogo")
    public static void setImage(ImageView imageView, String imageUrl) {

        // A null or empty URL skips remote loading and shows the bundled company_logo drawable.
        if(!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.displayImage(imageView, imageUrl, null, R.drawable.company_logo);
            return;
        }

        // set default image
        ImageLoader.displayImageFromLocalResources(imageView, R.drawable.company_logo);
    }

    @BindingAdapter("bind:myVisibility")
    public static void setVisibilityForSetupTotp(View view, OtpAccount otpAccount) {

        // The inverse of the TOTP code views: this view is visible only while no OTP account is
        // set.
        if(otpAccount == null){
            view.setVisibility(View.VISIBLE);
            return;
        }

        view.setVisibility(View.GONE);

    }

    @BindingAdapter({"bind:myVisibility", "bind:hasFingerprint"})
    public static void setVisibilityForTotpCode(View view, OtpAccount otpAccount, boolean hasFingerprint) {

        // Both an OTP account and fingerprint availability are required; missing either one
        // removes the view from layout.
        if(otpAccount == null || !hasFingerprint){
            view.setVisibility(View.GONE);
            return;
        }

        view.setVisibility(View.VISIBLE);

    }

    @BindingAdapter("bind:otp")
    public static void setOtp(TextView textView, OtpAccount otpAccount) {
        // With no account the previous text is left as it is.
        if(otpAccount != null) {
            setDisplayOtp(textView, otpAccount.getCurrentOtp());
        }
    }

    @BindingAdapter("bind:title")
    public static void setTitle(TextView textView, UserCredential credential) {

        CharSequence appName = credential.getAppDetailsEntity().getAppName();

        // Unnamed credentials fall back to the add_credentials string.
        if(TextUtils.isEmpty(appName)){
            appName = ResourceProvider.getInstance().getText(R.string.add_credentials);
        }

        textView.setText(appName);
    }

    @BindingAdapter({"bind:src"})
    public static void setImageDrawable(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    @BindingAdapter({"bind:src"})
    public static void setImageResource(ImageView imageView, int resourceId) {
        imageView.setImageResource(resourceId);
    }

    @BindingAdapter({"bind:contentDescription"})
    public static void setContentDescription(ImageView imageView, int resourceName) {
        // The int is a string resource id, resolved to text before being set as the description.
        imageView.setContentDescription(ResourceProvider.getInstance().getString(resourceName));
    }


    @BindingAdapter("bind:visibility")
    public static void showOrHide(ImageView view, UserCredential credential) {
        int visibility = View.VISIBLE;

        // Hidden when the credential marks its password invisible or its password is null or
        // empty.
        if(credential.isInvisiblePassword()
                || TextUtils.isEmpty(credential.getPasssword())) {
            visibility = View.GONE;
        }

        view.setVisibility(visibility);
    }

    @BindingAdapter("bind:setDate")
    public static void showDate(TextView textView, long timeInMillis) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timeInMillis);
        // Formats as the full month name, the unpadded day and a four-digit year.
        String date = DateFormat.format("MMMM d, yyyy", cal).toString();

        textView.setText(date);
    }


    @BindingAdapter("bind:editedAt")
    public static void editedAt(TextView textView, long timeInMillis) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timeInMillis);
        cal.getTime();
        String date;
        String editedDate;

        // Edits from today show only the time in 12-hour form; older ones show the full date.
        // Either result is then prefixed with the edited string and a space.
        if(inLastDay(cal)) {
            date = DateFormat.format("h:mm a", cal).toString();
        } else {
            date = DateFormat.format("MMMM d, yyyy", cal).toString();
        }

        editedDate =
                textView.getResources().getString(R.string.edited)
                        + " " + date;
        textView.setText(editedDate);
    }

    /**
     * Compares year and day of year with the current time, so it means the same calendar day, not
     * the last 24 hours. An edit at 23:59 viewed at 00:01 the next day gives false.
     */
    public static boolean inLastDay(Calendar cal) {
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(System.currentTimeMillis());
        return (cal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR));
    }

    @BindingAdapter({"bind:setTime"})
    public static void showDateAndTime(TextView textView, long timeInMillis) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timeInMillis);
        // Omits the year and pads the hour to two digits in 12-hour form with an AM/PM marker.
        String date = DateFormat.format("MMMM d, hh:mm a", cal).toString();

        textView.setText(date);
    }


    @BindingAdapter("bind:focusable")
    public static void shouldEditText(EditText editText, boolean shouldEdit) {
        // All three flags move together, so a field with shouldEdit false neither takes focus nor
        // shows a cursor.
        editText.setFocusable(shouldEdit);
        editText.setClickable(shouldEdit);
        editText.setCursorVisible(shouldEdit);
    }


    @BindingAdapter({"bind:myVisibility", "bind:hasFingerprint"})
    public static void showOrHideTOTPProtectedView(TextView textView, OtpAccount otpAccount, boolean hasFingerprint) {

        // Same rule as setVisibilityForTotpCode; when visible it also sets the
        // click_to_See_totp_code text.
        if(otpAccount == null|| !hasFingerprint){
            textView.setVisibility(View.GONE);
            return;
        }

        textView.setVisibility(View.VISIBLE);
        textView.setText(ResourceProvider.getInstance().getString(R.string.click_to_See_totp_code));
    }


    @BindingAdapter({"bind:myVisibility"})
    public static void setVisibilityBoolean(View view, boolean show) {

        // ViewVisibility decides the concrete hidden and shown states used here.
        if(!show) {
            ViewVisibility.hide(view);
            return;
        }

        ViewVisibility.show(view);
    }

    /**
     * Splits the code into two halves with a space at length/2: 123456 becomes 123 456, and 12345
     * becomes 12 345 because 5/2 is 2. Null or empty codes leave the text unchanged.
     */
    public static void setDisplayOtp(TextView textView, String otp) {
        if(!TextUtils.isEmpty(otp) ) {
            String displayOtp = otp.substring(0, otp.length()/2)
                    + " "
                    + otp.substring(otp.length()/2);
            textView.setText(displayOtp);
        }
    }
}
