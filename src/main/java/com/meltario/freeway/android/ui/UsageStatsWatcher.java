/*
 * Watches the usage-stats app-op for this package on API 21 and above. When the op changes and
 * UsageAccessDialog.checkPermission returns false, it stops watching and relaunches the current
 * activity's class with CLEAR_TOP, but only if that activity is not finishing or destroyed.
 * startWatching must be called after construction, and a null context makes every method do
 * nothing.
 */
package com.meltario.freeway.android.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import app.core.util.Logger;

import com.meltario.freeway.android.BaseFreewayApplication2;

@TargetApi(19)
public class UsageStatsWatcher implements AppOpsManager.OnOpChangedListener {
    private static final String TAG = LogFormatter.formatMessage(LogModule.COMMON_UI, UsageStatsWatcher.class.getSimpleName());
    private AppOpsManager appOpsManager = null;
    private Context context;

    public UsageStatsWatcher(Context context) {
        this.context = context;
        if (this.context != null) {
            // "appops" is the app-ops system service name.
            this.appOpsManager = (AppOpsManager) this.context.getSystemService("appops");
        }
    }

    public void startWatching() {
        // Needs API 21, a resolved manager and a context, or no watch is registered.
        if (Build.VERSION.SDK_INT >= 21 && this.appOpsManager != null && this.context != null) {
            this.appOpsManager.startWatchingMode("android:get_usage_stats", this.context.getPackageName(), this);
        }
    }

    @Override
    public void onOpChanged(String op, String packageName) {
        // Stops watching before relaunching, so a later op change cannot trigger a second restart.
        if (Build.VERSION.SDK_INT >= 21 && this.context != null && !UsageAccessDialog.checkPermission(this.context)) {
            if (this.appOpsManager != null) {
                this.appOpsManager.stopWatchingMode(this);
            }
            Activity activity = BaseFreewayApplication2.currentActivity;
            if (activity != null) {
                boolean isActivityFinished = activity.isFinishing();
                // isDestroyed is available here because the outer check already requires API 21.
                boolean isActivityDestroyed = activity.isDestroyed();
                Logger.info(TAG, "isActivityFinished: " + isActivityFinished + " , isActivityDestroyed: " + isActivityDestroyed);
                if (!isActivityFinished && !isActivityDestroyed) {
                    // CLEAR_TOP brings this activity class to the top of its task and closes any
                    // activities above it.
                    Intent intent = new Intent(activity, activity.getClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            }
        }
    }
}
