/*
 * When the tab pager selects a page, maps the page index back to a HomeTab through visibleTabs,
 * highlights that navigation tab and refreshes the offers.
 */
package com.meltario.freeway.android.ui.fragments;

import android.support.v4.view.ViewPager;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final CategoryListFragment fragment;

    TabPageChangeListener(CategoryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
    }

    @Override public void onPageSelected(int i) {
        // Pages and visibleTabs share one order, so i must be a valid index into visibleTabs. This
        // is the inverse of the indexOf lookup in OffersClickListener.
        fragment.currentTab = fragment.visibleTabs.get(i);
        fragment.highlightNavigationTab(fragment.currentTab);
        fragment.refreshOffers(true);
    }

    @Override public void onPageScrollStateChanged(int i) {
    }
}
