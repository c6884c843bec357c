/*
 * One-shot 500 ms timer that, when it ends, runs the view model's search for the query it was
 * built with, unless that query is already the current one.
 */
package com.selrelor.secureid.search;

import android.os.CountDownTimer;
import android.text.TextUtils;

final class SearchDelayTimer extends CountDownTimer {

    final String query;
    final GlobalSearchViewModel viewModel;


    SearchDelayTimer(GlobalSearchViewModel viewModel, String query) {
        // The interval equals the duration, so only onFinish does work.
        super(500L, 500L);
        this.viewModel = viewModel;
        this.query = query;
    }


    @Override
    public final void onTick(long millisUntilFinished) { }


    @Override
    public final void onFinish() {
        // Search only if this query is not already the current one
        if (!TextUtils.equals(query, viewModel.query)) {
            viewModel.search(query);
        }
    }

}
