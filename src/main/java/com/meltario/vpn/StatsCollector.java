/*
 * Counts traffic bytes per app uid and category on a dedicated HandlerThread and hands the totals
 * to a UsageStatsUploader as usage feeds. recordDownload, start and stop only post messages whose
 * what is a VpnEvent ordinal. StatsMessageHandler does the counting and flushing on that thread,
 * so registry, pendingApps and collecting are changed there. start arms a repeating
 * START_STATS_COLLECTION tick and starts periodic uploading, and each tick drains the apps touched
 * since the last flush into feeds.
 */
package com.meltario.vpn;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.meltario.vpn.eligibility.VpnData;

import java.util.ArrayList;
import java.util.List;

import app.binding.Injector.Component;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import app.core.util.Logger;

public class StatsCollector implements Component {
    private static final String TAG = LogFormatter.formatMessage(LogModule.VPN_LIB, "StatsUploadService");
    /**
     * Cached once so the handler can map message.what back to a VpnEvent, so every posted what
     * must be an ordinal of this enum.
     */
    static final VpnEvent[] actions = VpnEvent.values();
    /**
     * When true, each traffic event schedules a FLUSH_STATS ten seconds later.
     * STOP_STATS_COLLECTION sets it and each START_STATS_COLLECTION tick clears it.
     */
    boolean collecting;
    int intervalSeconds = VpnData.connectTimeout;
    AppStatsRegistry registry;
    private Handler.Callback callback = new StatsMessageHandler(this);
    Handler handler;
    private PackageManager packageManager;
    List<AppStats> pendingApps = new ArrayList();
    private HandlerThread thread = new HandlerThread("Stats Uploader Thread");
    final UsageStatsUploader uploader;

    class AppStatsRegistry {
        private List<AppStats> appList = new ArrayList();

        private AppStatsRegistry() {
        }

        AppStats find(int uid) {
            for (AppStats item : this.appList) {
                // A uid of -1 is looked up as 0, matching the constructor, so find(-1) and find(0)
                // return the same entry. An unknown uid gets a new entry appended, so find never
                // returns null.
                if (item.uid == (uid == -1 ? 0 : uid)) {
                    return item;
                }
            }
            AppStats i = new AppStats(uid);
            this.appList.add(i);
            return i;
        }

        void register(AppStats item) {
            // Zeroes the counters before appending, so an entry reused after a flush starts
            // counting from nothing.
            item.reset();
            this.appList.add(item);
        }
    }

    class AppStats {
        CounterSet nonReimbursement = new CounterSet("NONREIMBURSEMENT");
        CounterSet nonSponsored = new CounterSet("NONSPONSORED");
        final String packageName;
        CounterSet reimbursement = new CounterSet("REIMBURSEMENT");
        CounterSet sponsored = new CounterSet("SPONSORED");
        final int uid;

        class CounterSet {
            int downloadBytes;
            final String label;
            int uploadBytes;

            CounterSet(String label) {
                this.label = label;
            }
        }

        public AppStats(int uid) {
            this.uid = uid == -1 ? 0 : uid;
            String pn = "generic.app";
            // Package names are looked up only when DNS is enabled and the uid is neither 0 nor
            // -1. Otherwise, or when no package is known for the uid, the entry reports
            // generic.app. When several packages share a uid, the first one is used.
            if (VpnData.isDnsEnabled()) {
                if (!(uid == 0 || uid == -1)) {
                    String[] pkgs = StatsCollector.this.packageManager.getPackagesForUid(uid);
                    if (pkgs != null && pkgs.length > 0) {
                        pn = pkgs[0];
                    }
                }
            }
            this.packageName = pn;
        }

        void reset() {
            this.sponsored.downloadBytes = 0;
            this.sponsored.uploadBytes = 0;
            this.nonSponsored.downloadBytes = 0;
            this.nonSponsored.uploadBytes = 0;
            this.reimbursement.downloadBytes = 0;
            this.reimbursement.uploadBytes = 0;
            this.nonReimbursement.downloadBytes = 0;
            this.nonReimbursement.uploadBytes = 0;
        }
    }

    class StatsEvent {
        final double bytes;
        final SessionState source;
        final FeedCategory type;
        final int uid;

        StatsEvent(int uid, double bytes, FeedCategory type, SessionState source) {
            this.bytes = bytes;
            this.uid = uid;
            this.type = type;
            this.source = source;
        }
    }

    public StatsCollector(Context context) {

        // HandlerThread.getLooper returns null until the thread is started, so start must come
        // first.
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper(), this.callback);
        this.packageManager = context.getPackageManager();
        this.uploader = new UsageStatsUploader(context);
        this.registry = new AppStatsRegistry();


    }

    final void flushToUploader() {
        String now = Utils.formatNow();
        Logger.info(TAG, "App Objects collected : " + this.pendingApps.size());
        for (AppStats item : this.pendingApps) {
            // Only the sponsored and non-sponsored counters go into the feed, and all feeds from
            // one flush share the same timestamp.
            UsageStatsUploader.UsageFeed usage = new UsageStatsUploader.UsageFeed(item.packageName, item.sponsored.downloadBytes, item.sponsored.uploadBytes, item.nonSponsored.downloadBytes, item.nonSponsored.uploadBytes, now);
            this.uploader.addFeed(usage);

            // Resetting here means the next flush reports only bytes counted after this one.
            this.registry.register(item);
        }
        this.pendingApps.clear();
    }

    @Override
    public void initialize() {
    }

    public void start() {
        stop();
        this.handler.removeMessages(VpnEvent.STOP_STATS_COLLECTION.ordinal());
        // The first tick fires intervalSeconds later and then reposts itself, so the period
        // changes through setStatsInterval, which restarts.
        this.handler.sendMessageDelayed(this.handler.obtainMessage(VpnEvent.START_STATS_COLLECTION.ordinal()), (long) (this.intervalSeconds * 1000));
        this.uploader.startPeriodicUpload();
    }

    public void stop() {
        this.handler.removeMessages(VpnEvent.START_STATS_COLLECTION.ordinal());
        this.handler.sendEmptyMessage(VpnEvent.STOP_STATS_COLLECTION.ordinal());
        this.uploader.stopPeriodicUpload();
    }

    public void recordDownload(int uid, int bytes, FeedCategory type, SessionState source) {
        this.handler.obtainMessage(VpnEvent.ADD_DOWNLOAD.ordinal(), new StatsEvent(uid, (double) bytes, type, source)).sendToTarget();
    }

    public void setUploadInterval(int uploadIntervalSeconds) {
        this.uploader.setUploadInterval(uploadIntervalSeconds);
    }

    public void setStatsInterval(int statsIntervalSeconds) {
        this.intervalSeconds = statsIntervalSeconds;
        start();
    }
}
