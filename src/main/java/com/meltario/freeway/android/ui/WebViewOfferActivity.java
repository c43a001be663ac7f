/*
 * Shows one web page in a WebView and checks every navigation the page attempts. onCreate picks a
 * mode from the launching Intent (weather, Triposo, debug or a campaign looked up by id), builds
 * the matching offer, loads the start URL and registers the catalog observer that onDestroy
 * removes. ViewClient sends each navigation through shouldBlockUrl, which asks isUrlAllowed and,
 * on a block, records a WEB_BLOCKED event and slides up a message. ChromeClient drives the
 * progress bar, file choosers, geolocation prompts and one popup WebView that handleBack and
 * onDestroy tear down.
 */
package com.meltario.freeway.android.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.binding.Injector;
import app.binding.Observables;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import app.core.util.Logger;
import app.ui.base.R;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.ConfigParamController;
import com.meltario.freeway.android.EventTracker;
import com.meltario.freeway.android.FreewaySDKManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.SessionManager;
import com.meltario.freeway.android.UsageSessionTracker;
import com.meltario.freeway.android.analytics.EventTarget;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.MetricsTracker.EventField;
import com.meltario.freeway.android.analytics.MetricsTracker.EventType;
import com.meltario.freeway.android.common.IntentScheme;
import com.meltario.freeway.android.common.MenuSection;
import com.meltario.freeway.android.endpoints.CatalogData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewOfferActivity extends Activity implements View.OnClickListener {

    protected static final String TAG = LogFormatter.formatMessage(LogModule.COMMON_UI, "WebViewOfferActivity");

    private final String httpScheme = "http";
    private final String httpsScheme = "https";
    private String triposoUrl;
    private String sourceName;
    WebView webView;
    RelativeLayout nonsponsoredLayout;

    private WebView popupWebView;
    boolean pageLoadOk = true;
    private ProgressBar progressBar;
    protected PreferenceHelper appConfig;
    CatalogManager offerRepository;
    CatalogData.Campaign offer;
    private ValueCallback<Uri[]> multiFileUploadCallback;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView freewayIcon;
    private ImageView crossIconButton;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Substrings, compared case-insensitively, that mark a map page; onPageFinished turns
     * pull-to-refresh off on such pages.
     */
    private String[] mapsUrlPatterns = { "google.com/maps", "maps.google.com" };
    private ValueCallback<Uri> fileUploadCallback;
    private boolean packageVerified = false;
    private boolean isDebugUrl = false;
    private boolean isWeatherUrl = false;
    private boolean isTriposoUrl = false;
    /**
     * Hosts accepted in weather mode; onCreate adds weatherHost here only in that mode.
     */
    private List<String> allowedUrls = new ArrayList<>();
    private List<String> triposoUrls = new ArrayList<>();
    private final String weatherHost = "accuweather.com";
    private TextView slideMessageView;
    /**
     * slideCount counts back steps inside the main WebView; refreshPending marks that a
     * WebViewStateResetTask is already queued on handler.
     */
    int slideCount = 0;
    boolean refreshPending;
    private Handler handler = new Handler();
    /**
     * currentUrl is the start URL used for session reports and the popup check, and it stays null
     * in Triposo mode. blockReason holds the label set by the last failed check and is sent with
     * each WEB_BLOCKED event.
     */
    private String currentUrl, blockReason;
    private FreewaySDKManager featureFlags = Injector.get(FreewaySDKManager.class);
    /**
     * Pop-up windows are not enabled when the start URL contains this name.
     */
    private String specialSiteName = "gumtree";
    /**
     * The listener is built here, before onCreate, so the same instance can be added to
     * catalogState and later removed from it.
     */
    public WebViewOfferActivity() {
        // Initialize the offerListener here.
        offerListener = new WebOfferStateListener(this);
    }

    /**
     * Campaign id from the Intent; it is 0 when the extra is absent or another mode was chosen.
     */
    int campaignId;

    private Observables.ValueObserver<CatalogManager.CatalogState> offerListener;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigParamController configs = Injector.get(ConfigParamController.class);
        // Boolean.parseBoolean gives false for null or anything other than a case-insensitive
        // "true", so acceleration stays off in those cases.
        boolean isHardwareEnabled = Boolean.parseBoolean(configs.getConfig(ConfigParamController.ConfigKey.enableHardwareAcceleration));
        if (isHardwareEnabled) {
            Logger.info(TAG, "Enabled Hardware Acceleration.");
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        setContentView(R.layout.activity_offer_webview);
        webView = (WebView) findViewById(R.id.webView);

        appConfig = Injector.get(PreferenceHelper.class);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        offerRepository = Injector.get(CatalogManager.class);
        freewayIcon = (ImageView) findViewById(R.id.freeway_icon);
        backButton = (ImageView) findViewById(R.id.back_btn);
        forwardButton = (ImageView) findViewById(R.id.forward_btn);
        crossIconButton = (ImageView) findViewById(R.id.cross_icon_btn);
        slideMessageView = (TextView) findViewById(R.id.slide_conditional_message);
        nonsponsoredLayout = (RelativeLayout) findViewById(R.id.nonsponsored_content_message_layout);

        // The Roamfree brand swaps the message box background, the close icon and the text colour.
        if (BrandConfig.isRoamfree()) {
            nonsponsoredLayout.setBackground(getResources().getDrawable(R.drawable.gray_border_with_white_background));
            crossIconButton.setImageDrawable(getResources().getDrawable(R.drawable.red_cross_icon));
            slideMessageView.setTextColor(Color.RED);
        }

        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        freewayIcon.setOnClickListener(this);
        crossIconButton.setOnClickListener(this);
        // A fresh WebView has no forward history, so the forward button starts dimmed.
        updateForwardButtonAlpha();

        Intent callingIntent = getIntent();
        String debugUrl = callingIntent.getStringExtra("debugUrl");
        String weatherUrl = callingIntent.getStringExtra("weatherUrl");
        triposoUrl = callingIntent.getStringExtra("triposoUrl");
        String triposoCategoryName = callingIntent.getStringExtra("name");
        // Modes are tested in the order weather, Triposo, debug, campaign, and the first non-empty
        // extra wins. Weather mode leaves offer null, so the sponsorship, session and impression
        // code treats it as having no offer.
        if (TextUtils.isEmpty(weatherUrl) == false) {
            isWeatherUrl = true;
            allowedUrls.add(weatherHost);
        } else if (TextUtils.isEmpty(triposoUrl) == false) {
            isTriposoUrl = true;
            if (triposoUrl.toLowerCase().contains("www")) {
                String tempUrl = triposoUrl;
                triposoUrl = tempUrl.replaceAll("(?i)www\\.", "");
            }
            triposoUrls.add(triposoUrl);
            triposoUrls.add(AppUtils.getReferralDomain(triposoUrl));
            // A synthetic campaign stands in here so the tracking call and the session code have
            // an offer id to use.
            offer = createPlaceholderOffer();
            EventTracker.trackSponsoredWeb(offer.getId(), MenuSection.TRIPOSO.getRoute(), triposoCategoryName, triposoUrl);
        } else if (TextUtils.isEmpty(debugUrl) == false) {
            isDebugUrl = true;
            offer = createFallbackOffer();
        } else {
            // Campaign mode; the result is null-checked below, and with no offer or no first
            // content nothing is loaded and only a log line is written.
            campaignId = callingIntent.getIntExtra("campaignId", 0);
            sourceName = getIntent().getStringExtra("from");
            offer = offerRepository.getCampaignById(campaignId);
        }
        if (featureFlags.isEligibleForSponsorship()) {
            // Passes null as sponsor name when there is no offer or the offer has no sponsor.
            String sponsorName = (offer != null && offer.hasSponsor())? offer.getSponsorName() : null;
            sdk.common.ui.util.AppUtils.showSponsoredToast(this, sponsorName, false);
        }

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        //Avails the mixed content mode for web view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets HTTPS pages load HTTP subresources; the setting exists only from API 21, hence
            // the version check.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());

        // Loads the start URL for the chosen mode. In Triposo mode currentUrl is not set, so the
        // popup check below does not enable multiple windows there.
        if (isDebugUrl || isWeatherUrl) {
            currentUrl = (isDebugUrl) ? debugUrl : weatherUrl;
            webView.loadUrl(currentUrl);
        } else if (isTriposoUrl) {
            webView.loadUrl(triposoUrl);
        } else if (offer != null && offer.getFirstContent() != null) {
            currentUrl = offer.getFirstContent().getUrl();
            webView.loadUrl(currentUrl);
        } else {
            Logger.info(TAG, " webview offer campaign is null for campaign Id : " + campaignId);
        }

        // Pop-up windows are supported for every site except the special one.
        if (!TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(specialSiteName)
                && !currentUrl.toLowerCase().contains(specialSiteName.toLowerCase())) {
            // Without multiple-window support WebView does not call onCreateWindow, and
            // window.open requests load in the same view.
            webSettings.setSupportMultipleWindows(true);
        }
        setupRefreshListener();
        // Registered last; onDestroy removes the same offerListener instance.
        offerRepository.catalogState.addObserver2(offerListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        offerRepository.catalogState.removeObserver(offerListener);
        // Removes and destroys the popup if it is still attached to its parent.
        closePopup(popupWebView);
    }

    private void closePopup(WebView popup) {
        // A popup already detached from its parent is left untouched.
        if (popup != null && popup.getParent() != null) {
            ((ViewGroup) popup.getParent()).removeView(popup);
            popup.destroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped when offer is null (weather mode or an unknown campaign) or its usage is
        // exhausted; onStop uses the same test, so connect and the report stay paired.
        if (offer != null && !offer.isUsageExhausted()) {
            SessionManager.getInstance().connect(offer);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (offer != null && !offer.isUsageExhausted()) {
            boolean endSession = false;
            // Passing false keeps the usage tracker session open; SessionManager is still stopped
            // inside reportImpression.
            reportImpression(endSession);
        }
    }

    /**
     * Synthetic campaign for Triposo mode with id 110, operator id 0 and -1 as end time and usage
     * limit; reportImpression and the tracking call read it in place of catalog data.
     */
    private CatalogData.Campaign createPlaceholderOffer() {
        CatalogData.Campaign offer = new CatalogData.Campaign();
        offer.setId(110);
        offer.addOperatorId(0);
        offer.setEndMillis(-1);
        offer.setUsageLimit(-1);
        return offer;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * An attached popup takes the back action first: it steps back in its own history or removes
     * and destroys itself. Next comes the main WebView's history, and only then does the activity
     * finish. Once removed, the popup is no longer attached, so the next back goes to the main
     * view.
     */
    private void handleBack() {
        if (popupWebView != null && ViewCompat.isAttachedToWindow(popupWebView)) {
            if (popupWebView.canGoBack()) {
                popupWebView.goBack();
            } else {
                ViewGroup container = (ViewGroup) popupWebView.getParent();
                if (container != null) {
                    container.removeView(popupWebView);
                }
                popupWebView.destroy();
            }
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
            updateForwardButtonAlpha();
            // Only back steps inside the main page count toward the slide hint.
            handleSlideCount();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            handleBack();
        } else if (id == R.id.forward_btn) {
            if (webView.canGoForward()) {
                webView.goForward();
                updateForwardButtonAlpha();
            }
        } else if (id == R.id.freeway_icon) {
            finish();
        } else if (id == R.id.cross_icon_btn) {
            // Dismisses the message box at once, stopping any slide animation that is still
            // running.
            nonsponsoredLayout.clearAnimation();
            nonsponsoredLayout.setVisibility(View.GONE);
        }
    }

    private void setupRefreshListener() {
        swipeRefresh.setOnRefreshListener(new WebViewRefreshListener(this));
    }

    /**
     * The first call after a reset queues a WebViewStateResetTask to run 5000 ms later. On the
     * third call the return hint is shown and both counter and flag are cleared, so the next call
     * queues a new task. Example: three backs give slideCount 1, 2, 3, then the hint and
     * slideCount 0.
     */
    private void handleSlideCount() {
        if (!refreshPending) {
            refreshPending = true;
            handler.postDelayed(new WebViewStateResetTask(this), 5000);
        }
        slideCount += 1;

        if (slideCount == 3) {
            slideMessageView.setText(AppUtils.getStringResource(R.string.tap_on_logo_to_return_freeway));
            showSlideMessage();
            slideCount = 0;
            refreshPending = false;
        }
    }

    private void showSlideMessage() {
        // The slide-up only starts while the box is hidden, so a message set while it is visible
        // just replaces the text.
        if (nonsponsoredLayout.getVisibility() != View.VISIBLE) {
            Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
            nonsponsoredLayout.startAnimation(slideUpAnimation);
            nonsponsoredLayout.setVisibility(View.VISIBLE);
            slideUpAnimation.setDuration(2000);
            slideUpAnimation.setAnimationListener(new WebViewToolbarHideListener(this));
        }
    }

    private class ViewClient extends WebViewClient {

        /**
         * Returning true stops WebView from loading the URL itself; the referrer is the page the
         * view currently shows.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            String referrer = view.getUrl();
            return shouldBlockUrl(url, referrer);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String referrer = view.getUrl();
            String url = (request != null) ? request.getUrl().toString() : null;
            return shouldBlockUrl(url, referrer);
        }

        /**
         * Marks the current load as failed so onPageFinished takes its error branch; this overload
         * is only called from API 23.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            pageLoadOk = false;
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (pageLoadOk) {
                boolean swipeRefreshEnabled = true;
                for (int count = 0; count < mapsUrlPatterns.length; count++) {
                    if (url.toLowerCase().contains(mapsUrlPatterns[count].toLowerCase())) {
                        swipeRefreshEnabled = false;
                        break;
                    }
                }
                swipeRefresh.setEnabled(swipeRefreshEnabled);
            } else {
                // After a failed load refresh is enabled and the flag is reset for the next load.
                swipeRefresh.setEnabled(true);
                pageLoadOk = true;
            }
            updateForwardButtonAlpha();
            super.onPageFinished(view, url);

        }
    }

    private class ChromeClient extends WebChromeClient {

        private ChromeClient() {

        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // The page's origin gets the location only when the user allows it.
            new AlertDialog.Builder(WebViewOfferActivity.this)
                    .setMessage(getString(R.string.web_location_request, origin))
                    .setPositiveButton(R.string.allow, new GeolocationAnswerListener(origin, callback, true))
                    .setNegativeButton(R.string.deny, new GeolocationAnswerListener(origin, callback, false))
                    .setCancelable(false)
                    .show();
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The bar reappears on each new load and hides at 100 percent, which also stops the
            // swipe-refresh spinner.
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }

            progressBar.setProgress(progress);

            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }
        }

        @Override
        @SuppressLint("NewApi")
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // Only one chooser request is tracked; an unanswered earlier callback gets null so
            // that request ends before the new one is stored.
            if (multiFileUploadCallback != null) {
                multiFileUploadCallback.onReceiveValue(null);
                multiFileUploadCallback = null;
            }

            multiFileUploadCallback = filePathCallback;

            Intent intent = fileChooserParams.createIntent();

            try {
                // The picked files come back through onActivityResult with request code 2.
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException e) {
                // With no app to handle the chooser, the callback is dropped and false tells
                // WebView it will not be invoked.
                multiFileUploadCallback = null;
                return false;
            }

            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Logger.info(TAG, "onCreateWindow ");
            // Only one popup is kept: an existing popup is closed first unless it made this
            // request. In that case the new popup is added inside it and replaces the field.
            if (view != popupWebView) {
                closePopup(popupWebView);
            }
            popupWebView = new WebView(getApplicationContext());
            popupWebView.setVerticalScrollBarEnabled(false);
            // The popup reuses ViewClient, so its navigations pass the same URL checks, and this
            // ChromeClient, so it can open and close windows too.
            popupWebView.setWebViewClient(new ViewClient());
            popupWebView.setWebChromeClient(this);
            popupWebView.getSettings().setJavaScriptEnabled(true);
            android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWebView.setLayoutParams(lp);
            // Added as a full-size child that covers the requesting WebView.
            view.addView(popupWebView);
            // Handing the new view through the transport and sending the message completes the
            // window request; returning true confirms a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView webView1) {
            super.onCloseWindow(webView1);
            Logger.info(TAG, "onCloseWindow view = " + webView1);
            // The main WebView is never closed here; any other view is removed and destroyed if it
            // is still attached.
            if (webView1 != webView) {
                closePopup(webView1);
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 delivers a single Uri to fileUploadCallback, code 2 comes from
        // onShowFileChooser, and any other code is ignored. Each callback is answered at most once
        // and then cleared.
        if (requestCode != 1) {
            if (requestCode == 2) {
                if (multiFileUploadCallback == null) {
                    return;
                }

                // parseResult turns the result into a Uri array or null, and either value finishes
                // the WebView request.
                multiFileUploadCallback
                        .onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                multiFileUploadCallback = null;
            }
            return;
        }
        if (fileUploadCallback == null) {
            return;
        }
        // A cancelled pick or missing data is reported as null.
        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
        fileUploadCallback.onReceiveValue(result);
        fileUploadCallback = null;
    }

    /**
     * Starts the activity that handles the usage-limit action and passes it the offer name, so
     * offer must be non-null. When no activity resolves nothing is started, which avoids
     * ActivityNotFoundException.
     */
    final void launchUsageLimitApp() {
        Intent intent = new Intent();
        intent.setAction("usage.data.limit.exhausted.mobifonego");
        intent.putExtra("usage.data.limit.exhausted.app.name.mobifonego", offer.getName());

        PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    /**
     * Empty or null URLs are blocked without an event or a message. Otherwise the query is
     * stripped before matching, and a block records a WEB_BLOCKED event and slides up the
     * unavailable-content message. Every call ends by passing the unstripped URL and whether it
     * was allowed to showBlockedState.
     */
    private boolean shouldBlockUrl(String url, String referrer) {
        boolean shouldBlockUrl = true;
        if (TextUtils.isEmpty(url) == false) {
            String strippedQueryUrl = AppUtils.stripUrlQuery(url);
            shouldBlockUrl = (isUrlAllowed(strippedQueryUrl, referrer) == false);
            if (shouldBlockUrl) {
                reportBlockedUrl(url, referrer);
                slideMessageView.setText(AppUtils.getStringResource(R.string.sponsored_content_not_available));
                showSlideMessage();
            }

        }
        showBlockedState(url, !shouldBlockUrl);

        return shouldBlockUrl;
    }

    /**
     * Synthetic campaign for debug mode, built the same way as the Triposo placeholder.
     */
    private CatalogData.Campaign createFallbackOffer() {
        CatalogData.Campaign offer = new CatalogData.Campaign();
        offer.setId(110);
        offer.addOperatorId(0);
        offer.setEndMillis(-1);
        offer.setUsageLimit(-1);
        return offer;
    }

    /**
     * Runs a UrlLoadedLogTask on the UI thread with the URL and whether it was let through.
     */
    private void showBlockedState(String url, boolean isPageDisplayed) {
        Runnable urlLoadLogTask = new UrlLoadedLogTask(this, url, isPageDisplayed);
        runOnUiThread(urlLoadLogTask);
    }

    /**
     * The URL id is the offer's first content id in Triposo or debug mode or when there is no
     * first content, and the first content item's id otherwise. Triposo mode reports triposoUrl
     * because currentUrl is unset there. offer must be non-null.
     */
    void reportImpression(boolean endSession) {
        UsageSessionTracker tracker = Injector.get(UsageSessionTracker.class);
        String urlId = String.valueOf((this.isTriposoUrl || this.isDebugUrl || offer.getFirstContent() == null) ? offer.getFirstContentId() : offer
                .getFirstContent().getId());
        if (this.isTriposoUrl) {
            tracker.sendWebSessionReport(urlId, this.triposoUrl);
        } else {
            tracker.sendWebSessionReport(urlId, this.currentUrl);
        }

        // Only a true endSession ends the tracker session; SessionManager is stopped either way.
        if (endSession) {
            tracker.endSession(endSession);
        }

        SessionManager.getInstance().stop();

    }

    /**
     * campaignId 0 is sent as the string "0" and other ids as Integer. The currentUrl field
     * carries the referrer, and reason carries the latest blockReason.
     */
    private void reportBlockedUrl(String url, String referrer) {
        Map<String, Object> eventDetails = new HashMap<String, Object>();
        eventDetails.put(EventField.campaignId.toString(), campaignId == 0 ? "0" : campaignId);
        eventDetails.put(EventField.currentUrl.toString(), referrer);
        eventDetails.put(EventField.blockedUrl.toString(), url);
        eventDetails.put(EventField.reason.toString(), blockReason);

        MetricsTracker tracker = Injector.get(MetricsTracker.class);
        tracker.trackEvent(EventType.WEB_BLOCKED, eventDetails, EventTarget.All);
    }

    /**
     * Debug mode allows everything, weather mode allows URLs containing weatherHost, and Triposo
     * mode matches against triposoUrls. In campaign mode an unrestricted brand without sponsorship
     * allows everything, otherwise the checks below apply. url arrives with its query already
     * stripped.
     */
    private boolean isUrlAllowed(String url, String referrer) {
        boolean allowed = false;
        if (isDebugUrl || isWeatherUrl) {
            allowed = (isDebugUrl == false) ? isUrlInList(allowedUrls, url, false) : true;
        } else if (isTriposoUrl) {
            allowed = isUrlInList(triposoUrls, url, false);
        } else {
            if (BrandConfig.isUnrestrictedBrand() && !featureFlags.isEligibleForSponsorship()) {
                return true;
            }
            String baseUrl = null;
            if (offer.getFirstContent() != null) {
                baseUrl = offer.getFirstContent().getUrl();
            }
            // URLs with a scheme other than http(s) are handed to the matching intent scheme
            String strUrlScheme = AppUtils.getUriScheme(url);
            // contains(httpScheme) also holds for https. For other schemes the first IntentScheme
            // whose name prefixes the URL is tried: if openLinkByScheme returns true the URL
            // counts as blocked so WebView does not load it, and if it returns false the URL is
            // allowed. A blocked URL gets reason OTHER, including when no scheme matched.
            if (strUrlScheme != null && !strUrlScheme.contains(httpScheme) && !strUrlScheme.contains(httpsScheme)) {
                for (IntentScheme scheme : IntentScheme.values()) {
                    if (url.toLowerCase().startsWith(scheme.name().toLowerCase())) {
                        allowed = AppUtils.openLinkByScheme(this, scheme, url) == false ? true : false;
                        break;
                    }
                }
                if (!allowed) {
                    blockReason = BlockReason.OTHER.getLabel();
                }

                Logger.info(
                        TAG,
                        String.format("isUrlAllowed[%s] for URL[%s], referrerUrl[%s] BaseUrl[%s], InclusionList[%s], ExclusionList[%s]",
                                allowed, url, referrer, baseUrl, offer.getInclusionUrls(), offer.getExclusionUrls()));
                return allowed;
            }

            allowed = ((baseUrl != null && TextUtils.isEmpty(baseUrl) == false && url.toLowerCase().contains(baseUrl.toLowerCase())));

            if (allowed == false) {

                // An excluded URL stays blocked. Otherwise a missing or empty inclusion list
                // allows everything; else the URL or the query-stripped referrer must match an
                // entry.
                if (isUrlInList(offer.getExclusionUrls(), url, true) == false) {

                    List<String> inclusionList = offer.getInclusionUrls();
                    if (inclusionList == null || inclusionList.isEmpty()) {
                        allowed = true;
                    } else if (isUrlInList(inclusionList, url, false)) {
                        allowed = true;
                    } else if (isUrlInList(inclusionList, AppUtils.stripUrlQuery(referrer), false) == true) {
                        allowed = true;
                    }
                }
            }
            Logger.info(
                    TAG,
                    String.format("isUrlAllowed[%s] for URL[%s], referrerUrl[%s] BaseUrl[%s], InclusionList[%s], ExclusionList[%s]",
                            allowed, url, referrer, baseUrl, offer.getInclusionUrls(), offer.getExclusionUrls()));
        }
        return allowed;
    }

    /**
     * Case-insensitive substring match: true when url contains any non-null entry, and in Triposo
     * mode each entry first goes through AppUtils.stripScheme. A miss sets blockReason to EXCLUDED
     * or NOT_INCLUDED depending on the list searched, and a hit in an exclusion list sets
     * EXCLUDED. A null url or an empty list counts as a miss.
     */
    private boolean isUrlInList(List<String> inclusionList, String url, boolean isExclusionList) {

        boolean isUrlExists = false;
        if (url != null && inclusionList != null && inclusionList.size() > 0) {
            String listUrl;
            for (String str : inclusionList) {
                listUrl = isTriposoUrl ? AppUtils.stripScheme(str) : str;
                Logger.info(TAG, " listUrl " + listUrl + " url : " + url);
                if (listUrl != null && url.toLowerCase().contains(listUrl.toLowerCase())) {
                    Logger.info(TAG, " isUrlExists = true; ");
                    isUrlExists = true;
                    if (isExclusionList) {
                        blockReason = BlockReason.EXCLUDED.getLabel();
                    }
                    break;
                }
            }
        }
        if (!isUrlExists) {
            blockReason = (isExclusionList ? BlockReason.EXCLUDED : BlockReason.NOT_INCLUDED).getLabel();
        }
        return isUrlExists;
    }

    /**
     * Returns true at most once per activity: for a non-null offer with exhausted usage while the
     * app is in a sandbox context. packageVerified then makes later calls return false.
     */
    boolean isOfferValid(CatalogData.Campaign offer) {
        if (offer != null && offer.isUsageExhausted() && !packageVerified) {
            if (AppUtils.isInSandboxContext(this, getPackageName())) {
                packageVerified = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Labels sent as the reason field of WEB_BLOCKED events.
     */
    enum BlockReason {
        NOT_INCLUDED("notIncluded"),
        EXCLUDED("excluded"),
        OTHER("other reasons");

        private String label;

        private BlockReason(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Full opacity when forward history exists, 0.4 otherwise.
     */
    private void updateForwardButtonAlpha() {
        if (webView.canGoForward()) {
            forwardButton.setAlpha(1.0f);
        } else {
            forwardButton.setAlpha(0.4f);
        }
    }
}
