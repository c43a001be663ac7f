/*
 * Shows a popup with a close button and a learn-more button, handled by PurchaseCloseClickListener
 * and PurchaseHelpClickListener. It sets the continue-use text and the symbol typeface, and
 * ignores back so the two buttons are the only exits.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.NetworkUtils;

public class PurchaseSubscriptionOfferGrayedOutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before the layout is inflated; keep it first.
        AppUtils.adjustLayoutScaling(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grayed_out_popup_purchased_overpass);
        Button offerPopupCloseBtn = (Button) findViewById(R.id.cross_icon_btn);
        Button offerPopupLearnMoreBtn = (Button) findViewById(R.id.learn_more_btn);
        TextView oopsTxt = (TextView) findViewById(R.id.oops_txt);
        ((TextView) findViewById(R.id.continue_use_tv)).setText(AppUtils.getStringResource(ResourceIds.continue_use_overpass_switched_back));
        // Only the oops text gets the symbol typeface.
        oopsTxt.setTypeface(NetworkUtils.symbolTypeface);
        offerPopupCloseBtn.setOnClickListener(new PurchaseCloseClickListener(this));
        offerPopupLearnMoreBtn.setOnClickListener(new PurchaseHelpClickListener(this));
    }

    /**
     * Left empty so the back key cannot close the popup.
     */
    @Override
    public void onBackPressed() {
    }
}
