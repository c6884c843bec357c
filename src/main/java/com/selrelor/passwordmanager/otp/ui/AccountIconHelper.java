/*
 * Chooses how an OTP account's icon is drawn in an ImageView plus an optional text view. It shows
 * either a grey oval with the upper-cased issuer name, the company logo when there is no text
 * view, or the account's own picture taken from raw bytes, a URL or an internal file.
 */
package com.selrelor.passwordmanager.otp.ui;

import com.selrelor.passwordmanager.R;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.selrelor.andorid.util.ImageLoader;
import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.app.AppUtils;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.view.ViewVisibility;

public final class AccountIconHelper {

    public static void setImageIcon(Context context, ImageView otpIcon, MyriadFontTextView issuerIcon, boolean isForButton, @NonNull OtpAccount account) {
        // With neither image bytes nor an image path the account has no picture of its own, so a
        // text badge or the default logo is used.
        if (account.getImageBytes() == null && TextUtils.isEmpty(account.getImagePath())) {
            if (issuerIcon == null) {
                otpIcon.setImageResource(R.drawable.company_logo);
                return;
            }
            ViewVisibility.show(issuerIcon);
            otpIcon.setImageResource(R.drawable.oval_grey);
            issuerIcon.setBold(context);
            if (!TextUtils.isEmpty(account.getIssuerName())) {
                issuerIcon.setText(account.getIssuerName().toUpperCase());
            } else {
                //Set Default Icon
                issuerIcon.setText("");
            }
            // isForButton only affects the background: a dark circle behind the text badge here,
            // cleared below once a real image is shown.
            if (isForButton)
                otpIcon.setBackground(context.getResources().getDrawable(R.drawable.circle_un_selected_totp_image_dark_bg));
            return;
        }
        ViewVisibility.hide(issuerIcon);
        ViewVisibility.show(otpIcon);
        if (isForButton)
            otpIcon.setBackground(null);

        // Bytes take priority over the path; a URL path is fetched with the company logo passed as
        // ImageLoader's fallback, and any other path is read as an internal file.
        if (account.getImageBytes() != null)
            otpIcon.setImageBitmap(BitmapFactory.decodeByteArray(account.getImageBytes(), 0, account.getImageBytes().length));
        else if (AppUtils.isPathUrl(account.getImagePath()))
            ImageLoader.displayImage(otpIcon, account.getImagePath(), null, R.drawable.company_logo);
        else
            ImageLoader.displayImageFromInternalFile(account.getImagePath(), otpIcon, context);


    }


}
