/*
 * Restores usage feeds saved on disk into a UsageUploader when run. It reads one serialized List
 * of UsageUploader.UsageFeed from the app-private file pending_usage_feeds and appends every entry
 * to the uploader's pendingFeeds, keeping entries already there. A missing file, a null list or
 * any exception is only logged, and the stream is closed in every case.
 */
package com.meltario.vpn;

import app.core.util.CommonUtils;
import app.core.util.Logger;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

class FeedLoader implements Runnable {

	@Override
	public void run() {

		FileInputStream fin = null;

		try {

			// Checking first keeps a missing file from surfacing as an exception from
			// openFileInput.
			boolean fileExists = feedStore.context
					.getFileStreamPath("pending_usage_feeds").exists();

			if (fileExists) {

				fin = feedStore.context.openFileInput("pending_usage_feeds");

				ObjectInputStream objIn = new ObjectInputStream(fin);

				@SuppressWarnings("unchecked")
				List<UsageUploader.UsageFeed> feeds = (List<UsageUploader.UsageFeed>) objIn
						.readObject();

				if (feeds != null) {

					feedStore.pendingFeeds.addAll(feeds);

					Logger.info(UsageUploader.TAG, "feeds loaded successfully from the disk");
				} else {

					Logger.info(UsageUploader.TAG, "feeds can't be loaded from the disk");
				}
			} else {

				Logger.info(UsageUploader.TAG, "No pending feeds found on disk.");
			}

		} catch (Exception e) {

			Logger.logException(e);
		} finally {

			CommonUtils.closeQuietly(fin);
		}
	}

	FeedLoader(UsageUploader sourceManager) {

		this.feedStore = sourceManager;
	}

	private final UsageUploader feedStore;
}
