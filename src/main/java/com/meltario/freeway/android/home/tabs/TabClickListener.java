/*
 * Routes taps on the home tab header: the counter opens top-up, the reward bar jumps to the active
 * tab, the pager containers dismiss the keyboard, and other views switch tabs unless switching is
 * locked. A tab switch moves the pager to the chosen tab's position in visibleSections.
 */
package com.meltario.freeway.android.home.tabs;

import android.content.Intent;
import android.view.View;

import app.resources.ResourceIds;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.common.MenuSection;
import com.meltario.freeway.android.ui.BaseActivity;
import com.meltario.freeway.android.ui.TopUpActivity;
import com.meltario.freeway.android.ui.settings.WebViewActivity;
import vms.com.vn.mobifonego.R;

class TabClickListener implements View.OnClickListener {
    final RoamFreeCategoryListFragment fragment;

    TabClickListener(RoamFreeCategoryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.counter_container) {
            Intent topup = new Intent(fragment.getActivity(), TopUpActivity.class);
            fragment.startActivity(topup);
        } else if (view.getId() == R.id.reward_status_bar) {
            fragment.currentTab = AppUtils.HomeTab.ACTIVE;
            // Falls back to the first page when the tab is not visible
            fragment.offerViewPager.setCurrentItem(fragment.visibleSections.indexOf(fragment.currentTab) != -1 ? fragment.visibleSections.indexOf(fragment.currentTab) : 0);
        } else if (view.getId() == R.id.upper_view_pager_container || view.getId() == R.id.bottom_view_pager_container) {
            // getActivity can return null when the fragment is detached, hence the check; the cast
            // assumes a BaseActivity host.
            BaseActivity baseActivity = (BaseActivity) fragment.getActivity();
            if (baseActivity != null)
                baseActivity.hideKeyboard();
        } else if (!fragment.tabSwitchLocked) {
            if (view.equals(fragment.currentOffersContainer)) {
                fragment.currentTab = AppUtils.HomeTab.EXPLORE;
            } else if (view.equals(fragment.activeOffersContainer)) {
                fragment.currentTab = AppUtils.HomeTab.NEAR_ME;
            } else if (view.equals(fragment.favOffersContainer)) {
                // This container opens the data packs web page instead of switching tab, and
                // leaves currentTab unchanged.
                Intent dataPacks = new Intent(fragment.getActivity(), WebViewActivity.class);
                dataPacks.putExtra("com.meltario.freeway.android.extra.url", "http://portal.example");
                dataPacks.putExtra("type", MenuSection.DATA_PACKS.getRoute());
                dataPacks.putExtra("com.meltario.freeway.android.extra.type", AppUtils.getStringResource(ResourceIds.data_packs));
                dataPacks.putExtra("shouldFinishOnBack", true);
                fragment.startActivity(dataPacks);
            } else
                fragment.currentTab = AppUtils.HomeTab.EXPLORE;
            // With visibleSections [EXPLORE, NEAR_ME] and currentTab NEAR_ME, this selects page 1;
            // a tab not in the list gives -1, so page 0 is used.
            fragment.offerViewPager.setCurrentItem(fragment.visibleSections.indexOf(fragment.currentTab) != -1 ? fragment.visibleSections.indexOf(fragment.currentTab) : 0);
        }
    }
}
