package com.meltario.freeway.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.meltario.freeway.android.ApiRequestCallback;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.analytics.ErrorReporter;
import com.meltario.freeway.android.branch.RegistrationResponseHandler;
import com.meltario.freeway.android.ui.VerificationActivity;

import net.jalvovia.client.ResponseHandler.FailureReason;
import net.jalvovia.client.parse.ParseResult;
import lib.resources.app.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API request callback for the Authenticate endpoint.
 */
class AuthenticateCallback extends ApiRequestCallback<JSONObject> {

    /** Reference to the owning AuthenticateFragment. */
    final AuthenticateFragment authFragment;

    /**
     * Constructs an AuthenticateCallback.
     *
     * @param authFragment the owning AuthenticateFragment
     * @param handler the main thread handler
     * @param dialogManager the DialogHelper instance
     * @param activity the host activity
     * @param poke flag passed on to the base callback
     */
    AuthenticateCallback(
            AuthenticateFragment authFragment,
            Handler handler,
            DialogHelper dialogManager,
            Activity activity,
            boolean poke) {
        super(handler, dialogManager, activity, poke);
        this.authFragment = authFragment;
    }

    /**
     * The base handler runs first, then the error is cleared and reported, before the fragment
     * state is checked.
     */
    @Override
    protected void onSuccess(
            final int responseCode,
            ParseResult<JSONObject> result) {
        super.onSuccess(responseCode, result);

        // Clear error text
        authFragment.clearError(null);

        // Report error type/cause
        reportApiErrorDefault(result, responseCode, null);

        // A detached fragment or a response without data stops here. The dialog is hidden so it
        // does not stay on screen.
        if (authFragment.getActivity() == null
                || result == null
                || result.data == null
                || !authFragment.isAdded()) {
            authFragment.hideDialog();
            return;
        }

        // A `userId` in the response means no activation code is needed
        if (result.data.has("userId")) {

            // Update the dialog status text
            if (authFragment.statusText != null
                    && authFragment instanceof ManualAuthenticateFragment) {
                // The status text is only updated for ManualAuthenticateFragment.
                authFragment.statusText.setText(
                        AppUtils.getStringResource(
                                R.string.dialog_completing_setup));
            }

            // Mark the absence of an activation code
            authFragment.markNoActivationCode();

            RegistrationResponseHandler responseHandler = new RegistrationResponseHandler();
            responseHandler.handleRegistrationResponse(result.data);

            // Message 1008 continues the setup through the fragment's handler. The dialog is left
            // showing on this path, unlike the branch below.
            authFragment.handler.obtainMessage(1008).sendToTarget();
        } else {

            // Mark the presence of an activation code
            authFragment.markHasActivationCode();

            // Hide the dialog popup
            authFragment.hideDialog();

            // Start the verification activity
            Intent intent = new Intent(
                    authFragment.getActivity(), VerificationActivity.class);

            // The fragment's otp is passed on for the verification step.
            intent.putExtra("otp", authFragment.otp);

            authFragment.startActivity(intent);

            // The host is finished so Back does not return to authentication.
            authFragment.getActivity().finish();
        }
    }

    /**
     * Returns true on every path, including those handed to the base handler.
     */
    @Override
    protected boolean onFailure(
            final int responseCode,
            FailureReason failure,
            ParseResult<JSONObject> result) {
        // Clear error text
        authFragment.clearError(null);

        // Hide the dialog
        authFragment.hideDialog();

        // Report error type/cause
        reportApiErrorDefault(result, responseCode, null);

        // This stays null when the body has no "error" key or parsing throws. Both cases go to the
        // base handler.
        String errMsg = null;

        // Check if the server sent its own error message back to us
        if (result != null && result.data != null && result.data.has("error")) {
            try {
                // The body must have the shape {"error":{"message":...}}. Any other shape throws a
                // JSONException.
                errMsg = result.data.getJSONObject("error").getString("message");

                if(authFragment instanceof AutoAuthenticateFragment){
                    // Auto authentication reports the failure on both paths, passing the exception
                    // text when parsing fails.
                    RegistrationResponseHandler.sendRegisterFailure(errMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();

                if(authFragment instanceof AutoAuthenticateFragment){
                    RegistrationResponseHandler.sendRegisterFailure(e.toString());
                }
            }
        }

        if (errMsg != null) {
            // Only 409 and 403 with a server message, while the fragment is added, get their own
            // dialog. With no dialogManager, nothing is shown and the base handler is not called.
            if ((responseCode == 409 || responseCode == 403) && authFragment.isAdded()) {
                // Alert the user to the error message
                if (authFragment.dialogManager != null) {
                    authFragment.dialogManager.showOkDialog(
                            AppUtils.getStringResource(R.string.dialog_heading_error),
                            errMsg,
                            538);

                    ErrorReporter.getInstance().reportServerError(
                            errMsg,
                            R.string.error_cause_api_failure,
                            new Object[]{"authenticate", responseCode, failure}
                    );
                }
            } else {
                // Other codes, or a detached fragment, fall back to the base failure handling.
                super.onFailure(responseCode, failure, result);
            }
        } else {
            super.onFailure(responseCode, failure, result);
        }

        return true;
    }

    /**
     * Mirrors onFailure: report, hide, clear, then return whatever the base onError returns.
     */
    @Override
    protected boolean onError(final int responseCode, Exception e) {
        // Report error type/cause
        reportApiErrorDefault(null, responseCode, e);


        // Hide the dialog
        authFragment.hideDialog();

        // Clear the error text
        authFragment.clearError(null);

        return super.onError(responseCode, e);
    }
}
