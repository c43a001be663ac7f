/*
 * Collects per-app data usage and hands it to a UsageUploader, using a dedicated HandlerThread
 * whose messages StatsMessageHandler3 handles. Public calls only post messages: startCollection
 * schedules periodic collection, stopCollection cancels it and queues a flush, and addDownload
 * posts byte counts. collectUsage pulls totals from the native sink, turns each into a UsageFeed,
 * and reports them to an injected UsageTracker. The static enabled flag, shared by all instances,
 * gates starting collection and posting downloads.
 */
package com.meltario.vpn;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import com.meltario.freewaysdk.android.NativeDataSink;
import com.meltario.vpn.cache.UsageTracker;
import com.meltario.vpn.eligibility.VpnData;

import java.util.ArrayList;
import java.util.List;

public class StatsUploadManager2 implements Injector.Component {
	
	/**
	 * For each native feed it overwrites, rather than adds to, the uid's counters, builds a
	 * non-sponsored UsageFeed with empty network fields, queues it on the uploader, then resets
	 * the usage for reuse.
	 */
	final void collectUsage() {
		
		String timestamp = Utils.formatNow();
		
		SessionSource connectionInfo = VpnData.getCurrentServer();
		FeedCategory sponsorship = FeedCategory.NONSPONSORED;
		
		if (connectionInfo != null) {
			
			connectionInfo.getSession();
			// collection always fails with a NullPointerException while a server is set
			throw null;
		}
		
		NativeDataSink.Feed[] usages = NativeDataSink.collectData();
						
		if (usages != null && usages.length > 0) {

			Logger.info(
					TAG,
					"App Objects collected : " + usages.length);

			for (NativeDataSink.Feed feed : usages) {
				
				Logger.info(
						TAG,
						"Allowed app data ::\n app.mUid : "
								+ feed.uid
								+ "\napp.mUsage.mDownload : "
								+ feed.rbytes
								+ "\napp.mUsage.mUpload : "
								+ feed.tbytes
								+ "\napp.mUsage.mConnectionType : "
								+ false);

				if (usageCallback != null) {
					// The tracker gets received plus transmitted bytes, so 300 and 200 report 500.
					usageCallback.reportUsage(feed.uid, (long) (feed.rbytes + feed.tbytes));
				}
				
				int download = feed.rbytes;
				int upload = feed.tbytes;
				
				String networkType = "";
				String mcc = "", mnc = "";
				boolean hasData = false;
				
				AppUsage selectedUsage = usageTable.getOrCreate(feed.uid);
				selectedUsage.counters.downloadBytes = download;
				selectedUsage.counters.uploadBytes = upload;
				selectedUsage.networkType = networkType;
				selectedUsage.mcc = mcc;
				selectedUsage.mnc =mnc;
				selectedUsage.hasData = hasData;
				
				UsageUploader.UsageFeed feedObj = new UsageUploader.UsageFeed(feed.uid, download, upload, sponsorship, timestamp, networkType, mcc, mnc, hasData);
				feedStore.addFeed(feedObj);
				usageTable.recycleUsage(selectedUsage);
			}
		} else if (usageCallback != null) {
			// With no feeds the tracker is still told of zero usage for uid 0.
			usageCallback.reportUsage(0, 0L);
		}
		
		pendingUsages.clear();
	}

	/**
	 * Restarting first cancels any pending START, queues a FLUSH and stops the uploader, so
	 * repeated calls leave a single scheduled START; nothing happens while disabled.
	 */
	public void startCollection() {
		
		if (enabled) {
			stopCollection();
			
			handler.removeMessages(VpnEvent.STOP_STATS_COLLECTION.ordinal());
			handler.sendMessageDelayed(handler.obtainMessage(VpnEvent.START_STATS_COLLECTION.ordinal()),
					this.intervalSeconds * 1000);
			feedStore.start();
		}
	}

	public void stopCollection() {

		handler.removeMessages(VpnEvent.START_STATS_COLLECTION.ordinal());
		handler.sendEmptyMessage(VpnEvent.FLUSH_STATS.ordinal());
		feedStore.stop();
	}

	public void addDownload(int uid, int bytes, FeedCategory sponsorship, SessionState network) {
		if (enabled) {
			// Only posts the event; the collection thread applies it to the counters.
			handler.obtainMessage(VpnEvent.ADD_DOWNLOAD.ordinal(), new UsageEvent(uid,
					bytes, sponsorship, network)).sendToTarget();
		}
	}

	public void discardUid(int uid) {
		if (enabled) {
			feedStore.setIntervalSeconds(uid);
		}
	}

	public void setCollecting(boolean mEnabled) {
		if (mEnabled) {
			this.startCollection();
		} else {
			this.stopCollection();
		}
	}

	public StatsUploadManager2(Context context) {
		
		// The thread must be started before getLooper; the callback and thread fields come from
		// their initializers, which run before this body.
		collectionThread.start();
		handler = new Handler(collectionThread.getLooper(), this.callback);
		
		packageManager = context.getPackageManager();
		
		feedStore = new UsageUploader(context);
		usageTable = new UsageTable();
	}

	class UsageEvent {

		UsageEvent(final int uid, final double bytes,
				FeedCategory sponsorship, SessionState network) {
			
			this.bytes = bytes;
			this.uid =  uid;
			this.sponsorship = sponsorship;
			this.network = network;
		}

		final double bytes;
		final int uid;
		final FeedCategory sponsorship;
		final SessionState network;
	}


	class AppUsage {

		AppUsage(final int uid) {
		
			// A uid of -1 is stored as 0, matching how getOrCreate looks it up.
			this.uid = uid == -1 ? 0 : uid;			
			String appPackage = "generic.app";
			
			// A package name is looked up only with DNS handling enabled and a uid other than 0 or
			// -1; for a shared uid the first package is used, otherwise generic.app stays.
			if (VpnData.isDnsEnabled()) {

				if (uid == 0 || uid == -1) {
				} else {
					String pkgNames[] = packageManager.getPackagesForUid(uid);
					if (pkgNames != null && pkgNames.length > 0) {
						appPackage = pkgNames[0];
					}
				}
			}
			this.packageName = appPackage;
		}

		void reset() {
			this.counters.downloadBytes = 0;
			this.counters.uploadBytes = 0;
			this.counters.sponsorship = FeedCategory.NONSPONSORED;
			this.mcc =  "";
			this.mnc = "";
			this.networkType = "";
			this.hasData = false;
		}

		class UsageCounters {
			int uploadBytes;
			int downloadBytes;
			FeedCategory sponsorship;

			private UsageCounters() {
			}
		}

		UsageCounters counters = new UsageCounters();
		String mnc;
		String mcc;
		boolean hasData;
		String networkType;
		final int uid;
		final String packageName;
	}

	class UsageTable {

		/**
		 * Linear search by uid with -1 treated as 0; an unknown uid gets a new AppUsage added to
		 * the table.
		 */
		AppUsage getOrCreate(final int uid) {

			for (AppUsage usage : usages) {
				if (usage.uid == (uid == -1 ? 0 : uid)) {
					return usage;
				}
			}

			AppUsage usage = new AppUsage(uid);
			usages.add(usage);
			return usage;
		}

		/**
		 * Clears the counters and network fields but keeps the usage in the table for the next
		 * collection.
		 */
		void recycleUsage(AppUsage usage) {
			usage.reset();
			if (!usages.contains(usage)) {
				usages.add(usage);
			}
		}

		private List<AppUsage> usages;

		private UsageTable() {
			usages = new ArrayList<AppUsage>();
		}
	}

	/**
	 * Restarts collection, when enabled, so the next START uses the new period.
	 */
	public void setIntervalSeconds(int seconds) {
		this.intervalSeconds = seconds;
		this.startCollection();
	}
	
	public static boolean isEnabled() {
		return enabled;
	}
	
	public static void setEnabled(final boolean enable) {
		StatsUploadManager2.enabled = enable;
	}

	@Override
	public void initialize() {
		// Until initialize runs, usageCallback is null and collectUsage reports nothing to a
		// tracker.
		usageCallback = Injector.get(UsageTracker.class);
	}
	
	/**
	 * Read by StatsMessageHandler3 to decide whether usage events schedule a delayed flush.
	 */
	boolean stopped;
	List<AppUsage> pendingUsages = new ArrayList<AppUsage>();

	final UsageUploader feedStore;
	/**
	 * Seconds between periodic collections, multiplied by 1000 for the handler delay.
	 */
	int intervalSeconds = VpnData.maxRetries;
	UsageTable usageTable;
	Handler handler;

	private PackageManager packageManager;
	
	static final VpnEvent[] messageTypes = VpnEvent.values();
	private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "SmbStatsUploadManager");
	private static boolean enabled = true;
	private Handler.Callback callback = new StatsMessageHandler3(this);
	private HandlerThread collectionThread = new HandlerThread("Stats Uploader Thread");
	private UsageTracker usageCallback;
}
