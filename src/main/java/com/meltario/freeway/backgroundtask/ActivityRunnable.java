/*
 * Wraps OfferNotificationManager.runNotificationCheck so it can be run wherever a Runnable is
 * accepted.
 */
package com.meltario.freeway.backgroundtask;

class ActivityRunnable implements Runnable {


    final OfferNotificationManager activity;

    ActivityRunnable(OfferNotificationManager mActivity){
        this.activity = mActivity;
    }

    @Override
    public void run() {
        activity.runNotificationCheck();
    }
}
