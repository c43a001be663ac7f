/*
 * Gathers static helpers used across the UI layer. They check location and service state, launch
 * an installed app or open its store page with an optional tracking referrer, and read and write
 * per-package install times kept as JSON in preferences. They also build strikethrough price text
 * and show a custom toast. A set of static fields acts as shared state that other code fills
 * through setters. The lock object guards activeConnections in refreshConnections, getConnection
 * and clearConnections. The setters replace fields without taking that lock, and reset() nulls
 * several fields, which makes refreshConnections stop early until they are set again.
 */
package sdk.common.ui.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.util.LogFormatter;
import app.core.util.Logger;
import vms.com.vn.mobifonego.R;
import app.resources.DrawableIds;
import app.resources.ResourceIds;

import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.SdkConfig;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.backgroundtask.FreewayManageTimerService;
import com.meltario.vpn.cache.UsageEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common utility methods.
 */
public class AppUtils {
    /**
     * Log tag built once from the common UI module and the label "Utility"; every Logger call in
     * this class uses it.
     */
    private static final String tag = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI, "Utility");
    private static List<CatalogData.Content> pendingApps = new ArrayList<>();
    private static List<String> packageList = new ArrayList<>();
    /**
     * ready, synced, cacheLoaded and count are only stored and returned here; the setters simply
     * overwrite them.
     */
    private static boolean ready;
    private static boolean synced;
    private static boolean cacheLoaded;
    private static int count = 0;
    /**
     * Monitor for the methods that read or change activeConnections. refreshConnections also reads
     * packageList and connections while holding it, but their setters do not lock it.
     */
    private static Object lock = new Object();
    /**
     * Source map keyed by package name that refreshConnections copies entries from into
     * activeConnections. setConnections replaces the reference itself, so later changes the caller
     * makes to its map are seen here.
     */
    private static Map<String, UsageEntry> connections = new HashMap<>();
    /**
     * Package name to entry for connections currently considered active. refreshConnections prunes
     * and fills it, getConnection reads it, and clearConnections empties it, each under lock.
     */
    private static Map<String, UsageEntry> activeConnections = new HashMap<>();
    private static Map<Integer, Integer> uidCounts = new HashMap<>();
    private static Map<Integer, CatalogData.Content> infoByUid = new HashMap<>();
    private static Map<Integer, String> nameByUid = new HashMap<>();

    /**
     * Returns true when either the GPS or the network provider is enabled. An exception from
     * either check is swallowed and leaves that flag false, so a failing check counts as disabled
     * and does not stop the other check.
     */
    public static boolean isLocationEnabled(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (gps_enabled || network_enabled) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Scans running services for FreewayManageTimerService. It counts a match only when the
     * service's uid equals the uid of this context's package, so an instance of that class in
     * another app is ignored.
     */
    public static boolean isVpnServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (FreewayManageTimerService.class.getName().equals(service.service.getClassName())) {
                if (service.uid == com.meltario.freeway.android.AppUtils.getAppUid(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setCacheLoaded(boolean value) {
        cacheLoaded = value;
    }

    public static void setConnections(Map<String, UsageEntry> value) {
        connections = value;
    }

    public static Map<String, UsageEntry> getConnections() {
        return connections;
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isSynced() {
        return synced;
    }

    /**
     * Nulls packageList, infoByUid, uidCounts and connections. Afterwards getPackageList and
     * getInfoByUid return null, and refreshConnections only prunes stale entries until
     * setPackageList and setConnections are called again.
     */
    public static void reset() {
        packageList = null;
        infoByUid = null;
        uidCounts = null;
        connections = null;
    }

    public static int getCount() {
        return count;
    }

    public static List<String> getPackageList() {
        return packageList;
    }

    public static void setNameByUid(Map<Integer, String> uid) {
        nameByUid = uid;
    }

    /**
     * For an installed, enabled package it starts that app's launch intent. If there is no launch
     * intent, it uses an ACTION_MAIN intent bound to the package. For a disabled package it opens
     * the system app details screen instead. For a package that is not installed it opens the
     * store listing. It tries the market scheme first and falls back to the https store URL only
     * when no activity handles that scheme.
     */
    public static void launchOrOpenStore(String appPackageName, Context context, boolean useReferrer, String refCode, String userId) {
        if (isPackageInstalled(appPackageName, context)) {
            Intent intent = null;
            try {

                PackageManager pm = context.getPackageManager();
                // The flag value 1 is passed straight to getApplicationInfo; only the enabled
                // field of the result is used to choose between launching and opening settings.
                if (pm.getApplicationInfo(appPackageName, 1).enabled) {
                    intent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
                    if (intent == null) {
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.setPackage(appPackageName);
                    }

                } else {
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + appPackageName));
                }

                if (intent != null && context != null) {
                    // NEW_TASK is needed because context may not be an Activity. CLEAR_TASK makes
                    // the target start in a fresh task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                } else {
                    com.meltario.freeway.android.AppUtils.showToastResource(ResourceIds.can_not_launch, Toast.LENGTH_SHORT, false);
                }
            } catch (PackageManager.NameNotFoundException nnfe) {
                nnfe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String url;
            String camp = "";
            String referrer = "";
            String userID = "";

            // Builds the referrer only when useReferrer is true; empty refCode or userId values
            // are left out. Example: refCode "abc" and userId "u1" append
            // "&utm_campaign=abc&utm_userid=u1" to the source pair. The whole string is then
            // URL-encoded, so '=' becomes %3D and '&' becomes %26, and it is prefixed with
            // "&referrer=".
            if (useReferrer) {
                referrer = "utm_source=FREEWAY";

                if (!TextUtils.isEmpty(refCode)) {
                    camp = refCode;
                    referrer = referrer + "&utm_campaign=" + camp;
                }

                if (!TextUtils.isEmpty(userId)) {
                    userID = userId;
                    referrer = referrer + "&utm_userid=" + userID;
                }

                try {
                    referrer = "&referrer=" + URLEncoder.encode(referrer, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // If encoding fails, the referrer is dropped entirely rather than sent
                    // unencoded.
                    referrer = "";
                }
            }

            try {
                url = "market://details?id=" + appPackageName + referrer;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                url = "https://play.google.com/store/apps/details?id=" + appPackageName + referrer;
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The https fallback starts only if something resolves it; otherwise the user gets
                // the can_not_launch toast.
                if (in.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(in);
                } else {
                    com.meltario.freeway.android.AppUtils.showToastResource(ResourceIds.can_not_launch, Toast.LENGTH_SHORT, false);
                }

            }
            Logger.info(tag, "market App Link: " + url);
        }
        // Runs at the end of every call that returns normally, in either branch, and clears
        // SdkConfig.appKey.
        SdkConfig.appKey = "";
    }

    /**
     * Returns milliseconds since the stored install time. Example: stored 1000 and now 5000 gives
     * 4000. It returns 0 when no time is stored or when the clock is earlier than the stored time.
     */
    public static long getInstallAge(String packageName, PreferenceHelper prefHelper) {
        long age = 0;
        long installTime = getInstallTime(packageName, prefHelper);

        if (installTime > 0) {
            long calculatedAge = System.currentTimeMillis() - installTime;
            age = calculatedAge > 0 ? calculatedAge : age;
        }

        return age;
    }

    public static void setSynced(boolean value) {
        synced = value;
    }

    public static void setUidCounts(Map<Integer, Integer> values) {
        uidCounts = values;
    }

    public static Map<Integer, CatalogData.Content> getInfoByUid() {
        return infoByUid;
    }

    /**
     * Reads a preference JSON object shaped like {"pkg":{"installtime":ms}}. It returns 0 when the
     * preference is empty, the package has no object, the field is missing, or the stored string
     * is not valid JSON.
     */
    public static long getInstallTime(String packageName, PreferenceHelper prefHelper) {
        long time = 0;

        String appsInstallationString = prefHelper.getStringValue(PrefKey.APPS_INSTALLATION_TIME, true);

        if (!TextUtils.isEmpty(appsInstallationString)) {
            try {
                JSONObject appsInstallationObj = new JSONObject(appsInstallationString);
                JSONObject apPkg = appsInstallationObj.optJSONObject(packageName);

                if (apPkg != null) {
                    time = apPkg.optLong("installtime", 0);
                }
            } catch (JSONException jsonex) {
                jsonex.printStackTrace();
            }
        }

        return time;
    }

    /**
     * First drops every stale entry from activeConnections. It then returns early if packageList
     * or connections is null. Otherwise, each package in packageList that is missing from appsList
     * has its entry from connections touched and put into activeConnections. Example: packageList
     * [a,b,c] and appsList [b] copy a and c, if connections holds them. appsList must be non-null
     * whenever packageList is non-empty.
     */
    public static void refreshConnections(List<String> appsList) {
        synchronized (lock) {
            if (activeConnections != null) {
                Logger.info(tag, "1. " + activeConnections.size());

                Iterator<Map.Entry<String, UsageEntry>> it = activeConnections.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, UsageEntry> entry = it.next();
                    UsageEntry duplicateUsageEntry = activeConnections.get(entry.getKey());

                    if (duplicateUsageEntry.isStale()) {
                        it.remove();
                    }
                }
                Logger.info(tag, "2. " + activeConnections.size());

                if (packageList == null || connections == null) {
                    return;
                }

                // The containsAll test skips the loop when every listed package is already in
                // appsList.
                if (!packageList.isEmpty() && !appsList.containsAll(packageList)) {
                    for (String str : packageList) {
                        if (!appsList.contains(str)) {
                            UsageEntry entry = connections.get(str);

                            if (entry != null) {
                                entry.touch();
                                activeConnections.put(str, entry);
                            }
                        }
                    }
                }

                Logger.info(tag, "3. " + activeConnections.size());
            }
        }
    }

    /**
     * Any exception from the lookup, not only a missing package, is reported as not installed.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void setReady(boolean isready) {
        ready = isready;
    }

    public static void setInfoByUid(Map<Integer, CatalogData.Content> value) {
        infoByUid = value;
    }

    public static void setPackageList(List<String> list) {
        packageList = list;
    }

    /**
     * Returns this app's uid, or 0 if the package lookup fails.
     */
    public static int getUid(Context context) {
        int uid = 0;
        try {
            String packageName = context.getPackageName();
            uid = context.getPackageManager().getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(tag, "Package Name Not Found.");

        }

        return uid;
    }

    public static void setCount(int value) {
        AppUtils.count = value;
    }

    public static void setViewEnabled(View view, boolean enabled) {

        if (view != null) {
            view.setEnabled(enabled);

        }

    }

    /**
     * Merges into the stored JSON: it creates the top-level object when the preference is empty
     * and keeps any other keys already in this package's object. If the stored string is not valid
     * JSON, nothing is written.
     */
    public static void saveInstallTime(String packageName, PreferenceHelper prefHelper, long installTime) {
        String appsInstallationString = "";
        appsInstallationString = prefHelper.getStringValue(PrefKey.APPS_INSTALLATION_TIME, true);

        try {
            JSONObject appsInstallationObj;

            if (TextUtils.isEmpty(appsInstallationString)) {
                appsInstallationObj = new JSONObject();
            } else {
                appsInstallationObj = new JSONObject(appsInstallationString);
            }

            JSONObject apPkg = appsInstallationObj.optJSONObject(packageName);

            if (apPkg == null) {
                apPkg = new JSONObject();
            }

            apPkg.put("installtime", installTime);
            appsInstallationObj.put(packageName, apPkg);
            prefHelper.storeString(PrefKey.APPS_INSTALLATION_TIME, appsInstallationObj.toString(), true);
        } catch (JSONException jsonex) {
            jsonex.printStackTrace();
        }
    }

    /**
     * Writes back only when the package key exists with a non-null value. An empty preference or
     * invalid JSON leaves the stored data unchanged.
     */
    public static void removeInstallTime(String packageName, PreferenceHelper prefHelper) {
        String appsInstallationString = prefHelper.getStringValue(PrefKey.APPS_INSTALLATION_TIME, true);

        if (TextUtils.isEmpty(appsInstallationString)) {
            return;
        }

        try {
            JSONObject appsInstallationObj = new JSONObject(appsInstallationString);

            if (!appsInstallationObj.isNull(packageName)) {
                appsInstallationObj.remove(packageName);
                prefHelper.storeString(PrefKey.APPS_INSTALLATION_TIME, appsInstallationObj.toString(), true);
            }
        } catch (JSONException jsonex) {
            jsonex.printStackTrace();
        }
    }

    /**
     * Returns empty text if any argument is empty. Otherwise it joins the formatted price, a space
     * and remainingDaysText. Both spans cover index 0 up to lastIndexOf(remainingDaysText) - 1,
     * which is the price alone without the space. Example: if the price formats as "10$" and the
     * days text is "5 days", the string is "10$ 5 days", lastIndexOf is 4 and the spans cover
     * "10$". lastIndexOf still finds the suffix if the days text also appears inside the price.
     */
    public static Spannable buildStrikethroughText(String strikeThroughCurrency, String strikeThroughPrice, String remainingDaysText) {
        Spannable text;

        if (TextUtils.isEmpty(strikeThroughCurrency) || TextUtils.isEmpty(strikeThroughPrice) ||
                TextUtils.isEmpty(remainingDaysText)) {
            text = new SpannableString("");
        } else {
            String strikePLusRemainingText = com.meltario.freeway.android.AppUtils.formatPrice(strikeThroughCurrency, strikeThroughPrice) + " " + remainingDaysText;
            text = new SpannableString(strikePLusRemainingText);
            text.setSpan(new ForegroundColorSpan(com.meltario.freeway.android.AppUtils.getColor2(R.color.promotional_text_color)),
                    0, //start
                    strikePLusRemainingText.lastIndexOf(remainingDaysText) - 1, //end
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StrikethroughSpan(), 0, //start
                    strikePLusRemainingText.lastIndexOf(remainingDaysText) - 1, //end
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return text;
    }

    /**
     * Inflates the custom toast layout and picks the icon and default text from isOverPass. A
     * non-empty message replaces that text with the sponsored-name format filled with message.
     * With white-background branding, the container background changes and the text turns red. The
     * toast is long and centred vertically.
     */
    public static void showSponsoredToast(Context context, String message, boolean isOverPass) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastLayout = layoutInflater.inflate(R.layout.sponsored_data_custom_toast, null, false);

        TextView textView = (TextView) toastLayout.findViewById(R.id.free_sponsored_data_text);
        ImageView image = (ImageView) toastLayout.findViewById(R.id.notification_image);

        if (BrandConfig.useWhiteBackground()) {
            LinearLayout Layout = (LinearLayout) toastLayout.findViewById(R.id.sponsored_data_container);
            Layout.setBackground(context.getResources().getDrawable(DrawableIds.gray_border_with_white_background));
            ((TextView) textView).setTextColor(Color.RED);
        }

        if (isOverPass) {
            image.setImageDrawable(context.getResources().getDrawable(DrawableIds.white_freeway_overpass));
            textView.setText(com.meltario.freeway.android.AppUtils.getStringResource(ResourceIds.overpass_data_text));
        } else {
            image.setImageDrawable(context.getResources().getDrawable(DrawableIds.logo_freeway_notification));
            textView.setText(com.meltario.freeway.android.AppUtils.getStringResource(ResourceIds.free_sponsor_data_text));
        }

        if (!TextUtils.isEmpty(message)) {
            textView = (TextView) toastLayout.findViewById(R.id.free_sponsored_data_text);
            textView.setText(String.format(context.getString(ResourceIds.free_sponsor_data_with_sponsored_name_text), message));
        }

        Toast toast = new Toast(context);

        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(toastLayout);
        toast.show();
    }

    /**
     * Returns the active entry for the package, or null if refreshConnections has not added it or
     * it has since been pruned or cleared.
     */
    public static UsageEntry getConnection(String packageName) {

        synchronized (lock) {

            return activeConnections.get(packageName);
        }
    }


    /**
     * Empties activeConnections in place under lock; connections and packageList are left
     * untouched.
     */
    public static void clearConnections() {
        synchronized (lock) {
            activeConnections.clear();
        }
    }
}
