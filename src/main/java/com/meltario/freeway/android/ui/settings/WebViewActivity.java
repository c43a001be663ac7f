/*
 * Shows either a PolicyFragment or a PolicyWebViewFragment as the whole screen, chosen once in
 * onCreate from the open_policies_fragment extra. In web view mode it tracks a sponsored web event
 * and connects SessionManager with a placeholder campaign in onStart. In onStop, unless that
 * campaign's usage is exhausted, it sends a web session report when an auth token is stored and
 * stops the session. The back key is first offered to the web view fragment. shouldFinishOnBack
 * then decides whether a handled back press still goes to the default handling.
 */
package com.meltario.freeway.android.ui.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import app.binding.Injector;
import app.core.util.Logger;
import com.meltario.freeway.android.EventTracker;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.SessionManager;
import com.meltario.freeway.android.UsageSessionTracker;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.ui.BaseActivity;
import com.meltario.freeway.android.ui.fragments.PolicyFragment;
import com.meltario.freeway.android.ui.fragments.PolicyWebViewFragment;

public class WebViewActivity extends BaseActivity {
    private static final String TAG = "WebViewActivity";
    /**
     * Holds the web view fragment and is set only in web view mode. onKeyDown checks it for null,
     * so in policies mode back presses skip the fragment step.
     */
    PolicyWebViewFragment policyFragment;
    /**
     * Holds the PolicyFragment and is set only when open_policies_fragment is true.
     */
    PolicyFragment offerFragment;
    private boolean openPoliciesFragment;
    private boolean shouldFinishOnBack;
    private String type;
    private String url;
    private CatalogData.Campaign defaultConfig;
    /**
     * Never reassigned here, so the sponsored web tracking event is always sent with source 0.
     */
    private int source= 0;

    /**
     * Builds a campaign with id 0, operator id 0, and both end time and usage limit set to -1.
     * This is the campaign passed to SessionManager.connect in onStart and checked for exhaustion
     * in onStop.
     */
    private CatalogData.Campaign createDefaultConfig() {
        CatalogData.Campaign config = new CatalogData.Campaign();
        config.setId(0);
        config.addOperatorId(0);
        config.setEndMillis(-1);
        config.setUsageLimit(-1);

        return config;
    }

    /**
     * The web session report, with "0" and the intent's URL, is sent only when APP_AUTH_TOKEN is
     * non-empty. The session is stopped either way.
     */
    private void logoutIfNeeded() {
        if (!TextUtils.isEmpty(featureFlags.getStringValue(PrefKey.APP_AUTH_TOKEN, true))) {
            UsageSessionTracker tracker = Injector.get(UsageSessionTracker.class);
            tracker.sendWebSessionReport("0", url);
        }

        SessionManager.getInstance().stop();
    }

    public void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replacing in android.R.id.content makes the fragment the whole activity content with no
        // layout of its own, and a later call swaps out the earlier fragment.
        transaction.replace(android.R.id.content, fragment);
        transaction.commit();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        openPoliciesFragment = intent.getBooleanExtra("open_policies_fragment", false);
        shouldFinishOnBack = intent.getBooleanExtra("shouldFinishOnBack", false);
        type = intent.getStringExtra("type");
        // Null when the extra is absent. It is used for tracking and the session report.
        url=intent.getStringExtra("com.meltario.freeway.android.extra.url");
        Logger.info(TAG, "shouldFinishOnBack : " + shouldFinishOnBack);
        // Created in both modes, so it is set before onStart and onStop run.
        defaultConfig = createDefaultConfig();

        if (openPoliciesFragment) {
            offerFragment = new PolicyFragment();
            showFragment(offerFragment);
        }
        else{
            EventTracker.trackSponsoredWeb(source, type, "", url);
            policyFragment = new PolicyWebViewFragment();
            Bundle bundle = new Bundle();
            // The flag reaches the fragment as the string "true" or "false", not as a boolean.
            bundle.putString("shouldFinishOnBack", String.valueOf(shouldFinishOnBack));
            policyFragment.setArguments(bundle);
            showFragment(policyFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Applies only when the web view fragment exists and its handleBackPress returns true.
            // Then shouldFinishOnBack true continues to the default handling, and false consumes
            // the key so the activity stays open.
            if (policyFragment != null && policyFragment.handleBackPress()) {
                if (shouldFinishOnBack) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // Connects before super.onStart, and only in web view mode.
        if(!openPoliciesFragment) SessionManager.getInstance().connect(defaultConfig);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Example: in web view mode with the placeholder campaign not exhausted, leaving the
        // screen reports the session (when a token is stored) and stops SessionManager. In
        // policies mode nothing is stopped.
        if((!openPoliciesFragment)&&(defaultConfig!=null)&&(!defaultConfig.isUsageExhausted())) {
            logoutIfNeeded();
        }
        super.onStop();
    }
}
