/*
 * Reacts to an error or failure message. A hard error logs out at once. Otherwise an error dialog
 * is shown whose button leads to logout, with a direct logout as the fallback when the activity
 * has no dialog manager.
 */
package com.meltario.freeway.android;

import android.content.Context;

import app.resources.ResourceIds;

import com.meltario.freeway.android.analytics.MetricsTracker;

class ErrorHandlingTask implements Runnable {
    final BaseFreewayApplication2 host;
    final boolean error;
    final Context context;
    final String message;
    ErrorHandlingTask(BaseFreewayApplication2 host, boolean isError, Context context, String message) {
        this.host = host;
        this.error = isError;
        this.context = context;
        this.message = message;
    }
    @Override
    public void run() {
        // currentActivity must be set here; only its dialogManager may be null.
        DialogHelper dialog = BaseFreewayApplication2.currentActivity.dialogManager;
        // Every logout path sets finishBroadcastEnabled before calling logout or logoutForReason,
        // so the flag is already true while logout runs.
        if (error) {
            BaseFreewayApplication2.finishBroadcastEnabled = true;
            host.logout(BaseFreewayApplication2.currentActivity);
        } else if (dialog != null) {
            // RetryClickListener gets this task to reach host, and the DialogHelper to dismiss the
            // dialog. The same 505 passed here is passed to dismissDialog there, pairing the two
            // calls.
            dialog.showTwoButtonDialog(context.getResources().getString(ResourceIds.dialog_heading_error),
                    message, context.getResources().getString(ResourceIds.dialog_button_text_ok),
                    new RetryClickListener(this, dialog), null, null,
                    505);
        } else {
            BaseFreewayApplication2.finishBroadcastEnabled = true;
            host.logoutForReason(BaseFreewayApplication2.currentActivity, MetricsTracker.ActivationMode.API);
        }
    }
}
