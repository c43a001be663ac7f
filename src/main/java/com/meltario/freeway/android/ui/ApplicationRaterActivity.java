/*
 * Shows the rate-the-app prompt with a brand-specific background and fonts. The header wording
 * depends on whether the catalog manager reports its permission as granted. One shared listener,
 * built in the constructor, handles the rate, don't-rate, don't-ask-again and remind-later
 * controls. When the activity is launched with the rate_option_from_setting extra, the last two
 * controls are hidden, leaving only rate and don't-rate.
 */
package com.meltario.freeway.android.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.binding.Injector;
import team.activities.common.R;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.analytics.MetricsTracker;

public class ApplicationRaterActivity extends BaseActivity {

    private static PreferenceHelper config = Injector.get(PreferenceHelper.class);
    MetricsTracker accountHelper;
    private View.OnClickListener clickListener;
    private CatalogManager offerHelper;

    public ApplicationRaterActivity() {
        // Built before onCreate runs, so the listener already exists when onCreate attaches it to
        // the four controls; it receives this activity.
        clickListener = new RatingPromptClickListener(this);
    }

    private void applyBrandBackground() {
        LinearLayout container = (LinearLayout) findViewById(R.id.application_rater_container);

        BrandConfig.Brand brand = BrandConfig.getBrand();
        // Brands not listed here keep whatever background the layout sets.
        switch (brand) {
            case ROAMFREE:
                container.setBackgroundColor(Color.GRAY);
                break;
            case MOBIFONEGO:
                container.setBackgroundColor(getResources().getColor(R.color.pigeon_post));
                break;
            case MYDATA:
                container.setBackground(getResources().getDrawable(R.drawable.background));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_rater);

        // Runs after setContentView, since findViewById returns null for the container before the
        // layout is inflated.
        applyBrandBackground();

        offerHelper = Injector.get(CatalogManager.class);
        TextView headerText = (TextView) findViewById(R.id.header_text);
        headerText.setTypeface(NetworkUtils.titleTypeface);
        // The purchase-offer header is shown only when the catalog manager reports its permission
        // as granted; otherwise the plain header is used.
        if (offerHelper.isPermissionGranted()) {
            headerText.setText(AppUtils.getStringResource(R.string.app_rater_header_value_for_purchase_offer));
        } else {
            headerText.setText(AppUtils.getStringResource(R.string.app_rater_header_value));
        }
        ((TextView) findViewById(R.id.rateAppText)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView) findViewById(R.id.thanksRateText)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) findViewById(R.id.noText)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView) findViewById(R.id.howCanhelptext)).setTypeface(NetworkUtils.bodyTypeface);

        LinearLayout rateApp = (LinearLayout) findViewById(R.id.rateApp);
        rateApp.setOnClickListener(clickListener);
        LinearLayout doNotRateApp = (LinearLayout) findViewById(R.id.doNotRateApp);
        doNotRateApp.setOnClickListener(clickListener);
        TextView doNotAskMeAgain = (TextView) findViewById(R.id.doNotAskMeAgian);
        doNotAskMeAgain.setTypeface(NetworkUtils.symbolTypeface);
        doNotAskMeAgain.setOnClickListener(clickListener);
        TextView remindMeLater = (TextView) findViewById(R.id.remindMeLater);
        remindMeLater.setTypeface(NetworkUtils.symbolTypeface);
        remindMeLater.setOnClickListener(clickListener);
        // Only when this extra is true do the don't-ask-again and remind-later controls disappear;
        // the extra defaults to false, so other launches show all four controls.
        if (getIntent().getBooleanExtra("rate_option_from_setting", false)) {
            doNotAskMeAgain.setVisibility(View.GONE);
            remindMeLater.setVisibility(View.GONE);
        }
        // Fetched after the views are wired, so the field stays null until onCreate reaches this
        // line.
        accountHelper = Injector.get(MetricsTracker.class);
    }
}
