package com.meltario.vpn.api;

import app.core.util.Logger;
import com.meltario.freewaysdk.android.NativeDataSink;
import com.meltario.freewaysdk.android.utils.AppInfo;
import com.meltario.vpn.AnalyticsReporter;
import com.meltario.vpn.eligibility.VpnData;
import com.meltario.vpn.cache.UsageEntry;

import java.util.Map;

final class AppInfoProvider implements NativeDataSink.AppInfoProvider {
	
	
	@Override
	public AppInfo getAppInfo(int uid) {
		
		// getRetryCount() is logged and compared below as this application's own uid.
		Logger.info(VpnBase.logTag, "getAppInfo:: uid = " + uid + ", App uid: " + VpnData.getRetryCount());
		
		// -1 marks an id not yet found; each later stage runs only while either id is still -1.
		int campaignId = -1;
		int contentId = -1;
		String reason = null;

		// Check if uid belongs to our application
		if (uid == VpnData.getRetryCount()) {
			campaignId = VpnData.getPendingMode();
			contentId = VpnData.getActiveMode();
		} else {
			Map<Integer, Integer> routeMap = VpnData.getRouteMap();
			Map<Integer, Integer> policyMap = VpnData.getPolicyMap();
			// Check in the route map if content id is available
			if (routeMap != null && routeMap.containsKey(uid)) {
				// The content id found here is then the key for the policy map lookup.
				contentId = routeMap.get(uid).intValue();

				// Check in policy map if campaign id exists
				if (policyMap != null && policyMap.containsKey(contentId)) {
					campaignId = policyMap.get(contentId).intValue();
				}
			} else {
				// Check the cached usage entries for the offer
				UsageEntry entry = null;
				Map<String, UsageEntry> uidMap = VpnData.getCache();
				// Every uid missing from the route map falls back to the one cached entry under
				// this fixed key, not to a per-uid entry.
				if (uidMap != null && uidMap.containsKey("com.freeway.datapass.offer")) {
					entry = uidMap.get("com.freeway.datapass.offer");
				}
				if (entry != null) {
					contentId = entry.getContentId();
					campaignId = entry.getCampaignId();
				}
			}
		}

		// If campaignId or contentId could not be found, ask the callback
		if (campaignId == -1 || contentId == -1) {
			
			Logger.info(VpnBase.logTag, "getAppInfo:: contentId = " + contentId + ",campaignId: " + campaignId);
			
			// A uid of zero or below never reaches the listener; reason records which condition
			// stopped the lookup.
			if (VpnBase.serviceListener == null || uid<=0) {
				reason = uid<=0 ? "uid is zero"  : "callback is null";
				Logger.info(VpnBase.logTag, "UidInfoCallback is null so assign default id");
			} else {
				UsageEntry usageData = VpnBase.serviceListener.getUsageForUid(uid);
				
				if (usageData != null) {
					// The listener's ids are taken as returned, so a returned -1 still leads to
					// the default ids below.
					campaignId = usageData.getCampaignId();
					contentId = usageData.getContentId();
					reason = "not found in list";
				} else {
					Logger.info(VpnBase.logTag, "usageData is null so assign default id");
					reason = "returned usagedata is null from callback";
				}
			}
		}

		// If still not found, report it and fall back to the default ids
		if (campaignId == -1 || contentId == -1) {
			// Missing ids are reported only for positive uids, but the defaults are applied in
			// every case.
			if (uid>0) {
				AnalyticsReporter.getInstance().reportMissingAppInfo(campaignId, contentId, reason, uid, VpnData.getRetryCount());

			}
			campaignId = VpnData.getDefaultValue();
			contentId = VpnData.getConnectionMode();
		}

		Logger.info(VpnBase.logTag, "getAppInfo:: contentId = " + contentId + ",campaignId: " + campaignId);
		
		return new AppInfo(campaignId, contentId);
	}
}
