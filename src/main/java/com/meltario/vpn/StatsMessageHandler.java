/*
 * Handles the StatsCollector's messages on its handler thread: it maps message.what back to a
 * VpnEvent and updates the collector's shared state. Traffic events add bytes to the counter for
 * the event's category and mark that app pending. START_STATS_COLLECTION, STOP_STATS_COLLECTION
 * and FLUSH_STATS each drain pending apps into feeds, and FLUSH_STATS also makes the uploader send
 * them. Every branch returns false, so the Handler's own handleMessage also runs, which for a
 * plain Handler does nothing.
 */
package com.meltario.vpn;

import android.os.Handler;
import android.os.Message;

class StatsMessageHandler implements Handler.Callback {
    final StatsCollector stats;

    StatsMessageHandler(StatsCollector collector) {
        this.stats = collector;
    }

    public boolean handleMessage(Message message) {
        boolean z = true;
        switch (StatsCollector.actions[message.what]) {
            case ADD_DOWNLOAD:
                StatsCollector.StatsEvent de = (StatsCollector.StatsEvent) message.obj;
                StatsCollector.AppStats apstat = this.stats.registry.find(de.uid);

                // Any category other than the three named ones lands in nonReimbursement. The
                // total is summed as a double and narrowed back to int, so a sum past
                // Integer.MAX_VALUE stays at that value.
                if (de.type == FeedCategory.SPONSORED) { // sponsored
                    apstat.sponsored.downloadBytes = (int) (((double) apstat.sponsored.downloadBytes) + de.bytes);
                } else if (de.type == FeedCategory.NONSPONSORED) { // nonspons
                    apstat.nonSponsored.downloadBytes = (int) (((double) apstat.nonSponsored.downloadBytes) + de.bytes);
                } else if (de.type == FeedCategory.REIMBURSEMENT) { // reimbur
                    apstat.reimbursement.downloadBytes = (int) (((double) apstat.reimbursement.downloadBytes) + de.bytes);
                } else { // nonreimbur
                    apstat.nonReimbursement.downloadBytes = (int) (((double) apstat.nonReimbursement.downloadBytes) + de.bytes);
                }
                // While collecting, each event cancels and re-posts FLUSH_STATS, so the flush
                // comes ten seconds after the last event of a burst. For example, events at 0 s
                // and 4 s give one flush at 14 s.
                if (!this.stats.collecting) {
                    z = false;
                }
                if (z) {
                    this.stats.handler.removeMessages(VpnEvent.FLUSH_STATS.ordinal());
                    this.stats.handler.sendEmptyMessageDelayed(VpnEvent.FLUSH_STATS.ordinal(), 10000);
                }
                // AppStats keeps Object equality, so contains compares references and each app
                // object is listed at most once until the next flush clears the list.
                if (!this.stats.pendingApps.contains(apstat)) {
                    this.stats.pendingApps.add(apstat);
                }
                return false;
            case ADD_UPLOAD:
                StatsCollector.StatsEvent ue = (StatsCollector.StatsEvent) message.obj;
                StatsCollector.AppStats astat = this.stats.registry.find(ue.uid);

                if (ue.type == FeedCategory.SPONSORED) { // sponsored
                    astat.sponsored.uploadBytes = (int) (((double) astat.sponsored.uploadBytes) + ue.bytes);
                } else if (ue.type == FeedCategory.NONSPONSORED) { // nonsponsored
                    astat.nonSponsored.uploadBytes = (int) (((double) astat.nonSponsored.uploadBytes) + ue.bytes);
                } else if (ue.type == FeedCategory.REIMBURSEMENT) { // reimbur
                    astat.reimbursement.uploadBytes = (int) (((double) astat.reimbursement.uploadBytes) + ue.bytes);
                } else { // nonreimbur
                    astat.nonReimbursement.uploadBytes = (int) (((double) astat.nonReimbursement.uploadBytes) + ue.bytes);
                }
                if (!this.stats.collecting) {
                    z = false;
                }
                if (z) {
                    this.stats.handler.removeMessages(VpnEvent.FLUSH_STATS.ordinal());
                    this.stats.handler.sendEmptyMessageDelayed(VpnEvent.FLUSH_STATS.ordinal(), 10000);
                }
                if (!this.stats.pendingApps.contains(astat)) {
                    this.stats.pendingApps.add(astat);
                }
                return false;
            case START_STATS_COLLECTION:
                this.stats.flushToUploader();
                // Reposting makes the periodic tick. Clearing collecting afterwards means traffic
                // between ticks no longer schedules its own FLUSH_STATS.
                this.stats.handler.sendMessageDelayed(this.stats.handler.obtainMessage(VpnEvent.START_STATS_COLLECTION.ordinal()), (long) (this.stats.intervalSeconds * 1000));
                this.stats.collecting = false;
                return false;
            case STOP_STATS_COLLECTION:
                this.stats.flushToUploader();
                this.stats.collecting = true;
                return false;
            case FLUSH_STATS:
                this.stats.flushToUploader();
                this.stats.uploader.flush();
                return false;
            default:
                return false;
        }
    }
}
