/*
 * Reports page loading on the policy screen. While progress is below 100, the title reads the
 * loading string and the progress bar advances; at 100 the fragment's title returns and the bar is
 * hidden.
 */
package com.meltario.freeway.android.ui.fragments;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import app.resources.ResourceIds;
import com.meltario.freeway.android.AppUtils;

class PolicyProgressChromeClient extends WebChromeClient {
  final PolicyWebViewFragment fragment;
  final TextView titleView;

  PolicyProgressChromeClient(PolicyWebViewFragment fragment, TextView titleView) {
    this.fragment = fragment;
    this.titleView = titleView;
  }

  @Override public void onProgressChanged(WebView view, int progress) {
    titleView.setText(AppUtils.getStringResource(ResourceIds.loading));

    fragment.progressBar.setProgress(progress * 100);

    if (progress == 100) {
      titleView.setText(fragment.title);
      fragment.progressBar.setVisibility(View.GONE);
    }
  }
}
