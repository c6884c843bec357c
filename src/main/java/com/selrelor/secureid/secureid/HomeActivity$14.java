/*
 * Speed-dial listener for HomeActivity: tapping the main button forwards to onAddAccountClicked,
 * and opening or closing the menu switches the root layout between an overlay colour and white
 * while showing or hiding the main button label.
 */
package com.selrelor.secureid.secureid;

import android.view.View;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.leinardi.android.speeddial.SpeedDialView;

final class HomeActivity$14
        implements SpeedDialView.OnChangeListener {
    final HomeActivity homeActivity;

    HomeActivity$14(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final boolean onMainActionSelected() {
        this.homeActivity.onAddAccountClicked();
        return false;
    }

    @Override
    public final void onToggleChanged(boolean isOpen) {
        Logger.d(HomeActivity.logTag, "onToggleChanged isOpen : " + isOpen);
        // Both branches must stay paired: each visual change made on open is undone on close, so a
        // closed menu always leaves a white background with the label gone.
        if (isOpen) {
            this.homeActivity.rootLayout.setBackgroundColor(this.homeActivity.getResources().getColor(R.color.sd_overlay_color));
            this.homeActivity.mainFabLabel.setVisibility(View.VISIBLE);
        } else {
            this.homeActivity.rootLayout.setBackgroundColor(this.homeActivity.getResources().getColor(R.color.white));
            this.homeActivity.mainFabLabel.setVisibility(View.GONE);
        }
    }
}
