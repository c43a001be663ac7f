/*
 * Keeps the fragment's current tab in step with the pager. On each page selection it looks up the
 * tab, refreshes the navigation tabs, then reloads offers for that tab.
 */
package com.meltario.freeway.android.home.tabs;

import android.support.v4.view.ViewPager;

class PagerSelectionListener implements ViewPager.OnPageChangeListener {
    final RoamFreeCategoryListFragment fragment;

    PagerSelectionListener(RoamFreeCategoryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        // Page positions must match the order of visibleSections.
        fragment.currentTab = fragment.visibleSections.get(position);

        fragment.updateNavigationTabs(fragment.currentTab);

        fragment.reloadOffers(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
