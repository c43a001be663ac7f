/*
 * Records each app-bar state change on the owning fragment and allows pull-to-refresh only while
 * the bar is fully expanded.
 */
package com.meltario.freeway.android.home.tabs;

import android.support.design.widget.AppBarLayout;

import com.meltario.freeway.android.ui.fragments.OffersListFragment;

class AppBarOffsetListener extends RoamFreeCategoryListFragment.AppBarStateListener {
    final RoamFreeCategoryListFragment fragment;

    AppBarOffsetListener(RoamFreeCategoryListFragment fragment) {
        // Binds the inner base class to this fragment as its enclosing instance.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(AppBarLayout appBarLayout, OffersListFragment.AppBarState state) {
        fragment.mState = state;
        fragment.setRefreshEnabled(state == OffersListFragment.AppBarState.EXPANDED);
    }
}
