/*
 * Claims a reward for a campaign. claimReward checks the phone-state permission for data-based
 * rewards, then doClaim looks up the campaign, keeps it as pendingOffer, shows progress dialog 502
 * and posts the body from buildClaimBody. RewardClaimCallback then calls handleClaimResponse and
 * notifyListeners. handleClaimResponse marks the pending campaign claimed, stores balance and
 * claim times, registers a RewardInfo for conversion tracking, logs a claim event and opens the
 * reward URL. pendingOffer is shared between these steps, so a second claim started before the
 * first response replaces it.
 */
package com.meltario.freeway.android;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import app.core.util.Logger;
import app.resources.ResourceIds;

import com.meltario.freeway.android.PermissionManager.Permission;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.RewardTracker.RewardInfo;
import com.meltario.freeway.android.RewardTracker.RewardType;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.MetricsTracker.EventField;
import com.meltario.freeway.android.analytics.MetricsTracker.EventType;
import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.freeway.android.common.OfferType;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.endpoints.CatalogData.Content;
import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.freeway.android.endpoints.WebApiClient.RequestConfig;
import com.meltario.freeway.android.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardClaimHelper {
    public interface ClaimStateListener {
        void onClaimStateChanged(boolean isSuccessful, int campaignId, int claimId,
                OfferType campaignType, boolean isAutoClaim);
    }

    /**
     * Created eagerly when the class initializes, so the constructor's Injector lookups and the
     * Handler field run then. The no-argument Handler binds to the current thread's Looper, so
     * initialization must happen on a thread that has one.
     */
    private static RewardClaimHelper INSTANCE = new RewardClaimHelper();
    static final String TAG = LogFormatter.formatMessage(LogModule.COMMON_UI,
            "RewardClaimHelper");
    private List<ClaimStateListener> listeners;
    private CatalogData.Campaign pendingOffer;
    /**
     * Guards every access to listeners in notifyListeners, addListener and removeListener.
     */
    private static final Object LOCK = new Object();

    private final Handler handler = new Handler();

    public static RewardClaimHelper getInstance() {
        return INSTANCE;
    }

    CatalogManager offerRepository;
    private PreferenceHelper settings;
    private MetricsTracker eventTracker;

    private RewardClaimHelper() {
        listeners = new ArrayList<>();
        this.offerRepository = Injector
                .get(CatalogManager.class);
        this.settings = Injector.get(PreferenceHelper.class);
        this.eventTracker = Injector.get(MetricsTracker.class);
    }

    /**
     * Iterates under LOCK and skips null entries. A listener must not add or remove listeners from
     * inside onClaimStateChanged: the lock is reentrant, but changing the list during the for-each
     * loop would throw ConcurrentModificationException.
     */
    void notifyListeners(boolean isSuccessful, int campaignId, int claimId,
            OfferType campaignType, boolean isAutoClaim) {

        synchronized (LOCK) {
            if (listeners != null && listeners.size() > 0) {
                for (ClaimStateListener item : listeners) {
                    if (item == null) {
                        continue;
                    }
                    item.onClaimStateChanged(isSuccessful, campaignId, claimId, campaignType,
                            isAutoClaim);
                }
            }
        }
    }

    /**
     * Needs pendingOffer to have been set by doClaim for this same claim.
     */
    protected void handleClaimResponse(JSONObject response) {

        Injector.get(PendingIdTracker.class).addId(true,
                pendingOffer.getId());

        String offerUrl = response.optString("rewardUrl");

        pendingOffer.setPending(true);
        pendingOffer.setClaimId(response.optInt("claimId"));

        if (response.has("balance")) {
            settings.storeString(PrefKey.BALANCE, response.optString("balance"), true);
        }

        // Without a server claimedOn, the current time in the same ISO format is used. The end
        // time is the parsed claim time plus the reward expiry; for example, an expiry of
        // 3,600,000 puts endMillis one hour after the claim.
        if (TextUtils.isEmpty(response.optString("claimedOn"))) {
            pendingOffer.setClaimedOn(DateTimeUtils.getCurrentTime(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true, true));
        } else {
            pendingOffer.setClaimedOn(response.optString("claimedOn"));
        }
        pendingOffer.setClaimedOnMillis(DateTimeUtils.parseTimeToMillis(
                pendingOffer.getClaimedOn(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true));
        pendingOffer.setEndMillis(DateTimeUtils.parseTimeToMillis(
                pendingOffer.getClaimedOn(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true)
                + pendingOffer.getRewardExpiryTime());

        pendingOffer.setEndTime(DateTimeUtils.getTimeFromMillis(pendingOffer.getEndMillis(),
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", false, false));

        // expiresAfter is multiplied by 1000, so 86400 becomes 86,400,000. Negative values are
        // ignored and 0 is kept.
        if (response.has("expiresAfter")
                && response.optLong("expiresAfter") > -1) {
            pendingOffer.setExpiresAfterMillis(response.optLong("expiresAfter") * 1000);
        }

        // Conversion tracking is registered only when the response carries a non-null
        // conversionUrl. The campaign threshold goes to the time field for CPA_TIME, to the data
        // field for CPA_DATA, and to neither otherwise.
        if (!response.isNull("conversionUrl")) {
            RewardInfo rewardInfo = new RewardInfo();

            rewardInfo.contentId = pendingOffer.getFirstContentId();
            rewardInfo.conversionUrl = response.optString("conversionUrl");
            rewardInfo.packageName = pendingOffer.getFirstContent().getPackageName();
            rewardInfo.playStoreUrl = offerUrl;
            rewardInfo.rewardId = pendingOffer.getId();
            rewardInfo.rewardType = pendingOffer.getConversionModel();

            rewardInfo.allowStoreSignedOnly =
                    pendingOffer.getFirstContent().isAllowStoreSignedOnly();
            rewardInfo.serverSignature = pendingOffer.getFirstContent().getSignature();
            rewardInfo.sponsored = pendingOffer.hasPartialContents();

            if (rewardInfo.rewardType == RewardType.CPA_TIME) {
                rewardInfo.totalTimeToElapse = pendingOffer.getThreshold();
            } else if (rewardInfo.rewardType == RewardType.CPA_DATA) {
                rewardInfo.totalDataToConsume = pendingOffer.getThreshold();
            }
            Injector.get(RewardTracker.class).addReward(
                    rewardInfo);
        }

        Logger.info(TAG, "rewardUrl: " + offerUrl);
        Logger.info(TAG, "offerId: " + pendingOffer.getId());
        Logger.info(TAG,
                "packageName: " + pendingOffer.getFirstContent().getPackageName());

        reportCampaignClaim(pendingOffer.getId());

        // An empty URL only shows a toast. A Play Store URL that contains the campaign's package
        // name returns without opening anything, and any other URL is opened.
        if (TextUtils.isEmpty(offerUrl)) {
            AppUtils.showToastResource(ResourceIds.url_param_blank, Toast.LENGTH_SHORT,
                    false);
        } else {
            if (offerUrl.contains("play.google.com")
                    && !TextUtils.isEmpty(pendingOffer.getFirstContent().getPackageName())
                    && offerUrl.contains(pendingOffer.getFirstContent().getPackageName())) {
                return;
            } else {
                AppUtils.openUrl(com.facebook.A.e(), offerUrl, AppUtils.getStringResource(
                        ResourceIds.url_param_blank));
            }
        }
    }

    /**
     * Both ids are sent as strings. If the campaign's app is already installed, its first install
     * time is also saved.
     */
    private void reportCampaignClaim(int campaignId) {
        Map<String, Object> extras = new HashMap<String, Object>();

        extras.put(EventField.campaignId.toString(), String.valueOf(campaignId));

        int operatorID = settings.getInt(PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true);
        extras.put(EventField.operatorId.toString(), String.valueOf(operatorID));

        eventTracker.trackEvent(EventType.CAMPAIGN_CLAIM, extras);

        if (AppUtils.isAppInstalled(com.facebook.A.e(), pendingOffer.getFirstContent().getPackageName())) {
            sdk.common.ui.util.AppUtils.saveInstallTime(pendingOffer.getFirstContent().getPackageName(),
                    settings,
                    AppUtils.getFirstInstallTime(pendingOffer.getFirstContent().getPackageName()));
        }
    }

    public void addListener(ClaimStateListener listener) {

        synchronized (LOCK) {
            if (listeners != null) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Removes only the first matching registration.
     */
    public void removeListener(ClaimStateListener listener) {
        synchronized (LOCK) {
            if (listeners != null && !listeners.isEmpty() && listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }



    /**
     * Data-based rewards need READ_PHONE_STATE. If it is missing, permission is requested from the
     * current activity with request code 1004, or a toast is shown when no activity exists, and
     * the claim is not made, so the caller has to claim again once the permission is granted.
     */
    public void claimReward(int campaignId, int claimId, OfferType campaignType, boolean autoClaim,
            RewardType rewardType) {

        if (rewardType == RewardType.CPA_DATA) {
            PermissionManager permissionManager = PermissionManager.getInstance();
            if (!permissionManager.checkGranted(AppContext.getContext(),
                    PermissionManager.Permission.READ_PHONE_STATE)) {
                BaseActivity currentActivity = BaseFreewayApplication2.currentActivity;
                if (currentActivity != null) {
                    List<Permission> permissions = new ArrayList<Permission>();
                    permissions.add(Permission.READ_PHONE_STATE);
                    currentActivity.requestPermissions(1004, permissions);
                } else {
                    AppUtils.showToastResource(ResourceIds.can_not_claim, Toast.LENGTH_SHORT,
                            true);
                }
                return;
            }
        }

        doClaim(campaignId, claimId, campaignType, autoClaim);
    }

    private void doClaim(int campaignId, int claimId, OfferType campaignType, boolean autoClaim) {
        BaseFreewayApplication2 app = BaseFreewayApplication2.getInstance();
        DialogHelper dialogManager = app.createStartScreen(BaseFreewayApplication2.currentActivity);

        // If the campaign is not found, listeners get a failure at once and the progress dialog is
        // never shown.
        CatalogData.Campaign offer = offerRepository.findCampaign(campaignId, true, false);

        if (offer != null) {
            pendingOffer = offer;
        } else {
            notifyListeners(false, campaignId, claimId, campaignType, autoClaim);
            return;
        }

        BaseActivity currentActivity = BaseFreewayApplication2.currentActivity;
        final DialogHelper dialogManagerImage = dialogManager;
        dialogManager.showProgressDialog(
                AppUtils.getStringResource(ResourceIds.dialog_laucher_activity_loading_header),
                AppUtils.getStringResource(
                        ResourceIds.dialog_laucher_activity_loading_message),
                502);

        // Any exception while building or posting the request is reported to listeners as a failed
        // claim.
        try {
            final ApiRequestCallback<JSONObject> callbackHandler =
                    new RewardClaimCallback(this, handler, dialogManager,
                            currentActivity, false, dialogManagerImage, campaignId, claimId,
                            campaignType, autoClaim, currentActivity);

            JSONObject postData = buildClaimBody(campaignId, claimId);
            RequestConfig config = new RequestConfig(settings, false,
                    false);
            WebApiClient.postClaimReward(callbackHandler, postData, config, true);
        } catch (Exception e) {
            notifyListeners(false, campaignId, claimId, campaignType, autoClaim);
            e.printStackTrace();
        }
    }

    /**
     * A claimId of 0 leaves the key out. isUnsignedApp is added only when the campaign's app is
     * installed and store-signed-only; verifyAppAuthentic runs with reporting off, so this updates
     * AbuseTracker's cache without sending a report.
     */
    private JSONObject buildClaimBody(int campaignId, int claimId) {

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("id", campaignId);
            if (claimId != 0) {
                requestBody.put("claimId", claimId);
            }
            requestBody.put("token",
                    settings.getString(PrefKey.APP_AUTH_TOKEN));
            requestBody.put("clientAnchorTime",
                    settings.getString(PrefKey.CLIENT_ANCHOR_TIME));
            requestBody.put("serverAnchorTime",
                    settings.getString(PrefKey.SERVER_ANCHOR_TIME));
            requestBody.put("clientCurrentTime", System.currentTimeMillis());

            CatalogData.Campaign offer = offerRepository.findCampaign(campaignId, true,
                    false);

            if (offer != null) {
                Content content = offer.getFirstContent();
                if (content != null) {
                    String packageName = content.getPackageName();
                    if (AppUtils.isAppInstalled(AppContext.getContext(), packageName)) {

                        if (content.isAllowStoreSignedOnly()) {
                            boolean isGenuineApp = AbuseTracker.getInstance(AppContext.getContext())
                                    .verifyAppAuthentic(content, offer.getType(),
                                            false);
                            requestBody.put("isUnsignedApp", !isGenuineApp);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestBody;
    }
}
