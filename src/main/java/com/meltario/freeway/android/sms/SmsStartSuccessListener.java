/*
 * Logs that the retriever task started. The code itself arrives later through the SMS_RETRIEVED
 * broadcast that SmsBroadcastReceiver handles.
 */
package com.meltario.freeway.android.sms;

import app.core.util.Logger;

import com.google.android.gms.tasks.OnSuccessListener;

class SmsStartSuccessListener implements OnSuccessListener<Void> {

    final SmsRetriever retriever;

    SmsStartSuccessListener(SmsRetriever retriever) {
        this.retriever = retriever;
    }

    @Override
    public void onSuccess(Void aVoid) {
        Logger.info(SmsRetriever.tag ,"Successfully started sms retriever, expect broadcast intent");
    }
}
