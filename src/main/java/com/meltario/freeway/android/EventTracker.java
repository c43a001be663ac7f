package com.meltario.freeway.android;

import android.text.TextUtils;

import app.binding.Injector;

import com.meltario.freeway.android.analytics.EventTarget;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.MetricsTracker.EventField;
import com.meltario.freeway.android.analytics.MetricsTracker.EventType;
import com.meltario.freeway.android.common.SecurityViolation;

import java.util.HashMap;
import java.util.Map;

/**
 * Provide a facade for tracking some common tracking events.
 */
public class EventTracker {
	/**
	 * Dispatch sponsored web event
	 * @param campaignId campaign Id
	 * @param type Event type
	 * @param name Campaign name
	 * @param url  Destination url
	 */
	public static void trackSponsoredWeb(int campaignId, String type, String name, String url) {
		Map<String, Object> m = new HashMap<>();
		// Zero is sent as the string "0" and other ids as Integer, so receivers can see either
		// type under campaignId.
		m.put(EventField.campaignId.toString(), campaignId == 0 ? "0" : Integer.valueOf(campaignId));
		m.put(EventField.type.toString(), type);
		// The name is omitted when null or empty. Type and url are put as given, even when null,
		// which HashMap accepts.
		if(!TextUtils.isEmpty(name)) {
		m.put(EventField.name.toString(), name);
		}
        m.put(EventField.url.toString(), url);
       
        final MetricsTracker tracker = Injector.get(MetricsTracker.class);
        // Sent to all targets. Fraud events use trackEvent instead.
        tracker.trackEvent(EventType.SPONSORED_WEB, m, EventTarget.All);
	}
	
	/**
	 * Tracks fraud activity detected
	 */
	public static void trackFraudActivity(int signatureHash) {
		Map<String, Object> m = new HashMap<>();
		m.put(EventField.reason.toString(), SecurityViolation.invalid_sig_hash.getMessage());
		// The hash is sent as a decimal string, e.g. -12 becomes "-12".
		m.put(EventField.sigHash.toString(), String.valueOf(signatureHash));
		MetricsTracker tracker = Injector.get(MetricsTracker.class);
		tracker.trackEvent(EventType.FRAUD_ACTIVITY_DETECTED, m);
	}
}
