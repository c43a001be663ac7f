/*
 * Queues usage feeds, merges those that share a reporting key, uploads them as one JSON request
 * and keeps unsent ones on disk. Producers call addFeed. A single-thread scheduler started by
 * start runs an upload task every intervalSeconds, and flush runs the same task at once on the
 * caller's thread. Every move of feeds into or out of the shared pendingFeeds happens under lock.
 * stop and flush end by writing the remaining queue to a private file and emptying it.
 */
package com.meltario.vpn;

import android.content.Context;

import com.meltario.vpn.webapi.WebApiClient;
import com.meltario.vpn.eligibility.VpnData;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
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
import app.core.util.CommonUtils;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import app.core.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UsageUploader {
    final Context context;

    private DirectExecutor executor;
    final List<UsageFeed> pendingFeeds = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService scheduler;
    static final String TAG = LogFormatter.formatMessage(LogModule.VPN_LIB, "SmbStatsUploader");
    private ScheduledFuture<?> uploadTimer;
    private int intervalSeconds = VpnData.sessionTimeout;
    private final Object lock = new Object();
    private final Runnable uploadRunnable = new FeedLoader(this);

    public UsageUploader(Context context) {
        this.context = context;
        scheduler = Executors.newScheduledThreadPool(1);
        executor = new DirectExecutor();
    }

    private void savePendingFeeds() {
        FileOutputStream fileStream = null;
        ObjectOutputStream objectStream = null;
        try {
            // MODE_PRIVATE replaces the file, so each save overwrites feeds saved earlier with the
            // current queue.
            fileStream = context.openFileOutput("pending_usage_feeds", Context.MODE_PRIVATE);
            objectStream = new ObjectOutputStream(fileStream);
            synchronized (lock) {
                objectStream.writeObject(pendingFeeds);
                Logger.info(TAG, "pending feeds saved Successfully");
                // Cleared only after writeObject returns, so a failed write leaves the feeds
                // queued in memory.
                pendingFeeds.clear();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            CommonUtils.closeQuietly(fileStream);
            CommonUtils.closeQuietly(objectStream);
        }
    }

    public void stop() {
        ScheduledExecutorService scheduler = this.scheduler;
        this.scheduler = null;
        if (scheduler != null) {
            scheduler.shutdown();
            try {
                // Waits up to ten seconds for a running upload, so feeds it puts back after a
                // failure are included in the save.
                scheduler.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        savePendingFeeds();
    }

    public void flush() {
        // DirectExecutor runs the task on the calling thread, so the upload has ended and failed
        // feeds are back in the queue before the save.
        this.executor.execute(new UploadTask());
        savePendingFeeds();
    }

    public void start() {
        // stop sets the field to null, so it is recreated here and start can follow stop.
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1);
        }
        if (uploadTimer != null) {
            // Cancelling ends the previous schedule, so a restart through setIntervalSeconds does
            // not leave two upload timers running.
            uploadTimer.cancel(true);
            uploadTimer = null;
        }
        // uploadRunnable runs once right away, while UploadTask waits a full interval first. For
        // example, with intervalSeconds 60 uploads run at 60 s, 120 s and so on.
        scheduler.submit(uploadRunnable);
        uploadTimer = scheduler.scheduleAtFixedRate(new UploadTask(), intervalSeconds, intervalSeconds, TimeUnit.SECONDS);
    }

    public void addFeed(UsageFeed s) {
        synchronized (lock) {
            // Fields are joined with no separator and compared ignoring case. For example,
            // timestamp t1, connectionType wifi, mcc a, mnc b and roaming false give t1, then the
            // usage type's string form, then wifiabfalse.
            String key = s.timestamp + s.usageType + s.connectionType + s.mcc + s.mnc + s.roamingState;

            // Merge the app records into a pending feed with the same key
            boolean found = false;
            for (Iterator i = pendingFeeds.iterator(); i.hasNext(); ) {
                UsageFeed f = (UsageFeed) i.next();
                if ((f.timestamp + f.usageType + f.connectionType + f.mcc + f.mnc + f.roamingState).equalsIgnoreCase(key)) {
                    found = true;
                    // A match absorbs the new feed's app records, and the new feed object itself
                    // is dropped along with its own appId and uid.
                    for (AppUsageRecord item : s.apps) {
                        f.apps.add(item);
                    }
                    break;
                }
            }
            if (!found) {
                pendingFeeds.add(s);
            }
        }
    }

    public void setIntervalSeconds(int intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
        this.start();
    }

    private class DirectExecutor implements Executor {
        public void execute(Runnable r) {
            r.run();
        }
    }

    private class UploadTask implements Runnable {
        private final List<UsageFeed> pendingUsage;

        public UploadTask() {
            pendingUsage = new ArrayList<>();
        }

        private String buildJson() {
            JSONObject jFeed = new JSONObject();
            JSONArray jArray = new JSONArray();
            
            try {
                for (UsageFeed ai : pendingUsage) {

                    JSONObject objFeed = new JSONObject();
                    JSONObject objApp = new JSONObject();

                    objFeed.put("timestamp", ai.timestamp);
                    objFeed.put("mcc", ai.mcc);
                    objFeed.put("mnc", ai.mnc);
                    objFeed.put("connectionType", ai.connectionType);
                    objFeed.put("roamingState", ai.roamingState);
                    objFeed.put("usageType", ai.usageType);

                    JSONArray appArray = new JSONArray();
                    for (AppUsageRecord item : ai.apps) {
                        JSONObject appObj = new JSONObject();
                        appObj.put("appId", item.appId);
                        appObj.put("inBytes", item.inBytes);
                        appObj.put("outBytes", item.outBytes);
                        appArray.put(appObj);
                    }

                    objFeed.put("appData", appArray);

                    jArray.put(objFeed);

                }

                jFeed.put("usage", jArray);
                // The accessToken field carries VpnData.localAddress, and the log line prints only
                // the usage array.
                jFeed.put("accessToken", VpnData.localAddress);

                String reqStr = jFeed.toString();

                Logger.info(TAG, "Json to upload: " + jArray.toString());
                return reqStr;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        private boolean uploadFeeds() {
            try {
                Response res = WebApiClient.sendUsageStats(buildJson());
                if (res.code == 200) {
                    Logger.info(TAG, "updateUsage success fully");
                    return true;
                } else if (res.code == 401) {
                    VpnData.notifyTokenExpired();
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            return false;
        }

        public void run() {
            // With no localAddress the task does nothing and leaves the queue as it is.
            if (VpnData.localAddress != null) {
                Logger.info(TAG, "Total feeds to upload :" + pendingFeeds.size());
                synchronized (lock) {
                    pendingUsage.addAll(pendingFeeds);
                    pendingFeeds.clear();
                }
                if (pendingUsage.isEmpty()) {
                    return;
                }
                Logger.info(TAG, "No need to get the ids from server.");
                if (!uploadFeeds()) {
                    Logger.info(TAG, "Feeds upload failed. Adding feeds back to the feeds to upload list.");
                    synchronized (lock) {
                        // Failed feeds are appended after any added during the upload and are not
                        // merged with them by key.
                        pendingFeeds.addAll(pendingUsage);
                    }
                }
                pendingUsage.clear();
            }
        }
    }

    public static class AppUsageRecord implements Serializable {
        private static final long serialVersionUID = 1L;
        final double inBytes;
        int appId = -1;
        final double outBytes;

        AppUsageRecord(int appId, double inBytes, double outBytes) {
            this.appId = appId;
            this.inBytes = inBytes;
            this.outBytes = outBytes;
        }
    }

    public static class UsageFeed implements Serializable {
        /**
         * The fixed serialVersionUID keeps feeds written by savePendingFeeds readable after
         * compatible changes to the class.
         */
        private static final long serialVersionUID = 1L;
        
        int appId = -1;
        List<AppUsageRecord> apps = new ArrayList<>();
        final int uid;
        FeedCategory usageType;
        final String timestamp;
        final String connectionType;
        final String mcc;
        final String mnc;
        final boolean roamingState;

        /**
         * The appId is resolved from uid in order. A uid equal to VpnData.getRetryCount() reports
         * getActiveMode(), and uid 0 stays 0. A uid in getRouteMap() reports the mapped value, and
         * any other uid reports itself. For example, uid 10057 with a route entry 10057 to 42
         * gives 42, and without one gives 10057.
         */
        UsageFeed(int uid, double inBytes, double outBytes, FeedCategory type, String timestamp, String connectionType, String mcc, String mnc, boolean roamingState) {

            // appId is resolved below and used for the single initial record.
            this.uid = uid;

            // Resolve the reported app id from the uid
            if (VpnData.getRetryCount() == uid) {
                this.appId = VpnData.getActiveMode();
            } else if (uid == 0) {
                this.appId = uid;
            } else {
                Map<Integer, Integer> routeMap = VpnData.getRouteMap();
                if (routeMap != null && routeMap.containsKey(uid)) {
                    this.appId = routeMap.get(uid);
                } else {
                    this.appId = uid;
                }
            }
            this.usageType = type;
            this.timestamp = timestamp;
            this.connectionType = connectionType;
            this.mcc = mcc;
            this.mnc = mnc;
            this.roamingState = roamingState;

            // Seeds the feed with its single app record, and addFeed may later append records from
            // merged feeds.
            this.apps.add( new AppUsageRecord(this.appId,inBytes,outBytes));
            
        }
    }
}
