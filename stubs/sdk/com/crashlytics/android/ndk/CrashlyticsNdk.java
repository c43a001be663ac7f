// Stand-in for the Crashlytics NDK kit that BaseActivity hands to kits.sdk.android.core.Toolkit.
// Crash reporting is not rebuilt: it reports nothing.
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
