/*
 * Wraps Google Play services' SMS Retriever for one host context that must implement SmsCallback.
 * register stores the context as both context and callback, starts the retriever task, and
 * registers the receiver for SMS_RETRIEVED. unregister clears the callback and context and removes
 * the receiver. canStartRetriever is false while a retrieval is running; unregister, or the
 * receiver on failure or timeout, sets it back to true.
 */
package com.meltario.freeway.android.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;

public class SmsRetriever {

    static final String tag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "SmsReceiver");
    private Context context = null;
    SmsCallback callback = null;
    boolean canStartRetriever = true;
    protected BroadcastReceiver smsReceiver = new SmsBroadcastReceiver(this);

    private void startSmsRetriever() {
        Logger.info(SmsRetriever.tag, "start Sms Retriever called.");
        SmsRetrieverClient client = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(context);
        // Starts the SMS retriever; a matching SMS message is delivered via a broadcast
        // intent with the SMS_RETRIEVED action.
        Task<Void> task = client.startSmsRetriever();

        // Listen for success/failure of the start Task.
        task.addOnSuccessListener(new SmsStartSuccessListener(this));
        task.addOnFailureListener(new SmsStartFailureListener(this));
    }

    public boolean isCanStartRetriever() {
        return canStartRetriever;
    }

    public void unregister() {
        Logger.info(SmsRetriever.tag, "unregister Sms Broadcast Receiver called." + " mContext: " + context + " smsCallback: " + callback);
        canStartRetriever = true;
        // The null check makes a second unregister a no-op, since unregisterReceiver throws for a
        // receiver that is not registered.
        if (context != null) {
            callback = null;
            context.unregisterReceiver(smsReceiver);
            context = null;
        }
    }

    public void register(Context context) {
        Logger.info(SmsRetriever.tag, "register Sms Broadcast Receiver called." + " mContext: " + this.context + " mCanStartSmsRetriever: " + canStartRetriever + " smsCallback: " + callback + " context: " + context);
        if (context != null) {
            canStartRetriever = false;
            this.context = context;
            // The context must implement SmsCallback, or this cast throws after canStartRetriever
            // has already been set to false.
            callback = (SmsCallback) context;
            startSmsRetriever();
            IntentFilter filter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            // Only senders holding the Play services SEND permission can deliver to this receiver,
            // so other apps cannot send it a fake SMS_RETRIEVED intent.
            this.context.registerReceiver(smsReceiver, filter, "com.google.android.gms.auth.api.phone.permission.SEND", null);
        }
    }

    public interface SmsCallback {
        void onOtpReceived(String otp);
    }
}
