/*
 * Handles the result of the reset request. On success it zeroes the stored balance and pending
 * top-up values, re-initialises VpnBase and starts a new AppseeManager session. It also resets
 * data pass notifications, stores any new user and customer ids from the response, and reports the
 * identity. Finally it re-registers the fragment's vpnStateListener with the catalog manager and
 * enables metadata refresh. Success, failure and error all first dismiss the dialog with id 550. A
 * failure with HTTP 400 and an error message shows that message in an OK dialog; other failures
 * use the base callback's handling.
 */
package com.meltario.freeway.android.ui.settings;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.Logger;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;
import app.resources.ResourceIds;
import com.meltario.freeway.android.ApiRequestCallback;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.AppseeManager;
import com.meltario.freeway.android.DataPassNotificationManager;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.MetaDataManager;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.ui.BaseActivity;
import com.meltario.freeway.android.analytics.ErrorReporter;
import com.meltario.freeway.android.common.ProgressListener;
import com.meltario.vpn.api.VpnBase;

import org.json.JSONObject;

import java.net.HttpURLConnection;

class ResetDataCallback extends ApiRequestCallback<JSONObject> {

        final BaseSettingsFragment fragment;
        /**
         * Used only to dismiss the dialog with id 550. It is kept separate from the dialogs helper
         * passed to the base class.
         */
        final DialogHelper dialogHelper;

        ResetDataCallback(BaseSettingsFragment fragment, Handler handler, DialogHelper dialogs, Activity activity,
                          boolean handleLogout, DialogHelper dialogHelper) {
            super(handler, dialogs, activity, handleLogout);
            this.fragment = fragment;
            this.dialogHelper = dialogHelper;
        }

        @Override
        protected void onSuccess(final int statusCode, ParseResult<JSONObject> result) {
            // Base handling runs first, then the dialog is dismissed and local state is cleared.
            super.onSuccess(statusCode, result);
            dialogHelper.dismissDialog(550);

            fragment.settings.setBoolean(PrefKey.IS_RESET_DONE, true, true);

            // Zeroes the earned counter, balance and pending top-up ids and amount, and nulls the
            // stored top-up amount, PIN and completed PIN top-up ids. After this, no balance or
            // pending top-up from before the reset remains in settings.
            fragment.settings.setLong(PrefKey.EARNED_COUNTER_BALANCE_IN_BYTES, 0L, true);
            fragment.settings.setInt(PrefKey.BALANCE, 0, true);
            fragment.settings.setInt(PrefKey.PENDING_TOPUP_ID, 0, true);
            fragment.settings.setInt(PrefKey.PENDING_TOPUP_ID_FOR_EVENT, 0, true);
            fragment.settings.setDouble(PrefKey.PENDING_TOPUP_AMOUNT, 0.0, true);
            fragment.settings.storeString(PrefKey.PENDING_TOPUP_DATA_AMOUNT, null, true);
            fragment.settings.storeString(PrefKey.TOPUP_PIN_CODE, null, true);
            fragment.settings.storeString(PrefKey.COMPLETED_PIN_BASED_TOPUP_IDS, null, true);

            // Reset VPN settings
            VpnBase.init(AppContext.getContext(), false);

            // Ends the current AppseeManager session and opens a fresh one, so activity after the
            // reset falls in a separate session.
            AppseeManager.getInstance().stopPreviousSession(false, true);
            AppseeManager.getInstance().startNewSession();

            // Data Pass preferences reset
            DataPassNotificationManager.getInstance().resetNotificationState();

            // Requires both the key and a non-empty value. A missing key or an empty string leaves
            // APP_USER_ID as it was.
            if (result.data.has("id") && !TextUtils.isEmpty(result.data.optString("id"))) {
                // The user id is registered together with whether the stored phone number is a
                // test number.
                AppseeManager.getInstance().setUserId(AppUtils.isTestNumber(fragment.settings.getStringValue(PrefKey.PHONE_NUMBER, true)), result.data.optString("id"));
                fragment.settings.storeString(PrefKey.APP_USER_ID, result.data.optString("id"), true);
                Logger.info(BaseSettingsFragment.TAG, "After Reset UserId :: " + fragment.settings.getStringValue(PrefKey.APP_USER_ID, true));
            }

            // Uses the same rule as the id: customerId is stored only when present and non-empty.
            if (result.data.has("customerId") && !TextUtils.isEmpty(result.data.optString("customerId"))) {
                fragment.settings.storeString(PrefKey.APP_CUSTOMER_ID, result.data.optString("customerId"), true);
                Logger.info(BaseSettingsFragment.TAG, "After Reset customerId :: " + fragment.settings.getStringValue(PrefKey.APP_CUSTOMER_ID, true));
            }

            // Runs after the id updates above, so any new ids are already in settings when it is
            // called.
            fragment.reportIdentity();

            // Re-adds vpnStateListener. ConnectionListener removes this listener from the same
            // catalog manager once a refresh completes.
            fragment.catalogManager.addRefreshCallback(fragment.vpnStateListener);

            MetaDataManager metaDataManager = Injector.get(MetaDataManager.class);
            metaDataManager.setEnabled(true);
            // The cast to ProgressListener selects that setMetaData overload for the null
            // argument, so no progress listener is passed.
            metaDataManager.setMetaData((ProgressListener) null);
        }

        @Override
        protected boolean onFailure(int statusCode, ResponseHandler.FailureReason reason, ParseResult<JSONObject> result) {
            dialogHelper.dismissDialog(550);
            String errorMessage = null;
            // Reads error.message from the response body. errorMessage stays null when the result,
            // its data or the error key is missing.
            if (result != null && result.data != null && result.data.has("error")) {
                errorMessage = result.data.optJSONObject("error").optString("message");
            }
            if (errorMessage != null) {
                // Example: a 400 response whose body has error.message shows that text under the
                // error heading and reports it as an API failure for "reset". A 500 with a
                // message, or any status without one, goes to the base handler.
                if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    ((BaseActivity) fragment.activity).dialogManager.showOkDialog(
                            fragment.getResources().getString(app.resources.ResourceIds.dialog_heading_error), errorMessage, 550);
                    ErrorReporter.getInstance().reportServerError(errorMessage, ResourceIds.error_cause_api_failure, "reset", statusCode, reason);
                } else {
                    super.onFailure(statusCode, reason, result);
                }
            } else {
                super.onFailure(statusCode, reason, result);
            }
            // Returns true on every path; the value returned by super.onFailure is not used.
            return true;
        }

        @Override
        protected boolean onError(int statusCode, Exception error) {
            // Dismisses the dialog before the base class handles the exception and decides the
            // return value.
            dialogHelper.dismissDialog(550);
            return super.onError(statusCode, error);
        }

}
