/*
 * Timer tick that checks whether the app may install from unknown sources; once it may, the tick
 * cancels the owner's timer and posts a LaunchActivityRunnable to bring the activity back. A
 * missing or finishing activity also cancels the timer. While pollTimer exists, retryCount grows
 * by 500 per tick and stops the timer at 300000, that is after 600 ticks.
 */
package com.meltario.freeway.android;

import android.app.Activity;

import app.core.util.Logger;

import java.util.TimerTask;

class UnknownSourceTimerTask extends TimerTask {

	final AppInstallDialogHandler owner;

	UnknownSourceTimerTask(AppInstallDialogHandler parent) {
		this.owner = parent;

	}

	@Override
	public void run() {
		Logger.info(AppInstallDialogHandler.logTag, "trackUnknownSource=> timer called");
		Activity activity = this.owner.activity;
		if (activity != null && !activity.isFinishing()) {
			boolean isNonPlayAppAllowed = AppUtils.canInstallUnknownApps(activity);
			if (isNonPlayAppAllowed) {
				Logger.info(AppInstallDialogHandler.logTag, "trackUnknownSource=> isNonPlayAppAllowed is true so cancel Timer");
				this.owner.cancelTimer();
				// Posting to mainHandler moves startActivity off the timer's thread.
				this.owner.mainHandler.post(new LaunchActivityRunnable(this, activity));
			}
		} else {
			Logger.info(AppInstallDialogHandler.logTag, "trackUnknownSource=> activity is not exist so cancel Timer");
			this.owner.cancelTimer();
		}
		if (owner.pollTimer != null) {
			owner.retryCount = (int)(owner.retryCount + 500L);
			if (owner.retryCount >= 300000L) {
				Logger.info(AppInstallDialogHandler.logTag, "trackUnknownSource=> Total Elapsed time Exceeded tracking limit, So Cancelling timer.");
				this.owner.cancelTimer();
			}
		}
	}
}
