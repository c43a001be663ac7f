/*
 * Reloads the page in WidgetWebviewActivity on a pull-to-refresh; that activity's progress
 * callback stops the spinner when loading reaches 100.
 */
package com.meltario.freeway.android.featureSectionUi;

import android.support.v4.widget.SwipeRefreshLayout;

class WebviewRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final WidgetWebviewActivity activity;

    WebviewRefreshListener(WidgetWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh()
    {
        activity.webView.reload();
    }
}
