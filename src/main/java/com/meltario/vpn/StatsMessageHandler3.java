/*
 * Handles statistics messages for StatsUploadManager2 on its collection thread, changing the
 * manager's fields directly. START collects usage and schedules itself again after the interval,
 * giving periodic collection; STOP collects once and marks the manager stopped; FLUSH collects and
 * flushes the uploader. ADD_DOWNLOAD and ADD_UPLOAD add an event's bytes to the per-uid AppUsage
 * and record its network details.
 */
package com.meltario.vpn;

import android.os.Handler;
import android.os.Message;

class StatsMessageHandler3 implements Handler.Callback {
	
	StatsMessageHandler3(final StatsUploadManager2 manager) {
		this.owner = manager;
	}
	
	@Override
	public boolean handleMessage(Message msg) {

		switch (StatsUploadManager2.messageTypes[msg.what]) {

		case START_STATS_COLLECTION:

			owner.collectUsage();
			// The delay is in milliseconds, so an interval of 30 seconds schedules the next START
			// 30000 ms later.
			owner.handler.sendMessageDelayed(owner.handler.obtainMessage(VpnEvent.START_STATS_COLLECTION.ordinal()), owner.intervalSeconds * 1000);
			owner.stopped = false;
			break;
		case STOP_STATS_COLLECTION:

			owner.collectUsage();
			owner.stopped = true;
			break;
		case FLUSH_STATS:

			owner.collectUsage();
			owner.feedStore.flush();
			break;
		case ADD_DOWNLOAD:

			StatsUploadManager2.UsageEvent event = (StatsUploadManager2.UsageEvent) msg.obj;
			
			StatsUploadManager2.AppUsage usage = owner.usageTable.getOrCreate(event.uid);
			// The event's bytes are a double; the compound assignment truncates the sum back to
			// int.
			usage.counters.downloadBytes += event.bytes;
			usage.counters.sponsorship = event.sponsorship;
			usage.networkType = (event.network.isCollectionEnabled() ? "WWAN" :"WLAN");
			usage.mcc = event.network.getCurrentToken();
			usage.mnc = event.network.getLastUserId();
			usage.hasData = event.network.isUploadEnabled();
			
			// While stopped, each event pushes a pending FLUSH back to 10 seconds after the latest
			// event, so a burst of traffic yields one flush.
			if (owner.stopped) {
				owner.handler.removeMessages(VpnEvent.FLUSH_STATS.ordinal());
				owner.handler.sendEmptyMessageDelayed(VpnEvent.FLUSH_STATS.ordinal(), 10000);
			}
			
			// AppUsage does not override equals, so this check is by identity and keeps each usage
			// object listed once.
			if (!owner.pendingUsages.contains(usage)) {
				owner.pendingUsages.add(usage);
			}
			break;
			
		case ADD_UPLOAD:

			event = (StatsUploadManager2.UsageEvent) msg.obj;
			
			usage = owner.usageTable.getOrCreate(event.uid);
			usage.counters.uploadBytes += event.bytes;
			usage.counters.sponsorship = event.sponsorship;
			usage.networkType = (event.network.isCollectionEnabled() ? "WWAN" :"WLAN");
			usage.mcc = event.network.getCurrentToken();
			usage.mnc = event.network.getLastUserId();
			usage.hasData = event.network.isUploadEnabled();
			
			if (owner.stopped) {
				owner.handler.removeMessages(VpnEvent.FLUSH_STATS.ordinal());
				owner.handler.sendEmptyMessageDelayed(VpnEvent.FLUSH_STATS.ordinal(), 10000);
			}
			
			if (!owner.pendingUsages.contains(usage)) {
				owner.pendingUsages.add(usage);
			}
			break;

		default:
			break;
		}

		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}
	
	final StatsUploadManager2 owner;
}
