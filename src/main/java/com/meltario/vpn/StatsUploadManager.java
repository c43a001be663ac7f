package com.meltario.vpn;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import com.meltario.freewaysdk.android.NativeDataSink;
import com.meltario.vpn.cache.UsageTracker;
import com.meltario.vpn.eligibility.VpnData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stats component of the FREEWAY product. Between collection ticks it counts the bytes each app
 * receives through the tunnel; on each tick it takes those counts and the feeds the native sink
 * collected, hands them to StatsUploader as feeds and reports them to the UsageTracker. It works on
 * its own HandlerThread, as StatsUploadManager2 does.
 */
public class StatsUploadManager implements Injector.Component {

    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "StatsUploadManager");
    static final VpnEvent[] messageTypes = VpnEvent.values();
    private static boolean enabled = true;

    final StatsUploader uploader;
    private final HandlerThread collectionThread = new HandlerThread("Stats Uploader Thread");
    private final Handler handler;
    /** Counts since the last tick, by uid. Used on the handler thread only. */
    private final Map<Integer, TrafficCount> pending = new LinkedHashMap<>();
    private UsageTracker usageTracker;
    private int intervalSeconds = VpnData.connectTimeout;
    private volatile boolean collectionActive;
    private volatile boolean suppressed;

    public StatsUploadManager(Context context) {
        collectionThread.start();
        handler = new Handler(collectionThread.getLooper(), new CollectionCallback());
        uploader = new StatsUploader(context);
    }

    @Override
    public void initialize() {
        usageTracker = Injector.get(UsageTracker.class);
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public void setCollectionActive(boolean active) {
        if (active) {
            startCollection();
        } else {
            stopCollection();
        }
    }

    public boolean isCollectionActive() {
        return collectionActive;
    }

    /**
     * Seconds between collection ticks; collection restarts with the new value.
     */
    public void setInterval(int seconds) {
        this.intervalSeconds = seconds;
        startCollection();
    }

    /**
     * Seconds between the uploader's upload attempts; a running uploader is rescheduled.
     */
    public void reportUid(int seconds) {
        VpnData.writeTimeout = seconds;
        if (collectionActive) {
            uploader.startCollection();
        }
    }

    /**
     * Collects what is pending and uploads it at once, on the collection thread.
     */
    public void flushNow() {
        handler.sendEmptyMessage(VpnEvent.FLUSH_STATS.ordinal());
    }

    /**
     * Does nothing while disabled (setEnabled(false)). The first tick comes one interval later.
     */
    public void startCollection() {
        if (enabled) {
            handler.removeMessages(VpnEvent.START_STATS_COLLECTION.ordinal());
            handler.sendEmptyMessageDelayed(VpnEvent.START_STATS_COLLECTION.ordinal(), intervalSeconds * 1000L);
            uploader.startCollection();
            collectionActive = true;
        }
    }

    /**
     * Collects and uploads what is pending. Collection then ends, unless the stop is suppressed
     * (setSuppressed(true)): collecting was asked for also while the vpn is not connected.
     */
    public void stopCollection() {
        flushNow();
        if (!suppressed) {
            pauseCollection();
        }
    }

    /**
     * Ends the ticks and the periodic uploads; what is pending stays for the next start.
     */
    public void pauseCollection() {
        handler.removeMessages(VpnEvent.START_STATS_COLLECTION.ordinal());
        collectionActive = false;
        uploader.stopCollection();
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    /**
     * Counts bytes received for the uid; network may be null when no eligibility check has run.
     */
    public void queueTraffic(int uid, int bytes, FeedCategory category, SessionState network) {
        if (enabled) {
            handler.obtainMessage(VpnEvent.ADD_DOWNLOAD.ordinal(), new TrafficCount(uid, bytes, category, network))
                    .sendToTarget();
        }
    }

    /**
     * Turns the native sink's feeds and the pending counts into feeds for the uploader. All feeds of
     * one tick share its timestamp.
     */
    final void collectUsage() {
        String time = Utils.formatNow();
        NativeDataSink.Feed[] feeds = NativeDataSink.collectData();
        if (feeds != null) {
            Logger.info(TAG, "App Objects collected : " + feeds.length);
            for (NativeDataSink.Feed feed : feeds) {
                uploader.addFeed(new StatsUploader.FeedEntry(feed.uid, feed.rbytes, feed.tbytes, null, time,
                        feed.m_bIsWwan ? "WWAN" : "WLAN", String.valueOf(feed.m_nMcc),
                        String.valueOf(feed.m_nMnc), feed.m_bIsRoaming));
                reportUsage(feed.uid, (long) feed.rbytes + feed.tbytes);
            }
        }
        for (TrafficCount count : pending.values()) {
            SessionState network = count.network;
            uploader.addFeed(new StatsUploader.FeedEntry(count.uid, count.bytes, 0, count.category, time,
                    network != null && network.isCollectionEnabled() ? "WWAN" : "WLAN",
                    network != null ? network.getCurrentToken() : "",
                    network != null ? network.getLastUserId() : "",
                    network != null && network.isUploadEnabled()));
            reportUsage(count.uid, count.bytes);
        }
        pending.clear();
    }

    private void reportUsage(int uid, long bytes) {
        if (usageTracker != null) {
            usageTracker.reportUsage(uid, bytes);
        }
    }

    /**
     * Bytes of one uid; the category and network of its latest traffic are kept.
     */
    static class TrafficCount {
        final int uid;
        long bytes;
        FeedCategory category;
        SessionState network;

        TrafficCount(int uid, long bytes, FeedCategory category, SessionState network) {
            this.uid = uid;
            this.bytes = bytes;
            this.category = category;
            this.network = network;
        }
    }

    private class CollectionCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (messageTypes[msg.what]) {
                case ADD_DOWNLOAD:
                    TrafficCount event = (TrafficCount) msg.obj;
                    TrafficCount count = pending.get(event.uid);
                    if (count == null) {
                        pending.put(event.uid, event);
                    } else {
                        count.bytes += event.bytes;
                        count.category = event.category;
                        count.network = event.network;
                    }
                    break;
                case START_STATS_COLLECTION:
                    collectUsage();
                    handler.sendEmptyMessageDelayed(VpnEvent.START_STATS_COLLECTION.ordinal(), intervalSeconds * 1000L);
                    break;
                case FLUSH_STATS:
                    collectUsage();
                    uploader.flushStats();
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
