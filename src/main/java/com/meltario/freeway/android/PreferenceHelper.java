package com.meltario.freeway.android;

import android.content.Context;
import android.content.SharedPreferences;

import app.binding.Injector;
import app.core.util.BackgroundExecutor;
import app.core.util.CommonUtils;

import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's settings store. Every value is kept as text under its key's name, in memory and in the
 * "freeway_preferences" file; the file is written on the background executor (PreferenceSaver),
 * so a read right after a write already sees the new value. Because every value is text, a key
 * stored through one typed setter reads back through any getter that can parse it: setInt(BALANCE,
 * 0) reads back as "0" through getStringValue.
 * <p>
 * In getBooleanValue(key, value) and getBoolean(key, value) the boolean is the value returned
 * while the key is unset. In the other forms the trailing boolean is part of the call form that
 * every caller uses (always true); it changes nothing.
 */
public class PreferenceHelper implements Injector.Component {

    /**
     * Keys are stored by name, so reordering them keeps saved data.
     */
    public enum PrefKey {
        ACCUMULATE_EVENTS, ALL_TYPE_REWARDS, ALREADY_HAS_ACTIVATION_CODE, APPLICATION_LAUNCH_COUNT,
        APPS_INSTALLATION_TIME, APP_ADD_VIA_HEADER, APP_AUTH_TOKEN, APP_CUSTOMER_ID, APP_LAUNCH_TIME,
        APP_USER_ID, APP_VERSION, ATLEAST_ONCE_DETECTED_WWAN, ATLEAST_ONCE_SENT_EVENT_NAME,
        ATT_OPERATOR_CODE, AUTO_CONNECT_VPN, BALANCE, BLOCK_NON_SPONSORED_DATA,
        BRANCH_REDEEMED_CREDIT_HISTORY, BRANCH_REGISTER_EVENT_SENT, BRANCH_URLS,
        CAMPAIGN_SPONSORED_USAGE, CHECK_BRANCH_CREDIT_TIME, CLIENT_ANCHOR_TIME,
        COMPLETED_PIN_BASED_TOPUP_IDS, CONFIG_PARAMS, CONSUMABLE_PRODUCT_IDS, COUNTRY_CODE,
        COUNTRY_ISO, COUNTRY_NAME, CSP_PROXY_ENDPOINT_INFO, CURRENCY, CURRENT_ACTIVE_LOCALE,
        CURRENT_ACTIVE_LOCALE_IN_STANDARD_FORMAT, CURRENT_OFFER_DATA_JSON, CURRENT_SERVER_TIME,
        CUSTOM_LOCATION_DETAIL, DATA_BASED_NOTIFICATION_IDS, DATA_LIMIT_SELECTION,
        DATA_NOTIFICATION_HANDLED_CAMPAIGN_IDS_JSON, DATA_RATE, DEVICE_VERSION, DEVICE_WIDE_VPN,
        DEV_KEY, DRAWER_AREA_UNLOCKED, EARNED_BYTES_UPLOAD_IN_PROCCESS,
        EARNED_COUNTER_BALANCE_IN_BYTES, ELIGIBILITY_LOGIC_TYPE_ARRAY, ENABLE_BUILD_EXPIRY,
        ENABLE_DATA_LIMIT_NOTIFICATIONS, ENABLE_DEBUG_LOGS, ENABLE_IN_APP_SETTINGS,
        ENABLE_LOCATION_CATALOG, ENABLE_LOCATION_SETTINGS, EXPIRED_SOON_CAMPAIGN_IDS,
        EXTERNAL_REWARD_IDS, EXTERNAL_SPONSORED_OFFER_IDS, FREEWAY_API_ENDPOINT,
        FREEWAY_CONNECTOR_DEV_KEY, FREEWAY_CONNECTOR_END_POINT, FREEWAY_INSTALLED_REFFEREL,
        FREEWAY_PROD_CONNECTOR_DEV_KEY, FREEWAY_PROD_CONNECTOR_END_POINT, IMMEDIATE_EVENTS,
        IS_APP_FORCE_ELIGIBLE, IS_APP_IS_KILLED, IS_COUNTRY_SUPPORTED, IS_DEVICE_LOCALE_ACTIVE,
        IS_ELIGIBILE, IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE, IS_FIRST_RUN, IS_FIRST_TIME_ON_HOME_SCREEN,
        IS_FORCE_TUNNEL_WITH_SQUID, IS_FORCE_UPGRADE_AVAILABLE, IS_KEEP_ME_LOGIN_CHECKED,
        IS_NEEDED_TO_SHOW_DEVICE_RESTART_MESSAGE, IS_NEEDED_TO_WRITE_CATALOG_RESPONSE,
        IS_NEEDED_TO_WRITE_DEBUG_STATS_FILE, IS_PER_APP_META_DATA, IS_PRODUCTION, IS_REGISTRATION_DONE,
        IS_RESET_DONE, IS_ROAMING_ENABLED, IS_SANDBOX_KEY, IS_SPONSORED_DATAPASS_REWARD_ACTIVE,
        IS_SUBSCRIPTION_SUPPORTED, IS_TEST_USER, IS_TRIAL_USER, IS_TYPE_SPONSORED_FOR_FORCE_ELIGIBLE,
        KEEP_BRANCH_HISTORY_TIME, LAST_CATALOG_UPDATE_TIME, LAST_CLEAR_CACHE_TIME,
        LAST_HIT_TIME_FOR_PAUSE_SUBSCRIPTION, LAST_NOTIFICATION_SHOWN_TIME,
        LAST_REFRESHED_TIME_FOR_TOPUP_DENOMINATION, LOCATION_PREFERENCE, MAX_TOPUP,
        MELTARIO_REWARD_ID_TO_CONVERSION_URL_JSON, MESSAGE_FOR_NEW_REGISTERED_USER_BONUS,
        MESSAGE_ID_FOR_BRANCH_URL, MESSAGE_ID_FOR_SHORTENED_URL, MIN_TOPUP, NEW_OFFER_DATA_JSON,
        NON_SPONSORED_STATS, NOTIFY_ON_WIFI, OLD_APP_VERSION, OPERATOR_DATA_RATES,
        OPERATOR_ID_FOR_DENOMINATION, OPERATOR_ID_FOR_FORCE_ELIGIBLE, OPERATOR_ID_TO_CONTROL_CATALOG,
        OPERATOR_INFO, OPERATOR_INFO_FOR_ELIGIBLE_OPERATOR, OPERATOR_TYPE,
        PENDING_BRANCH_CREDIT_TO_REDEEM, PENDING_SUBSCRIPTION_MCP_IDS, PENDING_TOPUP_AMOUNT,
        PENDING_TOPUP_DATA_AMOUNT, PENDING_TOPUP_ID, PENDING_TOPUP_ID_FOR_EVENT,
        PER_APP_DATA_ENABLE_STATUS, PHONE_NUMBER, PIN_BASED_TOPUP_INSTRUCTION,
        RATE_REVIEW_ALREADY_SHOWN, RATE_REVIEW_DO_NOT_SHOW_AGAIN, RATE_REVIEW_LAST_SHOWN_TIME,
        RECENT_OPERATOR_ID, SANDBOX_KEY, SDK_END_POINT, SERVER_ANCHOR_TIME, SETTING_AREA_UNLOCKED,
        SHORTENED_URLS, SHOULD_CONSIDER_OPERATOR_ID, SHOULD_NON_SPONSORED_STATS_COLLECT,
        SHOW_ALL_REWARDS, SHOW_INTRO, SHOW_NOTIFICATION_FOR_NEW_OFFER, SHOW_TURN_ACTIVE_OFFER_MSG,
        SHOW_USAGE_METER, SILENT_LOGOUT_ERROR_CODE(-1), SIMULATE_NETWORK, SIMULATE_NETWORK_NAME,
        SPONSORED_APP_DOWNLOADED_INFO, SPONSORED_STATS, TIMER_BASED_EVENTS,
        TIME_BASED_NOTIFICATION_IDS, TOPUP_PIN_CODE, TOPUP_STATUS_STRING, USED_CONTENT_ID_LIST,
        USER_GUID, USER_PROFILE, USE_ATT, USE_HTTPS, USE_VERIZON, VERIZON_OPERATOR_CODE,
        WAS_PREVIOUSLY_SPONSORED_ON_WWAN, WAS_REWARD_ONLY_ENABLED, WIFI_BASED_EVENTS;

        /**
         * What getInt reads while the key is unset; -1 is "no pending silent logout".
         */
        private final int unsetInt;

        PrefKey() {
            this(0);
        }

        PrefKey(int unsetInt) {
            this.unsetInt = unsetInt;
        }
    }

    /**
     * Separates a value from its checksum in the string-keyed checksummed entries.
     */
    private static final String CHECKSUM_SEPARATOR = "|";

    /**
     * The preference file; PreferenceSaver writes to it.
     */
    SharedPreferences prefs;

    /**
     * Every stored value by key name. An unset key has no entry.
     */
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public PreferenceHelper(Context context) {
        prefs = context.getSharedPreferences("freeway_preferences", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    @Override
    public void initialize() {
    }

    private String read(String name) {
        return values.get(name);
    }

    /**
     * A null value removes the key, in memory at once and from the file with the queued write.
     */
    private void write(String name, String value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
        BackgroundExecutor.execute(new PreferenceSaver(this, name, value));
    }

    private static boolean isUnset(String value) {
        return value == null || value.isEmpty();
    }

    public String getStringValue(PrefKey key, boolean flag) {
        return read(key.name());
    }

    public String getString(PrefKey key) {
        return getStringValue(key, true);
    }

    public void storeString(PrefKey key, String value, boolean flag) {
        write(key.name(), value);
    }

    public void setString(PrefKey key, String value) {
        storeString(key, value, true);
    }

    /**
     * Only "true", in any letter case, reads as true once the key is set.
     */
    public boolean getBooleanValue(PrefKey key, boolean valueIfUnset) {
        String value = read(key.name());
        return isUnset(value) ? valueIfUnset : Boolean.parseBoolean(value);
    }

    public boolean getBooleanValue(PrefKey key) {
        return getBooleanValue(key, false);
    }

    public boolean getBoolean(PrefKey key, boolean valueIfUnset) {
        return getBooleanValue(key, valueIfUnset);
    }

    public boolean getBoolean(PrefKey key) {
        return getBooleanValue(key, false);
    }

    public void setBoolean(PrefKey key, boolean value, boolean flag) {
        write(key.name(), String.valueOf(value));
    }

    public void storeBoolean(PrefKey key, boolean value, boolean flag) {
        setBoolean(key, value, flag);
    }

    /**
     * An unset key reads as the key's unset value (0 for most keys). A stored text that is not a
     * whole number throws NumberFormatException.
     */
    public int getInt(PrefKey key, boolean flag) {
        String value = read(key.name());
        return isUnset(value) ? key.unsetInt : Integer.parseInt(value);
    }

    public int getIntPlain(PrefKey key) {
        return getInt(key, true);
    }

    public void setInt(PrefKey key, int value, boolean flag) {
        write(key.name(), String.valueOf(value));
    }

    public void storeInt(PrefKey key, int value, boolean flag) {
        setInt(key, value, flag);
    }

    /**
     * An unset key reads as 0.
     */
    public long getLong(PrefKey key, boolean flag) {
        String value = read(key.name());
        return isUnset(value) ? 0L : Long.parseLong(value);
    }

    public long getLongPlain(PrefKey key) {
        return getLong(key, true);
    }

    public void setLong(PrefKey key, long value, boolean flag) {
        write(key.name(), String.valueOf(value));
    }

    /**
     * An unset key reads as 0.
     */
    public double getDouble(PrefKey key, boolean flag) {
        String value = read(key.name());
        return isUnset(value) ? 0d : Double.parseDouble(value);
    }

    public void setDouble(PrefKey key, double value, boolean flag) {
        write(key.name(), String.valueOf(value));
    }

    /**
     * Reads an entry written by putChecksummedString. An unset entry, or one whose checksum does
     * not match its value, reads as defaultValue.
     */
    public String getStringPref(String key, String defaultValue, boolean flag) {
        String stored = read(key);
        if (stored != null) {
            int at = stored.lastIndexOf(CHECKSUM_SEPARATOR);
            if (at >= 0 && stored.substring(at + 1).equals(checksum(key, stored.substring(0, at)))) {
                return stored.substring(0, at);
            }
        }
        return defaultValue;
    }

    /**
     * Stores the value under the given name together with a checksum of the name and value.
     */
    public void putChecksummedString(String key, String value, boolean flag) {
        write(key, value + CHECKSUM_SEPARATOR + checksum(key, value));
    }

    public int getIntPref(String key, String defaultValue, boolean flag) {
        return Integer.parseInt(getStringPref(key, defaultValue, flag));
    }

    public void putIntChecksummed(String key, int value, boolean flag) {
        putChecksummedString(key, String.valueOf(value), flag);
    }

    private static String checksum(String key, String value) {
        try {
            return CommonUtils.sha256Base64(key + value).trim();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
