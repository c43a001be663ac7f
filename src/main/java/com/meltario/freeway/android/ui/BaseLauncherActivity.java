/*
 * Runs the launch screen, which waits for two signals before leaving: a stored auth token,
 * signalled by handler message 1008, and a usable catalog state reported by the catalog observer.
 * checkBuildExpiry starts the sequence. handleMessage then sets tokenLoaded and replays the
 * current catalog state into onFlyoutStateChanged, which routes only once because of
 * catalogHandled. Routing goes either to the intro screen or to the sponsored app screen with
 * notification or offer-link extras, and the activity then finishes. Network failures show a
 * no-internet dialog with retry, and a second failed fetch shows a server error dialog.
 */
package com.meltario.freeway.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.LocationHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.analytics.ErrorReporter;
import com.meltario.freeway.android.CatalogManager.CatalogState;
import com.meltario.freeway.android.sms.SmsRetriever.SmsCallback;

import app.binding.Injector;
import app.binding.Observables.Value;
import app.binding.Observables.ValueObserver;
import app.core.util.ConnectivityUtil;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.resources.ResourceIds;

public class BaseLauncherActivity extends BaseActivity implements
        Handler.Callback, SmsCallback {

    private static final String TAG = LogFormatter.formatMessage(
            LogFormatter.LogModule.SPON_LIB, "BaseLauncherActivity");

    protected Context context;

    /**
     * Added in onCreate and removed in onDestroy, so catalog state changes stop reaching this
     * activity once it is destroyed.
     */
    private final ValueObserver<CatalogState> catalogListener = new UpdateListener(this);

    /**
     * Set only when message 1008 arrives. Until then onFlyoutStateChanged ignores every catalog
     * state, so routing cannot run before the token check.
     */
    private boolean tokenLoaded;

    /**
     * Keeps repeated AVAILABLE, UI_UPDATE or NO_CHANGE states from routing more than once.
     */
    protected boolean catalogHandled;

    /**
     * Built with this activity as its callback, so every message sent through it lands in
     * handleMessage.
     */
    protected Handler mHandler = new Handler(this);

    /**
     * Lets afterResume fetch one more time after the first network failure. Nothing here resets
     * it, so any later failure shows the server error dialog.
     */
    boolean retryAttempted = false;

    /**
     * Shows the loading dialog and restarts the catalog refresh when an auth token is stored
     */
    private void fetchCatalog() {
        // Without a stored token nothing is shown or refreshed, and the call returns without
        // effect.
        if (!TextUtils.isEmpty(featureFlags.getStringValue(PrefKey.APP_AUTH_TOKEN,true))) {
            // Dialog id 502 is the same one that NETWORK_FETCH_FAILED and onDestroy dismiss.
            dialogManager.showProgressDialog(getResources().getString(ResourceIds.dialog_laucher_activity_loading_header), getResources().getString(ResourceIds.dialog_laucher_activity_loading_message),
                    502);
            settingsService.restartRefreshTimer();
        }
    }

    /**
     * Checks for connection status and handles the load accordingly
     *
     */
    private void checkConnectionAndLoad() {
        if (ConnectivityUtil.isConnected()) {
            fetchCatalog();
        } else {
            /*
             * Show error dialog for any failure that occurs due to network.
             */
            showNoInternetDialog();
        }
    }

    /**
     * Retry button of the no-internet dialog: checks the connection again.
     */
    final void retry() {
        checkConnectionAndLoad();
    }

    /**
     * To check if the catalog to be displayed is ready
     *
     * @return boolean determining whether catalog is ready
     */
    private boolean isCatalogReady() {
        boolean isSdkInitilized = lifecycleTracker.isSdkInitialized();
        boolean isCachedOperatorSame = lifecycleTracker.isOperatorMatching();
        boolean isCatalogAvailable = settingsService.isAvailableIgnoringOperator();
        boolean isCatalogFetched = settingsService.isAvailableForOperator();
        Logger.info(TAG, "isSdkInitilized = " + isSdkInitilized
                + " , isCachedOperatorSame = " + isCachedOperatorSame
                + " , isCatalogAvailable = " + isCatalogAvailable
                + " , isCatalogFetched = " + isCatalogFetched);
        // Example: a catalog cached but not fetched for this operator (true || false) with the SDK
        // not initialised but the operator matching (false || true) gives true. The result is
        // false when no catalog is available, or when the SDK is uninitialised and the operator
        // differs.
        return ((isCatalogAvailable || isCatalogFetched) && (isSdkInitilized || isCachedOperatorSame));
    }

    /**
     * To display the dialog when Connection is not available
     *
     */
    private void showNoInternetDialog() {
        // Retry runs retry(), which checks the connection again. Id 503 is what
        // showConnectionError looks for to suppress its own error while this dialog is up.
        dialogManager.showTwoButtonDialog(getResources().getString(ResourceIds.dialog_no_internet_connection_heading),
                getResources().getString(ResourceIds.dialog_no_internet_connection_message),
                getResources().getString(ResourceIds.retry),
                new RetryClickListener(this), getResources().getString(ResourceIds.exit_app),
                new CloseClickListener(this),
                503);
        ErrorReporter.getInstance().reportError(ResourceIds.dialog_no_internet_connection_message,
                ResourceIds.error_cause_no_catalog_network_failure);
    }

    @Override
    protected void showConnectionError() {
        // Avoids a second connection error dialog while the no-internet dialog is already on
        // screen.
        if (!dialogManager.isDialogShowing(503)) {
            super.showConnectionError();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Only message 1008 is acted on. Every message is reported as handled by returning true.
        if (message.what == 1008) {
            tokenLoaded = true;
            Logger.info(TAG, "mHandler : Token Loaded");
            // The current state is replayed because earlier observer calls were ignored while
            // tokenLoaded was false.
            if (featureFlags.getBooleanValue(PrefKey.IS_COUNTRY_SUPPORTED, true)) {
                onFlyoutStateChanged(settingsService.catalogState);
            } else {
                // An unsupported country skips the catalog check entirely.
                redirectToSponsoredApp();
            }
        }
        return true;
    }

    /**
     * Empty hook for subclasses. onOtpReceived calls it with fromBroadCast set to true.
     */
    protected void onSmsMessage(String msg, boolean fromBroadCast) {
    }

    protected void afterResume() {
        if (!ConnectivityUtil.isConnected()) {
            showNoInternetDialog();
        } else {
            // First failure with a connection present: fetch once more. Later failures: show the
            // server error dialog.
            if (!retryAttempted) {
                retryAttempted = true;
                fetchCatalog();
            } else {
                // The null label and listener leave only the exit button. Reusing id 502 means
                // onDestroy's dismissDialog(502) also closes this dialog.
                dialogManager.showTwoButtonDialog(
                        getResources().getString(ResourceIds.dialog_heading_error),
                        getResources().getString(ResourceIds.dialog_server_error_message),
                        null,
                        null,
                        getResources().getString(ResourceIds.exit_app),
                        new CancelClickListener(this),
                        502);
                ErrorReporter.getInstance().reportError(
                        ResourceIds.dialog_server_error_message,
                        ResourceIds.error_cause_no_catalog_retry_failure);
            }
        }
    }

    public void checkBuildExpiry() {
        // The flag is cleared before branching, so it is cleared even when neither a token nor a
        // sign-in request is present.
        featureFlags.setBoolean(PrefKey.IS_FIRST_RUN, false,true);
        if (!TextUtils.isEmpty(featureFlags.getStringValue(PrefKey.APP_AUTH_TOKEN,true))) {
            // Handled asynchronously: handleMessage runs after this call returns.
            mHandler.obtainMessage(1008).sendToTarget();
        } else if (getIntent().getBooleanExtra("com.meltario.freeway.android.extra.sign.in.request", false)) {
            Intent intent = new Intent();
            intent.setAction("com.meltario.sponsered.open.authenticate.mobifonego");
            // Passes this activity's result target on to the authentication activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        settingsService.catalogState.addObserver2(catalogListener);
    }

    @Override
    public void onDestroy() {
        // Closes whichever dialog holds id 502, the loading dialog or the server error dialog,
        // before the activity goes away.
        dialogManager.dismissDialog(502);
        super.onDestroy();
        settingsService.catalogState.removeObserver(catalogListener);
    }

    /**
     * Callback for changes in catalog state
     *
     * @param s
     *            Catalog state
     */
    protected void onFlyoutStateChanged(Value<CatalogState> s) {
        CatalogState state = s.get();
        Logger.info(TAG, "handleCatalogState callback is called state: "
                + state);
        // A Value holding no state yet yields null and is ignored.
        if (state == null) {
            return;
        }
        switch (state) {
            case AVAILABLE:
            case UI_UPDATE:
            case NO_CHANGE:
                // Routing needs all four: the token message received, a ready catalog, a non-null
                // token and no earlier routing.
                if (tokenLoaded && isCatalogReady()
                        && featureFlags.getStringValue(PrefKey.APP_AUTH_TOKEN,true) != null
                        && !catalogHandled) {
                    catalogHandled = true;
                    if(!BrandConfig.isIntroBrand() && !AppUtils.isSubscriptionSupported(featureFlags)){
                        redirectToSponsoredApp();
                    } else if (featureFlags.getInt(PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true) <= 0
                            || !featureFlags.getBooleanValue(PrefKey.SHOW_INTRO, true)) {
                        // Also skips the intro when no positive operator id controls the catalog,
                        // or when SHOW_INTRO is off.
                        redirectToSponsoredApp();
                    } else {
                        Intent introIntent = new Intent();
                        introIntent.setAction("com.meltario.freeway.android.ui.intro.activity.mobifonego");
                        startActivity(introIntent);
                        // Finishing removes the launcher from the back stack behind the intro
                        // screen.
                        finish();
                    }
                }
                break;

            case NOT_AVAILABLE:
                // Only these two reasons are handled; any other reason leaves the screen as it is.
                switch (state.getReason()) {
                    case NETWORK_FETCH_FAILED:
                        if (dialogManager != null) {
                            dialogManager
                                    .dismissDialog(502);
                        }
                        // afterResume chooses between the no-internet dialog, one more fetch, and
                        // the server error dialog.
                        afterResume();
                        break;
                    case NO_LOCATION:
                        Injector.get(LocationHelper.class).handleNoLocationFix();
                        break;
                }
                break;
        }
    }

    private void redirectToSponsoredApp() {

        // For a relaunch from recents, the stored "from" extra is ignored, so old notification
        // extras are not reused.
        final boolean fromLauncher = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        String from = null;
        if (!fromLauncher) {
            from = getIntent().getStringExtra("from");
        }
        String action = getIntent().getAction();
        String data = getIntent().getDataString();
        Logger.info(TAG, String.format("action = %s, data = %s, from = %s",
                action, data, from));
        Intent intent = new Intent();
        intent.setAction("com.meltario.sponsered.open.freeway.category_freeway_2.0.mobifonego");
        // Notification launches pass on the campaign id (0 when absent) and the reward flag.
        if (!TextUtils.isEmpty(from)
                && from.equalsIgnoreCase(AppUtils.HomeTab.NOTIFICATION.toString())) {
            intent.putExtra("from", from);
            intent.putExtra("campaignId",
                    getIntent().getIntExtra("campaignId", 0));
            intent.putExtra("isReward",
                    getIntent()
                            .getBooleanExtra("isReward", false));
        } else {
            if (Intent.ACTION_VIEW.equals(action)
                    && !TextUtils.isEmpty(data)
                    && data.contains("freeway://offer")) { // launched from offer link
                int cmpId = 0;
                // Example: data ending in "/123" yields "123" and campaign id 123. A non-numeric
                // last segment leaves cmpId at 0.
                String strIntoData = data.substring(data.lastIndexOf("/") + 1);
                if (!fromLauncher) {
                    // From recents, from stays null and is put into the intent as null.
                    from = AppUtils.HomeTab.OFFER_LINK_NOTIFICATION.toString();
                }
                try {
                    cmpId = Integer.parseInt(strIntoData);
                } catch (NumberFormatException oe) {
                    oe.printStackTrace();
                }
                intent.putExtra("from", from);
                intent.putExtra("campaignId", cmpId);
            } else {
                // A plain launch is marked only with from_launcher.
                intent.putExtra("from_launcher", true);
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // When no activity handles the action, nothing starts, but the launcher still finishes.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onOtpReceived(String otp) {
        Logger.info(TAG, "onSmsReceived called.");
        onSmsMessage(otp, true);
    }
}
