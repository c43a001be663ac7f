/*
 * Holds configuration as one JSON object, persisted as a string in PreferenceHelper under
 * CONFIG_PARAMS and reloaded from there by initialize. getConfig looks a ConfigKey up by its enum
 * name and passes the result through applyDefault. That step replaces an empty or missing value
 * with a built-in default and, for a few numeric keys, also replaces unparsable input. saveConfig
 * replaces the whole object instead of merging into it. configLock makes getConfig, getConfigList
 * and saveConfig exclusive of one another.
 */
package com.meltario.freeway.android;

import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.resources.ResourceIds;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// dynamic configurations
public class ConfigParamController implements Injector.Component {
    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "ConfigParamController");
    /**
     * Fallback returned when decimalSupport is unset, negative or not an integer.
     */
    final private String decimalSupportDefault = "4";
    final private String zeroDefault = "0";
    final private String referralMsgIdDefault = "ID001";
    final private String vzCampaignIdDefault = "CIAAFSAKOQE";
    final private String storeUrl = "https://play.google.com/store/apps/details?id=com.meltario.freeway.android";
    final private String standardInviteUrlTemplate = "&referrer=utm_source%3D<APP_NAME>%26utm_medium%3D<INVITE_TYPE>%26utm_content%3D<MSG_ID>";
    final private String useCurrencySymbolAsPostfixDefault = "false";
    final private String isFreewayAppSponsoredDefault = "true";
    final private String appsflyerDefault = "false";
    final private String isRoamingEnabledDefault = "false";
    final private String enableAppseeDefault = "false";
    /**
     * Operator code used by getForceEligibleOperator unless BrandConfig.isRoamfree holds.
     */
    final private String defaultOperatorCode = String.valueOf(3006);
    final private String isFreewayEventEnabledDefault = "false";
    final private String useTemperatureInCelsiusDefault = "false";
    /**
     * Comma-separated lists, returned as one string by getConfig; getConfigList does not apply
     * these defaults.
     */
    final private String dataPassNotificationDefault = "50,80,100";
    final private String expiryTimeNotificationDefault = "15,10,5";
    final private String promptLocationPermissionDefault = "false";
    final private String showRootDeviceWarningDefault = "false";
    final private String shouldShowUnsubscribeTextDefault = "false";
    final private String shouldShowLocalTaxSuffixDefault = "true";
    final private String enableSetUsageApiLogsDefault = "false";
    /**
     * Returned as strings; getConfig never parses these, so callers must.
     */
    final private String apiReadTimeOutInSecDefault = "15";
    final private String usageUploadFrequencyInSecDefault = "1800";
    final private String nonSponUsageUploadFrequencyInSecDefault = "0";
    final private String nonSponUsageUploadFrequencyInSecMDDefault = "0";
    final private String clevertapApiLogDefault = "false";
    final private String supportEmailAddressDefault = "";
    final private String appSigHashKeyDefault = "";
    final private String enableHardwareAccelerationDefault = "true";

    /**
     * Each constant's name() is the JSON key that is looked up, so renaming a constant changes
     * which stored field it reads.
     */
    public enum ConfigKey {
        referralEmailSubject,
        referralEmailBody,
        referralOtherMessage,
        referralMsgId,
        appPackagesForInvite,

        decimalSupport,
        runningCounterRate,
        referringCredits, referredCredits,
        vzCampaignId,
        standardInviteUrl,

        disableClevertap,
        useCurrencySymbolAsPostfix,
        isFreewayAppSponsored,
        appsflyer,
        isRoamingEnabled, supportEmailAddress,
        clevertapApiLog,
        forceEligibleSponsoredOperator,
        forceEligibleNonSponsoredOperator,
        enableAppsee,
        isFreewayEventEnabled,
        dataPassNotification, expiryTimeNotification,
        promptLocationPermission,
        useTemperatureInCelsius,
        showRootDeviceWarning, shouldShowLocalTaxSuffix,
        shouldShowUnsubscribeText,
        apiReadTimeOutInSec,
        usageUploadFrequencyInSec,

        enableSetUsageApiLogs,

        appSigHashKey,
        nonSponUsageUploadFrequencyInSec,
        appSigHashKeyMD,
        supportEmailAddressMD,
        nonSponUsageUploadFrequencyInSecMD,

        enableHardwareAcceleration
    }

    /**
     * Starts empty, so lookups before initialize, or after the stored string fails to parse, yield
     * only defaults.
     */
    private JSONObject configJson = new JSONObject();
    private final Object configLock = new Object();
    /**
     * Set only in initialize; saveConfig depends on it to persist.
     */
    private PreferenceHelper configStore;

    /**
     * Must run before saveConfig, because it fetches the PreferenceHelper from Injector and then
     * loads the stored JSON.
     */
    @Override
    public void initialize() {
        configStore = Injector.get(PreferenceHelper.class);
        loadConfigParams();
    }

    private void loadConfigParams() {
        String configData = configStore.getStringValue(PreferenceHelper.PrefKey.CONFIG_PARAMS, true);
        try {
            // An empty or absent stored string leaves configJson as it was.
            if (!TextUtils.isEmpty(configData)) {
                configJson = new JSONObject(configData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The lock is held through applyDefault too, so resource lookups for the referral keys happen
     * inside it.
     */
    public String getConfig(ConfigKey key) {
        synchronized (configLock) {
            // optString gives an empty string for a missing key, which applyDefault treats the
            // same as an empty stored value.
            String value = configJson.optString(key.name());
            value = applyDefault(key, value);
            return value;
        }
    }

    /**
     * A null argument becomes an empty object, so saving null wipes every stored key and getConfig
     * falls back to defaults.
     */
    public void saveConfig(JSONObject data) {
        try {
            synchronized (configLock) {
                if (data == null) {
                    data = new JSONObject();
                }
                // Serialising and reparsing gives this class its own object, so later changes to
                // the caller's data do not alter the live config.
                String configJsonString = data.toString();
                configJson = new JSONObject(configJsonString);
                configStore.storeString(PreferenceHelper.PrefKey.CONFIG_PARAMS, configJsonString, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a code chosen by BrandConfig.isRoamfree: a fixed literal when true,
     * defaultOperatorCode otherwise. This is also the fallback for both forceEligible keys.
     */
    public String getForceEligibleOperator() {
        return BrandConfig.isRoamfree() ? String.valueOf(6022) : defaultOperatorCode;
    }

    /**
     * Splits a comma-separated value into a set without applying defaults. For example, "a,b,a"
     * gives {"a","b"}, while an unset or empty key gives null.
     */
    public Set<String> getConfigList(ConfigKey key) {
        synchronized (configLock) {
            String value = configJson.optString(key.name());
            if (!TextUtils.isEmpty(value)) {
                // trim only strips the ends of the whole string, so "x, y" yields "x" and " y",
                // with the inner space kept.
                String[] valueList = value.trim().split(",");
                // A value of just "," splits to an empty array, which also ends in null.
                if (valueList != null && valueList.length > 0) {
                    return new HashSet<String>(Arrays.asList(valueList));
                }
            }

            return null;
        }
    }

    /**
     * Each case only fills in or corrects its own key. Keys without a case, such as
     * runningCounterRate or referringCredits, come back as stored, or empty when unset.
     */
    private String applyDefault(ConfigKey key, String value) {
        switch (key) {
            // The referral text keys default to string resources read through AppUtils rather than
            // to constants.
            case referralEmailSubject: {
                value = TextUtils.isEmpty(value) ? AppUtils.getStringResource(ResourceIds.share_message_email_subject) : value;
            }
            break;
            case referralEmailBody: {
                value = TextUtils.isEmpty(value) ? AppUtils.getStringResource(ResourceIds.share_message_email_body) : value;
            }
            break;
            case referralOtherMessage: {
                value = TextUtils.isEmpty(value) ? AppUtils.getStringResource(ResourceIds.share_message_for_other_apps) : value;
            }
            break;
            case referralMsgId: {
                value = TextUtils.isEmpty(value) ? referralMsgIdDefault : value;
            }
            break;
            case disableClevertap: {
                value = TextUtils.isEmpty(value) ? zeroDefault : value;
            }
            break;
            // For example, "2" stays "2", while "-1" and "abc" both become "4". Zero is kept
            // because only values below zero are replaced.
            case decimalSupport:
                if (TextUtils.isEmpty(value)) {
                    value = decimalSupportDefault;
                } else {
                    try {
                        int decimalLength = Integer.parseInt(value);
                        if (decimalLength < 0) {
                            value = decimalSupportDefault;
                        }
                    } catch (NumberFormatException e) {
                        value = decimalSupportDefault;
                        Logger.info(TAG, "Invalid number");
                        e.printStackTrace();
                    }
                }
                break;
            case vzCampaignId:
                value = TextUtils.isEmpty(value) ? vzCampaignIdDefault : value;
                break;
            // The default is the store URL followed by the referrer template; the angle-bracket
            // placeholders are returned unreplaced.
            case standardInviteUrl:
                value = TextUtils.isEmpty(value) ? storeUrl + standardInviteUrlTemplate : value;
                break;
            case useCurrencySymbolAsPostfix:
                value = TextUtils.isEmpty(value) ? useCurrencySymbolAsPostfixDefault : value;
                break;
            case isFreewayAppSponsored:
                value = TextUtils.isEmpty(value) ? isFreewayAppSponsoredDefault : value;
                break;
            case appsflyer:
                value = TextUtils.isEmpty(value) ? appsflyerDefault : value;
                break;
            case isRoamingEnabled:
                value = TextUtils.isEmpty(value) ? isRoamingEnabledDefault : value;
                break;
            case supportEmailAddress:
                value = TextUtils.isEmpty(value) ? supportEmailAddressDefault : value;
                break;
            case supportEmailAddressMD:
                value = TextUtils.isEmpty(value) ? supportEmailAddressDefault : value;
                break;
            case enableAppsee:
                value = TextUtils.isEmpty(value) ? enableAppseeDefault : value;
                break;
            case clevertapApiLog:
                value = TextUtils.isEmpty(value) ? clevertapApiLogDefault : value;
                break;
            // Both operator keys share one fallback. For example, "12a" fails parseInt, is logged
            // and is replaced by getForceEligibleOperator. "0042" is returned as "0042", since the
            // parsed number is discarded.
            case forceEligibleSponsoredOperator:
            case forceEligibleNonSponsoredOperator:
                if (TextUtils.isEmpty(value)) {
                    value = getForceEligibleOperator();
                } else {
                    try {
                        // only checks that the value is a number
                        Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        Logger.info(TAG, "Invalid number " + value);
                        value = getForceEligibleOperator();
                    }
                }
                break;
            case isFreewayEventEnabled:
                value = TextUtils.isEmpty(value) ? isFreewayEventEnabledDefault : value;
                break;
            case useTemperatureInCelsius:
                value = TextUtils.isEmpty(value) ? useTemperatureInCelsiusDefault : value;
                break;
            case dataPassNotification:
                value = TextUtils.isEmpty(value) ? dataPassNotificationDefault : value;
                break;
            case expiryTimeNotification:
                value = TextUtils.isEmpty(value) ? expiryTimeNotificationDefault : value;
                break;
            case promptLocationPermission:
                value = TextUtils.isEmpty(value) ? promptLocationPermissionDefault : value;
                break;
            case showRootDeviceWarning:
                value = TextUtils.isEmpty(value) ? showRootDeviceWarningDefault : value;
                break;
            case shouldShowLocalTaxSuffix:
                value = TextUtils.isEmpty(value) ? shouldShowLocalTaxSuffixDefault : value;
                break;
            case nonSponUsageUploadFrequencyInSec:
                value = TextUtils.isEmpty(value) ? nonSponUsageUploadFrequencyInSecDefault : value;
                break;
            case nonSponUsageUploadFrequencyInSecMD:
                value = TextUtils.isEmpty(value) ? nonSponUsageUploadFrequencyInSecMDDefault : value;
                break;
            case shouldShowUnsubscribeText:
                value = TextUtils.isEmpty(value) ? shouldShowUnsubscribeTextDefault : value;
                break;
            case apiReadTimeOutInSec:
                value = TextUtils.isEmpty(value) ? apiReadTimeOutInSecDefault : value;
                break;
            case usageUploadFrequencyInSec:
                value = TextUtils.isEmpty(value) ? usageUploadFrequencyInSecDefault : value;
                break;
            case enableSetUsageApiLogs:
                value = TextUtils.isEmpty(value) ? enableSetUsageApiLogsDefault : value;
                break;
            case appSigHashKey:
                value = TextUtils.isEmpty(value)? appSigHashKeyDefault : value;
                break;
            case appSigHashKeyMD:
                value = TextUtils.isEmpty(value)? appSigHashKeyDefault : value;
                break;
            case enableHardwareAcceleration:
                value = TextUtils.isEmpty(value)? enableHardwareAccelerationDefault: value;
            default:
                break;
        }

        return value;
    }

    /**
     * Returns the bare store URL, without the invite template that the standardInviteUrl default
     * appends.
     */
    public String getStoreUrl() {
        return storeUrl;
    }
}
