package com.meltario.freeway.android;

/**
 * Starts the install watcher on its own thread instead of the caller's.
 */
class ServiceStarterThread extends Thread {
	final AppInstallDialogHandler owner;

	ServiceStarterThread(AppInstallDialogHandler parent) {
		this.owner = parent;
	}

	@Override
	public void run() {
		this.owner.installWatcher.startWatching();
	}
}
