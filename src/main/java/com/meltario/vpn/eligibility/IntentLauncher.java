/*
 * Callback receiving an Intent, an Activity and an integer request code.
 */
package com.meltario.vpn.eligibility;

import android.app.Activity;
import android.content.Intent;

public abstract interface IntentLauncher
{
    public abstract void launchForResult(Intent intent, Activity activity, int requestCode);
}
