/*
 * Reads a Java-serialized List from the private file pending_usage_feeds, the same file name
 * UsageUploader saves its unsent feeds under, and appends its elements to the owner's
 * pendingFeeds. Feeds already queued in memory are kept, not replaced. A missing file or a null
 * list only logs. Any read or cast failure is logged and adds nothing, and the stream is closed in
 * every case.
 */
package com.meltario.vpn;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

import app.core.util.CommonUtils;
import app.core.util.Logger;

class PendingFeedsLoader implements Runnable {
    final UsageStatsUploader owner;

    PendingFeedsLoader(UsageStatsUploader owner) {
        this.owner = owner;
    }

    public void run() {
        FileInputStream fileStream = null;
        try {
            if (this.owner.context.getFileStreamPath("pending_usage_feeds").exists()) {
                fileStream = this.owner.context.openFileInput("pending_usage_feeds");
                List list = (List) new ObjectInputStream(fileStream).readObject();
                if (list != null) {
                    this.owner.pendingFeeds.addAll(list);
                    Logger.info(UsageStatsUploader.TAG, "feeds loaded successfully from the disk");
                } else {
                    Logger.info(UsageStatsUploader.TAG, "feeds can't be loaded from the disk");
                }
            } else {
                Logger.info(UsageStatsUploader.TAG, "No pending feeds found on disk.");
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            CommonUtils.closeQuietly(fileStream);
        }
    }
}
