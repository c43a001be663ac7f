/*
 * Finishes the install-referrer event off the receiver's thread. It adds the advertising id and
 * device id to the shared map, putting an empty string in place of any missing value, and tracks
 * FREEWAY_INSTALL to the Freeway target.
 */
package com.meltario.freeway.receiver;

import android.text.TextUtils;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.analytics.EventTarget;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.MetricsTracker.EventField;
import com.meltario.freeway.android.analytics.MetricsTracker.EventType;

import java.util.Map;

class ReferrerSendThread extends Thread {

	final ReferralBroadcastReceiver receiver;
	final Map referrerMap;
	final MetricsTracker baseTracker;

	ReferrerSendThread(final ReferralBroadcastReceiver receiver, final Map referrerMap, final MetricsTracker baseTracker) {
		
		this.receiver = receiver;
		this.referrerMap = referrerMap;
		this.baseTracker = baseTracker;
	}

	@Override
	public void run() {

		String referralvalue = String.valueOf(referrerMap.get(EventField.referer.toString()));
		// The context comes from the receiver at run time; the receiver sets it before starting
		// this thread.
		String advertiserId = AppUtils.getAdvertisingId(receiver.context);
		if (advertiserId == null) {
			advertiserId = "";
		}
		// The map is changed in place, so the caller's referrerMap gains both keys.
		referrerMap.put(EventField.advertiserId.toString(), advertiserId);
		String deviceId = AppUtils.getDeviceId(receiver.context);
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = "";
		}
		referrerMap.put(EventField.imei.toString(), deviceId);
		baseTracker.trackEvent(EventType.FREEWAY_INSTALL, referrerMap, EventTarget.Freeway);
	}
}
