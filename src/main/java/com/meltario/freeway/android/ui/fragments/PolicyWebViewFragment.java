/*
 * Shows a titled web page in a WebView and handles back navigation within that page's history.
 * onCreateView reads the url and title from the host activity's intent. It then sets up the title,
 * the back button, a hidden progress bar and the web settings, and loads the url. The chrome
 * client, the view client and the back click listener each receive this fragment. handleBackPress
 * returns true when a back step was taken inside the WebView, and false when the host should
 * handle back itself.
 */
package com.meltario.freeway.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.R;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.NetworkUtils;

public class PolicyWebViewFragment extends Fragment {

    protected WebView webView;
    protected ProgressBar progressBar;
    protected String url;
    protected String title;
    protected Activity activity;

    private boolean shouldFinishOnBack;
    private ImageView backImage;

    /**
     * A text zoom percent where 100 is the default size, so 220 means 2.2 times. goBackInWebView
     * applies it again when returning to the start url on the about page.
     */
    final int textZoomPercent = 220;

    public PolicyWebViewFragment() {

    }

    private View.OnClickListener backClickListener = new PolicyBackClickListener(this);

    /**
     * Returns true only when a back step was taken in the WebView. If shouldFinishOnBack is set,
     * it never steps back. For example, with the history [start, page2] at index 1 on the about
     * page, the item at index 0 equals url, so the zoom is set to 220 before goBack runs.
     */
    final boolean goBackInWebView() {
        boolean result = false;
        if (!shouldFinishOnBack) {
            result = webView.canGoBack();
        }
        if (result) {
            if (isAboutPage()) {
                // restore the enlarged text zoom when returning to the start page
                WebBackForwardList historyList = webView.copyBackForwardList();
                // canGoBack returned true, so an entry exists at current index minus one and this
                // index is never below zero.
                WebHistoryItem item = historyList.getItemAtIndex(historyList.getCurrentIndex() - 1);
                String prevUrl = item.getUrl();
                if (this.url.equals(prevUrl)) {
                    webView.getSettings().setTextZoom(textZoomPercent);
                }

            }
            webView.goBack();
        }
        return result;
    }

    /**
     * True only when the brand check returns false and title equals the about string resource. A
     * null title makes equals return false.
     */
    final boolean isAboutPage() {
        return !BrandConfig.isMeltario() && AppUtils.getStringResource(R.string.about).equals(title);
    }
    public boolean handleBackPress(){

        if(goBackInWebView())
            return true;
        else
            return false;

    }

    /**
     * Must run after activity is assigned, as onCreateView does. Both values are null when the
     * intent lacks these extras.
     */
    protected void readIntentExtras(){

        url = activity.getIntent().getStringExtra("com.meltario.freeway.android.extra.url");
        title = activity.getIntent().getStringExtra("com.meltario.freeway.android.extra.type");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        // activity has to be set before readIntentExtras, which reads the intent through it.
        activity = getActivity();
        readIntentExtras();
        TextView titleTv = ((TextView)rootView.findViewById(R.id.title));
            titleTv.setTypeface(NetworkUtils.secondaryTypeface);

        // A null or empty title leaves the text from the layout in place.
        if (!TextUtils.isEmpty(title)) {

            titleTv.setText(title);
        }

        backImage = (ImageView)rootView.findViewById(R.id.back_image);
        backImage.setOnClickListener(backClickListener);

        progressBar = (ProgressBar)rootView.findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);

        Bundle args = getArguments();
        // The flag is read as a string argument. parseBoolean returns true only for "true",
        // ignoring case, so a missing key gives false. getArguments must be non-null here, or this
        // line throws.
        shouldFinishOnBack = Boolean.parseBoolean(args.getString("shouldFinishOnBack"));
        webView = (WebView)rootView.findViewById(R.id.browser);

        // The software layer type makes the WebView draw without hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new PolicyProgressChromeClient(this, titleTv));
        webView.setWebViewClient(new PolicyWebViewClient(this));
        webView.loadUrl(url);
        // Retaining the instance keeps url, title and shouldFinishOnBack across configuration
        // changes, while the view is still rebuilt through onCreateView.
        setRetainInstance(true);
        return rootView;

    }
}
