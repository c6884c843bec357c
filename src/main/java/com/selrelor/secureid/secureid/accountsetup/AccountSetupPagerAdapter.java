/*
 * Picks each pager page's layout from the current viewType. When the pager asks for a position's
 * view type, getItemViewType records viewType at that type's page number if it matches and returns
 * the recorded type's ordinal, which onCreateViewHolder turns back into a layout and holder.
 * Callers must set viewType and then notify the matching page. The holders send taps to
 * AccountSetupController. The fields kept here (mail, country code, mobile, invite code,
 * deviceSetupInfo) refill the views on bind and are carried from one page to the next.
 */
package com.selrelor.secureid.secureid.accountsetup;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.DeviceSetupInfo;
import com.selrelor.secureid.secureid.RemarkDialog;
import com.selrelor.secureid.secureid.ResetupMerchantManager;
import com.selrelor.secureid.util.ToastUtils;

import in.aabhasjindal.otptextview.OtpTextView;

/**
 * The pages of AccountSetupActivity's ViewPager2. Page 0 offers the ways to set up (Google, mail or
 * mobile, invite code, QR); page 1 shows the invite-code question or the mail/mobile form; page 2
 * (inserted on demand) shows the invite-code entry or the one-time code. The activity sets
 * {@link #viewType} before paging; the page at that type's position then binds that layout.
 */
public class AccountSetupPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Two types share page 1 and two share page 2. The ordinal serves as the RecyclerView view
     * type and is turned back with values()[type].
     */
    public enum ViewType {
        VIEW_TYPE_HAVE_INVITE_CODE_OR_NOT(1, R.layout.account_setup_invite_enquiry_page),
        VIEW_TYPE_SOCIAL_ACCOUNT(0, R.layout.account_setup_social_page),
        VIEW_TYPE_INVITE_CODE(2, R.layout.account_setup_invite_code_page),
        VIEW_TYPE_MAILID(1, R.layout.account_setup_mailid_page),
        VIEW_TYPE_OTP(2, R.layout.account_setup_otp_page);

        private final int pageNo;
        private final int layoutId;

        ViewType(int pageNo, int layoutId) {
            this.pageNo = pageNo;
            this.layoutId = layoutId;
        }

        public int getPageNoForLayout() {
            return pageNo;
        }
    }

    final Context context;
    final AccountSetupController presenter;
    /**
     * The default places the mail form on page 1 and keeps the count at two pages.
     */
    ViewType viewType = ViewType.VIEW_TYPE_MAILID;
    String inviteCode = "";
    DeviceSetupInfo deviceSetupInfo;
    boolean forgotPinFlow;
    boolean accountResetup;
    String resetupAccountId = "";

    /** The type each page position shows now; page 2 exists once something has been put there. */
    private final ViewType[] pageTypes = {ViewType.VIEW_TYPE_SOCIAL_ACCOUNT, ViewType.VIEW_TYPE_MAILID, null};
    private String mailId = "";
    private String countryCode = "";
    private String mobileNo = "";

    public AccountSetupPagerAdapter(AccountSetupActivity activity, AccountSetupController presenter) {
        this.context = activity;
        this.presenter = presenter;
    }

    final void prepareSocialAccountPage() {
        viewType = ViewType.VIEW_TYPE_SOCIAL_ACCOUNT;
        // Rebinding position 0 makes the pager ask getItemViewType again, which records the new
        // type for that page.
        notifyItemChanged(0);
    }

    final void setMailIdDetails(String mailId, String countryCode, String mobileNo) {
        // Nulls become empty strings so the bind methods can put them straight into text fields.
        this.mailId = mailId == null ? "" : mailId;
        this.countryCode = countryCode == null ? "" : countryCode;
        this.mobileNo = mobileNo == null ? "" : mobileNo;
        viewType = ViewType.VIEW_TYPE_MAILID;
        // If page 1 was showing the invite question, the type changes and the pager makes a new
        // mail-form holder instead of rebinding the old one.
        notifyItemChanged(1);
    }

    /**
     * Back from page 2 returns to page 1 (and from a verified OTP as well); returns false when there
     * is nothing left to go back to here.
     */
    final boolean navigateBack() {
        // context is the activity passed to the constructor. Page 2 stays in the count after going
        // back, because pageTypes keeps its type.
        AccountSetupActivity activity = (AccountSetupActivity) context;
        int current = activity.viewPager.getCurrentItem();
        if (current <= 0) {
            // Returning false on page 0 leaves Back to the caller.
            return false;
        }
        activity.viewPager.setCurrentItem(current - 1);
        return true;
    }

    @Override
    public int getItemCount() {
        // Reports three pages only once page 2 has a type or is about to get one, so
        // getItemViewType never reads a null entry. Example: after the invite-code page has been
        // shown, switching viewType back to the mail form still gives 3.
        return pageTypes[2] != null || viewType.getPageNoForLayout() == 2 ? 3 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position that matches viewType's page is updated; other positions keep the type
        // last recorded. Example: with viewType INVITE_CODE, position 1 still returns MAILID or
        // the invite question, whichever it had before.
        if (viewType.getPageNoForLayout() == position) {
            pageTypes[position] = viewType;
        }
        return pageTypes[position].ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        ViewType pageType = ViewType.values()[type];
        View page = LayoutInflater.from(parent.getContext()).inflate(pageType.layoutId, parent, false);
        switch (pageType) {
            case VIEW_TYPE_SOCIAL_ACCOUNT:
                return new SocialAccountHolder(page);
            case VIEW_TYPE_HAVE_INVITE_CODE_OR_NOT:
                return new InviteEnquiryHolder(page);
            case VIEW_TYPE_INVITE_CODE:
                return new InviteCodeHolder(page);
            case VIEW_TYPE_OTP:
                return new OtpHolder(page, this);
            default:
                // The default case covers the mail form.
                return new MailIdHolder(page);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The social and invite-question pages bind nothing: their click handlers read adapter
        // fields such as inviteCode when tapped.
        if (holder instanceof MailIdHolder) {
            ((MailIdHolder) holder).bind();
        } else if (holder instanceof InviteCodeHolder) {
            ((InviteCodeHolder) holder).inviteCodeView.setText(inviteCode);
        } else if (holder instanceof OtpHolder) {
            ((OtpHolder) holder).bind();
        }
    }

    final class SocialAccountHolder extends RecyclerView.ViewHolder {
        SocialAccountHolder(View page) {
            super(page);
            Activity activity = (Activity) context;
            page.findViewById(R.id.btn_setup_google).setOnClickListener(v ->
                    activity.startActivityForResult(presenter.signInHelper.getSignInIntent(activity), AccountSetupActivity.RC_SIGN_IN));
            page.findViewById(R.id.btn_setup_mail_mobile).setOnClickListener(v -> presenter.openMailIdSetupScreen());
            page.findViewById(R.id.btn_setup_invite_code).setOnClickListener(v -> presenter.openInviteCodeEnquiry());
            page.findViewById(R.id.btn_setup_scan_qr).setOnClickListener(v -> presenter.onSetupAccountByScanningQrClicked(activity));
        }
    }

    final class InviteEnquiryHolder extends RecyclerView.ViewHolder {
        InviteEnquiryHolder(View page) {
            super(page);
            page.findViewById(R.id.btn_have_invite_code).setOnClickListener(v -> presenter.showInviteCodeScreen(inviteCode));
            page.findViewById(R.id.btn_no_invite_code).setOnClickListener(v -> presenter.openMailIdSetupScreen());
        }
    }

    /**
     * Invite-code entry: verify the typed code with its organisation, or (re-setup) ask the admin
     * for a new one with a remark.
     */
    final class InviteCodeHolder extends RecyclerView.ViewHolder {
        final EditText inviteCodeView;

        InviteCodeHolder(View page) {
            super(page);
            inviteCodeView = page.findViewById(R.id.et_invite_code);
            page.findViewById(R.id.btn_verify_invite_code).setOnClickListener(v -> verify());
            page.findViewById(R.id.tv_request_invite_code).setOnClickListener(v ->
                    RemarkDialog.getInstance().showDialog((Activity) context, context.getString(R.string.title_request_invite_code),
                            context.getString(R.string.button_text_cancel_request), context.getString(R.string.button_text_request),
                            context.getResources().getColor(R.color.colorAccent), new RemarkAddedCallback(presenter)));
        }

        private void verify() {
            String code = inviteCodeView.getText().toString().trim();
            // The server URL is worked out from the code. An empty URL means the code is not
            // accepted, so a toast is shown and nothing is kept.
            String serverUrl = AccountSetupController.getServerUrl(code);
            if (TextUtils.isEmpty(serverUrl)) {
                ToastUtils.shortToast(context.getString(R.string.text_invalid_invite_code));
                return;
            }
            // The code is kept only once it maps to a server, so a rebind or the invite question
            // shows it again.
            inviteCode = code;
            DeviceSetupInfo setupInfo = new DeviceSetupInfo();
            setupInfo.setInviteCode(code);
            presenter.view.showOrHideLoadingIndicator(true);
            AccountSetupManager.getInstance().verifyInviteCodeWithServer(setupInfo, serverUrl,
                    accountResetup, forgotPinFlow, (Activity) context, new VerifyInviteResultCallback(presenter));
        }
    }

    /**
     * Mail and mobile form. Continue sends both to the setup API (type 3), which answers with the
     * one-time-code page.
     */
    final class MailIdHolder extends RecyclerView.ViewHolder {
        final EditText mailView;
        final CountryCodeHolder countryCodeHolder;
        final MobileNumberHolder mobileNumberHolder;

        MailIdHolder(View page) {
            super(page);
            mailView = page.findViewById(R.id.et_mail_id);
            countryCodeHolder = new CountryCodeHolder(page);
            mobileNumberHolder = new MobileNumberHolder(page, countryCodeHolder);
            page.findViewById(R.id.btn_setup_continue).setOnClickListener(v -> submit());
        }

        void bind() {
            mailView.setText(mailId);
            countryCodeHolder.bind(countryCode);
            mobileNumberHolder.bind(mobileNo);
        }

        private void submit() {
            String mail = mailView.getText().toString().trim();
            // Takes the "+" off the country code. Example: code "+91" with number "98765" gives
            // "+9198765". "+4412" is kept as it is, and an empty number stays empty.
            String code = countryCodeHolder.countryCodeView.getText().toString().trim().replace("+", "");
            String number = mobileNumberHolder.mobileNoView.getText().toString().trim();
            // A number already shown with its "+" country code is sent as it stands.
            String fullNumber = number.startsWith("+") || TextUtils.isEmpty(number) ? number : "+" + code + number;
            // Checked after the number is built; a mail id or a number alone is enough.
            if (TextUtils.isEmpty(mail) && TextUtils.isEmpty(number)) {
                ToastUtils.shortToast(context.getString(R.string.text_enter_mail_or_mobile));
                return;
            }
            DeviceSetupInfo setupInfo = new DeviceSetupInfo();
            setupInfo.setApiSetupType(3);
            setupInfo.mMerchantDetailsInfo.setmMailId(mail);
            setupInfo.mMerchantDetailsInfo.setMobileNumberWithCountryCode(fullNumber);
            // Kept so the one-time-code page can show where the code was sent.
            deviceSetupInfo = setupInfo;
            presenter.setupAccountWithDetails(setupInfo, (Activity) context);
        }
    }

    final class CountryCodeHolder {
        final TextView countryCodeView;

        CountryCodeHolder(View page) {
            countryCodeView = page.findViewById(R.id.et_country_code);
        }

        /** Shows the stored country code, or fetches it (SIM, location, locale) when none is kept. */
        void bind(String givenCode) {
            // Priority goes to the given code, then the stored code, then a fetch that fills the
            // field later. The field is enabled again first because a recycled view may have been
            // locked.
            countryCodeView.setEnabled(true);
            String stored = AppController.getInstance().getCountryCode();
            if (!TextUtils.isEmpty(givenCode)) {
                // Example: "91" is shown as "+91", and "+91" is shown as it stands.
                countryCodeView.setText(givenCode.startsWith("+") ? givenCode : "+" + givenCode);
            } else if (!TextUtils.isEmpty(stored)) {
                countryCodeView.setText("+" + stored);
            } else {
                presenter.fetchCountryCode((Activity) context, false, new CountryCodeFetchedCallback(this, ""));
            }
        }
    }

    final class MobileNumberHolder {
        final TextView mobileNoView;
        final CountryCodeHolder countryCodeHolder;
        private String nationalNo = "";

        MobileNumberHolder(View page, CountryCodeHolder countryCodeHolder) {
            mobileNoView = page.findViewById(R.id.et_mobile_no);
            this.countryCodeHolder = countryCodeHolder;
        }

        /**
         * On re-setup the account's own number is shown, locked, with its country code in front;
         * otherwise the given number.
         */
        void bind(String givenNumber) {
            // Runs first so a view recycled from a locked re-setup page has a visible, editable
            // country-code field again before either branch runs.
            setFallbackMode(true);
            mobileNoView.setEnabled(true);
            // An account is looked up only on re-setup or forgot PIN, and only when an account id
            // was given.
            AccountInfo accountInfo = (accountResetup || forgotPinFlow) && !TextUtils.isEmpty(resetupAccountId)
                    ? ResetupMerchantManager.getInstance().getMerchantToResetUp(resetupAccountId) : null;
            if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getmNationalNo())) {
                nationalNo = accountInfo.getmNationalNo();
                if (!TextUtils.isEmpty(accountInfo.getmCountryCode())) {
                    // Example: country "91" with national "98765" shows "+9198765", locked, with
                    // the country-code field hidden, so submit sends the number as it stands.
                    mobileNoView.setText("+" + accountInfo.getmCountryCode() + nationalNo);
                    mobileNoView.setEnabled(false);
                    countryCodeHolder.countryCodeView.setVisibility(View.GONE);
                } else {
                    // The account has no country code, so one is fetched and
                    // MobileCountryCodeFetchedCallback finishes the field with this account's
                    // details.
                    presenter.fetchCountryCode((Activity) context, false, new MobileCountryCodeFetchedCallback(this, accountInfo));
                }
            } else {
                nationalNo = givenNumber;
                mobileNoView.setText(givenNumber);
            }
        }

        /**
         * Fallback: the national number alone in the number field and the country-code field
         * shown, editable only when {@code editableCountryCode}.
         */
        void setFallbackMode(boolean editableCountryCode) {
            // Uses nationalNo as held at the time of the call, which bind may change afterwards.
            mobileNoView.setText(nationalNo);
            countryCodeHolder.countryCodeView.setVisibility(View.VISIBLE);
            countryCodeHolder.countryCodeView.setEnabled(editableCountryCode);
        }
    }

    /** One-time-code page: the code is verified once all digits are in. */
    static final class OtpHolder extends RecyclerView.ViewHolder {
        /**
         * The class is static, so it reaches the adapter's fields through this explicit reference.
         */
        final AccountSetupPagerAdapter adapter;
        final View otpContainer;
        final OtpTextView otpView;
        final TextView otpSentToView;
        final Animation shakeAnimation;
        final Vibrator vibrator;

        OtpHolder(View page, AccountSetupPagerAdapter adapter) {
            super(page);
            this.adapter = adapter;
            otpContainer = page.findViewById(R.id.ll_otp_container);
            otpView = page.findViewById(R.id.otp_view);
            otpSentToView = page.findViewById(R.id.tv_otp_sent_to);
            shakeAnimation = AnimationUtils.loadAnimation(page.getContext(), R.anim.horizontal_translation);
            vibrator = (Vibrator) page.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            otpView.setOtpListener(new OtpEnteredListener(this));
        }

        void bind() {
            // Clears any digits typed earlier, because a holder can be rebound after the code was
            // resent or the page revisited.
            otpView.setOTP("");
            resetOtpState();
        }

        /** Shows where the code went (the mail id or the number) and makes the page ready for entry. */
        void resetOtpState() {
            DeviceSetupInfo info = adapter.deviceSetupInfo;
            String sentTo = "";
            if (info != null) {
                // Prefers the mail id and falls back to the national number, both read from the
                // info that submit stored; a null result is shown as empty.
                sentTo = !TextUtils.isEmpty(info.mMerchantDetailsInfo.getmMailId())
                        ? info.mMerchantDetailsInfo.getmMailId() : info.mMerchantDetailsInfo.getmNationalNo();
            }
            otpSentToView.setText(adapter.context.getString(R.string.text_otp_sent_to, sentTo == null ? "" : sentTo));
        }
    }
}
