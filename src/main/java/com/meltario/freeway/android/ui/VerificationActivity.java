/*
 * Screen where the user types or receives a one-time code, which is then verified before the
 * device is authenticated. onCreate loads the phone number and country code from preferences and
 * submits any "otp" extra at once; SMS messages take the same submitVerificationCode path. With a
 * federated API, verification goes through ExternalAuthentication, whose onUserIdentified stores
 * the GUID and starts the authenticate request. Otherwise a verifyCode request is posted with
 * VerifyCodeCallback. Authenticate responses reach AuthenticateCallback, which may post message
 * 1008 back to handleMessage. Dialogs 502 and 523 and the submit button state are shared by all
 * paths.
 */
package com.meltario.freeway.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.BranchCreditManager;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.analytics.ErrorReporter;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.auth.ExternalAuthCallback;
import com.meltario.freeway.android.auth.ExternalAuthentication;
import com.meltario.freeway.android.common.ProgressListener;
import com.meltario.freeway.android.common.ReferralType;
import com.meltario.freeway.android.endpoints.ApiEndpoints;
import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.freeway.android.sms.SmsRetriever;
import com.meltario.freeway.backgroundtask.FreewayManageTimerService;
import app.client.mobile.resources.R;
import app.resources.ResourceIds;
import app.binding.Injector;
import net.jalvovia.client.ResponseHandler;
import app.core.util.DeviceId;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationActivity extends BaseLauncherActivity implements ProgressListener, ExternalAuthCallback
{
    private final static String TAG = LogFormatter.formatMessage ( LogFormatter.LogModule.COMMON_UI, "VerificationActivity" );
    /**
     * Registered in onCreate, registered again in startAuthentication when it reports it can
     * start, and unregistered in onDestroy.
     */
    private SmsRetriever verificationManager;
    private String phoneNumber;
    private String countryCode;
    /**
     * Set only by onUserIdentified. The federated authenticate payload sends it as userGUID.
     */
    private String userGuid;
    /**
     * Also set only by onUserIdentified and sent as isTestUser, so it stays false until that
     * callback runs.
     */
    private boolean isTestUser;
    private BranchCreditManager referralService;
    TextView offersMessageView;
    /**
     * Package-private so that the field watchers created in onCreate can reach them.
     */
    EditText otpField1;
    EditText otpField2;
    EditText otpField3;
    EditText otpField4;
    private Button submitButton;
    /**
     * One listener serves both the submit button and the resend text view.
     */
    private View.OnClickListener clickListener = new VerificationClickListener ( this );
    @Override
    public void onBackPressed ()
    {
        // Back returns to AuthenticateActivity with isResume set, and finishes this screen instead
        // of leaving it on the stack.
        Intent intent = new Intent ( this, AuthenticateActivity.class );
        intent.putExtra ( "isResume", true );
        startActivity ( intent );
        finish ();
    }

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_verification );
        TextView mobileNumberTextView = ( TextView ) findViewById (  R.id.mobile_number );
        mobileNumberTextView.setTypeface ( NetworkUtils.titleTypeface );
        TextView verificationTextView = ( TextView ) findViewById (  R.id.vericationtext );
        verificationTextView.setTypeface ( NetworkUtils.titleTypeface );
        verificationTextView.setText ( AppUtils.getStringResource ( ResourceIds.verification_text ) );
        lifecycleTracker.setStatusListener ( this );
        referralService = Injector.get ( BranchCreditManager.class );
        verificationManager = new SmsRetriever();
        verificationManager.register ( this );
        MetricsTracker.setShouldSendApiEvent ( ApiEndpoints.hasFederatedApi() );
        // The shared ExternalAuthentication instance reports back through this activity's
        // ExternalAuthCallback methods until onDestroy clears it.
        ExternalAuthentication.getInstance().setCallback ( this );
        otpField1 = ( EditText ) findViewById ( R.id.otp1_edit_text );
        otpField2 = ( EditText ) findViewById ( R.id.otp2_edit_text );
        otpField3 = ( EditText ) findViewById ( R.id.otp3_edit_text );
        otpField4 = ( EditText ) findViewById ( R.id.otp4_edit_text );
        otpField1.addTextChangedListener ( new OtpVerificationFieldWatcherZero ( this ) );
        otpField2.addTextChangedListener ( new OtpVerificationFieldWatcherOne ( this ) );
        otpField3.addTextChangedListener ( new OtpVerificationFieldWatcherTwo ( this ) );
        otpField4.addTextChangedListener ( new VerificationBackspaceWatcher ( this ) );
        submitButton = ( Button ) findViewById ( R.id.btn_submit );
        submitButton.setTypeface ( NetworkUtils.titleTypeface );
        submitButton.setOnClickListener ( clickListener );
        ( ( TextView ) findViewById ( R.id.resend_otp_text_view ) ).setOnClickListener ( clickListener );
        Intent intent = getIntent();
        // The phone number and country code must be loaded before the intent's code is submitted
        // below, because both request paths read them.
        phoneNumber = featureFlags.getStringValue( PreferenceHelper.PrefKey.PHONE_NUMBER, true );
        countryCode = featureFlags.getStringValue( PreferenceHelper.PrefKey.COUNTRY_CODE, true );
        String otp = intent.getStringExtra ( "otp" );

        // A code passed in the intent is submitted as automatically received, so no manual entry
        // is needed.
        if ( !TextUtils.isEmpty ( otp ) )
        {
            submitVerificationCode ( otp, true );
        }

        // Shown as a plus sign, the country code, a space and the number. For example, country
        // code 91 and number 9876543210 display as +91 9876543210.
        mobileNumberTextView.setText ( getResources().getString ( ResourceIds.plus_symbol ) + countryCode + " " + phoneNumber );
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy();
        // Unregisters the retriever and removes both listeners so they stop calling into this
        // activity.
        verificationManager.unregister();
        lifecycleTracker.clearStatusListener ( this );
        ExternalAuthentication.getInstance().clearCallback ( this );
    }

    @Override
    public boolean handleMessage ( Message message )
    {
        // Message 1008 is posted by AuthenticateCallback after a successful authenticate for
        // brands other than MyData.
        if ( message.what == 1008 )
        {
            if (eventLogger.isInitialized())
                eventLogger.release();

            sdk.common.ui.util.AppUtils.clearConnections();

            // The timer service starts only when the VPN service is not already running. The
            // message still goes to the base handler in every case.
            if ( !sdk.common.ui.util.AppUtils.isVpnServiceRunning( this ) )
                AppUtils.startServiceCompat ( this, FreewayManageTimerService.class );
        }

        return super.handleMessage ( message );
    }

    @Override
    public void onSuccess ()
    {
        // External authentication success only restores the button and closes dialog 523. No
        // message 1008 is posted on this path.
        Logger.info ( TAG, "onSuccess of External authenticate API" );
        setSubmitButtonState ( null );
        dialogManager.dismissDialog ( 523 );
    }

    final void markHasActivationCode ()
    {
        // Stores false under ALREADY_HAS_ACTIVATION_CODE. AuthenticateCallback calls this before
        // it handles the registration data.
        featureFlags.setBoolean( PreferenceHelper.PrefKey.ALREADY_HAS_ACTIVATION_CODE, false, true );
    }

    public void startAuthentication ( boolean isExternal )
    {
        Logger.info ( TAG, "Handle Authenticate flow" );

        // Registers the SMS retriever again when it reports that it can start, so a later code can
        // still be read.
        if ( verificationManager.isCanStartRetriever() )
            verificationManager.register ( this );

        // true hands the phone details to ExternalAuthentication. false posts the regular
        // authenticate request, whose result arrives in AuthenticateCallback.
        if ( isExternal )
        {
            Logger.info ( TAG, "Do external authentication" );
            ExternalAuthentication.getInstance().startAuthentication ( mHandler, this, countryCode, phoneNumber );
        }
        else
        {
            Logger.info ( TAG, "Do regular authentication" );
            sendAuthenticateRequest ();
        }
    }

    @Override
    public void onException ()
    {
        Logger.info ( TAG, "onError of External verifyCode API" );
        setSubmitButtonState(null);
        dialogManager.dismissDialog ( 502 );
        dialogManager.dismissDialog ( 523 );
    }

    private void sendAuthenticateRequest ()
    {
        JSONObject data = buildActivationPayload();

        try
        {
            // Exceptions thrown while posting are printed and not rethrown, so the caller never
            // sees them.
            WebApiClient.postAuthenticate( new AuthenticateCallback ( this, mHandler, dialogManager, this, false ), data, false, primaryLoader );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    private JSONObject buildActivationPayload ()
    {
        JSONObject payloadMap = new JSONObject ();

        try
        {
            // Federated APIs identify the user by the GUID from onUserIdentified instead of the
            // phone number. The MyData brand also sends the device id as oldGUID.
            if ( ApiEndpoints.hasFederatedApi() )
            {
                payloadMap.put ( "userGUID", userGuid );

                if ( BrandConfig.isMyData() )
                    payloadMap.put ( "oldGUID", DeviceId.getDeviceId ( getApplicationContext() ) );
            }
            else
            {
                payloadMap.put ( "phoneNumber", phoneNumber );
            }

            payloadMap.put ( "isTestUser", isTestUser );
            payloadMap.put ( "countryCode", countryCode );
            payloadMap.put ( "advertiserId", AppUtils.getAdvertisingIdCache() );
            payloadMap.put ( "deviceSecret", DeviceId.getDeviceId ( getApplicationContext() ) );
            payloadMap.put ( "appVersion", AppUtils.getVersionName ( getApplicationContext() ) );

            // sandboxKey is sent only when the IS_SANDBOX_KEY preference is true.
            if ( featureFlags.getBooleanValue( PreferenceHelper.PrefKey.IS_SANDBOX_KEY, true ) )
                payloadMap.put ( "sandboxKey", featureFlags.getStringValue( PreferenceHelper.PrefKey.SANDBOX_KEY, true ) );

            // The optional identifiers below are added only when non-empty, so the server gets no
            // key rather than an empty value.
            String appKey = BrandConfig.getConfigValue( featureFlags );

            if ( !TextUtils.isEmpty ( appKey ) )
                payloadMap.put("appKey", appKey);

            String imeiValue = AppUtils.getDeviceId(getApplicationContext());

            if ( !TextUtils.isEmpty( imeiValue ) )
                payloadMap.put("imei", imeiValue);

            // A referral identity marks the user as referred, using the BRANCH referral type name.
            if ( referralService != null && referralService.hasIdentity() )
                payloadMap.put ( "referredUser", ReferralType.BRANCH.name() );

            payloadMap.put ( "isRootDevice", AppUtils.isPermissionGranted() );

            String cleverTapId = AppUtils.getCleverTapId ( getApplicationContext() );

            if ( !TextUtils.isEmpty ( cleverTapId ) )
                payloadMap.put ( "clevertapId", cleverTapId );

            String appsflyerId = AppUtils.getAppsFlyerUid ( getApplicationContext() );

            if ( !TextUtils.isEmpty ( appsflyerId ) )
                payloadMap.put ( "appsflyerId", appsflyerId );
        }
        catch ( JSONException e )
        {
            // A JSON or IO exception stops the filling in, and the payload is returned with only
            // the keys added before the failure.
            e.printStackTrace();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }

        return payloadMap;
    }

    private void sendVerifyCodeRequest (final String code, final boolean isAutoReceived)
    {
        // The same start time goes both to logApiTiming and to VerifyCodeCallback.
        long requestTime = System.currentTimeMillis();
        AppUtils.logApiTiming ( 0L, requestTime, "verifyCode" );
        JSONObject data = buildVerifyPayload(code);

        try
        {
            WebApiClient.postVerifyCode( new VerifyCodeCallback( this, mHandler, dialogManager, this, false, requestTime ), data, primaryLoader );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    private JSONObject buildVerifyPayload ( String code )
    {
        JSONObject result = new JSONObject();

        try
        {
            // Unlike the activation payload, this always sends the phone number and leaves out the
            // GUID, referral and tracking identifiers. As there, an exception returns only the
            // keys added so far.
            result.put ( "phoneNumber", phoneNumber );
            result.put ( "countryCode", countryCode );
            result.put ( "code", code );
            result.put ( "advertiserId", AppUtils.getAdvertisingIdCache() );
            result.put ( "deviceSecret", DeviceId.getDeviceId( getApplicationContext() ) );
            result.put ( "appVersion", AppUtils.getVersionName ( getApplicationContext() ) );

            if ( featureFlags.getBooleanValue( PreferenceHelper.PrefKey.IS_SANDBOX_KEY, true ) )
                result.put ( "sandboxKey", featureFlags.getStringValue( PreferenceHelper.PrefKey.SANDBOX_KEY, true ) );

            String appKey = BrandConfig.getConfigValue( featureFlags );

            if ( !TextUtils.isEmpty ( appKey ) )
                result.put ( "appKey", appKey );

            String imeiValue = AppUtils.getDeviceId ( getApplicationContext() );

            if ( !TextUtils.isEmpty ( imeiValue ) )
                result.put ( "imei", imeiValue );

            result.put ( "isRootDevice", AppUtils.isPermissionGranted() );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onFailure ( int statusCode, ResponseHandler.FailureReason failureReason, String errorMessage, int errorCode )
    {
        Logger.info ( TAG, "onFail of External verifyCode API" );
        setSubmitButtonState(null);
        dialogManager.dismissDialog ( 502 );
        dialogManager.dismissDialog ( 523 );

        // Example: 409 with a message shows dialog 538 and reports to ErrorReporter. 401 with
        // errorCode 3, or any status with a null message, only resets the button and dialogs and
        // shows no message.
        if ( errorMessage != null && ( ( statusCode == 401 && errorCode == 2 ) || statusCode == 409 || statusCode == 403 ) )
        {
            dialogManager.showOkDialog ( getResources().getString ( ResourceIds.dialog_heading_error ), errorMessage, 538 );
            ErrorReporter.getInstance().reportServerError ( errorMessage, ResourceIds.error_cause_api_failure, new Object[]{"verifyCode", Integer.valueOf ( statusCode ), failureReason} );
        }
    }

    @Override
    public void onUserIdentified ( String guid, boolean isTestUserFlag )
    {
        Logger.info ( TAG, "onSuccess of External verifyCode API guid => " + guid + " isTestUser => " + isTestUserFlag );
        userGuid = guid;
        isTestUser = isTestUserFlag;
        // The GUID is kept in memory for the payload and also in preferences under USER_GUID.
        featureFlags.storeString( PreferenceHelper.PrefKey.USER_GUID, userGuid, true );
        setSubmitButtonState(null);
        // A successful verification leads straight into the regular authenticate request, which
        // builds its payload from the fields just set.
        startAuthentication ( false );
    }

    final void submitVerificationCode ( final String otp, final boolean isAutoReceived )
    {
        Logger.info ( TAG, "Handle verify code flow isAutoReceived => " + isAutoReceived );
        // The automatic flag tracked for this event is isAutoReceived.
        logPinEntered ( isAutoReceived );
        // The button stays disabled with the submitting label until a callback calls
        // setSubmitButtonState(null).
        setSubmitButtonState ( getResources().getString ( ResourceIds.submitting ) );
        dialogManager.showProgressDialog ( getResources().getString ( ResourceIds.dialog_completing_setup ),
                getResources().getString ( ResourceIds.validating_code ), 502, new OtpFieldFocusListener ( this ) );

        // A federated API verifies through ExternalAuthentication, whose result comes back through
        // onUserIdentified, onFailure or onException.
        if ( ApiEndpoints.hasFederatedApi() )
        {
            Logger.info ( TAG, "Do external verify code" );
            ExternalAuthentication.getInstance().startVerification ( mHandler, this, otp, countryCode, phoneNumber );
        }
        else
        {
            Logger.info ( TAG, "Do regular verify code" );
            sendVerifyCodeRequest ( otp, isAutoReceived );
        }
    }

    // Package-private so the request callbacks can restore the button.
    void setSubmitButtonState ( final String buttonText )
    {
        // null restores the submit label and makes the button clickable again. Any other text is
        // shown while clicks are blocked.
        if ( buttonText == null )
        {
            submitButton.setText ( ResourceIds.submit );
            submitButton.setClickable ( true );
        }
        else
        {
            submitButton.setText ( buttonText );
            submitButton.setClickable ( false );
        }
    }

    private void showMessage ( final String message )
    {
        // Posted to the UI thread so it can be called from any thread. SetTextRunnable applies the
        // text.
        runOnUiThread ( new SetTextRunnable ( this, message ) );
    }

    private void logPinEntered ( boolean entered )
    {
        MetricsTracker eventTracker = Injector.get ( MetricsTracker.class );
        Map<String, Object> properties = new HashMap<>();
        // automatic is "1" for an auto-received code and "0" otherwise. The screen is recorded as
        // PhoneVerification.
        properties.put ( MetricsTracker.EventField.automatic.toString(), entered ? "1" : "0" );
        properties.put ( MetricsTracker.EventField.screenName.toString(), MetricsTracker.VerificationType.PhoneVerification.toString() );
        eventTracker.trackEvent ( MetricsTracker.EventType.ENTERED_PIN, properties );
    }

    @Override
    public void onStageChanged(ProgressStage stage) {
        // Only these three stages show the checking-for-offers text. Every other stage is ignored.
        switch (stage) {
            case INITIALIZING:
            case CHECKING_FOR_OFFERS:
            case FINALIZING_CONFIGURATION:
                showMessage(AppUtils.getStringResource(ResourceIds.checking_for_offers));
                offersMessageView = null;

                break;
            default:
                break;
        }
    }

    @Override
    protected void onSmsMessage ( String messageText, boolean isAutoRead )
    {
        // The SMS text is submitted unchanged as the code.
        submitVerificationCode ( messageText, isAutoRead );
    }
}
