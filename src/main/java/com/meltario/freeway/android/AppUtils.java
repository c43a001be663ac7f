/*
 * Static helpers the app calls to read config switches, probe device, package and network state,
 * resolve locale and resource strings, convert data sizes and rates, and launch intents, toasts
 * and notifications. Most config and preference reads fetch ConfigParamController or
 * PreferenceHelper from Injector on each call and parse their string values, so answers follow
 * whatever those stores hold at that moment. Private static fields act as process-wide caches. The
 * root-check result, usage-access state and parallel-space state are computed once, while the
 * device id, advertising id, last foreground package and package name are filled lazily when first
 * found. Foreground detection picks its technique from the API level and the usage-access state
 * that initUsageAccessState records. Proxy endpoints live in one JSON preference written by
 * updateProxyEndpoint and read by getProxyEndpoint, which first calls registerProxyEndpoints when
 * nothing is stored.
 */
package com.meltario.freeway.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import app.context.AppContext;
import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.resources.DrawableIds;
import app.resources.ResourceIds;

import com.clevertap.android.sdk.l;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.meltario.freeway.android.BrandConfig.Brand;
import com.meltario.freeway.android.ConfigParamController.ConfigKey;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.common.CarrierEndpoint;
import com.meltario.freeway.android.common.CarrierType;
import com.meltario.freeway.android.common.CountryCodes;
import com.meltario.freeway.android.common.DataUnitConverter;
import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.freeway.android.common.IntentScheme;
import com.meltario.freeway.android.common.LegalDocumentType;
import com.meltario.freeway.android.common.NetworkType;
import com.meltario.freeway.android.common.NumberUtils;
import com.meltario.freeway.android.common.RootDetector;
import com.meltario.freeway.android.common.UpdateTrigger;
import com.meltario.freewaysdk.android.LogLevel;
import com.meltario.freewaysdk.android.OperatorType;
import com.meltario.freewaysdk.android.Session;
import com.meltario.vpn.api.VpnBase;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Log tag built once from the SPON_LIB module and a "Utils" label. The Logger calls in this
     * class use it, except logLongMessage, which logs under the tag it is given.
     */
    static final String TAG = LogFormatter
            .formatMessage(LogFormatter.LogModule.SPON_LIB, "Utils");
    /**
     * One formatter shared by every getCurrentTimestamp call. The static block below pins it to
     * GMT, so the text does not shift with the device time zone.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static {
        timestampFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    /**
     * Package name read on the first getResourceId or getLayoutId call and reused by both for
     * later identifier lookups.
     */
    private static String packageNameCache;
    /**
     * Null until isRunningInParallelSpace first runs. From then on it holds that first YES or NO
     * answer for the rest of the process.
     */
    private static ParallelSpaceState parallelSpaceState;
    /**
     * Key for decryptString. Static fields initialise in textual order, so xorKeyBytes further
     * down sees this value. It copies the bytes once, and a later reassignment of this string
     * would not reach the byte array.
     */
    private static String xorKey = "";

    /**
     * -1 marks "not yet set". adjustDisplayScalingNougat stores the stable density here, and
     * dpToPx switches from the live display metrics to this value as soon as it is set.
     */
    private static float defaultDensity = -1.0f;
    /**
     * Assumed true until initPlayServicesState records the real check result.
     */
    private static boolean playServicesAvailable = true;
    /**
     * Filled by getAdvertisingId on its first successful lookup. getAdvertisingIdCache returns it
     * without starting a lookup, so it may be null.
     */
    private static String advertisingId = null;
    /**
     * Filled by the first getDeviceId call made while READ_PHONE_STATE is granted; stays null
     * until then.
     */
    private static String deviceId = null;
    /**
     * Last non-empty package seen by getRecentForegroundPackage. It is returned when the
     * usage-event window holds no resume event.
     */
    private static String lastForegroundPackage = null;
    /**
     * Root-check result written once by initPermissionState. While it is null, isPermissionGranted
     * reports false.
     */
    private static PermissionState permissionState;
    /**
     * Null until initUsageAccessState runs; hasUsageAccess treats null the same as NO.
     */
    private static com.meltario.freeway.android.common.YesNo usageStatsAccess;
    /**
     * Starts true. Only the pre-M branches of getUidTrafficBytes and getUidTrafficTotal change it,
     * setting it false when TrafficStats returns a negative total.
     */
    private static boolean trafficDataAvailable = true;
    /**
     * Gate read by getCleverTapId. Nothing in this class assigns it, so it stays false unless it
     * is set from outside.
     */
    public static boolean clevertapEnabled;

    /**
     * Captured when the class loads. Several methods below re-read AppContext when this is null,
     * so lookups can still work if the class loaded before the application context was available.
     */
    private static Context appContext = AppContext.getContext();
    /**
     * Byte form of xorKey used by decryptString, encoded with the platform default charset.
     */
    private static byte[] xorKeyBytes = xorKey.getBytes();

    /**
     * Boolean.valueOf gives true only for the text "true", in any letter case. Any other config
     * value, null included, reads as disabled, and so does a missing controller. The other
     * Boolean.valueOf config getters here follow the same rule.
     */
    public static boolean isSetUsageApiLogsEnabled() {
        ConfigParamController configController = Injector.get(ConfigParamController.class);
        if (configController != null) {
            return Boolean.valueOf(configController
                    .getConfig(ConfigKey.enableSetUsageApiLogs));
        }

        return false;
    }

    /**
     * True only when the SIM operator string splits into at least two parts and they equal "515"
     * and "03" exactly. Fewer parts leave the result false, and mcc and mnc then print as null in
     * the log.
     */
    public static boolean isSmartNetwork() {
        String mcc = null;
        String mnc = null;
        String[] mccMnc = NetworkUtils.getSimOperatorParts(appContext);
        boolean isSmartOperator = false;

        if (mccMnc != null && mccMnc.length >= 2) {
            mcc = mccMnc[0];
            mnc = mccMnc[1];

            isSmartOperator = "515".equalsIgnoreCase(mcc)
                    && "03".equalsIgnoreCase(mnc);
        }

        Logger.info(TAG, "isSmartNetwork=> isSmartOperator : " + isSmartOperator + "" + mcc + "" + mnc);
        return isSmartOperator;
    }

    /**
     * Holds the last value written by a pre-M TrafficStats reading. On M and above nothing here
     * changes it, so it stays true.
     */
    public static boolean isTrafficDataAvailable() {
        return trafficDataAvailable;
    }

    /**
     * This method returns true if usage access is available on this device
     */
    public static boolean hasUsageAccess() {
        // A state still null because initUsageAccessState has not run compares unequal to YES, so
        // callers get false until that initialisation happens.
        return (com.meltario.freeway.android.common.YesNo.YES == usageStatsAccess);
    }

    /**
     * Based on the legacy active NetworkInfo type. A null context, a missing ConnectivityManager
     * or no active network all give false.
     */
    public static boolean isOnMobileData() {
        Context context = AppContext.getContext();

        if (context != null) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetwork = connManager == null ? null : connManager.getActiveNetworkInfo();

            if (mNetwork != null && mNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }

        return false;
    }

    // This method returns true if the device is on WiFi network
    public static boolean isOnWifi() {
        // Checks only the type of the active network; a null context or no active network gives
        // false.
        Context context = AppContext.getContext();

        if (context != null) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetwork = connManager.getActiveNetworkInfo();

            if (mNetwork != null && mNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs the root check at most once, and later calls keep the first answer even if the device
     * state changes. YES here means RootDetector reported the device as rooted.
     */
    public static void initPermissionState() {
        if (permissionState == null) {
            if (RootDetector.isDeviceRooted()) {
                permissionState = PermissionState.YES;
            } else {
                permissionState = PermissionState.NO;
            }
        }
    }

    /**
     * Read from config on every call, so initializeAppsFlyer and getAppsFlyerUid follow config
     * changes without any caching.
     */
    public static boolean isAppsFlyerEnabled() {
        ConfigParamController configController = Injector.get(ConfigParamController.class);
        if (configController != null) {
            return Boolean.valueOf(configController.getConfig(ConfigKey.appsflyer));
        }

        return false;
    }

    /**
     * The Roamfree brand takes the answer from config alone. Every other brand prompts when
     * CatalogManager reports pending notifications, or when the stored phone number is non-empty
     * and passes the startsWith check below.
     */
    public static boolean shouldPromptLocationPermission() {
        boolean shouldPromptLocationPermission = false;

        if (BrandConfig.isRoamfree()) {
            ConfigParamController configController = Injector
                    .get(ConfigParamController.class);
            if (configController != null) {
                shouldPromptLocationPermission = Boolean
                        .valueOf(configController
                                .getConfig(ConfigKey.promptLocationPermission));
            }
        } else {
            // This branch uses PreferenceHelper and CatalogManager without null checks, so both
            // must be bound in Injector before it runs.
            PreferenceHelper prefHelper = Injector
                    .get(PreferenceHelper.class);
            CatalogManager catalogMgr = Injector.get(CatalogManager.class);

            String phoneNumber = prefHelper.getStringValue(PrefKey.PHONE_NUMBER, true);

            shouldPromptLocationPermission = (catalogMgr
                    .hasPendingNotifications() || (!TextUtils
                    .isEmpty(phoneNumber) && phoneNumber.startsWith("")));
        }

        Logger.info(TAG, "shouldPromptLocationPermission :: "
                + shouldPromptLocationPermission);
        return shouldPromptLocationPermission;
    }

    public static boolean isLocalTaxSuffixShown() {
        ConfigParamController configController = Injector
                .get(ConfigParamController.class);
        if (configController != null) {
            return Boolean.valueOf(configController
                    .getConfig(ConfigKey.shouldShowLocalTaxSuffix));
        }

        return false;
    }

    /**
     * Needs a bound ConfigParamController, since it is used without a null check. Both values are
     * parsed before either is applied, so a value that fails to parse leaves both VpnBase settings
     * as they were. Only NumberFormatException is caught.
     */
    public static void configureApiTimeouts() {
        ConfigParamController configController = Injector
                .get(ConfigParamController.class);
        try {
            int readTimeOutSec = Integer.parseInt(configController
                    .getConfig(ConfigKey.apiReadTimeOutInSec));
            int usageUploadFrequencySec = Integer
                    .parseInt(configController
                            .getConfig(ConfigKey.usageUploadFrequencyInSec));

            VpnBase.setTimeoutSeconds(readTimeOutSec);
            VpnBase.setStatsUploadFrequency(usageUploadFrequencySec);

        } catch (NumberFormatException nfe) {
            Logger.info(TAG, "number format exception");
        }
    }

    public static boolean isTemperatureInCelsius() {
        ConfigParamController configController = Injector
                .get(ConfigParamController.class);
        if (configController != null) {
            return Boolean.valueOf(configController
                    .getConfig(ConfigKey.useTemperatureInCelsius));
        }

        return false;
    }

    /**
     * @param mContext
     *            used in starting activity
     * @param marketUrl
     *            Market url to launch
     * @param urlParam
     *            is the string passed to the URL to get the app package name
     */
    public static void openMarketUrl(Context mContext, String marketUrl,
                                      String urlParam) {
        // Cuts marketUrl from the first occurrence of urlParam to its end and appends that to a
        // market details URI. For example, urlParam "com.app" in a link ending "id=com.app.demo"
        // keeps "com.app.demo". urlParam must occur in marketUrl, because indexOf would otherwise
        // give -1 and substring(-1) throws outside the catch.
        if (!TextUtils.isEmpty(marketUrl)) {
            if (mContext != null) {
                try {

                    String marketLink = "market://details?id="
                            + marketUrl.substring(marketUrl.indexOf(urlParam));
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(marketLink));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    // Reached only when the market launch succeeded, so the log below shows the
                    // market link in that case and the original URL after a fallback.
                    marketUrl = marketLink;

                } catch (ActivityNotFoundException e) {
                    // With no activity for the market URI, opens the original URL with ACTION_VIEW
                    // instead. If nothing handles that either, a can_not_launch toast is shown.
                    try {
                        Intent genericIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(marketUrl));
                        genericIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(genericIntent);
                    } catch (ActivityNotFoundException a) {
                        AppUtils.showToastResource(ResourceIds.can_not_launch,
                                Toast.LENGTH_SHORT, false);
                    }
                }

                Logger.info(TAG, "marketUrl to launch: " + marketUrl);

            } else {
                // A null context cannot launch anything, so it shows the same can_not_launch
                // toast; an empty URL shows url_param_blank instead.
                AppUtils.showToastResource(ResourceIds.can_not_launch,
                        Toast.LENGTH_SHORT, false);
            }
        } else {
            AppUtils.showToastResource(ResourceIds.url_param_blank,
                    Toast.LENGTH_SHORT, false);
        }
    }

    // Encryption is same as decryption here, because we are using xor encryption
    public static String decryptString(String input) {
        // The key check also keeps the modulo below from dividing by zero. An empty input returns
        // an empty string rather than null.
        if (!TextUtils.isEmpty(input) && !TextUtils.isEmpty(xorKey)) {
            // Input is hex text; hexToBytes turns each two hex digits into one byte.
            byte[] inputBytes = hexToBytes(input);

            // Byte i is XORed with key byte i modulo the key length, so the key repeats. For
            // example, input bytes 0x41 0x42 with a one-byte key 0x01 become 0x40 0x43, the text
            // "@C".
            for (int i = 0; i < inputBytes.length; i++) {
                inputBytes[i] = (byte) (inputBytes[i] ^ xorKeyBytes[i % xorKey.length()]);
            }

            // Decoded with the platform default charset, the same one used to encode xorKeyBytes.
            return new String(inputBytes);
        }

        return "";
    }

    /**
     * Adds no NEW_TASK flag, so ctx should be an Activity. If no app handles the market URI, the
     * same package page is opened as a web link. That second start is not guarded, so with no
     * browser present ActivityNotFoundException reaches the caller.
     */
    public static void openPlayStore(Context ctx, String appPackageName) {
        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            ctx.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + appPackageName)));
        }
    }

    /**
     * Picks one of three techniques. When the API level is 21 or lower and usage access is not
     * YES, API 21 exactly scans process importance and older levels read the top running task.
     * Every other case compares against getRecentForegroundPackage. On the legacy paths context
     * must be non-null.
     */
    @SuppressLint("NewApi")
    public static boolean isAppInForeground(final Context context,
                                            final String packageName) {
        boolean isInForeground = false;
        String topPackageName = null;

        // From API 21 onwards we will use usage stats, and for this
        // we will check if the permission is provided or not.
        if (Build.VERSION.SDK_INT <= 21 && !hasUsageAccess()) {

            // Since on 21 api, getRunningTasks(..) does not work properly
            // We will fetch appProcesses and check the importance of the
            // process.
            if (Build.VERSION.SDK_INT == 21) {
                final ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                final List<RunningAppProcessInfo> procesList = am
                        .getRunningAppProcesses();
                if (procesList != null && procesList.size() > 0) {
                    // Stops at the first process whose first package matches, ignoring case,
                    // whether or not that process is foreground. A non-foreground match therefore
                    // yields false.
                    for (final RunningAppProcessInfo processInfo : procesList) {
                        final String[] pkgNameList = processInfo.pkgList;
                        if (pkgNameList != null && pkgNameList.length > 0
                                && packageName != null) {
                            if (packageName
                                    .equalsIgnoreCase(pkgNameList[0])) {
                                if (processInfo.importance
                                        == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                    isInForeground = true;
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // For all below API 21, getRunningTasks works.
            else {
                final ActivityManager mActivityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                // Asks for just one task, the one on top.
                final List<ActivityManager.RunningTaskInfo> tasks = mActivityManager
                        .getRunningTasks(1);
                if (tasks != null && tasks.size() > 0) {
                    topPackageName = tasks.get(0).topActivity.getPackageName();
                    if (topPackageName != null
                            && topPackageName.equalsIgnoreCase(packageName)) {
                        isInForeground = true;
                    }
                }
            }
        }

        // For API 22 onwards we will use getRecentForegroundPackage()
        else {

            // Taken from API 22 onwards and on API 21 with usage access. TextUtils.equals is
            // case-sensitive, unlike the comparisons on the legacy paths.
            topPackageName = getRecentForegroundPackage();
            if (TextUtils.equals(packageName, topPackageName)) {
                isInForeground = true;
            }
        }

        Logger.info(TAG, packageName + " in foreground:= " + isInForeground
                + "  and device api level:= " + Build.VERSION.SDK_INT);
        return isInForeground;
    }

    /**
     * Returns null if the package manager cannot find this app's own package.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing
            return null;
        }
    }

    /**
     * Any exception from the lookup, not only NameNotFoundException, counts as not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getApplicationInfo(packageName, 0);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Resolves the manifest label resource. A label given as literal text leaves labelRes at 0,
     * and getString(0) then throws Resources.NotFoundException.
     */
    public static String getAppName(Context mContext) {
        int stringId = mContext.getApplicationInfo().labelRes;
        return mContext.getString(stringId);
    }

    /**
     * The answer comes from the application object's own foreground flag. The application context
     * must be a BaseFreewayApplication2, or the cast throws ClassCastException.
     */
    public static boolean isInSandboxContext(Context ctx, String packageName) {
        return ctx != null && ((BaseFreewayApplication2)ctx.getApplicationContext()).getAppInForeground();
    }

    /**
     *
     * @returns A standards-compliant Locale tag Ex: For en: should return "en"
     *          while "en_US" should return "en-US"
     */
    public static String getLocaleTag() {
        // Builds on getDeviceLocale, which already drops any variant, so "en_US_POSIX" comes out
        // as "en-US" and "fr" stays "fr". Null passes through as null.
        String localeTag = AppUtils.getDeviceLocale();

        if (localeTag != null) {
            localeTag = localeTag.replace("_", "-");
        }

        return localeTag;
    }

    /**
     * Key : value pairs from Build, joined by commas. The SERIAL entry comes from getDeviceSerial,
     * so on API 28 and above without READ_PHONE_STATE it reads "null".
     */
    public static String getDeviceInfoString() {
        String device_info = "VERSION.RELEASE : " + Build.VERSION.RELEASE
                + "," + "VERSION.INCREMENTAL : " + Build.VERSION.INCREMENTAL
                + "," + "VERSION.SDK.NUMBER : " + Build.VERSION.SDK_INT + ","
                + "BOARD : " + Build.BOARD + "," + "BOOTLOADER : "
                + Build.BOOTLOADER + "," + "BRAND : " + Build.BRAND + ","
                + "DISPLAY : " + Build.DISPLAY + "," + "FINGERPRINT : "
                + Build.FINGERPRINT + "," + "HARDWARE : " + Build.HARDWARE
                + "," + "HOST : " + Build.HOST + "" + Build.ID + ","
                + "MANUFACTURER : " + Build.MANUFACTURER + "," + "MODEL : "
                + Build.MODEL + "," + "PRODUCT : " + Build.PRODUCT + ","
                + "SERIAL : " + getDeviceSerial() + "," + "TAGS : "
                + Build.TAGS + "," + "TIME : " + Build.TIME + "," + "TYPE : "
                + Build.TYPE + "," + "UNKNOWN : " + Build.UNKNOWN + ","
                + "USER : " + Build.USER;
        return device_info;
    }

    /**
     * Returns this app's own package straight away while the application reports itself in the
     * foreground. Otherwise it uses the same API and usage-access split as isAppInForeground, but
     * returns the package it finds instead of comparing it. On API 21 the first foreground process
     * in list order wins. The legacy paths need a non-null context.
     */
    @SuppressLint("NewApi")
    public static String getForegroundPackage(final Context context) {
        String fgPkgName = null;

        if (context != null
                && ((BaseFreewayApplication2) context.getApplicationContext())
                .getAppInForeground()) {
            return context.getPackageName();
        }
        if (Build.VERSION.SDK_INT <= 21 && !hasUsageAccess()) {

            // Since on 21 api, getRunningTasks(..) does not work properly
            // We will fetch appProcesses and check the importance of the
            // process.
            if (Build.VERSION.SDK_INT == 21) {
                final ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                final List<RunningAppProcessInfo> procesList = am
                        .getRunningAppProcesses();

                for (final RunningAppProcessInfo processInfo : procesList) {
                    if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        final String[] pkgList = processInfo.pkgList;
                        if (pkgList != null && pkgList.length > 0) {
                            fgPkgName = pkgList[0];
                            break;
                        }
                    }
                }
            }

            // For all below API 21, getRunningTasks works.
            else {
                final ActivityManager activityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                final List<ActivityManager.RunningTaskInfo> tasks = activityManager
                        .getRunningTasks(1);
                if (tasks.size() > 0) {
                    fgPkgName = tasks.get(0).topActivity.getPackageName();
                }
            }
        }

        // For API 22 onwards we will use getRecentForegroundPackage()
        else {
            fgPkgName = getRecentForegroundPackage();
        }

        Logger.info(TAG, "foreground Package name:= " + fgPkgName
                + " and device api level: " + Build.VERSION.SDK_INT);
        return fgPkgName;
    }

    /**
     * Decides which operator id to report for a forced-eligibility user: the cached preference
     * value, possibly overridden by config. getForceEligibleOperatorType never returns null, so
     * the config branch below always runs.
     */
    public static int getForceEligibleOperatorId() {
        final ConfigParamController configController = Injector
                .get(ConfigParamController.class);
        final PreferenceHelper prefHelper = Injector
                .get(PreferenceHelper.class);

        final int oldForceEligibleOperatorId = prefHelper.getInt(
                PrefKey.OPERATOR_ID_FOR_FORCE_ELIGIBLE, true);
        int newForcedEligibleOperatorId = -1;

        final OperatorType forceEligibleOperatorType = AppUtils
                .getForceEligibleOperatorType();
        if (forceEligibleOperatorType != null) {
            // Fallback id kept when the config value does not parse.
            int forceEligibleOperatorId = 3006;

            try {
                forceEligibleOperatorId = getForceEligibleOperatorIdFromConfig(configController, forceEligibleOperatorType);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }

            Logger.info(TAG,
                    "getForceEligibleOperatorId :: operatorIdFromConfig =>  "
                            + forceEligibleOperatorId
                            + " , cachedForceEligibleOperatorId => "
                            + oldForceEligibleOperatorId);

            // Only a cached value equal to that fallback is replaced by the config id. For
            // example, cached 3006 with config 4001 gives 4001, while cached 5000 stays 5000
            // whatever config says.
            if (oldForceEligibleOperatorId == 3006
                    && forceEligibleOperatorId != oldForceEligibleOperatorId) {
                newForcedEligibleOperatorId = forceEligibleOperatorId;
            }
        }

        // Also reached when the config lookup returned -1 for lack of a controller, so the cached
        // value is returned. The result is not written back to preferences.
        if (newForcedEligibleOperatorId == -1) {
            newForcedEligibleOperatorId = oldForceEligibleOperatorId;
        }

        Logger.info(TAG,
                "getForceEligibleOperatorId :: Sending force eligible operator id => "
                        + newForcedEligibleOperatorId);
        return newForcedEligibleOperatorId;
    }

    /**
     * The loop keeps the hashCode of the last signature in the array, and a package that is not
     * found returns 0. isAuthenticInstall and validateAppHash compare this int with a number
     * parsed from server or config text.
     */
    public static int getSignatureHash(String packageName) {
        PackageInfo packageInfo = null;
        int hash = 0;
        try {
            packageInfo = appContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            for (Signature signature : packageInfo.signatures) {
                hash = signature.hashCode();
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * On top of the platform EMAIL_ADDRESS pattern, rejects two dots in a row, a dot right before
     * "@" and a leading dot; for example, local parts "a..b" or ".a" fail. Empty or null input is
     * invalid.
     */
    public static boolean isValidEmail(String email) {
        boolean isValid = false;

        if (!TextUtils.isEmpty(email)
                && (android.util.Patterns.EMAIL_ADDRESS.matcher(email)
                .matches()) && !email.contains("..")
                && !email.contains(".@") && !email.startsWith(".")) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * LOLLIPOP and above supports transparent background for notification
     * icons.
     */
    public static int getAppIconRes() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ?
                DrawableIds.app_icon_transparent : DrawableIds.app_icon;
    }

    // This method logs both version code and version name
    public static void logVersionInfo(Context context) {
        if (context != null) {
            Logger.info(TAG, "versionCode: " + getVersionCode(context)
                    + " , versionNumber: " + getVersionName(context));
        }
    }

    // Returns true if the user has denied usage stat access for this package.
    // This method will only work for API >= 21, since access was added in 21.
    @SuppressLint("NewApi")
    public static boolean isUsageStatsDenied(Context context) {
        // Initialises the usage-access state on demand, so callers need not order the calls. When
        // usage access is not possible the result is false, meaning not denied; otherwise
        // AppOpsManager decides.
        if (usageStatsAccess == null) {
            initUsageAccessState(context);
        }

        boolean usageStatsEnabled = hasUsageAccess();
        boolean usageStatsDenied = false;

        if (usageStatsEnabled) {

            try {
                ApplicationInfo applicationInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), 0);

                AppOpsManager appOpsManager = (AppOpsManager) context
                        .getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager
                        .checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                                applicationInfo.uid,
                                applicationInfo.packageName);
                // Any mode other than MODE_ALLOWED counts as denied, MODE_DEFAULT included.
                usageStatsDenied = (mode != AppOpsManager.MODE_ALLOWED);

            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return usageStatsDenied;
    }

    /**
     * Expects an even-length hex string in upper or lower case; for example, "7f0A" gives the
     * bytes 0x7F and 0x0A. An odd length makes charAt(i + 1) throw StringIndexOutOfBoundsException
     * on the last digit.
     */
    private static byte[] hexToBytes(String hexInput) {
        int len = hexInput.length();
        byte[] inputBytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            inputBytes[i / 2] = (byte) ((Character.digit(hexInput.charAt(i),
                    16) << 4) + Character.digit(hexInput.charAt(i + 1), 16));
        }
        return inputBytes;
    }

    /**
     * Formats the current moment in GMT as yyyy-MM-dd HH:mm:ss using the shared formatter.
     */
    public static String getCurrentTimestamp() {
        return timestampFormat.format(new Date());
    }

    /*
     * This method will initialize the AppsFlyer SDK.
     */
    public static void initializeAppsFlyer() {

        Logger.info(TAG, "initializeAppsFlyer : " + isAppsFlyerEnabled());

        // The CleverTap id and the device id are each passed on only when non-empty. Both calls
        // come before the final call that takes the application instance.
        if (isAppsFlyerEnabled()) {
            String cleverTapId = getCleverTapId(AppContext.getContext());
            // set clevertap Id
            if (!TextUtils.isEmpty(cleverTapId)) {
                com.appsflyer.h.f()
                        .b(cleverTapId);
            }

            // This local shadows the static deviceId field; getDeviceId still fills that cache as
            // a side effect.
            String deviceId = getDeviceId(AppContext.getContext());
            // set DeviceId
            if (!TextUtils.isEmpty(deviceId)) {
                com.appsflyer.h.f()
                        .c(deviceId);
            }

            com.appsflyer.h.f().a(BaseFreewayApplication2.getInstance(),
                    "");
        }
    }

    /**
     * Computed once per process. YES means either the running package name differs from the
     * brand's configured variant name, or the data directory has a dot somewhere before that name.
     * For example, a path like /data/data/com.host.x/0/com.brand.app gives YES, while
     * /data/user/0/com.brand.app does not.
     */
    public static boolean isRunningInParallelSpace() {

        if (parallelSpaceState == null) {

            Context ctx = AppContext.getContext();
            // Stored before any check, so a null context, empty names or an unknown data directory
            // leave the cached answer as NO.
            parallelSpaceState = ParallelSpaceState.NO;
            final String definedAppPackageName = BrandConfig.getVariantValue(ctx);

            Logger.info(TAG, "definedAppPackageName: " + definedAppPackageName);

            if (ctx != null) {
                String appPackageName = ctx.getPackageName();

                if (!TextUtils.isEmpty(appPackageName)
                        && !TextUtils.isEmpty(definedAppPackageName)) {
                    Logger.info(TAG, "definedAppPackageName = " + definedAppPackageName + ", App Package Name = " + appPackageName);

                    if (!definedAppPackageName.equals(appPackageName)) {
                        parallelSpaceState = ParallelSpaceState.YES;
                    } else {
                        String installationPath = getPackageDataDir(ctx,
                                appPackageName);

                        Logger.info(TAG, "app installation path: " + installationPath);

                        // getPackageDataDir returns null for an unknown package, which skips this
                        // test and keeps NO.
                        if (!TextUtils.isEmpty(installationPath)
                                && installationPath.contains("/")) {

                            // Get the index of the package name in the path
                            int pkgIndex = installationPath.indexOf(definedAppPackageName);

                            // Get the extra string from installation path
                            if (pkgIndex != -1 && installationPath.substring(0, pkgIndex).contains(".")) {
                                parallelSpaceState = ParallelSpaceState.YES;
                            }
                        }
                    }
                }
            }
        }

        Logger.info(TAG, "isAppIsRunningInParrallelSpace = " + parallelSpaceState.name());
        return parallelSpaceState == ParallelSpaceState.YES;
    }

    /**
     * This method should be used to find whether current thread is UI/Main
     * thread or not.
     *
     * @return true if Thread.CurrentThread() is UI/Main thread of the
     *          application.
     */
    public static boolean isOnMainThread() {
        // Looper.isCurrentThread exists only from API 23; older devices compare the main looper's
        // thread with the current one.
        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            return Looper.getMainLooper().isCurrentThread();
        }

        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static boolean isAndroidQOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    // Returns true if Play Services are available
    public static boolean isPlayServicesAvailable() {
        return playServicesAvailable;
    }

    // Returns true if the root check reported YES.
    public static boolean isPermissionGranted() {
        return permissionState != null && permissionState == PermissionState.YES;
    }

    /**
     * This method will format the originalDecimal number to have upto two
     * decimal places above zero.
     * <p>
     * For eg: the decimal number will appear in the following formats: 21.3,
     * 21.36, 21
     * </p>
     *
     * @param originalDecimal
     *            the original decimal number which we need to format
     * @return the formatted decimal number
     */
    public static String formatDecimal(double originalDecimal) {
        // The pattern drops trailing zeros and uses DecimalFormat's default HALF_EVEN rounding, so
        // 0.125 gives "0.12". Symbols follow the default locale, so a comma-decimal locale prints
        // "21,36".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        decimalFormat.setDecimalSeparatorAlwaysShown(false);
        return decimalFormat.format(originalDecimal);
    }

    /**
     * && binds tighter than ||, so isAppInForeground is used when the legacy condition holds or
     * when usage stats are not denied. Only a denied usage-stats grant outside the legacy case
     * reaches the process-importance scan below. isUsageStatsDenied runs only when the first part
     * is false, and on its first call it initialises the usage-access state.
     */
    public static boolean isAppRunningForeground(final Context context,
                                                 final String packageName) {
        boolean isInForeground = false;
        // From API 21 onwards we will use usage stats, and for this
        // we will check if the permission is provided or not.
        if (VERSION.SDK_INT <= 21 && !hasUsageAccess() || !isUsageStatsDenied(context)) {
            isInForeground = isAppInForeground(context, packageName);
        } else {

            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> runningAppsList = am.getRunningAppProcesses();

            if (runningAppsList != null && runningAppsList.size() > 0) {
                // Same first-match rule as isAppInForeground: the scan stops at the first process
                // whose first package matches, foreground or not.
                for (RunningAppProcessInfo processInfo : runningAppsList) {
                    String[] pkgList = processInfo.pkgList;
                    if (pkgList != null && pkgList.length > 0
                            && packageName != null) {
                        if (packageName.equalsIgnoreCase(pkgList[0])) {
                            if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                isInForeground = true;
                            }
                            break;
                        }
                    }
                }
            }
        }

        return isInForeground;
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing
            return 0;
        }
    }

    /**
     * Same as startAuthenticateActivity with isFromSetting false.
     */
    public static void launchAuthenticateScreen(Context context) {
        startAuthenticateActivity(context, false);
    }

    /**
     * Any string of at least six characters that starts with six 1s counts, for example
     * "1111119876". Null or empty is not a test number.
     */
    public static boolean isTestNumber(String msisdn) {
        if (!TextUtils.isEmpty(msisdn) && msisdn.length() >= 6
                && msisdn.startsWith("111111")) {
            return true;
        }
        return false;
    }

    /**
     * Wi-Fi is checked first, so it wins if both tests would pass. With neither active, or no
     * context, NONE is returned.
     */
    public static NetworkType getNetworkType() {
        if (isOnWifi()) {
            return NetworkType.WLAN;
        } else if (isOnMobileData()) {
            return NetworkType.WWAN;
        } else {
            return NetworkType.NONE;
        }
    }

    /**
     * Returns active appplication locale.
     *
     * @return Active Application Locale
     */
    public static String getActiveLocale() {
        // In device-locale mode the stored language is replaced by the device language whenever
        // the two differ, and both locale preferences are rewritten. Otherwise the stored value is
        // returned unchanged, and it may be empty or null.
        final PreferenceHelper prefHelper = Injector
                .get(PreferenceHelper.class);
        String currentActiveLocale = prefHelper.getStringValue(
                PrefKey.CURRENT_ACTIVE_LOCALE, true);
        if (prefHelper.getBooleanValue(PrefKey.IS_DEVICE_LOCALE_ACTIVE, true)) {
            final String deviceLanguage = Locale.getDefault().getLanguage();
            if (TextUtils.isEmpty(currentActiveLocale)
                    || !deviceLanguage.equalsIgnoreCase(currentActiveLocale)) {
                currentActiveLocale = deviceLanguage;

                // The standard form is taken from the full device locale, so a device set to en_US
                // stores "en" as the language and "en-US" as the standard form.
                final String currentActiveLocaleInStandardFormat = getLocaleTag();

                prefHelper.storeString(PrefKey.CURRENT_ACTIVE_LOCALE,
                        currentActiveLocale, true);
                prefHelper.storeString(
                        PrefKey.CURRENT_ACTIVE_LOCALE_IN_STANDARD_FORMAT,
                        currentActiveLocaleInStandardFormat, true);
            }
        }

        return currentActiveLocale;
    }

    /**
     * Returns active appplication locale in standard format.
     *
     * @return Active Application Locale in standard format
     */
    public static String getActiveLocaleStandard() {
        // Calls getActiveLocale first, which may itself refresh both preferences, then reconciles
        // the standard-form preference with the expected value. A case-insensitive match returns
        // the stored text without writing; a mismatch stores and returns the expected value.
        final String currentActiveLocale = AppUtils.getActiveLocale();
        final PreferenceHelper prefHelper = Injector
                .get(PreferenceHelper.class);
        String currentActiveLocaleInStanardFormat = prefHelper
                .getStringValue(PrefKey.CURRENT_ACTIVE_LOCALE_IN_STANDARD_FORMAT,
                        true);

        if (prefHelper.getBooleanValue(PrefKey.IS_DEVICE_LOCALE_ACTIVE, true)) {
            // As the device locale gives region info as well, we need to obtain
            // the standard locale accordingly.
            String deviceLocale = AppUtils.getLocaleTag();

            if (!TextUtils.isEmpty(currentActiveLocaleInStanardFormat)
                    && currentActiveLocaleInStanardFormat
                    .equalsIgnoreCase(deviceLocale)) {
                return currentActiveLocaleInStanardFormat;
            }

            currentActiveLocaleInStanardFormat = deviceLocale;
        } else {
            // Outside device-locale mode the expected value comes from the LocaleCode entry for
            // the active language, and unknown languages map to the en entry.
            final String localizedSuffix = LocaleCode
                    .getLocalizedSuffix(currentActiveLocale);

            if (!TextUtils.isEmpty(currentActiveLocaleInStanardFormat)
                    && currentActiveLocaleInStanardFormat
                    .equalsIgnoreCase(localizedSuffix)) {
                return currentActiveLocaleInStanardFormat;
            }

            currentActiveLocaleInStanardFormat = localizedSuffix;
        }

        prefHelper.storeString(PrefKey.CURRENT_ACTIVE_LOCALE_IN_STANDARD_FORMAT,
                currentActiveLocaleInStanardFormat, true);

        return currentActiveLocaleInStanardFormat;
    }

    /**
     * Returns the UTF-8 encoded byte length of the string.
     *
     * @param inputString
     *            The string for which length needs to be calculated
     * @return The length of the string in bytes
     */
    public static int getUtf8ByteLength(String inputString) {
        // Counts encoded bytes, not chars: "é" gives 2 and an emoji stored as a surrogate pair
        // gives 4. Null or empty input gives 0.
        int byteLength = 0;

        if (!TextUtils.isEmpty(inputString)) {
            byte[] inputStringBytes = inputString.toString().getBytes(
                    Charset.forName("UTF-8"));
            byteLength = inputStringBytes.length;
        }

        return byteLength;
    }

    /**
     * Returns null without calling the SDK when context is null or clevertapEnabled is false. The
     * two caught SDK exceptions also end in null after their stack traces print.
     */
    public static String getCleverTapId(Context context) {

        if (context == null || !clevertapEnabled) {
            return null;
        }

        String cleverTapId = null;

        try {
            cleverTapId = l.d(context).c();
        } catch (com.clevertap.android.sdk.a.b_2 e) {
            e.printStackTrace();

        } catch (com.clevertap.android.sdk.a.c_2 e) {
            e.printStackTrace();
        }

        return cleverTapId;
    }

    // This method will return deviceId of the device
    public static String getDeviceId(Context context) {
        // Caches the first non-null value. Until then, every call made without READ_PHONE_STATE
        // returns null and tries again next time. The permission is checked against AppContext,
        // while the given context supplies the TelephonyManager.
        if (deviceId == null && context != null) {
            if (PermissionManager.getInstance().checkGranted(AppContext.getContext(),
                    PermissionManager.Permission.READ_PHONE_STATE)) {
                final TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    deviceId = telephonyManager.getDeviceId();
                }
            }
        }

        return deviceId;
    }

    // Returns the package of the last activity moved to the foreground in the past minute,
    // or the last one seen before
    @SuppressLint("NewApi")
    public static String getRecentForegroundPackage() {
        // Walks every usage event in the last minute (6 × 10,000 ms = 60,000 ms). Events arrive in
        // time order, so the last resume event wins. appContext is used without a null check, so
        // the class must have loaded after the application context existed.
        String packageFromUsageEvents = null;
        Context ctx = appContext;
        String fgPackageName = null;

        UsageStatsManager mUsageStatsManager = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
        long end = System.currentTimeMillis();
        long begin = end - 6 * 10_000L;
        UsageEvents usageEvents = mUsageStatsManager.queryEvents(begin, end);
        // One Event object is refilled for each read instead of allocating one per event.
        UsageEvents.Event event = new UsageEvents.Event();

        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            if (event.getEventType() == 1) { // 1:ACTIVITY_RESUME
                packageFromUsageEvents = event.getPackageName();
            }
        }
        Logger.info(TAG, "package Name From UsageEvents: "
                + packageFromUsageEvents);
        // An empty window keeps the previous answer, so the result can be older than a minute, or
        // null if no event was ever seen.
        if (!TextUtils.isEmpty(packageFromUsageEvents)) {
            fgPackageName = packageFromUsageEvents;
            lastForegroundPackage = fgPackageName;
        }

        return lastForegroundPackage;
    }

    public static boolean isAppPreloadedOrSystem(String packageName) {
        // True when either the flag-based preload check or the platform-signature check passes.
        // Each check logs its own result, and both use AppContext.
        return isAppPreloaded(AppContext.getContext(), packageName)
                || isSystemSignedApp(AppContext.getContext(), packageName);
    }

    /**
     * Resources.getString throws for an unknown id rather than returning null. Every literal
     * APP_NAME token is then replaced by the app_name string, so "Welcome to APP_NAME" ends with
     * the app name. replaceAll reads its first argument as a regex, which for this plain word
     * matches literally.
     */
    public static String getStringResource(int stringId) {
        if (appContext == null) {
            appContext = AppContext.getContext();
        }

        String stringRes = appContext.getResources().getString(stringId);

        if (!TextUtils.isEmpty(stringRes)
                && stringRes.contains("APP_NAME")) {
            stringRes = stringRes.replaceAll(
                    "APP_NAME",
                    appContext.getResources().getString(ResourceIds.app_name));
        }
        return TextUtils.isEmpty(stringRes) ? "" : stringRes;
    }

    public static String getOperatorType() {

        final PreferenceHelper prefHelper = Injector
                .get(PreferenceHelper.class);

        String operatorType = prefHelper.getStringValue(
                PrefKey.OPERATOR_TYPE, true);

        // Priority order: the Roamfree brand reports SPONSORED; otherwise a forced-eligible user
        // gets SPONSORED or NON_SPONSORED from getForceEligibleOperatorType; otherwise the stored
        // type is used, or NOT_SUPPORTED when none is stored.
        if (BrandConfig.isRoamfree()) {
            operatorType = getSponsoredOperatorName();
        } else if (prefHelper.getBoolean(PrefKey.IS_APP_FORCE_ELIGIBLE)) {
            operatorType = AppUtils.getForceEligibleOperatorType().name();
        } else if (TextUtils.isEmpty(operatorType)) {
            operatorType = OperatorType.NOT_SUPPORTED.name();
        }

        return operatorType;
    }

    public static String getSponsoredOperatorName() {
        return OperatorType.SPONSORED.name();
    }

    /**
     * Integer division truncates at each step: 1,572,864 bytes (1.5 MiB) gives 1, and anything
     * under 1,048,576 gives 0.
     */
    public static long bytesToMb(long bytes) {
        return bytes / 1024L / 1024L;
    }

    /**
     * @returns current device locale in language_country form, for ex:
     *          en_US, fr
     */
    public static String getDeviceLocale() {
        // Keeps only language and country from Locale.toString. For example, "en_US_POSIX" becomes
        // "en_US", while "fr" and "en_US" pass through unchanged.
        Locale localeObj = Locale.getDefault();
        String deviceLocale = null;

        if (localeObj != null) {
            deviceLocale = localeObj.toString();
            if (!TextUtils.isEmpty(deviceLocale) && deviceLocale.contains("_")) {
                String[] localeArray = deviceLocale.split("_");
                if (localeArray != null && localeArray.length > 2) {
                    deviceLocale = localeArray[0] + "_" + localeArray[1];
                }
            }
        }

        return deviceLocale;
    }

    public static void openUrl(final Context mContext, final String url,
                                final String defaultErrorMsg) {
        // Adds NEW_TASK so a non-Activity context can launch. An empty URL, or no activity for it,
        // shows defaultErrorMsg as a foreground toast.
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                showToast(defaultErrorMsg, Toast.LENGTH_SHORT, false);
            }
        } else {
            showToast(defaultErrorMsg, Toast.LENGTH_SHORT, false);
        }
    }

    public static String getPackageName2() {
        return AppContext.getContext().getPackageName();
    }

    public static OperatorType getForceEligibleOperatorType() {
        final PreferenceHelper preferenceHelper = Injector
                .get(PreferenceHelper.class);

        // Never returns null: the stored flag picks SPONSORED when true and NON_SPONSORED
        // otherwise, so getForceEligibleOperatorId and getOperatorType can rely on getting a
        // value.
        return preferenceHelper.getBooleanValue(
                PrefKey.IS_TYPE_SPONSORED_FOR_FORCE_ELIGIBLE, true) ? OperatorType.SPONSORED
                : OperatorType.NON_SPONSORED;
    }

    public static Map<String, Object> parseQueryParams(
            final String defaultResponseCode, final String queryParams) {
        // Splits on "&" and then "=", keeping the first two pieces, so "a=1&b=x=y&c" gives {a=1,
        // b=x}. A pair like "d=" is dropped because split discards trailing empty strings. Values
        // stay raw without URL decoding, and a repeated name keeps its last value. Empty input
        // gives {defaultResponseCode=""} when that code is non-empty, else an empty map.
        final Map<String, Object> paramsMap = new HashMap<String, Object>();

        try {
            if (!TextUtils.isEmpty(queryParams)) {

                final String[] totalParamArray = queryParams
                        .split("&");

                for (String currentParam : totalParamArray) {
                    String paramName = null;
                    String paramValue = null;
                    if (currentParam.contains("=")) {
                        final String[] paramNameValuePair = currentParam
                                .split("=");

                        if (paramNameValuePair != null
                                && paramNameValuePair.length > 1) {
                            paramName = paramNameValuePair[0];
                            paramValue = paramNameValuePair[1];

                            paramsMap.put(paramName, paramValue);
                        }
                    }
                }
            } else if (!TextUtils.isEmpty(defaultResponseCode)) {
                paramsMap.put(defaultResponseCode, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return paramsMap;
    }

    /**
     * Takes the URL host when the text parses, otherwise keeps the original string. When either
     * prefix check matches, everything up to and including the first dot is removed. A host
     * without a dot stays unchanged, because indexOf gives -1 and substring starts at 0.
     * getActiveLocale may rewrite locale preferences as a side effect.
     */
    public static String getReferralDomain(String origUrl) {
        String referralDomain = origUrl;
        String defaultLanguage = Locale.ENGLISH.getLanguage();

        Logger.info(TAG, " origUrl: " + origUrl);

        if (!TextUtils.isEmpty(origUrl)) {
            URL url = null;
            try {
                url = new URL(origUrl);
                referralDomain = url.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(referralDomain)) {
                Logger.info(TAG, "referralDomain: " + referralDomain
                        + " default language: " + defaultLanguage
                        + " ActiveLocale: " + getActiveLocale());

                if (referralDomain.startsWith("")
                        || referralDomain.startsWith(AppUtils
                        .getActiveLocale() + ".")) {
                    referralDomain = referralDomain.substring(
                            referralDomain.indexOf('.') + 1,
                            referralDomain.length());
                }
            }
        }

        Logger.info(TAG, "Final referralDomain : " + referralDomain);
        return referralDomain;
    }

    public static String stripScheme(String urlWithScheme) {
        String optimizedUrl = urlWithScheme;
        if (urlWithScheme != null) {
            if (urlWithScheme.contains("http://")) {
                optimizedUrl = urlWithScheme.replace("http://",
                        "");
            } else {
                optimizedUrl = urlWithScheme.replace("https://",
                        "");
            }
        }
        return optimizedUrl;
    }

    /**
     * Tells whether the device has roaming enable or disabled
     *
     * @param context
     * @return true if enabled
     */
    public static final boolean isDataRoamingEnabled(final Context context) {
        // DATA_ROAMING lives in Settings.Global from API 17 and in Settings.System before that,
        // hence the split. Any exception, or a null context, reads as disabled.
        boolean roamingEnabled = false;

        if (context != null) {
            try {
                if (VERSION.SDK_INT < 17) {
                    roamingEnabled = Settings.System.getInt(
                            context.getContentResolver(),
                            Settings.System.DATA_ROAMING, 0) == 1;
                } else {
                    roamingEnabled = Settings.Global.getInt(
                            context.getContentResolver(),
                            Settings.Global.DATA_ROAMING, 0) == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Logger.info(TAG, "isDataRoamingEnabled=> isRoamingEnabled "
                + roamingEnabled);
        return roamingEnabled;
    }

    /**
     * @param context
     * @return {@link Boolean} indicates whether airplane mode is on or not.
     */
    public static boolean isAirplaneModeOn(Context context) {
        // Same API 17 split as isDataRoamingEnabled, but with no try block or null check, so
        // context must be non-null. A missing setting reads as off through the default 0.
        boolean airplaneModeEnabled;
        if (VERSION.SDK_INT < 17) {
            airplaneModeEnabled = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            airplaneModeEnabled = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        Logger.info(TAG, "isAirplaneModeOn=> isAirplaneModeOn " + airplaneModeEnabled);
        return airplaneModeEnabled;
    }

    /**
     * @param msisdn
     *
     * @return true if the number has 10 digits and a known prefix
     */
    public static boolean isValidPhoneNumber(String msisdn) {
        boolean isValidPhoneNumber = false;
        // Requires exactly ten characters and one of the startsWith checks; the characters
        // themselves are not checked to be digits.
        if (!TextUtils.isEmpty(msisdn) && msisdn.length() == 10 &&
                (msisdn.startsWith("") || msisdn.startsWith("")
                        || msisdn.startsWith("") || msisdn.startsWith("")
                        || msisdn.startsWith(""))) {
            isValidPhoneNumber = true;
        }
        return isValidPhoneNumber;
    }

    public static int getDrawableId(String drawable) {
        Context context = AppContext.getContext();
        // getIdentifier returns 0 for a name that does not exist, and 0 is also returned when
        // there is no context.
        return context != null ?
                context.getResources().getIdentifier(drawable, "drawable"
                        , context.getPackageName()) : 0;
    }

    public static boolean isTestUser(PreferenceHelper prefHelper) {
        // The stored test-user flag wins. Only when it is false is the stored phone number tried
        // with isTestNumber. A null helper gives false.
        if (prefHelper != null) {
            boolean isTestUser = prefHelper.getBooleanValue(
                    PrefKey.IS_TEST_USER, true);
            if (!isTestUser) {
                String phoneNumber = prefHelper.getStringValue(
                        PrefKey.PHONE_NUMBER, true);
                isTestUser = isTestNumber(phoneNumber);
            }
            return isTestUser;
        }
        return false;
    }

    // This method will return the AppsFlyer UID
    public static String getAppsFlyerUid(Context context) {
        String appsFlyerId = null;
        // Null when context is null or the AppsFlyer config flag is off.
        if (context != null) {
            if (isAppsFlyerEnabled()) {
                appsFlyerId = com.appsflyer.h
                        .f().a(context);
            }
        }
        return appsFlyerId;
    }

    public static void initUsageAccessState(Context context) {
        // Runs once per process. Below API 21 access is NO; from 21 it is YES. On API 21 exactly,
        // it is YES only if some activity answers the usage-access settings intent, which needs a
        // non-null context on that version.
        if (usageStatsAccess == null) {
            int androidVersion = Build.VERSION.SDK_INT;
            usageStatsAccess = com.meltario.freeway.android.common.YesNo.NO;

            if (androidVersion >= 21) {
                usageStatsAccess = com.meltario.freeway.android.common.YesNo.YES;

                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    // Setting action for usage acess
                    Intent usageAccessIntent = new Intent(
                            Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    List<ResolveInfo> resolveInfoList = context
                            .getPackageManager().queryIntentActivities(
                                    usageAccessIntent,
                                    PackageManager.MATCH_DEFAULT_ONLY);

                    usageStatsAccess = resolveInfoList.size() > 0 ? com.meltario.freeway.android.common.YesNo.YES
                            : com.meltario.freeway.android.common.YesNo.NO;
                }
            }
        }
    }

    public static String getCountryIso() {
        final PreferenceHelper preferenceHelper = Injector.get(PreferenceHelper.class);
        String countryISO = preferenceHelper.getStringValue(PrefKey.COUNTRY_ISO, true);
        final String countryCode = preferenceHelper.getStringValue(PrefKey.COUNTRY_CODE, true);
        Logger.info(TAG, " countryISO from preference :: " + countryISO);

        // A stored ISO wins. Otherwise, with a stored calling code, each country whose code equals
        // "+" plus that code is stored in turn, so if several share a code the last in the list is
        // kept. For example, a stored "44" matches "+44".
        if (TextUtils.isEmpty(countryISO) && !TextUtils.isEmpty(countryCode)) {
            String countryCodeWithPlus = "+" + countryCode;
            for (CountryCodes.Country country : CountryCodes.loadCountries(appContext)) {
                if (country.getCode().equals(countryCodeWithPlus)) {
                    countryISO = country.getIsoName();
                    preferenceHelper.storeString(PreferenceHelper.PrefKey.COUNTRY_ISO, countryISO, true);
                    Logger.info(TAG, "countryCode :: " + countryCodeWithPlus + "  countryISO :: " + countryISO);
                }
            }
        } else if (BrandConfig.isMyData()) {
            if (TextUtils.isEmpty(countryISO)) {
                countryISO = "";
            }
        }

        return countryISO;
    }

    public static void sendEmail(final Context context, final String emailTo[],
                                 final String subject, final String dialogTitle) {
        // Wraps the send intent in a chooser titled dialogTitle. Any failure to start it, not only
        // a missing handler, shows the can_not_launch toast.
        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.setType("plain/text");
        Email.putExtra(Intent.EXTRA_EMAIL, emailTo);
        Email.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            context.startActivity(Intent.createChooser(Email, dialogTitle));
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(
                    AppUtils.getStringResource(ResourceIds.can_not_launch),
                    Toast.LENGTH_SHORT, false);
        } catch (Exception e) {
            AppUtils.showToast(
                    AppUtils.getStringResource(ResourceIds.can_not_launch),
                    Toast.LENGTH_SHORT, false);
        }
    }

    /**
     * This method receives a data rate string (for ex: 1.5 Mbps) and formats
     * it into bytes
     *
     * @param dataUnitString the data unit
     * @param dataBytesNum the number of bytes per second
     */
    public static long convertRateToBytes(final String dataUnitString,
                                          final double dataBytesNum) {
        // Divides dataBytesNum by the unit, rounded to four significant digits (HALF_UP), then
        // scales by 1024 twice. For example, 1.5 with unit "1" gives 1536 and then 1,572,864. A
        // quotient below 1 is scaled once first, so 0.5 gives 512 and then 524,288. A unit that
        // does not parse, or zero, lands in the catch and returns 0.
        final long bytesPerKbytePerSecond = 1024;

        long byteRate = 0;
        try {
            BigDecimal bytesPerDataUnit = new BigDecimal(dataUnitString);

            long divisor = 1024;
            double result = Double.parseDouble(new BigDecimal(dataBytesNum)
                    .divide(bytesPerDataUnit, new MathContext(4,
                            RoundingMode.HALF_UP)).toString());

            if (result < 1) {
                result = result * divisor;
                // When even one scaling leaves less than 1, the second scaling is returned
                // directly, without the final multiply. For example, 0.0005 becomes 0.512, and 524
                // is returned.
                if (result < 1) {
                    return (long) (result * divisor);
                } else {
                    byteRate = (long) result;
                }
            } else {
                byteRate = (long) (result * divisor);
            }

            // The final 1024 step. Each cast before it truncates, so fractions smaller than one
            // unit of the current scale are lost.
            byteRate = byteRate * bytesPerKbytePerSecond;

        } catch (Exception e) {
            e.printStackTrace();
            byteRate = 0;
        }

        return byteRate;
    }

    public static boolean isSubscriptionSupported(
            final PreferenceHelper preferenceHelper) {
        // A null helper reads as no subscription support.
        if (preferenceHelper == null) {
            return false;
        }

        return preferenceHelper.getBooleanValue(PrefKey.IS_SUBSCRIPTION_SUPPORTED, true);
    }

    public static boolean isUsCountryCode(PreferenceHelper prefHelper) {
        boolean isUsCountryCode = false;
        if (prefHelper != null) {
            String countryCode = prefHelper.getStringValue(PreferenceHelper.PrefKey.COUNTRY_CODE, true);

            // Accepts the stored calling code with or without a leading plus. Anything else, null
            // included, is false.
            isUsCountryCode = (TextUtils.equals(countryCode, "+1")
                    || TextUtils.equals(countryCode, "1"));
        }
        return isUsCountryCode;
    }

    /**
     * Returns the identifier for the resource with the given name.
     *
     *  @param resourceName
     *        the name of the desired resource.
     *
     *        This string should have the format <i>[package]:[type]/[entry]</i>, where
     *        <i>[package]</i> is optional if the default package is used. This method does not
     *        support fully qualified resource name syntax (starting with the '@')
     */
    public static int getResourceId(String resourceName) {
        // Caches the package name on first use, sharing the cache with getLayoutId, and looks up
        // names in the "id" type; 0 means not found. appContext must be available by now.
        if (appContext == null) {
            appContext = AppContext.getContext();
        }

        if (packageNameCache == null) {
            packageNameCache = appContext.getPackageName();
        }

        return appContext.getResources().getIdentifier(resourceName, "id", packageNameCache);
    }


    public static OperatorType getOperatorTypeFromPrefix(String prefixStr) {
        // The sponsored check runs first, so text passing both checks is SPONSORED. Empty or
        // unmatched text returns null.
        if (!TextUtils.isEmpty(prefixStr) && prefixStr.startsWith("")) {
            return OperatorType.SPONSORED;
        }
        if (!TextUtils.isEmpty(prefixStr) && prefixStr.startsWith("")) {
            return OperatorType.NON_SPONSORED;
        }
        return null;

    }


    /**
     * Returns the Uri scheme of the string Ex: If the string is 'sms:1234',
     * then "sms" should be returned
     *
     * @param url url to be analyzed
     * @return Return the scheme of the url
     */
    public static String getUriScheme(String url) {
        if (url != null) {
            return Uri.parse(url).getScheme();
        }

        return null;
    }

    public static boolean canInstallUnknownApps(Context context) {
        boolean canInstallUnknownApps = false;
        // From API 26 the per-app install permission is queried. Older devices read the global
        // INSTALL_NON_MARKET_APPS setting, and a missing setting reads as false.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            canInstallUnknownApps = context.getPackageManager().canRequestPackageInstalls();
        } else {
            try {
                canInstallUnknownApps = (Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.INSTALL_NON_MARKET_APPS) == 1);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        return canInstallUnknownApps;
    }

    /**
     * This function will check for whether app is preloaded or not.
     *
     * @param context     inbound {@link Context} to be used for calling methods.
     * @param packageName inbound package name that needs to be checked.
     *
     * @return true if application is preloaded otherwise false.
     */
    public static boolean isAppPreloaded(Context context, String packageName) {

        Logger.info(TAG, "context = null " + (context == null) + " , packageName is null: " + (packageName == null));
        boolean isAppPreloaded = false;

        // Counts both apps in the system image and updated system apps as preloaded. An unknown
        // package is logged and gives false.
        if (!TextUtils.isEmpty(packageName) && context != null) {
            try {

                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);

                if (appInfo != null &&
                        (((appInfo.flags & ApplicationInfo.FLAG_SYSTEM)
                                != 0) || ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0))) {
                    isAppPreloaded = true;
                }
            } catch (NameNotFoundException nameNotFoundException) {
                nameNotFoundException.printStackTrace();
            }
        }

        Logger.info(TAG, "isAppPreLoaded: " + isAppPreloaded);
        return isAppPreloaded;
    }

    public static int getSponsoredOperatorId() {
        // Fallback id. It is kept when there is no controller, since the lookup is skipped, and
        // when the config value does not parse.
        int sponsoredOperatorId = 6022;
        final ConfigParamController configController = Injector
                .get(ConfigParamController.class);
        if (configController != null) {
            try {
                sponsoredOperatorId = getForceEligibleOperatorIdFromConfig(
                        configController, OperatorType.SPONSORED);

            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        return sponsoredOperatorId;
    }

    /**
     * Converts MBs or GBs to bytes according to unit.
     *
     * @param amount Amount in terms of unit
     * @param unitMbOrGb The unit in MBs or GBs
     * @return bytes
     */
    private static long calcDataBytes(String unitMbOrGb, double amount) {
        // Divides amount by the unit factor and scales by 1024 twice; for example, amount 2 with
        // unit "1" gives 2,097,152. A unit factor of 0 divides to Infinity, and the long cast then
        // clamps to Long.MAX_VALUE.
        final Double unitMb = Double.valueOf(NumberUtils.toDouble(
                unitMbOrGb));
        return (long) ((amount / unitMb) * 1024 * 1024);
    }

    public static void registerProxyEndpoints(PreferenceHelper prefsHelper) {
        if (prefsHelper == null)
            return;

        // Writes ATT and VERIZON entries into the one JSON preference. In staging both carriers
        // get the staging host as production and no sandbox host, so updateProxyEndpoint stores
        // the sandbox slot with the default port 443.
        if (EnvironmentManager.isStaging()) {
            updateProxyEndpoint(prefsHelper, "",
                    "staging-proxy.example:8080", CarrierType.ATT);
            updateProxyEndpoint(prefsHelper, "",
                    "staging-proxy.example:8080", CarrierType.VERIZON);
        } else {
            updateProxyEndpoint(prefsHelper, "sandbox-proxy.example:443",
                    "prod-proxy.example:443", CarrierType.ATT);
            updateProxyEndpoint(prefsHelper, "sandbox-proxy.example:443",
                    "prod-proxy.example:443", CarrierType.VERIZON);
        }
    }

    /**
     * May return null.
     */
    public static String getAdvertisingIdCache() {
        return advertisingId;
    }

    public static List<Integer> parseIntegerList(String integerListAsString) {
        List<Integer> integerList = new ArrayList<>();

        // Accepts forms like "[1, 2,3]": brackets and spaces are removed everywhere, then each
        // comma piece that parses is added in order, so "[4,x,5]" gives [4, 5]. Pieces that fail
        // to parse are logged and skipped. Null or empty input gives an empty list.
        if (!TextUtils.isEmpty(integerListAsString)) {
            Logger.info(TAG, "getIntegerListFromListAsString " + integerListAsString);

            // Strips off all white spaces & braces before we parse the
            // string into an integer list
            String[] integerArray = integerListAsString.replace("[", "")
                    .replace("]", "").replace(" ", "").split(",");

            if (integerArray != null && integerArray.length > 0) {
                for (String integerString : integerArray) {
                    try {
                        integerList.add(Integer.valueOf(integerString));
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        Logger.error(TAG, "***************************");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return integerList;
    }

    /**
     * Converts dp to pixels and returns value. It takes care of Threshold based
     * and scaling based display frameworks.
     *
     * @param dp
     *            Value in dp
     * @param ctx
     *            we get the metrics from Context.
     * @return Pixel value
     */
    public static int dpToPx(float dp, Context ctx) {
        int px;
        // Before adjustDisplayScalingNougat runs, this uses densityDpi / 160, so 10 dp at 480 dpi
        // gives 30 px. Afterwards the stored stable density is used instead, matching the reset
        // configuration. The cast truncates, so 10.9 px becomes 10.
        if (defaultDensity == -1) {
            px = (int) (dp * (ctx.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        } else {
            px = (int) (dp * defaultDensity);
        }

        return px;
    }

    public static int getAppUid(String packageName) {
        PackageManager pm = appContext.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            ai = null;
        }
        // -1 marks a package that is not installed.
        return (ai == null) ? -1 : ai.uid;
    }

    /**
     * Forces these Resources back to the device's stable density and a font scale of 1.0, so the
     * user's display-size and font-size settings do not change layouts. Any null found along the
     * way makes it return without changes.
     */
    public static void adjustDisplayScalingNougat(final Context mContext) {
        if (mContext == null) {
            return;
        }

        final Resources resources = mContext.getResources();
        if (resources == null) {
            return;
        }

        final Configuration configuration = resources.getConfiguration();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        if (configuration == null || metrics == null) {
            return;
        }

        int resetDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
        // For example, a stable 420 dpi gives 2.625. This is stored even when no update is needed
        // below, and dpToPx uses it from now on.
        defaultDensity = (resetDpi / (float) DisplayMetrics.DENSITY_DEFAULT);

        Logger.info(TAG, "adjustLayoutScalingForNougatAndAbove => defaultDensity = "
                + defaultDensity + ", stableDensity = " + resetDpi);
        if (configuration.densityDpi != resetDpi || configuration.fontScale != 1.0f) {

            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                // Refreshes metrics from the real display so heightPixels and widthPixels are
                // current before they are converted.
                wm.getDefaultDisplay().getMetrics(metrics);

                if (configuration.densityDpi != resetDpi) {
                    metrics.density = defaultDensity;
                    configuration.densityDpi = resetDpi;

                    // Screen size in dp at the stable density; for example, 1080 px at 2.625 gives
                    // 411 dp after truncation.
                    int newScreenHeight = (int) (((float) metrics.heightPixels)
                            / defaultDensity);
                    int newScreenWidth = (int) (((float) metrics.widthPixels)
                            / defaultDensity);
                    configuration.screenHeightDp = newScreenHeight;
                    configuration.screenWidthDp = newScreenWidth;
                    // Taken from the current width.
                    configuration.smallestScreenWidthDp = newScreenWidth;

                    Logger.info(TAG,
                            "adjustLayoutScalingForNougatAndAbove :: Setting metrics density = "
                                    + defaultDensity
                                    + ", Setting densityDpi = " + resetDpi
                                    + ", height = " + newScreenHeight
                                    + ", width = " + newScreenWidth);
                }

                if (configuration.fontScale != 1.0f) {

                    Logger.info(
                            TAG,
                            "adjustLayoutScalingForNougatAndAbove => current fontscale = "
                                    + configuration.fontScale
                                    + ", setting fontscale = 1.0"
                                    + ",  setting scaled density = "
                                    + defaultDensity);
                    configuration.fontScale = 1.0f;
                    // With scaledDensity equal to density, one sp equals one dp.
                    metrics.scaledDensity = defaultDensity;
                }

                // Applies the edited configuration and metrics to this Resources object.
                resources.updateConfiguration(configuration, metrics);
            }
        }
    }

    public static boolean isClevertapEnabled(
            ConfigParamController configController) {
        // Enabled unless the disableClevertap value is "1", compared ignoring case. getConfig must
        // return a non-null string for this key.
        return configController != null
                && !configController.getConfig(ConfigKey.disableClevertap).equalsIgnoreCase("1");
    }

    public static String getDeviceSerial() {
        String deviceSerial;
        // Build.SERIAL is used below API 28. From 28 the serial comes from Build.getSerial, which
        // needs READ_PHONE_STATE.
        if (Build.VERSION.SDK_INT < 28) {
            deviceSerial = Build.SERIAL;
        } else {
            if (PermissionManager.getInstance().checkGranted(AppContext.getContext(), PermissionManager.Permission.READ_PHONE_STATE)) {
                deviceSerial = Build.getSerial();
            } else {
                // Without READ_PHONE_STATE permission the serial is left null
                deviceSerial = null;
                Logger.info(TAG, "Unable to get Build serial in android Pie or above case because READ_PHONE_STATE permission is not given.");
            }
        }
        return deviceSerial;
    }

    /*
     *
     * @param preferenceHelper
     * @return String containing CountryCode + Number or null
     */
    public static String getFullPhoneNumber(PreferenceHelper prefHelper) {
        String fullPhoneNumber = null;
        if (prefHelper != null) {
            String countryCode = prefHelper.getStringValue(PreferenceHelper.PrefKey.COUNTRY_CODE, true);
            String phoneNumber = prefHelper.getStringValue(PreferenceHelper.PrefKey.PHONE_NUMBER, true);

            // Joins the plus_symbol string, the code and the number with no spaces;
            // getFormattedPhoneNumber differs only by a space before the number. Either part
            // missing gives null.
            if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(phoneNumber)) {
                fullPhoneNumber = getStringResource(ResourceIds.plus_symbol) + countryCode + phoneNumber;
            }
        }
        return fullPhoneNumber;
    }

    public static String getAppLabel(Context context, String applicationPkg) {
        String applicationName = null;
        // Null for a null context, an empty name or an unknown package.
        if (context != null && !TextUtils.isEmpty(applicationPkg)) {
            final PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = null;
            try {
                appInfo = pm.getApplicationInfo(applicationPkg, 0);
            } catch (NameNotFoundException notFoundException) {
                //Do nothing
            }
            applicationName = (String) (appInfo != null ? pm.getApplicationLabel(appInfo) : null);
            Logger.info(TAG, "applicationName =>" + applicationName);
        }
        return applicationName;
    }

    public static boolean isSystemSignedApp(Context context, String packageName) {

        Logger.info(TAG, "context = null " + (context == null) + " , packageName is null: " + (packageName == null));
        boolean isSystemSigned = false;

        // Compares the first signature of the package with the first signature of the "android"
        // framework package; a match means both are signed with the same key. Missing packages are
        // logged and give false.
        if (!TextUtils.isEmpty(packageName) && context != null) {

            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

                PackageInfo sys = context.getPackageManager().getPackageInfo("android", PackageManager.GET_SIGNATURES);

                if (pi != null && sys != null && pi.signatures != null && sys.signatures != null && sys.signatures[0].equals(pi.signatures[0])) {
                    isSystemSigned = true;
                }
            } catch (NameNotFoundException nameNotFoundException) {
                nameNotFoundException.printStackTrace();
            }
        }

        Logger.info(TAG, "isSystemSignedApp: " + isSystemSigned);
        return isSystemSigned;
    }

    /**
     * This utility method handles the conversion of passed data rate string to
     * bytes(/sec). The rate string can be either in Mbps or Gbps, and the
     * method returns the corresponding byte rate.
     *
     * @param unitMbOrGb Rate unit Mb or Gb
     * @param amount Rate allowed per second
     * @return data rate in bytes per second
     */
    public static long convertDataString(String unitMbOrGb, String amount) {
        Double amountDouble = Double.valueOf(NumberUtils.toDouble(amount));
        return convertDataRate(unitMbOrGb, amountDouble);
    }

    public static int getLayoutId(String resourcename) {
        if (appContext == null) {
            appContext = AppContext.getContext();
        }

        if (packageNameCache == null) {
            packageNameCache = appContext.getPackageName();
        }

        // Looks up a layout by name in this package, returning 0 when it does not exist. Shares
        // the package-name cache with getResourceId.
        return appContext.getResources().getIdentifier(resourcename, "layout", packageNameCache);
    }

    public static String stripUrlQuery(String urlWithParameters) {
        String urlWithoutParam = urlWithParameters;
        // Keeps everything before the first "?", so "a/b?x=1" gives "a/b". The question mark is
        // escaped because split takes a regex.
        if (!TextUtils.isEmpty(urlWithParameters) && urlWithParameters.contains("?")) {
            urlWithoutParam = urlWithParameters.split("\\?")[0];
        }

        Logger.info(TAG, "getUrlWithoutParameters => Getting url for " + urlWithParameters
                + ", urlWithoutParam = " + urlWithoutParam);
        return urlWithoutParam;
    }

    /**
     * This utility method handles the conversion of passed data rate string to
     * bytes(/sec). The rate string can be either in Mbps or Gbps, and the
     * method returns the corresponding byte rate.
     *
     * @param unitMbOrGb Rate unit Mb or Gb
     * @param amount Rate allowed per second
     * @return data rate in bytes per second
     */
    public static long convertDataRate(String unitMbOrGb, double amount) {
        // Same branching as convertRateToBytes, without the four-digit rounding. 1.5 with unit "1"
        // gives 1536 and then 1,572,864, and 0.5 gives 524,288. 0.0005 becomes 0.512, so the
        // second scaling, 524, is returned without the final multiply. Each cast truncates, so 0.7
        // gives 716 and then 733,184.
        final Double unitMb = Double.valueOf(NumberUtils.toDouble(
                unitMbOrGb));
        double result = amount / unitMb;

        long divisor = 1024;
        long byteRate;
        if (result < 1) {
            result = result * divisor;
            if (result < 1) {
                return (long) (result * divisor);
            } else {
                byteRate = (long) result;
            }
        } else {
            byteRate = (long) (result * divisor);
        }

        return byteRate * 1024;
    }

    public static String formatPrice(String currencyType, String currencyValue) {

        // Only for the two brands checked here is the value regrouped by the configuration locale,
        // so "10000" becomes "10,000" in English. A value that does not parse keeps its original
        // text.
        if (BrandConfig.isMobifonego() || BrandConfig.isMyData()) {
            String formattedValue;
            if (appContext != null
                    && appContext.getResources() != null
                    && appContext.getResources().getConfiguration().locale != null) {
                try {
                    Double priceValue = Double.valueOf(currencyValue);
                    formattedValue = NumberFormat.getNumberInstance(appContext.getResources().getConfiguration().locale).format(priceValue);
                } catch (NumberFormatException numberFormetException) {
                    Logger.info(TAG, "price => " + currencyValue + " NumberFormatException => " + numberFormetException.getMessage());
                    formattedValue = "";
                }
            } else {
                formattedValue = "";
            }

            if (!TextUtils.isEmpty(formattedValue)) {
                currencyValue = formattedValue;
            }
        }

        // The currency text goes after the value when useCurrencySymbolAsPostfix is "true", and
        // before it otherwise, with no space either way. ConfigParamController must be bound.
        final ConfigParamController configParamController = Injector
                .get(ConfigParamController.class);
        final boolean isSymbolPostFix = Boolean.valueOf(configParamController.getConfig(ConfigKey.useCurrencySymbolAsPostfix));
        return (isSymbolPostFix ? currencyValue + currencyType : currencyType + currencyValue);
    }

    public static String getLocalizedString(int resId, String languageCode) {

        String localizedString = "";
        // An empty language code returns "" without a lookup. Otherwise a Resources for that
        // language is used, falling back to the app's current Resources when none can be built
        // (below API 17).
        if (!TextUtils.isEmpty(languageCode)) {
            if (appContext == null) {
                appContext = AppContext.getContext();
            }

            Locale locale = new Locale(languageCode);
            Resources res = createLocalizedResources(appContext, locale);

            if (res != null) {
                localizedString = res.getString(resId);
            } else {
                localizedString = appContext.getResources().getString(resId);
            }
            localizedString = !(TextUtils.isEmpty(localizedString)) ? localizedString
                    : "";
        }
        return localizedString;
    }

    /**
     * This utility method handles the conversion of passed data rate string to
     * bytes(/sec). The rate string can be either in MB or GB.
     *
     * @param unitMbOrGb Rate unit Mb or Gb
     * @param amount     Rate allowed per second
     * @return data rate in bytes per second
     */
    public static long convertDataRateBytes(String unitMbOrGb, String amount) {
        // Goes through calcDataBytes, so unlike convertDataRate there is no truncation to whole
        // kilobytes. For example, 0.7 with unit "1" gives 734,003 here but 733,184 from
        // convertDataRate.
        return calcDataBytes(unitMbOrGb, Double.valueOf(NumberUtils.toDouble(amount)));
    }

    public static void adjustFontScaleBelowNougat(Context mContext) {
        // Before Nougat only the font scale is reset. Density stays, and scaledDensity is set to
        // density so one sp equals one dp. Nothing happens when the font scale is already 1.0.
        if (mContext == null) {
            return;
        }

        Resources resources = mContext.getResources();
        if (resources == null) {
            return;
        }

        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        if (configuration == null || metrics == null) {
            return;
        }

        if (configuration.fontScale != 1.0f) {
            Logger.info(TAG,
                    "adjustLayoutScalingBelowNougat => current fontscale = "
                            + configuration.fontScale);

            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(metrics);

                configuration.fontScale = 1.0f;
                metrics.scaledDensity = configuration.fontScale
                        * metrics.density;

                Logger.info(
                        TAG,
                        "adjustLayoutScalingBelowNougat =>  setting fontscale = 1.0,  setting scaled density = "
                                + metrics.scaledDensity);
                resources.updateConfiguration(configuration, metrics);
            }
        }
    }

    public static boolean isRegistrationDone(PreferenceHelper prefHelper) {
        boolean isRegistrationDone = false;
        // Only MyData tracks a registration flag. Other brands count as registered whenever a
        // helper is given, and a null helper gives false.
        if (prefHelper != null) {
            if (BrandConfig.isMyData()) {
                isRegistrationDone = prefHelper.getBooleanValue(PrefKey.IS_REGISTRATION_DONE, true);
            } else {
                isRegistrationDone = true;
            }
        }
        return isRegistrationDone;
    }

    // This method will return the advertising id of the device
    public static String getAdvertisingId(Context context) {
        // Blocking lookup through Play Services. On the main thread it throws
        // IllegalStateException, which is caught, so it must run on a background thread to get a
        // result. Until a non-empty id is cached, each call tries again.
        if (TextUtils.isEmpty(advertisingId) && context != null) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());

                if (adInfo != null) {
                    advertisingId = adInfo.getId();
                }
            } catch (IllegalStateException illegalStateException) {
                illegalStateException.printStackTrace();
            } catch (com.google.android.gms.common.e_2 playServicesException) {
                playServicesException.printStackTrace();

            } catch (IOException iOException) {
                iOException.printStackTrace();

            } catch (com.google.android.gms.common.d_2 playServicesError) {
                playServicesError.printStackTrace();
            }
        }

        return advertisingId;
    }

    /**
     *
     * @return The Resources instance with locale set if the method was
     *         successful or null.
     */
    public static Resources createLocalizedResources(Context ctx, Locale desiredLocale) {
        // Copies the current configuration before setting the locale, so the app's own Resources
        // are left untouched. Below API 17 nothing is built and null is returned, which
        // getLocalizedString treats as a signal to use the default Resources.
        if (ctx == null) {
            return null;
        }

        Resources resources = ctx.getResources();

        Context configurationContext = null;

        Configuration configuration = new Configuration(resources.getConfiguration());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            configuration.setLocale(desiredLocale);

            configurationContext = ctx.createConfigurationContext(configuration);

        }

        return configurationContext != null ?
                configurationContext.getResources() : null;
    }

    public static void logLongMessage(String tag, String message) {
        // Splits long text into 4000-character lines, so a 9,500-character message logs as 4000,
        // 4000 and 1500. Null or empty input logs an error instead.
        if (TextUtils.isEmpty(message)) {
            Logger.error(tag, "Response is null or Empty");

        } else {
            final int maxLength = 4000;
            while (message.length() > maxLength) {

                Logger.info(tag, message.substring(0, maxLength));
                message = message.substring(maxLength);
            }

            Logger.info(tag, message);
        }
    }

    /**
     * Shows toast with custom message. A background call shows the toast only in staging.
     *
     * @param message inbound message that needs to be shown as toast.
     */
    public static void showToast(String message, int length, boolean isBackgroundCall) {
        // Background calls show only in staging; other calls show whenever a context exists.
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        if (appContext == null) {
            appContext = AppContext.getContext();
        }
        if (appContext != null) {
            if (EnvironmentManager.isStaging() || !isBackgroundCall) {
                Toast.makeText(appContext, message, length).show();
            }
        }

    }

    /**
     * Returns {tx, rx}. From API 23 it queries a summary covering only the last 50 ms of the
     * current network type and adds up matching buckets for uid; below 23 it reads the lifetime
     * TrafficStats counters. Both stay 0 without a NetworkStatsManager, or on mobile without a
     * TelephonyManager.
     */
    public static long[] getUidTrafficBytes(final int uid,
                                            NetworkStatsManager networkStatsManager, TelephonyManager telephonyManager) {

        Logger.info(TAG, " uid inside getUidUsageBytes: " + uid);

        long bytesUsage[] = new long[2];
        NetworkStats networkStats = null;

        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            boolean isOnWifi = AppUtils.isOnWifi();

            // Start with 0 bytes
            bytesUsage[0] = 0;
            bytesUsage[1] = 0;

            if (networkStatsManager != null) {
                if (isOnWifi || telephonyManager != null) {
                    // Mobile queries need the subscriber id from telephonyManager, while Wi-Fi
                    // queries pass an empty subscriber id.
                    int networkInterface = isOnWifi ? ConnectivityManager.TYPE_WIFI
                            : ConnectivityManager.TYPE_MOBILE;
                    long endTime = System.currentTimeMillis();
                    int bucketCount = 1;
                    try {
                        // Without READ_PHONE_STATE no query is made and both counts stay 0.
                        if (PermissionManager.getInstance().checkGranted(
                                AppContext.getContext(),
                                PermissionManager.Permission.READ_PHONE_STATE)) {
                            networkStats = networkStatsManager.querySummary(
                                    networkInterface, isOnWifi ? ""
                                            : telephonyManager.getSubscriberId(),
                                    endTime - 50, endTime);
                        }

                        if (networkStats != null) {
                            // Sums at most two buckets of this uid
                            while (networkStats.hasNextBucket()
                                    && bucketCount <= 2) {

                                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                // Buckets of other uids are read and skipped without counting
                                // against the two-bucket limit.
                                if (networkStats.getNextBucket(bucket)
                                        && bucket.getUid() == uid) {
                                    bucketCount++;

                                    Logger.info(TAG,
                                            " RX bytes: " + bucket.getRxBytes());
                                    Logger.info(TAG,
                                            " TX bytes: " + bucket.getTxBytes());

                                    // TX bytes
                                    bytesUsage[0] = bytesUsage[0]
                                            + bucket.getTxBytes();

                                    // RX bytes
                                    bytesUsage[1] = bytesUsage[1]
                                            + bucket.getRxBytes();
                                }
                            }
                        }
                    } catch (SecurityException securityException) {
                        securityException.printStackTrace();
                    } catch (RemoteException remoteException) {
                        remoteException.printStackTrace();
                    } finally {
                        // NetworkStats is closed in every outcome, the caught exceptions included.
                        if (networkStats != null) {
                            networkStats.close();
                        }
                    }
                }
            }
        } else {
            bytesUsage[0] = TrafficStats.getUidTxBytes(uid);
            bytesUsage[1] = TrafficStats.getUidRxBytes(uid);
            // TrafficStats returns UNSUPPORTED (-1) when counters are unavailable, so a negative
            // total marks the data as unavailable for isTrafficDataAvailable.
            trafficDataAvailable = bytesUsage[0] + bytesUsage[1] >= 0;
        }

        return bytesUsage;
    }

    public static String getCountryFromLocale(PreferenceHelper prefHelper) {
        String country = null;
        // Takes the part after the first hyphen of the stored standard-form locale, so "en-US"
        // gives "US". Text without a hyphen, or a null helper, gives null.
        if (prefHelper != null) {
            String currentLocale = prefHelper.getStringValue(
                    PrefKey.CURRENT_ACTIVE_LOCALE_IN_STANDARD_FORMAT, true);
            if (!TextUtils.isEmpty(currentLocale)
                    && currentLocale.contains("-")) {
                String[] splittedLocale = currentLocale
                        .split("-");
                if (splittedLocale != null && splittedLocale.length > 1) {
                    country = splittedLocale[1];
                }
            }
        }
        return country;
    }

    /**
     * Shows toast with a string resource. A background call shows the toast only in staging.
     *
     * @param message inbound message resource that needs to be shown as toast.
     */
    public static void showToastResource(int message, int length, boolean isBackgroundCall) {
        // Same rules as showToast, taking a string resource id instead of text.
        if (appContext == null) {
            appContext = AppContext.getContext();
        }
        if (appContext != null) {
            if (EnvironmentManager.isStaging() || !isBackgroundCall) {
                Toast.makeText(appContext, message, length).show();
            }
        }

    }

    public static String getSupportEmail() {
        final ConfigParamController configParamController = Injector.get(ConfigParamController.class);
        // The config address comes first, with MyData reading its own key. When that is empty and
        // a country ISO is known, an address is built from a template with the ISO inserted.
        // ConfigParamController must be bound.
        String supportEmail = configParamController.getConfig(BrandConfig.isMyData() ? ConfigKey.supportEmailAddressMD : ConfigKey.supportEmailAddress);
        String countryIso = getCountryIso();
        if (TextUtils.isEmpty(supportEmail) && !TextUtils.isEmpty(countryIso)) {
            supportEmail = "support-<country_iso>@company.example".replace("<country_iso>", countryIso);
        }
        return supportEmail;
    }

    /**
     *
     * @param packageName - package name for which to obtain UID.
     * @return sharedUserId as given in manifest.
     */
    public static int getSharedUserUid(Context context, String packageName) {

        // Calls the hidden PackageManager method by reflection. Any reflection failure, or a
        // result that is not an Integer, leaves -1, and a null context or empty name also gives
        // -1.
        int uid = -1;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {

                // Uses reflection since getUidForSharedUser is a hidden method
                Class<?> pmClazz = Class
                        .forName("android.content.pm.PackageManager");
                Method pmMethod = pmClazz.getMethod("getUidForSharedUser",
                        new Class[]{String.class});
                Object shareUserUid = pmMethod.invoke(context.getPackageManager(), packageName);

                if (shareUserUid != null && shareUserUid instanceof Integer) {
                    Integer integerUid = (Integer) shareUserUid;
                    uid = integerUid;

                    Logger.info(TAG, " getSharedUserUid = " + uid
                            + " for package: " + packageName);
                }
            } catch (ClassNotFoundException classNotFoundException) {
                classNotFoundException.printStackTrace();

            } catch (NoSuchMethodException noSuchMethodException) {
                noSuchMethodException.printStackTrace();
            } catch (IllegalAccessException illegalAccessException) {
                illegalAccessException.printStackTrace();

            } catch (InvocationTargetException invocationTargetException) {
                invocationTargetException.printStackTrace();

            } catch (IllegalArgumentException illegalArgumentException) {
                illegalArgumentException.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return uid;
    }

    /**
     * Logs the time taken by the API.
     */
    public static void logApiTiming(long endTime, long startTime,
                                     String apiName) {
        // 0 marks a time not taken. With both set, it logs the end time and the difference, so
        // start 1000 and end 1450 logs 450. With only one set it logs that one, and with neither
        // it logs nothing.
        if (startTime != 0 && endTime != 0) {
            Logger.info(TAG, "End time for " + apiName + " api: " + endTime);

            Logger.info(TAG, "Total time taken by " + apiName + " api: "
                    + (endTime - startTime));
        } else if (startTime != 0) {
            Logger.info(TAG, "Start time for " + apiName + " api: " + startTime);
        } else if (endTime != 0) {
            Logger.info(TAG, "End time for " + apiName + " api: " + endTime);
        }
    }

    /*
     *
     * @param preferenceHelper
     * @return String containing CountryCode + Number or null
     */
    public static String getFormattedPhoneNumber(PreferenceHelper prefHelper) {
        String fullPhoneNumber = null;
        // Same as getFullPhoneNumber, but with a space between code and number.
        if (prefHelper != null) {
            String countryCode = prefHelper.getStringValue(PreferenceHelper.PrefKey.COUNTRY_CODE, true);
            String phoneNumber = prefHelper.getStringValue(PreferenceHelper.PrefKey.PHONE_NUMBER, true);

            if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(phoneNumber)) {
                fullPhoneNumber = getStringResource(ResourceIds.plus_symbol) + countryCode + " " + phoneNumber;
            }
        }
        return fullPhoneNumber;
    }

    public static void setAppLocale(String language, String country, Context context) {
        Locale locale;
        // A null country gives a language-only locale. The shared Configuration of these Resources
        // is changed in place, so every user of them sees the new locale.
        if (country != null) {
            locale = new Locale(language, country);
        } else {
            locale = new Locale(language);

        }

        Resources res = context.getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

    public static boolean isRoamingEnabled(ConfigParamController configController) {
        // Same Boolean.valueOf rule: only "true" enables it, and no controller means disabled.
        if (configController != null) {
            return Boolean.valueOf(configController.getConfig(ConfigKey.isRoamingEnabled));
        }
        return false;
    }

    public static String getResourceName(int resourceId) {
        if (appContext == null) {
            appContext = AppContext.getContext();
        }
        String resourceName = null;
        // getResourceEntryName throws Resources.NotFoundException for an unknown id; only a
        // missing context or Resources gives null.
        if (appContext != null) {
            Resources resource = appContext.getResources();
            if(resource != null) {
                resourceName = resource.getResourceEntryName(resourceId);
            }
        }
        return resourceName;
    }

    public static int getColor2(int colorResId) {
        if (appContext == null) {
            appContext = AppContext.getContext();
        }

        // Uses the theme-less Resources.getColor; appContext must be available.
        return appContext.getResources().getColor(colorResId);
    }

    public static boolean isFreewayEventEnabled(ConfigParamController configController) {
        if (configController != null) {
            return Boolean.valueOf(configController.getConfig(ConfigKey.isFreewayEventEnabled));
        }
        return false;
    }

    public static String getCodePointString(String inputStr, int position) {
        // Reads the whole code point at position, so a surrogate pair there counts as one
        // character, and hands it to String.format. An empty string or an out-of-range position
        // returns the input unchanged.
        if(!TextUtils.isEmpty(inputStr) && position >= 0 &&
            position < inputStr.length()) {
            int codePoints = inputStr.codePointAt(position);
            return String.format("", codePoints);
        } else {
            return inputStr;
        }
    }

    public static void saveServerTime(final String serverTime, final long anchorClientTime) {
        // Stores nothing unless the server text is non-empty and the client anchor is positive.
        // The parsed server time goes into both CURRENT_SERVER_TIME and SERVER_ANCHOR_TIME,
        // alongside the given client time as its anchor.
        if (!TextUtils.isEmpty(serverTime) &&
                anchorClientTime > 0) {
            long serverAnchorTime = DateTimeUtils.parseTimeToMillis(serverTime, "", true);
            final PreferenceHelper preferenceHelper = Injector.get(PreferenceHelper.class);

            preferenceHelper.setLong(PrefKey.CURRENT_SERVER_TIME, serverAnchorTime, true);
            preferenceHelper.setLong(PrefKey.SERVER_ANCHOR_TIME, serverAnchorTime, true);
            preferenceHelper.setLong(PrefKey.CLIENT_ANCHOR_TIME, anchorClientTime, true);
        }
    }

    public static long getFirstInstallTime(final String applicationPkg) {
        // Reads firstInstallTime by reflection. Every failure, including an unknown package or a
        // missing field, returns 0.
        long firstInstallTime = 0; // default time
        Context context = AppContext.getContext();

        if (context != null) {

            try {
                PackageManager packageManager = context
                        .getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        applicationPkg, 0);
                Field f = PackageInfo.class.getField("firstInstallTime");
                firstInstallTime = f.getLong(packageInfo);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return firstInstallTime;
    }

    public static boolean isNotificationEnabled(ConfigParamController configController, boolean isDataPass) {
        // The config text is a comma list of percentages. Only the exact text "0" disables it, so
        // "0,50" is still enabled. The value must not be null.
        if (configController != null ) {
            String percentage = isDataPass ?
                    configController.getConfig(ConfigKey.dataPassNotification) : configController.getConfig(ConfigKey.expiryTimeNotification);
            return !percentage.equals("0");
        }
        return false;
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // Null counts as destroyed, and from API 17 isDestroyed is checked; a finishing activity
        // also counts.
        return activity == null || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? activity
                .isDestroyed() : true) || activity.isFinishing();
    }

    public static String codePointToString(int codePoint) {
        // A code point above U+FFFF becomes a surrogate pair, so 0x1F600 gives a two-char string.
        // An invalid code point throws IllegalArgumentException.
        char[] surrCodePoint = Character.toChars(codePoint);
        return new String(surrCodePoint);
    }

    public static double calcRateFromBytes(final String unitMbOrGb, long amountInBytes) {
        // Reverses calcDataBytes: bytes divided by DataUnitConverter's bytes per megabyte, then
        // multiplied by the unit factor.
        final Double unitMb = Double.valueOf(NumberUtils.toDouble(
                unitMbOrGb));
        return (Double.parseDouble(String.valueOf(amountInBytes)) / (double) DataUnitConverter.getBytesPerMegabyte())
                * unitMb;
    }

    public static String formatNumber(int decimalPlaces, boolean isLocale, String number) {
        // Parses the text and allows 0 to decimalPlaces fraction digits. Double.parseDouble throws
        // NumberFormatException for non-numeric text and NullPointerException for null.
        return formatNumberWithDigits(0, decimalPlaces, isLocale, Double.parseDouble(number));
    }

    public static String formatNumberWithDigits(int minimumDigits, int maximumDigits, boolean isLocaleSet, double numberToFormat) {
        // Grouping is off, so 12345.678 with 0 to 2 digits gives "12345.68". The locale decides
        // only the decimal separator, giving "12345,68" under a comma-decimal default locale.
        Locale numberFormatLocale = isLocaleSet ? Locale.getDefault() : Locale.ENGLISH;
        NumberFormat numberFormat = NumberFormat.getNumberInstance(numberFormatLocale);
        numberFormat.setMinimumFractionDigits(minimumDigits);
        numberFormat.setMaximumFractionDigits(maximumDigits);
        numberFormat.setGroupingUsed(false);

        return numberFormat.format(numberToFormat);
    }

    public static String getPackageDataDir(Context ctx, String aplicationPkgName) {
        // Returns the app's data directory path, which isRunningInParallelSpace inspects. Null for
        // a null context, an empty name or an unknown package.
        String packageDir = null;

        if (ctx != null && !TextUtils.isEmpty(aplicationPkgName)) {
            final PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(aplicationPkgName, 0);
                    if (packageInfo != null) {
                        packageDir = packageInfo.applicationInfo.dataDir;
                    }
                } catch (NameNotFoundException nameNotFoundException) {
                    Logger.info(TAG, "Error Package name not found ");
                }
            }
        }
        return packageDir;
    }

    public static void adjustLayoutScaling(Context mContext) {
        // API 24 and above resets both density and font scale; older versions reset only the font
        // scale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            adjustDisplayScalingNougat(mContext);
        } else {
            adjustFontScaleBelowNougat(mContext);
        }
    }

    public static String joinWithSeparator(Object[] words, String separator) {
        // The separator goes before every element after the first, so [a, b, c] with ", " gives
        // "a, b, c". Null elements print as "null", and an empty array gives "".
        StringBuilder sbStr = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (i > 0 && words.length > 1) {
                sbStr.append(separator);
            }
            sbStr.append(words[i]);
        }
        return sbStr.toString();
    }

    public static long getUidTrafficTotal(final int uid, NetworkStatsManager networkStatsManager,
                                          TelephonyManager telephonyManager) {

        // Same query as getUidTrafficBytes, but returns rx plus tx as one total.
        Logger.info(TAG, " uid inside getUidUsageBytes: " + uid);
        long bytesUsage = 0;
        NetworkStats networkStats = null;

        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            boolean isOnWifi = AppUtils.isOnWifi();
            if (networkStatsManager != null) {
                if (isOnWifi || telephonyManager != null) {
                    int networkInterface = isOnWifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
                    long endTime = System.currentTimeMillis();
                    int bucketCount = 1;
                    try {
                        if (PermissionManager.getInstance().checkGranted(AppContext.getContext(),
                                PermissionManager.Permission.READ_PHONE_STATE)) {
                            networkStats = networkStatsManager.querySummary(networkInterface, isOnWifi ?
                                    "" : telephonyManager.getSubscriberId(), endTime - 50, endTime);
                        }

                        if (networkStats != null) {
                            // Sums at most two buckets of this uid
                            while (networkStats.hasNextBucket() && bucketCount <= 2) {

                                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                if (networkStats.getNextBucket(bucket) && bucket.getUid() == uid) {
                                    bucketCount++;
                                    Logger.info(TAG, " RX bytes: " + bucket.getRxBytes());
                                    Logger.info(TAG, " TX bytes: " + bucket.getTxBytes());

                                    // total bytes
                                    bytesUsage = bytesUsage + bucket.getRxBytes() + bucket.getTxBytes();
                                }
                            }
                        }
                    } catch (SecurityException securityException) {
                        securityException.printStackTrace();
                    } catch (RemoteException remoteException) {
                        remoteException.printStackTrace();
                    } finally {
                        if (networkStats != null) {
                            networkStats.close();
                        }
                    }
                }
            }
        } else {
            bytesUsage = TrafficStats.getUidTxBytes(uid) + TrafficStats.getUidRxBytes(uid);
            trafficDataAvailable = bytesUsage >= 0;
        }
        return bytesUsage;
    }

    public static boolean isAuthenticInstall(String packageName, String serverSignature, boolean needToSkipInstallerCheck) {
        // Starts from true, so a null context or empty package passes. Otherwise the installer
        // must be com.android.vending, the Play Store package, unless the installer check is
        // skipped. A non-empty server signature must then equal getSignatureHash as an int, and
        // one that does not parse leaves the result true.
        boolean isAuthentic = true;
        Context context = AppContext.getContext();

        if (context != null && !TextUtils.isEmpty(packageName)) {
            String installerPackageName = getInstallerPackage(packageName, context);
            Logger.info(TAG, "packageName  " + packageName + " packageInstaller : " + installerPackageName + " , needToSkipInstallerCheck: " + needToSkipInstallerCheck);

            if (needToSkipInstallerCheck || (!TextUtils.isEmpty(installerPackageName) && installerPackageName.equalsIgnoreCase("com.android.vending"))) {

                if (!TextUtils.isEmpty(serverSignature)) {
                    try {
                        isAuthentic = getSignatureHash(packageName) == Integer.valueOf(serverSignature);
                        Logger.info(TAG, "isAuthenticApp ==> " + isAuthentic);
                    } catch (NumberFormatException e) {
                        Logger.info(TAG, "Error : Invalid Server Signature ==> " + serverSignature);
                        e.printStackTrace();
                    }
                }

            } else {
                isAuthentic = false;
            }
        }

        return isAuthentic;
    }

    public static String getInstallerPackage(String aplicationPkgName, Context ctx) {
        // Null when the package has no recorded installer. An unknown package throws
        // IllegalArgumentException, which is caught and also gives null.
        String packageInstaller = null;
        if (ctx != null && aplicationPkgName != null) {
            PackageManager packageManager = ctx.getPackageManager();
            try {
                packageInstaller = packageManager.getInstallerPackageName(aplicationPkgName);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
        return packageInstaller;
    }

    /**
     * It will init public static boolean for Play Services availability.
     * @param activity
     */
    public static void initPlayServicesState(final Activity activity) {
        // Until this runs, isPlayServicesAvailable reports true; afterwards only a result code of
        // 0 keeps it true.
        int resultCodeForPlayServices = com.google.android.gms.common.c_2.b().a(activity);
        // 0 means success
        playServicesAvailable = resultCodeForPlayServices == 0;
    }

    public static boolean isSessionValid(ConfigParamController configController) {
        return Session.isEligibilityReady();
    }

    /**
     * Return array list instance determining the percentage based on config value.
     * @param configController config controller
     * @param isDataPass isdataPass
     * @return arraylist list of percentage
     */
    public static List<Integer> getNotificationPercentages(final ConfigParamController configController,
                                                             boolean isDataPass){
        // Keeps the integers in 1..100 from the comma list of the chosen config key. For example,
        // "90, 50,abc,150" gives [50, 90] for data passes and [90, 50] for expiry times. The exact
        // text "0" disables notifications through isNotificationEnabled and gives an empty list.
        List<Integer> percentageArrayList = new ArrayList<>(1);
        if (configController != null && isNotificationEnabled(configController, isDataPass)) {
            String percentage = isDataPass ?
                    configController.getConfig(ConfigKey.dataPassNotification) : configController.getConfig(ConfigKey.expiryTimeNotification);

            if (!TextUtils.isEmpty(percentage)) {
                final String[] notificationPercentageStrings = percentage.split(",");

                if (notificationPercentageStrings != null && notificationPercentageStrings.length > 0) {
                    for (String notificationPercentageString : notificationPercentageStrings) {
                        try {
                            int notificationPercentageLevel = Integer.parseInt(notificationPercentageString.trim());
                            if (notificationPercentageLevel > 0 && notificationPercentageLevel <= 100) {
                                percentageArrayList.add(notificationPercentageLevel);
                            }
                        } catch (NumberFormatException nfe) {
                            Logger.info(TAG, "getNotificationPercentages => Invalid integer " + notificationPercentageString);
                        }
                    }
                }
            }
            if (percentageArrayList.contains(0)) {
                percentageArrayList.clear();
            }
        }
        if (percentageArrayList.size() > 1) {
            // Sorted ascending first; the next step reverses it for expiry times.
            Collections.sort(percentageArrayList);
            // descending order for expiry time notifications
            if (!isDataPass)
                Collections.reverse(percentageArrayList);
        }
        Logger.info(TAG, "getNotificationPercentages => percentageArrayList is " + percentageArrayList);
        return percentageArrayList;
    }

    public static void toggleDebugLogs(PreferenceHelper prefHelper) {
        // Flips the stored flag, saves it, applies DEBUG or ERROR to EnvironmentManager and shows
        // a foreground toast. prefHelper must not be null.
        boolean enableDebugLogs = !prefHelper.getBooleanValue(PrefKey.ENABLE_DEBUG_LOGS, true);
        prefHelper.setBoolean(PrefKey.ENABLE_DEBUG_LOGS, enableDebugLogs, true);

        LogLevel logLevel = enableDebugLogs ? LogLevel.DEBUG : LogLevel.ERROR;

        EnvironmentManager.setLogLevel(logLevel);

        AppUtils.showToast(
                enableDebugLogs ? "Logs Enabled" : "Logs Disabled",
                Toast.LENGTH_SHORT, false);
    }

    public static void updateLogLevel(PreferenceHelper prefHelper, String mobileNumber) {
        // Test numbers get DEBUG even when the stored flag is off.
        boolean isDebugLogLevelEnabled = prefHelper.getBooleanValue(
                PrefKey.ENABLE_DEBUG_LOGS, true) || AppUtils.isTestNumber(mobileNumber);

        LogLevel logLevel = isDebugLogLevelEnabled ?
                LogLevel.DEBUG : LogLevel.ERROR;

        EnvironmentManager.setLogLevel(logLevel);
    }

    /**
     * It will return string resource based on locale you will pass.
     *
     * @param resId  - resource id who will return string value
     * @param preferredLocale - preferred locale for proper language resource
     *
     * @return string locale string value or null if resources are not available
     */
    public static String getStringInLocale(final int resId, Locale preferredLocale) {

        // From API 17 a configuration context gives the localized text without touching shared
        // state. Older devices swap the locale on the shared Resources, read the string and
        // restore the old locale; passing null metrics leaves the display metrics as they are.
        // Returns null when no context or Resources exist.
        Resources resources = null;
        Configuration configuration = null;
        String resourceString = null;

        if (appContext == null) {
            appContext = AppContext.getContext();
        }

        if (appContext != null) {
            resources = appContext.getResources();
            if (resources != null) {
                configuration = resources.getConfiguration();
            }
        }

        if (resources != null && configuration != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Configuration confLocale = new Configuration(configuration);
                confLocale.setLocale(preferredLocale);
                Context localisedContext = appContext.createConfigurationContext(confLocale);
                resourceString = localisedContext.getText(resId).toString();
            } else {
                Locale oldLocale = configuration.locale;
                configuration.locale = preferredLocale;
                resources.updateConfiguration(configuration, null);
                resourceString = resources.getString(resId);
                configuration.locale = oldLocale;
                resources.updateConfiguration(configuration, null);
            }
        }
        return resourceString;
    }

    public static boolean openLinkByScheme(Context context, IntentScheme scheme, String url) {

        // Returns false only for the intent scheme, which is left to the caller. Other schemes are
        // launched here, and a failed launch still returns true after the can_not_launch toast. A
        // null scheme throws inside the try and ends the same way. No NEW_TASK flag is added, so
        // context should be an Activity.
        boolean isSchemeHandled = true;
        try {
            switch (scheme) {
                case sms:
                case mms:
                case smsto:
                    Uri smsToUri = Uri.parse(url);
                    context.startActivity(new Intent(Intent.ACTION_SENDTO, smsToUri));
                    break;
                case tel:
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse(url));
                    context.startActivity(callIntent);
                    break;
                case geo:
                    Uri gmapsUri = Uri.parse(url);
                    Intent gmapIntent = new Intent(Intent.ACTION_VIEW, gmapsUri);
                    context.startActivity(gmapIntent);
                    break;
                case intent:
                    isSchemeHandled = false;
                    break;
                case maps:
                    Uri mapsUri = Uri.parse(url);
                    Intent mapsIntent = new Intent(Intent.ACTION_VIEW, mapsUri);
                    context.startActivity(mapsIntent);
                    break;
                case mailto:
                    // Only the To and Subject parts of the mailto link are carried into sendEmail.
                    final MailTo mtData = MailTo.parse(url);
                    final String[] emailTo = {mtData.getTo()};
                    final String emailSubject = mtData.getSubject();
                    AppUtils.sendEmail(context, emailTo, emailSubject, context
                            .getString(ResourceIds.app_rater_email_via_header));
                    break;
                default:// http, https
                    Uri uri = Uri.parse(url);
                    Intent generalIntent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(generalIntent);
                    break;
            }
        } catch (ActivityNotFoundException autfe) {
            AppUtils
                    .showToast(
                            AppUtils
                                    .getStringResource(ResourceIds.can_not_launch),
                            Toast.LENGTH_SHORT, false);
        } catch (Exception e) {
            AppUtils.showToast(AppUtils.getStringResource(ResourceIds.can_not_launch),
                    Toast.LENGTH_SHORT, false);
        }
        return isSchemeHandled;
    }

    /**
     * This method will build Terms of service and privacy policy url depending upon app brand
     * & hand over back based on parameters passed.
     *
     * @param generalUrl generalUrl with <brand> and <language_code> placeholders
     * @param documentType documentType
     *
     * @return Return end user url string
     */
    public static String getPolicyUrl(final String generalUrl, final LegalDocumentType documentType) {

        // Two brands are checked first and take fixed per-document strings without using
        // generalUrl. Other brands need a non-empty generalUrl. One brand has its "<brand>/"
        // segment removed, every other brand gets its lowercased brand name, and "<language_code>"
        // becomes the stored CURRENT_ACTIVE_LOCALE.
        String refrenceName = null;
        String privacyPolicyUrl = null;

        if (BrandConfig.getBrand() == Brand.VODACOM_DATAPASS) {
            switch (documentType) {
                case TOS:
                    refrenceName = "";
                    break;
                case PRIVACY:
                    refrenceName = "";
                    break;
            }
            privacyPolicyUrl = refrenceName;
        } else if(BrandConfig.getBrand() == Brand.ROAMFREE) {
            switch (documentType) {
                case TOS:
                    refrenceName = "";
                    break;
                case PRIVACY:
                    refrenceName = "";
                    break;
            }
            privacyPolicyUrl = refrenceName;
        } else {
            if (!TextUtils.isEmpty(generalUrl)) {
                final PreferenceHelper prefHelper = Injector
                        .get(PreferenceHelper.class);
                String currentLang = prefHelper.getStringValue(
                        PreferenceHelper.PrefKey.CURRENT_ACTIVE_LOCALE, true);

                privacyPolicyUrl = (BrandConfig.getBrand() != Brand.MELTARIO) ?
                        generalUrl.replace("<brand>", BrandConfig.getBrand().toString().toLowerCase())
                        : generalUrl.replace("<brand>" + "/", "");
                privacyPolicyUrl = privacyPolicyUrl.replace("<language_code>", currentLang);
            }
        }

        Logger.info(TAG, "getPolicyUrlBasedOnBranding => policy url : " + privacyPolicyUrl);
        return privacyPolicyUrl;
    }

    /**
     * Remove value from Map values list if exist.
     *
     * @param map map to be modified.
     * @param valueToRemove value to be removed from Map.
     * @param <T> key type of map.
     * @param <K> value type of map.
     */
    public static <T, K> void removeFromMapValues(Map<T, K> map, K valueToRemove) {
        // Removing through values() deletes every entry whose value equals valueToRemove, keys
        // included, so {a=1, b=2, c=1} without 1 leaves {b=2}. The map must support removal.
        if (map != null && map.values().size() > 0) {
            map.values().removeAll(Collections.singleton(valueToRemove));
        }
    }

    public static void renameFile(String sourceFileName, String destinationFileName, String fileDir) {

        // Paths are joined by plain concatenation, so fileDir needs its trailing separator, as in
        // "/files/" plus "a.txt". A failed rename is only logged.
        if (!TextUtils.isEmpty(sourceFileName) && !TextUtils.isEmpty(destinationFileName) && !TextUtils.isEmpty(fileDir)) {
            File sourceFIle = new File(fileDir + sourceFileName);

            if (sourceFIle.exists()) {
                File destFile = new File(fileDir + destinationFileName);
                boolean isRenamed = sourceFIle.renameTo(destFile);

                if (isRenamed) {
                    Logger.info(TAG, "Rename succesful");
                } else {
                    Logger.info(TAG, "Rename failed");
                }
            } else {
                Logger.info(TAG, "source file does not exist");
            }
        } else {
            Logger.info(TAG, "renameFile=> sourceFileName is null: " + (sourceFileName == null) +
                    " , destinationFileName is null: " + (destinationFileName == null)
                    + " , fileDir is null: " + (fileDir == null));
        }

    }

    /**
     * It will save proxy endpoint data into pref with the required carrier information
     *
     */
    public static void updateProxyEndpoint(PreferenceHelper prefsHelper, String sandboxProxy, String productionProxy, CarrierType carrier) {
        // Reads, modifies and writes back one JSON preference keyed by the lowercase carrier name,
        // so other carriers' entries are kept. prefsHelper must not be null.
        if (carrier == null)
            return;

        final PrefKey prefKey = PrefKey.CSP_PROXY_ENDPOINT_INFO;
        String endpointsCSPProxiesString = prefsHelper.getStringValue(prefKey, true);
        JSONObject endpointsCSPProxiesJSONObject = null;

        if (!TextUtils.isEmpty(endpointsCSPProxiesString)) {
            try {
                endpointsCSPProxiesJSONObject = new JSONObject(endpointsCSPProxiesString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A stored value that does not parse is replaced by a fresh object, which drops all
        // previous carriers.
        if (endpointsCSPProxiesJSONObject == null)
            endpointsCSPProxiesJSONObject = new JSONObject();

        String carrierNameKey =  carrier.name().toLowerCase(Locale.ENGLISH);
        JSONObject carrierJsonObject = endpointsCSPProxiesJSONObject.optJSONObject(carrierNameKey);

        try {
            // initialise if carrier info is not available
            if (carrierJsonObject == null) {
                carrierJsonObject = new JSONObject();
                // The new object is placed first and filled afterwards. JSONObject keeps the
                // reference, so the later puts still reach the stored tree.
                endpointsCSPProxiesJSONObject.put(carrierNameKey, carrierJsonObject);
            }

            boolean useDefaultSandboxProxyValues = true;

            // A "host:port" value is split on colons, so "h:8080" stores host "h" and port "8080"
            // as text. A value with no colon, or an empty one, is stored whole, with the number
            // 443 as its port.
            if (!TextUtils.isEmpty(sandboxProxy) && sandboxProxy.contains(":")) {
                String[] sandboxProxyInfo = sandboxProxy.split(":");

                if (sandboxProxyInfo != null && sandboxProxyInfo.length >= 2) {
                    carrierJsonObject.put("sandboxProxy", sandboxProxyInfo[0]);
                    carrierJsonObject.put("sandboxProxyPort", sandboxProxyInfo[1]);
                    useDefaultSandboxProxyValues = false;
                }
            }

            if (useDefaultSandboxProxyValues) {
                carrierJsonObject.put("sandboxProxy", sandboxProxy);
                carrierJsonObject.put("sandboxProxyPort", 443);
            }

            // Production proxy endpoint info
            boolean useDefaultProductionProxyValues = true;

            if (!TextUtils.isEmpty(productionProxy) && productionProxy.contains(":")) {
                String[] productionProxyInfo = productionProxy.split(":");

                if (productionProxyInfo != null && productionProxyInfo.length >= 2) {
                    carrierJsonObject.put("productionProxy",
                            productionProxyInfo[0]);
                    carrierJsonObject.put("productionProxyPort",
                            productionProxyInfo[1]);
                    useDefaultProductionProxyValues = false;
                }
            }

            if (useDefaultProductionProxyValues) {
                carrierJsonObject.put("productionProxy", productionProxy);
                carrierJsonObject.put("productionProxyPort", 443);
            }

            prefsHelper.setString(PrefKey.CSP_PROXY_ENDPOINT_INFO, endpointsCSPProxiesJSONObject.toString());
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * get server url based on app build type
     * @param isPrimary {@link boolean} indicates to get primary or fallback server url
     * @return {@link String} server url of host.
     */
    public static String getServerUrl(boolean isPrimary) {
        // Picks one of four SdkConfig hosts. Staging builds choose sandboxRouteHost for primary
        // and routeHost otherwise; other builds choose sandboxRouteFallbackHost for primary and
        // routeFallbackHost otherwise.
        return EnvironmentManager.isStaging() ? (isPrimary ?
                SdkConfig.sandboxRouteHost : SdkConfig.routeHost) : (isPrimary ?
                SdkConfig.sandboxRouteFallbackHost : SdkConfig.routeFallbackHost);
    }

    public static String getProxyEndpoint(PreferenceHelper prefsHelper, final CarrierEndpoint carrierEndpoint) {
        // Stores the default endpoints first when nothing is saved. The carrier's entry must
        // exist, since optJSONObject returns null for an unknown carrier. A missing field comes
        // back as "", and a port stored as the number 443 comes back as "443".
        String endpointsCSPProxiesString = prefsHelper.getStringValue(PrefKey.CSP_PROXY_ENDPOINT_INFO, true);
        if (TextUtils.isEmpty(endpointsCSPProxiesString)) {
            registerProxyEndpoints(prefsHelper);
            endpointsCSPProxiesString = prefsHelper.getStringValue(PrefKey.CSP_PROXY_ENDPOINT_INFO, true);
        }

        if (carrierEndpoint == null)
            return null;

        JSONObject endpointsCSPProxiesJSONObject = null;

        if (!TextUtils.isEmpty(endpointsCSPProxiesString)) {
            try {
                endpointsCSPProxiesJSONObject = new JSONObject(endpointsCSPProxiesString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String proxy = null;
        if (endpointsCSPProxiesJSONObject != null) {
            String carrierNameKey = carrierEndpoint.getCarrier().name().toLowerCase(Locale.ENGLISH);
            JSONObject carrierJsonObject = endpointsCSPProxiesJSONObject.optJSONObject(carrierNameKey);

            proxy = carrierEndpoint.isSandbox() ?
                    carrierJsonObject.optString(carrierEndpoint.isEndpoint() ? "sandboxProxy" : "sandboxProxyPort")
                    : carrierJsonObject.optString(carrierEndpoint.isEndpoint() ? "productionProxy" : "productionProxyPort");
        }

        return proxy;
    }

    /**
     * This method will return back preferred sponsored operator id based on operator type from config
     */
    private static int getForceEligibleOperatorIdFromConfig(final ConfigParamController configController,
                                                               OperatorType operatorType) {
        // Parse failures propagate as NumberFormatException for callers to catch; -1 means no
        // controller or no type.
        int forceEligibleOperatorId = -1;
        if (operatorType != null && configController != null) {
            switch (operatorType) {
                case SPONSORED:
                    String spOperator = configController.getConfig(ConfigKey.forceEligibleSponsoredOperator);
                    forceEligibleOperatorId = Integer.parseInt(spOperator);
                    break;
                case NON_SPONSORED:
                    String nspOperator = configController.getConfig(ConfigKey.forceEligibleNonSponsoredOperator);
                    forceEligibleOperatorId = Integer.parseInt(nspOperator);
                    break;
                default:
                    break;
            }
        }
        return forceEligibleOperatorId;
    }

    /**
     * Register broadcast receiver to get notified about network change.
     *
     * @param context {@link Context} to be used for registering network receiver.
     * @param updateTrigger {@link UpdateTrigger} to be mapped for action to be listered in
     *                                           broadcast receiver.
     * @param broadcastReceiver {@link BroadcastReceiver} to be used for broadcast receiver.
     */
    public static void registerNetworkReceiver(Context context, final UpdateTrigger updateTrigger,
                                            BroadcastReceiver broadcastReceiver) {

        // Registers only on API 26 and above; older versions return without registering.
        // APP_UPDATE adds the "package" data scheme, which package broadcasts need in order to
        // match. NETWORK_CHANGE listens for connectivity and Wi-Fi state changes.
        if (context == null || broadcastReceiver == null || updateTrigger == null ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        boolean isSystemTrigger = false;
        IntentFilter intentFilter = new IntentFilter();
        switch (updateTrigger) {
            case APP_UPDATE:
                intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                intentFilter.addDataScheme("package");
                isSystemTrigger = true;
                break;
            case NETWORK_CHANGE:
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                isSystemTrigger = true;
                break;
        }
        if (isSystemTrigger) {
            context.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * Create notification channel based on required importance priority type.
     *
     * @param strChannelId {@link String} to mapped channel id.
     * @param strChannelName {@link String} to be used as channel name.
     * @param importance required importance type.
     */
    public static void createNotificationChannel2(String strChannelId, String strChannelName,
                                                 int importance) {

        // Notification channels exist only from API 26, so older versions do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(strChannelId,
                        strChannelName, importance);
            ((NotificationManager)BaseFreewayApplication2.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(notificationChannel);
        }
    }

    // Starts the service as a foreground service on Android O and above
    public static void startServiceCompat(Context context, Class serviceClass) {
        // A service started with startForegroundService must call startForeground soon afterwards,
        // or the system stops the app.
        if (context != null && serviceClass != null) {
            Intent serviceIntent = new Intent(context, serviceClass);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }

    /**
     * This method will return back the last known location, or a custom or constant
     * location depending on the location preference.
     *
     * @param prefHelper {@link PreferenceHelper}
     * @param locationClient {@link LocationClient}
     */
    public static LocationInfo getLocationInfo(PreferenceHelper prefHelper, LocationClient locationClient) {

        // Uses one of three sources. A fixed Barcelona location applies when the stored phone
        // number passes the startsWith check or the preference is "constant", and a saved JSON
        // applies for "custom". Otherwise the client's last location is used, with only latitude
        // and longitude filled, and locationClient must not be null on those later paths.
        LocationInfo locationInfo = null;

        if (prefHelper != null) {
            String phoneNumber = prefHelper
                    .getStringValue(PrefKey.PHONE_NUMBER, true);
            if ((!TextUtils.isEmpty(phoneNumber) &&
                    phoneNumber.startsWith(""))
                    || "constant".equalsIgnoreCase(prefHelper.getStringValue(PrefKey.LOCATION_PREFERENCE, true))) {

                locationInfo = new LocationInfo();
                locationInfo.city = "Barcelona";
                locationInfo.address =  "Spain";
                locationInfo.latitude =  41.3851;
                locationInfo.longitude =  2.1734;

                locationInfo.country =  "";
                locationInfo.timeZone =  "Barcelona";
                locationInfo.weatherKey = "constant";
            } else if ("custom".equalsIgnoreCase(prefHelper.getStringValue(PrefKey.LOCATION_PREFERENCE, true))) {

                String locDetail = prefHelper.getStringValue(PrefKey.CUSTOM_LOCATION_DETAIL, true);
                // Created before parsing. If the JSON fails to parse and there is no last location
                // either, this empty object is returned rather than null.
                locationInfo = new LocationInfo();
                JSONObject locationJsonObject = null;
                try {
                    locationJsonObject = new JSONObject(locDetail);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }

                if (locationJsonObject != null) {
                    locationInfo.city = locationJsonObject.optString("cityName");
                    locationInfo.address =  locationJsonObject.optString("countryName");
                    locationInfo.latitude =  locationJsonObject.optDouble("latitude");
                    locationInfo.longitude =  locationJsonObject.optDouble("longitude");

                    locationInfo.country =  locationJsonObject.optString("countryCode");
                    locationInfo.timeZone =  locationJsonObject.optString("cityName");
                    locationInfo.weatherKey = "custom";
                } else {
                    Location location = locationClient.getLastLocation();
                    if (location != null) {
                        locationInfo = new LocationInfo();
                        locationInfo.latitude = location.getLatitude();
                        locationInfo.longitude = location.getLongitude();
                    }
                }

            } else {
                Location location = locationClient.getLastLocation();
                if (location != null) {
                    locationInfo = new LocationInfo();
                    locationInfo.latitude = location.getLatitude();
                    locationInfo.longitude = location.getLongitude();
                }
            }

        }

        return locationInfo;
    }

    public static void postToView(View featureSectionView) {
        // Queues the logger on the view's message queue, so it runs later on the UI thread rather
        // than inside the caller.
        featureSectionView.post(new FeatureSectionSizeLogger(featureSectionView));
    }
    /**
     * @param dialogHelper it will help to popup dialog
     */
    public static void showRootWarning(final DialogHelper dialogHelper) {

        // Shown only when showRootDeviceWarning parses as true; the body is HTML from a string
        // resource. ConfigParamController must be bound.
        if (dialogHelper != null) {
            ConfigParamController configController = Injector.get(ConfigParamController.class);
            boolean shouldShowWarning = Boolean.parseBoolean(configController
                    .getConfig(ConfigKey.showRootDeviceWarning));

            if(shouldShowWarning){
                dialogHelper.showOkDialog(
                        getStringResource(ResourceIds.dialog_header_alert),
                        Html.fromHtml(getStringResource(ResourceIds.root_device_dialog_msg)),
                        539,
                        new ActionClickListener(dialogHelper),
                        null);
            }
        }
    }

    public static boolean isNotificationActive(final NotificationManager notificationManager,
                                                final int notificationId) {

        // getActiveNotifications exists from API 23, so older versions report false. Only the id
        // is compared, not the tag.
        if (VERSION.SDK_INT >= VERSION_CODES.M && notificationManager != null) {
            StatusBarNotification[] activeNotificationsArray = notificationManager.getActiveNotifications();

            if (activeNotificationsArray != null) {
                for (StatusBarNotification statusBarNotification : activeNotificationsArray) {
                    if (statusBarNotification != null && statusBarNotification.getId() == notificationId) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static void cancelNotification(final Context ctx, final int notificationId) {
        // cancel(id) uses a null tag, so a notification posted with a tag is not removed by this
        // call.
        if (ctx != null) {
            final NotificationManager notificationManager = (NotificationManager)
                    ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }
        }
    }

    public static void startAuthenticateActivity(final Context context, boolean isFromSetting) {
        // Implicit intent resolved by its custom action, so some activity must declare that
        // action; if none does, ActivityNotFoundException reaches the caller.
        // FLAG_ACTIVITY_FORWARD_RESULT passes a pending result request on to the new activity.
        if (context != null) {
            Intent authenticateIntent = new Intent();
            authenticateIntent
                    .setAction("com.meltario.sponsered.open.authenticate.mobifonego");
            authenticateIntent.putExtra("isFromSetting", isFromSetting);
            authenticateIntent
                    .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            context.startActivity(authenticateIntent);
        }
    }
    /*
     *
     * This method validates the app signature hash against the configured one
     * @param configController
     */
    public static void validateAppHash(final ConfigParamController configController,
                                       final PreferenceHelper prefHelper) {

        // Compares the signature hash of the brand's variant package with an integer from config,
        // MyData using its own key. An empty config value skips the check, and one that does not
        // parse returns early. getSignatureHash gives 0 for a missing package, which mismatches
        // any non-zero config value.
        String appHashKeyFromConfig = null;
        int appHashKeyFromConfigInt = -1;
        int appHashKeyFromCodeInt = -1;
        int appHashKeyFromCode = -1;
        Context context = AppContext.getContext();

        switch (BrandConfig.getBrand()) {
            case MYDATA:
                Logger.info(TAG, "reading mydata hash");
                appHashKeyFromConfig = configController.getConfig(ConfigKey.appSigHashKeyMD);
                break;
            default:
                Logger.info(TAG, "reading regular hash");
                appHashKeyFromConfig = configController.getConfig(ConfigKey.appSigHashKey);
                break;
        }

        if (!TextUtils.isEmpty(appHashKeyFromConfig)) {
            try {
                appHashKeyFromConfigInt = Integer.valueOf(appHashKeyFromConfig);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                Logger.info(TAG,"failed to parse hash key. "+nfe.getMessage());
                return;
            }

            appHashKeyFromCode = AppUtils.getSignatureHash(BrandConfig.getVariantValue(context));

            appHashKeyFromCodeInt = appHashKeyFromCode;

            Logger.info(TAG, "appHashKeyFromConfig : " + appHashKeyFromConfigInt +
                    "appHashKeyFromCode : " + appHashKeyFromCodeInt);
            if (appHashKeyFromCodeInt != appHashKeyFromConfigInt) {
                Logger.info(TAG, "Fraud Detected");
                // After the mismatch is tracked, a user with a stored auth token is logged out,
                // and for MyData the process is also killed. With no token the process is killed
                // at once.
                EventTracker.trackFraudActivity(appHashKeyFromCode);
                // quit the app at this point
                if (prefHelper.getStringValue(PrefKey.APP_AUTH_TOKEN, true) != null) {
                    Logger.info(TAG, "Fraud detected logout user.");
                    BaseFreewayApplication2.getInstance().logoutWithOptions(false, true);
                    //Kill process in case of MyData brand
                    if (BrandConfig.isMyData()) {
                        Logger.info(TAG, "Fraud detected for MyData Killing Process.");
                        Process.killProcess(Process.myPid());
                    }
                } else {
                    Logger.info(TAG, "Fraud detected Killing Process.");
                    Process.killProcess(Process.myPid());
                }
            }
        }
    }

    public static void resetAppConfig(final PreferenceHelper prefHelper) {
    }

    public static boolean isOlderThanOneDay(long durationMillis) {
        // 86,400,000 ms is 24 hours, and the test is strict, so exactly one day is not older than
        // one day.
        return durationMillis > 0 && durationMillis > 86400000L;
    }

    /**
     * YES means RootDetector reported the device as rooted when initPermissionState ran.
     */
    private enum PermissionState {
        YES, NO
    }

    /**
     * Cached answer type for isRunningInParallelSpace.
     */
    private enum ParallelSpaceState {
        YES, NO
    }

    /**
     * Language codes with their locale suffixes, e.g. en-<localizedSuffix>
     */
    public enum LocaleCode {
        /**
         * Each constant pairs a language code with the suffix that getLocalizedSuffix appends.
         */
        en(""), in(""), ms(""), es(""), vi("");

        private String suffix;

        LocaleCode(String localizedSuffix) {
            suffix = localizedSuffix;
        }

        public String getLocaleSuffix() {
            return suffix;
        }

        /**
         * Matches the enum name ignoring case and appends "-" and that entry's suffix. An unknown
         * or null language falls back to the en entry.
         */
        public static String getLocalizedSuffix(String currentLocale) {
            if (en.toString().equalsIgnoreCase(currentLocale)) {
                return en.toString() + "-" + en.getLocaleSuffix();
            } else if (in.toString().equalsIgnoreCase(currentLocale)) {
                return in.toString() + "-" + in.getLocaleSuffix();
            } else if (ms.toString().equalsIgnoreCase(currentLocale)) {
                return ms.toString() + "-" + ms.getLocaleSuffix();
            } else if (es.toString().equalsIgnoreCase(currentLocale)) {
                return es.toString() + "-" + es.getLocaleSuffix();
            } else if (vi.toString().equalsIgnoreCase(currentLocale)) {
                return vi.toString() + "-" + vi.getLocaleSuffix();
            }
            //Default
            return en.toString() + "-" + en.getLocaleSuffix();
        }
    }

    /**
     * Enum constants are single shared instances, so these mutable values are process-wide state
     * seen by every user of a constant. flagValue starts true and flagSecondary starts false.
     */
    public enum AppFlag {
        IS_NOTIFICATION_DIALOG_OK_SELECTED,
        IS_APP_INTERNAL_LAUNCH,
        IS_VPN_CONFIRMATION_DIALOG_CANCEL_OPTION_SELECTED,
        IS_SYSTEM_DIALOG_CONTINUE, IS_IN_PROGRESS;

        AppFlag() {
        }

        private boolean flagValue = true, flagSecondary = false;

        public boolean isSecondaryFlag() {
            return flagSecondary;
        }

        public void setFlagValue(boolean flagValue) {
            this.flagValue = flagValue;
        }

        public boolean isFlagValue() {
            return flagValue;
        }

        public void setSecondaryFlag(boolean secondaryFlag) {
            this.flagSecondary = secondaryFlag;
        }
    }

    /**
     * Each constant carries a mutable visibility, true by default and shared process-wide.
     */
    public enum HomeTab {

        CURRENT, ACTIVE, MYFAV, UPCOMMING, LOCATION, PAST, FEATURED, HISTORY, EXPIRED, NOTIFICATION,
        OFFER_LINK_NOTIFICATION, EXPLORE, NEAR_ME, DATA_PACKS;

        HomeTab() {
        }

        private boolean visible = true;

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }
}
