/*
 * Chooses which subscribed in-app offers to verify and starts the check through
 * SubscriptionTracker.checkActiveSubscriptions. It scans the landing offers for active
 * subscriptions, then takes one of three routes: expired offers when expiredOnly is set, a single
 * offer tied to subscriptionKey, or every matching offer once syncIntervalMs has passed since
 * lastSyncTime. A run does nothing while the static subscriptionCheckRunning flag is set, and each
 * route that starts a check sets it.
 */
package com.meltario.freeway.android;

import android.text.TextUtils;

import app.core.util.Logger;

import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.freeway.android.endpoints.CatalogData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

class VerifySubscriptionTask implements Runnable {
	private final boolean expiredOnly;
	private final boolean foregroundOnly;
	private final String subscriptionKey;
	/**
	 * Becomes firstCallTime and lastSyncTime when the foreground or all-offers route starts, and
	 * is compared with lastSyncTime for the interval.
	 */
	private final long verifyTime;
    final SubscriptionTracker owner;

    VerifySubscriptionTask(SubscriptionTracker parent,boolean expiredOnly, boolean foregroundOnly,String subscriptionKey,long verifyTime) {
        this.owner = parent;
        this.expiredOnly = expiredOnly;
        this.foregroundOnly = foregroundOnly;
        this.subscriptionKey = subscriptionKey;
        this.verifyTime = verifyTime;
    }

    @Override
    public void run() {

		if (!SubscriptionTracker.subscriptionCheckRunning) {
			Map<String, CatalogData.Campaign> tokenProductMap = this.owner.connectivityNotifier.getCatalog().campaignsByPackage;
			Map<Integer, CatalogData.Campaign> landingOffers = this.owner.connectivityNotifier.getLandingOffers();
			// With no landing offers nothing is checked, but purchaseSyncRunning is still cleared.
			if (landingOffers.size() > 0) {
				// holds campaigns for the expired/all cases, or the single foreground token entry
				Map campaignMap = new HashMap<>();
				JSONArray offerIdsOnlyExpiredOffer = new JSONArray();
				JSONArray offerIdsOnlyForegroundOffer = new JSONArray();
				// Server time from settings, compared with each offer's end time on the expired
				// route.
				long currentServerTimeDur = this.owner.configStore.getLong(PreferenceHelper.PrefKey.CURRENT_SERVER_TIME, true);
				for (Integer purchaseId : landingOffers.keySet()) {
					CatalogData.Campaign offer = landingOffers.get(purchaseId);
					// An offer qualifies if it is in-app and subscribed, and its subscription
					// state is either absent or active.
					if (offer != null && offer.isInAppOffer() && offer.isSubscribed() && (offer.getSubscriptionState() == null || offer.getSubscriptionState().active)) {
						// Foreground mode keeps only the first matching offer, mapped to the campaign
						// subscribed for the foreground package.
						if (!this.expiredOnly && !this.foregroundOnly && !TextUtils.isEmpty(this.subscriptionKey) && this.owner.hasSubscriptionFor(this.subscriptionKey, offer) && tokenProductMap.get(this.subscriptionKey) != null) {
							// The single-entry map replaces any campaigns gathered from earlier
							// offers, and the break ends the scan.
							Map map = new HashMap<>();
							offerIdsOnlyForegroundOffer.put(offer.getPurchaseId());
							map.put(offer.getPurchaseId(), tokenProductMap.get(this.subscriptionKey));
							campaignMap = map;
							break;
						} else if (this.expiredOnly) {
							// Expired means an end time that parses above -1 and lies before the
							// server time: end 1000 with server time 2000 qualifies, and an end
							// that parses to -1 never does.
							if (!TextUtils.isEmpty(offer.getEndTimeText())) {
								long endTimeDur = DateTimeUtils.parseTimeToMillis(offer.getEndTimeText(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true);
								if (endTimeDur > -1 && currentServerTimeDur > endTimeDur) {
									offerIdsOnlyExpiredOffer.put(offer.getPurchaseId());
									campaignMap.put(offer.getPurchaseId(), offer);
								}
							}
						} else {
							// Without expiredOnly and without a key match the offer goes to the
							// all-offers list; with foregroundOnly set, every qualifying offer
							// lands here.
							offerIdsOnlyExpiredOffer.put(offer.getPurchaseId());
							campaignMap.put(offer.getPurchaseId(), offer);
						}
					}
				}
				// expiredOnly clears pendingForceSync even when no expired offer is found, and
				// leaves the sync times unchanged.
				if (this.expiredOnly) {
					this.owner.pendingForceSync = false;
					if (offerIdsOnlyExpiredOffer.length() > 0) {
						Logger.info(SubscriptionTracker.TAG, "For Expired subs offers " + offerIdsOnlyExpiredOffer);
						SubscriptionTracker.subscriptionCheckRunning = true;
						this.owner.checkActiveSubscriptions(offerIdsOnlyExpiredOffer, campaignMap, tokenProductMap);
					}
				} else if (offerIdsOnlyForegroundOffer.length() > 0) {
					Logger.info(SubscriptionTracker.TAG, "For foreground subs offer " + offerIdsOnlyForegroundOffer);
					SubscriptionTracker.firstCallTime = this.verifyTime;
					SubscriptionTracker.lastSyncTime = SubscriptionTracker.firstCallTime;
					SubscriptionTracker.subscriptionCheckRunning = true;
					this.owner.checkActiveSubscriptions(offerIdsOnlyForegroundOffer, campaignMap, tokenProductMap);
				} else if (this.verifyTime - SubscriptionTracker.lastSyncTime >= SubscriptionTracker.syncIntervalMs && offerIdsOnlyExpiredOffer.length() > 0) {
					Logger.info(SubscriptionTracker.TAG, "For all subs offers " + offerIdsOnlyExpiredOffer);
					SubscriptionTracker.firstCallTime = this.verifyTime;
					SubscriptionTracker.lastSyncTime = SubscriptionTracker.firstCallTime;
					SubscriptionTracker.subscriptionCheckRunning = true;
					this.owner.checkActiveSubscriptions(offerIdsOnlyExpiredOffer, campaignMap, tokenProductMap);
				}
			}
		} else {
			Logger.info(SubscriptionTracker.TAG, "verifySubscription api is already in progress");
		}
		// Cleared on every path, including when a check was already running.
		SubscriptionTracker.purchaseSyncRunning = false;
	}
}
