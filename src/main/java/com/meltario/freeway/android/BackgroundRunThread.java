/*
 * Calls the given DenominationManager's fetchDenominations on its own thread once started.
 */
package com.meltario.freeway.android;

class BackgroundRunThread extends Thread {
    final DenominationManager manager;

    BackgroundRunThread(final DenominationManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.fetchDenominations();
    }
}
