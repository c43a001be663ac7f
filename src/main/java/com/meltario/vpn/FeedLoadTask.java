package com.meltario.vpn;

import com.meltario.vpn.eligibility.VpnData;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

import app.core.util.CommonUtils;
import app.core.util.Logger;

/**
 * Appends the current user's saved feeds to the uploader's list, then marks the feeds as loaded for
 * that user, also when there was nothing to load. Until then the uploader neither saves nor
 * flushes.
 */
class FeedLoadTask implements Runnable {
    private final StatsUploader uploader;

    FeedLoadTask(StatsUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        String userToken = VpnData.userToken;
        String fileName = uploader.getPendingFeedsKey();
        FileInputStream fin = null;
        try {
            if (uploader.context.getFileStreamPath(fileName).exists()) {
                fin = uploader.context.openFileInput(fileName);
                @SuppressWarnings("unchecked")
                List<StatsUploader.FeedEntry> feeds = (List<StatsUploader.FeedEntry>) new ObjectInputStream(fin).readObject();
                if (feeds != null) {
                    uploader.feeds.addAll(feeds);
                    Logger.info(StatsUploader.tag, "feeds loaded successfully from the disk: " + feeds.size());
                }
            } else {
                Logger.info(StatsUploader.tag, "No pending feeds found on disk.");
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            CommonUtils.closeQuietly(fin);
        }
        uploader.cachedUserId = userToken;
    }
}
