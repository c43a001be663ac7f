package com.meltario.freeway.android.download;

/**
 * Listener of status changes on download tasks.
 */
public interface DownloadStatusListener {
    /**
     * Receives each new status of a task together with its current progress.
     */
    void onStatusChanged(DownloadProgress progress, DownloadStatus status);
}
