/*
 * Gates app startup behind launch checks and, for the roaming brand, behind network, operator and
 * roaming-pack checks before the normal load begins. onCreate rejects parallel-space and non-root
 * launches, builds the layout, and runs the one-time launch checks through appLaunch. Each
 * onResume calls startAppLoading, which chains handleRoamFreeErrors, initialize and a final
 * decision that either opens an error or auth screen or clears the eligibility check and calls
 * checkBuildExpiry. The package-visible flags and request codes carry state between these passes:
 * activity results, the splash task and the pack-list callback set them, and a later resume or
 * onResult re-enters startAppLoading to act on them.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.ConnectivityUtil;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.resources.R;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.AppseeManager;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.BranchCreditManager;
import com.meltario.freeway.android.EnvironmentManager;
import com.meltario.freeway.android.MpccActivationHandler;
import com.meltario.freeway.android.MpccActivationHandler.MpccError;
import com.meltario.freeway.android.MpccActivationHandler.MpccRequestType;
import com.meltario.freeway.android.MpccActivationHandler.MpccResponse;
import com.meltario.freeway.android.NetworkStateListener;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.analytics.ErrorReporter;
import com.meltario.freeway.android.analytics.EventTarget;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.MetricsTracker.EventField;
import com.meltario.freeway.android.analytics.MetricsTracker.EventType;
import com.meltario.freeway.android.analytics.MetricsTracker.OnboardingStep;
import com.meltario.freeway.android.common.SecurityViolation;
import com.meltario.freeway.android.ui.fragments.LauncherFragment2;
import com.meltario.freeway.android.ui.fragments.LauncherFragment;
import com.meltario.freeway.backgroundtask.FreewayManageTimerService;
import com.meltario.vpn.api.VpnBase;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class FreewayLauncherActivity extends BaseLauncherActivity implements
		MpccActivationHandler.MpccActivationListener {

	/**
	 * Kept from the inflated layout in onCreate; not otherwise touched by the methods here.
	 */
	private LinearLayout backgroundLayout;

	static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI,
			"FreewayLauncherActivity");
	private boolean dialogShown;
	private FrameLayout fragmentContainer;
	private BranchCreditManager branchCreditManager;

	private AlertDialog alertDialog = null;
	/**
	 * Request code for NoSmartOperatorActivity; onActivityResult matches it to record the user's
	 * OK.
	 */
	private final int noSmartOperatorRequestCode = 20;
	/**
	 * Set only by a RESULT_OK for the unsupported-operator screen; once true, the
	 * unsupported-operator state stops blocking the launch.
	 */
	private boolean noSmartOperatorOkClicked;
	private ScheduledExecutorService splashExecutor;
	private ScheduledFuture splashFuture;
	/**
	 * Set once by initialize so a later resume does not restart the 3-second timer.
	 */
	boolean splashTimerStarted;
	AtomicBoolean splashTimerInvoked = new AtomicBoolean(false);
	/**
	 * True while a pack-list request is outstanding, so repeated resumes do not send a second
	 * request.
	 */
	private boolean mpccActivationStarted;
	/**
	 * Request code for the pack-activation message screen opened from onResult; RESULT_OK approves
	 * activation, anything else finishes this activity.
	 */
	private final int roamfreeRequestCode = 1000;

	/**
	 * Set by a successful pack-list response or an approved activation screen; read by
	 * startAppLoading when not on a connected Wi-Fi network.
	 */
	AtomicBoolean activationApproved = new AtomicBoolean(false);

	/**
	 * Screen outcomes produced by getScreenType; navigateTo maps each non-WELCOME value to an
	 * error or operator screen.
	 */
	public static enum LauncherState {
		WELCOME, NOT_SUPPORTED_OPERATOR, ENABLE_ROAMNIG_DATA, NO_INTERNET_SCREEN, AEROPLANE_MODE
	}

	/**
	 * Runs on every resume. Non-roaming brands go straight to clearing the eligibility check and
	 * checking build expiry; the roaming brand must first pass network errors, any pending splash
	 * or pack request, and an approval rule.
	 */
	final void startAppLoading() {
		if (BrandConfig.isRoamfree()) {
			boolean isErrorsHandled = handleRoamFreeErrors(true);
			Logger.info(TAG, "startAppLoading=> handleRoamFreeErrors : "
					+ isErrorsHandled);

			// An error screen has been opened (or scheduled), so loading stops here until a later
			// resume.
			if (isErrorsHandled) {
				return;
			}

			boolean isInitialized = initialize();
			Logger.info(TAG, "startAppLoading=> initialize : " + isInitialized);

			// A splash timer or pack-list request was just started; its callback will drive the
			// next step.
			if (isInitialized) {
				return;
			}

			boolean shouldInit = false;

			LauncherState roamfreeScreenType = getScreenType();
			Logger.info(TAG, "startAppLoading=> ROAMFREE SCREEN TYPE : "
					+ roamfreeScreenType);

			if (roamfreeScreenType
					.equals(LauncherState.NOT_SUPPORTED_OPERATOR)) {
				Logger.info(TAG, "startAppLoading=> isSplashTimerInvoked : "
						+ splashTimerInvoked.get()
						+ " , isNoSmartOperatorOkButtonClicked : "
						+ noSmartOperatorOkClicked);
				// Worked cases: timer fired and OK not pressed gives false, so the operator screen
				// opens immediately; timer not fired and OK not pressed gives true then becomes
				// false, so nothing happens yet; OK pressed gives true.
				shouldInit = !(splashTimerInvoked.get() && !noSmartOperatorOkClicked);

				if (!shouldInit) {
					navigateTo(LauncherState.NOT_SUPPORTED_OPERATOR, false);
				} else {
					shouldInit = noSmartOperatorOkClicked;
				}
			} else if (AppUtils.isOnWifi()
					&& networkStatus.getState() == NetworkStateListener.ConnectionState.CONNECTED) {
				shouldInit = true;
			} else {
				shouldInit = activationApproved.get();
			}

			Logger.info(TAG, "startAppLoading=> should Init App : " + shouldInit);

			if (shouldInit) {

				Logger.info(
						TAG,
						"APP_AUTH_TOKEN is Empty : "
								+ TextUtils.isEmpty(featureFlags
										.getStringValue(PrefKey.APP_AUTH_TOKEN, true)));

				// No stored auth token means the user must authenticate first, so control moves to
				// the authentication screen and this activity finishes;
				// FLAG_ACTIVITY_FORWARD_RESULT passes any pending result through to it.
				if (TextUtils.isEmpty(featureFlags
						.getStringValue(PrefKey.APP_AUTH_TOKEN, true))) {

					Intent intent = new Intent();
					intent.setAction("com.meltario.sponsered.open.authenticate.mobifonego");
					intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					startActivity(intent);
					finish();
				} else {
					setEligibilityCheck(false);
					checkBuildExpiry();
				}

			}
		} else {
			setEligibilityCheck(false);
			checkBuildExpiry();
		}

	}

	/**
	 * Stops a pending splash task (interrupting it if running) and forces the executor down, so a
	 * timer started earlier cannot fire after a restart or destroy.
	 */
	private void cancelSplashTimer() {
		if (splashFuture != null) {
			splashFuture.cancel(true);
			splashFuture = null;
		}

		if (splashExecutor != null
				&& (!splashExecutor.isTerminated() || !splashExecutor
						.isShutdown())) {
			splashExecutor.shutdownNow();
			splashExecutor = null;
		}
	}

	/**
	 * One-time launch work from onCreate; the order puts the silent-logout dialog before the login
	 * prompt and records the version before the force-upgrade check reads its own stored version.
	 */
	private void appLaunch() {

		Logger.info(TAG, "appLaunch");

		String versionName = AppUtils.getVersionName(AppContext.getContext());

		checkLaunchState();
		checkSilentLogout();
		promptLoginIfNeeded();
		trackAppVersionChange(versionName);
		checkForceUpgrade(versionName);

	}

	/**
	 * Order matters: Wi-Fi wins over everything, then an unsupported operator, then airplane mode,
	 * disabled data roaming, and no mobile data; for example an unsupported operator with airplane
	 * mode on reports NOT_SUPPORTED_OPERATOR.
	 */
	private LauncherState getScreenType() {

		LauncherState errorType = LauncherState.NO_INTERNET_SCREEN;

		if (AppUtils.isOnWifi()) {
			errorType = LauncherState.WELCOME;
		} else if (!AppUtils.isSmartNetwork()) {
			errorType = LauncherState.NOT_SUPPORTED_OPERATOR;
		} else if (AppUtils.isAirplaneModeOn(getApplicationContext())
				&& !AppUtils.isOnWifi()) {
			errorType = LauncherState.AEROPLANE_MODE;
		} else if (!AppUtils.isDataRoamingEnabled(getApplicationContext())) {
			errorType = LauncherState.ENABLE_ROAMNIG_DATA;
		} else if (!AppUtils.isOnMobileData()) {
			errorType = LauncherState.NO_INTERNET_SCREEN;
		} else {
			errorType = LauncherState.WELCOME;
		}
		return errorType;
	}

	/**
	 * Skipped when the intent carries isResume=true, so returning to the launcher does not resend
	 * launch analytics.
	 */
	private void checkLaunchState() {
		boolean isResume = getIntent().getBooleanExtra("isResume",
				false);
		if (!isResume) {
			String adsId = AppUtils.getAdvertisingIdCache();
			// With a cached advertising id the launch event goes out now; otherwise
			// LauncherInitThread is started instead.
			if (!TextUtils.isEmpty(adsId)) {
				sendLaunchEvent();
			} else {
				startInitThread();
			}

			String authTokenLocal = featureFlags
					.getStringValue(PrefKey.APP_AUTH_TOKEN, true);

			// Only a null token counts here; an empty string does not trigger the preregister
			// event.
			if (authTokenLocal == null) {
				sendPreregisterEvent();
			}
		}
	}

	/**
	 * Returns true when it has just started asynchronous work that must finish before loading
	 * continues: the splash timer for an unsupported operator, or the pack-list request otherwise.
	 * Returns false when that work is already running or done, when on connected Wi-Fi, or for
	 * non-roaming brands.
	 */
	final boolean initialize() {
		boolean shouldRetun = false;

		if (BrandConfig.isRoamfree()) {

			LauncherState roamfreeScreenType = getScreenType();
			Logger.info(TAG, "initialize=> ROAMFREE SCREEN TYPE: "
					+ roamfreeScreenType);

			if (roamfreeScreenType
					.equals(LauncherState.NOT_SUPPORTED_OPERATOR)) {

				Logger.info(TAG, "initialize=> isSplashTimerStarted: "
						+ splashTimerStarted
						+ " , isNoSmartOperatorOkButtonClicked: "
						+ noSmartOperatorOkClicked);

				// Starts the timer only if it has never been started and the user has not already
				// accepted the unsupported-operator screen.
				if (!(splashTimerStarted || noSmartOperatorOkClicked)) {
					splashTimerStarted = true;
					Logger.info(TAG, "initialize=> set Splash Timer");
					startSplashTimer();
				} else {
					return false;
				}
			} else {

				if (AppUtils.isOnWifi()
						&& networkStatus.getState() == NetworkStateListener.ConnectionState.CONNECTED) {
					return false;
				}

				Logger.info(TAG, "initialize=> Is Mpcc Activation Started : "
						+ mpccActivationStarted);
				if (!mpccActivationStarted) {
					mpccActivationStarted = true;
					// The listener is registered before the request so the onResult callback
					// cannot be missed; onResult unregisters it.
					MpccActivationHandler.getInstance().registerListener(this);
					MpccActivationHandler.getInstance().requestActivePackList();
				} else {
					return false;
				}
			}
			shouldRetun = true;
		}
		return shouldRetun;
	}

	private void startInitThread() {
		new LauncherInitThread(this).start();
	}

	/**
	 * Null advertising id and empty device id are both sent as empty strings so the event always
	 * has both fields.
	 */
	final void sendLaunchEvent() {
		MetricsTracker tracker = Injector.get(MetricsTracker.class);
		String advertiserId;
		String imei;
		Map<String, Object> data = new HashMap<String, Object>();
		advertiserId = AppUtils.getAdvertisingIdCache() != null ? AppUtils
				.getAdvertisingIdCache() : "";
		data.put(EventField.advertiserId.toString(), advertiserId);
		imei = AppUtils.getDeviceId(context);
		data.put(EventField.imei.toString(),
				(TextUtils.isEmpty(imei) ? "" : imei));
		tracker.trackEvent(EventType.FREEWAY_LAUNCH, data, EventTarget.Freeway);
	}

	/**
	 * Reports a parallel-space run with the package's data directory and name; onCreate finishes
	 * the activity right after.
	 */
	private void sendFraudEvent() {

		Map<String, Object> data = new HashMap<String, Object>();

		String packageName = getPackageName();

		data.put(MetricsTracker.EventField.installationPath.toString(),
				AppUtils.getPackageDataDir(getApplicationContext(), packageName));
		data.put(MetricsTracker.EventField.packageName.toString(), packageName);
		data.put(MetricsTracker.EventField.reason.toString(),
				SecurityViolation.parallel_space.getMessage());

		MetricsTracker tracker = Injector.get(MetricsTracker.class);
		tracker.trackEvent(MetricsTracker.EventType.FRAUD_ACTIVITY_DETECTED,
				data);
	}

	private void sendPreregisterEvent() {
		String networkOperator = NetworkUtils.getNetworkOperatorName2(this);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(EventField.screenName.toString(),
				OnboardingStep.WELCOME.toString());

		// mcc and mnc come from the first two entries of the SIM operator parts; neither is sent
		// when the array is null or empty.
		String[] parts = NetworkUtils.getSimOperatorParts(this);
		if (parts != null && parts.length > 0) {
			data.put(MetricsTracker.EventField.mcc.toString(), parts[0]);
			data.put(MetricsTracker.EventField.mnc.toString(), parts[1]);
		}
		if (!TextUtils.isEmpty(networkOperator)) {
			data.put(MetricsTracker.EventField.operatorName.toString(),
					networkOperator);
		}
		MetricsTracker tracker = Injector.get(MetricsTracker.class);
		tracker.trackEvent(MetricsTracker.EventType.PREREGISTER_SCREEN, data);
	}

	/**
	 * Any previous timer is cancelled first so at most one LauncherStartTask is pending; it runs
	 * after 3 seconds.
	 */
	private void startSplashTimer() {
		cancelSplashTimer();
		splashExecutor = Executors.newSingleThreadScheduledExecutor();
		splashFuture = splashExecutor.schedule(new LauncherStartTask(this), 3,
				TimeUnit.SECONDS);
		// shutdown() refuses new work but, by default, still runs the already-scheduled delayed
		// task, after which the executor's thread ends.
		splashExecutor.shutdown();
	}

	/**
	 * Only on a fresh launch with permissions granted and no auth token; it marks a dialog as
	 * shown and delegates to checkConnectionAndLoad.
	 */
	private void promptLoginIfNeeded() {
		if (AppUtils.isPermissionGranted()
				&& !getIntent().getBooleanExtra("isResume", false)) {

			String authTokenLocal = featureFlags
					.getStringValue(PrefKey.APP_AUTH_TOKEN, true);
			if (TextUtils.isEmpty(authTokenLocal)) {
				dialogShown = true;
				checkConnectionAndLoad();
			}
		}
	}

	/**
	 * A stored code of -1 means no silent logout happened; code 1 selects the sandbox-key message
	 * and any other code the access-token message.
	 */
	private void checkSilentLogout() {
		int errorCode = featureFlags
				.getInt(PrefKey.SILENT_LOGOUT_ERROR_CODE, true);
		if (errorCode != -1) {
			dialogShown = true;

			int dialogMessage = 0;
			if (featureFlags.getInt(PrefKey.SILENT_LOGOUT_ERROR_CODE, true) == 1) {
				dialogMessage = R.string.dialog_invalid_sandbox_key_message;
			} else {
				dialogMessage = R.string.dialog_invalid_access_token_message;
			}

			String alertMessage = AppUtils.getStringResource(dialogMessage);

			// Only an OK button is given, with LogoutErrorClickListener and dialog id 505; the
			// stored code is also sent to the error reporter.
			dialogManager.showTwoButtonDialog(getString(R.string.dialog_heading_error), alertMessage,
					getResources().getString(R.string.dialog_button_text_ok),
					new LogoutErrorClickListener(this), null, null,
					505);
	        ErrorReporter.getInstance().reportError(dialogMessage,
	                R.string.error_cause_silent_logout,
	                new Object[]{featureFlags
	                        .getInt(PrefKey.SILENT_LOGOUT_ERROR_CODE, true)});
		}
	}

	/**
	 * Message 1008 needs connectivity: with a network or a running VPN service it shows the
	 * loading dialog (502) and continues; without either it shows the retry/exit dialog (503) and
	 * consumes the message. Every other message continues straight to the base handler.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean bLoadApp = false;
		boolean isVpnConnected = sdk.common.ui.util.AppUtils.isVpnServiceRunning(this);
		if (msg.what == 1008) {
			if (ConnectivityUtil.isConnected() || isVpnConnected) {
				bLoadApp = true;
				dialogManager.showProgressDialog(
						getResources().getString(
								R.string.dialog_laucher_activity_loading_header),
						getResources().getString(
								R.string.dialog_laucher_activity_loading_message),
						502);
			} else {
				dialogManager
						.showTwoButtonDialog(getResources()
										.getString(
												R.string.dialog_no_internet_connection_heading),
								getResources()
										.getString(
												R.string.dialog_no_internet_connection_message),
								getResources().getString(R.string.retry),
								new LauncherNextClickListener(this),
								getResources().getString(R.string.exit_app),
								new LauncherCloseClickListener(this),
								503);
			}
		} else {
			bLoadApp = true;
		}

		if (bLoadApp) {
			// The timer service is started only when the VPN service is not already running.
			if (!isVpnConnected) {
				AppUtils.startServiceCompat(this, FreewayManageTimerService.class);
			}
			return super.handleMessage(msg);
		}

		return true;
	}

	public void checkConnectionAndLoad() {
		AppUtils.showRootWarning(dialogManager);
	}

	/**
	 * Android delivers results just before onResume, so the flags set here are read by the
	 * startAppLoading call that follows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == noSmartOperatorRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				noSmartOperatorOkClicked = true;
			}
		} else if (requestCode == roamfreeRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				activationApproved.set(true);
			} else {
				// Declining or backing out of the pack-activation screen ends the launcher.
				finish();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A parallel-space run is reported and the activity closes before any other setup;
		// startAppLoading is not reached.
		if (AppUtils.isRunningInParallelSpace()) {
			sendFraudEvent();
			finish();
			return;
		}

		String action = getIntent().getAction();
		String dataString = getIntent().getDataString();

		// Staging builds apply the stored locale and its country before the layout is inflated.
		if (EnvironmentManager.isStaging()) {

			AppUtils.setAppLocale(
					featureFlags
							.getStringValue(PrefKey.CURRENT_ACTIVE_LOCALE, true),
					AppUtils.getCountryFromLocale(featureFlags), this);

		}

		if (AppUtils.isAppsFlyerEnabled()) {
			com.appsflyer.h.f().a(this);
		}

		String authToken = featureFlags
				.getStringValue(PrefKey.APP_AUTH_TOKEN, true);
		String phoneNumber = featureFlags.getStringValue(PrefKey.PHONE_NUMBER, true);

		// The log level is tuned per phone number only for logged-in users on non-development
		// builds.
		if (!TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(phoneNumber)
				&& !getResources().getBoolean(R.bool.is_development)) {
			AppUtils.updateLogLevel(featureFlags, phoneNumber);
		}

		AppUtils.logVersionInfo(this);

		View rootView = getLayoutInflater().inflate(
				R.layout.fragment_launcher, null);
		fragmentContainer = (FrameLayout) rootView
				.findViewById(R.id.launcher_fragment);
		Fragment fragment = null;
		// The roaming brand gets LauncherFragment; every other brand gets LauncherFragment2.
		Fragment fragment2 = new LauncherFragment2();
		if (BrandConfig.isRoamfree()) {
			fragment = new LauncherFragment();
		} else {
			fragment = fragment2;
		}

		// commitAllowingStateLoss lets the replace go through even if state has already been
		// saved.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.launcher_fragment, fragment)
				.commitAllowingStateLoss();

		backgroundLayout = (LinearLayout) rootView
				.findViewById(R.id.back_ground);
		setContentView(rootView);

		if (!TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(phoneNumber)) {
			String userId = featureFlags.getStringValue(PrefKey.APP_USER_ID, true);
			AppseeManager.getInstance().setUserId(
					AppUtils.isTestNumber(phoneNumber), userId);
		}

		boolean isOffer = Intent.ACTION_VIEW.equals(action)
				&& !TextUtils.isEmpty(dataString)
				&& dataString.contains("freeway://offer");
		// Keeps the activity only when it is the task root, was opened from a notification, or
		// carries an offer deep link; any other launch finishes here, leaving branchCreditManager
		// null and skipping appLaunch.
		if (isTaskRoot()
				|| AppUtils.HomeTab.NOTIFICATION.toString()
				.equalsIgnoreCase(
						getIntent().getStringExtra("from"))
				|| isOffer) {
			// Task root, opened from a notification or from an offer deep link
		} else {
			finish();
			return;
		}

		branchCreditManager = Injector.get(BranchCreditManager.class);
		appLaunch();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps the delayed splash task from running against a destroyed activity.
		cancelSplashTimer();
		if (null != alertDialog && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-running on every resume is what picks up results from the operator and activation
		// screens and the fired splash timer.
		startAppLoading();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (branchCreditManager != null) {
			branchCreditManager.handleIntent(this);
		}
	}

	/**
	 * A delay posts LauncherMessageTask to the handler for 3000 ms; otherwise the message screen
	 * opens at once.
	 */
	private void openErrorScreen(String message, boolean shouldDelay) {
		if (shouldDelay) {
			mHandler.postDelayed(new LauncherMessageTask(this, message), 3000);
		} else {
			openRoamfreeMessage(message);
		}
	}

	/**
	 * Returns true when it has opened (or scheduled) an error screen, so the caller should stop.
	 * An unsupported operator counts as handled only until the user has pressed OK; WELCOME and
	 * non-roaming brands return false.
	 */
	final boolean handleRoamFreeErrors(boolean shouldDelay) {
		boolean handleRoamFreeErrors = true;
		if (BrandConfig.isRoamfree()) {

			LauncherState roamfreeScreenType = getScreenType();
			Logger.info(TAG, "handleRoamFreeErrors=> roamfreescreentype: "
					+ roamfreeScreenType);

			if (roamfreeScreenType.equals(LauncherState.AEROPLANE_MODE)) {
				navigateTo(LauncherState.AEROPLANE_MODE, shouldDelay);
			} else if (roamfreeScreenType
					.equals(LauncherState.NOT_SUPPORTED_OPERATOR)) {
				if (!noSmartOperatorOkClicked) {
					navigateTo(LauncherState.NOT_SUPPORTED_OPERATOR,
							shouldDelay);
				} else {
					handleRoamFreeErrors = false;
				}
			} else if (roamfreeScreenType
					.equals(LauncherState.NO_INTERNET_SCREEN)) {
				navigateTo(LauncherState.NO_INTERNET_SCREEN, shouldDelay);
			} else if (roamfreeScreenType
					.equals(LauncherState.ENABLE_ROAMNIG_DATA)) {
				navigateTo(LauncherState.ENABLE_ROAMNIG_DATA, shouldDelay);
			} else if (!(roamfreeScreenType.equals(LauncherState.WELCOME))) {
				navigateTo(LauncherState.NO_INTERNET_SCREEN, shouldDelay);
			} else {
				handleRoamFreeErrors = false;
			}
		} else {
			handleRoamFreeErrors = false;
		}
		Logger.info(TAG,
				"handleRoamFreeErrors=> is Roam Free Errors Handled"
						+ handleRoamFreeErrors);
		return handleRoamFreeErrors;
	}

	/**
	 * Writes checkEligibility as the string "true" or "false" into the VPN preference values.
	 */
	private void setEligibilityCheck(boolean checkEligibility) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("checkEligibility", String.valueOf(checkEligibility));
		VpnBase.setPreferenceValues(map);
	}

	/**
	 * Opens the message screen with the given error type and finishes this activity, so it is not
	 * left underneath.
	 */
	final void openRoamfreeMessage(String message) {

		Intent intent = new Intent(FreewayLauncherActivity.this,
				RoamfreeMessageActivity.class);

		intent.putExtra("errorType", message);
		startActivity(intent);
		finish();
	}

	/**
	 * Records the version and reports it when the stored one is empty or differs ignoring case; on
	 * first run the old and new values are both the current version, and an upgrade from 2.3 to
	 * 2.4 reports oldVersion 2.3 and newVersion 2.4.
	 */
	private void trackAppVersionChange(String versionName) {
		String oldVersion = featureFlags
				.getStringValue(PrefKey.OLD_APP_VERSION, true);
		if (TextUtils.isEmpty(oldVersion)
				|| !oldVersion.equalsIgnoreCase(versionName)) {
			featureFlags.storeString(PrefKey.OLD_APP_VERSION, versionName, true);
			MetricsTracker tracker = Injector.get(MetricsTracker.class);
			Map<String, Object> data = new HashMap<String, Object>();
			data.put(EventField.oldVersion.toString(),
					(TextUtils.isEmpty(oldVersion) ? versionName : oldVersion));
			data.put(EventField.newVersion.toString(),
					String.valueOf(versionName));
			tracker.trackEvent(EventType.APP_VERSION, data, EventTarget.All);
		}
	}

	/**
	 * Handles only GET_ACTIVE_PACK_LIST responses; other request types are ignored and leave the
	 * listener registered.
	 */
	@Override
	public void onResult(MpccResponse mpccResponse) {

		Logger.info(TAG, "onMpccActivationResponse=> Mpcc Response: "
				+ mpccResponse + ", mIsSplashTimerInvoked: "
				+ splashTimerInvoked.get());
		Logger.info(TAG, "onMpccActivationResponse=> Mpcc Active: "
				+ MpccActivationHandler.getInstance().isMpccActivated());
		Logger.info(
				TAG,
				"onMpccActivationResponse=> MpccRequestType: "
						+ mpccResponse.getRequest().getType());

		if (mpccResponse.getRequest().getType() == MpccRequestType.GET_ACTIVE_PACK_LIST) {
			Logger.info(TAG, "onMpccActivationResponse=> MPCCError: "
					+ mpccResponse.getMpccError());
			boolean success = false;

			if (mpccResponse.getMpccError() == MpccError.success) {
				activationApproved.set(true);
				// startAppLoading runs before mpccActivationStarted is cleared, so initialize sees
				// a request in progress and returns false instead of sending another one, letting
				// loading continue through activationApproved.
				startAppLoading();
				mpccActivationStarted = false;
				success = true;
			} else if (mpccResponse.getMpccError() == MpccError.noAvailablePack) {
				openRoamfreeMessage("open.unsupported.mpcc.activation");
				mpccActivationStarted = false;
			} else if (mpccResponse.getMpccError() == MpccError.userActionNeeded) {
				openRoamfreeMessage("open.activate.mpcc.activation");
				mpccActivationStarted = false;
			} else {
				// Other errors first recheck the network; only if no network screen opened is the
				// user sent to the pack-activation screen for a result under roamfreeRequestCode.
				if (!handleRoamFreeErrors(false)) {
					Intent intent = new Intent(FreewayLauncherActivity.this,
							RoamfreeMessageActivity.class);

					intent.putExtra("errorType", "activate.roaming.pack");
					startActivityForResult(intent, roamfreeRequestCode);
				}
			}
			sendMpccEvent(mpccResponse, success);
			MpccActivationHandler.getInstance().unregisterListener(this);
		}
	}

	/**
	 * The force-upgrade flag applies only while the stored app version equals the running one;
	 * once they differ the flag is cleared and the denomination refresh time reset to 0 instead of
	 * showing the dialog.
	 */
	private void checkForceUpgrade(String versionName) {
		boolean isForceUpgrade = false;
		String oldVersion;
		oldVersion = featureFlags
				.getStringValue(PrefKey.APP_VERSION, true);
		boolean isForceUpdateAvailable = featureFlags
				.getBooleanValue(PrefKey.IS_FORCE_UPGRADE_AVAILABLE, true);
		if (isForceUpdateAvailable) {
			if (!TextUtils.isEmpty(oldVersion)
					&& oldVersion.equalsIgnoreCase(versionName)) {
				isForceUpgrade = true;
			} else {
				isForceUpgrade = false;
				featureFlags.setLong(
						PrefKey.LAST_REFRESHED_TIME_FOR_TOPUP_DENOMINATION, 0L, true);
				featureFlags.setBoolean(PrefKey.IS_FORCE_UPGRADE_AVAILABLE,
						false, true);
			}
		}

		if (isForceUpgrade) {
			dialogShown = true;
			// The dialog has no title, a transparent background, and cannot be cancelled by back
			// or an outside touch, so its two buttons are the only way out.
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.force_upgrade_dialog);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			TextView heading = (TextView) dialog
					.findViewById(R.id.force_upgrade_title);
			TextView message = (TextView) dialog
					.findViewById(R.id.force_upgrade_message);
			Button upgradeBtn = (Button) dialog.findViewById(R.id.upgrade_button);
			Button exitBtn = (Button) dialog.findViewById(R.id.exit_button);
			heading.setText(AppUtils.getStringResource(R.string.dialog_force_update_header));
			message.setText(AppUtils.getStringResource(R.string.dialog_force_update_message));
			heading.setTypeface(NetworkUtils.bodyTypeface);
			message.setTypeface(NetworkUtils.bodyTypeface);
			upgradeBtn.setTypeface(NetworkUtils.captionTypeface);
			exitBtn.setTypeface(NetworkUtils.captionTypeface);
			upgradeBtn.setOnClickListener(new LauncherExitListener(this));
			exitBtn.setOnClickListener(new LauncherBackListener(this));
			dialog.show();
		}
	}

	/**
	 * Unsupported operator always opens its screen immediately for a result; the other error
	 * states go through openErrorScreen with the given delay, and WELCOME does nothing.
	 */
	public void navigateTo(LauncherState roamfreeScreenType,
						   boolean shouldDeleay) {
		switch (roamfreeScreenType) {
			case NOT_SUPPORTED_OPERATOR:
				startActivityForResult(new Intent(this,
								NoSmartOperatorActivity.class),
						noSmartOperatorRequestCode);
				break;
			case ENABLE_ROAMNIG_DATA:
				openErrorScreen("open.no.internet.roaming", shouldDeleay);
				break;
			case NO_INTERNET_SCREEN:
				openErrorScreen("open.no.internet.no.network", shouldDeleay);
				break;
			case AEROPLANE_MODE:
				openErrorScreen("open.no.internet.airplane.mode.on",
						shouldDeleay);
			default:
				break;
		}

	}

	/**
	 * Status is always sent when a response exists; failures add the exception message (if any),
	 * HTTP code, error value and the request data under url. A null response still sends an empty
	 * event.
	 */
	private void sendMpccEvent(MpccResponse mpccResponse, boolean success) {
		Map<String, Object> data = new HashMap<String, Object>();
		if (mpccResponse != null) {
			data.put(EventField.status.toString(),
					String.valueOf(mpccResponse.getResponseType()));
			if (!success) {
				if (mpccResponse.getException() != null) {
					data.put(EventField.reason.toString(), String
							.valueOf(mpccResponse.getException().getMessage()));
				}
				data.put(EventField.httpStatus.toString(),
						String.valueOf(mpccResponse.getHttpCode()));
				data.put(EventField.mpccError.toString(),
						String.valueOf(mpccResponse.getMpccError()));
				data.put(EventField.url.toString(),
						mpccResponse.getRequest().getData());
			}
		}
		MetricsTracker tracker = Injector.get(MetricsTracker.class);
		tracker.trackEvent(EventType.MPCC, data, EventTarget.CleverTap);
	}

}
