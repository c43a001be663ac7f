/*
 * Builds and shows a non-cancelable usage-access dialog with an animated GIF and an OK button
 * handled by UsageAccessClickListener. The constructor casts the context to Activity and asks the
 * application for a DialogHelper, which is used for dialog 522 in dismiss and for alert dialog
 * 550. The visible flag is only cleared by reset in this class, and reportUsageAccess sends the
 * result as a Yes/No event.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.DrawableIds;
import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;

import com.bumptech.glide.GifRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BaseFreewayApplication2;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.MetricsTracker.EventField;
import com.meltario.freeway.android.analytics.MetricsTracker.EventType;

import java.util.HashMap;
import java.util.Map;

public class UsageAccessDialog {
    /**
     * Created per instance from the Activity; dismiss closes dialog 522 through it, and showAlert
     * opens dialog 550.
     */
    public DialogHelper controller;
    Dialog dialog = null;
    Context context;
    /**
     * Read by isVisible; within this class it is only cleared by reset.
     */
    boolean visible = false;

    /**
     * The context must be an Activity; any other Context throws ClassCastException here and in
     * show.
     */
    public UsageAccessDialog(Context context) {
        this.context = context;
        this.controller = BaseFreewayApplication2.getInstance().createStartScreen((Activity) this.context);
    }

    public void reset() {
        this.visible = false;
    }

    public void show() {
        // When the activity is finishing, nothing is built, and dialog keeps its earlier value
        // (null on the first call).
        if (((Activity) this.context).isFinishing()) {
            return;
        }
        // Each call creates a new Dialog and replaces the reference without dismissing an earlier
        // one.
        this.dialog = new Dialog(this.context);
        // Window.FEATURE_NO_TITLE
        this.dialog.requestWindowFeature(1);
        this.dialog.setContentView(R.layout.custom_dialog);
        // Colour 0 is fully transparent, so only the layout's own drawing is visible.
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // With both cancel paths off, the dialog closes only through code such as the OK listener
        // or dismiss.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setCancelable(false);
        ((TextView) this.dialog.findViewById(R.id.app_name_tv)).setTypeface(NetworkUtils.captionTypeface);
        ((TextView) this.dialog.findViewById(R.id.vpn_dialog_header_tv)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) this.dialog.findViewById(R.id.permission_description_tv)).setTypeface(NetworkUtils.bodyTypeface);
        ImageView image = (ImageView) this.dialog.findViewById(R.id.gif_Image);
        // The GIF is loaded through Glide with no disk cache and no memory cache, so every show
        // decodes it again.
        GifRequestBuilder<Integer> build = Glide.with(this.context).load(Integer.valueOf(DrawableIds.freeway_android)).asGif();
        build.diskCacheStrategy(DiskCacheStrategy.NONE);
        build.skipMemoryCache(true);
        build.into(image);
        ((TextView) this.dialog.findViewById(R.id.vpn_dialog_header_tv)).setText(AppUtils.getStringResource(ResourceIds.wlcome_freeway_by_meltario));
        ((TextView) this.dialog.findViewById(R.id.permission_description_tv)).setText(AppUtils.getStringResource(ResourceIds.permission_desc));
        Button setting_usage_ok = (Button) this.dialog.findViewById(R.id.setting_usage_ok);
        setting_usage_ok.setTypeface(NetworkUtils.captionTypeface);
        setting_usage_ok.setOnClickListener(new UsageAccessClickListener(this));
        this.dialog.show();
    }

    /**
     * Returns AppUtils.isUsageStatsDenied unchanged; UsageStatsWatcher acts only when this returns
     * false.
     */
    public static boolean checkPermission(Context context) {
        return AppUtils.isUsageStatsDenied(context);
    }

    public static UsageAccessDialog create(Context context) {
        return new UsageAccessDialog(context);
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Both checks make this safe to call before show or when the controller dialog is not open.
     */
    public void dismiss() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        if (this.controller != null && this.controller.isDialogShowing(522)) {
            this.controller.dismissDialog(522);
        }
    }

    public void showAlert(String msg) {
        if (this.controller != null) {
            // The alert uses dialog id 550 and does nothing when no controller exists.
            this.controller.showOkDialog(AppUtils.getStringResource(ResourceIds.dialog_header_alert), msg, 550, new NoOpClickListener(this));
        }
    }

    public void reportUsageAccess(MetricsTracker tracker, boolean granted) {
        Map<String, Object> params = new HashMap();
        // Booleans are sent as "Yes" or "No".
        params.put(EventField.granted.toString(), granted ? "Yes" : "No");
        tracker.trackEvent(EventType.USAGE_ACCESS_PERMISSION, params);
    }
}
