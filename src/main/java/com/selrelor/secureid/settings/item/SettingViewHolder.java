/*
 * Binds one setting result to a preference-style row: title, summary and, for switch and backup
 * types, a non-interactive Switch in the widget frame showing the resolver's state. Holders are
 * reused across items, so updateViewForType adds or removes the switch and backup extras based on
 * the new item's type and what the frame already holds. A tap notifies the search listener, runs
 * the setting's action through SettingsActionHandler, and rebinds the row if the handler reports a
 * change.
 */
package com.selrelor.secureid.settings.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.binding.LoadingIndicator;
import com.selrelor.passwordmanager.callbacks.SearchResultViewHolder;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.settings.BackUpSwitchPreference;
import com.selrelor.secureid.settings.RoundedBGSpanPreference;
import com.selrelor.secureid.settings.SettingStateResolver;
import com.selrelor.secureid.settings.SettingsActionHandler;
import com.selrelor.secureid.settings.SettingsTextFormatter;

public class SettingViewHolder extends SearchResultViewHolder<SettingItem> {
   private static final String TAG = "e";
   private final View itemView;
   private final LinearLayout contentFrame;
   private final TextView titleView;
   private final TextView summaryView;
   private final RelativeLayout additionalContentView;
   /**
    * Tracks whether the current switch carries the backup colouring. It is reset whenever the
    * switch is removed or recreated.
    */
   private boolean switchColorApplied = false;
   private Switch toggleSwitch;

   public SettingViewHolder(View itemView) {
      super(itemView);

      this.itemView = itemView;
      this.titleView = ViewUtils.findTextView(itemView, android.R.id.title);
      this.summaryView = ViewUtils.findTextView(itemView, android.R.id.summary);
      this.contentFrame = ViewUtils.findLinearLayout(itemView, android.R.id.widget_frame);
      this.additionalContentView = ViewUtils.findRelativeLayout(itemView, R.id.rL_additional_content);

      // Zeroes the side margins, which relies on the item view already having margin layout params
      // from its parent.
      ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
      marginLayoutParams.leftMargin = 0;
      marginLayoutParams.rightMargin = 0;
      itemView.setLayoutParams(marginLayoutParams);
   }

   private void updateViewForType(SettingItem item) {
      if (item.getViewType() == SettingViewType.SETTING_VIEW_SWITCH ||
          item.getViewType() == SettingViewType.SETTING_VIEW_BACKUP) {

         boolean isForBackUp = item.getViewType() == SettingViewType.SETTING_VIEW_BACKUP;

         // A switch is created only when the frame is empty; otherwise the one from an earlier
         // bind is reused. Because it is neither clickable nor focusable, taps reach the row's
         // click listener.
         if (contentFrame.getChildCount() == 0) {
            toggleSwitch = new Switch(contentFrame.getContext());
            contentFrame.addView(toggleSwitch);
            toggleSwitch.setClickable(false);
            toggleSwitch.setFocusable(false);
            toggleSwitch.setFocusableInTouchMode(false);
            switchColorApplied = false;
         }
         Boolean settingState = SettingStateResolver.getInstance().getSettingState((SettingKey) item);
         // A null state leaves the switch showing whatever it showed before.
         if (settingState != null) {
            toggleSwitch.setChecked(settingState);
         }
         if (!switchColorApplied && isForBackUp) {
            BackUpSwitchPreference.setSwitchColor(toggleSwitch);
            switchColorApplied = true;
         } else if (switchColorApplied && !isForBackUp) {
            contentFrame.removeAllViews();
            switchColorApplied = false;
            updateViewForType(item);
         }
         // Plain switch rows must not keep backup extras left over from an earlier bind.
         if (!isForBackUp) {
            additionalContentView.removeAllViews();
            return;
         }
         View preferenceView = itemView;
         // Only SETTING_AUTO_BACKUP fills the backup extras. The cast needs the row's context to
         // be an Activity.
         if(SettingKey.SETTING_AUTO_BACKUP.equals(item))
         BackUpSwitchPreference.populateViews(preferenceView, new LoadingIndicator((Activity)preferenceView.getContext()));
      } else if (item.getViewType() == SettingViewType.SETTING_VIEW_NORMAL && contentFrame.getChildCount() > 0) {
         // Normal rows drop any switch and extras left from a previous bind.
         contentFrame.removeAllViews();
         additionalContentView.removeAllViews();
         switchColorApplied = false;
      }
   }

   @Override
   public void populateData(SettingItem item) {
      // Once a backup account exists, SIGN_IN_TO_BACKUP stops applying, so a stale result is shown
      // as the auto backup row instead.
      if (SettingKey.SIGN_IN_TO_BACKUP.equals(item) && !item.isApplicableRightNow()) {
         item = SettingKey.SETTING_AUTO_BACKUP;
      }
      ViewUtils.setText(titleView, SettingsTextFormatter.getInstance().getTitle((SettingKey) item));
      RoundedBGSpanPreference.setSpan(summaryView.getContext(), summaryView, SettingsTextFormatter.getInstance().getSummary((SettingKey) item));
      updateViewForType(item);
      // Captures the possibly substituted item, so a tap acts on what the row actually shows.
      final SettingItem clickedItem = item;
      itemView.setOnClickListener((view) -> onItemClicked(clickedItem, view));
   }

   private void onItemClicked(SettingItem item, View view) {
      if (mSearchResultItemSelectedListener != null) {
         mSearchResultItemSelectedListener.onSearchResultItemSelected(SearchDataType.SEARCH_DATA_TYPE_SETTINGS,
         String.valueOf( item
            .getId()));
      }
      SettingKey key = (SettingKey) item;
      Logger.d(TAG, "handleOnSettingClicked");
      // A true result means the setting changed, so the row is rebound to refresh its texts and
      // switch state.
      boolean wasUpdated = SettingsActionHandler.getInstance().handleSettingClicked(key, itemView.getContext());
      if (wasUpdated) {
         populateData(key);
      }
   }
}
