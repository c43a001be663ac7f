/*
 * Shows a prompt to turn on an offer for the app named in the "appName" extra, with the wording
 * chosen by the "isOverpassOffer" extra. The screen finishes when the user presses back, or when
 * it resumes while the AUTO_CONNECT_VPN preference is on. Either way, that app name is handed to
 * RunningAppChecker as its pending package.
 */
package com.meltario.freeway.android.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.backgroundtask.RunningAppChecker;

import app.binding.Injector;
import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;
import app.resources.DrawableIds;

public class TransparentNotifyActivity extends BaseActivity {

    TextView turnOnOfferText;

    @Override
    public void onBackPressed() {
        // Pressing back sets the OK-selected notification flag to true before the screen closes.
        AppUtils.AppFlag.IS_NOTIFICATION_DIALOG_OK_SELECTED.setFlagValue(true);
        finish();
        // Expects the launching intent to carry extras; getExtras() is dereferenced here without a
        // check.
        Injector.get(RunningAppChecker.class).setPendingPackage(
                getIntent().getExtras().getString("appName"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent_notify);
        this.turnOnOfferText = (TextView) findViewById(R.id.turn_on_active_offer_text);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.sponsored_data_exhaust_container);
        CheckBox dontShowCheckBox = (CheckBox) findViewById(R.id.dont_show_checkbox);
        if (BrandConfig.useWhiteBackground()) {
            mainLayout.setBackground(getResources().getDrawable(DrawableIds.gray_border_with_white_background));
            this.turnOnOfferText.setTextColor(Color.RED);
            dontShowCheckBox.setTextColor(Color.RED);
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String appName = extras.getString("appName");
            // A missing flag reads as false and selects the standard wording; both wordings are
            // format strings filled with appName.
            if (extras.getBoolean("isOverpassOffer", false)) {
                this.turnOnOfferText.setText(String.format(AppUtils.getStringResource(ResourceIds.turn_on_active_offer_text_overpass), new Object[]{appName}));
            } else {
                this.turnOnOfferText.setText(String.format(AppUtils.getStringResource(ResourceIds.turn_on_active_offer_text), new Object[]{appName}));
            }
        } else {
            // Calling finish inside onCreate skips onStart and onResume, but the listener setup
            // below still runs first.
            finish();
        }
        ((CheckBox) findViewById(R.id.dont_show_checkbox)).setOnCheckedChangeListener(
                new TransparentNotifyCheckListener(this));
        ((Button) findViewById(R.id.btn_ok)).setOnClickListener(new TransparentNotifyOkListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preference defaults to true, so unless it is explicitly false the prompt closes as
        // soon as it resumes.
        if (this.featureFlags.getBooleanValue(PreferenceHelper.PrefKey.AUTO_CONNECT_VPN, true)) {
            finish();
            Injector.get(RunningAppChecker.class).setPendingPackage(
                    getIntent().getExtras().getString("appName"));
        }
    }
}
