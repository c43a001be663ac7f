/*
 * Opens the sponsored link stored in a tapped view's sponsored_url tag.
 */
package com.meltario.freeway.android.offers.adapter;

import android.text.TextUtils;
import android.view.View;

import app.resources.ResourceIds;
import vms.com.vn.mobifonego.R;

import com.meltario.freeway.android.AppUtils;

/**
 * Allows click gestures for selection of offers and views.
 */
class UrlClickListener implements View.OnClickListener {
    private final OffersAdapter adapter;

    UrlClickListener(final OffersAdapter adapter){

        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag(R.id.sponsored_url) != null){
            String url = String.valueOf(v.getTag(R.id.sponsored_url));
            // Only a non-null tag with non-empty text is opened; the application context and the
            // can_not_launch text are handed to AppUtils.openUrl.
            if (!TextUtils.isEmpty(url)){
                AppUtils.openUrl(this.adapter.activity.getApplicationContext(),url, AppUtils.getStringResource(ResourceIds.can_not_launch));
            }
        }
    }
}
