/*
 * Dispatches clicks from the rating prompt's four buttons by view id. Rating tracks a
 * RATING_PROMPT event with proceedYesOrNo "1" and opens the app store. Declining tracks "0", opens
 * an email to support, disables further prompts and closes the screen. The never-ask-again button
 * disables prompts and closes, and remind-later only closes. Clicks on any other id do nothing.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

import app.ui.common.R;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.analytics.MetricsTracker.EventField;
import com.meltario.freeway.android.analytics.MetricsTracker.EventType;
import com.meltario.freeway.android.common.ApplicationRater;

import java.util.HashMap;
import java.util.Map;

class RatingPromptClickListener implements View.OnClickListener {
    final ApplicationRaterActivity activity;

    RatingPromptClickListener(ApplicationRaterActivity applicationRaterActivity) {
        this.activity = applicationRaterActivity;
    }

    public void onClick(View view) {
        int id = view.getId();
        Map<String, Object> hashMap = new HashMap<>();
        if (id == R.id.rateApp) {
            hashMap.put(EventField.proceedYesOrNo.toString(), "1");
            this.activity.accountHelper.trackEvent(EventType.RATING_PROMPT, hashMap);
            // On this path the prompt is neither disabled nor finished.
            ApplicationRater.openAppStore(this.activity);
        } else if (id == R.id.doNotRateApp) {
            hashMap.put(EventField.proceedYesOrNo.toString(), "0");
            this.activity.accountHelper.trackEvent(EventType.RATING_PROMPT, hashMap);
            String supportEmail = AppUtils.getSupportEmail();
            // The subject is the app name, the rater subject text, the customer id label and the
            // stored customer id, joined by single spaces.
            String str = AppUtils.getAppName(this.activity) + " " + AppUtils.getStringResource(R.string.app_rater_email_subject) + " " + AppUtils.getStringResource(R.string.customer_id_text) + " " + this.activity.featureFlags.getStringValue(PrefKey.APP_CUSTOMER_ID, true);
            AppUtils.sendEmail(this.activity, new String[]{supportEmail}, str, AppUtils.getStringResource(R.string.app_rater_email_via_header));
            ApplicationRater.disableRatingPrompt();
            this.activity.finish();
        } else if (id == R.id.doNotAskMeAgian) {
            ApplicationRater.disableRatingPrompt();
            this.activity.finish();
        } else if (id == R.id.remindMeLater) {
            this.activity.finish();
        }
    }
}
