/*
 * Fills the add or edit form from the app suggestion the user picks in the app-name dropdown:
 * name, URL and logo.
 */
package com.selrelor.passwordmanager.credentialedit;

import com.selrelor.passwordmanager.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.selrelor.andorid.util.ImageLoader;
import com.selrelor.passwordmanager.model.AppDetailsEntity;

final class AppSuggestionClickListener implements AdapterView.OnItemClickListener {
    final AddOrEditCredentialsFragment fragment;
    final AddCredentialViewModel viewModel;

    AppSuggestionClickListener(AddOrEditCredentialsFragment addOrEditCredentialsFragment, AddCredentialViewModel addCredentialViewModel) {
        fragment = addOrEditCredentialsFragment;
        viewModel = addCredentialViewModel;
    }

    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The entry is read from the clicked row's tag, and rows without an AppDetailsEntity tag
        // are ignored.
        if (view != null && (view.getTag() instanceof AppDetailsEntity)) {
            try {
                AppDetailsEntity appDetailsEntity = (AppDetailsEntity) view.getTag();
                String appName = appDetailsEntity.getAppName();
                String appUrl = appDetailsEntity.getAppUrl();
                String appLogoUrl = appDetailsEntity.getAppLogoUrl();
                // Each field is copied only when the value is non-empty and not the literal text
                // "null". Missing values therefore leave what the user typed in place.
                if (!TextUtils.isEmpty(appName) && !TextUtils.equals(appName, "null")) {
                    fragment.binding.etAppName.setText(appName);
                }
                if (!TextUtils.isEmpty(appLogoUrl) && !TextUtils.equals(appLogoUrl, "null")) {
                    // The logo URL is kept in the view model for saving. The image falls back to
                    // the company_logo drawable.
                    viewModel.setImageUrl(appLogoUrl);
                    ImageLoader.displayImage(fragment.binding.ivAppImage, appLogoUrl, null, R.drawable.company_logo);
                }
                if (!TextUtils.isEmpty(appUrl) && !TextUtils.equals(appUrl, "null")) {
                    fragment.binding.etAppUrl.setText(appUrl);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
