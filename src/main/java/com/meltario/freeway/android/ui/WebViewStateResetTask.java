/*
 * Runnable that resets the web-view activity's slide counter to zero and its pending-refresh flag
 * to false.
 */
package com.meltario.freeway.android.ui;

class WebViewStateResetTask implements Runnable {
    final WebViewOfferActivity activity;

    WebViewStateResetTask(WebViewOfferActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.slideCount = 0;
        this.activity.refreshPending = false;
    }
}
