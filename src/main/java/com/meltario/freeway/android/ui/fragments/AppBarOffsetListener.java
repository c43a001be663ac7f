/*
 * Tracks whether the category list's app bar is expanded, collapsed or idle. It stores each
 * reported state on the fragment and allows pull-to-refresh only while the bar is fully expanded.
 */
package com.meltario.freeway.android.ui.fragments;

import android.support.design.widget.AppBarLayout;

class AppBarOffsetListener extends CategoryListFragment.AppBarStateListener {
    final CategoryListFragment fragment;

    AppBarOffsetListener(CategoryListFragment fragment) {
        // The qualified super call is needed because AppBarStateListener is an inner class of
        // CategoryListFragment, so constructing it needs an enclosing instance.
        fragment.super();
        this.fragment = fragment;
    }

    @Override public void onStateChanged(AppBarLayout appBarLayout, OffersListFragment.AppBarState state) {
        // The state is stored before refresh is toggled, so the fragment's mState always matches
        // the latest callback.
        fragment.mState = state;
        if (state == OffersListFragment.AppBarState.EXPANDED) {
            fragment.setRefreshEnabled(true);
        } else {
            fragment.setRefreshEnabled(false);
        }
    }
}
