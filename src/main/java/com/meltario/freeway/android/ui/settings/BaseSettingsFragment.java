/*
 * Builds and runs the user settings screen. onViewCreated looks up a large set of widgets, fills
 * them from the injected PreferenceHelper and from VpnBase and SDK state, hides rows according to
 * brand, the development flag and test phone numbers, and only then attaches listeners. Listener
 * objects built in field initializers, plus a few created in onViewCreated, receive this fragment
 * and call back into its package-level final helpers such as saveCustomLocation,
 * applyLocaleSelection, handleVersionTap and applySimulationNetwork. Catalog updates arrive
 * through onComplete, VPN state through a local broadcast receiver and MPCC activation through
 * onResult, and the initialized flag holds off onComplete until every view is bound. Subclasses
 * supply the listener for the navigation rows through createClickListener.
 */
package com.meltario.freeway.android.ui.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.ConfigParamController;
import com.meltario.freeway.android.DenominationManager;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.FreewaySDKManager;
import com.meltario.freeway.android.MetaDataManager;
import com.meltario.freeway.android.MpccActivationHandler;
import com.meltario.freeway.android.NetworkStateListener;
import com.meltario.freeway.android.OperatorUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.ResultCallback;
import com.meltario.freeway.android.SdkConfig;
import com.meltario.freeway.android.TriposoManager;
import com.meltario.freeway.android.WeatherManager;
import com.meltario.freeway.android.adapter.PerAppVpnListAdapter;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.freeway.android.ui.BaseActivity;
import com.meltario.freeway.android.ui.PerAppVpnStateChecker;
import com.meltario.freeway.android.vpn.ui.VpnApiHandler;
import com.meltario.freeway.android.vpn.ui.VpnBaseActivity;
import com.meltario.vpn.api.RequestResult;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.api.VpnState;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.ui.base.R;

import static sdk.common.ui.util.AppUtils.isSynced;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User settings screen.
 */

public abstract class BaseSettingsFragment extends Fragment implements VpnApiHandler.VpnCancelListener, ResultCallback, MpccActivationHandler.MpccActivationListener {

    /**
     * Resolved from the Injector in onCreate; stopVpnIfConnected asks it about sponsorship
     * eligibility and applySimulationNetwork uses it to push the simulated network once the SDK is
     * initialized.
     */
    protected FreewaySDKManager sdk;
    private CheckBox notifyOnWifiCheck;
    private CheckBox controlOfferCheck;
    private TextView loggedInNumberText;
    private TextView loggedInText;
    /**
     * Chooses which switch mirrors AUTO_CONNECT_VPN. When true, autoTurnOnVpnSwitch gets the
     * stored value and checkChangeListener, and updateVpnState and onVpnCancelled drive
     * launchServiceSwitch. When false, the vpn_text_relative_layout1 row is hidden,
     * launchServiceSwitch shows the preference, and updateVpnState does nothing.
     */
    boolean autoConnectEnabled = false;
    /**
     * Resolved at construction. applySimulationNetwork clears its listener after changing the
     * network; applyLocaleSelection declares a local with the same name instead of using this
     * field.
     */
    MetaDataManager vpnManager = Injector.get(MetaDataManager.class);
    /**
     * Assigned in onCreate, so it is null until then; every read and write of a setting on this
     * screen goes through it.
     */
    public PreferenceHelper settings;
    /**
     * Captured in onViewCreated. It is the Context for LocalBroadcastManager and is cast to
     * VpnBaseActivity in stopVpnIfConnected and onVpnCancelled and to BaseActivity in
     * resetSettings, so the host activity must be of those types or a ClassCastException follows.
     */
    public Activity activity;
    RadioGroup dataNotificationsRadioGroup;
    RadioGroup simulationRadioGroup;

    Switch simulationSwitch;
    Switch launchServiceSwitch;
    /**
     * True while a ResetStateRunnable posted by handleVersionTap is pending, so a burst of taps
     * schedules only one; the tenth tap sets it back to false.
     */
    boolean resetPending;

    LinearLayoutManager layoutManager;
    RecyclerView vpnListRecyclerView;

    /**
     * Created lazily by the first refreshOfferList that finds the VPN on; later calls only hand it
     * a new app map, so the RecyclerView keeps the same adapter.
     */
    private PerAppVpnListAdapter vpnListAdapter;
    private Switch operatorTypeSwitch;
    private RelativeLayout forceEligibleContainer;
    private RadioButton orangeSimRadio, attSimRadio, tMobileSimRadio;
    private Button saveConfigButton;
    /**
     * A new receiver is made in every onViewCreated and unregistered in onDestroyView, so one
     * registration exists per view lifetime.
     */
    private VpnStateReceiver vpnStateReceiver;
    private RadioGroup locationRadioGroup;
    private RadioGroup localeRadioGroup;
    private RadioButton englishRadio, indonesianRadio, malayRadio, spanishRadio, vietnamRadio, deviceLocaleRadio;

    EditText urlEdit;
    private EditText cityEdit, countryEdit, latitudeEdit , longitudeEdit, countryCodeEdit;
    EditText serverIpEdit, serverPortEdit, serverSecretEdit;
    EditText operatorIdEdit;

    private LinearLayout settingContainer;

    private CheckBox useProductionServerCheck;
    CheckBox perAppStatsCheck;
    CheckBox blockNonSponsoredCheck;
    private CheckBox deviceWideVpnCheck;
    private CheckBox shouldConsiderOperatorCheck;
    private CheckBox debugStatsLogCheck;
    CheckBox checkForceEligible;
    private CheckBox locationRestrictionCheck;
    private CheckBox addViaHeaderCheck;
    private CheckBox showAllRewardsCheck;
    private CheckBox showUsageMeterCheck;

    private TextView versionNumberText;
    private ImageView signOutIcon;

    private Switch autoTurnOnVpnSwitch, dataNotificationsSwitch;
    private Button setAttProxyButton, setMeltarioProxyButton, saveCustomLocationButton;
    private Button openUrlButton, operatorIdButton;
    private TextView vpnStatusText, dataNotificationsText;
    private  TextView brandNameText, brandUrlText;

    private LinearLayout debugSettingsLayout, urlDebugLayout;

    RelativeLayout customLocationLayout;
    CheckBox enableRoamingCheck;
    RelativeLayout locationSectionLayout;
    private RadioButton customLocationRadio;

    /**
     * Log tag built through LogFormatter under the COMMON_UI module; used by the Logger calls in
     * applyLocaleSelection and onComplete.
     */
    static final String TAG = LogFormatter.formatMessage( LogFormatter.LogModule.COMMON_UI, "BaseSettingsFragment" );

    private RadioButton currentLocationRadio;
    private RadioButton constantLocationRadio;

    private RelativeLayout vpnTextLayout, rateFreewayLayout, helpLayout, contactLayout, resetLayout, requestAppLayout,
                           resetDataUsageLayout, signOutLayout, changePasswordLayout, policiesLayout, localeLayout, dataPackLayout,aboutLayout,smartLoadLayout,helpButtonLayout,signOutRowLayout,roamfreeButtonPoliciesLayout;
    float touchMoveY;
    float touchDownY;

    /**
     * Computed once per view from isStandardBrand. It decides whether the tv10 to tv12 labels are
     * visible or INVISIBLE, and whether applyFonts gives them the body typeface.
     */
    private boolean companyNameVisible;

    private LinearLayout  roamfreeSettingMenu,settingMenu;
    private TextView signOutText,signOutRowText;

    private TextView platformByText;

    private RelativeLayout roamingSection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both singletons are fetched here, before onCreateView and onViewCreated read them.
        settings = Injector.get(PreferenceHelper.class);
        sdk = Injector.get(FreewaySDKManager.class);
        // The catalogManager field is injected by its initializer when the fragment is constructed,
        // so it already exists here. Registering this fragment means onComplete can be
        // called before any view is bound; the initialized flag covers that gap.
        catalogManager.addCatalogListener(this);
        // If the refresh finishes before the view exists, onComplete ignores it because
        // initialized is still false.
        catalogManager.updateActiveCampaigns();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it (false), as Fragment.onCreateView requires;
        // the fragment manager adds it to the container.
        View rootView = inflater.inflate(R.layout.fragment_settings_revised, container, false);
        // The MPCC listener lives from here to onDestroyView. onResult can therefore fire before
        // onViewCreated binds dataPackLayout, which is why onResult checks it for null.
        MpccActivationHandler.getInstance().registerListener(this);
        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with addCatalogListener in onCreate, so catalog callbacks stop only when the
        // fragment itself is destroyed, not when its view is.
        catalogManager.removeCatalogListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registerListener call in onCreateView.
        MpccActivationHandler.getInstance().unregisterListener(this);
        // Paired with the register call in onViewCreated.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(vpnStateReceiver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before the receiver registration, because LocalBroadcastManager.getInstance
        // needs this Context.
        activity = getActivity();
        vpnStateReceiver = new VpnStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // This action string must stay identical to the one VpnStateReceiver.onReceive compares
        // against; changing one copy alone silently stops VPN state updates.
        intentFilter.addAction("com.meltario.freeway.android.vpn_state.mobifonego");
        LocalBroadcastManager.getInstance(activity).registerReceiver(vpnStateReceiver, intentFilter);

        // Runs first because restoreLocationSelection, called inside it, needs the location views
        // it binds. The clickListener and checkChangeListener it attaches are field initializers,
        // so they already exist.
        initRoamingViews(view);
        vpnStatusText = (TextView) view.findViewById(R.id.vpn_status);
        label10Text = (TextView) view.findViewById(R.id.tv10);
        label11Text = (TextView) view.findViewById(R.id.tv11);
        label12Text = (TextView) view.findViewById(R.id.tv12);
        simulationText = (TextView) view.findViewById(R.id.txt_simulation);

        deviceWideVpnCheck = (CheckBox) view.findViewById(R.id.device_wide_vpn_lollipop_and_above);
        blockNonSponsoredCheck = (CheckBox) view.findViewById(R.id.block_non_sponsored_data);
        showAllRewardsCheck = (CheckBox)view.findViewById(R.id.show_all_rewards);
        showUsageMeterCheck = (CheckBox)view.findViewById(R.id.show_usage_meter);
        launchServiceSwitch = (Switch) view.findViewById(R.id.switch_launch_service);

        // The per-app list gets a vertical LinearLayoutManager here; its adapter and height are
        // set later by refreshOfferList.
        vpnListRecyclerView = (RecyclerView) view.findViewById(R.id.vpn_list_recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        vpnListRecyclerView.setLayoutManager(layoutManager);

        simulationSwitch = (Switch) view.findViewById(R.id.switch_simulation);
        simulationRadioGroup = (RadioGroup) view.findViewById(R.id.rg_simulation);
        orangeSimRadio = (RadioButton) view.findViewById(R.id.rb_simulate_orange);
        attSimRadio = (RadioButton) view.findViewById(R.id.rb_simulate_att);
        tMobileSimRadio = (RadioButton) view.findViewById(R.id.rb_simulate_t_mobile);
        vpnTextLayout = (RelativeLayout) view.findViewById(R.id.vpn_text_relative_layout);
        rateFreewayLayout = (RelativeLayout)view.findViewById(R.id.rate_freeway_rll);
        helpLayout = (RelativeLayout)view.findViewById(R.id.help_rll);
        contactLayout = (RelativeLayout)view.findViewById(R.id.contact_rll);
        policiesLayout = (RelativeLayout)view.findViewById(R.id.btn_policies);
        requestAppLayout = (RelativeLayout)view.findViewById(R.id.btn_request_app);
        resetDataUsageLayout = (RelativeLayout)view.findViewById(R.id.btn_reset_data_usage);
        signOutLayout = (RelativeLayout)view.findViewById(R.id.btn_sign_out);
        resetLayout = (RelativeLayout)view.findViewById(R.id.btn_reset);
        localeLayout = (RelativeLayout)view.findViewById(R.id.btn_locale_change);
        localeRadioGroup = (RadioGroup)view.findViewById(R.id.locale_language_rg);
        englishRadio = (RadioButton)view.findViewById(R.id.english_rb);
        indonesianRadio = (RadioButton)view.findViewById(R.id.indonesian_rb);
        malayRadio = (RadioButton)view.findViewById(R.id.malay_rb);
        spanishRadio = (RadioButton)view.findViewById(R.id.espanol_rb);
        vietnamRadio = (RadioButton)view.findViewById(R.id.vietnam_rb);
        deviceLocaleRadio = (RadioButton)view.findViewById(R.id.device_locale_rb);

        changePasswordLayout = (RelativeLayout)view.findViewById(R.id.btn_change_password);

        // signOutText and signOutIcon are looked up inside signOutLayout rather than the root, and
        // signOutRowText inside signOutRowLayout, so each lookup is scoped to its own row.
        signOutText = (TextView)signOutLayout.findViewById(R.id.signout_text);
        loggedInText = (TextView)view.findViewById(R.id.logged_in_tv) ;
        signOutIcon =(ImageView) signOutLayout.findViewById(R.id.ic_signout);

        versionNumberText = (TextView)view.findViewById(R.id.version_number);

        roamfreeSettingMenu = (LinearLayout)view.findViewById(R.id.roamfree_setting_menu);
        settingMenu = (LinearLayout)view.findViewById(R.id.setting_menu);
        dataPackLayout =(RelativeLayout)view.findViewById(R.id.data_pack);
        aboutLayout =(RelativeLayout)view.findViewById(R.id.about_rll);
        smartLoadLayout =(RelativeLayout)view.findViewById(R.id.smart_load_rll);
        helpButtonLayout = (RelativeLayout)view.findViewById(R.id.btn_help);
        signOutRowLayout=(RelativeLayout)view.findViewById(R.id.sign_out_rll);
        signOutRowText = (TextView) signOutRowLayout.findViewById(R.id.sign_out_text);
        roamfreeButtonPoliciesLayout = (RelativeLayout)view.findViewById(R.id.roamfree_btn_policies);


        TextView rateFreewayText = (TextView)view.findViewById(R.id.rate_freeway_text);

        rateFreewayText.setText(AppUtils.getStringResource(R.string.rate_freeway));

        // Exactly one of the two menus is shown: roamfreeSettingMenu for the ROAMFREE brand and
        // settingMenu for every other brand.
        if (BrandConfig.getBrand() == BrandConfig.Brand.ROAMFREE) {
            roamfreeSettingMenu.setVisibility(View.VISIBLE);
            settingMenu.setVisibility(View.GONE);
        } else {
            roamfreeSettingMenu.setVisibility(View.GONE);
            settingMenu.setVisibility(View.VISIBLE);
        }

        //for hiding data pack
        boolean isMPCCActivated = MpccActivationHandler.getInstance().isMpccActivated();
        // Initial state only; onResult recomputes the same visibility when an MPCC activation
        // result arrives.
        dataPackLayout.setVisibility(isMPCCActivated ? View.VISIBLE : View.GONE);


        // These look up tv11 and tv12, the same views as label11Text and label12Text.
        // setBrandLabels text and the companyNameVisible visibility therefore act on the same
        // widgets.
        brandNameText = (TextView)view.findViewById(R.id.tv11);
        brandUrlText = (TextView)view.findViewById(R.id.tv12);
        platformByText = (TextView)view.findViewById(R.id.platform_by_meltario_tv);

        // All four brand helpers run after the lookups above, since each one changes text or
        // visibility on those views.
        setBrandLabels();
        hideHelpForBrand();
        hideRateFreewayIfUnavailable();
        hideRequestAppForBrand();

        // Joins the v string resource, the version name and the version code in parentheses; for
        // name 2.3 and code 45 the text ends in 2.3(45).
        String versionName = getResources().getString(R.string.v) + AppUtils.getVersionName(activity) + "(" + AppUtils.getVersionCode(activity) + ")";
        versionNumberText.setText(versionName);

        // The locale picker appears only in development builds. selectLocaleRadio restores the
        // saved choice before RadioChangeListener is attached, so restoring it does not re-apply
        // the locale.
        if(getResources().getBoolean(R.bool.is_development))
        {
            localeLayout.setVisibility(View.VISIBLE);
            hideLocaleOptionsForBrand();
            selectLocaleRadio();

            localeRadioGroup.setOnCheckedChangeListener(new RadioChangeListener(this));

        }

        // The reset-data-usage row is always hidden, although setClickListeners still gives it the
        // subclass listener.
        resetDataUsageLayout.setVisibility(View.GONE);

        loggedInNumberText = (TextView) view.findViewById(R.id.logged_in_number_tv);
        // Plus-sign resource, then the stored country code, then the space resource, then the
        // stored phone number. With code 62 and number 812345 this reads as the plus sign, 62, a
        // space and 812345. refreshRegistrationState may rewrite or hide it.
        String formattedMdn = AppUtils.getStringResource(R.string.plus_symbol) + settings.getString(PreferenceHelper.PrefKey.COUNTRY_CODE)+AppUtils.getStringResource(R.string.space)+settings.getString(PreferenceHelper.PrefKey.PHONE_NUMBER);
        loggedInNumberText.setText(formattedMdn);

        addViaHeaderCheck = (CheckBox) view.findViewById(R.id.add_via_Header);
        perAppStatsCheck = (CheckBox) view.findViewById(R.id.per_app_stats);
        checkForceEligible = (CheckBox) view.findViewById(R.id.check_force_eligible);
        operatorIdEdit = (EditText) view.findViewById(R.id.edit_operator_id_for_force_eligible);
        operatorIdButton = (Button) view.findViewById(R.id.btn_operator_id_for_force_eligible);
        // The operator id for forced eligibility is restored before its save button gets
        // clickListener.
        operatorIdEdit.setText(settings.getStringValue(PrefKey.OPERATOR_ID_FOR_FORCE_ELIGIBLE, true));

        operatorTypeSwitch = (Switch) view.findViewById(R.id.switch_operator_type_for_force_eligible);
        forceEligibleContainer = (RelativeLayout) view.findViewById(R.id.force_eligible_operator_container);
        // The switch takes its stored value before ForceEligibleToggleListener is attached, so
        // restoring it does not fire that listener.
        operatorTypeSwitch.setChecked(settings.getBooleanValue(PrefKey.IS_TYPE_SPONSORED_FOR_FORCE_ELIGIBLE, true));
        operatorTypeSwitch.setOnCheckedChangeListener(new ForceEligibleToggleListener(this));

        String phoneNumber = settings.getStringValue(PrefKey.PHONE_NUMBER, true);

        // Prefix rules on the stored phone number: 1111117 or 1111119 hides the container and
        // makes the checkbox unclickable; 11111181 shows the container but keeps the checkbox
        // unclickable; anything else, including null, shows the container and lets the box be
        // tapped. For example, 111111812 takes the middle branch. setClickable only blocks taps;
        // updateDevelopmentSettings can still set the checked state.
        if(phoneNumber != null && (phoneNumber.startsWith("1111117") || phoneNumber.startsWith("1111119"))) {
            forceEligibleContainer.setVisibility(View.GONE);
            checkForceEligible.setClickable(false);
        } else if(phoneNumber != null && phoneNumber.startsWith("11111181")) {
            forceEligibleContainer.setVisibility(View.VISIBLE);
            checkForceEligible.setClickable(false);
        } else {
            checkForceEligible.setClickable(true);
            forceEligibleContainer.setVisibility(View.VISIBLE);
        }

        // The operator id button, save-configuration button, settingContainer,
        // companyNameContainer, open-URL button and save-location button all use the shared
        // SettingsClickListener, not the listener from createClickListener.
        operatorIdButton.setOnClickListener(clickListener);

        useProductionServerCheck = (CheckBox) view.findViewById(R.id.use_production_server);
        shouldConsiderOperatorCheck = (CheckBox) view.findViewById(R.id.should_consider_operator_id);
        debugStatsLogCheck = (CheckBox) view.findViewById(R.id.debug_stats_log);
        notifyOnWifiCheck = (CheckBox) view.findViewById(R.id.notify_on_wifi);
        controlOfferCheck = (CheckBox) view.findViewById(R.id.control_offer_notification);
        autoTurnOnVpnSwitch = (Switch) view.findViewById(R.id.auto_turn_on_vpn);

        locationRestrictionCheck = (CheckBox) view.findViewById(R.id.location_restriction);
        setAttProxyButton = (Button) view.findViewById(R.id.set_att_proxy);
        setMeltarioProxyButton = (Button) view.findViewById(R.id.set_meltario_proxy);
        serverIpEdit = (EditText) view.findViewById(R.id.server_ip);
        serverPortEdit = (EditText) view.findViewById(R.id.server_port);
        serverSecretEdit = (EditText) view.findViewById(R.id.server_secret);
        saveConfigButton = (Button) view.findViewById(R.id.save_configuration);
        saveConfigButton.setOnClickListener(clickListener);

        settingContainer = (LinearLayout) view.findViewById(R.id.setting_container);
        settingContainer.setOnClickListener(clickListener);
        LinearLayout companyNameContainer = (LinearLayout) view.findViewById(R.id.company_name_container);

        // Brands for which isStandardBrand returns false get INVISIBLE labels, which keep their
        // space in the layout, rather than GONE.
        companyNameVisible = isStandardBrand();
        if(companyNameVisible) {
            label10Text.setVisibility(View.VISIBLE);
            label11Text.setVisibility(View.VISIBLE);
            label12Text.setVisibility(View.VISIBLE);
        } else {
            label10Text.setVisibility(View.INVISIBLE);
            label11Text.setVisibility(View.INVISIBLE);
            label12Text.setVisibility(View.INVISIBLE);
        }

        // Needs loggedInNumberText, loggedInText, signOutText and signOutIcon to be bound. For the
        // one brand it handles, it can hide or rewrite the number text set above.
        refreshRegistrationState();

        companyNameContainer.setOnClickListener(clickListener);

        // The server fields show what VpnBase reports now. Edits take effect only through the save
        // button, via applyVpnIp, applyVpnPort and applyVpnSecret.
        serverIpEdit.setText(VpnBase.getAuthMap());
        serverPortEdit.setText(VpnBase.getVpnPort());
        serverSecretEdit.setText(VpnBase.getConfigString());

        debugSettingsLayout = (LinearLayout) view.findViewById(R.id.debug_settings_layout);
        // Called before setClickListeners, so its setChecked calls restore state without
        // triggering checkChangeListener.
        updateDevelopmentSettings();
        // Set here, before their listeners are attached in setClickListeners, so no change
        // callback runs.
        notifyOnWifiCheck.setChecked(settings.getBooleanValue(PreferenceHelper.PrefKey.NOTIFY_ON_WIFI, true));
        controlOfferCheck.setChecked(settings.getBooleanValue(PreferenceHelper.PrefKey.SHOW_NOTIFICATION_FOR_NEW_OFFER, true));

        // With auto-connect off, the stored AUTO_CONNECT_VPN value goes into launchServiceSwitch,
        // which gets checkChangeListener in setClickListeners.
        if(autoConnectEnabled) {
            autoTurnOnVpnSwitch.setChecked(settings.getBooleanValue(PreferenceHelper.PrefKey.AUTO_CONNECT_VPN, true));
        } else {
            view.findViewById(R.id.vpn_text_relative_layout1).setVisibility(View.GONE);
            launchServiceSwitch.setChecked(settings.getBooleanValue(PreferenceHelper.PrefKey.AUTO_CONNECT_VPN, true));
        }

        perAppStatsCheck.setChecked(settings.getBooleanValue(PrefKey.IS_PER_APP_META_DATA, true));
        boolean isDebugLogRequired = settings.getBooleanValue(PrefKey.IS_NEEDED_TO_WRITE_DEBUG_STATS_FILE, true);
        // The stored debug-file flag is pushed to VpnBase on every view creation, so the VPN side
        // follows the preference even if the box is never touched. The listener is attached only
        // after the box is set.
        VpnBase.setManaged("USAGE_DATA_INFO.csv", isDebugLogRequired);
        debugStatsLogCheck.setChecked(isDebugLogRequired);
        debugStatsLogCheck.setOnCheckedChangeListener(checkChangeListener);

        // Both branches hide the change-password row. Only the non-trial branch sets the log-out
        // string on signOutRowText; trial users get the register-or-sign-in text on signOutText.
        if(settings.getBooleanValue(PreferenceHelper.PrefKey.IS_TRIAL_USER, true)) {
            changePasswordLayout.setVisibility(View.GONE);
            signOutText.setText("register" +" or Sign In");
            signOutIcon.setImageResource(R.drawable.ic_sign_out);
        } else {
            changePasswordLayout.setVisibility(View.GONE);
            signOutText.setText(R.string.log_out);
            signOutRowText.setText(R.string.log_out);
            signOutIcon.setImageResource(R.drawable.ic_sign_out);
        }

        /** set this fonts as default fonts**/
        applyFonts(view);

        // The device-wide VPN box is shown only when isSynced is true. When the stored
        // DEVICE_WIDE_VPN value is false, the block-non-sponsored box is hidden as well.
        if (isSynced()) {
            deviceWideVpnCheck.setChecked(settings.getBooleanValue(PreferenceHelper.PrefKey.DEVICE_WIDE_VPN, true));
            if (!settings.getBooleanValue(PrefKey.DEVICE_WIDE_VPN, true)) {
                blockNonSponsoredCheck.setVisibility(View.GONE);
            }
        } else {
            deviceWideVpnCheck.setVisibility(View.GONE);
        }

        // Attached after the initial states above are set, so restoring them raises no callbacks.
        setClickListeners();

        // Runs after setClickListeners has attached checkChangeListener. If the stored value
        // differs from the box's current state, the listener is invoked.
        blockNonSponsoredCheck.setChecked(settings.getBooleanValue(PrefKey.BLOCK_NON_SPONSORED_DATA, true));

        // Set before its listener is attached below, so restoring it does not call back.
        simulationSwitch.setChecked(settings.getBooleanValue(PrefKey.SIMULATE_NETWORK, true));

        // When on, applySimulationNetwork applies whichever simulation radio is currently checked.
        // When off, the carrier override is reset to NONE on each view creation.
        if (simulationSwitch.isChecked()) {
            simulationRadioGroup.setVisibility(View.VISIBLE);
            applySimulationNetwork();
        } else {
            OperatorUtils.setCarrierOverride(OperatorUtils.CarrierType.NONE);
            simulationRadioGroup.setVisibility(View.GONE);
        }

        /** setting checked_change_listener on simulation switch**/
        simulationSwitch.setOnCheckedChangeListener(checkChangeListener);
        // The radio group's listener is added after the initial apply, so that first apply is not
        // repeated.
        simulationRadioGroup.setOnCheckedChangeListener(new SimulationNetworkListener(this));

        // Seeds launchServiceSwitch from the current VpnBase state; later changes come from
        // VpnStateReceiver.
        refreshVpnStatus();

        dataNotificationsSwitch = (Switch) view.findViewById(R.id.switch_data_notifications);
        dataNotificationsText = (TextView) view.findViewById(R.id.txt_data_notifications);
        dataNotificationsRadioGroup = (RadioGroup) view.findViewById(R.id.rg_data_notifications);
        openUrlButton = (Button) view.findViewById(R.id.open_url_btn);
        urlEdit = (EditText) view.findViewById(R.id.enter_url_et);
        urlDebugLayout = (LinearLayout) view.findViewById(R.id.url_debug_parent_ll);
        openUrlButton.setOnClickListener(clickListener);

        // These run last because refreshOfferList sizes the RecyclerView and the touch listener is
        // attached to it.
        setupDataLimitNotifications();
        refreshOfferList();
        setRecyclerTouchListener();
        // Set last, so onComplete only touches views once every one of them is bound.
        initialized = true;
    }

    /**
     * Bound in onViewCreated to tv10, tv11 and tv12; tv11 and tv12 are also held as brandNameText
     * and brandUrlText.
     */
    private TextView label10Text;
    private TextView label11Text;
    private TextView label12Text;
    private TextView simulationText;

    private void setRecyclerTouchListener() {
        // A new ScrollTouchListener receives this fragment each time the view is created.
        vpnListRecyclerView.setOnTouchListener(new ScrollTouchListener(this));
    }

     /**
      * Saves only when all five fields are non-empty; otherwise it shows a fill-all-fields toast.
      * It merges into any stored JSON, so other keys survive: stored {"a":1} plus the inputs
      * becomes {"a":1,"countryName":...,...}. It then sets LOCATION_PREFERENCE to custom and
      * refreshes dependent data. If the stored JSON does not parse, JSONException skips the whole
      * save, including the success toast.
      */
     final void saveCustomLocation(){
        String countryName =countryEdit.getText().toString();
        String cityName =cityEdit.getText().toString();
        String latitude =latitudeEdit.getText().toString();
        String longitude =longitudeEdit.getText().toString();
        String countryCode =countryCodeEdit.getText().toString();
        if(!TextUtils.isEmpty(countryName) && !TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude) &&
                !TextUtils.isEmpty(countryCode)){

            String customLocationDetail = settings.getStringValue(PrefKey.CUSTOM_LOCATION_DETAIL, true);
            try {
            JSONObject object;
            // An empty or missing stored value starts a fresh object instead of failing to parse.
            if(!TextUtils.isEmpty(customLocationDetail)){
                 object = new JSONObject(customLocationDetail);
            }else{
                 object = new JSONObject();
            }
            object.put("countryName", countryName);
            object.put("cityName", cityName);
            object.put("latitude", latitude);
            object.put("longitude", longitude);
            object.put("countryCode", countryCode);
            settings.storeString(PrefKey.CUSTOM_LOCATION_DETAIL, object.toString(), true);
            // restoreLocationSelection reads this value back; custom is one of the three strings
            // it recognises.
            settings.storeString(PrefKey.LOCATION_PREFERENCE, "custom", true);
            reconnectVpn();
            AppUtils.showToast("Location updated successfully",Toast.LENGTH_SHORT,false);
            } catch (JSONException e1) {
                   e1.printStackTrace();
             }

        }else{
            AppUtils.showToast("Please fill all field", Toast.LENGTH_SHORT,false);
        }
    }

    /**
     * Maps the checked locale radio to a language code and its standardized form. The device
     * option uses Locale.getDefault().getLanguage() and AppUtils.getLocaleTag() and also sets
     * IS_DEVICE_LOCALE_ACTIVE. If nothing is checked, the id is -1, both values stay null, and
     * null is stored. It then refreshes denominations, applies the app locale and enables the
     * metadata manager.
     */
    final void applyLocaleSelection()
    {
        int selectedLanguage = localeRadioGroup.getCheckedRadioButtonId();

        String languageLocale = null;
        String countryLocale = null;
        boolean isDeviceLocaleSelected = false;

        if(selectedLanguage == R.id.english_rb)
        {
            languageLocale = AppUtils.LocaleCode.en.toString();
            countryLocale = AppUtils.LocaleCode.getLocalizedSuffix(AppUtils.LocaleCode.en.toString());
        }
        else if(selectedLanguage == R.id.indonesian_rb)
        {
            languageLocale =AppUtils.LocaleCode.in.toString() ;
            countryLocale = AppUtils.LocaleCode.getLocalizedSuffix(AppUtils.LocaleCode.in.toString());
        }
        else if(selectedLanguage == R.id.malay_rb)
        {
            languageLocale = AppUtils.LocaleCode.ms.toString();
            countryLocale = AppUtils.LocaleCode.getLocalizedSuffix(AppUtils.LocaleCode.ms.toString());
        }
        else if(selectedLanguage == R.id.espanol_rb)
        {
            languageLocale = AppUtils.LocaleCode.es.toString();
            countryLocale = AppUtils.LocaleCode.getLocalizedSuffix(AppUtils.LocaleCode.es.toString());
        }
        else if(selectedLanguage == R.id.vietnam_rb)
        {
            languageLocale = AppUtils.LocaleCode.vi.toString();
            countryLocale = AppUtils.LocaleCode.getLocalizedSuffix(AppUtils.LocaleCode.vi.toString());
        }
        else if(selectedLanguage == R.id.device_locale_rb)
        {
            // Only this branch sets isDeviceLocaleSelected, so any explicit language clears the
            // device flag when it is saved below.
            languageLocale =  Locale.getDefault().getLanguage();
            countryLocale = AppUtils.getLocaleTag();
            isDeviceLocaleSelected = true;
        }

        Logger.info(TAG, "languageLocale: " + languageLocale + "countryLocale: " + countryLocale + " shouldCallDefaultLocale :  "+ isDeviceLocaleSelected);

        // The values are saved before setAppLocale. getCountryFromLocale receives the preference
        // store, so the just-saved locale is already in place when it runs.
        settings.setBoolean(PrefKey.IS_DEVICE_LOCALE_ACTIVE, isDeviceLocaleSelected, true);
        settings.storeString(PrefKey.CURRENT_ACTIVE_LOCALE, languageLocale, true);
        settings.storeString(PrefKey.CURRENT_ACTIVE_LOCALE_IN_STANDARD_FORMAT, countryLocale, true);

        DenominationManager denominationManager = Injector.get(DenominationManager.class);
        denominationManager.checkNonSponsoredAndRefresh(false);

        AppUtils.setAppLocale(languageLocale, AppUtils.getCountryFromLocale(settings), getActivity());

        // A local fetched afresh, not the vpnManager field; the field and the local refer to
        // whatever the Injector returns.
        MetaDataManager vpnManager = Injector.get(MetaDataManager.class);
        vpnManager.setEnabled(true);
        vpnManager.setListener(null);
    }

    /**
     * Only two brand cases replace the layout's default text; every other brand keeps it.
     * platformByText is made visible only in the MOBIFONEGO case.
     */
    private void setBrandLabels()
    {
        switch (BrandConfig.getBrand()) {

            case MOBIFONEGO:
                brandNameText.setText("MobileCarrier");
                brandUrlText.setText("www.mobilecarrier.example");
                platformByText.setVisibility(View.VISIBLE);
                break;
            case VODACOM_DATAPASS:
                brandNameText.setText("PlatformVendor");
                brandUrlText.setText("www.platformvendor.example");
                break;
            default:
                break;
        }
    }

    /**
     * In non-development builds the debug section is always hidden and none of the debug boxes are
     * restored. In development builds the section shows only after handleVersionTap has unlocked
     * it.
     */
    private void updateDevelopmentSettings() {
        if(getResources().getBoolean(R.bool.is_development))
        {
            if (settings.getBooleanValue(PrefKey.SETTING_AREA_UNLOCKED, true)) {
                debugSettingsLayout.setVisibility(View.VISIBLE);
            } else {
                debugSettingsLayout.setVisibility(View.GONE);
            }
            // Each debug checkbox is restored here. Because this also runs from refreshSettings,
            // after listeners exist, a restored value that differs from the current state triggers
            // checkChangeListener.
            addViaHeaderCheck.setChecked(settings.getBooleanValue(PreferenceHelper.PrefKey.APP_ADD_VIA_HEADER, true));
            checkForceEligible.setChecked(settings.getBooleanValue(PreferenceHelper.PrefKey.IS_APP_FORCE_ELIGIBLE, true));
            shouldConsiderOperatorCheck.setChecked(settings.getBooleanValue(PreferenceHelper.PrefKey.SHOULD_CONSIDER_OPERATOR_ID, true));
            locationRestrictionCheck.setChecked(settings.getBooleanValue(PreferenceHelper.PrefKey.ENABLE_LOCATION_SETTINGS, true));
            useProductionServerCheck.setChecked(settings.getBooleanValue(PreferenceHelper.PrefKey.IS_PRODUCTION, true));
            showAllRewardsCheck.setChecked(settings.getBooleanValue(PreferenceHelper.PrefKey.SHOW_ALL_REWARDS, true));
            showUsageMeterCheck.setChecked(settings.getBooleanValue(PreferenceHelper.PrefKey.SHOW_USAGE_METER, true));
        }
        else
        {
            debugSettingsLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Sends a single setVpnIp entry through VpnBase.setVpnConfigs and hands back its RequestResult
     * for the caller to check. applyVpnPort and applyVpnSecret follow the same pattern with their
     * own keys.
     */
    final RequestResult applyVpnIp(String vpnIp) {
        Map<String, String> params = new HashMap<>();
        params.put("setVpnIp", vpnIp);
        RequestResult result = VpnBase.setVpnConfigs(params);
        return result;
    }

    /**
     * Short toast on the captured activity; it needs onViewCreated to have set activity first.
     */
    final void showMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    final RequestResult applyVpnPort(String vpnPort) {
        Map<String, String> params = new HashMap<>();
        params.put("setVpnPort", vpnPort);
        RequestResult result = VpnBase.setVpnConfigs(params);
        return result;

    }

    final RequestResult applyVpnSecret(String vpnSecret) {
        Map<String, String> params = new HashMap<>();
        params.put("setVpnSecret", vpnSecret);
        RequestResult result = VpnBase.setVpnConfigs(params);
        return result;
    }

    /**
     * Refreshes location-dependent data: highlights through fetchHighlights only when
     * BrandConfig.isRoamfree() is true, and weather updates for every brand.
     */
    final void reconnectVpn() {
        if(BrandConfig.isRoamfree()) {
            TriposoManager.getInstance().fetchHighlights();
        }
        WeatherManager.getInstance().refreshWeatherUpdates();
    }

    /**
     * Acts only when the SDK reports sponsorship eligibility. It disconnects through VpnBase, then
     * calls the host's connectOrDisconnectVpn, which requires the activity to be a
     * VpnBaseActivity.
     */
    final void stopVpnIfConnected() {
        if(sdk.isEligibleForSponsorship()) {
            VpnBase.disconnectVpn();
            VpnBaseActivity vpnActivity = (VpnBaseActivity)activity;
            vpnActivity.connectOrDisconnectVpn();
        }
    }

    /**
     * Pushes a single profile entry, Identity set to the stored APP_USER_ID, through
     * MetricsTracker.pushProfileData.
     */
    final void reportIdentity() {
        MetricsTracker metricsTracker = Injector.get(MetricsTracker.class);
        Map<String, Object> profileData = new HashMap<String, Object>();
        profileData.put("Identity", settings.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID,true));
        metricsTracker.pushProfileData(profileData);
    }

    /**
     * The device-locale flag takes precedence over the stored language code. If the stored code
     * matches none of the five languages, the group is left unchecked. The caller runs this before
     * attaching RadioChangeListener.
     */
    private void selectLocaleRadio()
    {
        if(settings.getBooleanValue(PrefKey.IS_DEVICE_LOCALE_ACTIVE, true))
        {
            localeRadioGroup.check(R.id.device_locale_rb);
        }
        else if(settings.getStringValue(PreferenceHelper.PrefKey.CURRENT_ACTIVE_LOCALE, true).equals(AppUtils.LocaleCode.en.toString()))
        {
            localeRadioGroup.check(R.id.english_rb);
        }
        else if(settings.getStringValue(PreferenceHelper.PrefKey.CURRENT_ACTIVE_LOCALE, true).equals(AppUtils.LocaleCode.in.toString()))
        {
            localeRadioGroup.check(R.id.indonesian_rb);
        }
        else if(settings.getStringValue(PreferenceHelper.PrefKey.CURRENT_ACTIVE_LOCALE, true).equals(AppUtils.LocaleCode.ms.toString()))
        {
            localeRadioGroup.check(R.id.malay_rb);
        }
        else if(settings.getStringValue(PreferenceHelper.PrefKey.CURRENT_ACTIVE_LOCALE, true).equals(AppUtils.LocaleCode.es.toString()))
        {
            localeRadioGroup.check(R.id.espanol_rb);
        }
        else if(settings.getStringValue(PreferenceHelper.PrefKey.CURRENT_ACTIVE_LOCALE, true).equals(AppUtils.LocaleCode.vi.toString()))
        {
            localeRadioGroup.check(R.id.vietnam_rb);
        }
    }



    /**
     * vpnTextLayout is shown only when the catalog is not waiting on eligibility and either
     * IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE or IS_APP_FORCE_ELIGIBLE is set. Visibility is changed
     * only when it differs from the current state. onComplete calls this after initialization.
     */
    private void updateRoamingVisibility() {
        if(!catalogManager.isEligibilityPending()
                && (settings.getBooleanValue(PrefKey.IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE)
                || settings.getBooleanValue(PrefKey.IS_APP_FORCE_ELIGIBLE))) {
            if (vpnTextLayout.getVisibility() == View.GONE) {
                vpnTextLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (vpnTextLayout.getVisibility() == View.VISIBLE) {
                vpnTextLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The rate row is hidden exactly when BrandConfig.isNotMobifonego() returns false.
     */
    private void hideRateFreewayIfUnavailable()
    {
        if(!BrandConfig.isNotMobifonego())
            rateFreewayLayout.setVisibility(View.GONE);
    }

    /**
     * The four listed brands lose the help row; the others keep it.
     */
    private void hideHelpForBrand()
    {
        switch (BrandConfig.getBrand()) {
            case MYDATA:
            case ZRONET:
            case MOBIFONEGO:
            case VODACOM_DATAPASS:
                helpLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Five brands lose the request-app row, one more than hideHelpForBrand, since ROAMFREE is
     * included here.
     */
    private void hideRequestAppForBrand()
    {
        switch (BrandConfig.getBrand()) {
            case MYDATA:
            case ZRONET:
            case MOBIFONEGO:
            case ROAMFREE:
            case VODACOM_DATAPASS:
                requestAppLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * The stored DATA_LIMIT_SELECTION integer indexes SdkConfig.actions, so a value outside that
     * array throws ArrayIndexOutOfBoundsException. Each listener is attached after its widget is
     * restored, so restoring does not fire it. The radio group is shown only while notifications
     * are enabled.
     */
    private void setupDataLimitNotifications() {
        boolean isDataLimitNotificationEnabled = settings.getBooleanValue(PreferenceHelper.PrefKey.ENABLE_DATA_LIMIT_NOTIFICATIONS, true);
        dataNotificationsSwitch.setChecked(isDataLimitNotificationEnabled);
        if(isDataLimitNotificationEnabled) {
            dataNotificationsRadioGroup.setVisibility(View.VISIBLE);
        } else {
            dataNotificationsRadioGroup.setVisibility(View.GONE);
        }
        dataNotificationsSwitch.setOnCheckedChangeListener(checkChangeListener);
        int triggerPoint = settings.getInt(PrefKey.DATA_LIMIT_SELECTION, true);
        // Only the three percentage actions select a radio; any other action leaves the group's
        // checked state as it was.
        switch (SdkConfig.actions[triggerPoint]) {
            case FIFTY_PERCENT:
                dataNotificationsRadioGroup.check(R.id.rb_fifty_percent);
                break;
            case NINETY_PERCENT:
                dataNotificationsRadioGroup.check(R.id.rb_ninety_percent);
                break;
            case HUNDRED_PERCENT:
                dataNotificationsRadioGroup.check(R.id.rb_hundered_percent);
                break;
        }
        dataNotificationsRadioGroup.setOnCheckedChangeListener(new DataLimitRadioListener(this));
    }

    /**
     * Created when the fragment is constructed, on the thread that builds it, and used only to
     * delay ResetStateRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Counts taps since the last unlock toggle; handleVersionTap sets it back to 0 on the tenth
     * tap.
     */
    int versionTapCount = 0;

    /**
     * Supplied by the subclass and called once per setClickListeners, so each view creation gets a
     * fresh listener for the navigation rows and proxy buttons.
     */
    protected abstract View.OnClickListener createClickListener();



    /**
     * The first tap in a burst posts a ResetStateRunnable after 5000 ms and sets resetPending.
     * When the count reaches exactly 10, the SETTING_AREA_UNLOCKED flag and the debug section's
     * visibility flip, and the counter and flag reset. For example, ten taps on a locked screen
     * store true and show the section; ten more lock it again.
     */
    final void handleVersionTap() {

        if (false == resetPending) {
            resetPending = true;
            handler.postDelayed(new ResetStateRunnable(this), 5000);
        }


        ++versionTapCount;

        // Equality, not greater-than, so the toggle fires once per ten taps, and the reset to 0
        // starts the next count.
        if (10 == versionTapCount) {
            if (settings.getBooleanValue(PrefKey.SETTING_AREA_UNLOCKED,true)) {
                settings.setBoolean(PrefKey.SETTING_AREA_UNLOCKED, false,true);
                debugSettingsLayout.setVisibility(View.GONE);
            } else {
                settings.setBoolean(PrefKey.SETTING_AREA_UNLOCKED, true,true);
                debugSettingsLayout.setVisibility(View.VISIBLE);
            }
            versionTapCount = 0;
            resetPending = false;
        }
    }

    /* Returns false for brands that hide the company name labels, true otherwise */
    private boolean isStandardBrand() {

        boolean isStandard;

        switch (BrandConfig.getBrand()) {

            case VODACOM_DATAPASS:
            case ROAMFREE:
                isStandard = false;
                break;

            default:
                isStandard = true;
                break;
        }

        return isStandard;
    }

    /**
     * optString returns an empty string for a missing key, and only non-empty values overwrite the
     * edit texts, so the fields keep their current text for absent keys. Malformed stored JSON is
     * caught and leaves all fields unchanged.
     */
    final void restoreCustomLocationFields() {
        JSONObject object;
        String customLocationDetail = settings.getStringValue(PrefKey.CUSTOM_LOCATION_DETAIL, true);
        if(!TextUtils.isEmpty(customLocationDetail)){
            try {
                object = new JSONObject(customLocationDetail);
                String countryName = object.optString("countryName");
                String cityName = object.optString("cityName");
                String latitude = object.optString("latitude");
                String longitude = object.optString("longitude");
                String countryCode = object.optString("countryCode");
                if(!TextUtils.isEmpty(cityName))cityEdit.setText(cityName);
                if(!TextUtils.isEmpty(countryName))countryEdit.setText(countryName);
                if(!TextUtils.isEmpty(latitude)) latitudeEdit.setText(latitude);
                if(!TextUtils.isEmpty(longitude)) longitudeEdit.setText(longitude);
                if(!TextUtils.isEmpty(countryCode)) countryCodeEdit.setText(countryCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Precedence: the two WeatherManager test-number checks override the stored preference, then
     * current, constant and custom are matched ignoring case. The custom layout is hidden first
     * and shown again only for custom. The custom radio is checked and its fields filled only when
     * custom details exist.
     */
    final void restoreLocationSelection() {
        String locationPreference = settings.getStringValue(PrefKey.LOCATION_PREFERENCE, true);
        customLocationLayout.setVisibility(View.GONE);
        if(WeatherManager.getInstance().isTestPhoneNumber182()){
            currentLocationRadio.setChecked(true);
        }else if(WeatherManager.getInstance().isTestPhoneNumber183()){
            constantLocationRadio.setChecked(true);
        }else if("current".equalsIgnoreCase(locationPreference)){
            currentLocationRadio.setChecked(true);
        }else if("constant".equalsIgnoreCase(locationPreference)){
            constantLocationRadio.setChecked(true);
        }else if("custom".equalsIgnoreCase(locationPreference)){
            customLocationLayout.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(settings.getStringValue(PrefKey.CUSTOM_LOCATION_DETAIL, true))){
                customLocationRadio.setChecked(false);
            }else{
                customLocationRadio.setChecked(true);
                restoreCustomLocationFields();
            }
        }
    }



    /**
     * ZRONET, VODACOM_DATAPASS and ROAMFREE hide the whole locale row. MOBIFONEGO keeps it but
     * hides three language radios. MYDATA and any other brand show every option.
     */
    private void hideLocaleOptionsForBrand()
    {
        switch (BrandConfig.getBrand()) {
            case MYDATA:
                break;

            case ZRONET:
            case VODACOM_DATAPASS:
            case ROAMFREE:
                localeLayout.setVisibility(View.GONE);
                break;

            case MOBIFONEGO:
                  ((AppCompatRadioButton) localeRadioGroup.findViewById(R.id.indonesian_rb)).setVisibility(View.GONE);
                  ((AppCompatRadioButton) localeRadioGroup.findViewById(R.id.malay_rb)).setVisibility(View.GONE);
                  ((AppCompatRadioButton) localeRadioGroup.findViewById(R.id.espanol_rb)).setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Set to true only at the end of onViewCreated; onComplete checks it before touching any view.
     */
    private boolean initialized;

    /**
     * After initialization, it updates roaming visibility, may disconnect a connected VPN, and
     * refreshes the offer list.
     */
    @Override
    public void onComplete(boolean isCatalogChanged) {
        if(initialized) {
            updateRoamingVisibility();

            if(VpnState.CONNECTED == VpnBase.getVpnState()) {
                boolean autoConnect = settings.getBooleanValue(PrefKey.AUTO_CONNECT_VPN, true);
                // Disconnects when auto-connect is off, or when the catalog did not change and
                // either the ROAMFREE brand is active or weather is unsupported. For example,
                // auto-connect on with isCatalogChanged true keeps the VPN up, while auto-connect
                // on, no change and weather unsupported disconnects it.
                if(!autoConnect || (!isCatalogChanged && (BrandConfig.isRoamfree() || !WeatherManager.getInstance().isWeatherSupported()))) {
                    if(autoConnect) {
                        Logger.info(TAG, "no offer in active list and vpn is connected so disconnecting vpn");
                    } else {
                        Logger.info(TAG, "FreeData mode is off and vpn is connected so disconnecting vpn");
                    }
                    VpnBase.disconnectVpn();
                }
            }
            refreshOfferList();
        }
    }

    /**
     * The smart-load row is shown only for a non-null state whose getType() is 0 while
     * AppUtils.isSmartNetwork() is true; otherwise, including for a null state, it is hidden.
     */
    public void onNetworkStateChanged(NetworkStateListener.NetworkState state) {
        if(state != null && state.getType() == 0 && AppUtils.isSmartNetwork()) {
            smartLoadLayout.setVisibility(View.VISIBLE);
        } else {
            smartLoadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the action ignoring case and passes the state extra straight to updateVpnState,
     * which matches it against VpnState names.
     */
    class VpnStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.meltario.freeway.android.vpn_state.mobifonego")) {
                String state = intent.getStringExtra("state");
                updateVpnState(state);
            }
        }

    }

    @Override
    public void onResult(MpccActivationHandler.MpccResponse mpccResponse) {
        // The null check covers a result that arrives between onCreateView, where the listener is
        // registered, and onViewCreated, where dataPackLayout is bound.
        if(dataPackLayout!=null) {
            boolean isMPCCActivated = MpccActivationHandler.getInstance().isMpccActivated();
            dataPackLayout.setVisibility(isMPCCActivated ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clears the host's cancel listener, then reverts launchServiceSwitch. The listener is
     * detached during the revert so undoing the toggle does not start another VPN request.
     */
    @Override
    public void onVpnCancelled() {
        VpnBaseActivity vpnActivity = (VpnBaseActivity)activity;
        vpnActivity.setCancelListener(null);
        if(autoConnectEnabled) {
            launchServiceSwitch.setOnCheckedChangeListener(null);
            launchServiceSwitch.setChecked(!launchServiceSwitch.isChecked());
            launchServiceSwitch.setOnCheckedChangeListener(checkChangeListener);
        }
    }

    /**
     * Events from this callback are ignored.
     */
    @Override
    public void onEvent(int errorCode, String errorText, String error) {
    }

    /**
     * Returns early when per-app VPN is disabled. The list shows only while AUTO_CONNECT_VPN is
     * on. The catalog's offers are copied into a new map, so removing key 11111 leaves the
     * snapshot untouched. Height is 55 dp per item up to four items, otherwise a fixed 215 dp: 3
     * items give 165 dp, 6 give 215 dp, 0 give 0.
     */
    public void refreshOfferList() {
        if (!PerAppVpnStateChecker.getInstance().isVpnEnabled()) {
            return;
        }
        boolean isVpnOn = settings.getBooleanValue(PreferenceHelper.PrefKey.AUTO_CONNECT_VPN);
        vpnListRecyclerView.setVisibility(isVpnOn ? View.VISIBLE : View.GONE);
        if (!isVpnOn) {
            return;
        }
        if(isVpnOn) {
            Map<Integer, CatalogData.Content> catalogMap = new HashMap<>();
            catalogMap.putAll(catalogManager.buildStateSnapshot().offerById);

            if(catalogMap.containsKey(11111)) {
                catalogMap.remove(11111);
            }

            if (vpnListAdapter == null) {
                vpnListAdapter = PerAppVpnListAdapter.getInstance();
                vpnListAdapter.setApps(catalogMap);
                vpnListRecyclerView.setAdapter(vpnListAdapter);
            } else {
                vpnListAdapter.setApps(catalogMap);
            }

            // This can run from onComplete after the fragment is detached, so sizing is skipped
            // when there is no activity or the fragment is not added.
            if(getActivity()!= null && isAdded()) {
                int size = catalogMap.size();
                // at most 215dp, otherwise 55dp per item
                int calculatedHeight = AppUtils.dpToPx(size > 4 ? 215.0F : size * 55, getActivity());

                ViewGroup.LayoutParams params = vpnListRecyclerView.getLayoutParams();
                params.height = calculatedHeight;
                vpnListRecyclerView.setLayoutParams(params);
            }
        }
    }

    /**
     * Repeats the sign-in row setup from onViewCreated and reloads the debug settings, so it must
     * only be called after the views are bound.
     */
    public void refreshSettings() {
        if(settings.getBooleanValue(PreferenceHelper.PrefKey.IS_TRIAL_USER, true)) {
            changePasswordLayout.setVisibility(View.GONE);
            signOutText.setText("register" +" or Sign In");
            signOutIcon.setImageResource(R.drawable.ic_sign_out);
        } else {
            changePasswordLayout.setVisibility(View.GONE);
            signOutText.setText(R.string.log_out);
            signOutRowText.setText(R.string.log_out);
            signOutIcon.setImageResource(R.drawable.ic_sign_out);
        }
        updateDevelopmentSettings();
    }

    /**
     * Shows a progress dialog, then posts the reset with the stored auth token. ResetDataCallback
     * receives this fragment, a new Handler and the host's dialog manager. The host must be a
     * BaseActivity. An InterruptedException is only printed.
     */
    public void resetSettings() {
        final DialogHelper dialogManager = ((BaseActivity)activity).dialogManager;
        final String authToken = settings.getStringValue(PrefKey.APP_AUTH_TOKEN, true);
        try {
            dialogManager.showProgressDialog(getResources().getString(R.string.dialog_header_alert), getResources().getString(R.string.dialog_laucher_activity_loading_message), 550);
            WebApiClient.postReset(new ResetDataCallback(this, new Handler(), ((BaseActivity) activity).dialogManager, activity, false, dialogManager), authToken, new WebApiClient.RequestConfig(settings, false, false), true);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the checked radio to a stored code and a carrier override: the rb_simulate_att radio
     * stores 1, rb_simulate_orange 2 and rb_simulate_t_mobile 3. If no radio matches, both keep
     * their previous values. The override's ordinal reaches the SDK only when it is initialized;
     * otherwise an SDK-not-initialized toast is shown.
     */
    protected void applySimulationNetwork() {
        int selectedNetwork = simulationRadioGroup.getCheckedRadioButtonId();
        if (selectedNetwork == R.id.rb_simulate_att) {
            settings.setInt(PrefKey.SIMULATE_NETWORK_NAME, 1, true);
            OperatorUtils.setCarrierOverride(OperatorUtils.CarrierType.ATT);
        } else if (selectedNetwork == R.id.rb_simulate_orange) {
            settings.setInt(PrefKey.SIMULATE_NETWORK_NAME, 2, true);
            OperatorUtils.setCarrierOverride(OperatorUtils.CarrierType.ORANGE);
        } else if (selectedNetwork == R.id.rb_simulate_t_mobile) {
            settings.setInt(PrefKey.SIMULATE_NETWORK_NAME, 3, true);
            OperatorUtils.setCarrierOverride(OperatorUtils.CarrierType.TMOBILE);
        }

        if (sdk.isSdkInitialized()) {
            sdk.setSimulatedNetwork(OperatorUtils.getCarrierOverride().ordinal());
            vpnManager.setListener(null);
        } else {
            showMessage(getResources().getString(R.string.sdk_not_initialize));
        }
    }

    /**
     * Only the MYDATA case acts. The break inside the if leaves the switch, so an unregistered
     * user gets the log-in label and icon with the number hidden, while a registered user gets the
     * number and the log-out label.
     */
    public void refreshRegistrationState() {
        switch (BrandConfig.getBrand()) {
            case MYDATA:
                if (!settings.getBooleanValue(PrefKey.IS_REGISTRATION_DONE, true)) {
                    signOutText.setText(AppUtils.getStringResource(R.string.log_in));
                    loggedInNumberText.setVisibility(View.GONE);
                    loggedInText.setVisibility(View.GONE);
                    signOutIcon.setImageResource(R.drawable.friend_invitation_icon);
                    break;
                }
                String formattedMdn = AppUtils.getStringResource(R.string.plus_symbol) + settings.getString(PreferenceHelper.PrefKey.COUNTRY_CODE)+AppUtils.getStringResource(R.string.space)+settings.getString(PreferenceHelper.PrefKey.PHONE_NUMBER);
                loggedInNumberText.setText(formattedMdn);
                loggedInNumberText.setVisibility(View.VISIBLE);
                loggedInText.setVisibility(View.VISIBLE);
                signOutText.setText(R.string.log_out);
                signOutIcon.setImageResource(R.drawable.ic_sign_out);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the roaming and location widgets. The roaming box reflects whether weather is
     * supported. A test phone number hides both sections; otherwise the roaming section is always
     * shown and the location section only when weather is supported. LocationRadioListener is
     * attached after restoreLocationSelection, so restoring the selection does not fire it.
     */
    private void initRoamingViews(View view) {
        roamingSection= (RelativeLayout) view.findViewById(R.id.roaming_section);
        enableRoamingCheck = (CheckBox) view.findViewById(R.id.enable_roaming);
        locationRadioGroup = (RadioGroup) view.findViewById(R.id.location_radio_group);
        currentLocationRadio = (RadioButton) view.findViewById(R.id.current_location);
        constantLocationRadio = (RadioButton) view.findViewById(R.id.constant_location);
        customLocationRadio = (RadioButton) view.findViewById(R.id.use_custom_location);
        cityEdit =  (EditText) view.findViewById(R.id.enter_city_location);
        countryEdit = (EditText) view.findViewById(R.id.enter_country_location);
        latitudeEdit =  (EditText) view.findViewById(R.id.enter_latitude_location);
        longitudeEdit =  (EditText) view.findViewById(R.id.enter_logitude_location);
        countryCodeEdit =  (EditText) view.findViewById(R.id.enter_country_code_location);
        customLocationLayout = (RelativeLayout) view.findViewById(R.id.customLocationRl);
        locationSectionLayout = (RelativeLayout) view.findViewById(R.id.location_section);
        saveCustomLocationButton =(Button)view.findViewById(R.id.save_custom_location);

        boolean isTestPhoneNumber = WeatherManager.getInstance().isTestPhoneNumber();
        boolean value = WeatherManager.getInstance().isWeatherSupported();
        enableRoamingCheck.setChecked(value);
        // This early show is overridden by the final branch below, which sets both sections'
        // visibility in every case.
        if(!isTestPhoneNumber ) {
            roamingSection.setVisibility(View.VISIBLE);
        }
        restoreLocationSelection();
        locationRadioGroup.setOnCheckedChangeListener(localeChangeListener);

        if(isTestPhoneNumber) {
            roamingSection.setVisibility(View.GONE);
            locationSectionLayout.setVisibility(View.GONE);
        } else {
            if(value) {
                locationSectionLayout.setVisibility(View.VISIBLE);
                roamingSection.setVisibility(View.VISIBLE);
            } else {
                locationSectionLayout.setVisibility(View.GONE);
                roamingSection.setVisibility(View.VISIBLE);
            }
        }
        saveCustomLocationButton.setOnClickListener(clickListener);
        enableRoamingCheck.setOnCheckedChangeListener(checkChangeListener);
    }

    /**
     * Applies NetworkUtils.bodyTypeface to each listed id. Every id cast here must exist in
     * fragment_settings_revised with a compatible widget type, because findViewById returns null
     * for a missing id and the call then throws a NullPointerException.
     */
    private void applyFonts(View view) {
        ((TextView) view.findViewById(R.id.tv1)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.tv2)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.policies_text)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.help_text_view)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.contact_text_view)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.vpn_status)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.tv_auto_connect)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.reset_text_view)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.tv6)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.tv7)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.tv8)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.tv9)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.tv10)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.tv11)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.tv12)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.platform_by_meltario_tv)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.logged_in_tv)).setTypeface(NetworkUtils.bodyTypeface);
        ((RadioButton) view.findViewById(R.id.rb_simulate_att)).setTypeface(NetworkUtils.bodyTypeface);
        ((RadioButton) view.findViewById(R.id.rb_simulate_orange)).setTypeface(NetworkUtils.bodyTypeface);
        ((RadioButton) view.findViewById(R.id.rb_simulate_t_mobile)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.tv_server_domain_text)).setTypeface(NetworkUtils.bodyTypeface);
        ((EditText) view.findViewById(R.id.server_ip)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.tv_server_port)).setTypeface(NetworkUtils.bodyTypeface);
        ((EditText) view.findViewById(R.id.server_port)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.tv_server_secret)).setTypeface(NetworkUtils.bodyTypeface);
        ((EditText) view.findViewById(R.id.server_secret)).setTypeface(NetworkUtils.bodyTypeface);
        ((Button) view.findViewById(R.id.save_configuration)).setTypeface(NetworkUtils.bodyTypeface);
        ((CheckBox) view.findViewById(R.id.device_wide_vpn_lollipop_and_above)).setTypeface(NetworkUtils.bodyTypeface);
        ((CheckBox) view.findViewById(R.id.block_non_sponsored_data)).setTypeface(NetworkUtils.bodyTypeface);
        ((CheckBox) view.findViewById(R.id.checkbox_xtf)).setTypeface(NetworkUtils.bodyTypeface);
        ((CheckBox) view.findViewById(R.id.per_app_stats)).setTypeface(NetworkUtils.bodyTypeface);
        ((CheckBox) view.findViewById(R.id.check_force_eligible)).setTypeface(NetworkUtils.bodyTypeface);
        ((CheckBox) view.findViewById(R.id.should_consider_operator_id)).setTypeface(NetworkUtils.bodyTypeface);
        ((CheckBox) view.findViewById(R.id.notify_on_wifi)).setTypeface(NetworkUtils.bodyTypeface);
        ((CheckBox) view.findViewById(R.id.control_offer_notification)).setTypeface(NetworkUtils.bodyTypeface);
        ((CheckBox) view.findViewById(R.id.add_via_Header)).setTypeface(NetworkUtils.bodyTypeface);
        ((CheckBox) view.findViewById(R.id.location_restriction)).setTypeface(NetworkUtils.bodyTypeface);
        ((CheckBox) view.findViewById(R.id.use_production_server)).setTypeface(NetworkUtils.bodyTypeface);
        ((CheckBox) view.findViewById(R.id.show_all_rewards)).setTypeface(NetworkUtils.bodyTypeface);
        ((CheckBox) view.findViewById(R.id.show_usage_meter)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) view.findViewById(R.id.network_type)).setTypeface(NetworkUtils.bodyTypeface);
        ((EditText) view.findViewById(R.id.att_proxy)).setTypeface(NetworkUtils.bodyTypeface);
        ((EditText) view.findViewById(R.id.att_proxy_port)).setTypeface(NetworkUtils.bodyTypeface);
        ((Button) view.findViewById(R.id.set_meltario_proxy)).setTypeface(NetworkUtils.bodyTypeface);
        ((EditText) view.findViewById(R.id.meltario_proxy)).setTypeface(NetworkUtils.bodyTypeface);
        ((EditText) view.findViewById(R.id.meltario_proxy_port)).setTypeface(NetworkUtils.bodyTypeface);
        ((Button) view.findViewById(R.id.set_att_proxy)).setTypeface(NetworkUtils.bodyTypeface);
        loggedInNumberText.setTypeface(NetworkUtils.bodyTypeface);
        versionNumberText.setTypeface(NetworkUtils.bodyTypeface);
        simulationText.setTypeface(NetworkUtils.bodyTypeface);
        signOutText.setTypeface(NetworkUtils.bodyTypeface);
        englishRadio.setTypeface(NetworkUtils.bodyTypeface);
        indonesianRadio.setTypeface(NetworkUtils.bodyTypeface);
        malayRadio.setTypeface(NetworkUtils.bodyTypeface);
        spanishRadio.setTypeface(NetworkUtils.bodyTypeface);
        deviceLocaleRadio.setTypeface(NetworkUtils.bodyTypeface);
        // The company labels get the typeface only when they are visible; when hidden they keep
        // the layout's font.
        if (companyNameVisible) {
            label10Text.setTypeface(NetworkUtils.bodyTypeface);
            label11Text.setTypeface(NetworkUtils.bodyTypeface);
            label12Text.setTypeface(NetworkUtils.bodyTypeface);
        }
        ((TextView) view.findViewById(R.id.locale_text)).setTypeface(NetworkUtils.bodyTypeface);
    }

    /**
     * Navigation rows and the two proxy buttons get the subclass listener; toggles get
     * checkChangeListener. The device-wide box gets it only when synced, and autoTurnOnVpnSwitch
     * only when autoConnectEnabled.
     */
    private void setClickListeners() {
        View.OnClickListener listener = createClickListener();
        rateFreewayLayout.setOnClickListener(listener);
        helpLayout.setOnClickListener(listener);
        contactLayout.setOnClickListener(listener);
        policiesLayout.setOnClickListener(listener);
        requestAppLayout.setOnClickListener(listener);
        resetDataUsageLayout.setOnClickListener(listener);
        signOutLayout.setOnClickListener(listener);
        resetLayout.setOnClickListener(listener);
        changePasswordLayout.setOnClickListener(listener);
        localeLayout.setOnClickListener(listener);
        dataPackLayout.setOnClickListener(listener);
        aboutLayout.setOnClickListener(listener);
        smartLoadLayout.setOnClickListener(listener);
        helpButtonLayout.setOnClickListener(listener);
        signOutRowLayout.setOnClickListener(listener);
        roamfreeButtonPoliciesLayout.setOnClickListener(listener);
        if (isSynced()) {
            deviceWideVpnCheck.setOnCheckedChangeListener(checkChangeListener);
        }
        blockNonSponsoredCheck.setOnCheckedChangeListener(checkChangeListener);
        perAppStatsCheck.setOnCheckedChangeListener(checkChangeListener);
        if(autoConnectEnabled) {
            autoTurnOnVpnSwitch.setOnCheckedChangeListener(checkChangeListener);
        }
        showAllRewardsCheck.setOnCheckedChangeListener(checkChangeListener);
        showUsageMeterCheck.setOnCheckedChangeListener(checkChangeListener);
        launchServiceSwitch.setOnCheckedChangeListener(checkChangeListener);
        locationRestrictionCheck.setOnCheckedChangeListener(checkChangeListener);
        addViaHeaderCheck.setOnCheckedChangeListener(checkChangeListener);
        useProductionServerCheck.setOnCheckedChangeListener(checkChangeListener);
        checkForceEligible.setOnCheckedChangeListener(checkChangeListener);
        shouldConsiderOperatorCheck.setOnCheckedChangeListener(checkChangeListener);
        notifyOnWifiCheck.setOnCheckedChangeListener(checkChangeListener);
        controlOfferCheck.setOnCheckedChangeListener(checkChangeListener);
        setAttProxyButton.setOnClickListener(listener);
        setMeltarioProxyButton.setOnClickListener(listener);
    }


    /**
     * Converts the current enum to its name so the same string path as broadcast updates is used.
     */
    private void refreshVpnStatus() {
        updateVpnState(VpnBase.getVpnState().name());
    }

    /**
     * The listener is detached while the switch is updated by code. CONNECTED gives enabled and
     * checked; DELETED, IDLE or FAILED give enabled and unchecked; any other state disables the
     * switch and keeps its checked state. Nothing happens unless autoConnectEnabled is true.
     */
    public void updateVpnState(String status) {
        if(autoConnectEnabled) {
            launchServiceSwitch.setOnCheckedChangeListener(null);

            if(status.equalsIgnoreCase(VpnState.CONNECTED.name())) {
                launchServiceSwitch.setEnabled(true);
                launchServiceSwitch.setChecked(true);
            } else if(status.equalsIgnoreCase(VpnState.DELETED.name()) || status.equalsIgnoreCase(VpnState.IDLE.name())) {
                launchServiceSwitch.setEnabled(true);
                launchServiceSwitch.setChecked(false);
            } else if(status.equalsIgnoreCase(VpnState.FAILED.name())) {
                launchServiceSwitch.setEnabled(true);
                launchServiceSwitch.setChecked(false);
            } else {
                launchServiceSwitch.setEnabled(false);
            }
            launchServiceSwitch.setOnCheckedChangeListener(checkChangeListener);
        }
    }

    /**
     * Stores the flag and sends it to VpnBase as the string true or false under
     * perAppMetaDataActiveStatus, so the preference and the VPN side stay in step.
     */
    final void setPerAppMetaData(boolean isChecked) {
        settings.setBoolean(PreferenceHelper.PrefKey.IS_PER_APP_META_DATA, isChecked, true);
        Map<String, String> params = new HashMap<>();
        params.put("perAppMetaDataActiveStatus", String.valueOf(isChecked));
        VpnBase.setPreferenceValues(params);
    }

    /**
     * Initialized at construction, so onCreate can register with it before any lifecycle method
     * assigns fields.
     */
    final CatalogManager catalogManager = Injector.get(CatalogManager.class);

    private final ConfigParamController configParams = Injector.get(ConfigParamController.class);

    /**
     * Despite its field name, this listener is attached to locationRadioGroup in initRoamingViews.
     */
    private RadioGroup.OnCheckedChangeListener localeChangeListener = new LocationRadioListener(this);

    /**
     * Both listeners are built once per fragment instance and shared by many widgets, so they must
     * tell widgets apart themselves.
     */
    private final View.OnClickListener clickListener = new SettingsClickListener(this);
    final CompoundButton.OnCheckedChangeListener checkChangeListener = new SettingsSwitchListener(this);

    CatalogManager.RefreshListener vpnStateListener = new ConnectionListener(this);

}
