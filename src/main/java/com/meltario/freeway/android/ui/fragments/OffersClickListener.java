/*
 * Routes taps on the category list's header views. The counter opens the top-up screen, and the
 * reward status bar jumps to the Active tab. The pager containers hide the keyboard, and any other
 * view picks a tab from whichever tab layout was tapped. The last case only runs while
 * fragment.tabSwitchLocked is false. Tab changes are made by moving topPager to the tab's index in
 * visibleTabs.
 */
package com.meltario.freeway.android.ui.fragments;

import android.content.Intent;
import android.view.View;

import vms.com.vn.mobifonego.R;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.ui.BaseActivity;
import com.meltario.freeway.android.ui.TopUpActivity;

class OffersClickListener implements View.OnClickListener {
    final CategoryListFragment fragment;

    OffersClickListener(CategoryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View view) {
        if (view.getId() == R.id.counter_container) {
            Intent intent = new Intent(fragment.getActivity(), TopUpActivity.class);
            fragment.startActivity(intent);
        } else if (view.getId() == R.id.reward_status_bar) {
            // This path does not check tabSwitchLocked, so the reward bar switches tabs even while
            // switching is locked.
            fragment.currentTab = AppUtils.HomeTab.ACTIVE;
            // The page index is the tab's position in visibleTabs. A tab that is not visible falls
            // back to page 0.
            fragment.topPager.setCurrentItem(fragment.visibleTabs.indexOf(fragment.currentTab) != -1 ?
                    fragment.visibleTabs.indexOf(fragment.currentTab) :
                    0);
        } else if (view.getId() ==
                R.id.upper_view_pager_container || view.getId() ==
                R.id.bottom_view_pager_container) {
            // The cast requires the host to be a BaseActivity. A null host (fragment detached)
            // skips the call.
            BaseActivity baseActivity = (BaseActivity) fragment.getActivity();
            if (baseActivity != null) {
                baseActivity.hideKeyboard();
            }
        } else if (!fragment.tabSwitchLocked) {
            // CURRENT is the default, so an unmatched view (for example the counter's siblings)
            // selects the current-offers tab.
            fragment.currentTab = AppUtils.HomeTab.CURRENT;
            if (view.equals(fragment.currentOffersLayout)) {
                fragment.currentTab = AppUtils.HomeTab.CURRENT;
            } else if (view.equals(fragment.activeOffersLayout)) {
                fragment.currentTab = AppUtils.HomeTab.ACTIVE;
            } else if (view.equals(fragment.favOffersLayout)) {
                fragment.currentTab = AppUtils.HomeTab.MYFAV;
            } else if (view.equals(fragment.upcomingOffersLayout)) {
                fragment.currentTab = AppUtils.HomeTab.UPCOMMING;
            } else if (view.equals(fragment.historyOffersLayout)) {
                fragment.currentTab = AppUtils.HomeTab.HISTORY;
            }

            fragment.topPager.setCurrentItem(fragment.visibleTabs.indexOf(fragment.currentTab) != -1 ?
                    fragment.visibleTabs.indexOf(fragment.currentTab) :
                    0);
        }
    }
}
