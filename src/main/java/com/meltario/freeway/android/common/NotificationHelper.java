/*
 * Builds and posts a system notification in one call. show takes a fresh id from a shared atomic
 * counter and passes it to buildNotification. That method attaches an optional title, text, icon
 * and tap intent, and makes the notification either ongoing or auto-cancelling. It then posts it
 * through NotificationManager and returns it to the caller.
 */
package com.meltario.freeway.android.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.meltario.freeway.android.SdkConfig;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHelper {
    /**
     * Starts at 555 and is read with incrementAndGet, so the first id issued is 556. Concurrent
     * calls get distinct ids, so each call posts a new notification instead of replacing an
     * earlier one.
     */
    private static final AtomicInteger notificationIds = new AtomicInteger(555);

    public static Notification show(Context context, int smallIconDrawableId, String title, String text, String intent, boolean isAutoCancellable) {
        return buildNotification(context, smallIconDrawableId, title, text, notificationIds.incrementAndGet(), intent, isAutoCancellable);
    }

    private static Notification buildNotification(Context context, int smallIconDrawableId, String title, String text, final int notificationId, String intent, boolean isAutoCancellable) {
        PendingIntent pendingIntent = null;
        // A null action leaves the notification with no tap intent. Otherwise the redirect is an
        // implicit intent matched only by its action.
        if (intent != null) {
            Intent redirect = new Intent();
            redirect.setAction(intent);
            redirect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT means a later call with the same action
            // reuses and updates the existing PendingIntent rather than creating another.
            pendingIntent = PendingIntent.getActivity(context, 0, redirect, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, SdkConfig.notificationAction);
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(text)) {
            builder.setContentText(text);
        }
        // Callers pass -1 to skip setting a small icon.
        if (smallIconDrawableId != -1) {
            builder.setSmallIcon(smallIconDrawableId);
        }
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        // The two flags are always opposite. A cancellable notification is cleared when tapped;
        // otherwise it stays ongoing and cannot be swiped away.
        builder.setOngoing(!isAutoCancellable);
        builder.setAutoCancel(isAutoCancellable);
        Notification notification = builder.build();
        if (notification != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);
        }
        return notification;
    }
}
