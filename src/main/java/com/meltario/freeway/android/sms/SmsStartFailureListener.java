/*
 * Logs why the SMS retriever task failed to start. No retriever state changes here, so
 * canStartRetriever stays false until unregister resets it.
 */
package com.meltario.freeway.android.sms;

import android.support.annotation.NonNull;

import app.core.util.Logger;

import com.google.android.gms.tasks.OnFailureListener;

class SmsStartFailureListener implements OnFailureListener {

    final SmsRetriever retriever;

    SmsStartFailureListener(SmsRetriever retriever) {
        this.retriever = retriever;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Logger.info(SmsRetriever.tag, "Failed to start sms retriever, inspect Exception for more details");
        // Falls back to a fixed text so that logging never dereferences a null exception.
        String logMessage = e != null ? e.getMessage() : "Exception object is null";
        Logger.info(SmsRetriever.tag, logMessage);
    }
}
