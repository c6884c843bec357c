/*
 * Binds the selected-OTP details part of the TOTP fragment layout to a TotpViewModel. The
 * constructor wires clicks, text weights and a one-shot layout pass, then observes the view
 * model's LiveData: selection and dummy-data changes redraw the selected account, three flags
 * toggle the blur, main and no-account views, and refresh-backup-status posts recolour the backup
 * icon. After the first layout it compares the space left above the account list's minimum height
 * with the height the details view needs and, if short, switches several paddings, margins and
 * sizes to small dimension resources. Screen state lives in the view model; this class holds only
 * bindings and the context.
 */
package com.selrelor.passwordmanager.otp.ui;

import com.selrelor.passwordmanager.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.databinding.SelectedOtpDetailsBinding;
import com.selrelor.passwordmanager.databinding.TotpFragmentBinding;
import com.selrelor.passwordmanager.databinding.TotpMainWithBlurLayoutBinding;
import com.selrelor.passwordmanager.otp.model.TotpAccount;
import com.selrelor.passwordmanager.totp.TotpViewModel;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.view.ViewVisibility;

class TotpMainBinder {

    private static final String TAG = "h";

    private final TotpFragmentBinding binding;
    private final TotpMainWithBlurLayoutBinding mainWithBlurBinding;
    private final SelectedOtpDetailsBinding selectedOtpBinding;
    private final TotpViewModel viewModel;
    private Context context;

    TotpMainBinder(TotpFragmentBinding binding, TotpViewModel viewModel, LifecycleOwner lifecycleOwner) {
        this.binding = binding;
        this.mainWithBlurBinding = binding.totpMainWithBlurContainer;
        this.selectedOtpBinding = binding.totpMainWithBlurContainer.selectedOtpDetailsContainer;

        this.viewModel = viewModel;

        this.context = selectedOtpBinding.getRoot().getContext();

        final TotpMainBinder totpMainBinder = this;

        selectedOtpBinding.setViewModel(viewModel);

        // The code text and the header both route to the same view-model action.
        selectedOtpBinding.tvTotpDetailsViewCodeFirst.setOnClickListener(view -> totpMainBinder.onTotpCodeClicked(view));

        selectedOtpBinding.totpSelectedAccountDetailsHeader.setOnClickListener(view -> totpMainBinder.onDetailsHeaderClicked(view));

        selectedOtpBinding.tvSelectedTotpAccountIssuer.setSemiBold(context);

        selectedOtpBinding.tvSelectedTotpAccountName.setRegular(context);

        // adjust ui based on available space
        selectedOtpBinding.content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int noOfPixelsFromTop = selectedOtpBinding.content.getMeasuredHeight();
                Logger.d(TAG, "onGlobalLayout getMeasuredHeight: " + noOfPixelsFromTop
                        + " dp: " + CommonUtils.pxToDp(noOfPixelsFromTop, context));
                int rootHeight = selectedOtpBinding.getRoot().getMeasuredHeight();
                Logger.d(TAG, "onGlobalLayout root getMeasuredHeight: " + rootHeight
                        + " dp: " + CommonUtils.pxToDp(rootHeight, context));

                int bottomListMinHeight = context.getResources().getDimensionPixelOffset(R.dimen.otp_list_sheet_min_height);
                Logger.d(TAG, "onGlobalLayout bottomListMinHeight: " + bottomListMinHeight
                        + " dp: " + CommonUtils.pxToDp(bottomListMinHeight, context));
                // The space for the details view is the root height minus the list sheet's minimum
                // height; for example, an 1800 px root and a 600 px minimum leave 1200 px for
                // checkAndChangeDimens.
                checkAndChangeDimens(rootHeight - bottomListMinHeight);
                // Removed after the first pass, so the small dimensions are applied at most once
                // and the resized layout does not trigger this check again.
                selectedOtpBinding.content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Selection changes and dummy-data changes both end in refreshUi, which ignores a null
        // account.
        viewModel.getCurrentSelectedOtpAccountLiveData().observe(lifecycleOwner, totpAccount -> {
            totpMainBinder.onSelectedAccountChanged(totpAccount);
        });

        // The setters unbox these values, so the blur, main-view and no-account LiveData must hold
        // non-null Booleans.
        viewModel.mShowBlurView.observe(lifecycleOwner, isVisible -> totpMainBinder.setBlurVisible(isVisible));

        viewModel.mShowTotpMainView.observe(lifecycleOwner, isVisible -> totpMainBinder.setMainViewVisible(isVisible));

        viewModel.mShowNoTotpView.observe(lifecycleOwner, isVisible -> totpMainBinder.setNoAccountViewVisible(isVisible));

        viewModel.mShowDummyData.observe(lifecycleOwner, aBoolean -> totpMainBinder.refreshSelectedAccount(aBoolean));

        // Reacts to any post on the view model's refresh-backup-status LiveData, such as after the
        // info sheet's switch is toggled when both share this view model.
        viewModel.getRefreshBackupStatus().observe(lifecycleOwner, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                refreshAutoBackUpIcon(context);
            }
        });
    }

    private void onTotpCodeClicked(View view) {
        viewModel.onOtpMainLongClicked();
    }

    private void onDetailsHeaderClicked(View view) {
        viewModel.onOtpMainLongClicked();
    }

    private void onSelectedAccountChanged(TotpAccount newSelectedAccount) {
        Logger.i(TAG, "selected account changed");
        refreshUi(newSelectedAccount);
    }

    private void setBlurVisible(Boolean isVisible) {
        // The blur overlay and the unblur label are always shown or hidden together.
        if (isVisible) {
            ViewVisibility.show(new View[]{mainWithBlurBinding.selectedOtpDetailsContainer.totpBlurView,
                mainWithBlurBinding.tvTotpUnblur});
        } else {
            ViewVisibility.hide(new View[]{mainWithBlurBinding.selectedOtpDetailsContainer.totpBlurView,
                    mainWithBlurBinding.tvTotpUnblur});
        }
    }

    private void setMainViewVisible(Boolean isVisible) {
        if (isVisible) {
            ViewVisibility.show(binding.totpMainWithBlurContainer.getRoot());
        } else {
            ViewVisibility.hide(binding.totpMainWithBlurContainer.getRoot());
        }
    }

    private void setNoAccountViewVisible(Boolean isVisible) {
        if (isVisible) {
            ViewVisibility.show(binding.totpNoAccountsContainer.getRoot());
        } else {
            ViewVisibility.hide(binding.totpNoAccountsContainer.getRoot());
        }
    }

    /**
     * The flag is not read; any change re-renders whichever account is currently selected.
     */
    private void refreshSelectedAccount(Boolean isDummyDataAdded) {
        TotpAccount selectedAccount = viewModel.getCurrentSelectedOtpAccountLiveData().getValue();
        refreshUi(selectedAccount);
    }

    private void refreshUi(TotpAccount newSelectedAccount) {
        Logger.i(TAG, "refreshUi");
        // With no selected account, the bindings and the backup icon are left as they were.
        if (newSelectedAccount == null) {
            return;
        }
        selectedOtpBinding.setSelectedOtpAccount(newSelectedAccount);
        AccountIconHelper.setImageIcon(context, selectedOtpBinding.ivSelectedTotpAccountIcon,
                selectedOtpBinding.tvSelectedTotpAccountIcon, true, newSelectedAccount);
        refreshAutoBackUpIcon(context);
    }

    private void refreshAutoBackUpIcon(Context context) {
        boolean enabled = PasswordManagerCore.getInstance().getConfig().getContentProvider().
                isAutoBackUpEnabled(context);
        // Green when enabled and red when disabled, read fresh from the content provider on every
        // call.
        selectedOtpBinding.ivBackUpIcon.setImageResource(enabled ? R.drawable.google_backup_green : R.drawable.google_backup_red);
    }

    /**
     * Does nothing when availablePixels reaches the full-height dimension; otherwise it applies
     * every small (_s) dimension at once. For example, 1200 px available against 1400 px required
     * gives a 200 px shortfall, which is only logged, since the same small values are set whatever
     * the shortfall.
     */
    private void checkAndChangeDimens(int availablePixels) {
        int availableDp = CommonUtils.pxToDp(availablePixels, context);
        Logger.i(TAG, "checkAndChangeDimens availablePixels: " + availablePixels
                + " dp: " + availableDp);

        int totalRequiredPixels = context.getResources().getDimensionPixelOffset(
                R.dimen.selected_otp_view_final_height);
        int totalRequiredPixelsSmall = context.getResources().getDimensionPixelOffset(
                R.dimen.selected_otp_view_final_height_s);

        if (availablePixels >= totalRequiredPixels) {
            Logger.i(TAG, "checkAndChangeDimens no need to change dimens");
            return;
        }

        int noOfPixelsToAdjust = totalRequiredPixels - availablePixels;
        Logger.i(TAG, "checkAndChangeDimens noOfPixelsToAdjust: " + noOfPixelsToAdjust
                + " dp: " + CommonUtils.pxToDp(noOfPixelsToAdjust, context));

        // Only the top padding changes; the other three sides keep their current values.
        selectedOtpBinding.content.setPadding(selectedOtpBinding.content.getPaddingLeft(),
                context.getResources().getDimensionPixelOffset(R.dimen.selected_otp_view_top_margin_s),
                selectedOtpBinding.content.getPaddingRight(),
                selectedOtpBinding.content.getPaddingBottom());

        // The cast requires the code container's parent to be a RelativeLayout, otherwise a
        // ClassCastException is thrown.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                selectedOtpBinding.selectedAccountTotpCodeContainer.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin,
                context.getResources().getDimensionPixelOffset(R.dimen.selected_otp_view_code_container_margin_top_s),
                layoutParams.rightMargin,
                layoutParams.bottomMargin);
        // The changed params are passed back through setLayoutParams so the view requests a new
        // layout.
        selectedOtpBinding.selectedAccountTotpCodeContainer.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams1 = selectedOtpBinding.tvTotpDetailsViewCodeFirst.getLayoutParams();
        layoutParams1.height = context.getResources().getDimensionPixelOffset(R.dimen.selected_totp_code_textview_height_s);
        selectedOtpBinding.tvTotpDetailsViewCodeFirst.setLayoutParams(layoutParams1);

        int actionBtnPadding = context.getResources().getDimensionPixelOffset(R.dimen.selected_otp_view_action_btn_padding_s);

        ViewGroup.LayoutParams layoutParams2 = selectedOtpBinding.ivTotpDetailsViewPlusIcon.getLayoutParams();
        // The plus and copy buttons get the same small square size and equal padding on all four
        // sides.
        layoutParams2.width = layoutParams2.height = context.getResources().getDimensionPixelOffset(R.dimen.selected_otp_view_action_btn_size_s);
        selectedOtpBinding.ivTotpDetailsViewPlusIcon.setLayoutParams(layoutParams2);
        selectedOtpBinding.ivTotpDetailsViewPlusIcon.setPadding(actionBtnPadding, actionBtnPadding,
                actionBtnPadding, actionBtnPadding);

        ViewGroup.LayoutParams layoutParams3 = selectedOtpBinding.ivTotpDetailsViewCopy.getLayoutParams();
        layoutParams3.width = layoutParams3.height = context.getResources().getDimensionPixelOffset(R.dimen.selected_otp_view_action_btn_size_s);
        selectedOtpBinding.ivTotpDetailsViewCopy.setLayoutParams(layoutParams3);
        selectedOtpBinding.ivTotpDetailsViewCopy.setPadding(actionBtnPadding, actionBtnPadding,
                actionBtnPadding, actionBtnPadding);

        // Like the code container, the bottom options row must sit in a RelativeLayout for this
        // cast.
        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams)
                selectedOtpBinding.rlTotpBottomOptions.getLayoutParams();
        layoutParams4.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.selected_otp_view_action_btns_top_margin_s);
        selectedOtpBinding.rlTotpBottomOptions.setLayoutParams(layoutParams4);
    }
}
