package com.meltario.freeway.android.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.widget.TextView;

import vms.com.vn.mobifonego.R;

/**
 * Completion notice shown after an external reward, displayed as a CardView
 * dialog with a cancel button.
 *
 * - Inflates activity_external_reward_complete_notify layout.
 * - Below API 21, gives the card a Holo dialog frame background.
 * - Sets up the cancel button listener.
 * - onBackPressed() is intentionally empty -- the user must use the cancel
 *   button to dismiss this screen.
 */
public class ExternalRewardCompletionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_reward_complete_notify);
        CardView cardView = (CardView) findViewById(R.id.dwonload_dialog);
        // Below API 21 the card gets the Holo light dialog frame as background; from 21 on it
        // keeps its own.
        if (Build.VERSION.SDK_INT < 21) {
            cardView.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
        }
        ((TextView) findViewById(R.id.cancel_button_text)).setOnClickListener(new ExternalRewardCloseClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Empty body swallows Back, so only the cancel button closes this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
