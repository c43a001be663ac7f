package com.meltario.freeway.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meltario.freeway.android.ui.BaseActivity;

/**
 * Keeps the application's foreground flag and current screen up to date.
 */
class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private final BaseFreewayApplication2 owner;

    ActivityLifecycleListener(BaseFreewayApplication2 owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        owner.appInForeground = true;
        if (activity instanceof BaseActivity) {
            BaseFreewayApplication2.currentActivity = (BaseActivity) activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        owner.appInForeground = false;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (BaseFreewayApplication2.currentActivity == activity) {
            BaseFreewayApplication2.currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
