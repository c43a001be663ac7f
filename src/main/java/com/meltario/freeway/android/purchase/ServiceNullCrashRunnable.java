/*
 * Runs on the UI thread to show an error dialog through the given DialogHelper, then reports the
 * service-null error with the original throwable attached.
 */
package com.meltario.freeway.android.purchase;

import app.resources.ResourceIds;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.analytics.ErrorReporter;

/**
 * Shows an error dialog and reports that the billing service is null.
 */
class ServiceNullCrashRunnable implements Runnable {
    private final PurchaseHandler handler;
    private final DialogHelper callback;
    private final Throwable error;

    ServiceNullCrashRunnable(final PurchaseHandler handler, final DialogHelper callback,
            final Throwable error){
        this.handler = handler;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        // With no DialogHelper, neither the dialog nor the error report happens.
        if (this.callback != null) {

            final String heading = AppUtils.getStringResource(ResourceIds.dialog_heading_error);
            final String message = AppUtils.getStringResource(ResourceIds.service_null_message);

            this.callback.showOkDialog(heading, message, 502);

            // The report is sent after showOkDialog returns, using the service_null_message and
            // error_cause_purchase_service_null_crash resource ids.
            ErrorReporter.getInstance().reportError(
                    ResourceIds.service_null_message,
                    ResourceIds.error_cause_purchase_service_null_crash,
                    new Object[] {this.error});
        }
    }
}
