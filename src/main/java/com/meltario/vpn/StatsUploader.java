/*
 * Turns per-offer byte counts into FeedEntry records, merges them in an in-memory list and uploads
 * the sponsored ones as one grouped JSON payload. addFeed fills the list under feedsLock.
 * UploadTask, run by the single-thread scheduler or inline by flushStats, snapshots and clears the
 * list, posts it through WebApiClient, re-queues sponsored feeds when the post fails and writes
 * the remaining list to a per-user file. Saving and flushing proceed only while cachedUserId
 * matches VpnData.userToken, and startCollection must run before periodic uploads begin.
 */
package com.meltario.vpn;

import android.content.Context;
import android.text.TextUtils;

import app.core.util.CommonUtils;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.vpn.eligibility.VpnData;
import com.meltario.vpn.cache.UsagePrefs;
import com.meltario.vpn.webapi.WebApiClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.jalvovia.client.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Collects usage feeds, caches pending feeds per user and periodically
 * uploads the sponsored usage to the server.
 */
public class StatsUploader {

	static final String tag = LogFormatter.formatMessage(
			LogFormatter.LogModule.VPN_LIB, "FreewayStatsUploader");

	final Context context;
	/**
	 * Copy-on-write, so iterating in addFeed or saveFeedsToCache never fails while another thread
	 * adds; steps that must act on the list as a whole also take feedsLock.
	 */
	final List<FeedEntry> feeds = new CopyOnWriteArrayList<FeedEntry>();
	/**
	 * Start of the current upload interval; setting it to 0 makes UploadTask's elapsed-seconds
	 * check pass for any ordinary interval.
	 */
	private long lastUploadTimeMillis = 0;
	/**
	 * Claimed inside the StatsUploader monitor so only one UploadTask uploads at a time; volatile
	 * so the plain reset at the end of a run is seen by the next check.
	 */
	private volatile boolean uploadInProgress;
	private ScheduledExecutorService scheduler;
	/**
	 * Kept so startCollection can cancel the earlier periodic upload before scheduling a new one.
	 */
	private ScheduledFuture<?> scheduledUpload;
	/**
	 * Runs tasks on the caller's thread, so flushStats returns only after its upload attempt ends.
	 */
	private DirectExecutor executor;

	/**
	 * One usage sample plus the ids that place it; the constructor decides sponsored or not
	 * through VpnData lookups, and the class is Serializable so the pending list can be written to
	 * a file.
	 */
	public static class FeedEntry implements Serializable {

		private static final long serialVersionUID = 1L;
		final String timestamp;
		final String clientId;
		final String appId;
		final String statusText;
		final boolean isRecorded;
		/**
		 * Kept unless one of the lookups in the constructor supplies a campaign id.
		 */
		int campaignId = VpnData.getDefaultValue();

		int contentId = 0;
		final int offerId;
		int purchaseId;
		boolean hasPurchaseId;
		FeedCategory usageType;
		List<UsageEntry> usages = new ArrayList<UsageEntry>();

		/**
		 * Ids are resolved by a cascade: a match with VpnData.getRetryCount() takes the pending
		 * and active modes; a positive mId goes through the route, policy, flag and port maps,
		 * falling back to one fixed cache entry; anything else keeps the defaults. idKey records
		 * which id the single UsageEntry is keyed by.
		 */
		@SuppressWarnings("boxing")
		FeedEntry(int mId, double DW, double UP, FeedCategory UT, String time,
				String clientId, String appId, String statusText,
				boolean isRecorded) {
			this.offerId = mId;
			// Starting category, which the lookups below can raise to SPONSORED but never lower.
			this.usageType = VpnData.isPaused() ? FeedCategory.SPONSORED
					: FeedCategory.NONSPONSORED;
			String idKey = "campaignId";
			if (VpnData.getRetryCount() == mId) {
				this.campaignId = VpnData.getPendingMode();
				this.contentId = VpnData.getActiveMode();
				this.usageType = FeedCategory.SPONSORED;
			} else if (this.offerId > 0) {
				Map<Integer, Integer> routes, policy, port;
				Map<Integer, Boolean> flag;
				routes = VpnData.getRouteMap();
				if (routes != null && routes.containsKey(this.offerId)) {
					idKey = "contentId";
					this.contentId = routes.get(this.offerId);
					policy = VpnData.getPolicyMap();
					flag = VpnData.getFlagMap();
					port = VpnData.getPortMap();
					if (policy != null && policy.containsKey(this.contentId)) {
						idKey = "campaignId";
						this.campaignId = policy.get(this.contentId);
						this.usageType = FeedCategory.SPONSORED;
						// A flag of true allows the port map to supply purchaseId; for example
						// campaign 7 flagged true with port entry 42 yields hasPurchaseId true and
						// purchaseId 42, while a false or missing flag leaves purchaseId at 0.
						if (flag != null && flag.containsKey(this.campaignId)) {
							this.hasPurchaseId = flag.get(this.campaignId);
						}

						if (this.hasPurchaseId && port != null
								&& port.containsKey(this.campaignId)) {
							this.purchaseId = port.get(this.campaignId);
						}
					}
				} else {
					// Offer not found in the route map: ids come from the cache entry under a
					// fixed key, and idKey ends as "contentId" whether or not that entry exists.
					Map<String, com.meltario.vpn.cache.UsageEntry> cache = VpnData
							.getCache();
					if (cache != null && cache.containsKey("com.freeway.datapass.offer")) {
						com.meltario.vpn.cache.UsageEntry entry = cache
								.get("com.freeway.datapass.offer");
						if (entry != null) {
							this.campaignId = entry.getCampaignId();
							this.contentId = entry.getContentId();
							this.usageType = FeedCategory.SPONSORED;
							flag = VpnData.getFlagMap();
							if (flag != null && flag.containsKey(this.campaignId)) {
								this.hasPurchaseId = flag.get(this.campaignId);
							}
							port = VpnData.getPortMap();
							if (this.hasPurchaseId && port != null
									&& port.containsKey(this.campaignId)) {
								this.purchaseId = port.get(this.campaignId);
							}
						}
					}
					idKey = "contentId";
				}
			} else {
				// Zero or negative mId: no lookups, so ids keep their defaults.
				idKey = "contentId";
			}
			this.timestamp = time;
			this.clientId = clientId;
			this.appId = appId;
			this.statusText = statusText;
			this.isRecorded = isRecorded;

			// Only sponsored feeds, or any feed while a token refresh is pending, get a
			// UsageEntry; the rest keep an empty usages list and add no bytes to an upload.
			if (this.usageType == FeedCategory.SPONSORED
					|| VpnData.isTokenRefreshPending()) {
				this.usages.add(new UsageEntry(this.campaignId, DW, UP, idKey,
						this.contentId, this.hasPurchaseId, this.purchaseId));
			} else {
				Logger.info(tag,
						"******Not collecting non-sponsored usages******");
			}
		}
	}

	/**
	 * One downlink and uplink byte pair tagged with campaign, content and purchase ids;
	 * buildUploadJson groups and sums these.
	 */
	public static class UsageEntry implements Serializable {

		private static final long serialVersionUID = 1L;
		final double downlinkBytes;
		final double uplinkBytes;
		private String idKey;
		int campaignId = 0;
		int contentId = 0;
		boolean hasPurchaseId = false;
		int purchaseId = 0;

		UsageEntry(int id, double dw, double up, String key, int bid,
				boolean hasPurchaseId, int purchaseId) {
			this.campaignId = id;
			this.downlinkBytes = dw;
			this.uplinkBytes = up;
			this.idKey = key;
			this.contentId = bid;
			this.hasPurchaseId = hasPurchaseId;
			this.purchaseId = purchaseId;
		}
	}

	/**
	 * Marks whose feeds the in-memory list holds; saving and flushing only proceed when it is
	 * non-empty and equals VpnData.userToken.
	 */
	String cachedUserId;

	/**
	 * File name for the pending list, one per user token; token "abc" gives
	 * "abc_pending_usage_feeds".
	 */
	final String getPendingFeedsKey() {
		return VpnData.userToken + "_pending_usage_feeds";
	}

	/**
	 * Synchronized on the instance, the same monitor UploadTask uses for its start check, so two
	 * saves never write the file at once; mode 0 replaces the file with the full current list each
	 * time.
	 */
	@SuppressWarnings("unchecked")
	private synchronized void saveFeedsToCache() {
		if (!TextUtils.isEmpty(cachedUserId)
				&& TextUtils.equals(cachedUserId, VpnData.userToken)) {
			FileOutputStream fos = null;
			ObjectOutputStream os = null;
			try {
				fos = this.context.openFileOutput(getPendingFeedsKey(), 0);
				os = new ObjectOutputStream(fos);
				os.writeObject(feeds);
				Logger.info(
						tag,
						"feeds saved Successfully. feeds size: "
								+ (feeds != null ? feeds.size() : "null"));
			} catch (Exception e) {
				// Failures are only logged, so callers never learn that a save did not happen.
				Logger.logException(e);
			} finally {
				CommonUtils.closeQuietly(fos);
				CommonUtils.closeQuietly(os);
			}
		} else {
			// On a user mismatch nothing is written, so another user's file is left untouched.
			Logger.info(
					tag,
					"it seems feeds not loaded for this user from cache so return. cached userid: "
							+ cachedUserId + " ,current user id: "
							+ VpnData.userToken);
		}

	}

	/**
	 * It is used to flush pending usage stats to server immediately. In this
	 * method it ignores time check
	 */
	public void flushStats() {
		if (!TextUtils.isEmpty(cachedUserId)
				&& TextUtils.equals(cachedUserId, VpnData.userToken)) {
			// Zeroing the timestamp skips the interval wait, but the task still does nothing if an
			// upload is already running.
			lastUploadTimeMillis = 0;
			executor.execute(new UploadTask());
		} else {
			Logger.info(tag,
					"do not flush stats. so return. cached userid: "
							+ cachedUserId + " ,current user id: "
							+ VpnData.userToken);
		}
	}

	public void startCollection() {
		// A periodic tick must now wait a full interval before it may upload.
		this.lastUploadTimeMillis = System.currentTimeMillis();
		// stopCollection sets scheduler to null, so a restart needs a new pool.
		if (this.scheduler == null) {
			scheduler = Executors.newScheduledThreadPool(1);
		}

		// Cancelling prevents repeated starts from stacking several periodic uploads.
		if (this.scheduledUpload != null) {
			this.scheduledUpload.cancel(true);
			this.scheduledUpload = null;
		}

		if (!TextUtils.isEmpty(cachedUserId)
				&& TextUtils.equals(cachedUserId, VpnData.userToken)) {
			Logger.info(
					tag,
					"same user so no need to load from cache. cached userid: "
							+ cachedUserId + " ,current user id: "
							+ VpnData.userToken);
		} else {
			Logger.info(
					tag,
					"going to load stats from cache. cached userid: "
							+ cachedUserId + " ,current user id: "
							+ VpnData.userToken);
			// The list is cleared before the load is queued; with one scheduler thread the load
			// runs before any upload queued after it.
			this.feeds.clear();
			scheduler.submit(loadFeedsTask);
		}

		// A non-positive sessionTimeout means one immediate upload and no schedule; otherwise
		// ticks run every writeTimeout seconds while UploadTask still gates on sessionTimeout, so
		// writeTimeout 60 and sessionTimeout 300 give a tick each minute but an upload at most
		// every five.
		if (VpnData.sessionTimeout <= 0) {
			this.lastUploadTimeMillis = 0;
			scheduler.submit(new UploadTask());
		} else {
			this.scheduledUpload = scheduler.scheduleAtFixedRate(
					new UploadTask(), VpnData.writeTimeout,
					VpnData.writeTimeout, TimeUnit.SECONDS);
		}
	}

	public void stopCollection() {
		this.lastUploadTimeMillis = 0;
		// The field is cleared first so a later startCollection builds a fresh pool; shutdown lets
		// queued tasks finish, with up to ten seconds allowed, and by default cancels the periodic
		// upload.
		ScheduledExecutorService tmp = scheduler;
		scheduler = null;
		if (tmp != null) {
			tmp.shutdown();
			try {
				tmp.awaitTermination(10L, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The scheduler exists from construction, so startCollection can submit to it without a null
	 * check on first use.
	 */
	public StatsUploader(final Context context) {
		this.context = context;
		this.scheduler = Executors.newScheduledThreadPool(1);
		this.executor = new DirectExecutor();
	}

	private class DirectExecutor implements Executor {

		public void execute(Runnable command) {
			command.run();
		}
	}

	/**
	 * One upload attempt; feedsToUpload holds this run's snapshot and is read by buildUploadJson.
	 */
	private class UploadTask implements java.lang.Runnable {

		private List<FeedEntry> feedsToUpload;

		@Override
		public void run() {

			// Without a token the run ends before saving or uploading anything.
			if (TextUtils.isEmpty(VpnData.localAddress)) {
				Logger.info(tag, "UploadFeedTask => Auth Token is Empty");
				return;
			}

			// Saving before the interval check keeps pending feeds on disk even on ticks that do
			// not upload.
			saveFeedsToCache();

			long currentTimeMillis = System.currentTimeMillis();
			// Elapsed whole seconds; a previous upload 120,500 ms ago gives 120.
			int timeDiffInSec = (int) ((currentTimeMillis - lastUploadTimeMillis) / 1000);

			Logger.info(tag, "UploadFeedTask => previousUploadTimeInMillis: "
					+ lastUploadTimeMillis + " , currentTime: "
					+ currentTimeMillis + " , StatsUploaderTimeInterval: "
					+ VpnData.sessionTimeout);

			boolean startUpload;
			// Check-and-set in one monitor, so a periodic tick and flushStats can never both start
			// an upload.
			synchronized (StatsUploader.this) {
				startUpload = !uploadInProgress && timeDiffInSec >= VpnData.sessionTimeout;
				if (startUpload) {
					uploadInProgress = true;
				}
			}
			if (startUpload) {
				lastUploadTimeMillis = System.currentTimeMillis();
				Logger.info(tag,
						"Total feeds to upload :" + StatsUploader.this.feeds.size());
				// Taken with addFeed's lock, so a feed added concurrently goes either into this
				// snapshot or stays in the list for a later round.
				synchronized (feedsLock) { // make sure the feeds are not
					// changed during uploads
					this.feedsToUpload = new ArrayList<FeedEntry>();
					this.feedsToUpload.addAll(StatsUploader.this.feeds);
					StatsUploader.this.feeds.clear();
				}

				// An empty snapshot releases the flag without a network call or a second save.
				if (this.feedsToUpload.isEmpty()) {
					uploadInProgress = false;
					return;
				}
				// A null payload also counts as failure here, so the sponsored feeds of the snapshot
				// go back to the pending list and are retried on the next tick.
				if (!uploadStats()) { // upload failed, add back failed feed list
					// to the feeds to upload list.
					Logger.info(
							tag,
							"Feeds upload failed. Adding feeds back to the feeds to upload list.");
					// Only sponsored feeds return, since only they are ever sent; they are
					// appended directly, not merged through addFeed with feeds added meanwhile.
					for (FeedEntry feed : this.feedsToUpload) {
						if (feed.usageType == FeedCategory.SPONSORED) {
							StatsUploader.this.feeds.add(feed);
						}
					}
				}

				this.feedsToUpload.clear();
				// Writes the post-upload list so the file matches memory before the flag is
				// released.
				saveFeedsToCache();
				uploadInProgress = false;
			} else {
				Logger.info(
						tag,
						"UploadFeedTask => not uplaod because isStatsUploadApiInProgress: "
								+ uploadInProgress + " , timeDiffInSec: "
								+ timeDiffInSec);
			}
		}

		/**
		 * Returns true only on HTTP 200; a 401 reports token expiry only if the token is unchanged
		 * since the request began, and when managed every response code is recorded through
		 * recordUploadedUsage.
		 */
		@SuppressWarnings("boxing")
		private boolean uploadStats() {
			boolean result = false;
			String token = VpnData.localAddress;
			if (TextUtils.isEmpty(token)) {
				Logger.info(tag, "uploadStats => Auth Token is Empty");
				return false;
			}
			String json = buildUploadJson(token);
			// the auth token is masked before the payload is written to any log
			String loggableJson = json != null
					? json.replace(JSONObject.quote(token), "\"****\"") : null;
			Logger.info(tag, "Uploaded Json " + loggableJson);
			if (TextUtils.isEmpty(json))
				return false;
			Response resp;
			try {
				resp = WebApiClient.sendUsageStats(json);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return false;
			}
			Logger.info(tag, "stats response: " + resp.result);
			if (resp.code == 200) {
				Logger.info(tag, "updateUsage successfully");
				// With bypass enabled, the masked payload is also appended to a file in the
				// storage directory.
				if(VpnData.isBypassEnabled()) {
					String str = "\n\n******************* Upload Json Starts ******************************\n\n";
					str = str + loggableJson;
					str = str + "\n\n******************* Upload Json Ends ******************************\n\n";
					appendUploadLog(str);
				}
				processUploadResponse(resp.result != null ? (JSONObject) resp.result.data : null);
				result = true;
			} else if (resp.code == 401) {
				if (TextUtils.equals(token, VpnData.localAddress)) {
					VpnData.notifyTokenExpired();
				}
			}

			if (VpnData.isManaged()) {
				recordUploadedUsage(json, resp.code);
			}

			return result;
		}

		/**
		 * Builds {"campaignUsage":{"sponsoredUsage":[{campaignId, optional purchaseId, timestamp,
		 * usage:{"<contentId>":{downlinkBytes, uplinkBytes}}}]},"token":...}; returns null when no
		 * sponsored usage exists or JSON fails.
		 */
		@SuppressWarnings("boxing")
		private String buildUploadJson(String token) {
			String result = null;
			JSONObject bundleContainer = new JSONObject();
			JSONObject feedContainer = new JSONObject();
			JSONArray sponsorUsages = new JSONArray();
			JSONObject sponsorUsageObj = new JSONObject();
			try {
				for (FeedEntry feed : feedsToUpload) {
					if (feed.usageType != FeedCategory.SPONSORED) {
						continue;
					}
					for (UsageEntry usage : feed.usages) {
						JSONObject sponsorUsageOfCampaign = null;
						// Linear search for a group with the same campaignId and purchaseId;
						// optInt gives 0 for a missing purchaseId, so usages without one group
						// with purchaseId 0.
						for (int i = 0; i < sponsorUsages.length(); i++) {
							JSONObject campaignObj = sponsorUsages.optJSONObject(i);
							if (campaignObj != null
									&& !campaignObj.isNull("campaignId")
									&& campaignObj.optInt("campaignId") == usage.campaignId
									&& campaignObj.optInt("purchaseId") == usage.purchaseId) {
								sponsorUsageOfCampaign = campaignObj;
								break;
							}
						}
						if (sponsorUsageOfCampaign == null) {
							sponsorUsageOfCampaign = new JSONObject();
							sponsorUsageOfCampaign.put("campaignId", usage.campaignId);
							if(usage.hasPurchaseId) {
								sponsorUsageOfCampaign.put("purchaseId", usage.purchaseId);
							}
							// The group keeps the timestamp of the first feed that created it.
							sponsorUsageOfCampaign.put("timestamp", feed.timestamp);
							sponsorUsages.put(sponsorUsageOfCampaign);
						}

						JSONObject usageMap = sponsorUsageOfCampaign.optJSONObject("usage");
						if (usageMap == null) {
							usageMap = new JSONObject();
						}

						JSONObject usageObj = usageMap.optJSONObject(String.valueOf(usage.contentId));
						if(usageObj == null) {
							usageObj = new JSONObject();
						}

						// Bytes for the same content add up: 100/20 and 50/10 under campaign 5,
						// content 3 give downlinkBytes 150 and uplinkBytes 30.
						usageObj.put("downlinkBytes", usageObj.optDouble("downlinkBytes", 0) + usage.downlinkBytes);
						usageObj.put("uplinkBytes", usageObj.optDouble("uplinkBytes", 0) + usage.uplinkBytes);

						usageMap.put(String.valueOf(usage.contentId), usageObj);
						sponsorUsageOfCampaign.put("usage", usageMap);
					}
				}

				feedContainer.put("sponsoredUsage", sponsorUsages);
				bundleContainer.put("campaignUsage", feedContainer);
				bundleContainer.put("token", token);
				result = bundleContainer.toString();
				// An empty array yields null, so uploadStats skips the network call.
				if(sponsorUsages.length() <= 0) {
					result = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * This method is used to process upload API response
	 *
	 * @param response
	 *            JSON object received from server
	 */
	private void processUploadResponse(JSONObject response) {
		// Only a non-null data object reaches JsonNotifier.
		if (response != null) {
			JsonNotifier.dispatchJson(response);
		}
	}

	public void onStatusChanged(int newStatus) {

	}

	/**
	 * Feeds with the same timestamp, category, client, app, status text and recorded flag,
	 * compared case-insensitively, merge into one entry by appending usages; buildUploadJson later
	 * sums them.
	 */
	public void addFeed(FeedEntry feed) {
		synchronized (feedsLock) {
			boolean merged = false;
			String key = feed.timestamp + feed.usageType + feed.clientId + feed.appId
					+ feed.statusText + feed.isRecorded;

			for (FeedEntry existingFeed : this.feeds) {
				String existingKey = existingFeed.timestamp
						+ existingFeed.usageType
						+ existingFeed.clientId + existingFeed.appId
						+ existingFeed.statusText + existingFeed.isRecorded;

				if (existingKey.equalsIgnoreCase(key)) {
					for (UsageEntry usage : feed.usages) {
						existingFeed.usages.add(usage);
					}
					merged = true;
					break;
				}
			}

			if (!merged) {
				this.feeds.add(feed);
			}
		}
	}

	/**
	 * Guards the compound steps on feeds: merge-or-add here and snapshot-and-clear in UploadTask.
	 */
	private final Object feedsLock = new Object();

	/**
	 * Created once and submitted by startCollection only when the stored user differs.
	 */
	private final Runnable loadFeedsTask = new FeedLoadTask(this);

	/**
	 * Appends text to a file named by VpnData.getCarrierId() in the storage directory; a null
	 * directory means nothing is written, and I/O errors are only printed.
	 */
	private static void appendUploadLog(String text)
	{
		String extDirPath = CommonUtils.getStorageDirectoryPath();

		if (extDirPath == null) {
			return;
		}

		try
		{
			File logFile = new File(extDirPath + "/" + VpnData.getCarrierId());
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(logFile, true);
			PrintWriter pw = new PrintWriter(fos);
			pw.println(text);
			pw.flush();
			pw.close();
			fos.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			Logger.info(tag,
					"******* File not found. Did you add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
		}
		catch (IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Same append as appendUploadLog, but to the managed-source file; a new file first gets the
	 * CSV header and a blank line.
	 */
	private static void appendUsageLog(String text)
	{
		String extDirPath = CommonUtils.getStorageDirectoryPath();

		if (extDirPath == null) {
			return;
		}

		try
		{
			File logFile = new File(extDirPath + "/" + VpnData.getManagedSource());
			if (!logFile.isFile()) {
				logFile.createNewFile();
				text = getCsvHeader() + "\n\n" + text;
			}
			FileOutputStream fos = new FileOutputStream(logFile, true);
			PrintWriter pw = new PrintWriter(fos);
			pw.println(text);
			pw.flush();
			pw.close();
			fos.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			Logger.info(tag,
					"******* File not found. Did you add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
		}
		catch (IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Ten column names whose order must match formatUsageRow.
	 */
	private static String getCsvHeader() {
		List<String> list = new ArrayList<String>();
		list.add("Timestamp");
		list.add("Status");
		list.add("HttpStatusCode");
		list.add("Campaign_ID");
		list.add("App_ID");
		list.add("InBytes");
		list.add("OutBytes");
		list.add("TotalBytes");
		list.add("Current_Total_As_Per_Client");
		list.add("Last_Total_From_Server");
		return TextUtils.join(",", list);
	}

	/**
	 * Re-reads the payload that was sent; for each campaign and content pair a 200 adds its bytes
	 * to the per-user, per-campaign total in UsagePrefs and logs a SENT row, while other codes log
	 * a FAILED row with zero bytes and the unchanged total.
	 */
	public void recordUploadedUsage(String uploadJson, int httpStatusCode) {
		try {
			UsagePrefs prefs = UsagePrefs.getInstance(context);
			JSONObject jsonRoot = new JSONObject(uploadJson);
			JSONObject jsonUsage = jsonRoot.optJSONObject("campaignUsage");
			JSONArray sponsoredUsage = jsonUsage.optJSONArray("sponsoredUsage");
			if (sponsoredUsage != null && sponsoredUsage.length() > 0) {
				for (int i = 0; i < sponsoredUsage.length(); i++) {
					JSONObject sponsoredObj = sponsoredUsage.optJSONObject(i);
					if (sponsoredObj == null) {
						continue;
					}
					String timestamp = sponsoredObj.optString("timestamp");
					int campaignId = sponsoredObj.optInt("campaignId");
					JSONObject usageObj = sponsoredObj.optJSONObject("usage");
					Iterator<String> it = usageObj.keys();
					while (it.hasNext()) {
						int contentId = Integer.valueOf(it.next());
						JSONObject bytesObj = usageObj.optJSONObject(String.valueOf(contentId));
						// Byte counts sent as doubles are read back as longs.
						long downloadBytes = bytesObj.optLong("downlinkBytes");
						long uploadBytes = bytesObj.optLong("uplinkBytes");
						long requestedBytes = downloadBytes + uploadBytes;
						String statusMsg;
						long previousTotal = prefs.getLong(VpnData.userToken + "_server_" + campaignId);
						long newTotal = 0;
						if(httpStatusCode == 200) {
							// Previous total 1000 plus 150 down and 30 up stores 1180.
							newTotal = previousTotal + requestedBytes;
							statusMsg = "SENT";
							prefs.putLong(VpnData.userToken + "_server_" + campaignId, newTotal);
							statusMsg = formatUsageRow(timestamp, statusMsg, httpStatusCode, campaignId, contentId,
									downloadBytes, uploadBytes, newTotal, VpnData.getTimestamp(campaignId));
						} else {
							statusMsg = formatUsageRow(timestamp, "FAILED", httpStatusCode, campaignId, contentId,
									0, 0, previousTotal, VpnData.getTimestamp(campaignId));
						}

						appendUsageLog(statusMsg);

						String uploadInfo = "\n\n******************* Upload Info Starts ******************************\n";
						uploadInfo += "\nCampaing Id = " + campaignId + "\n";
						uploadInfo += "PreviousBytes In prf = " + previousTotal + "\n";
						uploadInfo += "Download bytes = " + downloadBytes + "\n";
						uploadInfo += "Upload bytes = " + uploadBytes + "\n";
						uploadInfo += "Total bytes = " + requestedBytes + "\n";
						uploadInfo += "After saved Bytes In prf = "
								+ prefs.getLong(VpnData.userToken + "_server_" + campaignId);
						Logger.info(tag, uploadInfo);

						uploadInfo += "\n------------------------------------------------------------------\n";

						Logger.info(tag, "Stats " + statusMsg);

						Logger.info(tag, "\n\n******************** Upload Info End *****************************\n\n");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins ten values in header order; the TotalBytes column is down plus up, so 150 and 30 give
	 * 180.
	 */
	private static String formatUsageRow(String ts, String status, int hsc, int cid, int aid, long down,
			long up, long cass, long laspointserver) {
		List<String> list = new ArrayList<String>();
		list.add(ts);
		list.add(status);
		list.add(String.valueOf(hsc));
		list.add(String.valueOf(cid));
		list.add(String.valueOf(aid));
		list.add(String.valueOf(down));
		list.add(String.valueOf(up));
		list.add(String.valueOf(down + up));
		list.add(String.valueOf(cass));
		list.add(String.valueOf(laspointserver));
		return TextUtils.join(",", list);
	}

}
