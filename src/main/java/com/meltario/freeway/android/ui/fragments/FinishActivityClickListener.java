/*
 * Closes the activity hosting PolicyFragment when the back image is tapped.
 */
package com.meltario.freeway.android.ui.fragments;

import android.view.View;

class FinishActivityClickListener implements View.OnClickListener {
    final PolicyFragment fragment;

    FinishActivityClickListener(PolicyFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View view) {
        fragment.getActivity().finish();
    }
}
