/*
 * Drives claiming a website offer and opening its web view screen. claimApp checks registration
 * and the current activity, and records the offer id so a repeated claim is ignored. It then shows
 * a progress dialog, registers claimListener with ClaimManager and starts the claim.
 * launchWebViewActivity opens WebViewOfferActivity with the tab name stored by claimApp, and
 * reportClaim logs a claim event. cancelClaim removes the observer and dismisses the dialog.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.content.Intent;

import app.binding.Injector;
import app.binding.Observables;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.resources.ResourceIds;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.MetricsTracker.EventField;
import com.meltario.freeway.android.analytics.MetricsTracker.EventType;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.ui.BaseActivity;
import com.meltario.freeway.android.ui.WebViewOfferActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Helper for shared processing of claiming and launching the activity for
 * in-app offers of website features.
 *
 */
public class WebViewOfferClaimHelper {
    /**
     * Built when the class loads, so Injector must already provide its three components by then.
     */
    private static WebViewOfferClaimHelper INSTANCE = new WebViewOfferClaimHelper();
    private static final String LOG_TAG = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI, "WebViewOfferClaimHelper");

    DialogHelper claimDialog;
    private String claimSource;
    /**
     * The listener is given this instance so it can reach the helper's state.
     */
    private Observables.ValueObserver<ClaimManager.ClaimResult> claimListener = new ClaimResultListener(this);
    CatalogManager campaignManager;
    private ClaimManager claimManager;
    PreferenceHelper settings ;
    /**
     * Ids are only ever added in this class, so the same instance ignores a second claimApp call
     * for an id.
     */
    Set<Integer> claimedIds = new HashSet<Integer>();

    private WebViewOfferClaimHelper() {
        campaignManager = Injector.get(CatalogManager.class);
        claimManager = Injector.get(ClaimManager.class);
        settings = Injector.get(PreferenceHelper.class);
    }

    /**
     * Returns the singleton instance of this class.
     * 
     * @return The instance of this class.
     */
    public static WebViewOfferClaimHelper getInstance() {
        return INSTANCE;
    }

    final void reportClaim(CatalogData.Campaign camp) {
        if (camp != null) {
            Map<String, Object> result = new HashMap<String, Object>();
            // Uses a freshly fetched PreferenceHelper, which shadows the field.
            PreferenceHelper settings = Injector.get(PreferenceHelper.class);
            MetricsTracker tracker = Injector.get(MetricsTracker.class);

            result.put(EventField.campaignId.toString(), String.valueOf(camp.getId()));
            result.put(EventField.operatorId.toString(), String.valueOf(
                    settings.getInt(PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true)));

            // Log the event
            tracker.trackEvent(EventType.CAMPAIGN_CLAIM, result);
        }
    }

    /**
     * A null activity counts as gone.
     */
    private boolean isActivityGone(Activity activity) {
        return (activity != null) ? activity.isFinishing() : true;
    }

    /**
     * Claim the specified offer, if possible, and then launches the appropriate
     * feature.
     *
     * @param offerId The offer to claim.
     * @param source The home tab from which the offer was selected.
     */
    public void claimApp(int offerId, AppUtils.HomeTab source) {
        if (AppUtils.isRegistrationDone(settings)) {
            Logger.info(LOG_TAG, " claimApp => going to claim webview offer for id => " + offerId);
            BaseActivity activity = BaseFreewayApplication2.currentActivity;
            if (isActivityGone(activity)) {
                Logger.info(LOG_TAG, "claimApp => Activity destroyed.");
                return;
            }
            // add returns false for an id already present. Checking before the dialog and observer
            // setup means a repeat registers nothing. The id stays recorded even if the claim does
            // not complete.
            if (!claimedIds.add(offerId)) {
                Logger.info(LOG_TAG, "claimApp => Set already contains the specified offer id => " + offerId);
                return;
            }

            // PROGRESS
            claimDialog = activity.dialogManager;
            claimSource = source.name();
            if (claimDialog != null) {
                String title = AppUtils.getStringResource(ResourceIds.dialog_header_please_wait);
                String msg = AppUtils.getStringResource(ResourceIds.loading);
                // The dialog id must match the one cancelClaim dismisses.
                claimDialog.showProgressDialog(title, msg, 541);
            }

            // The listener is registered before startClaim, so it is in place when the claim
            // begins.
            claimManager.addObserver(claimListener);
            // Start the claim process.
            claimManager.startClaim(ClaimManager.OfferCategory.CURRENT, offerId);
        } else {
            // Unregistered users are sent to the authentication screen instead of claiming.
            AppUtils.launchAuthenticateScreen(BaseFreewayApplication2.currentActivity);
        }
    }

    /**
     * Cancel this entire process.
     */
    public void cancelClaim() {
        if (claimManager != null) {
            claimManager.removeObserver(claimListener);
            // The dialog is only dismissed if a claim stored one.
            if (claimDialog != null) {
                claimDialog.dismissDialog(541);
            }
        }
    }

    void launchWebViewActivity(CatalogData.Campaign camp) {
        if (camp != null) {
            Activity activity = BaseFreewayApplication2.currentActivity;
            if (isActivityGone(activity)) {
                Logger.info(LOG_TAG, "launchWebViewActivity => Activity destroyed.");
                return;
            }

            Intent i = new Intent(activity, WebViewOfferActivity.class);
            // Keep track of the source tab and campaign id.
            i.putExtra("from", claimSource);
            i.putExtra("campaignId", camp.getId());
            activity.startActivity(i);
        }
    }

}
