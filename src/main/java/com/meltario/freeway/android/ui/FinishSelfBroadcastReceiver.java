/*
 * Broadcast receiver tied to one activity that finishes it when an intent with one fixed action
 * string arrives; any other action is ignored.
 */
package com.meltario.freeway.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishSelfBroadcastReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    FinishSelfBroadcastReceiver(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    public void onReceive(Context context, Intent intent) {
        // The literal is on the left, so a null action gives false rather than an exception.
        if ("com.meltario.freeway.android.action.finish.self_freeway_2.0.mobifonego".equals(intent.getAction())) {
                this.activity.finish();
        }
    }
}
