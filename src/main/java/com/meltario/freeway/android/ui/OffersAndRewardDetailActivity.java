/*
 * Presents one campaign as a detail screen and runs the claim, purchase and app-launch actions it
 * offers; the campaign is chosen by the "campaignId" and "isReward" intent extras. onCreate binds
 * the views and wires the billing helpers, the observers and one shared click listener, but
 * nothing is drawn from campaign data until onResume looks the campaign up, stores it in
 * currentOffer and calls renderOfferDetails. That method branches into reward, in-app
 * subscription, unlimited and limited offers, and ends in updateRewardButtonState or
 * updateClaimButton. Claims go out through requestClaim and are applied by handleClaimResponse.
 * Store purchases flow from onPurchaseResult through submitReceipt, and the server's purchase JSON
 * is applied by handlePurchaseResponse. The product list adapter writes the chosen productId,
 * price and isRecurring into fields that the purchase and tracking methods read later, and
 * selectedOfferIndex links the list, the offer-code text and the operator billing hand-off.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltario.freeway.android.AbuseTracker;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.ClaimManager;
import com.meltario.freeway.android.EnvironmentManager;
import com.meltario.freeway.android.FavoriteAppsManager;
import com.meltario.freeway.android.FavoriteQueueManager;
import com.meltario.freeway.android.ImageLoaderHelper;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.PendingIdTracker;
import com.meltario.freeway.android.PermissionManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.RewardTracker;
import com.meltario.freeway.android.adapter.AppIconGridAdapter;
import com.meltario.freeway.android.adapter.CategoryAppAdapter;
import com.meltario.freeway.android.analytics.EventTarget;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.purchase.ConsumeResult;
import com.meltario.freeway.android.purchase.PurchaseHandler;
import com.meltario.freeway.android.purchase.PurchaseResultListener;
import com.meltario.freeway.android.common.BundleErrorCode;
import com.meltario.freeway.android.common.DataUnitConverter;
import com.meltario.freeway.android.common.DateFormats;
import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.freeway.android.common.DisplayMode;
import com.meltario.freeway.android.common.Environment;
import com.meltario.freeway.android.common.OfferType;
import com.meltario.freeway.android.common.PurchaseType;
import com.meltario.freeway.android.common.SponsorshipType;
import com.meltario.freeway.android.common.TextFormatter;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;
import com.meltario.freeway.android.endpoints.CatalogData.Content;
import com.meltario.freeway.android.endpoints.CatalogData.Product;
import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.freeway.android.billing.OperatorBillingHelper;
import com.meltario.freeway.customviews.AnimatedImageView;
import com.meltario.freeway.customviews.ExpandableGridView;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.api.VpnState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.context.AppContext;
import app.binding.Injector;
import app.binding.Observables.ValueObserver;
import app.core.util.ConnectivityUtil;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.resources.ResourceIds;
import lib.shared.resources.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own callback for three sources: favorite add and remove results, store
 * billing results (onPurchaseResult) and operator billing events (onBillingReset,
 * onPurchaseMatched, onPurchaseError, onPurchaseCancelled, onCatalogRefresh). The store listener
 * is registered in initOverpassFlow, and the favorite callback is set in onCreate and cleared in
 * onDestroy.
 */
public class OffersAndRewardDetailActivity extends BaseActivity implements FavoriteQueueManager.FavoriteCallback,
        PurchaseResultListener, OperatorBillingHelper.PurchaseListener {

    /**
     * Log tag passed to every Logger.info call in this class, including the one inside the nested
     * list adapter.
     */
    protected static final String TAG = LogFormatter
            .formatMessage(LogFormatter.LogModule.COMMON_UI, "OffersAndRewardDetailActivity");
    /**
     * Request code checked in onActivityResult. Results with this code go to the purchase handler
     * first, and reach the default handling only if the handler does not take them.
     */
    private static final int RC_REQUEST = 10_001;
    private TextView offerDetailText;
    private LinearLayout buttonIconContainer;
    private TextView subsOfferValue;
    private RelativeLayout directionContainer;
    private TextView datePurchasedValue;
    private RelativeLayout usedMbDetailsContainer;
    private TextView subsStatusValue;
    ExpandableGridView appGridView;
    TextView hideShowAppListText;
    RecyclerView categoryRecyclerView;
    private TextView offerRewardName;
    private TextView descriptionText;
    private TextView offerRewardCategoryName;
    private RelativeLayout offersTextContainer;
    private TextView infoText;
    ListView offerList;
    private TextView descriptionTv;
    private TextView descriptionDetailText;
    /**
     * Injected purchase handler for the store billing flow. It is fetched in onCreate on every
     * path, because onDestroy calls removePurchaseResultListener and release on it without a null
     * check, even when the store flow was never set up.
     */
    PurchaseHandler overpassHelper;
    private TextView chooseOfferText;
    /**
     * Product id of the selected list row, written by OfferListAdapter.getView. It is sent with
     * the buy-now, charged and purchase events, is written into the campaign name by
     * handlePurchaseResponse, and is used to look up an already-owned purchase in
     * onPurchaseResult.
     */
    String productId;
    private TextView offerExpireDate;
    /**
     * Price string of the selected product, also written by the list adapter. trackPurchaseFail,
     * trackPurchaseFailWithStatus and trackPurchaseEvent pass it to Double.parseDouble, so it has
     * to hold a numeric string by the time those run.
     */
    String price;
    /**
     * Claim state source. statusObserver is attached to it in onCreate only when the screen is not
     * showing a reward, and detached in onDestroy.
     */
    ClaimManager purchaseState;
    private FavoriteAppsManager subscriptionManager;
    /**
     * Campaign id from the "campaignId" intent extra, 0 when the extra is missing. onResume uses
     * it for the catalog lookup, and onBillingReset passes it to the OTP screen.
     */
    int campaignId;
    private TextView perappText;
    private TextView enddateDetailText;
    /**
     * Campaign being shown. It stays null until onResume finds the campaign, and most methods
     * below dereference it without a check, so they rely on onResume having succeeded first.
     */
    Campaign currentOffer;
    private LinearLayout subscriptionDetailHeader;
    private RelativeLayout offerContainer;
    private AnimatedImageView offerImage;
    private View infoTextSeparator;
    private LinearLayout descriptionContainer;
    private TextView useAndDurationText;
    private LinearLayout statusContainer;
    private RelativeLayout directionContainerRl;
    private LinearLayout subscriptionOfferDetail;
    private TextView directionTextTv;
    private LinearLayout sponsoredContainer;
    TextView directionTextTvNew;
    /**
     * Last HTML-parsed action text. Several render paths and updateOfferCodeText overwrite it
     * before pushing it into the direction and description views.
     */
    private Spanned description;
    ImageView blackImage;
    ImageView hideAppIcon;
    private TextView sponsoredByText;
    private LinearLayout arrowContainerDirection;
    private TextView sponsoredCompanyName;
    private LinearLayout appListTextContainer;
    private TextView statusInfo;
    private ImageView overpassIcon;
    private TextView subjectToCarrierPolicyText;
    private RelativeLayout perAppTextContainer;
    private TextView openAppText;
    private TextView dataFreeAccessText;
    private ImageView sponsoredImage;
    /**
     * Where the screen was opened from, read from the "from" extra. A non-empty value turns on the
     * one-time detail event in onResume, and a value equal to the upcoming-tab name (compared
     * ignoring case) hides the claim button for unsubscribed in-app offers.
     */
    private String from;
    private TextView dateText;
    UsageAccessDialog usageAccessDialog;
    private TextView offerTextView;
    /**
     * Operator billing helper. It is set only when carrier billing or the offer-code flow is
     * active and stays null otherwise, which is why onDestroy and updateClaimButton check it
     * before use.
     */
    OperatorBillingHelper subscriptionService;
    private TextView freeAmountText;
    private MetricsTracker analyticsTracker;
    private TextView statusTextView;
    private TextView startDate;
    private TextView installedAppName;
    private TextView installedAppCompleteText;
    private TextView usedMb;
    private TextView completeTextForUse;
    private TextView endDate;
    private TextView descriptionTvNew;
    TextView descriptionDetailTextNew;
    Button claimButton;
    private ImageView blackRightCheckImage;
    private ImageView shareButton;
    private ImageView completeImageForUsage;
    private ImageView descriptionIcon;
    private ImageView completeImageForEndDate;
    private ImageButton favoriteButton;
    ImageView orangeImage;
    private ImageButton backButton;
    private LinearLayout statusDirectionContainerFirst;
    private TextView offerRewardTxt;
    private LinearLayout statusDirectionContainerSecond;
    private TextView subsOffer;
    private LinearLayout arrowContainer;
    ClaimManager.OfferCategory claimScope = ClaimManager.OfferCategory.CURRENT;
    /**
     * Taken from the "isReward" extra. It selects whether findCampaign searches rewards, and it
     * decides whether the claim-state observer is registered in onCreate.
     */
    boolean isReward = false;
    CatalogManager campaignRepository = Injector.get(CatalogManager.class);
    boolean showOfferDetails = true;
    /**
     * Server time read from preferences at the start of each updateInfoText call.
     */
    private long serverTime = 0L;
    /**
     * Makes sure the CAMPAIGN_DETAIL event goes out at most once per activity instance, even
     * though onResume runs on every return to the screen.
     */
    boolean detailsTracked = false;
    /**
     * Recurrence flag of the selected product. The tracking methods map it to
     * PurchaseType.RECURRING or PurchaseType.ONE_TIME.
     */
    boolean isRecurring = false;
    /**
     * Copy of currentOffer.isSubscribed(), refreshed on each renderOfferDetails call.
     */
    boolean subscribed = false;
    /**
     * Index into currentOffer.getProducts() of the chosen offer, starting at 0 so the first
     * product is preselected. The list adapter uses it for the radio state and for capturing
     * product fields, updateOfferCodeText uses it to pick the offer code, and onBillingReset
     * forwards it as "position".
     */
    int selectedOfferIndex = 0;
    /**
     * Forwards claim results to updateClaimButton through the static accessor below. It is
     * attached only for non-reward screens.
     */
    private ValueObserver<ClaimManager.ClaimResult> statusObserver = new OfferStateDispatchListener(this);
    /**
     * Item click handler for the app icon grid. populateAppGrid attaches it again each time it
     * builds a new adapter.
     */
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    float touchDownY = 0.0F;
    float touchMoveY = 0.0F;
    /**
     * One click listener instance shared by every tappable view registered in onCreate (image,
     * favorite, claim, share, app list, sponsor name and logo, carrier policy text, arrows,
     * description).
     */
    private View.OnClickListener clickListener = new OffersAndRewardDetailClickListener(this);
    /**
     * Catalog state observer. onCreate registers it whether or not the screen shows a reward.
     */
    private ValueObserver<CatalogManager.CatalogState> catalogStateObserver = new OfferDetailStateListener(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for RC_REQUEST are offered to the purchase handler. Any other request code,
        // or a result the handler does not consume, falls through to the superclass.
        if (requestCode == RC_REQUEST) {
            if (!overpassHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets up the screen in a fixed order. It gets the purchase helper, picks the billing path
     * from the brand flags, binds every view, reads the intent extras, registers observers and
     * click listeners, applies typefaces and, in the offer-code flow, adjusts the header and the
     * direction text. No campaign data is rendered here; that happens in onResume once the
     * campaign has been found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_and_reward_detail_activity);
        overpassHelper = Injector.get(PurchaseHandler.class);

        // The store billing flow starts only when Play services are available and neither carrier
        // billing nor the offer-code flow is on. The next check covers exactly those two flags, so
        // at most one billing path is wired.
        if (AppUtils.isPlayServicesAvailable() && !BrandConfig.isCarrierBilling() && !BrandConfig.isOfferCodeFlow())
            initOverpassFlow();

        // With carrier billing or the offer-code flow on, purchases go through the operator
        // billing helper instead. It remains null in every other configuration.
        if (BrandConfig.isCarrierBilling() || BrandConfig.isOfferCodeFlow())
            subscriptionService = Injector.get(OperatorBillingHelper.class);

        from = getIntent().getStringExtra("from");
        statusTextView = (TextView) findViewById(R.id.status_text_view_2);
        startDate = (TextView) findViewById(R.id.start_date);
        installedAppName = (TextView) findViewById(R.id.insalled_app_name);
        installedAppCompleteText = (TextView) findViewById(R.id.installed_app_complete_text);
        usedMb = (TextView) findViewById(R.id.used_mb);
        completeTextForUse = (TextView) findViewById(R.id.complete_text_for_use);
        endDate = (TextView) findViewById(R.id.end_date);
        descriptionTvNew = (TextView) findViewById(R.id.description_tv_new);
        enddateDetailText = (TextView) findViewById(R.id.enddate_detail_text);
        descriptionDetailTextNew = (TextView) findViewById(R.id.description_detail_text_new);
        offerDetailText = (TextView) findViewById(R.id.offer_detail_text);
        subsOfferValue = (TextView) findViewById(R.id.subs_offer_value);
        subsOffer = (TextView) findViewById(R.id.subs_offer);
        datePurchasedValue = (TextView) findViewById(R.id.date_purchased_value);
        subsStatusValue = (TextView) findViewById(R.id.subs_status_value);
        openAppText = (TextView) findViewById(R.id.open_app_text);
        freeAmountText = (TextView) findViewById(R.id.free_amount_tv);
        blackRightCheckImage = (ImageView) findViewById(R.id.black_right_check_image);
        completeImageForUsage = (ImageView) findViewById(R.id.complete_image_for_usage);
        completeImageForEndDate = (ImageView) findViewById(R.id.complete_image_for_end_date);
        orangeImage = (ImageView) findViewById(R.id.orage_image);
        statusDirectionContainerFirst = (LinearLayout) findViewById(R.id.status_direction_container_first);
        statusDirectionContainerSecond = (LinearLayout) findViewById(R.id.status_direction_container_second);
        directionContainer = (RelativeLayout) findViewById(R.id.direction_container);
        usedMbDetailsContainer = (RelativeLayout) findViewById(R.id.used_mb_details_container);
        arrowContainer = (LinearLayout) findViewById(R.id.arrow_container);
        offersTextContainer = (RelativeLayout) findViewById(R.id.offers_text_RL);
        chooseOfferText = (TextView) findViewById(R.id.choose_offer_text);
        offerList = (ListView) findViewById(R.id.Offer_list);
        buttonIconContainer = (LinearLayout) findViewById(R.id.button_icon_gridview_ll);
        subscriptionDetailHeader = (LinearLayout) findViewById(R.id.subscription_detail_header);
        offerContainer = (RelativeLayout) findViewById(R.id.offer_container);
        infoTextSeparator = findViewById(R.id.info_text_seperator);
        useAndDurationText = (TextView) findViewById(R.id.use_and_duration_tv);
        overpassIcon = (ImageView) findViewById(R.id.overpass_icon);
        arrowContainer.setOnClickListener(clickListener);
        // A missing extra leaves the id at 0, which is then used as is for the lookup in onResume.
        campaignId = getIntent().getIntExtra("campaignId", 0);
        isReward = getIntent().getBooleanExtra("isReward", false);
        analyticsTracker = Injector.get(MetricsTracker.class);
        sponsoredByText = (TextView) findViewById(R.id.gen_sponsored_by_tv);
        sponsoredCompanyName = (TextView) findViewById(R.id.gen_sponsored_company_name);
        sponsoredImage = (ImageView) findViewById(R.id.gen_sponsored_image);
        appGridView = (ExpandableGridView) findViewById(R.id.gridview);
        categoryRecyclerView = (RecyclerView) findViewById(R.id.offer_reward_categoryname_recyclerview);
        sponsoredContainer = (LinearLayout) findViewById(R.id.gen_sponsored_by_container);
        descriptionContainer = (LinearLayout) findViewById(R.id.description_container);
        statusContainer = (LinearLayout) findViewById(R.id.status_container);
        subscriptionOfferDetail = (LinearLayout) findViewById(R.id.subscription_Offer_Detail);
        statusInfo = (TextView) findViewById(R.id.status_info);
        descriptionContainer.setOnClickListener(clickListener);
        descriptionIcon = (ImageView) findViewById(R.id.description_icon);
        descriptionDetailText = (TextView) findViewById(R.id.description_detail_text);
        offerTextView = (TextView) findViewById(R.id.offer_text_view);
        hideShowAppListText = (TextView) findViewById(R.id.hide_show_app_list);
        purchaseState = Injector.get(ClaimManager.class);
        subscriptionManager = Injector.get(FavoriteAppsManager.class);
        // The catalog observer is added unconditionally. The claim-state observer is added only
        // for non-reward screens, because claim progress applies to offers here.
        campaignRepository.catalogState.addObserver2(catalogStateObserver);
        if (!isReward) {
            purchaseState.addObserver(statusObserver);
        }
        // Routes favorite add and remove results to onFavoriteResult. onDestroy clears the
        // callback again.
        FavoriteQueueManager.getInstance().setCallback(this);
        offerImage = (AnimatedImageView) findViewById(R.id.offer_reward_image);
        infoText = (TextView) findViewById(R.id.info_text);
        offerImage.setOnClickListener(clickListener);
        favoriteButton = (ImageButton) findViewById(R.id.fav_btn);
        favoriteButton.setOnClickListener(clickListener);
        appListTextContainer = (LinearLayout) findViewById(R.id.app_list_text_ll);
        claimButton = (Button) findViewById(R.id.claimAndInstall);
        claimButton.setOnClickListener(clickListener);
        shareButton = (ImageView) findViewById(R.id.share_btn);
        shareButton.setOnClickListener(clickListener);
        appListTextContainer.setOnClickListener(clickListener);
        sponsoredCompanyName.setOnClickListener(clickListener);
        sponsoredImage.setOnClickListener(clickListener);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        offerRewardTxt = (TextView) findViewById(R.id.offer_reward_txt);
        descriptionTv = (TextView) findViewById(R.id.description_tv);
        offerRewardName = (TextView) findViewById(R.id.offer_reward_name);
        descriptionText = (TextView) findViewById(R.id.description_text);
        offerRewardCategoryName = (TextView) findViewById(R.id.offer_reward_categoryname);
        offerExpireDate = (TextView) findViewById(R.id.offer_expire_date);
        dateText = (TextView) findViewById(R.id.date_text);
        subjectToCarrierPolicyText = (TextView) findViewById(R.id.subject_to_carrier_policy_tv);
        subjectToCarrierPolicyText.setOnClickListener(clickListener);
        perappText = (TextView) findViewById(R.id.perapptext);
        directionContainerRl = (RelativeLayout) findViewById(R.id.direction_container_rl);
        arrowContainerDirection = (LinearLayout) findViewById(R.id.arrow_container_direction);
        blackImage = (ImageView) findViewById(R.id.black_image);
        directionTextTv = (TextView) findViewById(R.id.direction_text_tv);
        arrowContainerDirection.setOnClickListener(clickListener);
        directionTextTvNew = (TextView) findViewById(R.id.direction_text_tv_new);
        backButton.setOnClickListener(new CloseButtonClickListener(this));
        hideAppIcon = (ImageView) findViewById(R.id.hide_app_icon);
        perAppTextContainer = (RelativeLayout) findViewById(R.id.perapptext_rl);
        dataFreeAccessText = (TextView) findViewById(R.id.dataFreeAccessTV);
        // Some brands hide the offer heading text entirely.
        if (BrandConfig.hidesOfferText()) {
            offerTextView.setVisibility(View.GONE);
        }
        // Runs after every findViewById above, because it dereferences these fields and one of its
        // lookups is done inline.
        applyTypefaces();
        // Offer-code flow only: the header gets the offers text, the direction arrow becomes a
        // downward arrow, and the extra direction text view is shown. updateOfferCodeText fills
        // that view later.
        if (BrandConfig.isOfferCodeFlow()) {
            TextView subscriptionInfotextView = (TextView) findViewById(R.id.offer_reward_txt);
            subscriptionInfotextView
                    .setText(AppUtils.getStringResource(R.string.mydata_offers_detail_header_text));
            Drawable down_face_black_arrow = getResources()
                    .getDrawable(R.drawable.down_face_black_arrow);
            blackImage.setImageDrawable(down_face_black_arrow);
            directionTextTvNew.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unregisters what onCreate set up. The purchase helper is detached and released, the favorite
     * callback is cleared, and the operator listener is cleared when that helper exists. The two
     * observers are removed only when a non-reward campaign was loaded.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        overpassHelper.removePurchaseResultListener(this);
        overpassHelper.release();
        if (currentOffer != null && !currentOffer.isRewardCampaign()) {
            campaignRepository.catalogState.removeObserver(catalogStateObserver);
            purchaseState.removeObserver(statusObserver);
        }

        FavoriteQueueManager.getInstance().clearCallback();
        if (subscriptionService != null) {
            subscriptionService.clearListener();
        }
    }

    /**
     * Looks the campaign up again on every resume, so claims or purchases made elsewhere show up
     * when the user returns. If the lookup yields null, currentOffer keeps its earlier value, and
     * renderOfferDetails does nothing while it is still null.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The third argument is passed as false here; buildClaimJson passes true for isReward
        // instead of the field.
        Campaign campaign = campaignRepository.findCampaign(campaignId, isReward, false);
        if (campaign != null) {
            currentOffer = campaign;
            // The detail event needs both a found campaign and a non-empty "from" value, and it is
            // sent only on the first resume that satisfies both.
            if (!detailsTracked) {
                detailsTracked = true;
                if (!TextUtils.isEmpty(from)) {
                    Map<String, Object> params = new HashMap<>();
                    params.put(MetricsTracker.EventField.campaignId.toString(),
                            String.valueOf(campaignId));
                    // beforeActive is true only when the campaign is neither pending nor
                    // usage-tracked, meaning it has not been claimed or started yet.
                    params.put(MetricsTracker.EventField.beforeActive.toString(),
                            !currentOffer.isPending() && !currentOffer.isUsageTracked());
                    params.put(MetricsTracker.EventField.location.toString(), from);
                    analyticsTracker.trackEvent(MetricsTracker.EventType.CAMPAIGN_DETAIL, params);
                    analyticsTracker.sendToAppsFlyer(MetricsTracker.EventType.CAMPAIGN_DETAIL.toString(), new HashMap<String, Object>(),
                            EventTarget.AppsFlyer);
                }

            }
        }
        renderOfferDetails();
        // Covers the return from the settings screen while the usage-access dialog is up.
        // checkPermission returning true means access is still missing (the same meaning
        // showHazardOverlayIfNeeded relies on), so isGranted is its negation. The result is
        // reported, and when access is still missing and usage-API logging is enabled, an alert
        // with the campaign-specific message is shown.
        if (usageAccessDialog != null && usageAccessDialog.isVisible()) {
            usageAccessDialog.reset();
            boolean isGranted = !UsageAccessDialog.checkPermission(this);
            MetricsTracker metricsTracker = Injector.get(MetricsTracker.class);
            usageAccessDialog.reportUsageAccess(metricsTracker, isGranted);
            if (!isGranted && settingsService.isSetUsageApiLogsEnabled()) {
                usageAccessDialog.showAlert(getPermissionMessage(currentOffer));
            }
        }
    }

    /**
     * Reports a buy-now tap on an offer. Product id, price and recurrence come from the fields the
     * list adapter set, and the operator id comes from preferences. The event goes to all
     * analytics targets, and a separate attribution event with an empty parameter map is sent
     * under the same event name.
     */
    final void trackBuyNowOffersDetail(int campaignId) {
        MetricsTracker metricsTracker = Injector.get(MetricsTracker.class);
        Map<String, Object> params = new HashMap<>();
        params.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(campaignId));
        params.put(MetricsTracker.EventField.productid.toString(), productId);
        params.put(MetricsTracker.EventField.type.toString(),
                (isRecurring ? PurchaseType.RECURRING : PurchaseType.ONE_TIME).name());
        params.put(MetricsTracker.EventField.price.toString(), price);
        params.put(MetricsTracker.EventField.operatorId.toString(),
                String.valueOf(featureFlags.getInt(PreferenceHelper.PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true)));

        metricsTracker.trackEvent(MetricsTracker.EventType.BUY_NOW_OFFERS_DETAIL, params, EventTarget.All);
        metricsTracker.sendToAppsFlyer(MetricsTracker.EventType.BUY_NOW_OFFERS_DETAIL.toString(), new HashMap<String, Object>(),
                EventTarget.AppsFlyer);
    }

    /**
     * Starts a reward claim. It shows the loading dialog with id 502, logs the install click and
     * posts the claim JSON with a callback bound to this activity. If posting throws, the claim
     * button is re-enabled so the user can tap it again; the dialog is not dismissed on this path.
     */
    private void requestClaim() {
        dialogManager.showProgressDialog(
                getResources().getString(R.string.dialog_laucher_activity_loading_header),
                getResources().getString(R.string.dialog_laucher_activity_loading_message),
                502);
        trackRewardInstallClick();
        try {
            WebApiClient.postClaimReward(new OfferValidationCallback2(this, mHandler, dialogManager, this, false),
                    buildClaimJson(currentOffer.getId(), currentOffer.getClaimId()), primaryLoader, true);
        } catch (Exception e) {
            sdk.common.ui.util.AppUtils.setViewEnabled(claimButton, true);
            e.printStackTrace();
        }
    }

    /**
     * Only CPA_DATA rewards need the phone-state permission before claiming; every other
     * conversion model claims at once. When the permission is missing it is requested with code
     * 1004, and onPermissionsGranted calls back into this method with that code, so the second
     * pass finds it granted and claims.
     */
    final void claimWithPermissionCheck() {
        if (currentOffer.getConversionModel() != RewardTracker.RewardType.CPA_DATA) {
            requestClaim();
        } else if (PermissionManager.getInstance().checkGranted(this,
                PermissionManager.Permission.READ_PHONE_STATE)) {
            requestClaim();
        } else {
            List<PermissionManager.Permission> permissions = new ArrayList<>();
            permissions.add(PermissionManager.Permission.READ_PHONE_STATE);
            requestPermissions(1004, permissions);
        }
    }

    /**
     * Sizes the product list so it shows at most three rows without an outer scroll, then attaches
     * the adapter and a touch listener. Nothing happens when the campaign has no products.
     */
    private void populateOfferList() {
        List<Product> offers = currentOffer.getProducts();
        // Converts 56 dp to pixels with rounding. At density 2.0 this gives 56 * 2.0 + 0.5 =
        // 112.5, truncated to 112 px per row.
        int pixels = (int) (getResources().getDisplayMetrics().density * 56.0F + 0.5F);
        if (offers != null && offers.size() > 0) {
            OfferListAdapter adapter = new OfferListAdapter(this, offers);
            // Fewer than three products gets exact height: two products at 112 px make 224 px.
            // Three or more are capped at three rows (336 px), and the rest scroll inside the
            // list.
            if (offers.size() < 3) {
                offerList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        offers.size() * pixels));
            } else {
                offerList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        pixels * 3));
            }
            offerList.setAdapter(adapter);
            offerList.setOnTouchListener(new ScrollTouchListener(this));
        }
    }

    /**
     * The result listener is registered before setup starts, so purchase results can reach
     * onPurchaseResult. DetailInitListener receives the setup outcome.
     */
    private void initOverpassFlow() {
        overpassHelper.addPurchaseResultListener(this);
        overpassHelper.setup(this, new DetailInitListener(this));
    }

    /**
     * Sends CAMPAIGN_CLAIM with the campaign and operator ids. If the campaign's first app is
     * already installed, its first-install time is saved under that package name. It is called
     * after a claim reply and when updateClaimButton sees a refreshed campaign.
     */
    private void trackClaimAndOpen() {
        if (currentOffer != null) {
            Map<String, Object> params = new HashMap<>();
            params.put(MetricsTracker.EventField.campaignId.toString(),
                    String.valueOf(currentOffer.getId()));
            params.put(MetricsTracker.EventField.operatorId.toString(),
                    String.valueOf(
                            featureFlags.getInt(PreferenceHelper.PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true)));
            analyticsTracker.trackEvent(MetricsTracker.EventType.CAMPAIGN_CLAIM, params);
            if (AppUtils.isAppInstalled(this, currentOffer.getFirstContent().getPackageName())) {
                sdk.common.ui.util.AppUtils.saveInstallTime(currentOffer.getFirstContent().getPackageName(),
                        featureFlags,
                        AppUtils.getFirstInstallTime(currentOffer.getFirstContent().getPackageName()));
            }
        }
    }

    /**
     * The click event is sent even when currentOffer is null; the parameter map is then empty. The
     * reward type is fixed to NON_SPONSORED.
     */
    private void trackRewardInstallClick() {
        Map<String, Object> params = new HashMap<>();
        if (currentOffer != null) {
            params.put(MetricsTracker.EventField.campaignId.toString(),
                    String.valueOf(currentOffer.getId()));
            params.put(MetricsTracker.EventField.rewardType.toString(),
                    SponsorshipType.NON_SPONSORED.toString());
        }
        analyticsTracker.trackEvent(MetricsTracker.EventType.REWARD_INSTALL_BUTTON_CLICK, params);
    }

    /**
     * Sets the reward screen's step rows and claim button. Status rows come first, then the
     * install step by install state, then the button by precedence: expired, converted, pending,
     * completed, default. The first matching state wins, so an expired reward stays gray even if
     * it also reports converted.
     */
    final void updateRewardButtonState() {
        updateStatusViews();
        // Install step: an installed app marks the step complete with a check. Otherwise both the
        // install and the usage steps read pending, with no check marks.
        if (AppUtils.isAppInstalled(getApplicationContext(),
                currentOffer.getFirstContent().getPackageName())) {
            installedAppCompleteText.setText(getResources().getString(R.string.complete));
            blackRightCheckImage.setVisibility(View.VISIBLE);

        } else {
            blackRightCheckImage.setVisibility(View.GONE);
            installedAppCompleteText.setText(getResources().getString(R.string.pending));
            completeImageForUsage.setVisibility(View.GONE);
            completeTextForUse.setText(getResources().getString(R.string.pending));
        }

        // Expired: the button is disabled and gray at full alpha, and the end-date line shows the
        // expiry message built from the reward's short text.
        if (currentOffer != null && currentOffer.isRewardExpired()) {
            String expiredRewardText = String
                    .format(getResources().getString(R.string.your_reward_is_expired),
                            currentOffer.getRewardShort());
            claimButton.setEnabled(false);
            claimButton.setAlpha(1);
            claimButton.setBackgroundResource(R.drawable.shape_rounded_corner_gray);
            claimButton
                    .setText(getResources().getString(R.string.expired_button_gray_text));
            endDate.setVisibility(View.VISIBLE);
            endDate.setText(expiredRewardText);
        }

        else if (currentOffer.isConverted()) {
            // Converted: both steps read complete and the end line shows what was earned. The
            // button becomes Open (green) when the app is installed and Install otherwise.
            installedAppCompleteText.setText(getResources().getString(R.string.complete));
            blackRightCheckImage.setVisibility(View.VISIBLE);

            completeTextForUse.setText(getResources().getString(R.string.complete));
            completeImageForUsage.setVisibility(View.VISIBLE);
            endDate.setVisibility(View.VISIBLE);
            endDate.setText(getResources().getString(R.string.you_have_earned) + getResources()
                    .getString(R.string.space) + currentOffer.getRewardShort());
            if (AppUtils.isAppInstalled(getApplicationContext(),
                    currentOffer.getFirstContent().getPackageName())) {
                claimButton.setBackgroundResource(R.drawable.shape_rounded_corner_green);
                claimButton.setText(getResources().getString(R.string.open));
            } else {
                claimButton.setBackgroundResource(R.drawable.rounded_bg);
                claimButton.setText(getResources().getString(R.string.install_text));
            }

            // A reward with more than one content item hides the single button and shows the app
            // icon grid instead, so each app can be opened on its own.
            if (currentOffer.getContentList() != null && currentOffer.getContentList().size() > 1) {
                claimButton.setVisibility(View.GONE);
                buttonIconContainer.setVisibility(View.VISIBLE);
                populateAppGrid(currentOffer.getContentList());
            } else {
                claimButton.setVisibility(View.VISIBLE);
                buttonIconContainer.setVisibility(View.GONE);
            }

        } else if (currentOffer != null && currentOffer.isPending()) {
            // Pending: the button stays enabled and shows Open or Install depending on whether the
            // first app is installed.
            if (AppUtils.isAppInstalled(getApplicationContext(), currentOffer.getFirstContent().getPackageName())) {
                claimButton.setBackgroundResource(R.drawable.shape_rounded_corner_green);
                claimButton.setText(getResources().getString(R.string.open));
            } else {
                claimButton.setBackgroundResource(R.drawable.rounded_bg);
                claimButton.setText(getResources().getString(R.string.install_text));
            }
            claimButton.setEnabled(true);
        } else if (currentOffer != null && currentOffer.isCompleted()) {
            // Completed: the button is disabled and gray with the completed text, all three check
            // marks are shown and the earned amount appears on the end line.
            claimButton.setEnabled(false);
            claimButton.setAlpha(1);
            claimButton.setBackgroundResource(
                    R.drawable.shape_rounded_corner_gray);
            installedAppCompleteText.setText(getResources().getString(R.string.complete));
            blackRightCheckImage.setVisibility(View.VISIBLE);

            completeTextForUse.setText(getResources().getString(R.string.complete));
            completeImageForUsage.setVisibility(View.VISIBLE);
            claimButton.setText(getResources().getString(R.string.completed));
            completeImageForEndDate.setVisibility(View.VISIBLE);
            endDate.setVisibility(View.VISIBLE);
            endDate.setText(getResources().getString(R.string.you_have_earned) + getResources().getString(R.string.space) +
                    currentOffer.getRewardShort());
        } else {
            // Default, for a reward not yet claimed: enabled Install button on the normal
            // background.
            claimButton.setEnabled(true);
            claimButton
                    .setBackgroundResource(R.drawable.rounded_bg);
            claimButton.setText(getResources().getString(R.string.install_text));
        }
    }

    /**
     * Fills the second status container for pending or completed campaigns, and shows the first
     * container otherwise. The install row names the first app ("" when there is none). The usage
     * row and end line depend on the conversion model: CPA shows an Open step with no end line,
     * while CPA_DATA and CPA_TIME show progress against the usage summary plus, when pending, an
     * end time or a reward-pending note.
     */
    private void updateStatusViews() {
        if (currentOffer != null) {
            Content content = currentOffer.getFirstContent();
            String measureType = currentOffer.getUsageSummary();
            String name = "";
            if (content != null) {
                name = content.getName();
            }
            // The reward's short text fills the placeholder of your_reward_is_pending.
            String rewardShort = currentOffer.getRewardShort();
            if (currentOffer.isCompleted() || currentOffer.isPending()) {
                statusDirectionContainerFirst.setVisibility(View.GONE);
                statusDirectionContainerSecond.setVisibility(View.VISIBLE);
                installedAppName
                        .setText(TextFormatter.format(getResources().getString(R.string.install_text),
                                TextFormatter.CaseType.INITAL_CAPS_CASE) + " " + name);
                // CPA needs only opening the app, so the end line is hidden. A pending CPA claim
                // also clears the usage check mark.
                if (currentOffer.getConversionModel() == RewardTracker.RewardType.CPA) {
                    usedMb.setText(TextFormatter.format(getResources().getString(R.string.open),
                            TextFormatter.CaseType.INITAL_CAPS_CASE));
                    endDate.setVisibility(View.GONE);
                    if (currentOffer.isPending()) {
                        completeTextForUse.setText(getResources().getString(R.string.pending));
                        completeImageForUsage.setVisibility(View.GONE);
                    }
                } else if (currentOffer.getConversionModel() == RewardTracker.RewardType.CPA_DATA) {
                    // CPA_DATA, pending: an exhausted allowance only hides the check mark.
                    // Progress equal to the threshold shows complete with the reward-pending text.
                    // Anything else shows used data against the summary and the campaign's end
                    // time.
                    usedMb.setText(getResources().getString(R.string.use) + " " + measureType);
                    if (currentOffer.isPending()) {
                        endDate.setVisibility(View.VISIBLE);
                        if (currentOffer.isUsageExhausted()) {
                            completeImageForUsage.setVisibility(View.GONE);
                        } else if (currentOffer.getLimitMs() == currentOffer.getThreshold()) {
                            // Equal values mean the target amount has been used, so the step reads
                            // complete even though the reward itself is still pending.
                            completeTextForUse.setText(getResources().getString(R.string.complete));
                            completeImageForUsage.setVisibility(View.VISIBLE);
                            String string = String.format(getResources().getString(R.string.your_reward_is_pending), rewardShort);
                            endDate.setText(string);
                        } else {
                            // Formats the used bytes with no separator and without case changes,
                            // and shows them as "<used>/<summary>".
                            DataUnitConverter.FormattedSize usage = DataUnitConverter.formatBytes(currentOffer.getLimitMs(),
                                    null, true, false, TextFormatter.CaseType.NO_FORMATTING);
                            completeTextForUse.setText(usage.getText() + "/" + measureType);
                            long millis = currentOffer.getEndMillis();
                            String string = getResources().getString(R.string.ends);
                            string = string + getResources().getString(R.string.space) +
                                    DateTimeUtils.getTimeFromMillis(millis, DateFormats.DATE_TIME_LONG, false,
                                            false);
                            endDate.setText(string);
                        }
                    }
                } else if (currentOffer.getConversionModel() == RewardTracker.RewardType.CPA_TIME) {
                    usedMb.setText(getResources().getString(R.string.use) + " " + measureType);
                    // The time text is computed before the pending check, so it is set for
                    // completed campaigns as well.
                    String time = DateTimeUtils.formatDuration(currentOffer.getLimitMs(), " ", " ", this);
                    // An empty duration string is replaced by "0 " plus the localized seconds
                    // word, so a zero duration still reads as "0 <second>/<summary>".
                    if (time.length() == 0) {
                        time = "0 " + AppUtils.getStringResource(R.string.second);
                    }
                    completeTextForUse.setText(time + "/" + measureType);
                    if (currentOffer.isPending()) {
                        endDate.setVisibility(View.VISIBLE);
                        // Same three-way choice as the data branch: exhausted, reached threshold,
                        // or still counting down to the end time.
                        if (currentOffer.isUsageExhausted()) {
                            completeImageForUsage.setVisibility(View.GONE);
                        } else if (currentOffer.getLimitMs() == currentOffer.getThreshold()) {
                            completeTextForUse.setText(getResources().getString(R.string.complete));
                            completeImageForUsage.setVisibility(View.VISIBLE);
                            String string = String.format(getResources().getString(R.string.your_reward_is_pending), rewardShort);
                            endDate.setText(string);
                        } else {
                            long millis = currentOffer.getEndMillis();
                            String string = getResources().getString(R.string.ends);
                            string = string + getResources().getString(R.string.space) +
                                    DateTimeUtils.getTimeFromMillis(millis, DateFormats.DATE_TIME_LONG, false,
                                            false);
                            endDate.setText(string);
                        }
                    }
                }
            } else {
                // Campaigns that are neither pending nor completed show the first direction
                // container and hide the progress rows.
                statusDirectionContainerFirst.setVisibility(View.VISIBLE);
                statusDirectionContainerSecond.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Applies the shared typefaces held in NetworkUtils to the text views. The first status label
     * is looked up inline because no field keeps it.
     */
    private void applyTypefaces() {
        offerRewardTxt.setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) findViewById(R.id.status_text_view)).setTypeface(NetworkUtils.symbolTypeface);
        offerTextView.setTypeface(NetworkUtils.bodyTypeface);
        infoText.setTypeface(NetworkUtils.bodyTypeface);
        chooseOfferText.setTypeface(NetworkUtils.bodyTypeface);
        offerExpireDate.setTypeface(NetworkUtils.captionTypeface);
        offerRewardName.setTypeface(NetworkUtils.symbolTypeface);
        offerRewardCategoryName.setTypeface(NetworkUtils.captionTypeface);
        descriptionText.setTypeface(NetworkUtils.captionTypeface);
        descriptionTv.setTypeface(NetworkUtils.labelTypeface);
        claimButton.setTypeface(NetworkUtils.captionTypeface);
        sponsoredByText.setTypeface(NetworkUtils.titleTypeface);
        sponsoredCompanyName.setTypeface(NetworkUtils.symbolTypeface);
        statusInfo.setTypeface(NetworkUtils.captionTypeface);
        dateText.setTypeface(NetworkUtils.secondaryTypeface);
        statusTextView.setTypeface(NetworkUtils.symbolTypeface);
        startDate.setTypeface(NetworkUtils.bodyTypeface);
        installedAppName.setTypeface(NetworkUtils.bodyTypeface);
        installedAppCompleteText.setTypeface(NetworkUtils.bodyTypeface);
        usedMb.setTypeface(NetworkUtils.bodyTypeface);
        completeTextForUse.setTypeface(NetworkUtils.bodyTypeface);
        endDate.setTypeface(NetworkUtils.symbolTypeface);
        descriptionTvNew.setTypeface(NetworkUtils.symbolTypeface);
        directionTextTv.setTypeface(NetworkUtils.symbolTypeface);
        offerDetailText.setTypeface(NetworkUtils.symbolTypeface);
        openAppText.setTypeface(NetworkUtils.bodyTypeface);
        hideShowAppListText.setTypeface(NetworkUtils.captionTypeface);
        useAndDurationText.setTypeface(NetworkUtils.numberTypeface);
        dataFreeAccessText.setTypeface(NetworkUtils.primaryTypeface);
        freeAmountText.setTypeface(NetworkUtils.symbolTypeface);
    }

    /**
     * Draws the whole screen from currentOffer and does nothing while it is null. Non-reward
     * campaigns split three ways: in-app subscription offers (a product list when not subscribed,
     * subscription details when subscribed), unlimited-use offers (usage limit -1) and limited
     * offers. After that split they share the name, sponsor, favorite and claim-button steps.
     * Reward campaigns take a shorter path that ends in updateRewardButtonState.
     */
    final void renderOfferDetails() {
        if (currentOffer != null) {
            subscribed = currentOffer.isSubscribed();
            // In-app offers animate through their content names. Other campaigns load the first
            // content's icon after replacing the "<type>" placeholder in its URL with "small".
            if (currentOffer.isInAppOffer()) {
                offerImage.setImageList(currentOffer.getUsedContentNames());
                offerImage.startAnimation();
            } else {
                String imageURL = currentOffer.getFirstContent().getIconUrl()
                        .replace("<type>", "small");
                ImageLoaderHelper.loadImage(imageURL, offerImage);
            }
            // The app grid is rebuilt from the content items on every render. Branches below
            // decide whether it is visible.
            populateAppGrid(currentOffer.getContentItems());
            if (!currentOffer.isRewardCampaign()) {
                statusDirectionContainerSecond.setVisibility(View.GONE);
                updateInfoText(currentOffer);
                // Upcoming campaigns cannot be acted on yet, so the claim button is hidden, and
                // for in-app offers the favorite button as well.
                if (campaignRepository.isUpcoming(currentOffer)) {
                    if (currentOffer.isInAppOffer()) {
                        favoriteButton.setVisibility(View.GONE);
                    }
                    claimButton.setVisibility(View.GONE);

                }
                // In-app offers replace the info area with the subscription header, and then split
                // on whether the user already holds the subscription.
                if (currentOffer.isInAppOffer()) {
                    infoTextSeparator.setVisibility(View.GONE);
                    offerContainer.setVisibility(View.GONE);
                    infoText.setVisibility(View.GONE);
                    subscriptionDetailHeader.setVisibility(View.VISIBLE);
                    // Not subscribed: the product choices and the category list are shown and the
                    // progress rows hidden. The claim button is hidden in the offer-code flow or
                    // when the screen was opened from the upcoming tab.
                    if (!currentOffer.isSubscribed()) {
                        directionContainerRl.setVisibility(View.VISIBLE);
                        subscriptionOfferDetail.setVisibility(View.GONE);
                        offersTextContainer.setVisibility(View.VISIBLE);
                        statusDirectionContainerFirst.setVisibility(View.GONE);
                        statusDirectionContainerSecond.setVisibility(View.GONE);
                        appListTextContainer.setVisibility(View.GONE);
                        if (BrandConfig.isOfferCodeFlow()) {
                            claimButton.setVisibility(View.GONE);
                        } else
                            claimButton.setVisibility(AppUtils.HomeTab.UPCOMMING.toString()
                                    .equalsIgnoreCase(from) ? View.GONE : View.VISIBLE);
                        buttonIconContainer.setVisibility(View.GONE);
                        categoryRecyclerView.setVisibility(View.VISIBLE);
                        perappText.setVisibility(View.GONE);
                        perAppTextContainer.setVisibility(View.GONE);
                        dataFreeAccessText.setVisibility(View.VISIBLE);
                        // Builds the product list. Its adapter also stores the selected product's
                        // id, price and recurrence.
                        populateOfferList();
                    } else {
                        // Subscribed: shows purchase details in place of the product list.
                        dataFreeAccessText.setVisibility(View.GONE);
                        directionContainerRl.setVisibility(View.GONE);
                        Product purchase = currentOffer.getPrimaryProduct();
                        // A priced primary product shows its description as the offer value; an
                        // unpriced one hides both the label and the value.
                        if (purchase != null) {
                            if (purchase.priced) {
                                subsOfferValue.setText(purchase.description);
                            } else {
                                subsOffer.setVisibility(View.GONE);
                                subsOfferValue.setVisibility(View.GONE);
                            }
                            // Only one-time products show an end date. Recurring ones hide it
                            // because they renew.
                            if (!purchase.recurring) {
                                enddateDetailText.setVisibility(View.VISIBLE);
                                String date = DateTimeUtils.getTimeFromMillis(
                                        currentOffer.getEndMillis(),
                                        DateFormats.DATE_TIME_LONG, false, false);
                                String string = getResources().getString(R.string.ends);
                                string = string + getResources().getString(R.string.space) + date;
                                enddateDetailText.setText(string);

                            } else {
                                enddateDetailText.setVisibility(View.GONE);
                            }
                        }
                        // The purchase time is stored in ISO form ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                        // and reformatted for display. Nothing is set when it is empty.
                        if (!TextUtils.isEmpty(currentOffer.purchasedOn)) {
                            String displayable = DateTimeUtils.formatParsedTime(
                                    currentOffer.purchasedOn, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                                    DateFormats.DATE_TIME_LONG, false, false);
                            datePurchasedValue.setText(displayable);
                        }
                        // Paused subscription: the claim button shows the paused text, the grid is
                        // hidden, and the app list link appears only when the offer covers more
                        // than one app.
                        if (currentOffer.isPaused()) {
                            claimButton.setVisibility(View.VISIBLE);
                            claimButton.setText(AppUtils.getStringResource(R.string.paused));

                            if (currentOffer.getContentItems().size() > 1) {
                                appListTextContainer.setVisibility(View.VISIBLE);
                            } else {
                                appListTextContainer.setVisibility(View.GONE);
                            }
                            buttonIconContainer.setVisibility(View.GONE);
                            String statusText = AppUtils.getStringResource(R.string.paused);
                            statusText = TextFormatter.format(statusText, TextFormatter.CaseType.INITAL_CAPS_CASE);
                            subsStatusValue.setText(statusText);
                        } else {
                            // Active subscription: several apps show the icon grid and the app
                            // list link in place of the single button. A single app shows the
                            // button unless it is the placeholder content.
                            subsStatusValue.setText(AppUtils.getStringResource(R.string.active));
                            if (currentOffer.getContentItems().size() > 1) {
                                appListTextContainer.setVisibility(View.VISIBLE);
                                claimButton.setVisibility(View.GONE);
                                buttonIconContainer.setVisibility(View.VISIBLE);
                                populateAppGrid(currentOffer.getContentItems());
                            } else {
                                // 11111 is the id of the placeholder content that has no app to open
                                if (currentOffer.getFirstContent().getId() != 11111)
                                    claimButton.setVisibility(View.VISIBLE);
                                else
                                    claimButton.setVisibility(View.GONE);

                                appListTextContainer.setVisibility(View.GONE);
                                buttonIconContainer.setVisibility(View.GONE);
                            }
                        }
                        // With the usage meter enabled, one line per app is built in the form
                        // "<name> : <usage>/<unlimited>". An offer with two apps therefore yields
                        // two newline-terminated lines.
                        if (featureFlags.getBooleanValue(PreferenceHelper.PrefKey.SHOW_USAGE_METER, true)) {
                            perAppTextContainer.setVisibility(View.VISIBLE);
                            perappText.setVisibility(View.VISIBLE);
                            StringBuilder stringBuilder = new StringBuilder();
                            for (Content content : currentOffer.getContentItems()) {
                                DataUnitConverter.FormattedSize usage = DataUnitConverter
                                        .formatBytes(currentOffer.getUsageFor(content.getId()),
                                                AppUtils.getStringResource(R.string.space), true, false,
                                                TextFormatter.CaseType.NO_FORMATTING);
                                stringBuilder
                                        .append(content.getName() + " : " + usage.getText() + "/"
                                                + AppUtils.getStringResource(
                                                R.string.unlimited)
                                                + "\n");
                            }
                            perappText.setText(stringBuilder.toString());
                        } else {
                            perappText.setVisibility(View.GONE);
                        }
                        // Runs for every subscribed offer, paused or active: subscription details
                        // shown, product list and direction containers hidden.
                        subscriptionOfferDetail.setVisibility(View.VISIBLE);
                        offersTextContainer.setVisibility(View.GONE);
                        statusDirectionContainerFirst.setVisibility(View.GONE);
                        statusDirectionContainerSecond.setVisibility(View.GONE);
                    }
                    // A seasonal promo is shown in orange as HTML; without one the line is hidden.
                    if (!TextUtils.isEmpty(currentOffer.getSeasonalPromo())) {
                        descriptionText.setVisibility(View.VISIBLE);
                        descriptionText.setTextColor(AppUtils.getColor2(R.color.orange));
                        descriptionText
                                .setText(Html.fromHtml(currentOffer.getSeasonalPromo()));
                    } else {
                        descriptionText.setVisibility(View.GONE);
                    }

                    // The action HTML feeds three views, so the collapsed, expanded and offer-code
                    // direction texts all match.
                    description = Html.fromHtml(currentOffer.getAction());
                    descriptionDetailText.setText(description);
                    descriptionDetailTextNew.setText(description);
                    directionTextTvNew.setText(description);
                    favoriteButton.setVisibility(View.GONE);
                    overpassIcon.setImageResource(R.drawable.overpass_offer_detail);
                    int unlimitedUseResourceId;
                    // Store billing brands show the unlimited-use label, while carrier and
                    // offer-code brands show the free-data label.
                    if (!BrandConfig.isCarrierBilling() && !BrandConfig.isOfferCodeFlow()) {
                        unlimitedUseResourceId = R.string.unlimited_use;
                    } else {
                        unlimitedUseResourceId = R.string.free_data;
                    }
                    useAndDurationText.setText(AppUtils.getStringResource(unlimitedUseResourceId));

                }
                // unlimited use
                else if (!currentOffer.isInAppOffer() && currentOffer.getUsageLimit() == -1) {
                    dataFreeAccessText.setVisibility(View.GONE);
                    offersTextContainer.setVisibility(View.GONE);
                    statusDirectionContainerFirst.setVisibility(View.GONE);
                    statusDirectionContainerSecond.setVisibility(View.GONE);
                    descriptionText.setVisibility(View.GONE);
                    // With subscriptions supported, the offer is shown with the subscription
                    // header and a duration label, and the info area is hidden.
                    if (featureFlags.getBoolean(PreferenceHelper.PrefKey.IS_SUBSCRIPTION_SUPPORTED)) {
                        // trial
                        subscriptionDetailHeader.setVisibility(View.VISIBLE);
                        infoTextSeparator.setVisibility(View.GONE);
                        offerContainer.setVisibility(View.GONE);
                        infoText.setVisibility(View.GONE);

                        // The header icon is chosen by whether preferences mark the user as a
                        // trial user.
                        if (ServiceController.isTrialUser(featureFlags)) {
                            overpassIcon.setImageResource(R.drawable.overpass_offer_detail);
                        } else {
                            overpassIcon
                                    .setImageResource(R.drawable.overpass_trial_offer_detail);

                        }
                        // A duration above -1 is formatted into the "use for" template, for
                        // example "<label> <duration>". A duration of -1 uses the plain label.
                        if (currentOffer.getDuration() > -1) {
                            String time = DateTimeUtils.formatDuration(currentOffer.getDuration(), " ", " ", this);
                            int stringidforTrial;
                            if (!BrandConfig.isCarrierBilling() && !BrandConfig.isOfferCodeFlow()) {
                                stringidforTrial = R.string.unlimited_use_for;
                            } else {
                                stringidforTrial = R.string.get_free_data_in;
                            }
                            String string = String.format(AppUtils.getStringResource(stringidforTrial), time);
                            useAndDurationText.setText(string);
                        } else {
                            int stringidforTrial;
                            if (!BrandConfig.isCarrierBilling() && !BrandConfig.isOfferCodeFlow()) {
                                stringidforTrial = R.string.unlimited_use;
                            } else {
                                stringidforTrial = R.string.free_data;
                            }
                            useAndDurationText.setText(AppUtils.getStringResource(stringidforTrial));
                        }
                    } else {
                        // Without subscription support the normal info area is shown and filled by
                        // updateInfoText.
                        offerContainer.setVisibility(View.VISIBLE);
                        infoText.setVisibility(View.VISIBLE);
                        infoTextSeparator.setVisibility(View.VISIBLE);

                        updateInfoText(currentOffer);
                    }
                    // The direction section appears only when the campaign has action text, so an
                    // empty action leaves no blank block.
                    if (!TextUtils.isEmpty(currentOffer.getAction())) {
                        description = Html.fromHtml(currentOffer.getAction());
                        descriptionDetailText.setText(description);
                        statusDirectionContainerFirst.setVisibility(View.VISIBLE);
                        descriptionDetailText.setVisibility(View.VISIBLE);
                        descriptionContainer.setVisibility(View.VISIBLE);
                    } else {
                        statusDirectionContainerFirst.setVisibility(View.GONE);
                        descriptionDetailText.setVisibility(View.GONE);
                        descriptionContainer.setVisibility(View.GONE);

                    }

                } else {
                    // Limited offers: the second status container is shown, the favorite button
                    // and product list are hidden, and the action text and expiry follow.
                    dataFreeAccessText.setVisibility(View.GONE);
                    offersTextContainer.setVisibility(View.GONE);
                    favoriteButton.setVisibility(View.GONE);
                    statusDirectionContainerSecond.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(currentOffer.getAction())) {
                        description = Html.fromHtml(currentOffer.getAction());
                        descriptionDetailText.setText(description);
                        statusDirectionContainerFirst.setVisibility(View.VISIBLE);
                        descriptionDetailText.setVisibility(View.VISIBLE);
                        descriptionContainer.setVisibility(View.VISIBLE);
                    } else {
                        statusDirectionContainerFirst.setVisibility(View.GONE);
                        descriptionDetailText.setVisibility(View.GONE);
                        descriptionContainer.setVisibility(View.GONE);
                    }
                    // An end time of -1 means no expiry, which hides the line. Otherwise the
                    // stored ISO end time is reformatted and shown after the expire label.
                    if (currentOffer.getEndMillis() != -1) {
                        endDate.setVisibility(View.VISIBLE);
                        String date = DateTimeUtils.formatParsedTime(
                                currentOffer.getEndTimeText(),
                                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                                DateFormats.DATE_TIME_LONG, false, false);
                        String string = getResources().getString(R.string.expire_text);
                        string = string + getResources().getString(R.string.space) + date;
                        endDate.setText(string);

                    } else {
                        endDate.setVisibility(View.GONE);
                    }

                    descriptionText.setVisibility(View.GONE);
                }
                // The carrier policy note is shown only for carrier billing with a subscribed
                // in-app offer whose primary product is recurring and has a promo message. Its
                // click listener is removed in that case so the note is plain text.
                if ((BrandConfig.isCarrierBilling()) &&
                        currentOffer.isInAppOffer() &&
                        currentOffer.isSubscribed() &&
                        (currentOffer.getPrimaryProduct() != null) &&
                        currentOffer.getPrimaryProduct().recurring &&
                        !TextUtils.isEmpty(currentOffer.getPrimaryProduct().promoMessage)) {
                    subjectToCarrierPolicyText.setVisibility(View.VISIBLE);
                    subjectToCarrierPolicyText.setOnClickListener(null);
                    subjectToCarrierPolicyText.setGravity(Gravity.CENTER_HORIZONTAL);
                    subjectToCarrierPolicyText
                            .setText(currentOffer.getPrimaryProduct().promoMessage);
                } else if (BrandConfig.isOfferCodeFlow() && currentOffer.isInAppOffer() && !currentOffer.isSubscribed()) {
                    // An unsubscribed in-app offer in the offer-code flow shows the action text
                    // with the selected product's code filled in.
                    updateOfferCodeText();
                } else {
                    subjectToCarrierPolicyText.setVisibility(View.GONE);
                }
                // In-app offers with several apps list them in the category grid. Single-app
                // campaigns show the first app's tag line instead.
                if (currentOffer.isInAppOffer()) {
                    if (currentOffer.getContentItems().size() > 1) {
                        hideShowAppListText
                                .setText(AppUtils.getStringResource(R.string.hide_apps));
                        populateCategoryList(currentOffer.getContentItems());
                    } else {
                        offerRewardCategoryName.setText(currentOffer.getFirstContent().getTagLine());
                    }

                    // Store billing brands show the campaign name; carrier and offer-code brands
                    // show its title.
                    offerRewardName.setText((!BrandConfig.isCarrierBilling() && !BrandConfig.isOfferCodeFlow()) ? currentOffer.getName()
                            : currentOffer.getTitle());
                } else {
                    offerRewardName.setText(currentOffer.getFirstContent().getName());
                    offerRewardCategoryName.setText(currentOffer.getFirstContent().getTagLine());
                }

                // These rows are reset on each render. updateClaimButton below turns them back on
                // when the campaign is usage-tracked.
                startDate.setVisibility(View.GONE);
                usedMbDetailsContainer.setVisibility(View.GONE);
                directionContainer.setVisibility(View.GONE);
                installedAppName.setText(getResources().getString(R.string.not_claimed));
                claimButton.setText(getResources().getString(R.string.active_button_orange_text));
                // The favorite icon reflects the include flag of the first content, the same flag
                // onFavoriteResult updates.
                if (currentOffer.getFirstContent().isIncluded()) {
                    favoriteButton.setImageDrawable(
                            getResources().getDrawable(R.drawable.favorit_icon));
                } else {
                    favoriteButton.setImageDrawable(
                            getResources().getDrawable(R.drawable.unfavorit_icon));
                }
                // Passing false means the refresh-only claim tracking in updateClaimButton does
                // not fire from a normal render.
                updateClaimButton(currentOffer.getEntitlement(), false);
                // NAME shows the sponsor name with a default logo, LOGO shows only the loaded
                // logo, BOTH shows both, and any other mode hides the block. The name is
                // underlined when the campaign has a store URL, which marks it as tappable.
                if (currentOffer.hasSponsor()) {
                    sponsoredContainer.setVisibility(View.VISIBLE);
                    if (currentOffer.getSponsorDisplay() == DisplayMode.NAME) {
                        sponsoredByText.setText(getResources().getString(R.string.sponsored_by));
                        sponsoredCompanyName.setVisibility(View.VISIBLE);
                        sponsoredImage.setVisibility(View.VISIBLE);
                        sponsoredImage.setImageResource(
                                R.drawable.sponsored_by_default_logo);
                        if (TextUtils.isEmpty(currentOffer.getStoreUrl())) {
                            sponsoredCompanyName.setText(currentOffer.getSponsorName());
                        } else {
                            SpannableString mspannedText = new SpannableString(
                                    currentOffer.getSponsorName());
                            mspannedText.setSpan(new UnderlineSpan(), 0,
                                    currentOffer.getSponsorName().length(), 0);
                            sponsoredCompanyName.setText(mspannedText);
                        }
                    } else if (currentOffer.getSponsorDisplay() == DisplayMode.LOGO) {
                        sponsoredByText.setText(getResources().getString(R.string.sponsored_by));
                        // The sponsor logo URL comes from getRewardDescription with "<type>"
                        // replaced by "small", the same substitution used for the offer icon.
                        String imagePath = currentOffer.getRewardDescription()
                                .replace("<type>", "small");
                        ImageLoaderHelper.loadImage(imagePath, sponsoredImage);
                        sponsoredImage.setVisibility(View.VISIBLE);
                        sponsoredCompanyName.setVisibility(View.GONE);
                    } else if (currentOffer.getSponsorDisplay() == DisplayMode.BOTH) {
                        sponsoredByText.setText(getResources().getString(R.string.sponsored_by));
                        sponsoredImage.setVisibility(View.VISIBLE);
                        sponsoredCompanyName.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(currentOffer.getStoreUrl())) {
                            sponsoredCompanyName.setText(currentOffer.getSponsorName());
                        } else {
                            SpannableString mspannedText = new SpannableString(
                                    currentOffer.getSponsorName());
                            mspannedText.setSpan(new UnderlineSpan(), 0,
                                    currentOffer.getSponsorName().length(), 0);
                            sponsoredCompanyName.setText(mspannedText);
                        }

                        String imagePath = currentOffer.getRewardDescription()
                                .replace("<type>", "small");
                        ImageLoaderHelper.loadImage(imagePath, sponsoredImage);
                    } else {
                        sponsoredContainer.setVisibility(View.GONE);
                    }
                } else {
                    sponsoredContainer.setVisibility(View.GONE);
                }
                // Builds the struck-through promo price from currency, amount and text. It is
                // shown only for non-in-app campaigns and only when the result is non-empty.
                Spannable free_amount_currency_text = sdk.common.ui.util.AppUtils
                        .buildStrikethroughText(currentOffer.getPromoCurrency(),
                                currentOffer.getPromoAmount(), currentOffer.getPromoText());
                if (!currentOffer.isInAppOffer() && !TextUtils.isEmpty(free_amount_currency_text)) {
                    freeAmountText.setVisibility(View.VISIBLE);
                    freeAmountText.setText(free_amount_currency_text);

                } else {
                    freeAmountText.setVisibility(View.GONE);
                }

            } else {
                // Reward campaign: info area and names from the first app, no sponsor,
                // subscription or price blocks. The button and steps come from
                // updateRewardButtonState.
                infoTextSeparator.setVisibility(View.VISIBLE);
                offerContainer.setVisibility(View.VISIBLE);
                subscriptionDetailHeader.setVisibility(View.GONE);
                sponsoredContainer.setVisibility(View.GONE);
                subscriptionOfferDetail.setVisibility(View.GONE);
                updateInfoText(currentOffer);
                favoriteButton.setVisibility(View.GONE);
                offerRewardName.setText(currentOffer.getFirstContent().getName());
                offerRewardCategoryName.setText(currentOffer.getFirstContent().getTagLine());
                description = Html.fromHtml(currentOffer.getAction());
                descriptionDetailText.setText(description);
                descriptionDetailTextNew.setText(description);
                offersTextContainer.setVisibility(View.GONE);
                updateRewardButtonState();
                subjectToCarrierPolicyText.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.GONE);
                freeAmountText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Replaces the "<OFFER_CODE>" placeholder in the action text with the code of the selected
     * product and shows it in the offer-code direction view. It does nothing when the product list
     * is missing or selectedOfferIndex is out of range, and logs the text before and after
     * replacement.
     */
    final void updateOfferCodeText() {
        if (currentOffer.getProducts() != null && selectedOfferIndex < currentOffer.getProducts().size()) {
            String rawText = currentOffer.getAction();
            String processedText = rawText.replace("<OFFER_CODE>",
                    currentOffer.getProducts().get(selectedOfferIndex).offerCode);
            Logger.info(TAG, "Original => " + rawText + "\nModified => " + processedText);
            description = Html.fromHtml(processedText);
            directionTextTvNew.setText(description);
        }
    }

    /**
     * Shows the roaming warning layout as a long toast centred vertically, using a custom view
     * rather than plain text.
     */
    private void showRoamingHazardToast() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater
                .inflate(R.layout.roaming_hazard, null, false);
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Shows the usage-access dialog when checkPermission reports access missing. One dialog
     * instance is created lazily and reused, which is what lets onResume find it visible later.
     */
    final void showHazardOverlayIfNeeded() {
        if (UsageAccessDialog.checkPermission(this)) {
            if (usageAccessDialog == null) {
                usageAccessDialog = new UsageAccessDialog(this);
            }
            usageAccessDialog.show();
        }
    }

    /**
     * Closes the dialog with id 524 and stores the new include state on the first content, so the
     * next render picks the same icon.
     */
    @Override
    public void onFavoriteResult(boolean isAdd) {
        dialogManager.dismissDialog(524);
        if (isAdd) {
            currentOffer.getFirstContent().setIncluded(true);
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.favorit_icon));
        } else {
            currentOffer.getFirstContent().setIncluded(false);
            favoriteButton
                    .setImageDrawable(getResources().getDrawable(R.drawable.unfavorit_icon));
        }
    }

    @Override
    protected void onPermissionsGranted(int requestCode) {
        super.onPermissionsGranted(requestCode);
        // 1004 is the code claimWithPermissionCheck uses for the phone-state request, so a grant
        // resumes the claim.
        if (requestCode == 1004) {
            claimWithPermissionCheck();
        }
    }

    // Accessors used by the listener and callback classes of this screen.
    static void access$4600(OffersAndRewardDetailActivity activity, String packageName, int campaignId, int contentId) {
        // Lets the grid and click listener classes start an app launch with tracking.
        activity.launchAppWithTracking(packageName, campaignId, contentId);
    }

    /**
     * Sends the Charged event to the CleverTap target only. It carries the order id, raw price
     * string, test-user flag, country, campaign id, purchase time, purchase id and product id.
     * handlePurchaseResponse calls it only for purchases that are not transfers, after the
     * purchase fields have been written.
     */
    private void trackCharged(String id) {
        MetricsTracker metricsTracker = (MetricsTracker) Injector
                .get(MetricsTracker.class);
        Map<String, Object> params = new HashMap<>();
        params.put("Charged ID", id);
        params.put("Amount", price);
        params.put(MetricsTracker.EventField.isTestUser.toString(), AppUtils.isTestUser(featureFlags));
        params.put(MetricsTracker.EventField.country.toString(),
                featureFlags.getStringValue(PreferenceHelper.PrefKey.COUNTRY_NAME, true));
        params.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(currentOffer.getId()));
        params.put(MetricsTracker.EventField.purchasedOn.toString(), currentOffer.getPurchasedOn());
        params.put(MetricsTracker.EventField.purchasedId.toString(), currentOffer.getPurchaseId());
        params.put(MetricsTracker.EventField.productid.toString(), productId);
        metricsTracker.trackEvent(MetricsTracker.EventType.Charged, params, EventTarget.CleverTap);

    }

    /**
     * Builds the HTML info sentence. Reward campaigns pick a template by conversion model, in-app
     * offers use the campaign name, and other offers use the usage short text, with a duration
     * phrase for unlimited offers when subscriptions are unsupported. Both the parameter and
     * currentOffer are read; every caller shown here passes currentOffer.
     */
    private void updateInfoText(Campaign campaign) {
        Content content = currentOffer.getFirstContent();
        String measureType = currentOffer.getUsageSummary();
        serverTime = featureFlags
                .getLong(PreferenceHelper.PrefKey.CURRENT_SERVER_TIME, true);
        DateTimeUtils.getElapsedText(serverTime, currentOffer.getEndTimeText(),
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", " ", ",", this, true);
        String infoTextString = "";
        String packageLabel = "";
        if (content != null) {
            packageLabel = content.getName();
        }
        // Rewards describe what is earned (reward short text); offers describe what may be used
        // (usage short text).
        String rewardShortLabel;
        if (campaign.isRewardCampaign()) {
            rewardShortLabel = currentOffer.getRewardShort();
        } else {
            rewardShortLabel = currentOffer.getUsageTextShort();
        }

        if (campaign.isRewardCampaign()) {
            // The argument order differs by template. CPA passes app name then reward, CPA_DATA
            // passes measure, app name, reward, and CPA_TIME passes app name, measure, reward.
            if (campaign.getConversionModel() == RewardTracker.RewardType.CPA) {
                String contentUseText = getResources().getString(R.string.reward_info_text);
                infoTextString = String.format(contentUseText, packageLabel, rewardShortLabel);
            } else if (campaign.getConversionModel() == RewardTracker.RewardType.CPA_DATA) {
                String contentUseText = getResources()
                        .getString(R.string.use_reward_some_data_and_receive_data);
                infoTextString = String.format(contentUseText, measureType, packageLabel,
                        rewardShortLabel);
            } else if (campaign.getConversionModel() == RewardTracker.RewardType.CPA_TIME) {
                String contentUseText = getResources()
                        .getString(R.string.use_reward_for_some_time_and_receive_data);
                infoTextString = String.format(contentUseText, packageLabel, measureType,
                        rewardShortLabel);
            }
        } else if (campaign.isInAppOffer()) {
            String name = currentOffer.getName();
            String contentUseText = getResources().getString(R.string.subscription_offer_info_text);
            infoTextString = String.format(contentUseText, name);
        } else {
            String contentUseText = getResources().getString(R.string.campaign_info_text);
            infoTextString = String.format(contentUseText, rewardShortLabel);
            // An unlimited offer without subscription support replaces the usage text with a
            // lower-cased duration phrase such as "<use for> <duration>".
            if (currentOffer.getUsageLimit() == -1
                    && !featureFlags.getBoolean(PreferenceHelper.PrefKey.IS_SUBSCRIPTION_SUPPORTED)) {
                int stringidforTrial;
                if (!BrandConfig.isCarrierBilling() && !BrandConfig.isOfferCodeFlow()) {
                    stringidforTrial = R.string.unlimited_use_for;
                } else {
                    stringidforTrial = R.string.get_free_data_in;
                }
                String timeNewNew = TextFormatter.format(String.format(
                        AppUtils.getStringResource(stringidforTrial),
                        DateTimeUtils.formatDuration(currentOffer.getDuration(), " ", " ", this)),
                        TextFormatter.CaseType.LOWER_CASE);
                // The phrase is formatted into the same template, and the result is cut right
                // after the last place the phrase occurs. A formatted text "A <phrase> B"
                // therefore becomes "A <phrase>", dropping whatever followed.
                String infoText2 = String.format(contentUseText, timeNewNew);
                // keep the text only up to the duration
                infoTextString = infoText2.substring(0,
                        infoText2.lastIndexOf(timeNewNew) + timeNewNew.length());
            }
        }

        // The template output is parsed as HTML so formatting markup in the strings is rendered.
        infoText.setText(Html.fromHtml(infoTextString));
    }

    static void access$5200(OffersAndRewardDetailActivity activity, ClaimManager.ClaimResult claim,
            boolean campaignRefreshed) {
        // Delivers claim-state updates from the observer to updateClaimButton. campaignRefreshed
        // controls whether the claim is tracked.
        activity.updateClaimButton(claim, campaignRefreshed);
    }

    /**
     * Reports a failed store purchase when submitting the receipt throws. The price is parsed as a
     * double, and the failure reason is added only when non-empty.
     */
    private void trackPurchaseFail(String message) {
        MetricsTracker metricsTracker = (MetricsTracker) Injector
                .get(MetricsTracker.class);
        Map<String, Object> params = new HashMap<>();
        params.put(MetricsTracker.EventField.campaignId.toString(),
                String.valueOf(currentOffer.getId()));
        params.put(MetricsTracker.EventField.price.toString(),
                Double.parseDouble(price));
        params.put(MetricsTracker.EventField.productid.toString(), productId);
        params.put(MetricsTracker.EventField.operatorId.toString(),
                String.valueOf(featureFlags.getInt(PreferenceHelper.PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true)));
        params.put(MetricsTracker.EventField.country.toString(),
                featureFlags.getStringValue(PreferenceHelper.PrefKey.COUNTRY_NAME, true));
        params.put(MetricsTracker.EventField.type.toString(),
                (isRecurring ? PurchaseType.RECURRING : PurchaseType.ONE_TIME).name());
        if (!TextUtils.isEmpty(message))
            params.put(MetricsTracker.EventField.failureReason.toString(),
                    message);

        metricsTracker.trackEvent(MetricsTracker.EventType.PURCHASE_FAIL, params, EventTarget.All);
    }

    static void access$5300(OffersAndRewardDetailActivity activity, JSONObject purchaseJsonObject, String orderId) {
        // Lets the purchase callback apply the server's purchase JSON together with the store
        // order id.
        activity.handlePurchaseResponse(purchaseJsonObject, orderId);
    }

    static void access$5400(OffersAndRewardDetailActivity activity, int statusCode, String message) {
        // Lets the purchase callback report a failed validation with its status code.
        activity.trackPurchaseFailWithStatus(statusCode, message);
    }

    static void access$5500(OffersAndRewardDetailActivity activity, long usageLimit, String applicationPackageName,
            String offerName, int campaignId, int contentId) {
        // Lets the click listeners start the activate-and-open flow for an offer's app.
        activity.launchOfferFlow(usageLimit, applicationPackageName, offerName, campaignId, contentId);
    }

    /**
     * Chooses the usage-permission message. In-app offers and unlimited campaigns share one text,
     * other OFFERS-type campaigns get the sponsored text, and everything else, including rewards,
     * gets the reward text.
     */
    private String getPermissionMessage(Campaign campaign) {
        if (campaign.getType() == OfferType.INAPP_OFFER || campaign.getUsageLimit() == -1) {
            return AppUtils.getStringResource(ResourceIds.permission_not_granted_overpass_offer);
        } else if (campaign.getType() == OfferType.OFFERS) {
            return AppUtils
                    .getStringResource(ResourceIds.permission_not_granted_sponsored_offer);
        } else {
            return AppUtils.getStringResource(ResourceIds.permission_not_granted_reward);
        }

    }

    @Override
    public void onBillingReset() {
        // Closes the loading dialog and opens the OTP subscription screen. The campaign id is
        // passed as "CampaignId" and the selected product as "position".
        dialogManager.dismissDialog(502);
        Intent intent = new Intent(this, MyDataSubscribeOtpActivity.class);
        intent.putExtra("CampaignId", campaignId);
        intent.putExtra("position", selectedOfferIndex);
        startActivity(intent);
    }

    /**
     * Creates a new icon adapter for the given contents and expands the grid so every row is laid
     * out inside the scrolling page. Touch and item-click listeners are attached again each time.
     */
    private void populateAppGrid(List<Content> contentList) {
        appGridView.setAdapter(new AppIconGridAdapter(contentList, this));
        appGridView.setExpanded(true);
        appGridView.setOnTouchListener(new MoveTouchListener(this));
        appGridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Sets the claim button and progress rows from the claim state and currentOffer. An
     * in-progress claim dims and disables the button. A usage-tracked campaign shows Open or
     * Install and usage against its limit, split by whether it is a subscription. An expired
     * reward is disabled and gray. Anything else shows the buy or claim text, and for carrier
     * billing an operator purchase still pending for this campaign turns the button into a
     * disabled Pending.
     */
    void updateClaimButton(ClaimManager.ClaimResult claim, boolean campaignRefreshed) {
        // Half alpha together with disabled state marks a claim request still in flight.
        if (claim != null && claim.getStatus() == ClaimManager.ClaimStatus.IN_PROGESS) {
            claimButton.setAlpha(0.5F);
            claimButton.setEnabled(false);
        } else {
            if (currentOffer != null && currentOffer.isUsageTracked()) {
                // Active subscription: the button opens or installs the first app, and the usage
                // row shows total usage against the limit.
                if (currentOffer.isSubscribed()) {
                    installedAppName.setText(getResources().getString(R.string.active));
                    claimButton.setEnabled(true);
                    claimButton.setAlpha(1);
                    if (!AppUtils.isAppInstalled(getApplicationContext(),
                            currentOffer.getFirstContent().getPackageName())) {
                        claimButton.setText(AppUtils.getStringResource(R.string.install_text));
                        claimButton.setBackgroundResource(R.drawable.rounded_bg);
                    } else {
                        claimButton.setText(AppUtils.getStringResource(R.string.open));
                        claimButton
                                .setBackgroundResource(R.drawable.shape_rounded_corner_green);
                    }
                    statusDirectionContainerFirst.setVisibility(View.GONE);
                    directionContainer.setVisibility(View.VISIBLE);
                    usedMbDetailsContainer.setVisibility(View.VISIBLE);
                    usedMb.setText(getResources().getString(R.string.use) + " "
                            + currentOffer.getUsageTextShort());
                    DataUnitConverter.FormattedSize usage = DataUnitConverter
                            .formatBytes(currentOffer.getTotalUsage(),
                                    AppUtils.getStringResource(R.string.space),
                                    true, false, TextFormatter.CaseType.NO_FORMATTING);
                    // A limit of -1 prints the unlimited label after the slash, for example
                    // "<used>/<unlimited>". Any other limit prints the usage short text.
                    if (currentOffer.getUsageLimit() == -1) {
                        completeTextForUse.setText(usage.getText() + "/"
                                + getResources().getString(R.string.unlimited));
                    } else {
                        completeTextForUse.setText(usage.getText() + "/" + currentOffer.getUsageTextShort());
                    }
                    // A paused subscription overrides the Open or Install state with a disabled
                    // gray Paused button.
                    if (currentOffer.isPaused()) {
                        claimButton.setEnabled(false);
                        claimButton.setBackgroundResource(
                                R.drawable.shape_rounded_corner_gray);
                        claimButton.setAlpha(1);
                        claimButton
                                .setText(getResources().getString(R.string.paused));
                    }
                }
                else {

                    // Activated, non-subscription offer: directions are hidden and the usage row
                    // and end time are shown.
                    statusDirectionContainerFirst.setVisibility(View.GONE);
                    descriptionDetailText.setVisibility(View.GONE);
                    descriptionContainer.setVisibility(View.GONE);
                    installedAppName.setText(getResources().getString(R.string.active));
                    claimButton.setEnabled(true);
                    claimButton.setAlpha(1);
                    if (!AppUtils.isAppInstalled(getApplicationContext(),
                            currentOffer.getFirstContent().getPackageName())) {
                        claimButton.setText(AppUtils.getStringResource(R.string.install_text));
                        claimButton.setBackgroundResource(R.drawable.rounded_bg);
                    } else {
                        claimButton.setText(AppUtils.getStringResource(R.string.open));
                        claimButton
                                .setBackgroundResource(R.drawable.shape_rounded_corner_green);
                    }
                    usedMb.setText(getResources().getString(R.string.use) + " "
                            + currentOffer.getUsageTextShort());
                    DataUnitConverter.FormattedSize usage = DataUnitConverter
                            .formatBytes(currentOffer.getTotalUsage(),
                                    AppUtils.getStringResource(R.string.space), true, false,
                                    TextFormatter.CaseType.NO_FORMATTING);
                    if (currentOffer.getUsageLimit() == -1) {
                        completeTextForUse.setText(usage.getText() + "/"
                                + getResources().getString(R.string.unlimited));
                    } else {
                        completeTextForUse
                                .setText(usage.getText() + "/" + currentOffer.getUsageTextShort());
                    }
                    if (TextUtils.isEmpty(currentOffer.getEndTimeText())) {
                        endDate.setVisibility(View.GONE);
                    } else {
                        endDate.setVisibility(View.VISIBLE);
                        String timeUsageEnd = DateTimeUtils.formatParsedTime(
                                currentOffer.getEndTimeText(),
                                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                                DateFormats.DATE_TIME_LONG, false, false);
                        String string = getResources().getString(R.string.ends);
                        string = string + timeUsageEnd;
                        endDate.setText(string);
                    }
                    // Only a refreshed campaign reports the claim. renderOfferDetails passes
                    // false, so a plain redraw does not count again.
                    if (campaignRefreshed) {
                        trackClaimAndOpen();
                    }
                    // Unlimited offers show the usage row only when the usage meter preference is
                    // on; limited offers always show it.
                    if (currentOffer.getUsageLimit() == -1) {
                        statusDirectionContainerSecond.setVisibility(View.VISIBLE);
                        statusDirectionContainerFirst.setVisibility(View.GONE);
                        if (featureFlags.getBooleanValue(PreferenceHelper.PrefKey.SHOW_USAGE_METER, true)) {
                            usedMbDetailsContainer.setVisibility(View.VISIBLE);
                        } else {
                            usedMbDetailsContainer.setVisibility(View.GONE);
                        }
                    } else {
                        usedMbDetailsContainer.setVisibility(View.VISIBLE);
                    }

                }
            } else if (currentOffer != null && currentOffer.isRewardExpired()) {
                // Expired reward: gray, disabled button and an expired label on the install step.
                installedAppName.setText(getResources().getString(R.string.expired_button_gray_text));
                claimButton.setEnabled(false);
                claimButton.setBackgroundResource(
                        R.drawable.shape_rounded_corner_gray);
                claimButton.setAlpha(1);
                claimButton
                        .setText(getResources().getString(R.string.expired_button_gray_text));

            } else {
                // Not yet active: in-app offers read Available with a buy-now button, and other
                // campaigns read Not claimed with the claim text. The button is enabled at full
                // alpha.
                if (currentOffer != null && currentOffer.isInAppOffer()) {
                    installedAppName.setText(getResources().getString(R.string.available));
                    claimButton.setText(getResources().getString(R.string.text_subscription_intro_buy_now));
                } else {
                    installedAppName.setText(getResources().getString(R.string.not_claimed));
                    claimButton
                            .setText(getResources().getString(R.string.active_button_orange_text));
                }
                claimButton.setEnabled(true);
                claimButton
                        .setBackgroundResource(R.drawable.rounded_bg);
                claimButton.setAlpha(1);

                // With carrier billing, an operator purchase still pending for this campaign
                // disables the button and shows Pending in upper case, which prevents a second
                // purchase while the first is open.
                if (currentOffer != null && currentOffer.isInAppOffer()
                        && BrandConfig.isCarrierBilling()) {
                    if (subscriptionService != null
                            && subscriptionService.hasPendingCampaign(currentOffer.getId())) {
                        claimButton.setEnabled(false);
                        claimButton.setBackgroundResource(
                                R.drawable.shape_rounded_corner_gray);
                        claimButton.setAlpha(1);
                        claimButton.setText(TextFormatter.format(
                                AppUtils.getStringResource(R.string.pending),
                                TextFormatter.CaseType.UPPER_CASE));
                    }
                }
            }
        }
    }

    /**
     * Shows the offer's apps in a two-column grid inside the category recycler view.
     */
    private void populateCategoryList(List<Content> contents) {
        GridLayoutManager gridLayout = new GridLayoutManager(this, 2);
        categoryRecyclerView.setLayoutManager(gridLayout);
        CategoryAppAdapter appAdapter = new CategoryAppAdapter(contents, this);
        categoryRecyclerView.setAdapter(appAdapter);
    }

    /**
     * Reports an in-app billing failure with only the campaign id and, when non-empty, the reason.
     * It does not read price, so it works before a product has been captured.
     */
    private void trackInappPurchaseFail(String message) {
        MetricsTracker metricsTracker = (MetricsTracker) Injector
                .get(MetricsTracker.class);
        Map<String, Object> params = new HashMap<>();
        params.put(MetricsTracker.EventField.campaignId.toString(),
                String.valueOf(currentOffer.getId()));
        if (!TextUtils.isEmpty(message))
            params.put(MetricsTracker.EventField.failureReason.toString(),
                    message);
        metricsTracker.trackEvent(MetricsTracker.EventType.INAPP_PURCHASE_FAIL, params, EventTarget.All);
    }

    @Override
    public void onPurchaseCancelled(int campaignId) {
        // Ignores cancellations for other campaigns, since the helper may report on any campaign.
        if (campaignId == currentOffer.getId()) {
            dialogManager.dismissDialog(502);
        }
    }

    /**
     * Closes the loading dialog and posts the failure notice to the handler, so it runs as a
     * separate message on the handler's thread.
     */
    @Override
    public void onCatalogRefresh() {
        dialogManager.dismissDialog(502);
        mHandler.post(new PurchaseFailureNotifyTask(this));
    }

    /**
     * Opens the offer's app after activation. If usage access is missing, the permission dialog is
     * shown and nothing else happens. An empty package name shows a validation error toast. When
     * the VPN is not connected and auto-connect is off, only the activation toast is shown.
     * Otherwise the roaming toast may appear, the launch is tracked, the app is opened or its
     * store page is shown, and the claim button is re-enabled.
     */
    void launchOfferFlow(long usageLimit, String applicationPackageName, String offerName, int campaignId,
            int contentId) {
        if (UsageAccessDialog.checkPermission(this)) {
            if (usageAccessDialog == null) {
                usageAccessDialog = new UsageAccessDialog(this);
            }
            usageAccessDialog.show();
        } else {
            String toastMsg;
            // A usage limit of -1 selects the unlimited-offer toast text; both texts insert the
            // offer name.
            if (usageLimit == -1) {
                toastMsg = String.format(getResources().getString(R.string.active_offer_toast_msg_overpass), offerName);
            } else {
                toastMsg = String.format(getResources().getString(R.string.active_offer_toast_msg), offerName);
            }

            if (!applicationPackageName.equalsIgnoreCase("")) {
                if (VpnBase.getVpnState() != VpnState.CONNECTED
                        && !featureFlags.getBooleanValue(PreferenceHelper.PrefKey.AUTO_CONNECT_VPN, true)) {
                    AppUtils.showToast(toastMsg, Toast.LENGTH_SHORT, false);
                } else {
                    // The roaming warning appears only when roaming is not blocked and the device
                    // reports an active connection in both checks.
                    if (!ServiceController.isRoamingBlocked() && ConnectivityUtil.isConnected()
                            && ConnectivityUtil.getNetworkState(this) == ConnectivityUtil.NetworkState.CONNECTED) {
                        showRoamingHazardToast();
                    }
                    launchAppWithTracking(applicationPackageName, campaignId, contentId);
                    sdk.common.ui.util.AppUtils.launchOrOpenStore(applicationPackageName, getApplicationContext(), true,
                            String.valueOf(campaignId),
                            featureFlags.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true));
                    sdk.common.ui.util.AppUtils.setViewEnabled(claimButton, true);
                }
            } else {
                AppUtils.showToastResource(R.string.other_issue_in_validating_offer,
                        Toast.LENGTH_SHORT, false);
            }
        }
    }

    /**
     * Does nothing unless the package is installed. It marks the launch as in progress and
     * internal, then sends APP_LAUNCH_FROM_WITHIN_APP twice: the CleverTap copy keeps campaignId,
     * appId and packageName, while the internal copy has packageName removed after the map was
     * copied.
     */
    void launchAppWithTracking(String applicationPackageName, int campaignId, int contentId) {
        if (sdk.common.ui.util.AppUtils.isPackageInstalled(applicationPackageName, this)) {
            AppUtils.AppFlag.IS_IN_PROGRESS.setSecondaryFlag(true);
            Map<String, Object> params = new HashMap<>();
            Map<String, Object> cleverTapPrams = new HashMap<>();
            params.put(MetricsTracker.EventField.campaignId.toString(),
                    String.valueOf(campaignId));
            params.put(MetricsTracker.EventField.appId.toString(),
                    String.valueOf(contentId));
            params.put(MetricsTracker.EventField.packageName.toString(), applicationPackageName);
            cleverTapPrams.putAll(params);
            params.remove(MetricsTracker.EventField.packageName.toString());
            MetricsTracker metricsTracker = (MetricsTracker) Injector
                    .get(MetricsTracker.class);
            metricsTracker.trackEvent(MetricsTracker.EventType.APP_LAUNCH_FROM_WITHIN_APP, params, EventTarget.Freeway);
            metricsTracker.trackEvent(MetricsTracker.EventType.APP_LAUNCH_FROM_WITHIN_APP, cleverTapPrams, EventTarget.CleverTap);
            AppUtils.AppFlag.IS_SYSTEM_DIALOG_CONTINUE.setFlagValue(false);
            AppUtils.AppFlag.IS_APP_INTERNAL_LAUNCH.setFlagValue(true);
        }
    }

    /**
     * Applies a successful purchase to currentOffer. Purchase id, purchase and expiry times, name
     * (set to productId) and the usage-tracked flag are written, and the expiry is parsed to
     * millis when present. Missing JSON keys fall back to 0 or "". A SWITCHED_BUNDLE code is
     * treated as a transfer, which is tracked without a Charged event. The catalog is notified in
     * every case, even for null JSON.
     */
    void handlePurchaseResponse(JSONObject purchaseJsonObject, String orderId) {
        if (purchaseJsonObject != null) {
            int purchaseid = purchaseJsonObject.optInt("purchaseId");
            String expiringOn = purchaseJsonObject.optString("expiringOn");
            String purchasedOn = purchaseJsonObject.optString("purchasedOn");
            int previousUserId = purchaseJsonObject.optInt("previousUserId");
            int shareCount = purchaseJsonObject.optInt("shareCount");
            int originalPurchaseUserId = purchaseJsonObject.optInt("originalPurchaseUserId");
            if (!TextUtils.isEmpty(expiringOn)) {
                long expiryTimeInMillis = DateTimeUtils.parseTimeToMillis(expiringOn,
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true);
                currentOffer.setEndMillis(expiryTimeInMillis);
                currentOffer.setEndTime(expiringOn);
            }
            currentOffer.setPurchaseId(purchaseid);
            currentOffer.setName(productId);
            currentOffer.setPurchasedOn(purchasedOn);
            currentOffer.setExpiringOn(expiringOn);
            currentOffer.setSpecialFlag(true);
            currentOffer.setUsageTracked(true);
            boolean isTransfer = false;
            if (purchaseJsonObject.optInt("code") == BundleErrorCode.SWITCHED_BUNDLE
                    .getCode()) {
                isTransfer = true;
            }
            // Without a store order id, a "Test" prefix plus a random UUID stands in, so the
            // events still carry a unique id.
            String id = TextUtils.isEmpty(orderId) ? "Test" + UUID.randomUUID().toString() : orderId;
            trackPurchaseEvent(previousUserId, shareCount, originalPurchaseUserId, isTransfer, id);
            if (!isTransfer)
                trackCharged(id);
        }
        campaignRepository.notifyAvailable();
    }

    /**
     * Builds the receipt submission body: campaign id, auth token, receipt parsed as a JSON
     * object, signature and environment name. If the receipt text is not valid JSON, the exception
     * is caught and the body is returned with only id and token, since the later keys are never
     * added.
     */
    private JSONObject buildPurchaseJson(int offerId,
            ConsumeResult purchase) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", offerId);
            jsonObject.put("token",
                    featureFlags.getString(PreferenceHelper.PrefKey.APP_AUTH_TOKEN));
            jsonObject.put("receipt", new JSONObject(purchase.getReceipt()));
            jsonObject.put("signature", purchase.getSignature());
            jsonObject.put("playStoreKey", (EnvironmentManager.isStaging()
                    ? Environment.STAGING : Environment.PRODUCTION).name());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds the claim body with the campaign id, an optional claim id (added only when non-zero),
     * the auth token, the stored client and server anchor times and the current client time.
     * isUnsignedApp is added only when the reward is found, its first app is installed and the app
     * must be store-signed.
     */
    private JSONObject buildClaimJson(int id, int claimId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            if (claimId != 0) {
                jsonObject.put("claimId", claimId);
            }
            jsonObject.put("token",
                    featureFlags.getString(PreferenceHelper.PrefKey.APP_AUTH_TOKEN));
            jsonObject.put("clientAnchorTime",
                    featureFlags.getString(PreferenceHelper.PrefKey.CLIENT_ANCHOR_TIME));
            jsonObject.put("serverAnchorTime",
                    featureFlags.getString(PreferenceHelper.PrefKey.SERVER_ANCHOR_TIME));
            jsonObject.put("clientCurrentTime", System.currentTimeMillis());

            Campaign campaign = campaignRepository.findCampaign(id, true, false);
            if (campaign != null) {
                Content content = campaign.getFirstContent();
                if (content != null && AppUtils
                        .isAppInstalled(AppContext.getContext(), content.getPackageName())
                        && content.isAllowStoreSignedOnly()) {
                    // The flag is true when the installed app fails the authenticity check for
                    // this campaign type.
                    final boolean isUnsignedApp = !AbuseTracker.getInstance(AppContext.getContext())
                            .verifyAppAuthentic(content, campaign.getType(), false);
                    jsonObject.put("isUnsignedApp", isUnsignedApp);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Applies a successful claim. It tracks the claim, records the id as pending, marks the
     * campaign pending with its claim id, stores any returned balance, sets the claim time (now,
     * when the reply has none), derives the end time, registers conversion tracking when a
     * conversionUrl is present, and opens the returned URL.
     */
    protected void handleClaimResponse(JSONObject claim) {
        trackClaimAndOpen();
        Injector.get(PendingIdTracker.class).addId(true, Integer.valueOf(currentOffer.getId()));
        String openRewardUrl = claim.optString("rewardUrl");
        currentOffer.setPending(true);
        currentOffer.setClaimId(claim.optInt("claimId"));
        if (claim.has("balance")) {
            featureFlags.storeString(PreferenceHelper.PrefKey.BALANCE,
                    claim.optString("balance"), true);
        }
        if (TextUtils.isEmpty(claim.optString("claimedOn"))) {
            currentOffer.setClaimedOn(
                    DateTimeUtils.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true, true));
        } else {
            currentOffer.setClaimedOn(claim.optString("claimedOn"));
        }
        currentOffer.setClaimedOnMillis(DateTimeUtils
                .parseTimeToMillis(currentOffer.getClaimedOn(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true));
        // The end is claim time plus the reward's expiry span: a claim parsed as 1,000,000 ms with
        // an expiry of 86,400,000 ms gives an end of 87,400,000 ms, which is then formatted back
        // into ISO text.
        currentOffer.setEndMillis(DateTimeUtils
                .parseTimeToMillis(currentOffer.getClaimedOn(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true)
                + currentOffer.getRewardExpiryTime());
        currentOffer
                .setEndTime(DateTimeUtils.getTimeFromMillis(currentOffer.getEndMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                        false, false));
        // isNull is true for a missing key as well as an explicit JSON null, so conversion
        // tracking starts only when the reply carries a value.
        if (!claim.isNull("conversionUrl")) {
            RewardTracker.RewardInfo rewardInfo = new RewardTracker.RewardInfo();
            rewardInfo.contentId = currentOffer.getFirstContentId();
            rewardInfo.conversionUrl = claim.optString("conversionUrl");
            rewardInfo.packageName = currentOffer.getFirstContent().getPackageName();
            rewardInfo.playStoreUrl = openRewardUrl;
            rewardInfo.rewardId = currentOffer.getId();
            rewardInfo.rewardType = currentOffer.getConversionModel();
            rewardInfo.allowStoreSignedOnly = currentOffer.getFirstContent()
                    .isAllowStoreSignedOnly();
            rewardInfo.serverSignature = currentOffer.getFirstContent().getSignature();
            rewardInfo.sponsored = currentOffer.hasPartialContents();
            RewardTracker.RewardType rewardType = rewardInfo.rewardType;
            // The threshold becomes a time target for CPA_TIME and a data target for CPA_DATA.
            // Other models set neither.
            if (rewardType == RewardTracker.RewardType.CPA_TIME) {
                rewardInfo.totalTimeToElapse = currentOffer.getThreshold();
            } else if (rewardType == RewardTracker.RewardType.CPA_DATA) {
                rewardInfo.totalDataToConsume = currentOffer.getThreshold();
            }
            Injector.get(RewardTracker.class).addReward(rewardInfo);
        }

        Logger.info(TAG, "rewardUrl: " + openRewardUrl);
        Logger.info(TAG, "offerId: " + campaignId);
        Logger.info(TAG, "packageName: " + currentOffer.getFirstContent().getPackageName());
        if (TextUtils.isEmpty(openRewardUrl)) {
            AppUtils.showToastResource(R.string.url_param_blank, Toast.LENGTH_SHORT, false);
        } else {
            // A Play Store URL that contains the app's package opens through the market helper.
            // Any other non-empty URL opens as a plain link, and an empty URL only shows a toast.
            if (openRewardUrl.contains("play.google.com") && !TextUtils
                    .isEmpty(currentOffer.getFirstContent().getPackageName())
                    && openRewardUrl.contains(currentOffer.getFirstContent().getPackageName())) {
                AppUtils.openMarketUrl(getApplicationContext(), openRewardUrl,
                        currentOffer.getFirstContent().getPackageName());
            } else {
                AppUtils.openUrl(getApplicationContext(), openRewardUrl,
                        getString(R.string.url_param_blank));
            }
        }
    }

    /**
     * Handles the store billing result. Inventory is queried first on every path. A failure with
     * response code other than 7 is tracked and ends here, while code 7 takes the existing
     * purchase for productId. A null result is tracked as a missing receipt; otherwise the receipt
     * goes to submitReceipt for server validation.
     */
    @Override
    public void onPurchaseResult(boolean success, String message, ConsumeResult result,
            int responseCode) {
        overpassHelper.queryInventory();
        if (!success) {
            Logger.info(TAG, "purchase failed: " + message);
            AppUtils.showToast("purchaseSuccess(): " + message, Toast.LENGTH_SHORT, true);
            // 7: the item is already owned, look up the existing purchase
            if (responseCode != 7) {
                trackInappPurchaseFail(message);
                return;
            }
            result = overpassHelper.findPurchase(productId);
        }
        if (result == null) {
            trackInappPurchaseFail("purchase recipt is null");
            AppUtils.showToast("purchaseSuccess(): purchase recipt is null", Toast.LENGTH_SHORT,
                    true);
            return;
        }
        Logger.info(TAG, "receipt: " + result.toString());
        submitReceipt(result);
    }

    /**
     * Same payload as trackPurchaseFail plus the server status code, sent as PURCHASE_FAIL to all
     * targets. The price is again parsed as a double.
     */
    void trackPurchaseFailWithStatus(int statusCode, String message) {
        MetricsTracker metricsTracker = (MetricsTracker) Injector
                .get(MetricsTracker.class);
        Map<String, Object> params = new HashMap<>();
        params.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(currentOffer.getId()));
        params.put(MetricsTracker.EventField.price.toString(), Double.parseDouble(price));
        params.put(MetricsTracker.EventField.productid.toString(), productId);
        params.put(MetricsTracker.EventField.operatorId.toString(),
                String.valueOf(
                        featureFlags.getInt(PreferenceHelper.PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true)));
        params.put(MetricsTracker.EventField.country.toString(),
                featureFlags.getStringValue(PreferenceHelper.PrefKey.COUNTRY_NAME, true));
        params.put(MetricsTracker.EventField.type.toString(),
                (isRecurring ? PurchaseType.RECURRING : PurchaseType.ONE_TIME).name());
        if (!TextUtils.isEmpty(message)) {
            params.put(MetricsTracker.EventField.failureReason.toString(), message);
        }
        params.put(MetricsTracker.EventField.statusCode.toString(), statusCode);

        metricsTracker.trackEvent(MetricsTracker.EventType.PURCHASE_FAIL, params, EventTarget.All);
    }

    /**
     * Sends the store receipt for server validation behind the loading dialog with id 502; the
     * callback keeps the receipt for its reply handling. With no campaign loaded, the activity
     * simply closes. If posting throws, the dialog is dismissed, the failure is tracked and the
     * claim button re-enabled.
     */
    private void submitReceipt(ConsumeResult purchase) {
        if (currentOffer != null) {
            dialogManager.showProgressDialog(getResources().getString(R.string.dialog_laucher_activity_loading_header),
                    getResources().getString(R.string.dialog_laucher_activity_loading_message),
                    502);
            try {
                WebApiClient.postPurchaseSubscription(
                        new OfferValidationCallback(this, mHandler, dialogManager, this, false, purchase),
                        buildPurchaseJson(currentOffer.getId(), purchase), primaryLoader, true);
            } catch (Exception e) {
                dialogManager.dismissDialog(502);
                trackPurchaseFail("Exception catch block");
                sdk.common.ui.util.AppUtils.setViewEnabled(claimButton, true);
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    /**
     * Reports a completed purchase with campaign, price, product, country, operator and type. A
     * transfer adds the previous owner id, share count and original owner id under
     * PURCHASE_TRANSFER. A new purchase adds the order id and test-user flag under PURCHASE_NEW_2,
     * plus an attribution event with an empty map.
     */
    private void trackPurchaseEvent(int previousUserId, int shareCount, int originalPurchaseUserId, boolean isTransfer,
            String orderId) {
        MetricsTracker metricsTracker = (MetricsTracker) Injector
                .get(MetricsTracker.class);
        Map<String, Object> params = new HashMap<>();
        params.put(MetricsTracker.EventField.campaignId.toString(),
                String.valueOf(currentOffer.getId()));
        params.put(MetricsTracker.EventField.price.toString(),
                Double.parseDouble(price));
        params.put(MetricsTracker.EventField.productid.toString(), productId);
        params.put(MetricsTracker.EventField.country.toString(),
                featureFlags.getStringValue(PreferenceHelper.PrefKey.COUNTRY_NAME, true));
        params.put(MetricsTracker.EventField.operatorId.toString(),
                String.valueOf(featureFlags.getInt(PreferenceHelper.PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true)));
        params.put(MetricsTracker.EventField.type.toString(), (isRecurring ? PurchaseType.RECURRING : PurchaseType.ONE_TIME).name());
        if (isTransfer) {
            params.put(MetricsTracker.EventField.previousUserId.toString(), previousUserId);
            params.put(MetricsTracker.EventField.shareCount.toString(), shareCount);
            params.put(MetricsTracker.EventField.originalPurchaseUserId.toString(), originalPurchaseUserId);
            metricsTracker.trackEvent(MetricsTracker.EventType.PURCHASE_TRANSFER, params, EventTarget.All);
        } else {
            params.put(MetricsTracker.EventField.orderId.toString(), orderId);
            params.put(MetricsTracker.EventField.isTestUser.toString(), AppUtils.isTestUser(featureFlags));
            metricsTracker.trackEvent(MetricsTracker.EventType.PURCHASE_NEW_2, params, EventTarget.All);
            metricsTracker.sendToAppsFlyer(MetricsTracker.EventType.PURCHASE_NEW.toString(), new HashMap<String, Object>(), EventTarget.AppsFlyer);
        }
    }

    @Override
    public void onPurchaseMatched(int campaignId) {
        // Closes the loading dialog only when the operator match is for the campaign on screen.
        if (campaignId == currentOffer.getId()) {
            dialogManager.dismissDialog(502);
        }
    }

    @Override
    public void onPurchaseError(int campaignId, int statusCode, String errorInfo) {
        // For the campaign on screen, closes the loading dialog and posts the failure dialog to
        // the handler; errors for other campaigns are ignored.
        if (campaignId == currentOffer.getId()) {
            dialogManager.dismissDialog(502);
            mHandler.post(new PurchaseFailureDialogTask(this));
        }
    }

    /**
     * List adapter for the in-app offer's products, one row per product with duration label,
     * optional promo, price detail and a radio button. Besides drawing rows, it writes the
     * selected product's recurrence, price and id into the activity fields used by purchase and
     * tracking.
     */
    public class OfferListAdapter extends ArrayAdapter {
        private Context context;
        private List<Product> offers;

        public OfferListAdapter(Context context, List<Product> offers) {
            super(context, R.layout.offer_list_layout, offers);
            this.context = context;
            this.offers = offers;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated and looked up only for new rows and kept in a ViewHolder tag;
            // recycled rows reuse them.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.offer_list_layout, parent, false);
                holder.titleText = (TextView) convertView.findViewById(R.id.textview1);
                holder.titleText.setTypeface(NetworkUtils.symbolTypeface);
                holder.saveText = (TextView) convertView.findViewById(R.id.save_tv);
                holder.saveText.setTypeface(NetworkUtils.bodyTypeface);
                holder.priceText = (TextView) convertView.findViewById(R.id.one_time_charge_tv);
                holder.priceText.setTypeface(NetworkUtils.bodyTypeface);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.radiobutton);
                // The selected product's fields are captured only while a new row for the selected
                // position is inflated, not when a recycled view is rebound.
                if (selectedOfferIndex == position) {
                    isRecurring = currentOffer.getProducts().get(position).recurring;
                    price = currentOffer.getProducts().get(position).price;
                    productId = currentOffer.getProducts().get(position).productId;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleText
                    .setText("" + currentOffer.getProducts().get(position).durationLabel);
            // The promo line is shown only when the product has promo text.
            if (!TextUtils.isEmpty(currentOffer.getProducts().get(position).promo)) {
                holder.saveText.setVisibility(View.VISIBLE);
                holder.saveText.setText(currentOffer.getProducts().get(position).promo);
            } else {
                holder.saveText.setVisibility(View.GONE);
            }
            String purchasePriceDetail = currentOffer.getProducts().get(position).description;
            // When the local tax suffix is shown, the bracketed part of the price detail is set in
            // italics at 0.8 size. For "9.99 (tax)", '(' is at 5 and ')' at 9, so the span covers
            // 5 to 10, that is "(tax)".
            if (AppUtils.isLocalTaxSuffixShown() && !TextUtils.isEmpty(purchasePriceDetail)) {
                int startBracketIndex = purchasePriceDetail.indexOf("(");
                int endBracketIndex = purchasePriceDetail.indexOf(")");
                if (startBracketIndex > -1 && endBracketIndex > -1) {
                    SpannableString wordtoSpan = new SpannableString(purchasePriceDetail);

                    wordtoSpan.setSpan(new StyleSpan(Typeface.ITALIC), startBracketIndex, endBracketIndex + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wordtoSpan.setSpan(new RelativeSizeSpan(0.8f), startBracketIndex, endBracketIndex + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.priceText.setText(wordtoSpan);
                } else {
                    // A detail without brackets is logged with the campaign id and shown unstyled.
                    Logger.info(TAG, "This shouldn't happen. purchasePriceDetail => " +
                            purchasePriceDetail + " Campaign Id => " + currentOffer.getId());
                    holder.priceText.setText(purchasePriceDetail);
                }
            } else {
                holder.priceText.setText(purchasePriceDetail);
            }

            // The radio state follows selectedOfferIndex on every bind. Each button carries its
            // position in the tag and gets a listener for that position.
            holder.radioButton.setChecked(position == selectedOfferIndex);
            holder.radioButton.setTag(Integer.valueOf(position));
            holder.radioButton.setOnClickListener(new AppItemClickListener(this, position));
            return convertView;
        }

        /**
         * Holds the row views so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            TextView titleText;
            TextView saveText;
            TextView priceText;
            RadioButton radioButton;
        }
    }
}
