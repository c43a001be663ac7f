package com.meltario.vpn;

import android.content.Context;

import net.jalvovia.client.Response;
import app.core.util.CommonUtils;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import com.meltario.vpn.eligibility.VpnData;
import com.meltario.vpn.webapi.WebApiClient;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects usage feeds, resolves each package name to a server id, and uploads them as one JSON
 * payload on a fixed-rate timer. Feeds that fail to upload stay pending and are written to private
 * files when uploading stops or is flushed.
 */
class UsageStatsUploader {

    static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "StatsUploader");

    /** The context. */
    final Context context;
    /** The scheduler. */
    private ScheduledExecutorService scheduler;
    /** The executor. */
    private DirectExecutor executor;

    /** The upload timer. */
    private ScheduledFuture<?> uploadTimer;
    /** The pending feeds. */
    final List<UsageFeed> pendingFeeds = new CopyOnWriteArrayList<>();
    /** The id package map. */
    LinkedHashMap<String, Integer> idPackageMap = new LinkedHashMap<>();

    /** The upload interval seconds. */
    private int uploadIntervalSeconds = VpnData.readTimeout;

    /** The feeds lock. */
    private final Object feedsLock = new Object();

    /** The id package map lock. */
    private final Object mapLock = new Object();

    /**
     * Instantiates a new usage stats uploader.
     *
     * @param context
     *            the context
     */
    public UsageStatsUploader(Context context) {
        this.context = context;
        // A single thread runs the two load tasks in the order they are submitted. It also runs
        // any upload that is scheduled later on this scheduler, so those uploads never overlap.
        this.scheduler = Executors.newScheduledThreadPool(1);
        this.scheduler.submit(loadPendingTask);
        this.scheduler.submit(loadIdMapTask);
        // flush() uses this executor, so its upload finishes on the caller's thread before the
        // feeds are saved.
        this.executor = new DirectExecutor();
    }

    /** Executor that runs the task on the calling thread. */
    private class DirectExecutor implements Executor {

        @Override
        public void execute(Runnable r) {
            r.run();
        }
    }

    private final Runnable loadPendingTask = new IdPackageMapLoader(this);

    private final Runnable loadIdMapTask = new PendingFeedsLoader(this);

    /** Save the list of pending feeds locally. */
    private void savePendingFeeds() {
        ObjectOutputStream oos = null;
        FileOutputStream fout = null;
        Exception exception = null;
        try {
            // The file is overwritten on each save, so the feeds stay in memory and are written
            // again by the next save.
            fout = context.openFileOutput("pending_usage_feeds", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fout);
            oos.writeObject(pendingFeeds);
            Logger.info(TAG, "pending feeds saved Successfully");
        } catch (Exception ex) {
            exception = ex;
        } finally {
            if (exception != null)
                Logger.logException(exception);

            CommonUtils.closeQuietly(fout);
            CommonUtils.closeQuietly(oos);
        }
    }

    /** Save the package-id map locally. */
    private void saveIdPackageMap() {
        ObjectOutputStream oos = null;
        FileOutputStream fout = null;
        Exception exception = null;
        try {
            // The map is cleared only after a successful write. It is empty in
            // memory afterwards.
            fout = context.openFileOutput("id_package_map", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fout);
            synchronized (mapLock) {
                oos.writeObject(idPackageMap);
                Logger.info(TAG, "Id-Package map saved Successfully");

                idPackageMap.clear();
            }
        } catch (Exception ex) {
            exception = ex;
        } finally {
            if (exception != null)
                Logger.logException(exception);

            CommonUtils.closeQuietly(fout);
            CommonUtils.closeQuietly(oos);
        }
    }

    /** Initiate the pending usage feeds upload. Then save the remaining feeds to local storage. */
    public void flush() {
        // The upload runs synchronously, so any feeds it puts back into pendingFeeds are already
        // there when they are saved below.
        executor.execute(new UploadTask());
        savePendingFeeds();
        saveIdPackageMap();
    }

    /** Starts the periodic upload process. */
    public void startPeriodicUpload() {
        // stopPeriodicUpload nulls the scheduler after shutting it down, so a fresh one is needed
        // before uploads can restart.
        if (this.scheduler == null)
            this.scheduler = Executors.newScheduledThreadPool(1);

        // Cancelling the old timer keeps a single upload schedule alive. This is how
        // setUploadInterval applies a new interval.
        if (this.uploadTimer != null) {
            this.uploadTimer.cancel(true);

            this.uploadTimer = null;
        }

        // The first run comes after one full interval, then one run every interval. An interval of
        // zero or less makes scheduleAtFixedRate throw IllegalArgumentException.
        this.uploadTimer = scheduler.scheduleAtFixedRate(new UploadTask(), uploadIntervalSeconds, uploadIntervalSeconds,
                        TimeUnit.SECONDS);
    }

    /** Stops the periodic upload process. */
    public void stopPeriodicUpload() {
        // The field is cleared first so that a later startPeriodicUpload builds a new scheduler. A
        // shut-down scheduler would reject the task.
        ScheduledExecutorService prevScheduler = scheduler;
        scheduler = null;

        if (prevScheduler != null) {
            prevScheduler.shutdown();
            try {
                // This waits up to 10 seconds for a running upload, so that feeds it re-queues are
                // included in the save below. The wait result is ignored.
                prevScheduler.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        savePendingFeeds();
        saveIdPackageMap();
    }

    /**
     * The UploadTask class extending Runnable to perform the following steps: <br>
     * 1. Move the pending feeds to the upload list.<br>
     * 2. Fetch the package ids of the feeds that have none, then try uploading the usage feeds<br>
     * 3. If the upload fails, re-add to the pending feed list this upload list.
     */
    private class UploadTask implements Runnable {

        /** The feeds to upload. */
        private final List<UsageFeed> feedsToUpload = new ArrayList<>();

        @Override
        public void run() {
            Logger.error(TAG, "Total feeds to upload :" + pendingFeeds.size());
            // addFeed takes the same lock, so a feed added concurrently lands in this batch or the
            // next one and is never lost by the clear.
            synchronized (feedsLock) {
                feedsToUpload.addAll(pendingFeeds);
                pendingFeeds.clear();
            }

            if (feedsToUpload.isEmpty())
                return;

            // Ids are resolved first because every feed's appId goes into the usage payload. If
            // the lookup fails, the whole batch is re-queued unchanged.
            if (uploadUnmappedFeeds()) {
                if (!uploadFeeds()) {
                    Logger.warn(TAG, "Feeds upload failed. Adding feeds back to the feeds to upload list.");
                    // Re-queued feeds go after any feeds added in the meantime, so the pending
                    // list is not kept in timestamp order.
                    pendingFeeds.addAll(feedsToUpload);
                }
            } else {
                /** Array mapping could not be fetched.Add feeds back to pending feeds */
                pendingFeeds.addAll(feedsToUpload);
            }

            // The timer reuses the same task instance for every run, so this list must be empty
            // before the next run.
            feedsToUpload.clear();
        }

        /**
         * Upload unmapped feeds.
         *
         * @return true, if successful
         */
        boolean uploadUnmappedFeeds() {
            // Only feeds whose id is still -1 are looked up. "generic.app" feeds start at id 0 and
            // never trigger a request.
            List<UsageFeed> unMappedFeeds = new ArrayList<>();

            for (UsageFeed feed : feedsToUpload) {
                if (!feed.hasPackageId())
                    unMappedFeeds.add(feed);
            }

            if (!unMappedFeeds.isEmpty()) {
                return uploadFeedBatch(unMappedFeeds);
            }

            return true;
        }

        /**
         * Assigns the ids from the package-id map to all the feeds passed as param.
         *
         * @param unMappedFeeds
         *            the feeds with pkg ids missing
         */
        private void assignAppIds(List<UsageFeed> unMappedFeeds) {
            for (UsageFeed feed : unMappedFeeds) {
                Integer id = idPackageMap.get(feed.packageName);
                if (id != null)
                    feed.packageId = id;
            }
        }

        /**
         * Builds the JSON array for package array required for fetching the package ids for usage data.
         *
         * @param uploadList
         *            the upload list
         * @return the string
         */
        private String buildAppIdArray(List<UsageFeed> uploadList) {
            // Example: feeds for "a.b", "c.d" and "a.b" give ["a.b","c.d","a.b"]. Duplicates are
            // kept, and an empty list gives null.
            if (!uploadList.isEmpty()) {
                // now create the app array
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                Iterator<UsageFeed> iterator = uploadList.iterator();

                // The loop can call next() before hasNext() because the list was checked to be
                // non-empty.
                do {
                    sb.append("\"").append(iterator.next().packageName).append("\"");

                    if (iterator.hasNext())
                        sb.append(",");
                    else
                        break;
                } while (true);

                sb.append("]");
                return sb.toString();
            }

            return null;
        }

        /**
         * Builds the usage JSON payload for the feeds to upload.
         */
        private String buildUsageJson() {
            // Each feed becomes {"appId","timestamp","sponsoredData","nonSponsoredData"}. A
            // category whose two byte counts are both 0.0 is sent as {}. The method returns null
            // if building the JSON fails.
            JSONArray usageFeedJsonArray = new JSONArray();
            JSONObject usageJsonObject = new JSONObject();
            try {
                for (UsageFeed feed : feedsToUpload) {
                    JSONObject feedJsonObj = new JSONObject();
                    feedJsonObj.put("appId", feed.packageId);
                    feedJsonObj.put("timestamp", feed.timestamp);

                    JSONObject subUsage = new JSONObject();

                    if (feed.hasSponsoredData()) {
                        subUsage.put("inBytes", feed.sponsoredInBytes);
                        subUsage.put("outBytes", feed.sponsoredOutBytes);
                    }

                    feedJsonObj.put("sponsoredData", subUsage);

                    subUsage = new JSONObject();

                    if (feed.hasNonSponsoredData()) {
                        subUsage.put("inBytes", feed.nonSponsoredInBytes);
                        subUsage.put("outBytes", feed.nonSponsoredOutBytes);
                    }

                    feedJsonObj.put("nonSponsoredData", subUsage);

                    usageFeedJsonArray.put(feedJsonObj);
                }

                usageJsonObject.put("usage", usageFeedJsonArray);
                usageJsonObject.put("accessToken", VpnData.localAddress);
                return usageJsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Parses the id package map. Nested objects and arrays are walked recursively; every other value is stored as the id of
         * the package named by its key.
         *
         * @param appIdObject
         *            the app id object
         */
        private void parseIdPackageMap(JSONObject appIdObject) {
            // A null object is skipped. Keys found at any depth go into the same flat map, so a
            // later key overwrites an earlier one with the same name. Example:
            // {"apps":[{"a.b":7}]} stores a.b -> 7.
            if (appIdObject != null) {
                Iterator iterator = appIdObject.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();

                    // Errors are caught per key, so one bad entry does not stop the remaining keys
                    // from being read.
                    try {
                        if (appIdObject.get(key) instanceof JSONArray) {
                            JSONArray array = appIdObject.getJSONArray(key);
                            int size = array.length();

                            for (int i = 0; i < size; i++) {
                                // optJSONObject gives null for elements that are not objects, and
                                // the recursive call ignores them.
                                parseIdPackageMap(array.optJSONObject(i));
                            }
                        } else if (appIdObject.get(key) instanceof JSONObject) {
                            parseIdPackageMap(appIdObject.optJSONObject(key));
                        } else {
                            System.out.println(key + " : " + appIdObject.optString(key));
                            // optInt stores 0 for a value that cannot be read as a number.
                            idPackageMap.put(key, appIdObject.optInt(key));
                        }
                    } catch (Throwable t) {
                        System.out.println(key + " : " + appIdObject.optString(key));
                        t.printStackTrace();
                    }
                }
            }
        }

        /**
         * Upload feed batch.
         *
         * @param feedArrayForUpload
         *            the feed array for upload
         * @return true, if successful
         */
        private boolean uploadFeedBatch(List<UsageFeed> feedArrayForUpload) {
            try {
                Response responseInfo = WebApiClient.getPackageIds(buildAppIdArray(feedArrayForUpload));

                // Any status other than 200 counts as failure. Ids are assigned only after the map
                // has been updated from the response.
                if (responseInfo.code == HttpURLConnection.HTTP_OK) {
                    JSONObject jsonObject = (JSONObject) responseInfo.result.data;
                    synchronized (mapLock) {
                        parseIdPackageMap(jsonObject);
                        assignAppIds(feedArrayForUpload);
                    }
                    return true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Uploads the feeds on host server.
         *
         * @return true, if successful
         */
        private boolean uploadFeeds() {
            boolean hasSuccess = false;
            try {
                final String feedsJson = buildUsageJson();
                Response responseInfo = WebApiClient.sendUsageStats(feedsJson);

                if (responseInfo.code == HttpURLConnection.HTTP_OK) {
                    hasSuccess = true;
                } else if (responseInfo.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    VpnData.notifyTokenExpired();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return hasSuccess;
        }
    }

    /** Adds the usage feed received from a caller to the feed list. */
    public void addFeed(UsageFeed feed) {
        // This shares the lock with UploadTask's move-and-clear step.
        synchronized (feedsLock) {
            pendingFeeds.add(feed);
        }
    }

    /**
     * Changes the upload interval and reinitiates the upload timer to run periodically. So that the newly set upload interval is applied.
     *
     * @param uploadIntervalSeconds
     *            the new upload interval
     */
    public void setUploadInterval(int uploadIntervalSeconds) {
        // The new value takes effect because startPeriodicUpload cancels the timer and reschedules
        // it. This also restarts uploading if it was stopped.
        this.uploadIntervalSeconds = uploadIntervalSeconds;

        // make sure that periodic upload is enabled for this the new interval to be applied
        startPeriodicUpload();
    }

    /**
     * The Class UsageFeed. holds one feed unit of the usage data to be uploaded.
     */
    public static class UsageFeed implements Serializable {

        /**
         * The Constant serialVersionUID serial version of this class.
         */
        private static final long serialVersionUID = 1L;

        /** The package name. */
        final String packageName;
        /** The package id. */
        int packageId = -1;
        /** The sponsored in bytes. */
        final double sponsoredInBytes;
        /** The sponsored out bytes. */
        final double sponsoredOutBytes;
        /** The non-sponsored in bytes. */
        final double nonSponsoredInBytes;
        /** The non-sponsored out bytes. */
        final double nonSponsoredOutBytes;
        /** The timestamp. */
        final String timestamp;

        /**
         * Instantiates a new usage feed.
         *
         * @param packageName
         *            the package name
         * @param sIn
         *            sponsored bytes in
         * @param sOut
         *            sponsored bytes out
         * @param nsIn
         *            non-sponsored bytes in
         * @param nsOut
         *            non-sponsored bytes out
         * @param tsp
         *            timestamp
         */
        UsageFeed(String packageName, double sIn, double sOut, double nsIn, double nsOut, String tsp) {
            super();

            this.packageName = packageName;
            // "generic.app" has the fixed id 0, so its feeds never need a lookup.
            if ("generic.app".equals(this.packageName)) {
                this.packageId = 0;
            }

            sponsoredInBytes = sIn;
            sponsoredOutBytes = sOut;

            nonSponsoredInBytes = nsIn;
            nonSponsoredOutBytes = nsOut;

            timestamp = tsp;
        }

        /**
         * Checks if it has package identifier, i.e. whether the package id for this package name has been obtained.
         *
         * @return true, if feed has a package identifer
         */
        boolean hasPackageId() {
            // -1 marks an unresolved id, while 0 is a valid id.
            return packageId != -1;
        }

        boolean hasSponsoredData() {
            // The comparison is exact, so only both counts being exactly 0.0 leaves the category
            // empty in the payload.
            return sponsoredInBytes != 0.0 || sponsoredOutBytes != 0.0;
        }

        boolean hasNonSponsoredData() {
            return nonSponsoredInBytes != 0.0 || nonSponsoredOutBytes != 0.0;
        }
    }
}
