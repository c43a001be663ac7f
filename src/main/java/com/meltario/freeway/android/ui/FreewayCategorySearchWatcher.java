/*
 * Live search for the category screen: each text change is lower-cased and sent to the category
 * grid fragment as its filter.
 */
package com.meltario.freeway.android.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.meltario.freeway.android.analytics.SearchEventTracker;

class FreewayCategorySearchWatcher implements TextWatcher {
    final FreewayCategoryActivity activity;

    FreewayCategorySearchWatcher(FreewayCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.categoryGridFragment.setCategory(s.toString().toLowerCase());
        // The same lower-cased text is reported to SearchEventTracker, with 0 as its second
        // argument.
        SearchEventTracker.getInstance().onSearchQueryChanged(s.toString().toLowerCase(),0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
