/*
 * Opens the sponsored URL stored in the tapped view's tag through AppUtils.openUrl with the
 * application context, passing the can_not_launch string along.
 */
package com.meltario.freeway.android.adapter;

import android.text.TextUtils;
import android.view.View;

import app.resources.R;
import com.meltario.freeway.android.AppUtils;

class SponsoredUrlClickListener implements View.OnClickListener {

    final FeaturedPagerAdapter owner;

    SponsoredUrlClickListener(FeaturedPagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when the tag is absent or its string form is empty.
        if (v.getTag(R.id.sponsored_url) != null) {
            String mUrl = String.valueOf(v.getTag(R.id.sponsored_url));
            if (!TextUtils.isEmpty(mUrl)) {
                AppUtils
                        .openUrl(owner.activity
                                .getApplicationContext
                                        (), mUrl, AppUtils
                                .getStringResource(R.string
                                        .can_not_launch));
            }
        }
    }
}
