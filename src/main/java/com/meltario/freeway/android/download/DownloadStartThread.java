/*
 * Checks whether an AppDownloader task should start, on a background thread. It first cancels the
 * task's download, then validates the task's package name, URL and context. It then reports the
 * app as already installed or already downloaded, or connects to the download URL.
 */
package com.meltario.freeway.android.download;

import android.content.Context;
import android.text.TextUtils;

import app.core.util.Logger;

import com.meltario.freeway.android.AppUtils;

class DownloadStartThread extends Thread {

    /**
     * The task whose fields this thread reads and whose status it updates.
     */
    final AppDownloader task;

    /**
     * Initialize thread for executing a download task.
     *
     * @param downloader a download task ready for execution.
     */
    DownloadStartThread(AppDownloader downloader) {
        task = downloader;
    }

    @Override
    public void run() {
        // Runs before any check, so it also happens when the thread returns early.
        task.cancelDownload(false);
        String appPackageName = task.packageName;
        String appDownloadUrl = task.downloadUrl;
        Context appContext = task.context;
        // A missing package, URL or context only logs and returns, without any status update.
        if (TextUtils.isEmpty(appPackageName) || TextUtils.isEmpty(appDownloadUrl) || appContext == null) {
            Logger.info(AppDownloader.LOG_TAG, "Could not start installation => appPackageName: " + appPackageName +
                    " appDownloadUrl: " + appDownloadUrl + " appContext available: " + (appContext != null));
            return;
        }
        // An installed app reports ALREADY_INSTALLED. Otherwise an already downloaded package
        // reports ALREADY_DOWNLOADED, and only when neither applies is the URL connected.
        boolean isAppInstalled = AppUtils.isAppInstalled(appContext, appPackageName);
        if (!isAppInstalled) {
            boolean isAlreadyDownloaded = task.isAlreadyDownloaded(appPackageName);
            if (isAlreadyDownloaded) {
                Logger.info(AppDownloader.LOG_TAG, "App with package name [" + appPackageName + "] is already downloaded.");
                task.updateStatus(DownloadStatus.ALREADY_DOWNLOADED);
                return;
            }
            task.connect(appDownloadUrl);
        } else {
            Logger.info(AppDownloader.LOG_TAG, "App with package name [" + appPackageName
                    + "] is already installed so no need to start installation.");
            task.updateStatus(DownloadStatus.ALREADY_INSTALLED);
        }
    }
}
