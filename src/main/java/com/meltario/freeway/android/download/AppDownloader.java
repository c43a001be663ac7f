/*
 * Downloads an APK over HTTP into a Download folder under the app's storage path, then opens it
 * with the system package installer. startDownload checks its inputs, stores the URL, package
 * name, context and listener, and starts a DownloadStartThread. connect hands the URL to a
 * Downloader, which calls back onResponse with the reply stream. writeToFile streams the body into
 * a temporary file, reports DOWNLOADING, DOWNLOADED or FAILED through updateStatus, and renames
 * the file to <package>.apk once all bytes arrive. installApk depends on the package name and
 * context that a started download keeps, and the download directory is shared by every instance.
 */
package com.meltario.freeway.android.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Patterns;

import app.core.util.CommonUtils;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class AppDownloader implements Downloader.ResponseListener {

    static final String LOG_TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, AppDownloader.class.getSimpleName());

    /**
     * Static, so each new instance overwrites it for all instances; every file path here is this
     * string with a file name appended, which is why it ends with a slash.
     */
    private static String downloadDir = null;

    /**
     * Byte counts and label sent with every status update; replaced on each reset.
     */
    private DownloadProgress progress;
    private DownloadStatusListener listener;
    /**
     * Created lazily by connect and dropped after a cancel or a finished write, so a later connect
     * builds a fresh one.
     */
    private Downloader connection;
    private DownloadStatus status;

    Context context = null;
    String packageName = null;
    String downloadUrl = null;

    private String storagePath;

    public AppDownloader() {
        this.listener = null;
        this.progress = new DownloadProgress();
        this.status = DownloadStatus.NOT_STARTED;
        this.storagePath = CommonUtils.getStorageDirectoryPath();
        downloadDir = this.storagePath + "/Download/";
        Logger.info(LOG_TAG, "FREEWAY_DOWNLOAD_DIR =>" + downloadDir);
    }

    /**
     * Null or empty input is rejected before the pattern check; otherwise the whole string must
     * match Android's web-URL pattern.
     */
    private boolean isValidUrl(String url) {
        Boolean isValidUrl = false;
        if (!TextUtils.isEmpty(url)) {
            isValidUrl = Patterns.WEB_URL.matcher(url).matches();
        }
        return isValidUrl;
    }

    /**
     * Clears the listener first, so the previous caller gets no further updates once a new
     * download begins.
     */
    private void resetState() {
        Logger.info(LOG_TAG, "Reset all instances to clear on going installation if any.");
        this.clearListener();
        progress = new DownloadProgress();
        status = DownloadStatus.NOT_STARTED;
        packageName = null;
        downloadUrl = null;
        context = null;
    }

    private void startDownloadThread() {
        DownloadStartThread downloadStartThread = new DownloadStartThread(this);
        downloadStartThread.start();
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * A leftover temporary file means an interrupted download: it is deleted and false is
     * returned, even if a finished .apk also exists.
     */
    final boolean isAlreadyDownloaded(String appPackageName) {
        if (!TextUtils.isEmpty(appPackageName)) {

            // If downloaded temporary file found delete it.
            String tempFilename = appPackageName + "-70656e64696e67.apk";
            File tempFile = new File(downloadDir + tempFilename);

            if (tempFile.exists()) {
                Logger.info(LOG_TAG, "App for appPackageName: " + appPackageName + " is not fully downloaded so deleting it.");
                tempFile.delete();
            } else {
                String apkFilename = appPackageName + ".apk";
                File apkFile = new File(downloadDir + apkFilename);
                if (apkFile.exists()) {
                    Logger.info(LOG_TAG, "App for appPackageName: " + appPackageName + " is already downloaded.");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes only the finished <package>.apk, not the temporary file; returns false for an empty
     * name, a missing file or a failed delete.
     */
    private boolean deleteDownloadedFile(String appPackageName) {
        boolean isFileDeleted = false;
        if (!TextUtils.isEmpty(appPackageName)) {
            String apkFilename = appPackageName + ".apk";
            File apkFile = new File(downloadDir + apkFilename);

            if (apkFile.exists()) {
                isFileDeleted = apkFile.delete();
                Logger.info(LOG_TAG, "Deletion for downloaded file: " + apkFilename + " for appPackageName: " + appPackageName + " " + (isFileDeleted ? "is succeeded." : "is failed"));
            } else {
                Logger.info(LOG_TAG, "File: " + apkFilename + " for appPackageName: " + appPackageName +  " does not exist.");
            }
        }
        return isFileDeleted;
    }

    /**
     * Stops the connection and also deletes the finished .apk of the current package.
     */
    public void cancel() {
        this.cancelDownload(true);
    }

    /**
     * An existing Downloader is reused; this instance is passed as its response listener, so the
     * reply arrives in onResponse.
     */
    final void connect(String downloadUrl) {
        if(connection == null) {
            connection = new Downloader();
        }
        connection.send(downloadUrl, "GET", this);
    }

    private void ensureDownloadDir() {
        File folder = new File(downloadDir);
        if (!folder.isDirectory()) {
            folder.mkdir();
        }
    }

    public void setListener(DownloadStatusListener instance) {
        this.listener = instance;
    }

    /**
     * All four arguments are required and the URL must pass isValidUrl. State is reset first, so
     * even a rejected call drops the previous listener, URL and context. Returns true when the
     * thread was started, not when the download succeeds.
     */
    public boolean startDownload(String downloadUrl, String packageName, Context context, DownloadStatusListener instance) {
        this.resetState();
        Logger.info(LOG_TAG, "Called startDownloadForApp with params => downloadUrl: " + downloadUrl + " appPackageName: " + packageName + " context available: " + (context != null)  + " instance available: " + (instance != null));
        boolean isStarted = false;
        if (isValidUrl(downloadUrl) && !TextUtils.isEmpty(packageName) && context != null && instance != null) {
            if (this.storagePath != null) {
                this.setListener(instance);

                this.downloadUrl = downloadUrl;
                this.packageName = packageName;
                this.progress.setLabel(packageName);
                this.context = context;

                this.startDownloadThread();
                isStarted = true;
            } else {
                Logger.info(LOG_TAG, "Can't start Download because of External storage path not available.");
            }
        } else {
            Logger.info(LOG_TAG, "Can't start installation progress because of missing params: downloadUrl: " + downloadUrl + " appPackageName: " + packageName + " context available: " + (context != null)  + " instance available: " + (instance != null));
        }
        return isStarted;
    }

    /**
     * Builds the path from the stored package name and uses the stored context, so it works only
     * after a successful startDownload and before the next reset.
     */
    public void installApk() {
        final String filename = packageName + ".apk";
        Intent intentAPK = new Intent(Intent.ACTION_VIEW);

        /* Content URI on Android N and later, file URI before */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the host app's package name plus ".fileprovider", which must match
            // a FileProvider the app declares.
            intentAPK.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName()
                            + ".fileprovider", new File(downloadDir + filename)),
                    "application/vnd.android.package-archive");
            intentAPK.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // lets the installer read the content URI
        } else {
            intentAPK.setDataAndType(Uri.parse("file:///" + downloadDir + filename),
                    "application/vnd.android.package-archive");
        }

        context.startActivity(intentAPK);
    }

    /**
     * Passing false keeps any finished .apk; onResponse does this when a reply has no length or no
     * stream.
     */
    public void cancelDownload(boolean deleteDownloadedFile) {
        Logger.info(LOG_TAG, "cancelAppDownload called.");
        if (connection != null) {
            Logger.info(LOG_TAG, "cancelAppDownload: close ongoing connection");
            connection.disconnect();
            connection = null;
        }
        if (deleteDownloadedFile) {
            this.deleteDownloadedFile(this.packageName);
        }
    }

    /**
     * Only a 200 reply with a positive length and a stream is written to disk. For example, a 404
     * with length 120 has its body read for the log and reports FAILED, while a 404 with length 0
     * takes the last branch instead.
     */
    @Override
    public void onResponse(InputStream inputStream, int httpStatusCode, int contentLength) {
        Logger.info(LOG_TAG, "responseData callback: inputStream available: " + (inputStream != null) + " httpStatusCode: " + httpStatusCode + " contentLength: " + contentLength);
        if (contentLength > 0 && inputStream != null) {
            if (httpStatusCode == HttpURLConnection.HTTP_OK) {

                // The package name is read once here, and the empty check covers a reset that
                // cleared it while the reply was arriving.
                String appPackageName = this.packageName;
                if (!TextUtils.isEmpty(appPackageName)) {
                    this.progress.setTotalBytes(contentLength);
                    writeToFile(inputStream, contentLength, appPackageName);
                } else {
                    Logger.info(LOG_TAG, "Failed to download app because app package name reset");
                    this.updateStatus(DownloadStatus.FAILED);
                }
            } else {
                String responseData = this.readResponseBody(inputStream);
                Logger.info(LOG_TAG, "Failed to download app with reason=>  httpStatusCode: " + httpStatusCode + " errorMessage: " + responseData);
                this.updateStatus(DownloadStatus.FAILED);
            }
        } else {
            // No length to count the download against (a chunked reply) or no stream: it ends
            // here, as a failure.
            this.cancelDownload(false);
            this.updateStatus(DownloadStatus.FAILED);
        }
    }

    /**
     * Lines are joined with no separators; any exception leaves the result null, which then shows
     * as "null" in the log.
     */
    private String readResponseBody(final InputStream inputStream) {
        String responseData = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder out = new StringBuilder();
            String inputStr;
            while ((inputStr = reader.readLine()) != null) {
                out.append(inputStr);
            }
            responseData = out.toString();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseData;
    }

    /**
     * Writes into the package name plus the temporary suffix and renames to <package>.apk only
     * after the loop, so a partial file never sits under the final name. Old copies of both files
     * are removed first.
     */
    private void writeToFile(InputStream inputStream, int contentLength, String appPackageName) {
        String filename = null;
        String tempFilename = null;
        FileOutputStream outputStream = null;
        try {
            this.ensureDownloadDir();

            filename = this.packageName + ".apk";
            File apkFile = new File(downloadDir + filename);

            if (apkFile.exists()) {
                apkFile.delete();
            }

            tempFilename = this.packageName + "-70656e64696e67.apk";
            File tempFile = new File(downloadDir + tempFilename);
            if (tempFile.exists()) {
                tempFile.delete();
            }

            outputStream = new FileOutputStream(tempFile);
            byte buffer[] = new byte[4096];
            // Downloaded byte count at the last listener update.
            long progressUpdaterCnt = 0;
            int numRead;
            while ((numRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, numRead);
                this.progress.addProgress(numRead);
                Logger.info(LOG_TAG, "writeInputStreamToFile: App Downloading for packageName: " + appPackageName + " mTotalBytesDownloaded/mTotalBytesToDownload => [" + this.progress.downloadedBytes + "/" + this.progress.totalBytes + "]");
                // Notify the listener every 512 KB and once the download is complete
                if (this.progress.downloadedBytes - progressUpdaterCnt >= 524288L || this.progress.downloadedBytes == this.progress.totalBytes) {
                    // Measured from the last update, not from multiples of 512 KB. With full
                    // 4096-byte reads, the 128th read reaches 524288 bytes; a 1,000,000-byte file
                    // notifies at 524288 and again at 1,000,000.
                    progressUpdaterCnt = this.progress.downloadedBytes;
                    updateStatus(DownloadStatus.DOWNLOADING);
                }
            }
            outputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a caught IOException. Success is decided only by comparing byte
            // counts, so a stream that ended early or failed midway reports FAILED and leaves the
            // temporary file in place.
            CommonUtils.closeQuietly(outputStream);
            try {
                if (this.progress.totalBytes == this.progress.downloadedBytes) {
                    Logger.info(LOG_TAG, "writeInputStreamToFile: For packageName: " + appPackageName + "App downloaded successfully.");
                    AppUtils.renameFile(tempFilename, filename, downloadDir);
                    updateStatus(DownloadStatus.DOWNLOADED);
                } else {
                    Logger.info(LOG_TAG, "writeInputStreamToFile: For packageName: " + appPackageName + "App Failed to download.");
                    updateStatus(DownloadStatus.FAILED);
                }
                inputStream.close();
                // The connection is closed and dropped so the next connect creates a new
                // Downloader.
                if (this.connection != null) {
                    this.connection.disconnect();
                    this.connection = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener is copied to a local first, so a clearListener from another thread between the
     * null check and the call cannot cause a null dereference.
     */
    void updateStatus(DownloadStatus status) {
        this.status = status;
        DownloadStatusListener listener = this.listener;
        if (listener != null) {
            listener.onStatusChanged(this.progress, status);
        }
    }

    /**
     * Deletes only when the name matches the current download, ignoring case.
     */
    public void deleteForPackage(String appPackageName) {
        if (this.packageName.equalsIgnoreCase(appPackageName)) {
            this.deleteDownloadedFile(appPackageName);
        }
    }
}
