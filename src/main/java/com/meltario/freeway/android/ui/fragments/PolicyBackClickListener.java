/*
 * Back button for the policy web view: it steps back in the web history if it can, and otherwise
 * finishes the host activity.
 */
package com.meltario.freeway.android.ui.fragments;

import android.view.View;

class PolicyBackClickListener implements View.OnClickListener {
  final PolicyWebViewFragment fragment;

  PolicyBackClickListener(PolicyWebViewFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onClick(View v) {
    boolean goneBack = fragment.goBackInWebView();

    if (!goneBack) {
      fragment.getActivity().finish();
    }
  }
}
