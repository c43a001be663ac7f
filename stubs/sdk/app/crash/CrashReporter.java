// Stand-in for the Crashlytics kit that BaseActivity hands to kits.sdk.android.core.Toolkit.
// Crash reporting is not rebuilt: it reports nothing.
package app.crash;

public class CrashReporter {
}
