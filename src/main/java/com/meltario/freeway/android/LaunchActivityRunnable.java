/*
 * Restarts the given activity by starting an intent for its own class with
 * FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing instance in its task are closed.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.content.Intent;

class LaunchActivityRunnable implements Runnable {

    final UnknownSourceTimerTask owner;

    final Activity activity ;

    LaunchActivityRunnable(UnknownSourceTimerTask parent, Activity activity) {
        this.owner = parent;
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent i = new Intent(activity, activity.getClass());
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }
}
