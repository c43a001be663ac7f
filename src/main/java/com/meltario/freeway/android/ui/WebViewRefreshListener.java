/*
 * Pull-to-refresh handler that reloads the activity's web view each time the swipe gesture fires.
 */
package com.meltario.freeway.android.ui;

import android.support.v4.widget.SwipeRefreshLayout;

class WebViewRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final WebViewOfferActivity activity;

    WebViewRefreshListener(WebViewOfferActivity activity) {
        this.activity = activity;
    }

    public void onRefresh() {
        this.activity.webView.reload();
    }
}
