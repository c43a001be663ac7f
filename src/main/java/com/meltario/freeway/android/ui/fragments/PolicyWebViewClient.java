package com.meltario.freeway.android.ui.fragments;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links inside the policy web view, shows the progress bar while a page loads (the chrome
 * client hides it at 100) and, on the about page, shows the start page enlarged and the pages it
 * leads to at normal size.
 */
class PolicyWebViewClient extends WebViewClient {
    final PolicyWebViewFragment fragment;

    PolicyWebViewClient(PolicyWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        fragment.progressBar.setVisibility(View.VISIBLE);
        if (fragment.isAboutPage()) {
            view.getSettings().setTextZoom(fragment.url.equals(url) ? fragment.textZoomPercent : 100);
        }
    }
}
