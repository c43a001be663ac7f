/*
 * Handles the broadcasts sent by the heads-up banner buttons. The do-not-show-again action turns
 * off the active-offer message preference, and both actions cancel the notification whose id they
 * carry.
 */
package com.meltario.freeway.android.headsup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.binding.Injector;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.PreferenceHelper;

public class NotificationActionReceiver extends BroadcastReceiver {

    /**
     * Registers at runtime only on Android Q or later, and from Android 13 on as not exported, so
     * other apps cannot send to it. Each call registers one more receiver instance.
     */
    public static void register(final Context context) {
        if(context == null) {
            return;
        }
        if(AppUtils.isAndroidQOrAbove()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.meltario.do.not.show.again");
            intentFilter.addAction("com.meltario.cancel.notification");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(new NotificationActionReceiver(), intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(new NotificationActionReceiver(), intentFilter);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null && intent.getAction() != null) {
            // The action is matched without regard to case, and only this action changes the
            // preference.
            if("com.meltario.do.not.show.again".equalsIgnoreCase(intent.getAction())) {
                PreferenceHelper preferenceHelper = Injector.get(PreferenceHelper.class);
                preferenceHelper.setBoolean(PreferenceHelper.PrefKey.SHOW_TURN_ACTIVE_OFFER_MSG, false, true);
            }
            // The id defaults to 0 when the extra is missing, and then nothing is cancelled.
            int notificationId = intent.getIntExtra("notificationId", 0);
            if(notificationId > 0) {
                AppUtils.cancelNotification(context, notificationId);
            }
        }
    }
}
