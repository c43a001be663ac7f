/*
 * Opens the sponsored URL stored under the sponsored_url tag of the tapped view, passing the
 * application context and the can_not_launch string.
 */
package com.meltario.freeway.android.adapter;

import android.text.TextUtils;
import android.view.View;

import base.helper.app.R;
import com.meltario.freeway.android.AppUtils;

class SponsoredUrlClickListener2 implements View.OnClickListener
{
    final OfferListAdapter owner;

    SponsoredUrlClickListener2(OfferListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        // Nothing happens when the tag is missing or its string form is empty.
        if(v.getTag(R.id.sponsored_url) != null)
        {
            // the sponsored URL is kept in the view's tag
            String url = String.valueOf(v.getTag(R.id.sponsored_url));

            boolean urlIsNotEmpty = !TextUtils.isEmpty(url);

            if(urlIsNotEmpty) {
                AppUtils.openUrl(owner.activity.getApplicationContext(), url, AppUtils.getStringResource(R.string.can_not_launch));
            }
        }
    }
}
