/*
 * Sets how the settings search section looks: a fixed "Settings" heading, no list background, and
 * one SettingViewHolder per result, built from the non-expandable preference layout.
 */
package com.selrelor.secureid.settings.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.daab.secureid.R;
import com.selrelor.passwordmanager.callbacks.SearchResultUIConfig;
import com.selrelor.passwordmanager.callbacks.SearchResultViewHolder;

public final class SettingSearchUIConfig implements SearchResultUIConfig {
   @Override
   public final int getResultListOrientation() {
      return 1;
   }

   @Override
   public final String getTitle() {
      return "Settings";
   }

   @Override
   public final Drawable getListViewBg(Context context) {
      return null;
   }

   @Override
   public final SearchResultViewHolder getSearchResultItemViewHolder(Context context, ViewGroup parent) {
      // Inflating with the parent but not attaching gives the view the parent's layout params.
      // SettingViewHolder's constructor then casts those params to MarginLayoutParams.
      return new SettingViewHolder(LayoutInflater.from(context).inflate(R.layout.settings_non_expandable_preference, parent, false));
   }
}
