/*
 * Shows a short-lived overlay whose content depends on the intent action. It is either a
 * sponsored-data notice in one container, or a message in the exhausted container for data
 * exhaustion, reward completion or an invalid subscription. Both OK buttons share one click
 * listener, and a later intent can switch which container is visible. Pausing finishes the
 * activity.
 */
package com.meltario.freeway.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.NetworkUtils;
import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;
import app.resources.DrawableIds;


public class TransparentNotificationActivity extends BaseActivity {

    /**
     * Only one of the two containers is shown at a time; every handled action sets one to VISIBLE
     * and the other to GONE.
     */
    private LinearLayout sponsoredContainer;
    private LinearLayout exhaustedContainer;
    private TextView freeDataText;
    private TextView exhaustedDataText;
    private Button sponsoredOkButton;
    private Button exhaustedOkButton;
    private String messageWithAppName;
    private String messageWithoutAppName;
    private View.OnClickListener okClickListener = new TransparentOkClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent_notification);
        // Without an action nothing can be chosen, so the activity finishes before any view is
        // looked up, and the fields stay null in that case.
        if (getIntent() == null || TextUtils.isEmpty(getIntent().getAction())) {
            finish();
            return;
        }
        // Both strings are loaded up front; the with-name variant is a format string that is
        // filled with the app name.
        this.messageWithAppName = AppUtils.getStringResource(ResourceIds.data_exhaust_message_with_app_name);
        this.messageWithoutAppName = AppUtils.getStringResource(ResourceIds.data_exhaust_message_without_app_name);
        this.sponsoredContainer = (LinearLayout) findViewById(R.id.sponsored_data_container);
        this.exhaustedContainer = (LinearLayout) findViewById(R.id.sponsored_data_exhaust_container);
        this.freeDataText = (TextView) findViewById(R.id.free_sponsored_data_text);
        this.freeDataText.setTypeface(NetworkUtils.bodyTypeface);
        this.exhaustedDataText = (TextView) findViewById(R.id.free_sponsored_data_exhausted_text);
        this.exhaustedDataText.setTypeface(NetworkUtils.bodyTypeface);
        this.sponsoredOkButton = (Button) findViewById(R.id.sponsored_btn_ok);
        this.sponsoredOkButton.setTypeface(NetworkUtils.bodyTypeface);
        this.exhaustedOkButton = (Button) findViewById(R.id.exhausted_btn_ok);
        this.exhaustedOkButton.setTypeface(NetworkUtils.bodyTypeface);
        // Only for brands using the white background: both containers get the same Drawable
        // instance as background and both texts turn red.
        if (BrandConfig.useWhiteBackground()) {
            Drawable whiteBackground = getResources().getDrawable(DrawableIds.gray_border_with_white_background);
            this.exhaustedContainer.setBackground(whiteBackground);
            this.exhaustedDataText.setTextColor(Color.RED);
            this.sponsoredContainer.setBackground(whiteBackground);
            this.freeDataText.setTextColor(Color.RED);
        }
        this.sponsoredOkButton.setOnClickListener(this.okClickListener);
        this.exhaustedOkButton.setOnClickListener(this.okClickListener);
        // An action matching none of the four leaves both containers as the layout defines them
        // and sets no text.
        if (getIntent().getAction().equals("com.meltario.open.transparent.data.activity.mobifonego")) {
            this.sponsoredContainer.setVisibility(View.VISIBLE);
            this.exhaustedContainer.setVisibility(View.GONE);
        } else if (getIntent().getAction().equals("usage.data.limit.exhausted.mobifonego")) {
            this.exhaustedContainer.setVisibility(View.VISIBLE);
            this.sponsoredContainer.setVisibility(View.GONE);
            String appName = getIntent().getStringExtra("usage.data.limit.exhausted.app.name.mobifonego");
            String message = this.messageWithoutAppName;
            // A missing or empty app name falls back to the plain message; with a name such as
            // "Maps", String.format substitutes it into the with-name message.
            if (!TextUtils.isEmpty(appName)) {
                message = String.format(this.messageWithAppName, new Object[]{appName});
            }
            this.exhaustedDataText.setText(message);
        } else if (getIntent().getAction().equals("com.meltario.open.reward.completed.message.activity.mobifonego")) {
            this.exhaustedContainer.setVisibility(View.VISIBLE);
            this.sponsoredContainer.setVisibility(View.GONE);
            // The message is taken as sent in the extra, with no fallback text.
            String messageText = getIntent().getStringExtra("reward_completion_message");
            this.exhaustedDataText.setText(messageText);
        } else if (getIntent().getAction().equals("com.meltario.subscription.invalid.message.activity.mobifonego")) {
            this.exhaustedContainer.setVisibility(View.VISIBLE);
            this.sponsoredContainer.setVisibility(View.GONE);
            getIntent().getStringExtra("usage.data.limit.exhausted.app.name.mobifonego");
            String messageText = getIntent().getStringExtra("subscription_invalid_message");
            this.exhaustedDataText.setText(messageText);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            finish();
            return;
        }
        // Only visibility is switched here: the texts set in onCreate are kept, and the reward and
        // subscription actions are ignored.
        if (intent.getAction().equals("com.meltario.open.transparent.data.activity.mobifonego")) {
            this.sponsoredContainer.setVisibility(View.VISIBLE);
            this.exhaustedContainer.setVisibility(View.GONE);
        }
        // These are separate if statements, but an action can equal at most one literal, so at
        // most one branch runs.
        if (intent.getAction().equals("usage.data.limit.exhausted.mobifonego")) {
            this.exhaustedContainer.setVisibility(View.VISIBLE);
            this.sponsoredContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because it finishes on pause, the overlay never survives leaving the foreground, and
        // showing it again needs a new launch.
        finish();
    }
}
