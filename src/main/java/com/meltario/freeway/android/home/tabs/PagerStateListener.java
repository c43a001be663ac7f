/*
 * Tracks the pager position for the fragment's indicator and blocks pull-to-refresh while a page
 * swipe is in progress.
 */
package com.meltario.freeway.android.home.tabs;

import android.support.v4.view.ViewPager;

class PagerStateListener implements ViewPager.OnPageChangeListener {
    final RoamFreeCategoryListFragment fragment;

    PagerStateListener(RoamFreeCategoryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        fragment.highlightIndicator(position);
        // Stored before scrolling so that scrollIndicatorTo reads the new position.
        fragment.currentIndex = position;
        fragment.scrollIndicatorTo(fragment.currentIndex);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging or settling disables refresh; it comes back only once the pager is idle.
        fragment.setRefreshEnabled(state == ViewPager.SCROLL_STATE_IDLE);
    }
}
