/*
 * Holds one process-wide snapshot of message catalog counts and sends it as a CATALOG metrics
 * event. Callers fill a DisplayCounters, then copy its displayed counts and paused subscription
 * list with loadDisplayCounts and its available counts and webview flag with loadAvailableCounts.
 * reportStatus builds a map keyed by MetricsTracker.EventField names, adds the current roaming
 * state and hands it to the injected MetricsTracker. The dirty flag is set by callers and cleared
 * at the start of each report, so it shows whether counts changed since the last one. Context and
 * CatalogManager are fetched once, when the single instance is built.
 */
package com.meltario.freeway.android;

import android.content.Context;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.ConnectivityUtil;
import com.meltario.freeway.android.analytics.MetricsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks the message catalog counts and reports them as a catalog metric event.
 */
public class StatusTracker {

    /**
     * volatile makes sure that a thread seeing a non-null instance in getInstance also sees it
     * fully constructed.
     */
    private static volatile StatusTracker instance = null;
    private Context context = AppContext.getContext();
    private CatalogManager config = Injector.get(CatalogManager.class);
    /**
     * Stays null until loadDisplayCounts runs; reportStatus leaves out pausedSubs while it is null
     * or empty.
     */
    private List<Integer> pausedSubscriptions = null;

    private int appsSponsoredAvailable;
    private int appsSubscriptionAvailable;
    private int appsDataRewardsAvailable;
    private int webSponsoredAvailable;
    private int webSubscriptionAvailable;

    private int appsSponsoredDisplayed;
    private int appsSubscriptionDisplayed;
    private int appsDataRewardsDisplayed;
    private int webSponsoredDisplayed;
    private int webSubscriptionDisplayed;
    /**
     * Defaults to false, so a report sent before loadAvailableCounts includes
     * isWebviewSupported=false.
     */
    private boolean webviewSupported;

    private boolean dirty;

    private StatusTracker() {

    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both passed the outer check from each building one.
     */
    public static StatusTracker getInstance() {
        if (null == instance) {
            synchronized (StatusTracker.class) {
                if (null == instance) {
                    instance = new StatusTracker();
                }
            }
        }
        return instance;
    }


    /**
     * Copies only the displayed half; the available counts and webview flag keep their previous
     * values.
     */
    public void loadDisplayCounts(DisplayCounters counters) {

        // Load the number of displayed ads.
        this.appsSponsoredDisplayed = counters.appsSponsoredDisplayed;
        this.appsSubscriptionDisplayed = counters.appsSubscriptionDisplayed;
        this.appsDataRewardsDisplayed = counters.appsDataRewardsDisplayed;
        this.webSponsoredDisplayed = counters.webSponsoredDisplayed;
        this.webSubscriptionDisplayed = counters.webSubscriptionDisplayed;
        // The list reference is shared, not copied, so a later counters.reset() or
        // addPausedSubscription on the same list changes what the next report sends.
        this.pausedSubscriptions = counters.pausedSubscriptions;
    }

    public void loadAvailableCounts(DisplayCounters counters) {

        // Load the number of available ads.
        this.appsSponsoredAvailable = counters.appsSponsoredAvailable;
        this.appsSubscriptionAvailable = counters.appsSubscriptionAvailable;
        this.appsDataRewardsAvailable = counters.appsDataRewardsAvailable;
        this.webSponsoredAvailable = counters.webSponsoredAvailable;
        this.webSubscriptionAvailable = counters.webSubscriptionAvailable;
        this.webviewSupported = counters.webviewSupported;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }


    public boolean isDirty() {
        return this.dirty;
    }

    // Clears the dirty flag and sends the current counts as a catalog event.
    public void reportStatus(boolean syncedBeforeLogin) {
        // The flag is cleared before the event is built, so it stays false even if sending fails.
        this.setDirty(false);
        MetricsTracker tracker = Injector.get(MetricsTracker.class);

        // Roaming is read at report time, not when the counts were loaded.
        boolean isRoaming = ConnectivityUtil.getNetworkState(context).isRoaming();

        Map<String, Object> eventData = new HashMap<>();

        eventData.put(MetricsTracker.EventField.apps_sponsored_available.toString(),
                appsSponsoredAvailable);

        eventData.put(MetricsTracker.EventField.apps_subscription_available.toString(),
                appsSubscriptionAvailable);

        eventData.put(MetricsTracker.EventField.apps_datarewards_available.toString(),
                appsDataRewardsAvailable);

        eventData.put(MetricsTracker.EventField.web_sponsored_available.toString(),
                webSponsoredAvailable);

        eventData.put(MetricsTracker.EventField.web_subscription_available.toString(),
                webSubscriptionAvailable);

        // The key is present only when webview is unsupported; a true value is never sent.
        if (!webviewSupported) {
            eventData.put(MetricsTracker.EventField.isWebviewSupported.toString(),
                    webviewSupported);
        }

        eventData.put(MetricsTracker.EventField.apps_sponsored_displayed.toString(),
                appsSponsoredDisplayed);

        eventData.put(MetricsTracker.EventField.apps_subscription_displayed.toString(),
                appsSubscriptionDisplayed);

        eventData.put(MetricsTracker.EventField.apps_datarewards_displayed.toString(),
                appsDataRewardsDisplayed);

        eventData.put(MetricsTracker.EventField.web_sponsored_displayed.toString(),
                webSponsoredDisplayed);

        eventData.put(MetricsTracker.EventField.web_subscription_displayed.toString(),
                webSubscriptionDisplayed);

        eventData.put(MetricsTracker.EventField.roaming.toString(),
                isRoaming);

        // beforeLogin is added only when true, so its absence means false.
        if (syncedBeforeLogin) {
            eventData.put(MetricsTracker.EventField.beforeLogin.toString(),
                    syncedBeforeLogin);
        }

        // The list is sent as its string form, e.g. subscriptions 3 and 7 become "[3, 7]".
        if (pausedSubscriptions != null && pausedSubscriptions.size() > 0) {
            eventData.put(MetricsTracker.EventField.pausedSubs.toString(),
                    pausedSubscriptions.toString());
        }


        tracker.trackEvent(MetricsTracker.EventType.CATALOG, eventData);
    }

    /**
     * Message catalog counter container
     */
    public static class DisplayCounters {
        public int appsSponsoredAvailable;
        public int appsSubscriptionAvailable;
        public int appsDataRewardsAvailable;

        public int webSponsoredAvailable;
        public int webSubscriptionAvailable;
        public boolean webviewSupported;

        public int appsSponsoredDisplayed;
        public int appsSubscriptionDisplayed;
        public int appsDataRewardsDisplayed;

        public int webSponsoredDisplayed;
        public int webSubscriptionDisplayed;

        public List<Integer> pausedSubscriptions;

        public DisplayCounters() {

        }

        /**
         * Creates the list lazily as an ArrayList, which keeps a repeated id as separate entries.
         */
        public void addPausedSubscription(int subId) {
            if (pausedSubscriptions == null) {
                pausedSubscriptions = new ArrayList<>();
            }

            pausedSubscriptions.add(subId);
        }

        /**
         * Each DisplayType raises exactly one displayed counter; a null type throws
         * NullPointerException at the switch.
         */
        public void incrementDisplay(DisplayType type) {
            switch (type) {

                case SPONSOR_APPS_DISPLAY:
                    this.appsSponsoredDisplayed++;
                    break;
                case SUBSCRIPTION_APPS_DISPLAY:
                    this.appsSubscriptionDisplayed++;
                    break;
                case REWARD_APPS_DISPLAY:
                    this.appsDataRewardsDisplayed++;
                    break;
                case SPONSOR_WEB_APPS_DISPLAY:
                    this.webSponsoredDisplayed++;
                    break;
                case SUBSCRIPTION_WEB_APPS_DISPLAY:
                    this.webSubscriptionDisplayed++;
                    break;
            }
        }

        /**
         * Zeroes only the displayed counts and paused list; available counts and webviewSupported
         * survive. The list is cleared in place, which also empties a StatusTracker that loaded
         * it.
         */
        public void reset() {
            appsSponsoredDisplayed = 0;
            appsSubscriptionDisplayed = 0;
            appsDataRewardsDisplayed = 0;
            webSponsoredDisplayed = 0;
            webSubscriptionDisplayed = 0;
            if (pausedSubscriptions != null) {
                pausedSubscriptions.clear();
            }
        }

        // Message catalog types
        public enum DisplayType {
            SPONSOR_APPS_DISPLAY,
            SUBSCRIPTION_APPS_DISPLAY,
            REWARD_APPS_DISPLAY,
            SPONSOR_WEB_APPS_DISPLAY,
            SUBSCRIPTION_WEB_APPS_DISPLAY,
        }
    }
}
