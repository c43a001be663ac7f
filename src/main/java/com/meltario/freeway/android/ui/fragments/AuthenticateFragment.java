/*
 * Drives the phone-number authentication screen and is the base for the automatic and manual
 * variants, which supply the country and phone fields and override authenticate(). onCreate takes
 * its collaborators from Injector and the host activity and registers itself with the SDK manager
 * and the ExternalAuthentication singleton; onDestroy removes both registrations.
 * beginAuthentication checks connectivity, may close or initialize the SDK, saves the user's
 * details and reaches authenticate(). startAuthentication then picks the external flow or a
 * regular POST built by buildRequestParams. The callback methods hide the progress dialog, and a
 * successful external result opens VerificationActivity.
 */
package com.meltario.freeway.android.ui.fragments;

import android.widget.Toast;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.BranchCreditManager;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.FreewaySDKManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.analytics.ErrorReporter;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.auth.ExternalAuthCallback;
import com.meltario.freeway.android.auth.ExternalAuthentication;
import com.meltario.freeway.android.common.LegalDocumentType;
import com.meltario.freeway.android.common.MenuSection;
import com.meltario.freeway.android.common.ProgressListener;
import com.meltario.freeway.android.common.ReferralType;
import com.meltario.freeway.android.endpoints.ApiEndpoints;
import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.freeway.android.ui.AuthenticateActivity;
import com.meltario.freeway.android.ui.BaseActivity;
import com.meltario.freeway.android.ui.VerificationActivity;
import com.meltario.freeway.android.ui.settings.WebViewActivity;
import com.meltario.freewaysdk.android.OperatorType;
import app.binding.Injector;
import net.jalvovia.client.ResponseHandler;
import app.core.util.ConnectivityUtil;
import app.core.util.DeviceId;
import app.core.util.Logger;
import app.resources.ResourceIds;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for 'authenticate' functionality. Works with derived classes <code>AutoAuthenticateFragment</code> and
 * <code>ManualAuthenticateFragment</code>.
 *
 */
public class AuthenticateFragment extends Fragment implements ProgressListener, ExternalAuthCallback {

    /**
     * Protected so that subclasses log under the same tag.
     */
    protected static final String TAG = "AuthenticateFragment";
    /**
     * Argument key read in onCreate, telling whether the screen was opened from settings.
     */
    private static final String EXTRA_ISFROMSETTING = "isFromSetting";
    /**
     * One id shared by both progress dialogs, so hideDialog dismisses either the authenticating or
     * the loading dialog.
     */
    private static final int DIALOG_ID_PROGRESS = 502;
    private static final int DIALOG_ID_NO_INTERNET = 508;
    private static final int DIALOG_ID_ERROR = 538;

    protected FreewaySDKManager sdkManager;
    protected PreferenceHelper settings;
    protected DialogHelper dialogManager;
    protected TextView statusText;
    protected Handler handler;
    protected BranchCreditManager referralTracker;
    /**
     * Request configuration taken from the host AuthenticateActivity and passed to every regular
     * authenticate POST.
     */
    protected WebApiClient.RequestConfig apiClient;
    /**
     * May hold a leading "+"; getCountryCode strips it, but buildRequestParams sends the raw
     * value.
     */
    protected String countryCode;
    protected String countryIso;
    protected String countryName;
    protected String phoneNumber;
    protected MetricsTracker metricsTracker;
    /**
     * Never assigned in this class, so onSuccess puts null in the "otp" extra unless other code
     * sets it.
     */
    protected String otp;

    protected boolean isFromSettings;

    /**
     * Filled by onUserIdentified and sent as userGUID and isTestUser when the federated API is
     * active.
     */
    protected String guid;
    protected boolean isTestUser;

    /**
     * Hook that beginAuthentication calls once the SDK state allows login; this base version only
     * logs.
     */
    public void authenticate() {
        Logger.info(TAG, "called autheticate of AuthenticateFragment");
    }

    public void showAuthenticatingDialog() {
        // Skips showing when the progress dialog is already up, so repeated calls do not stack
        // dialogs.
        if (dialogManager != null && !dialogManager.isDialogShowing(DIALOG_ID_PROGRESS)) {
            // ManualAuthenticateFragment gets the authenticate header; any other subclass gets the
            // completing-setup header, with the same message for both.
            if (this instanceof ManualAuthenticateFragment) {
                if (dialogManager != null) {
                    dialogManager.showProgressDialog(AppUtils.getStringResource(ResourceIds.dialog_authenticate_header),
                            AppUtils.getStringResource(ResourceIds.dialog_authenticate_message),
                            DIALOG_ID_PROGRESS,
                            new ViewCaptureListener(this));
                }
            } else {
                if (dialogManager != null) {
                    dialogManager.showProgressDialog(AppUtils.getStringResource(ResourceIds.dialog_completing_setup),
                            AppUtils.getStringResource(ResourceIds.dialog_authenticate_message),
                            DIALOG_ID_PROGRESS,
                            new ViewCaptureListener(this));
                }
            }
        }

    }

    /**
     * Does nothing while dialogManager is null, for example before onCreate has run.
     */
    public void hideDialog() {
        if (dialogManager != null) {
            dialogManager.dismissDialog(DIALOG_ID_PROGRESS);
        }
    }



    /**
     * Empty hook that every authentication callback calls with null, letting subclasses reset
     * their error display.
     */
    protected void clearError(String value) {

    }


    /**
     * Get the user's country's code without a leading "+".
     * @return The country's code (so, "1" for "US/Canada", "86 for "China", etc).
     */
    public String getCountryCode() {
        // Removes every "+", so "+86" becomes "86"; throws NullPointerException if countryCode was
        // never set.
        return countryCode.replace("+", "");
    }

    /**
     * Get this user's country's ISO code.
     * @return The country's ISO code
     */
    public String getCountryIso() {
        return countryIso;
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * Get this user's phone number.
     * @return The phone number of the user.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }


    /**
     * Shows the progress dialog first, so both branches need the callbacks or the error path to
     * dismiss it.
     */
    public void startAuthentication() {

        Logger.info(TAG,"Handle Authenticate flow");

        showAuthenticatingDialog();
        if (ApiEndpoints.hasFederatedApi()){
            // Static flag set only on the federated path, before the external request starts.
            MetricsTracker.setShouldSendApiEvent(true);
            Logger.info(TAG, "Do external authentication");
            // The result comes back through the ExternalAuthCallback methods below, registered in
            // onCreate.
            ExternalAuthentication.getInstance().startAuthentication(handler, getActivity(), countryCode, phoneNumber);
        } else {
            Logger.info(TAG, "Do regular authentication");
            startRegularAuthentication();
        }
    }


    /**
     * Check if the user has an activation code
     * @return true if there exists an activation code; false otherwise.
     */


    protected boolean hasActivationCode() {
        // Reads the flag that markHasActivationCode and markNoActivationCode write.
        return settings.getBooleanValue(PreferenceHelper.PrefKey.ALREADY_HAS_ACTIVATION_CODE, true);
    }

    /**
     * Mark that we've found an activation code
     */
    final void markHasActivationCode() {
        // Final, so subclasses cannot change how the flag is recorded.
        settings.setBoolean(PreferenceHelper.PrefKey.ALREADY_HAS_ACTIVATION_CODE, true, true);
    }

    /**
     * Mark that we've not found an activation code
     */
    final void markNoActivationCode() {
        settings.setBoolean(PreferenceHelper.PrefKey.ALREADY_HAS_ACTIVATION_CODE, false, true);
    }

    /**
     * Inits instance. sdk, settings, dialog manager, and network settings.
     * @param savedInstanceState The saved instance state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be assigned before setStatusListener on the next lines uses it.
        sdkManager = Injector.get(FreewaySDKManager.class);
        referralTracker = Injector.get(BranchCreditManager.class);
        sdkManager.setStatusListener(this);
        settings = Injector.get(PreferenceHelper.class);
        // The host must be a BaseActivity and, for the two lines after, an AuthenticateActivity,
        // or these casts throw ClassCastException.
        dialogManager = ((BaseActivity) getActivity()).dialogManager;
        handler = ((AuthenticateActivity) getActivity()).getHandler();
        apiClient = ((AuthenticateActivity) getActivity()).getAuthState();
        metricsTracker = Injector.get(MetricsTracker.class);
        // Arguments must be supplied or this throws NullPointerException; a missing key reads as
        // false.
        isFromSettings = getArguments().getBoolean(EXTRA_ISFROMSETTING);

        // Registers on the singleton; onDestroy clears it so a destroyed fragment is no longer
        // called back.
        ExternalAuthentication.getInstance().setCallback(this);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        sdkManager.clearStatusListener(this);
        ExternalAuthentication.getInstance().clearCallback(this);
    }

    /**
     * Flow for external authentication success. Start VerificationActivity with OTP data.
     */
    @Override
    public void onSuccess() {

        Logger.info(TAG, "onSuccess of External Authenticate API");

        clearError(null);
        hideDialog();

        // Runs even when the fragment is detached; only the navigation below needs isAdded.
        markHasActivationCode();

        // The callback may arrive after detachment, when getActivity would be null.
        if (isAdded()) {
            Intent intent = new Intent(getActivity(), VerificationActivity.class);
            intent.putExtra("otp", otp);
            startActivity(intent);
            // Finishes the host so the back button does not return to this screen.
            getActivity().finish();
        }
    }

    /**
     * Starts regular authentication process. Builds the request parameters and posts them
     * with WebApiClient; the response is handled by AuthenticateCallback.
     */
    public void startRegularAuthentication() {

        try {
            JSONObject params = buildRequestParams();
            // The callback object gets this fragment, the handler, the dialog manager and the
            // activity it needs to handle the response.
            WebApiClient.postAuthenticate(new AuthenticateCallback(this, handler, dialogManager, getActivity(), false), params, false, apiClient);
        } catch (Exception e) {
            e.printStackTrace();
            hideDialog();
        }
    }

    /**
     * Save the country code, name, ISO, and phone number for later lookup via preferences
     */
    public void saveUserDetails() {

        // Country Code
        settings.storeString(PreferenceHelper.PrefKey.COUNTRY_CODE, getCountryCode(), true);
        // Phone Number
        settings.storeString(PreferenceHelper.PrefKey.PHONE_NUMBER, getPhoneNumber(), true);
        // Country Name
        settings.storeString(PreferenceHelper.PrefKey.COUNTRY_NAME, getCountryName(), true);
        // Country Iso
        settings.storeString(PreferenceHelper.PrefKey.COUNTRY_ISO, getCountryIso(), true);
    }

    /**
     * Saves User Identity GUID and isTestUser
     * @param guid user identity
     * @param isTestUser whether the user is a test user
     */
    @Override
    public void onUserIdentified(String guid, boolean isTestUser) {

        // Only records the identity; it does not start the regular request.
        Logger.info(TAG, "onSuccess of External Authenticate API guid => "+ guid + " isTestUser => "+ isTestUser);
        this.guid   =   guid;
        this.isTestUser =   isTestUser;

        clearError(null);
        hideDialog();
    }

    /**
     * Failure handling of external authentication. Shows an error dialog for 409 and 403 responses.
     */
    @Override
    public void onFailure(int errorCode, ResponseHandler.FailureReason reason, String message, int attempts) {

        Logger.info(TAG, "onFail of External Authenticate API");

        clearError(null);
        hideDialog();

        // Only HTTP 409 and 403 produce an error dialog; any other code just dismisses the
        // progress dialog.
        if (errorCode == 409 || errorCode == 403) {
            if (isAdded()){
                if (dialogManager != null) {
                    dialogManager.showOkDialog(AppUtils.getStringResource(ResourceIds.dialog_heading_error), message, DIALOG_ID_ERROR);
                    // The server error is reported only when the dialog could be shown.
                    ErrorReporter.getInstance().reportServerError(message, ResourceIds.error_cause_api_failure, "authenticate", errorCode, reason);
                }
            }
        }
    }

    @Override
    public void onException() {

        Logger.info(TAG, "onError of External Authenticate API");

        clearError(null);
        hideDialog();
    }

    /**
     * Builds parameter map for regular authentication
     */
    private JSONObject buildRequestParams() {

        // A JSONException partway through leaves the keys already put, and that partial object is
        // still returned.
        JSONObject jsonObject = new JSONObject();
        try {

            // For external accounts we will send guid and isTestUser
            if (ApiEndpoints.hasFederatedApi()){
                jsonObject.put("userGUID", guid);
                jsonObject.put("isTestUser", isTestUser);
            } else {
                //For regular accounts we will send phoneNumber
                jsonObject.put("phoneNumber", phoneNumber);
            }

            // Sent as stored, so it may still hold the "+" that saveUserDetails strips.
            jsonObject.put("countryCode", countryCode);
            jsonObject.put("advertiserId", AppUtils.getAdvertisingIdCache());
            jsonObject.put("deviceSecret", DeviceId.getDeviceId(getActivity().getApplicationContext()));

            // Add readFromDevice parameter for AutoAuthenticate Flow
            if( this instanceof AutoAuthenticateFragment) {
                jsonObject.put("readFromDevice", true);
            }

            jsonObject.put("appVersion", AppUtils.getVersionName(getActivity().getApplicationContext()));

            // The sandbox key is included only when the sandbox flag is set.
            if (settings.getBooleanValue(PreferenceHelper.PrefKey.IS_SANDBOX_KEY, true)) {
                jsonObject.put("sandboxKey", settings.getStringValue(PreferenceHelper.PrefKey.SANDBOX_KEY, true));
            }

            String appKey = BrandConfig.getConfigValue(settings);

            // TextUtils.isEmpty is true for null and "", so an absent value leaves the key out.
            if (!TextUtils.isEmpty(appKey)) {
                jsonObject.put("appKey", appKey);
            }

            String imei = AppUtils.getDeviceId(getActivity().getApplicationContext());

            if (!TextUtils.isEmpty(imei)) {
                jsonObject.put("imei", imei);
            }

            // Adds the referral type's enum name only when the tracker exists and has an identity.
            if (referralTracker != null && referralTracker.hasIdentity()) {
                jsonObject.put("referredUser", ReferralType.BRANCH.name());
            }

            jsonObject.put("isRootDevice", AppUtils.isPermissionGranted());

            // The two tracking ids below follow the same rule: each key is omitted when its value
            // is empty.
            String clevertapId = AppUtils.getCleverTapId(getActivity().getApplicationContext());
            if (!TextUtils.isEmpty(clevertapId)) {
                jsonObject.put("clevertapId", clevertapId);
            }

            String appsflyerId = AppUtils.getAppsFlyerUid(getActivity().getApplicationContext());
            if (!TextUtils.isEmpty(appsflyerId)) {
                jsonObject.put("appsflyerId", appsflyerId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    private void showMessage(final String message) {
        // Posts to the UI thread because the stage callbacks may arrive on another thread; throws
        // NullPointerException if the fragment has no activity.
        getActivity().runOnUiThread(this.new SetTextRunnable(message));
    }


    /**
     * Like showAuthenticatingDialog but without a ViewCaptureListener; it shares
     * DIALOG_ID_PROGRESS, so hideDialog closes it too.
     */
    private void showLoadingDialog() {

        if (dialogManager != null) {
            dialogManager.showProgressDialog(AppUtils.getStringResource(ResourceIds.dialog_laucher_activity_loading_header),
                    AppUtils.getStringResource(ResourceIds.dialog_laucher_activity_loading_message),
                    DIALOG_ID_PROGRESS);
        }

    }

    /**
     * Construct a <code>Spannable</code> for display with a part as clickable text.
     *
     * @param base The base text to show.
     * @param toLink The text from the base to treat as a link.
     * @param clicked Flag handed to the clickable span.
     * @param context Context handed to the clickable span.
     * @return A <code>Spannable</code> of the base text, with the link made to respond as a click.
     */
    protected Spannable buildClickableText(String base, String toLink, final boolean clicked, final Context context) {



        SpannableStringBuilder spannableString = new SpannableStringBuilder(base);
        int linkStartIndex = base.indexOf(toLink);
        int linkEndIndex = linkStartIndex + toLink.length();


        ClickableSpan clickableSpan = new ClickableLinkSpan(this, clicked, context);

        // When toLink is absent, indexOf returns -1 and the text is returned with no span.
        if (linkStartIndex != -1) {
            spannableString.setSpan(clickableSpan, linkStartIndex, linkEndIndex, 0);
        }


        return spannableString;
    }

    /**
     * Holds the text until the UI thread runs it.
     */
    private class SetTextRunnable implements Runnable {
        private final String text;

        public SetTextRunnable(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            // Checked at run time because the fragment may have detached, or statusText been
            // cleared, since posting.
            if (AuthenticateFragment.this.isAdded() && AuthenticateFragment.this.statusText != null) {
                AuthenticateFragment.this.statusText.setText(text);
            }
        }

    }

    /**
     * With no connection it only shows a dialog. With termsOfService set and the SDK already up,
     * it opens the terms and returns. Otherwise a running SDK is kept for the MyData brand and
     * closed for others before the decision below.
     */
    public void beginAuthentication(Context context, boolean termsOfService) {
        if(!ConnectivityUtil.isConnected()) {
            if(dialogManager != null)
                dialogManager.showOkDialog(context.getResources().getString(ResourceIds.dialog_no_internet_connection_heading),
                        context.getResources().getString(ResourceIds.dialog_no_internet_connection_message), DIALOG_ID_NO_INTERNET);

        } else {

            if (sdkManager.isSdkInitialized()){

                if(termsOfService) {
                    openTermsOfService(context);
                    return;
                }
                else if (BrandConfig.isMyData()){
                    Logger.info(TAG, "sdk is already initialized so calling authenticate");
                }
                else {
                    Logger.info(TAG, "sdk is already initialized so closing before authenticate");
                    sdkManager.destroySdk();
                }
            }

            if (!termsOfService) {
                // Must come before updateEligibility, which reads the phone number that
                // saveUserDetails stores in preferences.
                saveUserDetails();
                updateEligibility();
            }

            boolean isUserLoggedinFromUSCountry = AppUtils.isUsCountryCode(settings);
            // Read again because destroySdk above may have changed the state.
            boolean isSdkInitialized            =   sdkManager.isSdkInitialized();
            Logger.info(TAG, "isUserLoggedinFromUSCountry: " + isUserLoggedinFromUSCountry + " ,isSdkInitialized: " + isSdkInitialized);

            // After the teardown above, an SDK still running here is expected only for the MyData
            // brand.
            if (isSdkInitialized) {
                if(BrandConfig.isMyData()){
                    showAuthenticatingDialog();
                    authenticate();
                } else {
                    Logger.info(TAG, "sdk is initialized after closing sdk. This should not happen.");
                    // Message to User, can not login at this time
                    AppUtils.showToast("can not login at this time. Please try after some time", Toast.LENGTH_SHORT, false);
                }
            } else {
                // US country code without terms: offers and metric upload are enabled and
                // authenticate runs with no SDK initialization.
                if (isUserLoggedinFromUSCountry && !termsOfService) {
                    sdkManager.setCheckForOffersEnabled(true);
                    metricsTracker.setUploadEnabled(true);

                    if(termsOfService) {
                        hideDialog();
                        openTermsOfService(context);
                    } else {
                        authenticate();
                    }
                } else {

                    if(termsOfService) {
                        // The terms path shows the generic loading dialog; the login path shows
                        // the authenticating one.
                        showLoadingDialog();
                    } else {
                        showAuthenticatingDialog();
                    }

                    metricsTracker.setUploadEnabled(false);

                    ArrayList<Integer> transactionList = new ArrayList<>();
                    transactionList.add(1004);
                    // Stored as the list's string form, "[1004]".
                    settings.storeString(PreferenceHelper.PrefKey.ELIGIBILITY_LOGIC_TYPE_ARRAY, transactionList.toString(), true);

                    sdkManager.endSession();
                    sdkManager.setCheckForOffersEnabled(false);
                    Logger.info(TAG, "before authenticate, Going to initialize sdk");
                    // The eligibility listener is set before initializeSdk so results produced
                    // during initialization reach it; both callbacks carry termsOfService and
                    // context to continue the flow.
                    sdkManager.setSponsorshipListener(new EligibilityStatusCallback(this, termsOfService, context));
                    sdkManager.initializeSdk(new LoginCallback(this, termsOfService, context), false);

                }

            }
        }

    }

    /**
     * Works from the stored phone number, not the field, so saveUserDetails must have run first.
     */
    private void updateEligibility() {
        CatalogManager catalogManager = Injector.get(CatalogManager.class);

        String phonenumber = settings.getStringValue(PreferenceHelper.PrefKey.PHONE_NUMBER, true);
        boolean eligible = AppUtils.isValidPhoneNumber(phonenumber);
        Logger.info(TAG, "Phone = " + phonenumber);
        Logger.info(TAG,"shouldSetForceEligibleOnTestNumber = " + eligible);
        // The force-eligible flag is set to whether the stored number is a valid phone number.
        settings.setBoolean(PreferenceHelper.PrefKey.IS_APP_FORCE_ELIGIBLE, eligible, true);
        OperatorType op = AppUtils.getOperatorTypeFromPrefix(phonenumber);
        // When no operator matches the prefix, the sponsored flag keeps its earlier stored value.
        if (op != null){
            boolean sponsored = op == OperatorType.SPONSORED;
            settings.setBoolean(PreferenceHelper.PrefKey.IS_TYPE_SPONSORED_FOR_FORCE_ELIGIBLE, sponsored, true);
        }
        // Runs after both flags are written, so the refresh sees them.
        catalogManager.refreshOperatorConsideration();
    }

    /**
     * Final; starts WebViewActivity through the given context with the policy URL, route and title
     * as extras.
     */
    final void openTermsOfService(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        String url = AppUtils.getPolicyUrl("https://terms.example/<brand>/<language_code>/terms", LegalDocumentType.TOS);
        intent.putExtra("com.meltario.freeway.android.extra.url", url);
        intent.putExtra("type", MenuSection.TERMS_OF_SERVICE.getRoute());
        intent.putExtra("com.meltario.freeway.android.extra.type", AppUtils.getStringResource(ResourceIds.terms_service));
        context.startActivity(intent);
    }

    @Override
    public void onStageChanged(ProgressStage stage) {
        // The three listed stages share one message, shown only while the fragment is added; every
        // other stage is ignored.
        switch (stage) {
            case INITIALIZING:
                // fall through
            case FINALIZING_CONFIGURATION:
                // fall through
            case CHECKING_FOR_OFFERS:
                if(isAdded()) {
                    showMessage(AppUtils.getStringResource(ResourceIds.checking_for_offers));
                    statusText = null;
                }
            default:
                return;
        }

    }
}
