package com.meltario.freeway.android.download;

/**
 * Enumeration of download task statuses.
 */
public enum DownloadStatus {
    NOT_STARTED,
    /**
     * Set when a downloaded file already exists, so no connection is made.
     */
    ALREADY_DOWNLOADED,
    DOWNLOADING,
    DOWNLOADED,
    FAILED,
    ALREADY_INSTALLED
}
