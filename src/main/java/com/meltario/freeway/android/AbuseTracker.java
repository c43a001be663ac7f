/*
 * Detects apps whose installed signature breaks an offer's store-signed rule, and sends that,
 * rooted or parallel-space devices, and clock tampering to the server through setUserData. A
 * lazily created singleton keeps an in-memory map from package name to the last authentication
 * result. verifyAppAuthentic computes a fresh result through isAuthenticApp, stores it, and
 * reports only when a package goes from genuine or unknown to not genuine, so repeated checks do
 * not resend. Every report is a {token, data:{...}} object passed to postUserData. getInstance
 * must run first, because it sets the static settings that supply the token.
 */
package com.meltario.freeway.android;

import android.content.Context;
import android.text.TextUtils;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import app.core.util.Logger;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.common.OfferType;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.endpoints.CatalogData.Content;
import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.freeway.android.endpoints.WebApiClient.RequestConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbuseTracker {

    private static final String TAG = LogFormatter.formatMessage(LogModule.SPON_LIB,
            "FreewayAbuseTracker");

    /**
     * verifyAuthToken sets this to false when it starts the refresh thread, so later calls do
     * nothing until something sets it back to true.
     */
    boolean enabled = true;

    /**
     * Maps package names to Boolean results written by isAuthenticApp and cacheAuthResult. A
     * missing key means no result yet, and verifyAppAuthentic treats that like an earlier genuine
     * result when deciding whether to report.
     */
    private Map<String, Object> authResults = new HashMap<String, Object>();

    public Object getCachedResult(String packageName) {
        return authResults.get(packageName);
    }

    public void clearCachedResult(String packageName) {
        authResults.remove(packageName);
    }

    /**
     * Not synchronized. Only the first caller's Context is kept in appContext, and later ones are
     * ignored. settings is assigned only here, so methods that read the token need this call to
     * have happened first.
     */
    public static AbuseTracker getInstance(Context cntxt) {
        if (instance == null) {
            appContext = cntxt;
            instance = new AbuseTracker();
            settings = Injector.get(PreferenceHelper.class);
        }
        return instance;
    }

    private static Context appContext;
    static PreferenceHelper settings;
    public static AbuseTracker instance;

    private AbuseTracker() {}

    public void verifyAuthToken() {
        // A refresh starts only when an auth token is already stored.
        if (enabled && !TextUtils.isEmpty(settings.getString(PrefKey.APP_AUTH_TOKEN))) {
            enabled = false;
            new Thread(new AuthRefreshTask(this)).start();
        }
    }
    
    private void postUserData(JSONObject request) {
        try {
            // The handler gets the current activity's dialog manager when an activity is showing,
            // and null otherwise.
            final JsonResponseHandler responseHandler = new JsonResponseHandler(this, null,
                    (BaseFreewayApplication2.currentActivity == null ? null
                            : BaseFreewayApplication2.currentActivity.dialogManager),
                    BaseFreewayApplication2.currentActivity, true);
            WebApiClient.postSetUserData(responseHandler, request,
                    new RequestConfig(settings, false, false), true);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries are added only for non-null contents with a non-empty package name and a nonzero
     * signature hash, and nothing is posted if none qualify. Example: a list of [null, content
     * with an empty package, content whose hash is 123] yields a one-entry unsignedApp array and
     * one post.
     */
    public void reportUnsignedApps(List<Content> unSignedApps) {
        if (unSignedApps.size() > 0) {
            JSONObject data = new JSONObject();
            JSONObject request = new JSONObject();
            JSONArray unsignedAppsArray = new JSONArray();

            try {
                request.put("token",
                        settings.getStringValue(PrefKey.APP_AUTH_TOKEN, true));
                request.put("data", data);

                data.put("unsignedApp", unsignedAppsArray);

                for (Content content : unSignedApps) {

                    if (content == null) {
                        continue;
                    }

                    String packageName = content.getPackageName();

                    if (TextUtils.isEmpty(packageName)) {
                        continue;
                    }

                    // A hash of 0 skips this content entirely.
                    int clientSignatureHash = AppUtils.getSignatureHash(packageName);
                    if (clientSignatureHash != 0) {
                        JSONObject unsignedApp = new JSONObject();
                        unsignedApp.put("id", content.getId());
                        unsignedApp.put("clientSignature", String.valueOf(clientSignatureHash));
                        unsignedApp.put("serverSignature", content.getSignature());

                        String installer = AppUtils.getInstallerPackage(packageName, AppContext.getContext());
                        if (!TextUtils.isEmpty(installer)) {
                            unsignedApp.put("packageInstaller", installer);
                        }

                        unsignedAppsArray.put(unsignedApp);
                    }
                }
                if (unsignedAppsArray.length() > 0) {
                    Logger.info(TAG, "Unsigned App Detected. Calling setUserData Api with parameters : "+data);
                    postUserData(request);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Single-package form of reportUnsignedApps. If no catalog offer matches the package, its
     * cached result is dropped so the next check starts fresh, and nothing is sent.
     */
    public void reportUnsignedApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        CatalogManager offerRepository = Injector
                .get(CatalogManager.class);

        CatalogData.Content offers = offerRepository.getOfferByName(packageName);
        if(offers == null) {
            clearCachedResult(packageName);
            return;
        }

        int clientSignatureHash = 0;
        JSONObject data = new JSONObject();
        JSONObject request = new JSONObject();
        JSONArray unsignedAppsArray = new JSONArray();

        try {
            clientSignatureHash = AppUtils.getSignatureHash(packageName);

            if(clientSignatureHash != 0) {
                request.put("token",
                        settings.getStringValue(PrefKey.APP_AUTH_TOKEN, true));
                request.put("data", data);

                data.put("unsignedApp", unsignedAppsArray);

                JSONObject unsignedApp = new JSONObject();
                unsignedApp.put("id", offers.getId());
                unsignedApp.put("clientSignature", String.valueOf(clientSignatureHash));
                unsignedApp.put("serverSignature", offers.getSignature());

                String installer = AppUtils.getInstallerPackage(packageName, AppContext.getContext());
                if (!TextUtils.isEmpty(installer)) {
                    unsignedApp.put("packageInstaller", installer);
                }

                unsignedAppsArray.put(unsignedApp);

                Logger.info(TAG, "Unsigned App Detected for packageName : " + packageName
                        + " calling setUserData Api with parameters : "+data);

                postUserData(request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first entry of the returned map is checked, so the result depends on that map's
     * iteration order. It returns true when no offer matches or the offer does not require
     * store-signed installs; in the second case it also clears the cached result.
     */
    public boolean checkPackageAuthentic(String pkgName, int campaignId, boolean isReportUnsignedApp) {
        CatalogManager offerRepository = Injector
                .get(CatalogManager.class);
        Map<OfferType, Content> sponOfferMap = offerRepository.getOffersByCampaignId(pkgName, campaignId);

        if(sponOfferMap != null && sponOfferMap.size() > 0) {
            OfferType offerType = sponOfferMap.keySet().iterator().next();
            Content content = sponOfferMap.get(offerType);

            if(content != null && content.isAllowStoreSignedOnly()) {
                return verifyAppAuthentic(content, offerType, isReportUnsignedApp);
            } else {
                clearCachedResult(pkgName);
            }
        }

        return true;
    }

    /**
     * Reward campaigns for apps that are neither preloaded or system nor sponsored installs pass
     * false as needToSkipInstallerCheck, and every other case passes true; isAuthenticApp then
     * gives the final answer. A report is sent only when isReportUnsigned is set, the result is
     * false and the previous result was absent or true. For example, results true, false, false
     * send one report.
     */
    public boolean verifyAppAuthentic(Content content, OfferType offerType, boolean isReportUnsigned) {
        boolean isGenuineApp = true;
        if(content != null && content.isAllowStoreSignedOnly()) {

            String packageName = content.getPackageName();

            boolean isCampaignTypeReward = offerType == OfferType.REWARDS;
            boolean isSystemApp = AppUtils.isAppPreloadedOrSystem(packageName);
            boolean isViewTrackingApp = content.isSponsoredInstall();

            if(!isSystemApp && isCampaignTypeReward && !isViewTrackingApp) {
                isGenuineApp = false;
            }

            Logger.info(AbuseTracker.TAG, "packageName : " + packageName
                    + " isCampaignTypeReward : " + isCampaignTypeReward + " isSystemApp :  " + isSystemApp
                    + " isSponsoredInstallAllowed : " + isViewTrackingApp
                    + " needToSkipInstallerCheck : " + isGenuineApp);

            String serverSignature = content.getSignature();
            // The previous result must be read before isAuthenticApp overwrites the map entry;
            // read afterwards, it would always equal the new result and no report would ever be
            // sent.
            Object previousAuthResult = AbuseTracker.getInstance(
                    appContext).getCachedResult(packageName);
            isGenuineApp = isAuthenticApp(packageName, serverSignature,
                            isGenuineApp);

            Logger.info(AbuseTracker.TAG, "isAuthenticApp  " + isGenuineApp);

            AbuseTracker.getInstance(appContext).cacheAuthResult(packageName, isGenuineApp);
            if(isReportUnsigned){
                if (!isGenuineApp && (previousAuthResult == null || (boolean)previousAuthResult)) {
                        reportUnsignedApp(packageName);
                }
            }
        }
        return isGenuineApp;
    }

    /**
     * Records the result in authResults as well as returning it.
     */
    public boolean isAuthenticApp(String packageName, String serverSignature, boolean needToSkipInstallerCheck) {
        boolean isGenuineApp = AppUtils.isAuthenticInstall(packageName, serverSignature, needToSkipInstallerCheck);
        authResults.put(packageName, isGenuineApp);
        return isGenuineApp;
    }

    public void cacheAuthResult(String packageName, boolean isGenuineApp){
        authResults.put(packageName, isGenuineApp);
    }

    /**
     * Each flag is added only when true, so with both false the data object is empty and the
     * request is still posted.
     */
    public void reportParallelSpaceOrRoot(boolean isParallelSpaceRunning, boolean isRootDevice) {

        JSONObject data = new JSONObject();
        JSONObject request = new JSONObject();

        try {
            request.put("token",
                    settings.getStringValue(PrefKey.APP_AUTH_TOKEN, true));
            request.put("data", data);

            if(isParallelSpaceRunning) {
                data.put("isRunningInParallelSpace", isParallelSpaceRunning);
            }

            if(isRootDevice) {
                data.put("isRootDevice", isRootDevice);
            }

            Logger.info(TAG, "ParallelSpace Or RootDevice Detected. Calling setUserData Api with parameters : "+data);
            postUserData(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportClockTampered(boolean clockTempered) {

        JSONObject data = new JSONObject();
        JSONObject request = new JSONObject();

        try {
            request.put("token",
                    settings.getStringValue(PrefKey.APP_AUTH_TOKEN, true));
            request.put("data", data);

            // The flag is sent whether it is true or false.
            data.put("isClockSpeedTempered", clockTempered);

            Logger.info(TAG, "Clock Speed Tempered. Calling setUserData Api with parameters : "+data);

            postUserData(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
