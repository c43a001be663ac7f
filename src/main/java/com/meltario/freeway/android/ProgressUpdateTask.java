/*
 * Refreshes the install dialog's progress view from the current download session and decides the
 * next step. It returns early and turns sponsored install tracking off when there is no session,
 * the dialog is not on its progress step, status or progress data is missing, or the dialog is no
 * longer showing. A finished download goes straight to the APK installer when unknown-source
 * installs are allowed, otherwise the intro step is shown. A failed download dismisses the dialog,
 * and tracking stays on only while neither case applies.
 */
package com.meltario.freeway.android;

import app.core.util.Logger;

import com.meltario.freeway.android.common.InstallerStore;
import com.meltario.freeway.android.download.DownloadProgress;
import com.meltario.freeway.android.download.DownloadStatus;

class ProgressUpdateTask implements Runnable {
    final AppInstallDialogHandler dialog;

    ProgressUpdateTask(AppInstallDialogHandler dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        SessionInfo currentDownloadInfo = dialog.downloadInfo;
        if (currentDownloadInfo == null || dialog.dialogStep != InstallGuideDialog.DialogType.PROGRESS) {
            Logger.info(AppInstallDialogHandler.logTag, "Can not update progress. downloadInfo is null: " + (currentDownloadInfo == null) + " , dialog type: " + dialog.dialogStep);
            SponsoredAppInstallTracker.getInstance().setEnabled(false);
            return;
        }

        DownloadStatus callbackArg = currentDownloadInfo.getCallback();
        DownloadProgress progress = currentDownloadInfo.getResult();
        if (callbackArg == null || progress == null) {
            Logger.info(AppInstallDialogHandler.logTag, "Can not update progress. app installation state is null: " + (callbackArg == null) + " , progress data is null: " + (progress == null));
            SponsoredAppInstallTracker.getInstance().setEnabled(false);
            return;
        }

        if (!dialog.isDialogShowing()) {
            Logger.info(AppInstallDialogHandler.logTag, "dialog is dismissed so calling cancel downloading");
            // Once the dialog is gone the view is not updated; control passes to startInstallWatch
            // instead.
            dialog.startInstallWatch();
            SponsoredAppInstallTracker.getInstance().setEnabled(false);
            return;
        }

        int percent = progress.percent;
        dialog.dialog.populate(currentDownloadInfo);

        // tracking stays on only while the download is still in progress
        boolean trackingEnabled = true;
        // Done means the file was already present, or the status is DOWNLOADED at 100 percent;
        // DOWNLOADED at 99 keeps tracking on and waits for a later run.
        if (callbackArg == DownloadStatus.ALREADY_DOWNLOADED || (percent == 100 && callbackArg == DownloadStatus.DOWNLOADED)) {
            if (AppUtils.canInstallUnknownApps(dialog.activity)) {
                dialog.dialogStep = InstallGuideDialog.DialogType.DOWNLOAD;
                dialog.dismissDialog();
                // onInstallStarted is reported only for a fresh download, not for an
                // ALREADY_DOWNLOADED file.
                if (callbackArg == DownloadStatus.DOWNLOADED)
                    dialog.onInstallStarted(InstallerStore.meltario);
                // The session is recorded under its region before the installer starts.
                dialog.pendingInstalls.put(dialog.downloadInfo.getRegion(), dialog.downloadInfo);
                dialog.installWatcher.installApk();
            } else
                dialog.showDialog(InstallGuideDialog.DialogType.INTRO);
            trackingEnabled = false;
        } else if (callbackArg == DownloadStatus.FAILED) {
            dialog.dismissDialog();
            trackingEnabled = false;
        }
        SponsoredAppInstallTracker.getInstance().setEnabled(trackingEnabled);
    }
}
