/*
 * Renders offer cards in a RecyclerView for one home tab: place entries with name, distance and
 * thumbnail on the near-me tab, and catalog campaigns on the explore tab. setCampaignsWithOffers
 * supplies the lists. onBindViewHolder picks the list for offerTab and sets the visibility and
 * text of the holder's views according to the campaign's kind: reward, hidden, in-app, web,
 * sponsored, usage-limited or upcoming. Card clicks go to listener objects that hold this adapter
 * and the item. launchOffer either opens a web view activity or launches an app after permission,
 * VPN and roaming checks, recording the launch in trackLaunch. The rotating icon animation for
 * in-app offers is coordinated through static SdkConfig fields, which the constructor,
 * updateSelection and every bind read and write, so all adapter instances share that state.
 */
package com.meltario.freeway.android.offers.adapter;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.binding.Injector;
import app.core.util.ConnectivityUtil;
import vms.com.vn.mobifonego.R;
import app.resources.DrawableIds;
import app.resources.ResourceIds;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.CustomTypefaceSpan;
import com.meltario.freeway.android.FreewaySDKManager;
import com.meltario.freeway.android.ImageLoaderHelper;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.SdkConfig;
import com.meltario.freeway.android.TriposoResponseParser;
import com.meltario.freeway.android.adapter.BaseCampaignAdapter;
import com.meltario.freeway.android.analytics.EventTarget;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.SearchEventTracker;
import com.meltario.freeway.android.common.DateFormats;
import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.freeway.android.common.DisplayMode;
import com.meltario.freeway.android.common.OfferCallback;
import com.meltario.freeway.android.common.TextFormatter;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.ui.UsageAccessDialog;
import com.meltario.freeway.android.ui.WebViewOfferActivity;
import com.meltario.freeway.android.vpn.ui.VpnBaseActivity;
import com.meltario.freeway.customviews.AnimatedImageView;
import com.meltario.freeway.customviews.Tooltip;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.api.VpnState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OffersAdapter extends BaseCampaignAdapter {
	/**
	 * Resources cached from the activity; the sponsor-logo branches use it to read the smaller
	 * "sponsored by" text size.
	 */
	private final Resources resources;
	final Activity activity;
	/**
	 * Server clock value read from preferences and used as "now" for every elapsed and relative
	 * time text; it is read at construction and read again on each refresh().
	 */
	private long serverTime = 0;
	/**
	 * Tab this adapter renders; getItemCount and onBindViewHolder use it to choose between
	 * nearMeOffers and offers.
	 */
	AppUtils.HomeTab offerTab;
	private final PreferenceHelper preferences;
	private int selectedIndex = 0;
	private boolean ready = false;
	private int pageCount = 0;
	/**
	 * Starts at 1 to match animatedInAppOfferIndex, which wraps back to 1.
	 */
	private int inAppBindIndex = 1;
	/**
	 * Positions whose cards show the category header with the content tag line;
	 * setCampaignsWithOffers replaces the set, and the null check in onBindViewHolder allows it to
	 * be null.
	 */
	private Set<Integer> liveOfferPositions = new HashSet<>(1);
	private final Context context;
	/**
	 * Used only to ask whether the operator matches, which decides between the full and trial
	 * subscription button images.
	 */
	private FreewaySDKManager subscriptionState;
	/**
	 * Callback stored by showDetail or showOption, whichever ran last; onDismiss reports paging
	 * state to it when it is non-null.
	 */
	private OfferCallback pagingListener;
	private int pageIndex;
	private boolean visibleCount;
	/**
	 * Campaigns for every tab except near-me; countSponsoredVisible also reads it to count in-app
	 * offers on screen.
	 */
	List<CatalogData.Campaign> offers;
	/**
	 * Place entries used only when offerTab is NEAR_ME.
	 */
	List<TriposoResponseParser.Poi> nearMeOffers;
	/**
	 * Catalog manager, used for the upcoming check, tab availability in computeListHeight and the
	 * eligible campaign count in onDismiss.
	 */
	CatalogManager offerManager = Injector.get(CatalogManager.class);
	private MetricsTracker analytics;

	/**
	 * currentTab becomes offerTab; tab is compared with it only to decide whether this
	 * construction advances the shared animation index.
	 */
	public OffersAdapter(Activity activity, AppUtils.HomeTab currentTab, AppUtils.HomeTab tab) {
		this.activity = activity;
		this.preferences = Injector.get(PreferenceHelper.class);
		serverTime = preferences.getLong(PreferenceHelper.PrefKey.CURRENT_SERVER_TIME, true);
		context = activity;
		offerTab = currentTab;
		resources = context.getResources();
		subscriptionState = Injector.get(FreewaySDKManager.class);
		if (offerTab == tab) {
			// Moves the animation to the next in-app offer for each adapter built for the matching
			// tab; onBindViewHolder wraps the counter back to 1 once it passes
			// SdkConfig.visibleInAppOfferCount.
			SdkConfig.animatedInAppOfferIndex = SdkConfig.animatedInAppOfferIndex + 1;
		}
		analytics = Injector.get(MetricsTracker.class);
	}

	/**
	 * A null list counts as empty, so before setCampaignsWithOffers has run the RecyclerView asks
	 * for no rows and onBindViewHolder is never reached.
	 */
	@Override public int getItemCount() {
		int itemCount = 0;
		if (offerTab == AppUtils.HomeTab.NEAR_ME) {
			if (nearMeOffers == null)
				return itemCount;
			itemCount = nearMeOffers.size();
		} else {
			if (offers == null)
				return itemCount;
			itemCount = offers.size();
		}
		return itemCount;
	}

	/**
	 * There is a single view type, and onBindViewHolder renders only when this returns 0.
	 */
	@Override public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * Inflates with the parent so the root's layout params apply, but does not attach, because
	 * RecyclerView adds the view itself.
	 */
	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(activity).inflate(R.layout.roamfree_offer_item, parent, false);
		return new OfferViewHolder(itemView);
	}

	/**
	 * Shows a long, vertically centred toast whose body is the roaming_hazard layout, inflated
	 * without a parent; launchOffer calls it only on a connected mobile network that is roaming.
	 */
	private void showHazardToast() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.roaming_hazard, null, false);
		Toast toast = new Toast(context);
		int duration = Toast.LENGTH_LONG;
		toast.setDuration(duration);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Fills one card. The item comes from the list for the current tab, and the branches then show
	 * or hide each holder view. Recycled holders keep whatever the last bind left, so each branch
	 * sets visibility, enabled state and background explicitly, even where the layout default
	 * would match.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		boolean isNearByTab = offerTab == AppUtils.HomeTab.NEAR_ME;
		TriposoResponseParser.Poi nearMeOffer = null;
		CatalogData.Campaign curOffer = null;
		// A position at or beyond the list size leaves both items null, and the check below
		// returns without touching the holder.
		if (isNearByTab) {
			if (nearMeOffers.size() > position) {
				nearMeOffer = nearMeOffers.get(position);
			}
		} else if (offers.size() > position) {
			curOffer = offers.get(position);
		}
		if (curOffer == null && nearMeOffer == null) {
			return;
		}
		int itemType = getItemViewType(position);
		// Read once per bind; only the non-web subscription branch uses it, to choose get_overpass
		// or get_overpass_trial.
		boolean attMatch = subscriptionState.isAttOperatorMatching(preferences);
		if (itemType == 0) {
			OfferViewHolder itemHolder = null;

			// instanceof is already false for null, so a holder of any other type leaves
			// itemHolder null and the bind does nothing.
			if (holder != null && holder instanceof OfferViewHolder) {
				itemHolder = (OfferViewHolder) holder;
			}

			if (itemHolder != null) {
				// Place cards hide every campaign view and keep only the name, the distance line,
				// the first image thumbnail and the "Open" label; rightLayout is INVISIBLE rather
				// than GONE, so its space stays reserved.
				if (offerTab == AppUtils.HomeTab.NEAR_ME) {
					itemHolder.genericSponsorContainer.setVisibility(GONE);
					itemHolder.sponsoredByLayout.setVisibility(GONE);
					itemHolder.offerTitleMiddleButton.setVisibility(GONE);
					itemHolder.offerTitleButton.setVisibility(GONE);
					itemHolder.openSponsoredButton.setVisibility(GONE);
					itemHolder.rightLayout.setVisibility(INVISIBLE);
					itemHolder.divider.setVisibility(GONE);
					itemHolder.startDateText.setVisibility(GONE);
					itemHolder.subscriptionButton.setVisibility(GONE);
					itemHolder.unlimitedUseText.setVisibility(GONE);
					itemHolder.offerImage.setVisibility(GONE);
					itemHolder.subscriptionLayout.setVisibility(VISIBLE);
					itemHolder.webviewLayout.setVisibility(VISIBLE);
					itemHolder.categoryHeader.setVisibility(GONE);
					itemHolder.webviewOpenText.setText(
							TextFormatter.format(AppUtils.getStringResource(ResourceIds.open), TextFormatter.CaseType.INITAL_CAPS_CASE));
					itemHolder.appNameText.setText(nearMeOffer.getName());
					itemHolder.specialMsgText.setText(nearMeOffer.getDistanceText());
					// Only the first image's thumbnail is used; with an empty image list nothing
					// is loaded into offerImage1.
					if (nearMeOffer.getImages().size() > 0) {
						ImageLoaderHelper.loadImage(nearMeOffer.getImages().get(0).getThumbUrl(), itemHolder.offerImage1);
					}

					// The position is stored as a view tag under R.id.whole_item next to the
					// listener, which receives the item itself.
					itemHolder.offersContainer.setTag(R.id.whole_item, position);
					itemHolder.offersContainer.setOnClickListener(new OfferClickListener(OffersAdapter.this, nearMeOffer));
					itemHolder.appNameText.setTypeface(NetworkUtils.captionTypeface);
					itemHolder.specialMsgText.setTypeface(NetworkUtils.symbolTypeface);
					itemHolder.webviewOpenText.setTypeface(NetworkUtils.symbolTypeface);
				} else if (offerTab == AppUtils.HomeTab.EXPLORE) {
					// The first content item drives the icon, the names and the category header
					// text; the icon and name block below is skipped when it is null.
					CatalogData.Content content = curOffer.getFirstContent();
					String elapsedEndDateText = "", diffHintText = "";
					// Expiry texts are built only for a positive end time; otherwise both stay
					// empty. diffHintText is the expired_in_days format filled with the elapsed
					// text and an empty second argument.
					if (curOffer.getEndMillis() > 0) {
						diffHintText = activity.getResources().getString(ResourceIds.expired_in_days);
						elapsedEndDateText =
								DateTimeUtils.getElapsedText(serverTime, curOffer.getEndTimeText(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", " ", ",", activity, true);
						diffHintText = String.format(diffHintText, elapsedEndDateText, "");
					}
					// Only positions in liveOfferPositions show the category header, with the
					// first content's tag line as its text.
					if (liveOfferPositions != null && liveOfferPositions.contains(position)) {
						itemHolder.categoryHeader.setVisibility(VISIBLE);
						itemHolder.categoryHeaderText.setVisibility(VISIBLE);
						itemHolder.categoryHeaderText.setText(content.getTagLine());
					} else {
						itemHolder.categoryHeader.setVisibility(GONE);
						itemHolder.categoryHeaderText.setVisibility(GONE);
					}
					// A hidden campaign gets a grey, disabled middle button; alpha is forced to 1
					// so the disabled state does not fade it.
					if (curOffer.isHidden()) {
						itemHolder.offerTitleMiddleButton.setTextColor(AppUtils.getColor2(R.color.formatted_dummy_usage_color));
						itemHolder.offerTitleMiddleButton.setEnabled(false);
						itemHolder.offerTitleMiddleButton.setBackgroundResource(DrawableIds.shape_rounded_corner_gray);
						itemHolder.offerTitleMiddleButton.setAlpha(1.0f);
					} else {
						// Restores the background captured when the holder was created, since a
						// recycled view may still carry the grey drawable from a hidden campaign.
						itemHolder.offerTitleMiddleButton.setTextColor(AppUtils.getColor2(R.color.white));
						itemHolder.offerTitleMiddleButton.setEnabled(true);
						itemHolder.offerTitleMiddleButton.setBackgroundDrawable(itemHolder.offerTitleMiddleBackground);
					}
					//Handle the Reward Campaigns with priority
					if (curOffer.isRewardCampaign()) {
						// Reward cards show the reward text in the middle button, a white rounded
						// right panel and an expiry line, and hide every subscription, sponsor and
						// promo view.
						itemHolder.offerTitleMiddleButton.setText(curOffer.getRewardText());
						itemHolder.sponsoredByLayout.setVisibility(GONE);
						itemHolder.offerTitleButton.setVisibility(GONE);
						itemHolder.offerTitleMiddleButton.setVisibility(VISIBLE);
						itemHolder.openSponsoredButton.setVisibility(GONE);
						// With a positive end time the line reads "expires in" plus the elapsed
						// text, styled by setSpannedText; otherwise it is blanked.
						if (curOffer.getEndMillis() > 0) {
							String expiryHint = AppUtils.getStringResource(ResourceIds.expires_in) + " ";
							expiryHint = expiryHint + elapsedEndDateText;
							setSpannedText(expiryHint, diffHintText, itemHolder.startDateText, "");
						} else {
							itemHolder.startDateText.setText("");
						}
						itemHolder.startDateText.setVisibility(VISIBLE);
						itemHolder.subscriptionLayout.setVisibility(GONE);
						itemHolder.specialMsgText.setVisibility(GONE);
						itemHolder.genericSponsorContainer.setVisibility(GONE);
						itemHolder.rightLayout.setBackgroundResource(DrawableIds.round_corner_with_background_white_color);
						itemHolder.rightLayout.setVisibility(VISIBLE);
						itemHolder.freeAmountText1.setVisibility(GONE);
						itemHolder.freeAmountText.setVisibility(GONE);
					} else {
						// Splits non-reward campaigns. Unsubscribed in-app offers, and non-in-app
						// offers whose usage limit is -1, get the subscription-style card; every
						// other campaign gets the "open" button card. For example, a non-in-app
						// offer with usage limit 5 takes the else branch.
						if (((curOffer.isInAppOffer() && !curOffer.isSubscribed()) || (!curOffer.isInAppOffer() && (curOffer.getUsageLimit() == -1)))) {
							// INVISIBLE keeps the right panel's width, so the subscription layout
							// stays where it is.
							itemHolder.rightLayout.setVisibility(INVISIBLE);
							// The sponsor display mode chooses name with the default logo, logo
							// only, or both; any other mode hides the sponsor container.
							if (curOffer.hasSponsor()) {
								itemHolder.genericSponsorContainer.setVisibility(VISIBLE);
								if (curOffer.getSponsorDisplay() == DisplayMode.NAME) {
									itemHolder.genericSponsoredLogoText.setVisibility(VISIBLE);
									itemHolder.genericSponsoredLogo.setVisibility(VISIBLE);
									itemHolder.genericSponsoredLogo.setImageResource(DrawableIds.sponsored_by_default_logo);
									setUnderlinedText(curOffer.getStoreUrl(), curOffer.getSponsorName(), itemHolder.genericSponsoredLogoText);
								} else if (curOffer.getSponsorDisplay() == DisplayMode.LOGO) {
									// The logo URL comes from the reward description, with its
									// "<type>" placeholder replaced by "small".
									ImageLoaderHelper.loadImage(curOffer.getRewardDescription().replace("<type>", "small"), itemHolder.genericSponsoredLogo);
									itemHolder.genericSponsoredLogo.setVisibility(VISIBLE);
									itemHolder.genericSponsoredLogoText.setVisibility(GONE);
									// Logo-only mode shrinks the "sponsored by" text to a
									// dedicated dimension; the other modes leave its size
									// unchanged.
									itemHolder.genericSponsoredByText
											.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sponsor_by_text_size_when_display_logo));
								} else if (curOffer.getSponsorDisplay() == DisplayMode.BOTH) {
									itemHolder.genericSponsoredLogo.setVisibility(VISIBLE);
									itemHolder.genericSponsoredLogoText.setVisibility(VISIBLE);
									setUnderlinedText(curOffer.getStoreUrl(), curOffer.getSponsorName(), itemHolder.genericSponsoredLogoText);
									ImageLoaderHelper.loadImage(curOffer.getRewardDescription().replace("<type>", "small"), itemHolder.genericSponsoredLogo);
								} else {
									itemHolder.genericSponsorContainer.setVisibility(GONE);
								}
							} else {
								itemHolder.genericSponsorContainer.setVisibility(GONE);
							}
							// Link tags and listeners are attached even when the sponsor container
							// is hidden, so they always carry the current store URL.
							setSponsoredLink(itemHolder.genericSponsoredLogoText, curOffer.getStoreUrl());
							setSponsoredLink(itemHolder.genericSponsoredLogo, curOffer.getStoreUrl());
							itemHolder.sponsoredByLayout.setVisibility(GONE);
							itemHolder.offerTitleMiddleButton.setVisibility(GONE);
							itemHolder.offerTitleButton.setVisibility(GONE);
							itemHolder.openSponsoredButton.setVisibility(GONE);
							itemHolder.subscriptionLayout.setVisibility(VISIBLE);
							itemHolder.divider.setVisibility(GONE);
							itemHolder.startDateText.setVisibility(GONE);
							// Inside this branch the test holds only for unsubscribed in-app
							// offers, because the non-in-app campaigns that reach here all have
							// usage limit -1 and go to the else part.
							if (curOffer.isInAppOffer() || (curOffer.getUsageLimit() != -1)) {
								itemHolder.subscriptionButton.setVisibility(VISIBLE);
								itemHolder.webviewLayout.setVisibility(GONE);
								itemHolder.subscriptionButton.setImageResource(DrawableIds.get_overpass);
								itemHolder.durationText.setVisibility(GONE);
							} else {
								if (curOffer.isWebOffer()) {
									itemHolder.subscriptionButton.setVisibility(GONE);
									itemHolder.webviewLayout.setVisibility(VISIBLE);
									itemHolder.webviewOpenText.setText(
											TextFormatter.format(AppUtils.getStringResource(ResourceIds.open), TextFormatter.CaseType.INITAL_CAPS_CASE));
								} else {
									itemHolder.subscriptionButton.setVisibility(VISIBLE);
									itemHolder.webviewLayout.setVisibility(GONE);
									// Non-web offers get the full pass image when the operator
									// matches and the trial image otherwise.
									itemHolder.subscriptionButton.setImageResource(attMatch ? DrawableIds.get_overpass : DrawableIds.get_overpass_trial);
								}
								// A duration of -1 means no duration line; otherwise the
								// for_x_minutes text is filled with the formatted duration and
								// upper-cased.
								if (curOffer.getDuration() != -1) {
									itemHolder.durationText.setVisibility(VISIBLE);
									final String duration = String.format(AppUtils.getStringResource(ResourceIds.for_x_minutes),
											DateTimeUtils.formatDuration(curOffer.getDuration(), " ", " ", context));
									itemHolder.durationText.setText(TextFormatter.format(duration, TextFormatter.CaseType.UPPER_CASE));
								} else {
									itemHolder.durationText.setVisibility(GONE);
								}
							}
							itemHolder.unlimitedUseText
									.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.unlimited_use), TextFormatter.CaseType.UPPER_CASE));
							// A seasonal promo takes priority; promo text is shown only for web
							// offers. Both are parsed as HTML.
							if (!TextUtils.isEmpty(curOffer.getSeasonalPromo())) {
								itemHolder.specialMsgText.setVisibility(VISIBLE);
								itemHolder.specialMsgText.setText(Html.fromHtml(curOffer.getSeasonalPromo()));
							} else if (curOffer.isWebOffer() && !TextUtils.isEmpty(curOffer.getPromoText())) {
								itemHolder.specialMsgText.setVisibility(VISIBLE);
								itemHolder.specialMsgText.setText(Html.fromHtml(curOffer.getPromoText()));
							} else {
								itemHolder.specialMsgText.setVisibility(GONE);
							}
							// Web offers set the unlimited-use label INVISIBLE so it keeps its
							// space, and hide the duration even if it was set above.
							if (curOffer.isWebOffer()) {
								itemHolder.unlimitedUseText.setVisibility(INVISIBLE);
								itemHolder.durationText.setVisibility(GONE);
							}
							// Builds the strikethrough price from the promo currency, amount and
							// text; only non-in-app offers with a non-empty result show it in
							// freeAmountText.
							Spannable promoText = sdk.common.ui.util.AppUtils
									.buildStrikethroughText(curOffer.getPromoCurrency(), curOffer.getPromoAmount(), curOffer.getPromoText());
							if ((!curOffer.isInAppOffer()) && !TextUtils.isEmpty(promoText)) {
								itemHolder.freeAmountText.setVisibility(VISIBLE);
								itemHolder.freeAmountText.setText(promoText);
							} else {
								itemHolder.freeAmountText.setVisibility(GONE);
							}
						} else {
							// Sponsored "open" cards put the usage text on the open button and use
							// the sponsor container; the older sponsoredBy views stay hidden.
							if (curOffer.hasSponsor()) {
								itemHolder.openSponsoredButton.setText(curOffer.getUsageText());
								itemHolder.offerTitleMiddleButton.setText("");
								itemHolder.offerTitleButton.setVisibility(GONE);
								itemHolder.offerTitleMiddleButton.setVisibility(GONE);
								itemHolder.openSponsoredButton.setVisibility(VISIBLE);
								itemHolder.sponsoredByText.setVisibility(GONE);
								itemHolder.sponsoredLogoText.setVisibility(GONE);
								itemHolder.genericSponsorContainer.setVisibility(VISIBLE);
								if (curOffer.getSponsorDisplay() == DisplayMode.NAME) {
									itemHolder.genericSponsoredLogoText.setVisibility(VISIBLE);
									itemHolder.genericSponsoredLogo.setVisibility(VISIBLE);
									itemHolder.genericSponsoredLogo.setImageResource(DrawableIds.sponsored_by_default_logo);
									setUnderlinedText(curOffer.getStoreUrl(), curOffer.getSponsorName(), itemHolder.genericSponsoredLogoText);
								} else if (curOffer.getSponsorDisplay() == DisplayMode.LOGO) {
									ImageLoaderHelper.loadImage(curOffer.getRewardDescription().replace("<type>", "small"), itemHolder.genericSponsoredLogo);
									itemHolder.genericSponsoredLogo.setVisibility(VISIBLE);
									itemHolder.genericSponsoredLogoText.setVisibility(GONE);
									itemHolder.genericSponsoredByText
											.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sponsor_by_text_size_when_display_logo));
								} else if (curOffer.getSponsorDisplay() == DisplayMode.BOTH) {
									itemHolder.genericSponsoredLogo.setVisibility(VISIBLE);
									itemHolder.genericSponsoredLogoText.setVisibility(VISIBLE);
									setUnderlinedText(curOffer.getStoreUrl(), curOffer.getSponsorName(), itemHolder.genericSponsoredLogoText);
									ImageLoaderHelper.loadImage(curOffer.getRewardDescription().replace("<type>", "small"), itemHolder.genericSponsoredLogo);
								} else {
									itemHolder.genericSponsorContainer.setVisibility(GONE);
								}
								itemHolder.startDateText.setVisibility(VISIBLE);
								itemHolder.subscriptionLayout.setVisibility(GONE);
								itemHolder.specialMsgText.setVisibility(GONE);
							} else {
								itemHolder.openSponsoredButton.setText(curOffer.getUsageText());
								itemHolder.sponsoredByLayout.setVisibility(GONE);
								itemHolder.offerTitleButton.setVisibility(GONE);
								itemHolder.offerTitleMiddleButton.setVisibility(GONE);
								itemHolder.openSponsoredButton.setVisibility(VISIBLE);
								itemHolder.subscriptionLayout.setVisibility(GONE);
								itemHolder.specialMsgText.setVisibility(GONE);
								itemHolder.startDateText.setVisibility(VISIBLE);
								itemHolder.genericSponsorContainer.setVisibility(GONE);
							}
							// Rebinds the sponsor link targets for this campaign on both the logo
							// text and the image, whichever display mode was used.
							setSponsoredLink(itemHolder.genericSponsoredLogoText, curOffer.getStoreUrl());
							setSponsoredLink(itemHolder.genericSponsoredLogo, curOffer.getStoreUrl());
							itemHolder.rightLayout.setVisibility(VISIBLE);
							itemHolder.rightLayout.setBackgroundResource(DrawableIds.round_corner_with_background_silver_color);
							itemHolder.sponsoredByLayout.setVisibility(GONE);
						}
						// Runs for every non-reward campaign, filling the second price view with
						// the same strikethrough text under the same non-in-app rule.
						Spannable promoText = sdk.common.ui.util.AppUtils
								.buildStrikethroughText(curOffer.getPromoCurrency(), curOffer.getPromoAmount(), curOffer.getPromoText());
						if ((!curOffer.isInAppOffer()) && !TextUtils.isEmpty(promoText)) {
							itemHolder.freeAmountText1.setVisibility(VISIBLE);
							itemHolder.freeAmountText1.setText(promoText);
						} else {
							itemHolder.freeAmountText1.setVisibility(GONE);
						}
						// Re-enables both buttons and restores the captured open-button
						// background, undoing the disabled grey state an upcoming campaign may
						// have left on a recycled view.
						itemHolder.openSponsoredButton.setEnabled(true);
						itemHolder.openSponsoredButton.setBackgroundDrawable(itemHolder.openSponsoredBackground);
						itemHolder.subscriptionButton.setEnabled(true);
						// Chooses the date line: the CURRENT tab shows expiry unless the end time
						// is -1, an upcoming campaign on any tab but favourites shows its start,
						// and everything else falls back to the expiry line.
						if (offerTab == AppUtils.HomeTab.CURRENT) {
							if (curOffer.getEndMillis() != -1) {
								String expiryHint = AppUtils.getStringResource(ResourceIds.expires_in) + " ";
								expiryHint = expiryHint + elapsedEndDateText;
								setSpannedText(expiryHint, diffHintText, itemHolder.startDateText, "");
							} else {
								itemHolder.startDateText.setText("");
							}
						} else if (offerTab != AppUtils.HomeTab.MYFAV && offerManager.isUpcoming(curOffer)) {
							itemHolder.divider.setVisibility(VISIBLE);
							final String available = AppUtils.getStringResource(ResourceIds.available);
							// With a start time the line reads "available" plus the long date and
							// time, and the number typeface span covers only the "available" word.
							if (!TextUtils.isEmpty(curOffer.getStartTime())) {
								final String liveSoon = available + " " + DateTimeUtils
										.formatParsedTime(curOffer.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateFormats.DATE_TIME_LONG, false, false);
								SpannableStringBuilder sb = new SpannableStringBuilder(liveSoon);
								sb.setSpan(new CustomTypefaceSpan("", NetworkUtils.numberTypeface), 0, available.length(),
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								itemHolder.startDateText.setText(sb);
								// live_in is filled with the time from serverTime until the start;
								// it becomes the disabled button label for limited non-in-app
								// offers.
								String liveInText = String.format(AppUtils.getStringResource(ResourceIds.live_in),
										DateTimeUtils.getRelativeTimeText(serverTime, curOffer.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", " "));
								// Non-in-app offers with a usage limit other than -1 get a grey,
								// disabled open button labelled with the time until live; both
								// sponsor cases set the same views.
								if (!curOffer.isInAppOffer() && (curOffer.getUsageLimit() != -1)) {
									if (curOffer.hasSponsor()) {
										itemHolder.openSponsoredButton.setText(liveInText);
										itemHolder.openSponsoredButton.setEnabled(false);
										itemHolder.openSponsoredButton.setBackgroundResource(DrawableIds.shape_rounded_corner_gray);
										itemHolder.openSponsoredButton.setAlpha(1.0f);
										itemHolder.divider.setVisibility(VISIBLE);
										itemHolder.liveFromText.setVisibility(GONE);
									} else {
										itemHolder.openSponsoredButton.setText(liveInText);
										itemHolder.openSponsoredButton.setEnabled(false);
										itemHolder.openSponsoredButton.setBackgroundResource(DrawableIds.shape_rounded_corner_gray);
										itemHolder.openSponsoredButton.setAlpha(1.0f);
										itemHolder.divider.setVisibility(VISIBLE);
										itemHolder.liveFromText.setVisibility(GONE);
									}
								} else {
									// The remaining upcoming offers disable the subscription
									// button and show "live" plus the relative start time in
									// liveFromText; in-app ones also show the seasonal promo as
									// plain text.
									itemHolder.subscriptionButton.setEnabled(false);
									itemHolder.subscriptionButton.setAlpha(1.0f);
									itemHolder.divider.setVisibility(GONE);
									itemHolder.liveFromText.setVisibility(VISIBLE);
									String liveFrom = AppUtils.getStringResource(ResourceIds.live_date)
											+ DateTimeUtils.getRelativeTimeText(serverTime, curOffer.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", " ");
									itemHolder.liveFromText.setText(liveFrom);
									if (curOffer.isInAppOffer()) {
										itemHolder.specialMsgText.setVisibility(VISIBLE);
										itemHolder.specialMsgText.setText(curOffer.getSeasonalPromo());
									} else {
										itemHolder.specialMsgText.setVisibility(GONE);
									}
								}
							} else {
								// Without a start time the line is just "available" in bold.
								SpannableStringBuilder sb = new SpannableStringBuilder(available);
								sb.setSpan(new StyleSpan(Typeface.BOLD), 0, available.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								itemHolder.startDateText.setText(sb);
							}
						} else {
							// Same expiry line as the reward branch: shown for a positive end
							// time, blank otherwise.
							if (curOffer.getEndMillis() > 0) {
								String expiryHint = AppUtils.getStringResource(ResourceIds.expires_in) + " ";
								expiryHint = expiryHint + elapsedEndDateText;
								setSpannedText(expiryHint, diffHintText, itemHolder.startDateText, "");
							} else {
								itemHolder.startDateText.setText("");
							}
						}
					}
					// With no first content item, the icon, the app name and the category text are
					// all left as the recycled view had them.
					if (content != null) {
						// Hidden campaigns show the first content's icon, set by name on the
						// animated image view, and hide the plain image.
						if (curOffer.isHidden()) {
							itemHolder.offerImage.setVisibility(VISIBLE);
							itemHolder.offerImage.setImageByName(curOffer.getFirstContent().getIconUrl());
							itemHolder.offerImage1.setVisibility(GONE);
						} else if (curOffer.isInAppOffer()) {
							// SdkConfig.animatedInAppOfferIndex picks which visible in-app offer animates. Each
							// new adapter for the matching tab adds one in the constructor. Once
							// it passes visibleInAppOfferCount, the number of in-app offers that fit on
							// screen, it wraps to 1. With visibleInAppOfferCount 3, a count of 4 becomes 1.
							if (SdkConfig.animatedInAppOfferIndex > SdkConfig.visibleInAppOfferCount) {
								// Applies the wrap on the first in-app bind after the counter has
								// passed the visible count.
								SdkConfig.animatedInAppOfferIndex = 1;
							}
							// Stops any animation left on a recycled holder before deciding
							// whether this card should animate.
							itemHolder.offerImage.stopAnimation();
							// only one visible in-app offer animates its icons, chosen in turn
							if (position >= SdkConfig.firstVisiblePosition && position <= SdkConfig.lastVisiblePosition) {
								// inAppBindIndex counts in-app binds inside the visible range and
								// wraps past the visible count, and the card whose count equals
								// the shared index animates. Example with visibleInAppOfferCount 3
								// and animatedInAppOfferIndex 2: the first visible in-app bind
								// gets count 1 and is static, the second gets 2 and animates, the
								// third is static, and the next wraps to 1.
								if (inAppBindIndex > SdkConfig.visibleInAppOfferCount) {
									inAppBindIndex = 1;
								}
								if (SdkConfig.animatedInAppOfferIndex == inAppBindIndex) {
									itemHolder.offerImage.setImageList(curOffer.getUsedContentNames());
									itemHolder.offerImage.startAnimation();
								} else {
									// Cards that do not animate show a static thumbnail from the
									// first used content name; off-screen in-app cards do the same
									// without advancing the count.
									ImageLoaderHelper.loadImage(curOffer.getUsedContentNames().get(0).replace("<type>", "small"), itemHolder.offerImage);
								}
								inAppBindIndex++;
							} else
								ImageLoaderHelper.loadImage(curOffer.getUsedContentNames().get(0).replace("<type>", "small"), itemHolder.offerImage);
							itemHolder.offerImage.setVisibility(VISIBLE);
							itemHolder.offerImage1.setVisibility(GONE);
						} else {
							// Ordinary campaigns use the plain image view with the content icon's
							// small variant and stop the animated view.
							itemHolder.offerImage.setVisibility(GONE);
							itemHolder.offerImage.stopAnimation();
							itemHolder.offerImage1.setVisibility(VISIBLE);
							ImageLoaderHelper.loadImage(content.getIconUrl().replace("<type>", "small"), itemHolder.offerImage1);
						}

						if (curOffer.isInAppOffer()) {
							itemHolder.appNameText.setText(curOffer.getTitle());
							// In-app offers with several content items list all of their names.
							// Each name is followed by ", " and the last comma is deleted, so "A,
							// B, " becomes "A, B ".
							if (curOffer.getContentItems().size() > 1) {
								StringBuilder appNames = new StringBuilder();
								for (CatalogData.Content content1 : curOffer.getContentItems()) {
									appNames.append(content1.getName());
									appNames.append(", ");
								}
								itemHolder.appCategoryText.setText(appNames.deleteCharAt(appNames.length() - 2).toString());
							} else {
								itemHolder.appCategoryText.setText(content.getTagLine());
							}
						} else {
							// Web offers show the campaign name, and others show the content name;
							// the category line is cleared.
							itemHolder.appNameText.setText(curOffer.isWebOffer() ? curOffer.getName() : content.getName());
							itemHolder.appCategoryText.setText("");
						}
					}

					// The button does not take clicks itself, so taps on it are not consumed by
					// the button, and the container listener set below handles the whole card.
					itemHolder.subscriptionButton.setClickable(false);
					itemHolder.offersContainer.setTag(R.id.whole_item, position);
					itemHolder.offersContainer.setOnClickListener(new CampaignClickListener(OffersAdapter.this, curOffer));
					// Typefaces come from static NetworkUtils fields and are applied again on
					// every bind.
					itemHolder.appNameText.setTypeface(NetworkUtils.captionTypeface);
					itemHolder.appCategoryText.setTypeface(NetworkUtils.captionTypeface);
					itemHolder.startDateText.setTypeface(NetworkUtils.captionTypeface);
					itemHolder.liveFromText.setTypeface(NetworkUtils.captionTypeface);
					itemHolder.sponsoredByText.setTypeface(NetworkUtils.buttonTypeface);
					itemHolder.sponsoredLogoText.setTypeface(NetworkUtils.captionTypeface);
					itemHolder.offerTitleButton.setTypeface(NetworkUtils.symbolTypeface);
					itemHolder.offerTitleMiddleButton.setTypeface(NetworkUtils.symbolTypeface);
					itemHolder.openSponsoredButton.setTypeface(NetworkUtils.symbolTypeface);
					itemHolder.specialMsgText.setTypeface(NetworkUtils.symbolTypeface);
					itemHolder.unlimitedUseText.setTypeface(NetworkUtils.symbolTypeface);
					itemHolder.durationText.setTypeface(NetworkUtils.symbolTypeface);
					itemHolder.genericSponsoredByText.setTypeface(NetworkUtils.titleTypeface);
					itemHolder.genericSponsoredLogoText.setTypeface(NetworkUtils.symbolTypeface);
					itemHolder.freeAmountText.setTypeface(NetworkUtils.symbolTypeface);
					itemHolder.freeAmountText1.setTypeface(NetworkUtils.symbolTypeface);
					itemHolder.webviewOpenText.setTypeface(NetworkUtils.symbolTypeface);
					itemHolder.categoryHeaderText.setTypeface(NetworkUtils.symbolTypeface);
				}
			}
		}
	}

	/**
	 * Rereads the server time so that expiry and countdown texts move forward, then rebinds every
	 * visible card.
	 */
	@Override public void refresh() {
		serverTime = preferences.getLong(PreferenceHelper.PrefKey.CURRENT_SERVER_TIME, true);
		notifyDataSetChanged();
	}

	/**
	 * Reports the ready flag, which starts false.
	 */
	@Override public boolean hasCampaigns() {
		return ready;
	}

	@Override public void onResult(String campaignId) {

	}

	/**
	 * These static SdkConfig fields are shared by every adapter. visibleInAppOfferCount becomes the number of
	 * in-app offers that fit on screen.
	 */
	@Override public void updateSelection(int firstVisiblePosition, int lastVisiblePosition, int[] listHeight) {
		// These positions are stored before the count, and onBindViewHolder uses them to decide
		// which in-app cards take part in the animation rotation.
		SdkConfig.firstVisiblePosition = firstVisiblePosition;
		SdkConfig.lastVisiblePosition = lastVisiblePosition;
		SdkConfig.visibleInAppOfferCount = countSponsoredVisible(SdkConfig.firstVisiblePosition, SdkConfig.lastVisiblePosition, listHeight);
	}

	/**
	 * Stores the callback in the same field as showOption, so whichever is called last is the one
	 * onDismiss notifies.
	 */
	@Override public void showDetail(OfferCallback offerCallback) {
		pagingListener = offerCallback;
	}

	/**
	 * Forwards the clicked position to the shared search event tracker.
	 */
	void trackPosition(int position) {
		SearchEventTracker.getInstance().onCampaignClicked(position);
	}

	/**
	 * Counts the in-app offers from firstVisiblePosition onward that fit in the list's height.
	 * Each row subtracts its measured height plus an extra spacing dimension from the available
	 * height, and counting stops once the height reaches zero, so the row that overflows is still
	 * counted. Example: 1000 px available, rows of 400 px and spacing of 10 px give 590, then 180,
	 * then -230, so three rows are examined.
	 */
	private int countSponsoredVisible(int firstVisiblePosition, int lastVisiblePosition, int[] listHeight) {
		int availableHeight = computeListHeight(sdk.common.ui.util.AppUtils.getCount());
		int extraHeight = context.getResources().getDimensionPixelSize(R.dimen.dp_size_7);
		int adSentCount = 0, index = 0;
		// With a null listHeight the available height never shrinks, so every in-app offer in the
		// range is counted.
		for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
			if (listHeight != null)
				availableHeight = availableHeight - listHeight[index] - extraHeight;
			// index moves forward only for positions inside offers, so listHeight entries are
			// matched to rows in order, and positions past the list end neither count nor move the
			// index.
			if (offers != null && offers.size() > i) {
				if (offers.get(i).isInAppOffer()) {
					adSentCount++;
				}
				index++;
				if (availableHeight <= 0) {
					break;
				}
			}
		}
		return adSentCount;
	}

	@Override public void setCampaignsWithOffers(List<CatalogData.Campaign> campaigns, List<TriposoResponseParser.Poi> nearMeOffers, Set<Integer> liveOfferPositions) {
		this.offers = campaigns;
		this.nearMeOffers = nearMeOffers;
		this.liveOfferPositions = liveOfferPositions;
	}

	@Override public void showOption(OfferCallback offerCallback) {
		pagingListener = offerCallback;
	}

	/**
	 * Estimates the pixel height left for the list: the screen height minus the action bar, the
	 * featured container and the list margins, minus the tab bar when any tab is available, minus
	 * the counter container when stateCode is 1, minus adCount pixels.
	 */
	protected int computeListHeight(int adCount) {
		int totalHeight;
		int listHeight;

		if (context != null) {
			Resources resources = context.getResources();

			int screenHeight = resources.getDisplayMetrics().heightPixels;

			int actionBarHeight = resources.getDimensionPixelSize(R.dimen.home_action_bar_height);
			// The tab container height is included only when at least one of the four tabs exists.
			if (offerManager.hasCurrentTab() || offerManager.hasFavourites() || offerManager.hasNearMeTab() || offerManager.hasExploreTab()) {
				totalHeight = actionBarHeight + resources.getDimensionPixelSize(R.dimen.featured_container_height) + resources
						.getDimensionPixelSize(R.dimen.tab_container_height) + resources.getDimensionPixelSize(R.dimen.recycler_view_margin_bottom_top);
			} else {
				totalHeight = actionBarHeight + resources.getDimensionPixelSize(R.dimen.featured_container_height)
						+ resources.getDimensionPixelSize(R.dimen.recycler_view_margin_bottom_top);
			}
			// adCount is subtracted directly as pixels; it comes from
			// sdk.common.ui.util.AppUtils.getCount().
			listHeight = screenHeight - totalHeight + -adCount;
			if (SdkConfig.stateCode == 1) {
				listHeight = screenHeight - (totalHeight + resources
						.getDimensionPixelSize(R.dimen.counter_container_height)) + -adCount;
			}
		} else {
			// Without a context a fixed fallback height is returned.
			listHeight = 280;
		}
		return listHeight;
	}

	/**
	 * Styles endDate using lengths measured on expTime. The number typeface covers endDate from
	 * prefExpires.length() to expTime.length(), and the colour, white when expired and orange
	 * otherwise, covers 0 to expTime.length(). The callers pass the "expires in" text as expTime,
	 * the expired_in_days text as endDate and an empty prefix.
	 */
	private void setSpannedText(String expTime, String endDate, TextView tvc, String prefExpires, boolean isExpired) {
		Spannable spannableString = new SpannableString(endDate);
		spannableString.setSpan(new CustomTypefaceSpan("", NetworkUtils.numberTypeface), prefExpires.length(), expTime.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(
				new ForegroundColorSpan(AppUtils.getColor2(isExpired ? R.color.white : R.color.orange)), 0, expTime.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvc.setText(spannableString);
	}

	/**
	 * All callers in this adapter use this form, so the text is always orange.
	 */
	private void setSpannedText(String expTime, String endDate, TextView tvc, String prefExpires) {
		setSpannedText(expTime, endDate, tvc, prefExpires, false);
	}

	/**
	 * Records an in-app launch only when the package is installed, and sets the launch flags in
	 * that case; otherwise it does nothing.
	 */
	private void trackLaunch(String packageName, int campaignId, int recoderId) {
		// The app's own analytics event gets the campaign id and app id; the second target also
		// gets the package name.
		boolean isAppInstalled = sdk.common.ui.util.AppUtils.isPackageInstalled(packageName, activity);
		if (isAppInstalled) {
			AppUtils.AppFlag.IS_IN_PROGRESS.setSecondaryFlag(true);
			Map<String, Object> eventData = new HashMap<>();
			Map<String, Object> cleverTapData = new HashMap<>();
			eventData.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(campaignId));
			eventData.put(MetricsTracker.EventField.appId.toString(), String.valueOf(recoderId));
			eventData.put(MetricsTracker.EventField.packageName.toString(), packageName);
			// The second map copies all three fields before the package name is removed from the
			// first, so only the second target receives it.
			cleverTapData.putAll(eventData);
			eventData.remove(MetricsTracker.EventField.packageName.toString());
			MetricsTracker tracker = Injector.get(MetricsTracker.class);
			tracker.trackEvent(MetricsTracker.EventType.APP_LAUNCH_FROM_WITHIN_APP, eventData, EventTarget.Freeway);
			tracker.trackEvent(MetricsTracker.EventType.APP_LAUNCH_FROM_WITHIN_APP, cleverTapData, EventTarget.CleverTap);
			// The flags mark the coming app switch as an internal launch rather than a system
			// dialog continuation.
			AppUtils.AppFlag.IS_SYSTEM_DIALOG_CONTINUE.setFlagValue(false);
			AppUtils.AppFlag.IS_APP_INTERNAL_LAUNCH.setFlagValue(true);
		}
	}

	/**
	 * Dismisses any showing tooltip, then reports the page index, the visibility flag, the last
	 * eligible campaign index (count minus one) and the page count to the stored callback.
	 */
	@Override public void onDismiss() {
		new Tooltip(context).dismissIfShowing();

		if (pagingListener != null) {
			pagingListener
					.onOfferItemUpdated(pageIndex, visibleCount, offerManager.getEligibleCampaigns().size() - 1, pageCount);
		}
	}

	/**
	 * A position past the campaign's content items is ignored; otherwise that content item is
	 * launched.
	 */
	@Override public void onIconClick(int position, CatalogData.Campaign campaign) {
		if (position < campaign.getContentItems().size()) {
			launchOffer(campaign, position);
		}
	}

	/**
	 * adapterPosition indexes the campaign's content items, not the adapter's rows, as the
	 * onIconClick call shows.
	 */
	public void launchOffer(CatalogData.Campaign campaign, int adapterPosition) {
		// Web offers open WebViewOfferActivity with the source tab name and the campaign id as
		// extras.
		if (campaign.isWebOffer()) {
			Intent intent = new Intent(activity, WebViewOfferActivity.class);
			intent.putExtra("from", offerTab.toString());
			intent.putExtra("campaignId", campaign.getId());
			activity.startActivity(intent);
		} else {
			// When the permission check returns true, the activity is cast to VpnBaseActivity,
			// which it must be on this path, and its VPN failure handler runs instead of a launch.
			if (UsageAccessDialog.checkPermission(activity)) {
				((VpnBaseActivity) activity).onVpnFailed();
			} else {
				// An absent content item leaves the package empty, which leads to the validation
				// error toast below.
				CatalogData.Content content = campaign.getContentItems().get(adapterPosition);
				String packageName = "", appName = "";
				if (content != null) {
					packageName = content.getPackageName();
					appName = content.getName();
				}
				// Campaigns with usage limit -1 use the overpass form of the "active offer"
				// message; both forms insert the app name.
				String message =
						campaign.getUsageLimit() == -1 ? String.format(activity.getResources().getString(ResourceIds.active_offer_toast_msg_overpass), appName) : String
								.format(activity.getResources().getString(ResourceIds.active_offer_toast_msg), appName);
				// Only a non-empty package can be launched; content is therefore non-null on this
				// path, which the content.getId() call relies on.
				if (!packageName.equalsIgnoreCase("")) {
					// With the VPN not connected and auto-connect turned off, the user gets the
					// message toast and nothing is launched.
					if ((VpnBase.getVpnState() != VpnState.CONNECTED) && (!preferences.getBooleanValue(PreferenceHelper.PrefKey.AUTO_CONNECT_VPN, true))) {
						AppUtils.showToast(message, Toast.LENGTH_SHORT, false);
					} else {
						// The roaming warning is shown only to users not eligible for sponsorship
						// who are connected on a roaming mobile network; the launch goes ahead
						// after it.
						if (!Injector.get(FreewaySDKManager.class).isEligibleForSponsorship()) {
							if (ConnectivityUtil.isConnected()) {
								if (ConnectivityUtil.getNetworkState(activity).isMobile()) {
									if (ConnectivityUtil.getNetworkState(activity).isRoaming()) {
										showHazardToast();
									}
								}
							}
						}
						// The launch is recorded before the app is opened, or before the store is
						// opened with the campaign id and stored user id.
						trackLaunch(packageName, campaign.getId(), content.getId());
						sdk.common.ui.util.AppUtils.launchOrOpenStore(packageName, activity, true, String.valueOf(campaign.getId()),
								preferences.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true));
					}
				} else {
					// Shown when no package name could be resolved for the content item.
					AppUtils.showToastResource(ResourceIds.other_issue_in_validating_offer, Toast.LENGTH_SHORT, false);
				}
			}
		}
	}

	/**
	 * Looks up every subview of one offer card once, so binds can toggle visibility without
	 * repeated lookups.
	 */
	public class OfferViewHolder extends RecyclerView.ViewHolder {
		private View divider;
		private RelativeLayout offersContainer;
		public TextView categoryHeaderText;
		private TextView appNameText;
		private TextView appCategoryText;
		private TextView startDateText;
		private TextView unlimitedUseText;
		private TextView specialMsgText;
		private TextView liveFromText;
		private TextView durationText;
		public ImageView sponsoredLogo;
		public ImageView genericSponsoredLogo;
		public TextView genericSponsoredByText;
		private ImageView offerImage1;
		public ImageButton subscriptionButton;
		private TextView freeAmountText;
		private TextView freeAmountText1;
		public TextView sponsoredByText;
		public TextView sponsoredLogoText;
		public TextView genericSponsoredLogoText;
		public Button offerTitleButton;
		public Button offerTitleMiddleButton;
		public Button openSponsoredButton;
		private RelativeLayout subscriptionLayout;
		private AnimatedImageView offerImage;
		private LinearLayout sponsoredByLayout;
		private RelativeLayout rightLayout;
		private RelativeLayout categoryHeader;
		private LinearLayout webviewLayout;
		private LinearLayout genericSponsorContainer;
		private TextView webviewOpenText;
		private ImageView webviewLinkIcon;
		private Drawable openSponsoredBackground;
		private Drawable offerTitleMiddleBackground;

		public OfferViewHolder(View itemView) {
			super(itemView);
			divider = itemView.findViewById(R.id.line);
			offersContainer = (RelativeLayout) itemView.findViewById(R.id.offers_container);
			categoryHeader = (RelativeLayout) itemView.findViewById(R.id.category_header_RL);
			categoryHeaderText = (TextView) itemView.findViewById(R.id.category_header_TV);

			offerTitleButton = (Button) itemView.findViewById(R.id.offer_title_button);
			offerTitleMiddleButton = (Button) itemView.findViewById(R.id.offer_title_middle_button);
			openSponsoredButton = (Button) itemView.findViewById(R.id.openForSponsoredOffer);
			// The original button backgrounds are captured before any bind changes them, so binds
			// can restore them after a grey disabled state.
			openSponsoredBackground = openSponsoredButton.getBackground();
			offerTitleMiddleBackground = offerTitleMiddleButton.getBackground();
			startDateText = (TextView) itemView.findViewById(R.id.startdate_tv);
			offerImage = (AnimatedImageView) itemView.findViewById(R.id.image);
			offerImage1 = (ImageView) itemView.findViewById(R.id.image1);

			appNameText = (TextView) itemView.findViewById(R.id.app_name);
			appCategoryText = (TextView) itemView.findViewById(R.id.app_category);
			sponsoredLogo = (ImageView) itemView.findViewById(R.id.offer_sponsoredlogo_iv);
			sponsoredByText = (TextView) itemView.findViewById(R.id.sponsoredby_tv);
			sponsoredByLayout = (LinearLayout) itemView.findViewById(R.id.ll_sponsoredby);
			sponsoredLogoText = (TextView) itemView.findViewById(R.id.offer_sponsoredlogo_tv);
			subscriptionLayout = (RelativeLayout) itemView.findViewById(R.id.other_parent_subscription_rl);
			unlimitedUseText = (TextView) itemView.findViewById(R.id.other_unlimited_use);
			subscriptionButton = (ImageButton) itemView.findViewById(R.id.other_subscription_btn);
			specialMsgText = (TextView) itemView.findViewById(R.id.other_special_msg_tv);
			liveFromText = (TextView) itemView.findViewById(R.id.live_from_subscription_tv);
			durationText = (TextView) itemView.findViewById(R.id.other_duration_tv);
			genericSponsoredLogo = (ImageView) itemView.findViewById(R.id.generic_offer_sponsoredlogo_iv);
			genericSponsoredByText = (TextView) itemView.findViewById(R.id.generic_sponsoredby_tv);
			genericSponsorContainer = (LinearLayout) itemView.findViewById(R.id.generic_sponser_by_container);
			genericSponsoredLogoText = (TextView) itemView.findViewById(R.id.generic_offer_sponsoredlogo_tv);
			rightLayout = (RelativeLayout) itemView.findViewById(R.id.right_rll);
			freeAmountText = (TextView) itemView.findViewById(R.id.free_amount_tv);
			freeAmountText1 = (TextView) itemView.findViewById(R.id.free_amount_tv1);
			webviewLayout = (LinearLayout) itemView.findViewById(R.id.webview_layout);
			webviewOpenText = (TextView) itemView.findViewById(R.id.webview_open_tv);
			webviewLinkIcon = (ImageView) itemView.findViewById(R.id.webview_link_icon);
		}
	}

	/**
	 * Stores the URL as a view tag under R.id.sponsored_url and attaches a new listener built with
	 * this adapter; the listener is replaced on every call.
	 */
	private void setSponsoredLink(View textView, String url) {
		textView.setTag(R.id.sponsored_url, url);
		textView.setOnClickListener(new UrlClickListener(this));
	}

	/**
	 * An empty URL shows the text plainly; otherwise the whole text is underlined.
	 */
	private void setUnderlinedText(String url, String text, TextView textView) {
		if (TextUtils.isEmpty(url))
			textView.setText(text);
		else {
			SpannableString underLine = new SpannableString(text);
			underLine.setSpan(new UnderlineSpan(), 0, text.length(), 0);
			textView.setText(underLine);
		}
	}
}
