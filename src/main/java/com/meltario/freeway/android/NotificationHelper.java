/*
 * Builds and posts local notifications that reopen the app through a PendingIntent with a back
 * stack. showNotification builds a sponsored notification for a campaign, derives a numeric ID
 * from the reward and campaign IDs, and posts it. Both build methods start from the class of
 * BaseFreewayApplication2.currentActivity when there is one, wrap the intent with
 * createPendingIntent, and share createBuilder. createBuilder sets the icon, texts, auto-cancel
 * and big-text style, then adds heads-up settings when asked.
 */
package com.meltario.freeway.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import java.math.BigInteger;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.ui.BaseActivity;

public class NotificationHelper implements Injector.Component {
    private final static String LOG_TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "MeltarioNotificationHandler");
    /**
     * Re-fetched and overwritten on each postNotification call.
     */
    private NotificationManager notificationManager;
    public enum NotificationStyle {
        HEADS_UP_NOTIFICATION, TRAY_NOTIFICATION
    }

    private final int notificationId = 864211;
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Injector.Component hook; nothing is set up here, because the context comes from the
     * constructor.
     */
    @Override
    public void initialize() {
    }

    /**
     * A null campaign gives campaign id "0". isSponsored is true, so the isReward extra is false.
     * The title argument becomes the content title, and body becomes the content and big text.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)


    public void showNotification(CatalogData.Campaign campaign, int rewardId, String title,
                                 String body, NotificationStyle type) {

        final Notification notification = buildNotificationWithExtras(context,
                "com.meltario.sponsered.open.launcher.activity_freeway_2.0.mobifonego",
                title
                , body, String.valueOf(campaign != null ? campaign.getFirstContent().getId() : 0),
                true,
                AppUtils.getAppIconRes(), type);


        // The ID is built by joining decimal strings. rewardId 7 with campaign 42 gives 742; a
        // special campaign gives 7864211. A result past int range keeps its low 32 bits,
        // e.g. rewardId 12345 gives "12345864211".
        String notificationId = rewardId + "";
        if (campaign == null || campaign.isSpecial() == true || campaign.getId() <= 0) {
            notificationId += this.notificationId;
        } else {
            notificationId += campaign.getId();

        }
        Logger.info(LOG_TAG, "Showing notifications: " + notificationId);
        postNotification(notification, new BigInteger(notificationId).intValue());

    }

    /**
     * The fixed request code 123456 and the fixed action make every notification built here share
     * one PendingIntent; FLAG_UPDATE_CURRENT refreshes it rather than making a new one.
     */
    public Notification buildNotification(Context context, String caption, String title, int iconRes, NotificationStyle type) {
        Intent intent = new Intent();
        intent.setAction("com.meltario.sponsered.open.launcher.activity_freeway_2.0.mobifonego");
        BaseActivity activity = BaseFreewayApplication2.currentActivity;
        int requestId = 123456;
        PendingIntent pendingIntent = null;
        if (activity != null) {
            Class classVal = activity.getClass();
            pendingIntent = createPendingIntent(context, requestId, classVal, intent);
        } else {
            pendingIntent = createPendingIntent(context, requestId, null, intent);
        }
        NotificationCompat.Builder notifyBuilder = createBuilder(context, pendingIntent, caption, title, iconRes, type);
        return notifyBuilder != null ? notifyBuilder.build() : null;
    }

    /**
     * The notificationId parameter becomes the Intent action. campaignId must parse as an int, or
     * Integer.valueOf throws NumberFormatException. It also serves as the request code, so each
     * campaign gets its own PendingIntent; campaign 42 uses request code 42.
     */
    public Notification buildNotificationWithExtras(Context context, String notificationId, String caption, String title, String campaignId, boolean isSponsored, int iconRes, NotificationStyle type) {
        final Intent sponsoredIntent = new Intent();
        sponsoredIntent.setAction(notificationId);
        sponsoredIntent.putExtra("campaignId", Integer.valueOf(campaignId));
        sponsoredIntent.putExtra("from", AppUtils.HomeTab.NOTIFICATION.toString());
        sponsoredIntent.putExtra("isReward", !isSponsored);

        // With no current activity, the PendingIntent holds only the sponsored intent and no
        // parent stack.
        final BaseActivity activityToOpen = BaseFreewayApplication2.currentActivity;
        PendingIntent pendingIntent = null;
        if (activityToOpen != null) {
            final Class classVal = activityToOpen.getClass();

            pendingIntent = createPendingIntent(context, Integer.valueOf(campaignId), classVal, sponsoredIntent);
        } else {
            pendingIntent = createPendingIntent(context, Integer.valueOf(campaignId), null, sponsoredIntent);
        }

        final NotificationCompat.Builder notifyBuilder = createBuilder(context, pendingIntent, caption, title, iconRes, type);
        final Notification notification = notifyBuilder != null ? notifyBuilder.build() : null;
        return notification;
    }


    /**
     * addParentStack adds the parent activities declared for classVal before intentToStart, which
     * ends up on top. FLAG_UPDATE_CURRENT replaces the extras of a matching existing
     * PendingIntent.
     */
    private PendingIntent createPendingIntent(Context context, int requestId, Class classVal, Intent intentToStart) {
        final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        if (classVal != null) {
            taskStackBuilder.addParentStack(classVal);
        }

        taskStackBuilder.addNextIntent(intentToStart);

        return taskStackBuilder.getPendingIntent(requestId, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * caption is the title both collapsed and expanded; the title parameter is the collapsed text
     * and the expanded big text. The channel id is SdkConfig.headsUpAction.
     */
    private NotificationCompat.Builder createBuilder(Context context, PendingIntent pendingIntent, String caption, String title, int iconRes, NotificationStyle type) {
        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(caption);
        style.bigText(title);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, SdkConfig.headsUpAction);
        builder.setSmallIcon(iconRes).setContentIntent(pendingIntent).setAutoCancel(true).setContentTitle(caption).setContentText(title).setStyle(style);
        applyNotificationStyle(builder, type);
        return builder;
    }

    /**
     * Heads-up raises priority and adds defaults: lights and sound only on API 16 exactly,
     * DEFAULT_ALL elsewhere. Tray notifications keep the builder as it is.
     */
    private void applyNotificationStyle(final NotificationCompat.Builder builder, final NotificationStyle type) {
        switch (type) {
            case HEADS_UP_NOTIFICATION:
                builder.setPriority(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NotificationManager.IMPORTANCE_HIGH : Notification.PRIORITY_MAX).setDefaults(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN ? Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND : Notification.DEFAULT_ALL);
                break;
            case TRAY_NOTIFICATION:
                break;
        }
    }

    /**
     * Posting with an ID that is already showing replaces that notification.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)

    public void postNotification(Notification infoNotification, int id) {
        notificationManager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        notificationManager.notify(id, infoNotification);
    }


}
