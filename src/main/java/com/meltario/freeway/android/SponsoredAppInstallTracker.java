/*
 * Saves download progress for sponsored app offers in preferences, as one JSON object keyed by
 * offer id. Later it turns each saved record into an APP_INSTALL_INSTALLING analytics event and
 * then clears the store. recordDownloadProgress overwrites the offer's fields and saves the whole
 * object on every call. sendInstallingEvents reads every record, marks each one success or aborted
 * by comparing byte counts, and writes back an empty object. The singleton loads saved records
 * once, when the class loads; the enabled flag is only stored and returned here.
 */
package com.meltario.freeway.android;

import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.InstallerStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SponsoredAppInstallTracker {
    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, SponsoredAppInstallTracker.class.getSimpleName());

    /**
     * Built at class load, so the saved progress is read from preferences once and kept in memory
     * afterwards.
     */
    private static SponsoredAppInstallTracker INSTANCE = new SponsoredAppInstallTracker();

    private PreferenceHelper preferenceStore;
    private JSONObject downloadInfo;

    private boolean enabled;

    private SponsoredAppInstallTracker() {
        preferenceStore = Injector.get(PreferenceHelper.class);
        loadDownloadInfo();
    }

    public static SponsoredAppInstallTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Missing, empty or malformed text all give an empty object, so downloadInfo is non-null after
     * construction.
     */
    private void loadDownloadInfo() {
        String info = preferenceStore.getStringValue(PreferenceHelper.PrefKey.SPONSORED_APP_DOWNLOADED_INFO, true);
        if (!TextUtils.isEmpty(info)) {
            try {
                downloadInfo = new JSONObject(info);
            } catch (JSONException e) {
                downloadInfo = new JSONObject();
                e.printStackTrace();
            }
        } else {
            downloadInfo = new JSONObject();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void sendInstallingEvents() {
        if (downloadInfo != null) {
            Iterator<String> offers = downloadInfo.keys();
            while (offers.hasNext()) {
                String offerId = offers.next();
                // Values that are not JSON objects are skipped.
                JSONObject info = downloadInfo.optJSONObject(offerId);
                if (info != null) {
                    String appId = info.optString("appId");
                    String operatorId = info.optString("operatorId");
                    long downloaded = info.optLong("bytesDownloaded");
                    long total = info.optLong("totalBytesToDownload");
                    String status = MetricsTracker.EventField.success.toString();
                    // Success needs a non-zero total equal to the bytes downloaded. Missing
                    // numbers read as 0, so 0/0 is aborted, 500/1000 is aborted and 1000/1000 is
                    // success.
                    if (total == 0 || total != downloaded) {
                        status = MetricsTracker.EventField.aborted.toString();
                    }
                    Logger.info(TAG, "sendAppInstallingEvents=> sending APP_INSTALL_INSTALLING for offer: " + offerId);
                    Map<String, Object> dataFields = new HashMap<>();
                    dataFields.put(MetricsTracker.EventField.campaignId.toString(), offerId);
                    dataFields.put(MetricsTracker.EventField.store.toString(), InstallerStore.meltario.toString());
                    dataFields.put(MetricsTracker.EventField.operatorId.toString(), operatorId);
                    dataFields.put(MetricsTracker.EventField.appId.toString(), appId);
                    // The size field carries the bytes actually downloaded, not the expected
                    // total.
                    dataFields.put(MetricsTracker.EventField.size.toString(), downloaded);
                    dataFields.put(MetricsTracker.EventField.status.toString(), status);
                    Injector.get(MetricsTracker.class).trackEvent(MetricsTracker.EventType.APP_INSTALL_INSTALLING, dataFields);
                }
            }
            // Clear download info after sending the events
            downloadInfo = new JSONObject();
            // Every record, including ones skipped above, is dropped once all events are sent, so
            // each offer is reported at most once per saved record.
            preferenceStore.storeString(PreferenceHelper.PrefKey.SPONSORED_APP_DOWNLOADED_INFO, downloadInfo.toString(), true);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void recordDownloadProgress(long downloaded, long total, String offerId, int appId, String operatorId) {
        if (downloadInfo != null) {
            // An existing record is updated in place, and all four fields are overwritten on every
            // call.
            JSONObject info = downloadInfo.optJSONObject(offerId);
            if (info == null) {
                info = new JSONObject();
            }
            try {
                info.put("appId", appId);
                info.put("operatorId", operatorId);
                info.put("bytesDownloaded", downloaded);
                info.put("totalBytesToDownload", total);
                downloadInfo.put(offerId, info);
                // The whole object is saved after each progress update, so preferences always hold
                // the latest values.
                preferenceStore.storeString(PreferenceHelper.PrefKey.SPONSORED_APP_DOWNLOADED_INFO, downloadInfo.toString(), true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
