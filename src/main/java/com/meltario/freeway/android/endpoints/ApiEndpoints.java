/*
 * Builds the host names, version paths and scheme prefix used for the app's web API calls, all as
 * static helpers. getApiBaseUrl prefers an endpoint stored in preferences, else the
 * staging-dependent host, and appends the v2 or v3 path. getScheme is kept separate, so callers
 * join the scheme and base URL themselves. The federated URL exists only for the brands that
 * hasFederatedApi accepts, and setSecureScheme changes a process-wide flag that every later
 * getScheme call reads.
 */
package com.meltario.freeway.android.endpoints;

import android.text.TextUtils;

import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.EnvironmentManager;
import com.meltario.freeway.android.PreferenceHelper;

public class ApiEndpoints {
    private static boolean secureScheme = true;
    /**
     * Both literal comparisons are equal, so this field and fallbackHost both resolve to the
     * carrier-b host, and the staging switch below yields the same value either way.
     */
    private static final String primaryHost =
            TextUtils.equals("carrierb", "carrierb") ? "apis.cm.carrier-b.example"
                    : "apis.cm.carrier-a.example";
    private static final String fallbackHost =
            !TextUtils.equals("carrierb", "carrierb") ? "apis.cm.carrier-a.example"
                    : "apis.cm.carrier-b.example";

    // Host and path only; no scheme is prepended here.
    public static String getFederatedApiUrl() {
        switch (BrandConfig.getBrand()) {
            case MYDATA:
                EnvironmentManager.isStaging();
                return "fedapis.cm.carrier-a.example" + getMyDataV1Path();
            case MOBIFONEGO:
                EnvironmentManager.isStaging();
                return "fedapis.cm.carrier-b.example" + getV2Path();
            default:
                // Brands other than the two handled get null, matching the false case of
                // hasFederatedApi.
                return null;
        }
    }

    public static String getApiHost(PreferenceHelper helper) {
        return EnvironmentManager.isStaging() ? fallbackHost : primaryHost;
    }

    public static String getExternalMyDataUrl() {
        return (EnvironmentManager.isStaging() ? fallbackHost : primaryHost) + "/external/mydata/";
    }

    public static boolean hasFederatedApi() {
        switch (BrandConfig.getBrand()) {
            case MYDATA:
            case MOBIFONEGO:
                return true;
            default:
                return false;
        }
    }

    public static String getMyDataV1Path() {
        return "/mydata/v1/";
    }

    public static void setSecureScheme(boolean enabled) {
        secureScheme = enabled;
    }


    public static String getApiBaseUrl(PreferenceHelper config) {
        return getApiBaseUrl(config, false);
    }

    public static String getApiBaseUrl(PreferenceHelper config, boolean secure) {
        // A non-empty stored endpoint overrides the built-in host; with nothing stored and secure
        // false, the result is the host followed by "/scspsd/v2/".
        String baseUrl = config.getStringValue(PreferenceHelper.PrefKey.FREEWAY_API_ENDPOINT, true);
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = getApiHost(config);
        }
        if (secure) {
            return baseUrl + getV3Path();
        }
        return baseUrl + getV2Path();
    }

    public static String getScheme(boolean secure) {
        // https is returned only when both the caller's argument and the static flag allow it.
        if (secure && secureScheme) {
            return "https://";
        }
        return "http://";
    }

    public static String getV2Path() {
        return "/scspsd/v2/";
    }

    public static String getV3Path() {
        return "/scspsd/v3/";
    }
}
