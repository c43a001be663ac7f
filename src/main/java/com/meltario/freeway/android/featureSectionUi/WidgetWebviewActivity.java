/*
 * Shows one web page full screen with back and forward controls, a progress bar and
 * pull-to-refresh. onCreate reads the URL from the starting intent, wires the buttons to this
 * activity's onClick, and installs the web client and chrome client defined inside. The chrome
 * client drives the progress bar and ends the refresh spinner, and the web client updates the
 * forward button's dimming each time a page finishes. Back navigation walks the page history first
 * and closes the activity only when no history is left.
 */
package com.meltario.freeway.android.featureSectionUi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.core.util.LogFormatter;
import app.core.util.Logger;
import vms.com.vn.mobifonego.R;

public class WidgetWebviewActivity extends Activity implements View.OnClickListener {
    protected static final String LOG_TAG = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI, "WidgetWebviewActivity");

    /**
     * Package-private so WebviewRefreshListener can reload it.
     */
    WebView webView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView freewayIcon;
    private ImageView backButton;
    private ImageView forwardButton;
    private String widgetUrl;
    private String widgetName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_webview);

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        freewayIcon = (ImageView) findViewById(R.id.freeway_icon);
        backButton = (ImageView) findViewById(R.id.back_btn);
        forwardButton = (ImageView) findViewById(R.id.forward_btn);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        freewayIcon.setOnClickListener(this);

        // Runs before any page loads, so the forward button starts out dimmed.
        updateForwardButton();
        getIntent();
        // Reads the "widgetUrl" extra; without it nothing loads and only a log line is written.
        widgetUrl = getIntent().getStringExtra("widgetUrl");
        widgetName = getIntent().getStringExtra("widgetName");

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new DefaultWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        if (widgetUrl != null){
            webView.loadUrl(widgetUrl);
        }
        else {
            Logger.info(LOG_TAG, "widgetUrl empty");
        }
        setupRefresh();
    }

    /**
     * The icon closes the screen outright, while back goes through goBack, which may only step
     * back one page; forward does nothing when there is no forward history.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.back_btn) {
            goBack();
        } else if (i == R.id.forward_btn) {
            if (webView.canGoForward()) {
                webView.goForward();
                updateForwardButton();
            }
        } else if (i == R.id.freeway_icon) {
            finish();
        }
    }

    /**
     * The system back key shares goBack, so it steps through the page history before leaving.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Alpha 1 looks enabled and 0.4 looks dimmed; the button still takes taps, and onClick checks
     * canGoForward itself.
     */
    private void updateForwardButton() {
        if (webView.canGoForward()) {
            forwardButton.setAlpha(1f);
        }
        else {
            forwardButton.setAlpha(0.4f);
        }
    }

    /**
     * The forward button is refreshed here as well as in onPageFinished, because a back step
     * changes the forward history.
     */
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            updateForwardButton();
        } else {
            finish();
        }
    }

    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(new WebviewRefreshListener(this));
    }

    /**
     * Shows the bar whenever progress arrives and hides it at 100, also ending any pull-to-refresh
     * spinner so a reload started by WebviewRefreshListener stops spinning when loading completes.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }

            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }
        }
    }


    private class DefaultWebViewClient extends WebViewClient {

        /**
         * Returning false from both overloads lets the WebView load each link itself instead of
         * handing it to another app; the request form is called from API 24 on, the string form
         * before that.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        /**
         * Forward history can change with any navigation, so the button's dimming is refreshed
         * after each page.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            updateForwardButton();
        }
    }
}
