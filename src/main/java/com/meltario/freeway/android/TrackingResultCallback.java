package com.meltario.freeway.android;

import com.meltario.freeway.android.common.InstallerStore;
import com.meltario.freeway.android.download.DownloadProgress;
import com.meltario.freeway.android.download.DownloadStatus;
import com.meltario.freeway.android.download.DownloadStatusListener;

/**
 * Forwards download progress to the install dialog and the sponsored-install tracker. On failure
 * it falls back to the meltario installer store.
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
					this.owner.dialog.getOfferId(),
					this.owner.dialog.getPackageName(),
					this.owner.dialog.getAppName());

			this.owner.dialog.setProgress(progress);
			this.owner.dialog.setStatus(status);

			// Removing before re-posting keeps at most one update pending. A burst of progress
			// events then produces a single refresh 100 ms after the last one.
			this.owner.mainHandler.removeCallbacks(this.owner.updateRunnable);
			this.owner.mainHandler.postDelayed(this.owner.updateRunnable,
					100L);
		}
		// Checked outside the dialog guard so a failed download is always retried through the
		// meltario store.
		if (status == DownloadStatus.FAILED) {
			this.owner.installFrom(InstallerStore.meltario);
		}
	}
}
