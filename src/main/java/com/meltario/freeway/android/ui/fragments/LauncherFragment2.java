/*
 * Builds the launcher screen and its settings drawer, filling the drawer's fields from stored
 * preferences and EndpointConfig. Every click, checkbox and drawer event goes to a small listener
 * object that holds this fragment. onCreateView does all the wiring in one pass, and onResume only
 * shows or hides the next button. Two tap counters, each with a pending flag and a delayed
 * runnable, turn ten taps into locking the drawer or toggling debug logs. As a SessionManager2
 * init listener, it unregisters itself after success or failure; on success it also restarts the
 * session, starts the timer service and checks build expiry.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.android.common.R;
import app.context.AppContext;
import app.binding.Injector;
import app.core.util.LogFormatter;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.EndpointConfig;
import com.meltario.freeway.android.FreewaySDKManager;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.SessionManager2;
import com.meltario.freeway.android.endpoints.ApiEndpoints;
import com.meltario.freeway.android.ui.BaseActivity;
import com.meltario.freeway.android.ui.BaseLauncherActivity;
import com.meltario.freeway.backgroundtask.FreewayManageTimerService;
import com.meltario.vpn.api.VpnBase;

public class LauncherFragment2 extends Fragment implements SessionManager2.InitListener {

    static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI, "LauncherFragment");
    private TextView welcomeText;
    private TextView signInButton;
    private Button saveButton;
    private Button saveDetailsButton;
    private Button nextButton;
    private TextView settingsText;
    private TextView registerButton;
    private Button saveFreewayDetailsButton;
    private Button saveConnectorDetailsButton;
    private Button prodConnectorSaveButton;
    private Button saveDevKeyButton;
    private CheckBox verizonCheckBox;
    private CheckBox attCheckBox;
    private CheckBox httpsCheckBox;
    private CheckBox sandboxCheckBox;
    /**
     * Package-private, so classes in this package, such as the listener objects built here with
     * this fragment, can read these fields directly.
     */
    EditText freewayHostField;
    LinearLayout sandboxContainer;
    EditText sandboxKeyField;
    EditText devKeyField;
    private EditText attHostField;
    private EditText portField;
    private LinearLayout debugValueContainer;
    EditText sdkEndPointField;
    EditText connectorDevKeyField;
    EditText prodConnectorDevKeyField;
    EditText connectorEndPointField;
    EditText prodConnectorEndPointField;
    PreferenceHelper settings;
    /**
     * One instance is registered on every clickable view set up in onCreateView.
     */
    private final View.OnClickListener clickListener = new ButtonClickListener(this);
    /**
     * Assigned in onCreateView before applyBackground runs and used as the Context for toasts and
     * drawables; it is null before onCreateView.
     */
    private BaseActivity activity;
    /**
     * Handler, counter and pending flag for the ten-tap window in onSettingsTap; the B set below
     * does the same job for onDebugTap.
     */
    private Handler tapHandlerA = new Handler();
    int debugTapCountA = 0;
    boolean debugTapPendingA;
    private Handler tapHandlerB = new Handler();
    int debugTapCountB = 0;
    boolean debugTapPendingB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_ attributes are not resolved against the
        // container.
        View v = inflater.inflate(R.layout.activity_launcher, null);
        settings = Injector.get(PreferenceHelper.class);
        // This assignment must come before applyBackground, whose MYDATA branch loads drawables
        // with this activity.
        activity = (BaseActivity) getActivity();
        applyBackground(v);
        debugValueContainer = (LinearLayout) v.findViewById(R.id.drawer_debug_value_container);

        nextButton = (Button) v.findViewById(R.id.next);
        settingsText = (TextView) v.findViewById(R.id.settings_text);
        // To make the settings text clickable
        LinearLayout settingsTextContainer = (LinearLayout) v.findViewById(R.id.setting_text_container);
        settingsTextContainer.setOnClickListener(clickListener);
        // The drawer lock state decides both the debug container's visibility and the settings
        // text colour; onDebugTap later flips the same pair.
        boolean enableView = settings.getBooleanValue(PreferenceHelper.PrefKey.DRAWER_AREA_UNLOCKED,
                true);
        if (enableView) {
            debugValueContainer.setVisibility(View.VISIBLE);
            settingsText.setTextColor(getResources().getColor(R.color.white));
        } else {
            debugValueContainer.setVisibility(View.GONE);
            settingsText.setTextColor(getResources().getColor(R.color.grey_text_dark));
        }
        nextButton.setOnClickListener(clickListener);

        attHostField = (EditText) v.findViewById(R.id.edit_att_host);
        freewayHostField = (EditText) v.findViewById(R.id.edit_freeway_host);
        saveFreewayDetailsButton = (Button) v.findViewById(R.id.btn_save_freeway_details);

        // Sandbox flow start
        sandboxKeyField = (EditText) v.findViewById(R.id.use_sandbox_textfield);
        saveButton = (Button) v.findViewById(R.id.btn_save);
        sandboxCheckBox = (CheckBox) v.findViewById(R.id.use_sandbox_key);
        sandboxContainer = (LinearLayout) v.findViewById(R.id.use_sandbox_rl);

        saveButton.setOnClickListener(clickListener);

        // If the saved flag is on and no key is stored, EndpointConfig.getTestAppId() is saved as
        // the key and shown. If the flag is off, the stored key is overwritten with null.
        boolean isSandboxKey = settings.getBooleanValue(PreferenceHelper.PrefKey.IS_SANDBOX_KEY, true);
        // This is set before its listener is attached near the end of onCreateView, so restoring
        // the saved state here fires no listener.
        sandboxCheckBox.setChecked(isSandboxKey);
        if (sandboxCheckBox.isChecked()) {
            sandboxContainer.setVisibility(View.VISIBLE);
            String sandboxKey = settings.getStringValue(PreferenceHelper.PrefKey.SANDBOX_KEY, true);
            if (TextUtils.isEmpty(sandboxKey)) {
                sandboxKey = EndpointConfig.getTestAppId();
                settings.storeString(PreferenceHelper.PrefKey.SANDBOX_KEY, sandboxKey, true);
            }
            sandboxKeyField.setText(sandboxKey);
        } else {
            sandboxContainer.setVisibility(View.GONE);
            settings.storeString(PreferenceHelper.PrefKey.SANDBOX_KEY, null, true);
        }

        // Sandbox flow end
        String hostUrl = settings.getStringValue(PreferenceHelper.PrefKey.FREEWAY_API_ENDPOINT, true);

        // A null or empty saved endpoint falls back to ApiEndpoints.getApiHost. The fallback is only
        // shown in the field, not stored.
        if(TextUtils.isEmpty(hostUrl)) {
                // fall back to the default host
                hostUrl = ApiEndpoints.getApiHost(settings);
                freewayHostField.setText(hostUrl);

        } else {
            freewayHostField.setText(hostUrl);
        }

        // The ATT host, port and save-details controls are always hidden here; saveDetailsButton
        // still gets the shared listener later, but a gone view cannot be tapped.
        attHostField.setVisibility(View.GONE);
        portField = (EditText) v.findViewById(R.id.edit_port);
        portField.setVisibility(View.GONE);
        saveDetailsButton = (Button) v.findViewById(R.id.btn_save_details);
        saveDetailsButton.setVisibility(View.GONE);
        attHostField.setVisibility(View.GONE);

        devKeyField = (EditText) v.findViewById(R.id.dev_key);
        sdkEndPointField = (EditText) v.findViewById(R.id.sdk_end_point);
        saveDevKeyButton = (Button) v.findViewById(R.id.btn_save_dev_key);

        connectorDevKeyField = (EditText) v.findViewById(R.id.freeway_connector_dev_key);
        connectorEndPointField = (EditText) v.findViewById(R.id.freeway_connector_end_point);
        saveConnectorDetailsButton = (Button) v.findViewById(R.id.btn_save_freeway_connector_details);

        prodConnectorDevKeyField = (EditText) v.findViewById(R.id.freeway_prod_connector_dev_key);
        prodConnectorEndPointField = (EditText) v.findViewById(R.id.freeway_prod_connector_end_point);
        prodConnectorSaveButton = (Button) v.findViewById(R.id.btn_save_freeway_prod_connector_details);
        registerButton = (TextView) v.findViewById(R.id.btn_register);
        welcomeText=(TextView)v.findViewById(R.id.freeway_welcome_txt) ;
        welcomeText.setOnClickListener(clickListener);
        // Turns off the click sound for taps on the welcome text, which still go to the shared
        // listener.
        welcomeText.setSoundEffectsEnabled(false);
        signInButton = (TextView) v.findViewById(R.id.btn_sign_in);
        signInButton.requestFocus();
        registerButton.setOnClickListener(clickListener);
        signInButton.setOnClickListener(clickListener);
        applyTypefaces(v);

        attCheckBox = (CheckBox) v.findViewById(R.id.force_att);
        verizonCheckBox = (CheckBox) v.findViewById(R.id.force_verizon);
        // These listeners are attached before the saved values are applied below. A setChecked
        // call that changes a box's state therefore fires its listener during setup, while one
        // that matches the layout's state does not.
        verizonCheckBox.setOnCheckedChangeListener(new VerizonToggleListener(this));
        attCheckBox.setOnCheckedChangeListener(new AttToggleListener(this));
        sandboxCheckBox.setOnCheckedChangeListener(new SandboxToggleListener(this));

        attCheckBox.setChecked(settings.getBooleanValue(PreferenceHelper.PrefKey.USE_ATT, true));
        verizonCheckBox.setChecked(settings.getBooleanValue(PreferenceHelper.PrefKey.USE_VERIZON, true));

        // The stored HTTPS flag is pushed to ApiEndpoints and VpnBase directly. Both therefore get
        // the saved scheme even when setChecked below changes nothing and fires no listener.
        boolean enableHttps = settings.getBooleanValue(PreferenceHelper.PrefKey.USE_HTTPS, true);

        ApiEndpoints.setSecureScheme(enableHttps);
        VpnBase.setHttps(enableHttps);
        httpsCheckBox = (CheckBox) v.findViewById(R.id.use_https);
        httpsCheckBox.setOnCheckedChangeListener(new HttpsToggleListener(this));
        httpsCheckBox.setChecked(settings.getBooleanValue(PreferenceHelper.PrefKey.USE_HTTPS, true));

        // These fields show EndpointConfig's current values, not preferences.
        devKeyField.setText(EndpointConfig.getDevKey());
        connectorDevKeyField.setText(EndpointConfig.getConnectorDevKey());
        prodConnectorDevKeyField.setText(EndpointConfig.getProdConnectorDevKey());
        sdkEndPointField.setText(EndpointConfig.getSdkEndPoint());
        connectorEndPointField.setText(EndpointConfig.getConnectorEndPoint());
        prodConnectorEndPointField.setText(EndpointConfig.getProdConnectorEndPoint());

        saveDetailsButton.setOnClickListener(clickListener);
        saveDevKeyButton.setOnClickListener(clickListener);
        saveConnectorDetailsButton.setOnClickListener(clickListener);
        prodConnectorSaveButton.setOnClickListener(clickListener);
        saveFreewayDetailsButton.setOnClickListener(clickListener);


        ((TextView) v.findViewById(R.id.authenticate_text)).setOnClickListener(clickListener);
        DrawerLayout drawer = (DrawerLayout) v.findViewById(R.id.drawer_layout);
        drawer.setDrawerListener(new DrawerStateListener(this));
        // This runs last, after the debug_options section has been filled in, and only changes its
        // visibility.
        updateDebugOptions(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        /**
         * Hide next button if started from help screen
         */
        if (!getActivity().getIntent().getBooleanExtra("isFromHelp", false)) {
            // A missing extra reads as false, so the next button shows by default.
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the typefaces held statically on NetworkUtils. It must run after nextButton is
     * assigned, which onCreateView does first.
     */
    private void applyTypefaces(View v) {
        nextButton.setTypeface(NetworkUtils.captionTypeface);
        ((TextView) v.findViewById(R.id.freeway_welcome_txt)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView) v.findViewById(R.id.freeway_app_desc)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) v.findViewById(R.id.click2sdx_heading_tv)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView) v.findViewById(R.id.freeway_connector_heading_tv)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView) v.findViewById(R.id.freeway_prod_connector_heading_tv)).setTypeface(NetworkUtils.symbolTypeface);

    }

    final void showToast(String message) {
        // Uses the activity field, so it works only after onCreateView has set it.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The first tap of a window sets debugTapPendingB and schedules ResetFlagsRunnable for 5000 ms
     * later; later taps in the window only increment the count. On the tenth tap (the count going
     * from 9 to 10), it flips DRAWER_AREA_UNLOCKED and sets the container visibility and text
     * colour to match. It then zeroes the count and the flag, so the next tap starts a new window.
     */
    final void onDebugTap() {
        if (!debugTapPendingB) {
            debugTapPendingB = true;
            tapHandlerB.postDelayed(new ResetFlagsRunnable(this), 5000);
        }

        if (++debugTapCountB == 10) {
            boolean enableView = settings.getBooleanValue(PreferenceHelper.PrefKey.DRAWER_AREA_UNLOCKED,
                    true);
            // hide debug drawer content and lock the drawer area
            if (enableView) {
                settings.setBoolean(PreferenceHelper.PrefKey.DRAWER_AREA_UNLOCKED, false, true);
                debugValueContainer.setVisibility(View.GONE);
                settingsText.setTextColor(getResources().getColor(R.color.grey_text_dark));
            } else {
                // show debug drawer content and unlock the drawer area
                settings.setBoolean(PreferenceHelper.PrefKey.DRAWER_AREA_UNLOCKED, true, true);
                debugValueContainer.setVisibility(View.VISIBLE);
                settingsText.setTextColor(getResources().getColor(R.color.white));

            }
            debugTapCountB = 0;
            debugTapPendingB = false;
        }
    }

    /**
     * Same window pattern, using handler A and ClearFlagsRunnable. The tenth tap calls
     * AppUtils.toggleDebugLogs only while the drawer is unlocked, but the count resets either way,
     * so ten taps on a locked drawer are spent with no effect.
     */
    final void onSettingsTap() {

        if (!debugTapPendingA) {
            debugTapPendingA = true;
            tapHandlerA.postDelayed(new ClearFlagsRunnable(this), 5000);
        }

        if (++debugTapCountA == 10) {
            // Toggle debug logs only if the drawer area is unlocked.
            boolean enableView = settings.getBooleanValue(PreferenceHelper.PrefKey.DRAWER_AREA_UNLOCKED,
                    true);
            if (enableView) {
                AppUtils.toggleDebugLogs(settings);
            }
            debugTapCountA = 0;
            debugTapPendingA = false;
        }
    }

    /**
     * The is_development boolean resource alone decides this; no preference is consulted.
     */
    private void updateDebugOptions(View v) { //hide debug options if not enabled for build type.
        LinearLayout debugOptions = (LinearLayout) v.findViewById(R.id.debug_options);
        debugOptions.setVisibility(
                getContext().getResources().getBoolean(R.bool.is_development)
                        ?
                        View.VISIBLE :
                        View.GONE
        );
    }

    /**
     * Only ZRONET, MOBIFONEGO and MYDATA change the layout, and any other brand keeps it as
     * inflated. MYDATA is the last case, so it needs no break.
     */
    private void applyBackground(View v) {
        BrandConfig.Brand brand = BrandConfig.getBrand();
        switch (brand) {
            case ZRONET:
                LinearLayout container = (LinearLayout) v.findViewById(R.id.welcome_screen_container);
                container.setVisibility(View.GONE);
                break;
            case MOBIFONEGO:
                RelativeLayout mainContainer = (RelativeLayout)v.findViewById(R.id.launcher_page_background);
                mainContainer.setBackgroundColor(getResources().getColor(R.color.pigeon_post));
                ImageView welcomeBg = (ImageView) v.findViewById(R.id.welcome_background);
                welcomeBg.setVisibility(View.GONE);
                break;
            case MYDATA:
                RelativeLayout launcherPageBg =(RelativeLayout) v.findViewById(R.id.launcher_page_background);
                launcherPageBg.setBackground(ContextCompat.getDrawable(activity,R.drawable.background));
                LinearLayout mainContent = (LinearLayout) v.findViewById(R.id.welcome_screen_container);
                mainContent.setBackgroundColor(getResources().getColor(R.color.white));
                ((TextView)v.findViewById(R.id.freeway_welcome_txt)).setTextColor(getResources().getColor(R.color.bright_cyan));
                ((TextView)v.findViewById(R.id.freeway_app_desc)).setTextColor(getResources().getColor(R.color.light_cyan));
                // This local shadows the nextButton field, which onCreateView assigns only after
                // this method returns; both refer to the same view.
                Button nextButton = (Button) v.findViewById(R.id.next);
                nextButton.setBackground(ContextCompat.getDrawable(activity,R.drawable.button_with_white_background_drawable));
                nextButton.setTextColor(getResources().getColor(R.color.light_cyan));
                ImageView background = (ImageView) v.findViewById(R.id.welcome_background);
                background.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInitFailed() {
        // Unregisters from SessionManager2 and shows nothing to the user.
        SessionManager2.getInstance().clearListener();
    }

    @Override
    public void onInitialized() {
        // The session is restarted only when the SDK already reports itself initialized.
        FreewaySDKManager sdkManager = Injector.get(FreewaySDKManager.class);
        if(sdkManager.isSdkInitialized()){
            sdkManager.restartSession();
        }
        // This is the SDK's AppUtils, named in full because the imported AppUtils is a different
        // class. The timer service starts only when that VPN service is not running.
        if(!sdk.common.ui.util.AppUtils.isVpnServiceRunning(AppContext.getContext())) {
            AppUtils.startServiceCompat(AppContext.getContext(),  FreewayManageTimerService.class);
        }
        // Unregistering comes before the build-expiry check, so later init events no longer reach
        // this fragment.
        SessionManager2.getInstance().clearListener();
        // The host must be a BaseLauncherActivity or the cast throws, and getActivity() returns
        // null once the fragment is detached.
        BaseLauncherActivity activity = (BaseLauncherActivity) getActivity();
        activity.checkBuildExpiry();
    }
}
