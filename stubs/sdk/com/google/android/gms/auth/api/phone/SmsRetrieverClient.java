// Stand-in for Google Play services' SMS Retriever client. startSmsRetriever records the start and
// succeeds; the message itself reaches the app when the device broadcasts
// com.google.android.gms.auth.api.phone.SMS_RETRIEVED (with EXTRA_STATUS and EXTRA_SMS_MESSAGE),
// which the app's own receiver listens for.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public class SmsRetrieverClient {
    static int startCount;
    final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context;
    }

    public Task<Void> startSmsRetriever() {
        synchronized (SmsRetrieverClient.class) {
            startCount++;
        }
        return new Task<Void>(null, null);
    }
}
