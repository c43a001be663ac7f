package com.meltario.freeway.android.ui.fragments;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.meltario.freeway.android.ui.BaseActivity;

/**
 * DrawerListener implementation for the settings drawer.
 */
class DrawerStateListener implements DrawerLayout.DrawerListener {

    /** Reference to the owning LauncherFragment2. */
    final LauncherFragment2 settings;

    /**
     * Constructs a DrawerStateListener.
     *
     * @param settings the owning LauncherFragment2
     */
    DrawerStateListener(LauncherFragment2 settings) {
        this.settings = settings;
    }

    /**
     * The slide, open and close callbacks are left empty. Only state changes are handled.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    /**
     * This fires on every transition (dragging, settling, idle), so the keyboard is hidden as soon
     * as a drag starts. The null check covers calls after detach, and the cast requires the host
     * to be a BaseActivity.
     */
    @Override
    public void onDrawerStateChanged(int newState) {
        // Hide the keyboard when the drawer state changes
        if (settings.getActivity() != null) {
            ((BaseActivity) settings.getActivity()).hideKeyboard();
        }
    }
}
