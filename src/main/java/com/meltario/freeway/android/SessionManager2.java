/*
 * Starts the SDK session and authenticates the user. If the SDK is not yet initialized,
 * initializeSdk resets the session and starts initialization with an eligibility listener and a
 * client callback, both given this manager. Otherwise it goes straight to fetchUserData, which
 * posts buildUserData's device and user fields to the authenticate endpoint. listener gets
 * onInitFailed when fetchUserData throws; other outcomes reach it through the response handler and
 * callbacks, which hold this manager.
 */
package com.meltario.freeway.android;

import android.os.Handler;
import android.text.TextUtils;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.DeviceId;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import app.core.util.Logger;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.common.ReferralType;
import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.freeway.android.endpoints.WebApiClient.RequestConfig;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager2 {

    /**
     * Eager shared instance, but the constructor is public, so callers can still make separate
     * instances with their own listener.
     */
    private static SessionManager2 INSTANCE = new SessionManager2();

    static final String TAG = LogFormatter.formatMessage(LogModule.COMMON_UI,
            SessionManager2.class.getSimpleName());

    public interface InitListener {
        void onInitialized();

        void onInitFailed();
    }

    InitListener listener;
    protected Handler handler = new Handler();

    public static SessionManager2 getInstance() {
        return INSTANCE;
    }

    FreewaySDKManager sdkSession;
    PreferenceHelper settings;
    private BranchCreditManager referralRegistry;
    /**
     * Built once from settings in the constructor and reused for every authenticate request.
     */
    protected RequestConfig requestHeaders;

    public SessionManager2() {
        this.sdkSession = Injector.get(FreewaySDKManager.class);
        this.settings = Injector.get(PreferenceHelper.class);
        this.referralRegistry = Injector.get(BranchCreditManager.class);
        requestHeaders = new RequestConfig(settings, false, false);
    }

    /**
     * A JSONException or the checked IOException is printed, and the fields added before it are
     * still returned. Each optional field is added only when its value is non-empty, or for the
     * sandbox key only when the sandbox flag is set.
     */
    private JSONObject buildUserData() {
        JSONObject postData = new JSONObject();
        try {
            postData.put("userGUID", DeviceId.getDeviceId(AppContext.getContext()));
            postData.put("isTestUser", true);
            postData.put("countryCode", "84");
            postData.put("advertiserId", AppUtils.getAdvertisingIdCache());
            postData.put("deviceSecret", DeviceId.getDeviceId(AppContext.getContext()));
            postData.put("readFromDevice", true);
            postData.put("appVersion", AppUtils.getVersionName(AppContext.getContext()));

            if (settings.getBooleanValue(PrefKey.IS_SANDBOX_KEY, true)) {
                postData.put("sandboxKey", settings.getStringValue(PrefKey.SANDBOX_KEY, true));
            }

            String config = BrandConfig.getConfigValue(settings);
            if (!TextUtils.isEmpty(config)) {
                postData.put("appKey", config);
            }

            String deviceIMEI = AppUtils.getDeviceId(AppContext.getContext());
            if (!TextUtils.isEmpty(deviceIMEI)) {
                postData.put("imei", deviceIMEI);
            }

            if (referralRegistry != null && referralRegistry.hasIdentity()) {
                postData.put("referredUser", ReferralType.BRANCH.name());
            }

            postData.put("isRootDevice", AppUtils.isPermissionGranted());

            String cleverTapId = AppUtils.getCleverTapId(AppContext.getContext());
            if (!TextUtils.isEmpty(cleverTapId)) {
                postData.put("clevertapId", cleverTapId);
            }

            String flyerId = AppUtils.getAppsFlyerUid(AppContext.getContext());
            if (!TextUtils.isEmpty(flyerId)) {
                postData.put("appsflyerId", flyerId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return postData;
    }

    public void clearListener() {
        listener = null;
    }

    public void initializeSdk() {

        // Eligibility logic types are stored as the list's toString text, here "[1004]". Any
        // existing session is ended and offer checks are disabled before initialization starts.
        if (!sdkSession.isSdkInitialized()) {
            ArrayList<Integer> eligibilityLogicType = new ArrayList<Integer>();
            eligibilityLogicType.add(1004);
            settings.storeString(PrefKey.ELIGIBILITY_LOGIC_TYPE_ARRAY,
                    eligibilityLogicType.toString(), true);

            sdkSession.endSession();
            sdkSession.setCheckForOffersEnabled(false);
            Logger.info(TAG, "before authenticate, Going to initialize sdk");
            sdkSession.setSponsorshipListener(new EligibilityStatusListener(this));
            sdkSession.initializeSdk(new ClientCallback(this), false);

        } else {
            fetchUserData();
        }
    }

    public void fetchUserData() {
        try {
            BaseFreewayApplication2 app = BaseFreewayApplication2.getInstance();
            // Any exception, including one thrown while creating the dialog, is printed and
            // reported to the listener as a failure.
            DialogHelper dialogManager = app.createStartScreen(BaseFreewayApplication2.currentActivity);

            final JsonResponseHandler2 responseHandler = new JsonResponseHandler2(this, null,
                    dialogManager, BaseFreewayApplication2.currentActivity,
                    false);
            // The body is built only after the response handler exists, so a failure in either
            // step goes to the same catch.
            JSONObject postData = buildUserData();
            WebApiClient.postAuthenticate(responseHandler, postData,
                    true, requestHeaders);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onInitFailed();
            }
        }
    }

    /**
     * Holds only one listener; each call replaces the previous one.
     */
    public void setListener(InitListener listener) {
        this.listener = listener;
    }

}
