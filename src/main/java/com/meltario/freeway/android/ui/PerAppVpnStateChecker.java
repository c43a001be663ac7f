package com.meltario.freeway.android.ui;

import android.text.TextUtils;

import com.meltario.freeway.android.PreferenceHelper;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton class to check for vpn state of the package name
 *
 */
public class PerAppVpnStateChecker {

    /**
     * Created on the first getInstance call and kept from then on.
     */
    public static PerAppVpnStateChecker instance;

    private static String logTag = LogFormatter.formatMessage(
            LogFormatter.LogModule.SPON_LIB, "PerAppVpnStateChecker");

    private JSONObject perAppData;
    private boolean vpnEnabled = false;
    private PreferenceHelper settings;

    private PerAppVpnStateChecker() {
        settings = Injector.get(PreferenceHelper.class);
        loadPerAppData();
    }

    public static PerAppVpnStateChecker getInstance() {
        if (instance == null) {
            instance = new PerAppVpnStateChecker();
        }
        return instance;
    }

    /**
     * Loads the stored map of apps and their respective vpn enable status
     *
     */
    private void loadPerAppData() {
        String perAppDataString = settings.getStringValue(PreferenceHelper.PrefKey.PER_APP_DATA_ENABLE_STATUS, true);
        try {
            // Missing, empty or unparseable stored data starts an empty map.
            perAppData = !TextUtils.isEmpty(perAppDataString) ? new JSONObject(perAppDataString) : new JSONObject();
        } catch (JSONException e) {
            e.printStackTrace();
            perAppData = new JSONObject();
        }
    }

    /**
     * To check whether the package name is meant to be vpn enabled or not
     * @param pkgName package name of app to be checked
     * @return boolean determining whether package name is entitled to be vpn enabled.
     */
    public boolean isAllowedForVpn(String pkgName) {
        Logger.info(logTag, "Packagname :: " + pkgName
                + "  is allowed for vpn :: "
                + (isVpnEnabled() ? perAppData.optBoolean(pkgName, true)
                : true));
        // While vpnEnabled is false every package is allowed. When it is true, packages absent
        // from the map default to allowed.
        return (isVpnEnabled() ? perAppData.optBoolean(pkgName, true) : true);
    }

    public boolean isVpnEnabled() {
        return vpnEnabled;
    }

    /**
     * Each change is written back to preferences at once, so the stored JSON tracks the map.
     */
    public void removePackage(String packageName) {
        perAppData.remove(packageName);
        settings.storeString(PreferenceHelper.PrefKey.PER_APP_DATA_ENABLE_STATUS,
                perAppData.toString(), true);
    }

    /**
     * Returns the live map. Changes made through it are stored only on the next removePackage or
     * setPackageAllowed call.
     */
    public JSONObject getPerAppData() {
        return perAppData;
    }

    public void setPackageAllowed(String packageName, boolean b) {
        try {
            perAppData.put(packageName, b);
            settings.storeString(PreferenceHelper.PrefKey.PER_APP_DATA_ENABLE_STATUS,
                    perAppData.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True even when the stored value is false, because it tests presence, not permission.
     */
    public boolean hasPackage(String packageName) {
        return perAppData.has(packageName);
    }
}
