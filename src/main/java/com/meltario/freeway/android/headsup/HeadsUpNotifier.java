/*
 * Builds and posts a heads-up notification whose custom layout depends on a HeadsUpType. All types
 * share one notification id, and nothing is posted while a notification with that id is still
 * active, so only one banner shows at a time. The turn-on-offer banner's OK button and the VPN
 * banner's cancel button send broadcasts that NotificationActionReceiver handles to cancel the
 * banner, while the VPN continue button opens an activity. The finished notification goes to the
 * injected NotificationHelper.
 */
package com.meltario.freeway.android.headsup;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.binding.Injector;
import app.resources.ResourceIds;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.NotificationHelper;
import com.meltario.freeway.android.SdkConfig;
import com.meltario.freeway.android.common.HeadsUpType;

public class HeadsUpNotifier {

    /**
     * Created on the first getInstance call and kept afterwards.
     */
    private static HeadsUpNotifier instance;
    /**
     * Taken from the first context passed in and reused on later calls.
     */
    private NotificationManager manager = null;

    private HeadsUpNotifier() {

    }

    public static HeadsUpNotifier getInstance() {
        if(instance == null) {
            instance = new HeadsUpNotifier();
        }
        return instance;
    }

    public void showNotification(Context context, String alertMessage, HeadsUpType type) {

        // The VPN permission notification needs no message text
        if(context == null || (TextUtils.isEmpty(alertMessage) && type != HeadsUpType.HEADSUP_CONFIRM_VPN_PERMISSION) || type == null) {
            // Returns silently for a null context or type, or for an empty message unless the type
            // is the VPN prompt, whose text comes from a string resource.
            return;
        }

        if(manager == null)
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Skips posting while the shared id is still shown, so a new message never replaces one
        // already on screen.
        if(AppUtils.isNotificationActive(manager, 864212))
            return ;
        int notificationId = 864212;
        Intent dontShowAgain = null;


        Notification notification = null;
        RemoteViews bannerRemoteView = null;

        // A type without a case here leaves bannerRemoteView null, and the notification is still
        // built without a custom heads-up view.
        switch (type) {
            case HEADSUP_DATA_EXHAUST_NOTIFICATION:
            case HEADSUP_INVALID_SUBSCRIPTION_NOTIFICATION:
                bannerRemoteView = new RemoteViews(context.getPackageName(), AppUtils.getLayoutId("data_exhaust_heads_up_notification"));
                bannerRemoteView.setTextViewText(AppUtils.getResourceId("free_sponsored_data_exhausted_text"), alertMessage);
                break;
            case HEADSUP_TURN_ON_DATA_FREE_MODE:

                dontShowAgain = new Intent("com.meltario.do.not.show.again");
                dontShowAgain.setPackage(context.getPackageName());
                // The receiver reads this id to cancel the banner after it records the
                // do-not-show-again choice.
                dontShowAgain.putExtra("notificationId", notificationId);

                bannerRemoteView = new RemoteViews(context.getPackageName(), AppUtils.getLayoutId("turn_on_free_data_heads_up_notification"));
                // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing PendingIntent
                // has its extras replaced rather than a new one being created.
                bannerRemoteView.setOnClickPendingIntent(AppUtils.getResourceId("okButton"), PendingIntent.getBroadcast(context, 0, dontShowAgain, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                bannerRemoteView.setTextViewText(AppUtils.getResourceId("turn_on_active_offer_text"), alertMessage);

                break;

            case HEADSUP_CONFIRM_VPN_PERMISSION:
                dontShowAgain = new Intent("com.meltario.cancel.notification");
                dontShowAgain.setPackage(context.getPackageName());

                Intent contShowAgain = new Intent();
                contShowAgain.setAction("com.meltario.android.vpn.dummy.activity.mobifonego");
                contShowAgain.setPackage(context.getPackageName());
                // The continue button opens this activity with needToShowDialog set to false and
                // the shared id as extras.
                contShowAgain.putExtra("needToShowDialog", false);
                contShowAgain.putExtra("notificationId", notificationId);

                dontShowAgain.putExtra("notificationId", notificationId);

                bannerRemoteView = new RemoteViews(context.getPackageName(), AppUtils.getLayoutId("vpn_head_up_notification_layout"));
                bannerRemoteView.setTextViewText(AppUtils.getResourceId("message_body"), AppUtils.getStringResource(ResourceIds.connect_vpn_confirm_message));
                bannerRemoteView.setOnClickPendingIntent(AppUtils.getResourceId("continueBtn"), PendingIntent.getActivity(context, 0, contShowAgain, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                // Without FLAG_UPDATE_CURRENT, an existing matching broadcast PendingIntent keeps
                // its earlier extras; the id is the same constant either way.
                bannerRemoteView.setOnClickPendingIntent(AppUtils.getResourceId("cancelBtn"), PendingIntent.getBroadcast(context, 0, dontShowAgain, PendingIntent.FLAG_IMMUTABLE));

                break;
        }
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        // A package-only intent used as the full-screen intent, which the builder flags as high
        // priority.
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // The channel id comes from SdkConfig.headsUpAction, and setOngoing stops users from
        // swiping the banner away.
        NotificationCompat.Builder bannerBuilder = new NotificationCompat.Builder(context, SdkConfig.headsUpAction)
            .setSmallIcon(AppUtils.getAppIconRes())
            .setCustomHeadsUpContentView(bannerRemoteView)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setFullScreenIntent(fullScreenPendingIntent, true)
            .setAutoCancel(true)
            .setOngoing(true);

        if(bannerBuilder != null) {
            notification = bannerBuilder.build();
        }


        NotificationHelper notificationHelper = Injector.get(NotificationHelper.class);
        notificationHelper.postNotification(notification, notificationId);
    }
}
