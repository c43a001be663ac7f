/*
 * Resolves the app id, API endpoints and developer keys for the running brand and environment.
 * Each endpoint and key getter first reads an override from PreferenceHelper. If none is stored,
 * it falls back to a built-in value chosen by EnvironmentManager.isProduction() and, for the app
 * id and connector dev key, by BrandConfig.getBrand(). getAppId and getTestAppId never consult
 * preferences.
 */
package com.meltario.freeway.android;

import android.text.TextUtils;

import app.binding.Injector;

public class EndpointConfig {
    /**
     * Read once when the class is initialized, so PreferenceHelper must be bound in Injector
     * before any method here is first called.
     */
    private static PreferenceHelper settings = Injector.get(PreferenceHelper.class);

    public static String getAppId() {

        // Brands not listed go to the default branch; several branches return the same value in
        // both environments.
        switch (BrandConfig.getBrand()) {
            case VODACOM_DATAPASS: {
                return EnvironmentManager.isProduction() ? "" : "";
            }
            case MYDATA: {
                return EnvironmentManager.isProduction() ? "YOUR_APP_ID_2" : "YOUR_APP_ID_2";
            }
            case ZRONET: {
                return EnvironmentManager.isProduction() ? "" : "";
            }
            case MOBIFONEGO: {
                return EnvironmentManager.isProduction() ? "YOUR_APP_ID_1" : "YOUR_APP_ID_1";
            }
            case ROAMFREE: {
                return EnvironmentManager.isProduction() ? "" : "";
            }
            default: {
                return "";
            }
        }
    }

    public static String getTestAppId() {
        return EnvironmentManager.isProduction() ? "YOUR_PROD_TEST_APP_ID" : "YOUR_TEST_APP_ID";
    }

    public static String getSdkEndPoint() {
        // TextUtils.isEmpty treats both a null and a zero-length stored value as no override, so
        // either one falls back to the environment host.
        String endPoint = settings.getStringValue(PreferenceHelper.PrefKey.SDK_END_POINT,true);
        if (TextUtils.isEmpty(endPoint)) {
            endPoint = EnvironmentManager.isProduction() ? "apis.sdk.example" : "apis.test.sdk.example";
        }
        return endPoint;
    }

    public static String getConnectorEndPoint() {
        String endPoint = settings.getStringValue(PreferenceHelper.PrefKey.FREEWAY_CONNECTOR_END_POINT,true);
        if (TextUtils.isEmpty(endPoint)) {
            // Production uses apiHost and other environments use apiHostPrimary;
            // getProdConnectorEndPoint falls back to a different pair of SdkConfig hosts.
            endPoint = EnvironmentManager.isProduction() ? SdkConfig.apiHost : SdkConfig.apiHostPrimary;
        }
        return endPoint;
    }

    public static String getConnectorDevKey() {
        // A stored key always wins; the brand switch is consulted only when none is stored, and
        // each branch returns directly instead of assigning devKey.
        String devKey = settings.getStringValue(PreferenceHelper.PrefKey.FREEWAY_CONNECTOR_DEV_KEY,true);
        if (TextUtils.isEmpty(devKey)) {
            switch (BrandConfig.getBrand()) {
                case VODACOM_DATAPASS: {
                    return EnvironmentManager.isProduction() ? "" : "";
                }
                case MYDATA: {
                    return EnvironmentManager.isProduction() ? "YOUR_DEV_KEY_2" : "YOUR_DEV_KEY_2";
                }
                case ZRONET: {
                    return EnvironmentManager.isProduction() ? "" : "";
                }
                case MOBIFONEGO: {
                    return EnvironmentManager.isProduction() ? "YOUR_DEV_KEY_1" : "YOUR_DEV_KEY_1";
                }
                case ROAMFREE: {
                    return EnvironmentManager.isProduction() ? "" : "";
                }
                default: {
                    return EnvironmentManager.isProduction() ? "YOUR_PROD_CONNECTOR_DEV_KEY" : "YOUR_CONNECTOR_DEV_KEY";
                }
            }
        }
        return devKey;
    }

    public static String getDevKey() {
        String devKey = settings.getStringValue(PreferenceHelper.PrefKey.DEV_KEY,true);
        if (TextUtils.isEmpty(devKey)) {
            // Unlike getConnectorDevKey, this fallback does not depend on the brand.
            return EnvironmentManager.isProduction() ? "YOUR_DEV_KEY_1" : "YOUR_DEV_KEY_1";
        }
        return devKey;
    }


    public static String getProdConnectorEndPoint() {
        String endPoint = settings.getStringValue(PreferenceHelper.PrefKey.FREEWAY_PROD_CONNECTOR_END_POINT,true);
        if (TextUtils.isEmpty(endPoint)) {
            // Reads its own preference key, so it can be overridden separately from
            // getConnectorEndPoint.
            endPoint = EnvironmentManager.isProduction() ? SdkConfig.apiHostSecondary : SdkConfig.apiHostFallback;
        }
        return endPoint;
    }

    public static String getProdConnectorDevKey() {
        String devKey = settings.getStringValue(PreferenceHelper.PrefKey.FREEWAY_PROD_CONNECTOR_DEV_KEY,true);
        if (TextUtils.isEmpty(devKey)) {
            return EnvironmentManager.isProduction() ? "YOUR_CONNECTOR_DEV_KEY" : "YOUR_CONNECTOR_DEV_KEY";
        }
        return devKey;
    }

}
