/*
 * Runnable that tells the tracker's catalogApi that nothing changed;
 * CountrySupportTracker.postRefresh posts it to its handler.
 */
package com.meltario.freeway.android;

class PostRefreshRunnable implements Runnable {
	final CountrySupportTracker owner;

	PostRefreshRunnable(CountrySupportTracker parent) {
		this.owner = parent;
	}

	@Override
	public void run() {
		this.owner.catalogApi.notifyNoChange();
	}
}
