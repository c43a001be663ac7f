package com.meltario.freeway.android;

/**
 * Cancels the install watcher's download (closing its connection) on its own thread instead of
 * the caller's.
 */
class ServiceStarterThread extends Thread {
	final AppInstallDialogHandler owner;

	ServiceStarterThread(AppInstallDialogHandler parent) {
		this.owner = parent;
	}

	@Override
	public void run() {
		this.owner.installWatcher.cancel();
	}
}
