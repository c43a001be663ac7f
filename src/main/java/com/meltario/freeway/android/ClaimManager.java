/*
 * Sends a claim request for an offer and publishes the claim status to observers through
 * statusSubject. initialize must run first, because it sets the preferences, catalog, main-thread
 * handler and request configs that startClaim relies on. startClaim posts the claim with a JSON
 * body and then sets an IN_PROGESS ClaimResult; ClaimResponseCallback, which is given this
 * manager, handles the reply.
 */
package com.meltario.freeway.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.binding.Injector;
import app.binding.Observables;
import app.context.AppContext;
import app.core.util.LogFormatter;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.freeway.android.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimManager implements Injector.Component {

    public enum OfferCategory {
        FEATURED,
        CURRENT,
        FAVORITES,
        UPCOMING,
        LOCATION,
        PAST
    }

    public enum ClaimStatus {
        NOT_AVAILABLE,
        IN_PROGESS,
        CLAIM_SUCCESS,
        CLAIM_FAIL,
        CLAIM_ERROR
    }

    public void addObserver(Observables.ValueObserver<ClaimResult> observer) {
        this.statusSubject.addObserver2(observer);
    }

    /**
     * The request is sent before IN_PROGESS is published, so observers see the pending state for
     * this category and id only after the call has gone out.
     */
    public void startClaim(OfferCategory category, int id) {
        sendClaimRequest(category, id);
        ClaimResult result = new ClaimResult(ClaimStatus.IN_PROGESS, category, id);
        this.statusSubject.set(result);
    }

    public void removeObserver(Observables.ValueObserver<ClaimResult> observer) {
        this.statusSubject.removeObserver(observer);
    }

    private void sendClaimRequest(OfferCategory category, int id) {
        BaseActivity currentActivity = BaseFreewayApplication2.currentActivity;
        // When no BaseActivity is current, the callback gets a null dialog manager and a null
        // activity.
        ClaimResponseCallback claimResponseCallback = new ClaimResponseCallback(this, this.mainHandler, currentActivity == null ? null : currentActivity.dialogManager, BaseFreewayApplication2.currentActivity, true, id, category);
        // Uses anonymousRequests, which initialize builds with both flags false.
        WebApiClient.postClaimCampaign(claimResponseCallback, buildRequestBody(id), this.anonymousRequests, true);
    }

    private JSONObject buildRequestBody(int id) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            // The anchor times and the auth token come from stored preferences; clientCurrentTime
            // is the device clock in epoch milliseconds.
            json.put("clientAnchorTime", this.settings.getString(PreferenceHelper.PrefKey.CLIENT_ANCHOR_TIME));
            json.put("serverAnchorTime", this.settings.getString(PreferenceHelper.PrefKey.SERVER_ANCHOR_TIME));
            json.put("clientCurrentTime", System.currentTimeMillis());
            json.put("token", this.settings.getString(PreferenceHelper.PrefKey.APP_AUTH_TOKEN));
            CatalogData.Campaign campaign = this.purchaseService.findCampaign(id, false, false);
            if (campaign != null) {
                CatalogData.Content content = campaign.getFirstContent();
                // isUnsignedApp is added only when the campaign exists and its first content is
                // installed and marked store-signed only; its value is the negation of the
                // verifyAppAuthentic result.
                if (content != null && AppUtils.isAppInstalled(AppContext.getContext(), content.getPackageName()) && content.isAllowStoreSignedOnly()) {
                    boolean match = AbuseTracker.getInstance(AppContext.getContext()).verifyAppAuthentic(content, campaign.getType(), false);
                    json.put("isUnsignedApp", !match);
                }
            }
        } catch (JSONException e) {
            // After a JSONException the partly filled object is still returned, so the request can
            // go out without the later fields.
            e.printStackTrace();
        }
        return json;
    }

    static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, ClaimManager.class.getSimpleName());
    /**
     * Holds the latest ClaimResult; it is public, so callers can read or set it directly as well
     * as observe it.
     */
    public Observables.Value<ClaimResult> statusSubject = Observables.create(Observables.EqualityMode.DEFAULT);
    Context context;
    CatalogManager purchaseService;
    private PreferenceHelper settings;
    private int requestCounter = 0;
    private Handler mainHandler;
    private WebApiClient.RequestConfig authenticatedRequests;
    private WebApiClient.RequestConfig anonymousRequests;

    @Override
    public void initialize() {
        this.purchaseService = Injector.get(CatalogManager.class);
        this.settings = Injector.get(PreferenceHelper.class);
        this.context = AppContext.getContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.authenticatedRequests = new WebApiClient.RequestConfig(this.settings, true, true);
        this.anonymousRequests = new WebApiClient.RequestConfig(this.settings, false, false);
    }

    /**
     * status, category and id are final. attempt is the only field that changes, through
     * setAttempt.
     */
    public static class ClaimResult {

        private final ClaimStatus status;
        private int attempt;
        private final int id;
        private final OfferCategory category;

        public ClaimStatus getStatus() {
            return status;
        }

        public OfferCategory getCategory() {
            return category;
        }

        ClaimResult(ClaimStatus status, OfferCategory category, int id) {
            this.status = status;
            this.id = id;
            this.category = category;
        }

        public int getId() {
            return id;
        }

        final void setAttempt(int attempt) {
            this.attempt = attempt;
        }
    }
}
