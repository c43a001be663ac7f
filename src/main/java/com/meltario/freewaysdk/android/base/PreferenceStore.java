package com.meltario.freewaysdk.android.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.BackgroundExecutor;
import app.core.util.CommonUtils;
import com.meltario.freewaysdk.android.CarrierRegistry;
import com.meltario.freewaysdk.android.OperatorType;
import com.meltario.freewaysdk.android.web.ApiEndpoints;

import java.security.NoSuchAlgorithmException;

/**
 * It is a helper class to store preferences in-memory and
 * persist it in the persistent storage.
 *
 */
public class PreferenceStore implements Injector.Component {

    /**
     * Contains an array of enums containing key-values
     */
    private static final SettingKey[] KEYS = SettingKey.values();
    /**
     * Reference to the application context
     */
    private Context context;
    private String SALT = "SALT_PLACEHOLDER";
    /**
     * Holds preference store
     */
    public SharedPreferences preferences;
    private String prefix = "";
    private String suffix = "";
    private String infix = "";
    private String separator = "";

    /**
     * Constructs the object with a given context.
     *
     * @param context the context to set
     */
    public PreferenceStore(final Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("sdk_preferences_file",
                Context.MODE_PRIVATE);
        values = new SettingValue[KEYS.length];
        load();
    }

    /**
     * Keys that are used to store the key-value pairs in
     * the persistent storage. The <code>defaultValue</code>
     * field contains the initial value of the key. If no
     * value of key is available it returns the initial value.
     */
    public enum SettingKey {
        USER_ID(null),
        GENERATED_USER_ID(null),
        ADD_VIA_HEADER("false"),
        AUTH_TOKEN(null),
        API_SERVER_ENDPOINT(ApiEndpoints.getDefaultEndpoint()),
        ENVIRONMENT_MODE("SANDBOX"),
        DEVELOPER_KEY(null),
        CSP_PROXY_ENDPOINT(null),
        API_ENDPOINT_IP(null),
        PREVIOUS_CSP_PROXY_ENDPOINT_IP(null),
        PREVIOUS_CSP_PROXY_PORT(String.valueOf(443)),
        LAST_DNS("0"),
        COLLECT_NON_SPONSORED_STATS("false"),
        OPERATOR_MCC("-1"),
        OPERATOR_MNC("-1"),
        SIM_MCC("-1"),
        SIM_MNC("-1"),
        PREVIOUS_OPERATOR_ROMAING_STATE("false"),
        PREVIOUS_VERIFIER(null),
        ATT_PROXY_IP(null),
        SPONSORED_ID(null),
        PREVIOUS_CSP_DOMAIN(null),
        SANDBOX_PROXY(null),
        PRODUCTION_PROXY(null),
        VERIFIER_TIMER("0"),
        PREVIOUS_ATT_PROXY_DOMAIN(null),
        PREVIOUS_ATT_PROXY_PORT("-1"),
        UNIQUE_DEVICE_ID(null),
        CACHED_NETWORK_AND_OPERATOR_STATE(null),
        PROXY_PROTOCOL(String.valueOf(2)),
        PREVIOUS_OPERATOR_ID("-100"),
        PREVIOUS_OPERATOR_TYPE(OperatorType.NOT_SUPPORTED.name()),
        VERIFIER_ERROR_TIME_INTERVAL(String.valueOf(SdkTimings.getRetryCount())),
        PREVIOUS_ELIGIBILITY_LOGIC_VERIFIER_TYPE(CarrierRegistry.CarrierType.NONE.ordinal()+""),
        SAVED_USAGE_STATS(""),
        APP_ID("-1"),
        CONFIGS(null);

        String defaultValue;

        /**
         * Constructs the {@code SettingKey} type with default value
         *
         * @param defaultValue a default value of this key
         */
        SettingKey(String defaultValue) {
            this.defaultValue = defaultValue;
        }

    }

    /**
     * Holds the key-value of all keys in {@link SettingKey}.
     */
    private SettingValue[] values;

    /**
     * Returns the integer value for the requested <code>key</code>.
     *
     * @param key the required key
     * @return the integer value of <code>key</code>
     */
    public int getInt(SettingKey key) {
        return Integer.parseInt(values[key.ordinal()].getValue());
    }

    /**
     * Returns the long value for the requested <code>key</code>.
     *
     * @param key the required key
     * @return the long value of <code>key</code>
     */
    public long getLong(SettingKey key) {
        return Long.parseLong(values[key.ordinal()].getValue());
    }

    /**
     * Returns the string value for the requested <code>key</code>.
     *
     * @param key the required key
     * @return the string value of <code>key</code>
     */
    public String getString(SettingKey key) {
        return values[key.ordinal()].getValue();
    }

    /**
     * Computes the signature of the given 'value' using the secret.
     * The signed value is stored in the 'SharedPreferences'.
     * While reading the value this signature is compared to the computed signature to ensure
     * that value is not tampered once stored in the SharedPreferences.
     *
     * @param value the string that is to be signed
     * @return the signature of the given value
     */
    private String sign(String value) {
        String result = null;
        try {
            result = CommonUtils.sha256Base64(getSecret() + value);
            if (result != null) {
                result = result.trim();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the secret used to sign the values stored in
     * the {@code SharedPreferences}.
     *
     * @return the secret used to sign values
     */
    private String getSecret() {
        return prefix + infix + SALT + suffix;
    }

    /**
     * Loads the values from the {@code SharedPreferences} if found in it
     * else load it from {@code KEYS} defaultValue field.
     */
    private void load() {
        for (SettingKey key : KEYS) {

            String value = preferences.getString(key.name(), key.defaultValue);
            if (isSigned(value)) {
                value = readValue(key, value);
                values[key.ordinal()] = new SettingValue(key.name(), value);
            } else {
                values[key.ordinal()] = new SettingValue(key.name(), key.defaultValue);
                //Store preference with signature
                values[key.ordinal()].setValue(key.defaultValue);
            }
        }
    }

    /**
     * Removes all the keys of this store from the memory and
     * persistent storage too.
     */
    public void clear() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.clear();
        edit.commit();
        load();
    }

    /**
     * Stores the given {@code key} with the given {@code value} in this
     * preference store and the persistent storage too.
     *
     * @param key   the key to store
     * @param value the value of the corresponding key to store
     */
    public void setString(SettingKey key, String value) {
        values[key.ordinal()].setValue(value);
    }

    /**
     * @param key the required key
     * @return the boolean value of <code>key</code>
     */
    public boolean getBoolean(SettingKey key) {
        return Boolean.parseBoolean(values[key.ordinal()].getValue());
    }

    /**
     * @param key   the required key
     * @param value the corresponding value of the key
     */
    public void setBoolean(SettingKey key, boolean value) {
        values[key.ordinal()].setValue(String.valueOf(value));
    }

    /**
     * Reads the {@code value} of given {@code SettingKey}
     *
     * @param key   Name of preference to check signature and read value
     * @param value Shared preference value in signed format
     * @return the stored value if the signature is valid, else the default value of the key
     */
    private String readValue(SettingKey key, String value) {
        boolean isValidSign = false;

        String[] data = value.split(separator);
        if (data.length > 1 && TextUtils.equals(data[1], sign(data[0]))) {
            isValidSign = true;
            if (data[0] == null || !data[0].equalsIgnoreCase("null")) {
                value = data[0];
            } else {
                //Hack for saving real "null" string value
                value = null;
            }
        }
        if (!isValidSign) {
            value = key.defaultValue;
            savePreference(key.name(), signValue(value));
        }
        return value;
    }

    /**
     * @param key   key value
     * @param value long value
     */
    public void setLong(SettingKey key, long value) {
        values[key.ordinal()].setValue(String.valueOf(value));
    }

    /**
     * @param key   key value
     * @param value integer value
     */
    public void setInt(SettingKey key, int value) {
        values[key.ordinal()].setValue(String.valueOf(value));
    }

    /**
     * This object holds the value of a key
     */
    protected class SettingValue {
        /**
         * This is the name of the preference
         */
        private String key;
        /**
         * This is the value of preference
         */
        private String value;

        /**
         * Constructs the object width a given {@code name}
         * and {@code value} respectively.
         *
         * @param key   the name of preference
         * @param value the value of preference
         */
        public SettingValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Sets the value of this key-value pair.
         *
         * @param value the value to set
         */
        public void setValue(String value) {
            this.value = value;
            savePreference(key, signValue(value));

        }

        /**
         * Returns the value associated with this current key.
         *
         * @return the value of this key
         */
        public String getValue() {
            return value;
        }
    }

    /**
     * Persists the given preference in the background.
     */
    private void savePreference(final String name, final String value) {
        com.meltario.freewaysdk.android.base.PrefsWriteTask command;
        command = new com.meltario.freewaysdk.android.base.PrefsWriteTask(this, name, value);
        BackgroundExecutor.execute(command);
    }

    /**
     * Checks whether preference is signed with signature
     *
     * @param value preference value
     * @return true if signed else false
     */
    private boolean isSigned(String value) {
        return !TextUtils.isEmpty(value) && value.contains(separator);
    }

    /**
     * Signs the value with the signature.
     *
     * @param value preference value
     * @return signed preference value
     */
    private String signValue(String value) {
        String sig = sign(value);
        if (!TextUtils.isEmpty(sig)) {
            value = value + separator + sig;
        }
        return value;
    }


    @Override
    public void initialize() {
    }
}
