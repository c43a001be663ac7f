/*
 * Runs a swipeable intro tutorial whose page count, layout and indicator dots depend on the brand
 * and on feature flags. onCreate binds the views and the shared click listener, picks a page mode
 * with computePageMode, shows the matching footer and indicator container, then builds the dots
 * and the pager adapter; the order matters because the layout step picks the container the dots
 * are added to. IntroClickListener and IntroPageChangeListener read the package-visible pager,
 * page count and text views to move between pages, relabel buttons and leave. Leaving goes through
 * afterResume, which marks the intro as shown and opens the next screen.
 */
package com.meltario.freeway.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.binding.Injector;
import vms.com.vn.mobifonego.R;
import app.resources.DrawableIds;
import app.resources.ResourceIds;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.BrandConfig.Brand;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.adapter.TabPagerAdapter;
import com.meltario.freeway.android.adapter.TabPagerAdapter.TabType;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.TextFormatter;
import com.meltario.freewaysdk.android.OperatorType;

import java.util.HashMap;
import java.util.Map;

public class IntroActivity extends BaseActivity {
    /**
     * Intent extra; when true, the intro finishes with a result instead of opening the next
     * screen, and back is allowed.
     */
    static final String IS_FROM_HELP = "isFromHelp";
    /**
     * True only in SUBSCRIPTION mode; picks the indicator sizes, margins and colors.
     */
    private boolean isSubscription;
    /**
     * Number of pager pages, set by computePageMode; the listeners treat pageCount - 1 as the last
     * page.
     */
    int pageCount;
    private TabType pageMode;
    private View footer;
    private View subscriptionFooter;
    private View roamfreeFooter;
    ViewPager viewPager;
    TextView skipTextView;
    TextView nextTextView;
    Button nextButton;
    private LinearLayout indicatorContainer;
    private Button gotItButton;
    private TabPagerAdapter pagerAdapter;

    /**
     * Names passed as the action field of the tracked intro event.
     */
    public enum ExitReason {
        DONE,
        SKIPPED,
        GET_STARTED
    }

    public IntroActivity() {
        // Built in the constructor and shared by every button and text view wired in onCreate.
        this.clickListener = new IntroClickListener(this);
    }

    private View.OnClickListener clickListener;

    /**
     * Does nothing when the container has no dot for currentPage. Otherwise every dot is reset to
     * the inactive look and size, then only the current one gets the active look, so exactly one
     * dot is highlighted.
     */
    final void updateIndicator(int currentPage) {
        if (this.indicatorContainer.getChildCount() > currentPage) {
            for (int i = 0; i < this.indicatorContainer.getChildCount(); i++) {
                this.indicatorContainer.getChildAt(i).setBackgroundResource(inactiveIndicatorDrawable());
                shrinkIndicatorRoamfree(i);
            }
            this.indicatorContainer.getChildAt(currentPage).setBackgroundResource(activeIndicatorDrawable());
            enlargeIndicatorRoamfree(currentPage);
        }
    }

    /**
     * For Roamfree, sets an inactive dot to 20 by 20 pixels in its layout params; other brands
     * keep the size set in buildIndicators.
     */
    private void shrinkIndicatorRoamfree(int i) {
        if (BrandConfig.getBrand() == Brand.ROAMFREE) {
            this.indicatorContainer.getChildAt(i).getLayoutParams().width = 20;
            this.indicatorContainer.getChildAt(i).getLayoutParams().height = 20;
        }
    }

    /**
     * Removes old dots first so a second call does not stack extra ones. Each dot is square, with
     * its side and left margin taken from the subscription or offers dimensions; the ic_about
     * background is replaced by updateIndicator whenever a dot exists for the current page.
     */
    private void buildIndicators(int count) {
        this.indicatorContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            View view = new View(this);
            view.setBackgroundResource(DrawableIds.ic_about);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(this.isSubscription ? R.dimen.subscription_indicator_width : R.dimen.offers_indicator_width), (int) getResources().getDimension(this.isSubscription ? R.dimen.subscription_indicator_width : R.dimen.offers_indicator_width));
            params.setMargins((int) getResources().getDimension(this.isSubscription ? R.dimen.dp_size_15 : R.dimen.offers_indicator_margin), 0, 0, 0);
            view.setLayoutParams(params);
            this.indicatorContainer.addView(view);
        }
        updateIndicator(this.viewPager.getCurrentItem());
    }

    /**
     * Also sets pageCount, starting at 3. Roamfree returns null and keeps 3 pages. With
     * subscription support the mode is SUBSCRIPTION with 1 page on Mobifonego or MyData and 3
     * otherwise. Otherwise a non-sponsored operator with the eligibility flag false gives
     * ONLY_REWARDS with 3 pages; exactly one of those two conditions gives ALL with 7; neither
     * gives ONLY_OFFERS with 5.
     */
    private TabType computePageMode() {
        TabType mode;
        this.pageCount = 3;
        if (!BrandConfig.isRoamfree()) {
            if (AppUtils.isSubscriptionSupported(this.featureFlags)) {
                int i = 1;
                if (!BrandConfig.isMobifonego()) {
                    if (!BrandConfig.isMyData()) {
                        i = 3;
                    }
                }
                this.pageCount = i;
                mode = TabType.SUBSCRIPTION;
            } else if (AppUtils.getOperatorType().equalsIgnoreCase(OperatorType.NON_SPONSORED.name()) && !this.featureFlags.getBooleanValue(PrefKey.IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE, true)) {
                mode = TabType.ONLY_REWARDS;
            } else if (AppUtils.getOperatorType().equalsIgnoreCase(OperatorType.NON_SPONSORED.name()) || !this.featureFlags.getBooleanValue(PrefKey.IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE, true)) {
                this.pageCount = 7;
                mode = TabType.ALL;
            } else {
                this.pageCount = 5;
                mode = TabType.ONLY_OFFERS;
            }
        } else {
            mode = null;
        }
        return mode;
    }

    /**
     * Roamfree dots are light gray when inactive; otherwise subscription uses orange and other
     * modes white, the reverse of activeIndicatorDrawable, so in every case the current dot
     * differs from the rest.
     */
    private int inactiveIndicatorDrawable() {
        if (BrandConfig.getBrand() == Brand.ROAMFREE) {
            return DrawableIds.shape_roamfree_tutorial_indicator_light_gray;
        }
        return this.isSubscription ? DrawableIds.shape_subscription_tutorial_indicator_orange : DrawableIds.shape_offers_indicator_white;
    }

    private int activeIndicatorDrawable() {
        if (BrandConfig.getBrand() == Brand.ROAMFREE) {
            return DrawableIds.shape_offers_indicator_white;
        }
        return this.isSubscription ? DrawableIds.shape_offers_indicator_white : DrawableIds.shape_offers_indicator_orange;
    }

    /**
     * Dots are built before the adapter is attached; the adapter gets the page count and mode from
     * computePageMode, and the pager starts at the first page.
     */
    private void setupPager() {
        buildIndicators(this.pageCount);
        this.pagerAdapter = new TabPagerAdapter(getApplicationContext(), getSupportFragmentManager(), this.pageCount, this.pageMode);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCurrentItem(0);
    }

    /**
     * Used for non-Roamfree brands. Subscription mode uses the layout_buttons container, made
     * invisible but still taking space on Mobifonego and MyData, and shows the subscription
     * footer; every other mode uses indicator_container and the standard footer. Exactly one of
     * the three footers ends up visible.
     */
    private void applySubscriptionLayout() {
        boolean subscriptionMode = true;
        if (this.pageMode != TabType.SUBSCRIPTION) {
            subscriptionMode = false;
        }
        this.isSubscription = subscriptionMode;
        switch (this.pageMode) {
            case SUBSCRIPTION:
                this.indicatorContainer = (LinearLayout) findViewById(R.id.layout_buttons);
                if (BrandConfig.isMobifonego() || BrandConfig.isMyData()) {
                    this.indicatorContainer.setVisibility(View.INVISIBLE);
                } else {
                    this.indicatorContainer.setVisibility(View.VISIBLE);
                }
                this.roamfreeFooter.setVisibility(View.GONE);
                this.subscriptionFooter.setVisibility(View.VISIBLE);
                this.footer.setVisibility(View.GONE);
                return;
            default:
                this.indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);
                this.roamfreeFooter.setVisibility(View.GONE);
                this.footer.setVisibility(View.VISIBLE);
                this.subscriptionFooter.setVisibility(View.GONE);
                return;
        }
    }

    /**
     * Roamfree uses its own dot container and footer and hides the other two footers.
     */
    private void applyRoamfreeLayout() {
        this.indicatorContainer = (LinearLayout) findViewById(R.id.layout_buttons_roamfree);
        this.subscriptionFooter.setVisibility(View.GONE);
        this.footer.setVisibility(View.GONE);
        this.roamfreeFooter.setVisibility(View.VISIBLE);
    }

    /**
     * SHOW_INTRO is set to false before leaving; FLAG_ACTIVITY_CLEAR_TOP removes any activities
     * above the target if it is already in the task, and finish removes the intro itself.
     */
    public void afterResume() {
        this.featureFlags.setBoolean(PrefKey.SHOW_INTRO, false, true);
        Intent freewayLauncherIntent = new Intent();
        freewayLauncherIntent.setAction("com.meltario.sponsered.open.freeway.category_freeway_2.0.mobifonego");
        freewayLauncherIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(freewayLauncherIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1021 is handled. A result of -1, which is Activity.RESULT_OK, posts
        // message 1008 to mHandler and keeps this screen open; any other result makes this
        // activity finish and report -1 to its own caller.
        if (requestCode != 1021) {
            return;
        }
        if (resultCode == -1) {
            this.mHandler.obtainMessage(1008).sendToTarget();
            return;
        }
        setResult(-1);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back works only when IS_FROM_HELP is set; otherwise it is ignored and the user must
        // leave through the intro's buttons.
        if (getIntent().getBooleanExtra(IS_FROM_HELP, false)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_freeway_launcher_new, null);
        setContentView(view);
        applyPlatformBackground(view);
        this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.nextButton = (Button) findViewById(R.id.next);
        this.gotItButton = (Button) findViewById(R.id.got_it_button);
        this.nextTextView = (TextView) findViewById(R.id.tv_next);
        this.skipTextView = (TextView) findViewById(R.id.tv_skip);
        // The three footers must be found before applyModeLayout switches their visibility.
        this.footer = findViewById(R.id.footer);
        this.subscriptionFooter = findViewById(R.id.subscription_footer);
        this.roamfreeFooter = findViewById(R.id.roamfree_footer);
        this.nextTextView.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.next), TextFormatter.CaseType.INITAL_CAPS_CASE));
        this.nextButton.setOnClickListener(this.clickListener);
        this.nextTextView.setOnClickListener(this.clickListener);
        this.skipTextView.setOnClickListener(this.clickListener);
        this.nextButton.setOnClickListener(this.clickListener);
        this.gotItButton.setOnClickListener(this.clickListener);
        // Mode first, then the layout that sets indicatorContainer, then setupPager, which adds
        // the dots to that container.
        this.pageMode = computePageMode();
        applyModeLayout(this.pageMode);
        setupPager();
        this.viewPager.addOnPageChangeListener(new IntroPageChangeListener(this));
        // onPageSelected does not fire for the first page, so for these brands the done label and
        // hidden skip are set here; in subscription mode they have a single page, which is also
        // the last.
        if (BrandConfig.isMobifonego() || BrandConfig.isMyData()) {
            this.skipTextView.setVisibility(View.INVISIBLE);
            this.nextTextView.setText(AppUtils.getStringResource(ResourceIds.done));
        }
    }

    /**
     * Only Mobifonego gets a custom background color on the intro_activity root; other brands keep
     * the layout's own background.
     */
    private void applyPlatformBackground(View rootView) {
        switch (BrandConfig.getBrand()) {
            case MOBIFONEGO:
                ((RelativeLayout) rootView.findViewById(R.id.intro_activity)).setBackgroundColor(getResources().getColor(R.color.pigeon_post));
                return;
            default:
                return;
        }
    }

    /**
     * Chooses the layout by brand; the mode itself is read from the pageMode field inside
     * applySubscriptionLayout.
     */
    private void applyModeLayout(TabType mode) {
        if (BrandConfig.getBrand() == Brand.ROAMFREE) {
            applyRoamfreeLayout();
        } else {
            applySubscriptionLayout();
        }
    }

    /**
     * Roamfree's current dot grows to 30 by 30 pixels, against 20 for inactive dots; requestLayout
     * asks for a new layout pass so the changed params take effect.
     */
    private void enlargeIndicatorRoamfree(int i) {
        if (BrandConfig.getBrand() == Brand.ROAMFREE) {
            this.indicatorContainer.getChildAt(i).getLayoutParams().width = 30;
            this.indicatorContainer.getChildAt(i).getLayoutParams().height = 30;
            this.indicatorContainer.getChildAt(i).requestLayout();
        }
    }

    /**
     * skippedAtScreen is added only for a positive position. Done passes 0, so it carries only the
     * action; skip passes the 1-based page, so skipping on the pager's third page (index 2)
     * records "3". Every exit is logged as SUBSCRIPTION_INTRODUCTION_DONE, whatever the page mode.
     */
    public void trackIntroAction(String exitAt, int currPosition) {
        MetricsTracker tracker = Injector.get(MetricsTracker.class);
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put(MetricsTracker.EventField.action.toString(), exitAt);
        if (currPosition > 0) {
            valueMap.put(MetricsTracker.EventField.skippedAtScreen.toString(), String.valueOf(currPosition));
        }
        tracker.trackEvent(MetricsTracker.EventType.SUBSCRIPTION_INTRODUCTION_DONE, valueMap);
    }
}
