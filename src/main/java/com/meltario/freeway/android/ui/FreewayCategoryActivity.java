package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import app.resources.ResourceIds;
import vms.com.vn.mobifonego.R;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.adapter.CategoryListAdapter;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.home.tabs.RoamFreeCategoryListFragment;
import com.meltario.freeway.android.ui.everything.FlyoutContainerLayout;
import com.meltario.freeway.android.ui.fragments.CategoryListFragment;
import com.meltario.freeway.android.ui.fragments.OffersListFragment;
import com.meltario.freeway.android.ui.fragments.PhoneSettingsFragment;
import com.meltario.freeway.android.ui.settings.BaseSettingsFragment;
import com.meltario.freeway.android.vpn.ui.VpnBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen, opened by the launcher through action
 * com.meltario.sponsered.open.freeway.category_freeway_2.0.mobifonego. The offer lists
 * (CategoryListFragment, or RoamFreeCategoryListFragment for ROAMFREE) sit under a bar with the
 * category drop-down, the search field, the invite icon and the settings button; the settings
 * pane slides in from the right of the FlyoutContainerLayout.
 */
public class FreewayCategoryActivity extends VpnBaseActivity {

    private static final int DIALOG_ID_BONUS_MESSAGE = 527;

    ListPopupWindow categoryDropdown;
    /**
     * True while the offer tabs are locked; the category drop-down and the search button then do
     * nothing.
     */
    boolean searchActive;
    BaseSettingsFragment settingsFragment;
    View fader;
    boolean rightPaneVisible;
    FlyoutContainerLayout flyoutLayout;
    EditText searchEditText;
    ImageView searchButton;
    Dialog vpnConfirmDialog;
    OffersListFragment categoryGridFragment;

    private CategoryListAdapter categoryAdapter;
    private final List<CatalogData.Category> categories = new ArrayList<>();
    private TextView categoryNameText;
    private UsageAccessDialog usageAccessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freeway_category);

        flyoutLayout = (FlyoutContainerLayout) findViewById(R.id.flyout_layout);
        fader = findViewById(R.id.fader);
        searchEditText = (EditText) findViewById(R.id.search_text);
        searchButton = (ImageView) findViewById(R.id.btn_search);
        categoryNameText = (TextView) findViewById(R.id.category_name_text);

        View.OnClickListener clickListener = new CategoryClickListener(this);
        findViewById(R.id.ll_category).setOnClickListener(clickListener);
        findViewById(R.id.invite_friend_icon).setOnClickListener(clickListener);
        findViewById(R.id.btn_right).setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        fader.setOnClickListener(clickListener);
        searchEditText.addTextChangedListener(new FreewayCategorySearchWatcher(this));

        // No category is picked until the user picks one.
        categoryAdapter = new CategoryListAdapter(this, categories);
        categoryAdapter.setSelectedPosition(-1);
        categoryDropdown = new ListPopupWindow(this);
        categoryDropdown.setAdapter(categoryAdapter);
        categoryDropdown.setAnchorView(findViewById(R.id.ll_category));
        categoryDropdown.setWidth(getResources().getDimensionPixelSize(R.dimen.category_dropdown_item_width));
        categoryDropdown.setModal(true);
        categoryDropdown.setOnItemClickListener(new CategoryItemClickListener(this));

        if (savedInstanceState == null) {
            categoryGridFragment = BrandConfig.isRoamfree() ? new RoamFreeCategoryListFragment()
                    : new CategoryListFragment();
            settingsFragment = new PhoneSettingsFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.category_fragment_container, categoryGridFragment)
                    .replace(R.id.settings_pane, settingsFragment)
                    .commit();
        } else {
            categoryGridFragment = (OffersListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.category_fragment_container);
            settingsFragment = (BaseSettingsFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.settings_pane);
        }

        showBonusMessage();
        if (savedInstanceState == null) {
            openRequestedOffer();
        }
    }

    /**
     * A notification or an offer link passes the campaign on to home; its detail screen opens
     * above the lists.
     */
    private void openRequestedOffer() {
        if (getIntent().getIntExtra("campaignId", 0) > 0) {
            Intent intent = new Intent(this, OffersAndRewardDetailActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        }
    }

    /**
     * The bonus message that registration stored is shown once; BonusMessageClickListener clears
     * it.
     */
    private void showBonusMessage() {
        String bonusMessage = featureFlags.getStringValue(PrefKey.MESSAGE_FOR_NEW_REGISTERED_USER_BONUS, true);
        if (!TextUtils.isEmpty(bonusMessage)) {
            dialogManager.showOkDialog(getString(ResourceIds.dialog_fisrt_time_register_bonus_message_title),
                    bonusMessage, DIALOG_ID_BONUS_MESSAGE, new BonusMessageClickListener(this));
        }
    }

    /**
     * Opens the drop-down with the categories of the catalogue as loaded now.
     */
    void showCategoryDropdown() {
        categories.clear();
        categories.addAll(settingsService.getCategoryList());
        categoryAdapter.notifyDataSetChanged();
        categoryDropdown.show();
    }

    /**
     * Picking the selected category again clears the category filter.
     */
    void selectCategory(int position) {
        if (position == categoryAdapter.getSelectedPosition()) {
            clearCategory();
            categoryGridFragment.setCategory("");
        } else {
            CatalogData.Category category = (CatalogData.Category) categoryAdapter.getItem(position);
            categoryAdapter.setSelectedPosition(position);
            categoryAdapter.notifyDataSetChanged();
            categoryNameText.setText(category.getName());
            categoryGridFragment.setCategory(category.getName());
        }
    }

    private void clearCategory() {
        categoryAdapter.setSelectedPosition(-1);
        categoryAdapter.notifyDataSetChanged();
        categoryNameText.setText(R.string.home_all_categories);
    }

    /**
     * Hides the keyboard, then closes and empties the search field on the next turn of the main
     * loop.
     */
    void scheduleSearchReset() {
        hideKeyboard();
        mHandler.post(new SearchResetRunnable(this));
    }

    /**
     * Opens or closes the settings pane, with the fader over the lists while it is open.
     */
    public void toggleRightPane() {
        if (!rightPaneVisible) {
            fader.setVisibility(View.VISIBLE);
            rightPaneVisible = true;
        } else {
            fader.setVisibility(View.GONE);
            rightPaneVisible = false;
        }
        flyoutLayout.movePane(FlyoutContainerLayout.PaneMove.MOVE_RIGHT_PANE);
    }

    @Override
    public void onBackPressed() {
        if (rightPaneVisible) {
            toggleRightPane();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        categoryDropdown.dismiss();
        if (vpnConfirmDialog != null && vpnConfirmDialog.isShowing()) {
            vpnConfirmDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Asks before the system's VPN consent screen; OK starts it (StartActivityClickListener),
     * Cancel reports the refusal (CategoryMenuClickListener).
     */
    @Override
    public void launchForResult(Intent intent, Activity activity, int requestCode) {
        vpnConfirmDialog = new Dialog(activity);
        vpnConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        vpnConfirmDialog.setContentView(R.layout.dialog_confirm_vpn_connect);
        vpnConfirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        vpnConfirmDialog.setCancelable(false);
        vpnConfirmDialog.setCanceledOnTouchOutside(false);
        ((TextView) vpnConfirmDialog.findViewById(R.id.tv_connect_vpn_message))
                .setText(AppUtils.getStringResource(ResourceIds.connect_vpn_confirm_message));
        vpnConfirmDialog.findViewById(R.id.btn_ok).setOnClickListener(new StartActivityClickListener(this, activity, intent));
        vpnConfirmDialog.findViewById(R.id.btn_cancel).setOnClickListener(new CategoryMenuClickListener(this));
        vpnConfirmDialog.show();
    }

    /**
     * The user refused the VPN: the flag is set and the cancel listener (the settings pane's
     * switch) is told.
     */
    void handleVpnDialogCancel() {
        AppUtils.AppFlag.IS_VPN_CONFIRMATION_DIALOG_CANCEL_OPTION_SELECTED.setFlagValue(true);
        afterResume();
    }

    /**
     * The VPN library was ready without a consent screen; home stays open.
     */
    @Override
    public void onComplete() {
    }

    /**
     * The lists report whether their tabs are locked.
     */
    @Override
    public void onVpnStatusChanged(boolean tabsLocked) {
        searchActive = tabsLocked;
    }

    @Override
    public void onVpnPermissionResult(boolean isAlreadyGranted) {
    }

    @Override
    public void onVpnLoadingChanged(boolean change) {
    }

    /**
     * The clear link of the no-results message: drops the category and the search.
     */
    @Override
    public void checkBuildExpiry() {
        clearCategory();
        scheduleSearchReset();
    }

    /**
     * The lists found usage access granted: a usage access prompt still open is closed.
     */
    @Override
    public void onVpnDisconnected() {
        if (usageAccessDialog != null) {
            usageAccessDialog.dismiss();
        }
    }

    /**
     * Usage access is missing where an offer needs it: the prompt is shown.
     */
    @Override
    public void onVpnFailed() {
        if (usageAccessDialog == null) {
            usageAccessDialog = UsageAccessDialog.create(this);
        }
        usageAccessDialog.show();
    }
}
