/*
 * Keeps the category list's page indicator in step with its pager. On selection it highlights the
 * page, records it as currentIndex and scrolls the indicator to it. Refresh is allowed only while
 * the pager is idle.
 */
package com.meltario.freeway.android.ui.fragments;

import android.support.v4.view.ViewPager;

class OffersPageChangeListener implements ViewPager.OnPageChangeListener {
    final CategoryListFragment fragment;

    OffersPageChangeListener(CategoryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override public void onPageSelected(int position) {
        fragment.highlightIndicator(position);
        // currentIndex is written before the scroll call, which reads it back.
        fragment.currentIndex = position;
        fragment.scrollIndicatorTo(fragment.currentIndex);
    }

    @Override public void onPageScrollStateChanged(int state) {
        // Refresh is off while the pager is dragging or settling, and back on once it reports
        // SCROLL_STATE_IDLE.
        fragment.setRefreshEnabled(state == ViewPager.SCROLL_STATE_IDLE);
    }
}
