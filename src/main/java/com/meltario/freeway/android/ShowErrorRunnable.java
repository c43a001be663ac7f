/*
 * Runnable for one OK dialog: when run, it shows the stored title and message under dialog id 527,
 * or does nothing if no DialogHelper was given.
 */
package com.meltario.freeway.android;

class ShowErrorRunnable implements Runnable {
    final BranchCreditManager owner;
    final DialogHelper host;
    final String title;
    final String message;

    ShowErrorRunnable(BranchCreditManager owner, DialogHelper host, String title, String message) {
        this.owner = owner;
        this.host = host;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        if (this.host != null) {
            this.host.showOkDialog(this.title, this.message, 527);
        }

    }
}
