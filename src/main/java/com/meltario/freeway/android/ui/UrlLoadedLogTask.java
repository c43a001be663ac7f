/*
 * Runnable that shows a short toast naming the loaded URL and whether it was allowed, on two
 * lines.
 */
package com.meltario.freeway.android.ui;

import android.widget.Toast;

import com.meltario.freeway.android.AppUtils;

class UrlLoadedLogTask implements Runnable {
    final WebViewOfferActivity activity;
    final String url;
    final boolean urlAllowed;

    UrlLoadedLogTask(WebViewOfferActivity activity, String url, boolean isAllowed) {
        this.activity = activity;
        this.url = url;
        this.urlAllowed = isAllowed;
    }

    public void run() {
        // For example, url "a" with false gives "Loaded Url ==> a" followed by "IsUrlAllowed ==>
        // false" on the next line.
        AppUtils.showToast(new StringBuilder().append("Loaded Url ==> ").append(this.url).append("\nIsUrlAllowed ==> ").append(this.urlAllowed).toString(), Toast.LENGTH_SHORT, true);
    }
}
