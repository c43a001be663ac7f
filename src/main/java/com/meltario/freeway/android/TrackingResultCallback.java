package com.meltario.freeway.android;

import com.meltario.freeway.android.common.InstallerStore;
import com.meltario.freeway.android.download.DownloadProgress;
import com.meltario.freeway.android.download.DownloadStatus;
import com.meltario.freeway.android.download.DownloadStatusListener;

/**
 * Forwards download progress to the install dialog's session and the sponsored-install tracker. A
 * failure is reported as an install from the meltario store, which sends the installing events.
 */
class TrackingResultCallback implements DownloadStatusListener {
	final AppInstallDialogHandler owner;

	TrackingResultCallback(AppInstallDialogHandler parent) {
		this.owner = parent;
	}

	@Override
	public void onStatusChanged(DownloadProgress progress, DownloadStatus status) {
		// Progress is only shown and tracked while a dialog exists. The failure fallback below
		// still runs without one.
		if (this.owner.dialog !=
				null) {
			SponsoredAppInstallTracker.getInstance().recordDownloadProgress(
					progress.downloadedBytes, progress.totalBytes,
					this.owner.downloadInfo.getProductName(),
					this.owner.downloadInfo.getStatusCode(),
					this.owner.downloadInfo.getDescription());

			this.owner.downloadInfo.setResult(progress);
			this.owner.downloadInfo.setCallback(status);

			// Removing before re-posting keeps at most one update pending. A burst of progress
			// events then produces a single refresh 100 ms after the last one.
			this.owner.mainHandler.removeCallbacks(this.owner.timeoutTask);
			this.owner.mainHandler.postDelayed(this.owner.timeoutTask,
					100L);
		}
		// Checked outside the dialog guard so a failed download is always reported.
		if (status == DownloadStatus.FAILED) {
			this.owner.onInstallStarted(InstallerStore.meltario);
		}
	}
}
