package com.meltario.freeway.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.core.util.BackgroundExecutor;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A fresh helper reads only what PreferenceSaver wrote to the file. */
    private PreferenceHelper reloaded() throws Exception {
        BackgroundExecutor.getExecutor().submit(() -> { }).get();
        return new PreferenceHelper(context);
    }

    @Test
    public void valueStoredThroughOneFormReadsBackThroughTheOther() throws Exception {
        PreferenceHelper prefs = new PreferenceHelper(context);
        // ResetDataCallback stores BALANCE as an int; TopUpActivity parses it back from text.
        prefs.setInt(PrefKey.BALANCE, 0, true);
        // SettingsClickListener stores the operator id as an int; BaseSettingsFragment shows it as text.
        prefs.setInt(PrefKey.OPERATOR_ID_FOR_FORCE_ELIGIBLE, 3006, true);
        // CatalogManager2 stores the catalogue time stamp; RequestFactory sends it back as text.
        prefs.storeString(PrefKey.LAST_CATALOG_UPDATE_TIME, "2024-05-01 10:00:00", true);

        for (PreferenceHelper helper : new PreferenceHelper[] {prefs, reloaded()}) {
            assertEquals(0d, Double.parseDouble(helper.getStringValue(PrefKey.BALANCE, true)), 0d);
            assertEquals("3006", helper.getStringValue(PrefKey.OPERATOR_ID_FOR_FORCE_ELIGIBLE, true));
            assertEquals(3006, helper.getInt(PrefKey.OPERATOR_ID_FOR_FORCE_ELIGIBLE, true));
            assertEquals("2024-05-01 10:00:00", helper.getString(PrefKey.LAST_CATALOG_UPDATE_TIME));
        }

        prefs.storeString(PrefKey.BALANCE, "12.50", true);
        assertEquals("12.50", reloaded().getStringValue(PrefKey.BALANCE, true));
    }

    @Test
    public void unsetBooleanReadsAsTheDefaultTheCallPasses() throws Exception {
        PreferenceHelper prefs = new PreferenceHelper(context);
        assertTrue(prefs.getBooleanValue(PrefKey.ENABLE_BUILD_EXPIRY, true));
        assertFalse(prefs.getBoolean(PrefKey.IS_SUBSCRIPTION_SUPPORTED));

        prefs.setBoolean(PrefKey.ENABLE_BUILD_EXPIRY, false, true);
        assertFalse(reloaded().getBooleanValue(PrefKey.ENABLE_BUILD_EXPIRY, true));
    }

    @Test
    public void storingNullClearsTheKeyInTheFile() throws Exception {
        PreferenceHelper prefs = new PreferenceHelper(context);
        prefs.storeString(PrefKey.APP_AUTH_TOKEN, "token", true);
        assertEquals("token", reloaded().getStringValue(PrefKey.APP_AUTH_TOKEN, true));

        prefs.storeString(PrefKey.APP_AUTH_TOKEN, null, true);
        assertNull(prefs.getStringValue(PrefKey.APP_AUTH_TOKEN, true));
        assertNull(reloaded().getStringValue(PrefKey.APP_AUTH_TOKEN, true));
        assertFalse(reloaded().prefs.contains(PrefKey.APP_AUTH_TOKEN.name()));
    }

    @Test
    public void checksummedEntryThatWasAlteredReadsAsTheDefault() throws Exception {
        PreferenceHelper prefs = new PreferenceHelper(context);
        prefs.putIntChecksummed("credits_1", 40, true);
        assertEquals(40, reloaded().getIntPref("credits_1", "0", true));

        String stored = prefs.prefs.getString("credits_1", null);
        prefs.prefs.edit().putString("credits_1", "90" + stored.substring(stored.indexOf('|'))).commit();
        assertEquals(0, new PreferenceHelper(context).getIntPref("credits_1", "0", true));
    }
}
