/*
 * Shows one ongoing status notification whose icon and title say whether traffic is sponsored,
 * through a single shared instance. The first notification shown sets up the notification manager
 * and a click intent that later calls reuse. Every later show cancels the old notification and
 * posts again under the same id, and cancelNotification removes it and resets the state.
 */
package com.meltario.freeway.android;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import app.ui.res.R;

public class NotificationHelper2 {
    @SuppressLint({"StaticFieldLeak"})
    private static NotificationHelper2 instance;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private NotificationManager notificationManager = null;
    /**
     * A fixed id, so each post replaces the previous notification and cancel removes it.
     */
    private int notificationId = 123456;
    private PendingIntent contentIntent = null;
    /**
     * Starts true, so the first non-sponsored request is not skipped.
     */
    private boolean showingSponsored = true;

    public static NotificationHelper2 getInstance(Context context)
    {

        // The stored context is replaced on every call, even when the instance already exists.
        appContext = context;
        if (instance == null)
        {

            instance = new NotificationHelper2();
        }
        return instance;
    }

    private NotificationHelper2()
    {

    }

    public void cancelNotification()
    {
        if (notificationManager != null)
        {
            notificationManager.cancel(notificationId);
        }
        // Resetting to true lets the next non-sponsored request post again.
        showingSponsored = true;
    }

    public void showNotification(boolean hasSponLogo)
    {

        // Skips only a repeated non-sponsored request; repeated sponsored requests are posted
        // again.
        if (showingSponsored == hasSponLogo && !hasSponLogo)
        {
            return;
        }

        showingSponsored = hasSponLogo;

        if (notificationManager == null)
        {
            Intent intent = new Intent();
            // The click intent is empty, and its request code is the current time truncated to an
            // int.
            contentIntent = PendingIntent.getActivity(appContext, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        else
        {
            notificationManager.cancel(notificationId);
        }

        @SuppressLint("RestrictedApi") NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext, SdkConfig.notificationAction);

        // Ongoing and not auto-cancelled, so the notification stays until cancelNotification
        // removes it.
        mBuilder.setSmallIcon(hasSponLogo ? R.drawable.sponsored_orange : R.drawable.sponsored_gray)
                .setContentTitle(hasSponLogo ? appContext.getResources().getString(R.string.sponsored) : appContext.getResources().getString(R.string.non_sponsored))
                .setContentIntent(contentIntent)
                .setAutoCancel(false)
                .setOngoing(true);

        notificationManager.notify(notificationId, mBuilder.build());
    }
}
