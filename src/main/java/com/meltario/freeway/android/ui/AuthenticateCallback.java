/*
 * Handles the response to the regular authenticate request sent by VerificationActivity, and
 * drives that activity's dialogs, submit button and message handler. Every outcome first reports
 * through reportApiErrorDefault. A success that carries a userId sets the activation flag, passes
 * the data to RegistrationResponseHandler, and then either finishes the activity or posts message
 * 1008 to it. A failure parses the server's error object to choose between showing its own error
 * dialog and deferring to the base class. An error dismisses dialog 502 and defers to the base
 * class.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.os.Handler;

import com.meltario.freeway.android.ApiRequestCallback;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.branch.RegistrationResponseHandler;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.analytics.ErrorReporter;
import net.jalvovia.client.parse.ParseResult;
import net.jalvovia.client.ResponseHandler;
import app.resources.ResourceIds;

import org.json.JSONException;
import org.json.JSONObject;

class AuthenticateCallback extends ApiRequestCallback<JSONObject>
{
    /**
     * Kept so that each callback can reach the activity's dialogManager, mHandler, eventLogger and
     * submit button.
     */
    final VerificationActivity activity;

    AuthenticateCallback ( VerificationActivity activity, Handler messageHandler, DialogHelper dialogManager, Activity hostActivity, boolean fromAuto )
    {
        super  ( messageHandler, dialogManager, hostActivity, fromAuto );
        this.activity = activity;
    }

    @Override
    protected void onSuccess ( int statusCode, ParseResult<JSONObject> parseResult )
    {
        super.onSuccess ( statusCode, parseResult );
        activity.dialogManager.dismissDialog ( 523 );
        reportApiErrorDefault ( parseResult, statusCode, null );

        // Without "userId", success does nothing beyond dismissing dialog 523 and reporting. The
        // MyData brand releases the metrics tracker and finishes. Others post 1008 so the activity's
        // handleMessage starts the timer service.
        if ( parseResult != null && parseResult.data != null && parseResult.data.has( "userId" ) )
        {
            // Runs before the registration data is handled, and stores false under
            // ALREADY_HAS_ACTIVATION_CODE.
            activity.markHasActivationCode();
            new RegistrationResponseHandler().handleRegistrationResponse ( parseResult.data );

            if ( BrandConfig.isMyData() )
            {
                if ( activity.eventLogger.isInitialized() )
                    activity.eventLogger.release();

                activity.finish();
            }
            else
            {
                activity.mHandler.obtainMessage ( 1008 ).sendToTarget();
            }
        }
    }

    @Override
    protected boolean onFailure ( int statusCode, ResponseHandler.FailureReason failureReason, ParseResult<JSONObject> parseResult )
    {
        // The submit button is re-enabled before any branch runs, so every failure leaves the user
        // able to submit again.
        activity.setSubmitButtonState ( null );
        activity.dialogManager.dismissDialog ( 523 );
        reportApiErrorDefault ( parseResult, statusCode, null );
        String errorMessage = null;
        int errorCode = 0;

        if ( parseResult != null && parseResult.data != null && parseResult.data.has( "error" ) )
        {
            try
            {
                // A non-object "error" value or a missing "message" throws here, which leaves
                // errorMessage null so the base class handles the failure. A missing errorCode
                // reads as 0.
                JSONObject errorValue = parseResult.data.getJSONObject ( "error" );
                errorMessage = errorValue.getString ( "message" );
                errorCode =  errorValue.optInt ( "errorCode" );
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
            }
        }

        if ( errorMessage != null )
        {
            // Example: 401 with errorCode 2 shows the server message in dialog 538. 401 with
            // errorCode 1, or with no errorCode, goes to the base class. 403 shows the dialog
            // whatever the code. Status 409 is not matched here, unlike the external-flow
            // onFailure in VerificationActivity.
            if ( ( statusCode == 401 && errorCode == 2 ) || statusCode == 403 )
            {
                activity.dialogManager.showOkDialog ( activity.getResources().getString ( ResourceIds.dialog_heading_error ), errorMessage, 538 );
                ErrorReporter.getInstance().reportServerError ( errorMessage, ResourceIds.error_cause_api_failure, new Object[] {
                        "authenticate", Integer.valueOf ( statusCode ), failureReason } );
            }
            else
            {
                super.onFailure ( statusCode, failureReason, parseResult );
            }
        }
        else
        {
            super.onFailure ( statusCode, failureReason, parseResult );
        }

        // Returns true whichever branch ran.
        return true;
    }

    @Override
    protected boolean onError ( int statusCode, Exception exception )
    {
        activity.dialogManager.dismissDialog ( 502 );

        if ( exception != null )
            exception.getMessage();

        // An error has no parse result, so only the status and exception are reported before the
        // base class decides the return value.
        reportApiErrorDefault ( null, statusCode, exception );
        return super.onError ( statusCode, exception );
    }
}
