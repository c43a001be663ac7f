/*
 * Binds a list of campaign records to four row layouts in a RecyclerView: open offer cards, active
 * offer cards, history entries and sponsored reward cards. getItemViewType picks the layout from
 * the adapter's HomeTab and each campaign's flags, onCreateViewHolder inflates that layout, and
 * onBindViewHolder fills the holder through the private styling helpers near the end of the class.
 * Rows that cycle an animated in-app icon read static counters in SdkConfig, which other adapters
 * also touch, and the visible range and in-app count that updateSelection stores there. The
 * adapter also opens offers, shows a tooltip grid of an offer's contents, and reports app launches
 * and install clicks to MetricsTracker.
 */
package com.meltario.freeway.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.CustomTypefaceSpan;
import com.meltario.freeway.android.FreewaySDKManager;
import com.meltario.freeway.android.ImageLoaderHelper;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.RewardTracker;
import com.meltario.freeway.android.SdkConfig;
import com.meltario.freeway.android.analytics.EventTarget;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.SearchEventTracker;
import com.meltario.freeway.android.common.DataUnitConverter;
import com.meltario.freeway.android.common.DateFormats;
import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.freeway.android.common.DisplayMode;
import com.meltario.freeway.android.common.OfferCallback;
import com.meltario.freeway.android.common.SponsorshipType;
import com.meltario.freeway.android.common.TextFormatter;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;
import com.meltario.freeway.android.endpoints.CatalogData.Content;
import com.meltario.freeway.android.ui.UsageAccessDialog;
import com.meltario.freeway.android.ui.WebViewOfferActivity;
import com.meltario.freeway.android.vpn.ui.VpnBaseActivity;
import com.meltario.freeway.customviews.AnimatedImageView;
import com.meltario.freeway.customviews.Tooltip;
import com.meltario.freewaysdk.android.OperatorType;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.api.VpnState;
import com.meltario.vpn.cache.ExhaustedEvent;

import app.binding.Injector;
import app.core.util.ConnectivityUtil;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import vms.com.vn.mobifonego.R;
import app.resources.DrawableIds;
import app.resources.ResourceIds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row binder for one campaign list tab. It holds the list reference given to setCampaigns, the
 * server clock used for every expiry and start text, and a per-instance bind counter for the
 * animated in-app icon. The tooltip flag, the last item spacing and the selected position are
 * handed back to the host through the OfferCallback in onDismiss.
 */
@SuppressLint("NewApi")
public class OfferListAdapter extends BaseCampaignAdapter  {

	/**
	 * Resources of the activity, cached once and used for strings, colours and dimensions
	 * throughout binding and for the sponsor text sizes.
	 */
	private final Resources resources;
	/**
	 * Answers operator and sponsorship questions during bind: the operator match that picks the
	 * overpass drawables, and sponsorship eligibility for the activate button on sponsored reward
	 * rows.
	 */
	private FreewaySDKManager subscriptionManager;
	/**
	 * Log tag built through LogFormatter under the COMMON_UI module; only the MYFAV branch of
	 * getItemViewType logs with it.
	 */
	private static final String logTag = LogFormatter
			.formatMessage(LogFormatter.LogModule.COMMON_UI, "CategoryOffersListAdapter");
	/**
	 * The activity passed to the constructor; openOffer casts it to VpnBaseActivity when the
	 * permission check asks for it, so the adapter must be created from such an activity for that
	 * path to run.
	 */
	final Activity activity;
	/**
	 * The same object as activity, held as a Context for calls that only need a Context, such as
	 * isAppInstalled and the density lookups.
	 */
	final Context context;
	/**
	 * Server clock in milliseconds read from CURRENT_SERVER_TIME at construction and again in
	 * refresh. Expiry, live-in and elapsed texts are measured from it, not from the device clock;
	 * only the claimed-on and earned-on dates on sponsored reward rows use
	 * System.currentTimeMillis.
	 */
	private long serverTime = 0l;
	/**
	 * Written by every getItemViewType call and read by onCreateViewHolder, which builds its
	 * holder for whatever position was queried last.
	 */
	private int lastViewPosition = 0;
	/**
	 * Returned as is by hasCampaigns; it starts false.
	 */
	private boolean refreshing = false;
	/**
	 * Tracker used by trackInstallClick; launchAppFromOffer looks up its own instance from
	 * Injector instead.
	 */
	private MetricsTracker analytics;
	/**
	 * True only while the most recent tooltip was shown in landscape; onDismiss passes it to the
	 * callback.
	 */
	private boolean showingTooltip;
	/**
	 * Pixel gap from the last calculateItemSpacing call, reset to 0 at the start of each call and
	 * passed to the callback in onDismiss.
	 */
	int itemSpacing = 0;
	/**
	 * Host callback; showOption and showDetail both store into this one field, so whichever ran
	 * last receives onOfferItemUpdated.
	 */
	OfferCallback callback;
	/**
	 * Preference store read for the server time, billing support, usage meter, auto-connect and
	 * user id values; every read passes true as its second argument.
	 */
	final PreferenceHelper settings;
	/**
	 * Position reported to the callback in onDismiss alongside the tooltip state.
	 */
	int selectedPosition;
	/**
	 * The tab this adapter renders. It decides the view type of each row, the wording of the offer
	 * card's date line, and is sent as the "from" extra when a web offer is opened.
	 */
	AppUtils.HomeTab listType;
	/**
	 * Campaign manager looked up once when the adapter is created; it answers eligibility,
	 * upcoming, readiness and tab-content questions.
	 */
	CatalogManager offerManager = ((CatalogManager) Injector
			.get(CatalogManager.class));
	UsageAccessDialog dialog;
	/**
	 * Bind-order counter for in-range in-app rows. It runs from 1 up to visibleInAppOfferCount and
	 * wraps to 1, and unlike the shared animatedInAppOfferIndex it belongs to this adapter
	 * instance, so two adapters count their binds separately.
	 */
	private int inAppBindIndex = 1;
	/**
	 * The list handed to setCampaigns, stored by reference; it is null until then, and
	 * getItemCount reports 0 for that state.
	 */
	List<Campaign> offers;

	/**
	 * The first tab is the one this adapter renders; the second is only compared with it to decide
	 * whether the shared animation index advances. PreferenceHelper, FreewaySDKManager and
	 * MetricsTracker are looked up through Injector here, so their bindings are needed at
	 * construction time.
	 */
	public OfferListAdapter(Activity activity
			, AppUtils.HomeTab currentTab, AppUtils.HomeTab otherTab) {
		this.activity = activity;
		settings = Injector.get(PreferenceHelper.class);
		// Seeds serverTime for the first bind. Until refresh runs it keeps this value, so relative
		// texts are all measured from the moment the adapter was built.
		serverTime = settings.getLong(PreferenceHelper.PrefKey.CURRENT_SERVER_TIME, true);
		this.context = activity;
		this.listType =  currentTab;
		this.resources = context.getResources();
		subscriptionManager = Injector.get(FreewaySDKManager.class);

		// When the adapter is built for the same tab as the other one, the shared animatedInAppOfferIndex moves
		// forward by one. That shifts which in-range in-app row gets the animated icon.
		if (listType == otherTab) {
			SdkConfig.animatedInAppOfferIndex++ ;
		}
		// Kept for the install-click events sent from trackInstallClick.
		analytics = Injector.get(MetricsTracker.class);
	}

	/**
	 * A null list counts as empty, so RecyclerView asks for no rows before setCampaigns has run.
	 */
	@Override
	public int getItemCount() {
		return (offers == null) ? 0 : offers.size();
	}

	/**
	 * Maps a row to one of four types: 0 for the offer card, 1 for the active card, 2 for a
	 * history entry and 3 for a sponsored reward card. For example, on the ACTIVE tab a campaign
	 * with partial contents gets 3 and one without gets 1; on any tab other than MYFAV, HISTORY
	 * and ACTIVE a campaign without partial contents gets 0.
	 */
	@Override
	public int getItemViewType(int position) {
		// Side effect relied on by onCreateViewHolder: the queried position is remembered so the
		// holder created next matches this row's type.
		lastViewPosition = position;
		Campaign campaign = offers.get(position);
		// A null entry falls through to type 0; onBindViewHolder returns early for such an entry,
		// so its row is left unfilled.
		if (campaign != null) {
			switch (listType) {
				case MYFAV:
					Logger.info(logTag, "position: " + position);
					// On the favourites tab, campaigns the manager reports as eligible use the
					// active card and all others the offer card; partial contents play no part
					// here.
					return  offerManager.isEligible(offers.get(position)) ? 1 : 0;
				case HISTORY:
					// Every history row is type 2 whatever the campaign holds, so headings and
					// entries share one layout.
					return 2;
				case ACTIVE:
					return  offers.get(position).hasPartialContents() ? 3 : 1;
				default:
					return  offers.get(position).hasPartialContents() ? 3 : 0;
			}
		}

		return 0;
	}

	/**
	 * Re-derives the view type for the position and fills only the holder class that matches; a
	 * holder of another class fails the instanceof check and the row is left unchanged. Holders
	 * are recycled, so each branch sets visibility, text, colour and enabled state explicitly for
	 * the views it uses instead of relying on layout defaults.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// A null campaign leaves the row exactly as its previous bind left it.
		Campaign campaign = offers.get(position);
		if (campaign == null) return;

		// Recomputing the type here also refreshes lastViewPosition as a side effect.
		int type = getItemViewType(position);
		// The first content item may be null; the icon and name blocks of cases 0 and 1 check it
		// before use.
		Content content = campaign.getFirstContent();
		// elapsed and reward keep these empty values whenever the campaign's end millis is 0 or
		// below.
		String elapsed = "";
		String reward = "";

		// The expiry label resource is used as a format string with elapsed and the still-empty
		// reward as its arguments. The result is stored back into reward and becomes the displayed
		// text in setHighlightedText, while the expires label plus elapsed only sets how far its
		// spans reach.
		if (campaign.getEndMillis() > 0) {
			String expiryLabel = activity.getResources().getString(ResourceIds.expired_in_days);
			// Elapsed time from the server clock to the campaign's end time text, parsed with an
			// ISO-style pattern whose trailing Z is a literal, with a space and a comma as the
			// separators it is given.
			elapsed = DateTimeUtils.getElapsedText(serverTime, campaign.getEndTimeText(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", " ", ",", activity, true);
			reward = String.format(expiryLabel, elapsed, reward);
		}
		// These three flags are read once per bind and shared by every branch below: in-app offers
		// take a separate path, the operator match picks the overpass drawables, and the billing
		// preference decides between the overpass image button and a text button.
		boolean isInApp = campaign.isInAppOffer();
		boolean isAttOperator = subscriptionManager.isAttOperatorMatching(settings);
		boolean supportGoogleinAppBillingSubscription = settings.getBooleanValue(PreferenceHelper.PrefKey.IS_SUBSCRIPTION_SUPPORTED,true);
		// shared by the item types for the sponsored usage, claim text or history date
		String detailText = null;
        // Dispatches on the derived type; every case repeats the pattern of casting only after an
        // instanceof check and doing nothing if the holder is of another class.
        switch (type) {
			
			// Offer card. It has three layouts: a reward layout, a subscription layout for in-app
			// offers not yet subscribed and for non-in-app campaigns that are unlimited or web
			// offers, and a sponsored layout for the rest. A date line, the icon, the names, the
			// click listener and the typefaces follow for every row.
			case 0:

				OfferViewHolder offerViewHolder = null;

				// Only an OfferViewHolder is filled; any other holder skips the whole card branch.
				if (holder != null && holder instanceof OfferViewHolder) {
					offerViewHolder = (OfferViewHolder) holder;
				}

				if (offerViewHolder != null) {

				// Hidden campaigns get a disabled grey title button; every other row resets the
				// text colour to white, the enabled state and the background because holders are
				// recycled.
				if (campaign.isHidden()) {
                    // Hidden campaigns get a grey, disabled middle button with a fixed alpha of 1
                    // so the grey background shows at full strength.
                    offerViewHolder.offerTitleMiddleButton.setTextColor(AppUtils.getColor2(R.color.formatted_dummy_usage_color));
                    offerViewHolder.offerTitleMiddleButton.setEnabled(false);
                    offerViewHolder.offerTitleMiddleButton.setBackgroundResource(DrawableIds.shape_rounded_corner_gray);
                    offerViewHolder.offerTitleMiddleButton.setAlpha(1f);
                }else{
                    offerViewHolder.offerTitleMiddleButton.setTextColor(AppUtils.getColor2(R.color.white));
                    offerViewHolder.offerTitleMiddleButton.setEnabled(true);
                    // The background captured when the holder was created is put back, undoing the
                    // grey shape a hidden campaign may have left on this recycled view.
                    offerViewHolder.offerTitleMiddleButton.setBackground(offerViewHolder.titleMiddleDefaultBg);
                }

				// Reward campaigns show their reward text in the middle button and hide the
				// sponsor row, the title button, the open button, the subscription area, the
				// special message, the promo amounts and the free-data text.
				if (campaign.isRewardCampaign()) {
					offerViewHolder.offerTitleMiddleButton.setText(campaign.getRewardText());
					offerViewHolder.llSponsoredBy.setVisibility(View.GONE);
					offerViewHolder.offerTitleButton.setVisibility(View.GONE);
					offerViewHolder.offerTitleMiddleButton.setVisibility(View.VISIBLE);
					offerViewHolder.openForSponsoredOffer.setVisibility(View.GONE);

					// The expiry line is set only when the campaign has a positive end time;
					// otherwise the text is cleared so a recycled row does not keep another
					// campaign's expiry.
					if (campaign.getEndMillis() > 0) {
						String expiresLabel = AppUtils.getStringResource(ResourceIds.expires_in) + " ";
						setHighlightedText(expiresLabel + elapsed, reward, offerViewHolder.startdateTv, "");
					} else {
						offerViewHolder.startdateTv.setText("");
					}
					offerViewHolder.startdateTv.setVisibility(View.VISIBLE);
					offerViewHolder.otherParentSubscriptionRl.setVisibility(View.GONE);
					offerViewHolder.otherSpecialMsgTv.setVisibility(View.GONE);
                    offerViewHolder.genericSponserByContainer.setVisibility(View.GONE);
                    // Reward cards use the white rounded background, while the sponsored layout
                    // further down uses the silver one.
                    offerViewHolder.rightRll.setBackgroundResource(DrawableIds.round_corner_with_background_white_color);
                    offerViewHolder.rightRll.setVisibility(View.VISIBLE);

					offerViewHolder.freeAmountTv1.setVisibility(View.GONE);
					offerViewHolder.freeAmountTv.setVisibility(View.GONE);
					offerViewHolder.getDataFreeText.setVisibility(View.GONE);
				} else {

					// Chooses the subscription layout. For example, an in-app offer not yet
					// subscribed takes it, as does a non-in-app campaign with usage limit -1 or a
					// web offer; a non-in-app, non-web campaign with a real limit goes to the
					// sponsored layout instead.
					if ((isInApp && !campaign.isSubscribed())
							|| (!isInApp && (campaign.getUsageLimit() == -1 || campaign.isWebOffer()))) {

                        // INVISIBLE rather than GONE keeps the right-hand area's space so the rest
                        // of the card keeps its position.
                        offerViewHolder.rightRll.setVisibility(View.INVISIBLE);

						// Sponsor display modes: NAME shows the default logo and the sponsor name,
						// LOGO loads the sponsor image and shrinks the "sponsored by" text, BOTH
						// shows the name and the loaded image, and any other mode hides the
						// sponsor container.
						if (campaign.hasSponsor()) {

                                offerViewHolder.genericSponserByContainer.setVisibility(View.VISIBLE);
								if (campaign.getSponsorDisplay() == DisplayMode.NAME) {
                                   offerViewHolder.genericOfferSponsoredLogoTv.setVisibility(View.VISIBLE);
                                    offerViewHolder.genericOfferSponsoredLogo.setVisibility(View.VISIBLE);
                                    offerViewHolder.genericOfferSponsoredLogo.setImageResource(DrawableIds.sponsored_by_default_logo);
                                    setUnderlinedText(campaign.getStoreUrl(), campaign.getSponsorName(), offerViewHolder.genericOfferSponsoredLogoTv);
								} else if (campaign.getSponsorDisplay() == DisplayMode.LOGO) {
                                    // The reward description is used as an image URL template
                                    // whose "<type>" placeholder is replaced by "small"; the icon
                                    // URLs elsewhere in this class use the same placeholder.
                                    ImageLoaderHelper.loadImage(campaign.getRewardDescription().replace("<type>", "small"),
                                            offerViewHolder.genericOfferSponsoredLogo);
                                    offerViewHolder.genericOfferSponsoredLogo.setVisibility(View.VISIBLE);
                                    offerViewHolder.genericOfferSponsoredLogoTv.setVisibility(View.GONE);
                                    offerViewHolder.genericSponsoredByTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sponsor_by_text_size_when_display_logo));
                                } else if (campaign.getSponsorDisplay() == DisplayMode.BOTH){
                                    offerViewHolder.genericOfferSponsoredLogo.setVisibility(View.VISIBLE);
                                    offerViewHolder.genericOfferSponsoredLogoTv.setVisibility(View.VISIBLE);
                                    setUnderlinedText(campaign.getStoreUrl(), campaign.getSponsorName(), offerViewHolder.genericOfferSponsoredLogoTv);
                                    ImageLoaderHelper.loadImage(campaign.getRewardDescription().replace("<type>", "small"), offerViewHolder.genericOfferSponsoredLogo);

								}else{
                                    offerViewHolder.genericSponserByContainer.setVisibility(View.GONE);
                                }

						} else {
                                offerViewHolder.genericSponserByContainer.setVisibility(View.GONE);
						}

                        // Links are attached whether or not the sponsor row is visible, so the
                        // views always carry the current campaign's store URL rather than a
                        // recycled one.
                        setSponsoredLink(offerViewHolder.genericOfferSponsoredLogoTv, campaign.getStoreUrl());
                        setSponsoredLink(offerViewHolder.genericOfferSponsoredLogo, campaign.getStoreUrl());

                        // The subscription layout hides every sponsored-layout control and the
                        // start date; the date block further down still writes startdateTv, but
                        // the view stays hidden here.
                        offerViewHolder.llSponsoredBy.setVisibility(View.GONE);
						offerViewHolder.offerTitleMiddleButton.setVisibility(View.GONE);
                        offerViewHolder.offerTitleButton.setVisibility(View.GONE);
						offerViewHolder.openForSponsoredOffer.setVisibility(View.GONE);
						offerViewHolder.otherParentSubscriptionRl.setVisibility(View.VISIBLE);
						offerViewHolder.line.setVisibility(View.GONE);
						offerViewHolder.startdateTv.setVisibility(View.GONE);
						offerViewHolder.getDataFreeText.setVisibility(View.GONE);
						// Button choice for non-in-app rows: web offers vary by brand, and other
						// campaigns vary by whether in-app billing subscriptions are supported.
						if (!isInApp) {
							if (campaign.isWebOffer()) {
								offerViewHolder.otherSubscriptionBtn.setVisibility(View.GONE);
								offerViewHolder.otherSubscriptionTxtBtn.setVisibility(View.GONE);
								// The ZRONET brand shows an icon-only claim button, so its text is
								// cleared and the open icon is drawn at the start.
								if (BrandConfig.getBrand().equals(BrandConfig.Brand.ZRONET)) {
									offerViewHolder.claimBtnForUnlimitedOffer.setVisibility(View.VISIBLE);
									offerViewHolder.webviewLayout.setVisibility(View.GONE);
									offerViewHolder.claimBtnForUnlimitedOffer.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.offer_open_icon, 0, 0, 0);
									offerViewHolder.claimBtnForUnlimitedOffer.setText("");
								} else if (BrandConfig.isMobifonego()) {
									// Under the isMobifonego flag a web offer gets a text button
									// reading the "get" string in capitals and no web-view layout.
									offerViewHolder.otherSubscriptionTxtBtn.setVisibility(View.VISIBLE);
									offerViewHolder.webviewLayout.setVisibility(View.GONE);
									offerViewHolder.otherSubscriptionTxtBtn.setText(AppUtils.getStringResource(ResourceIds.caps_get));
                                } else {
									// Any other brand shows the web-view layout with an
									// initial-caps "open" label instead of a button.
									offerViewHolder.otherSubscriptionTxtBtn.setVisibility(View.GONE);
									offerViewHolder.claimBtnForUnlimitedOffer.setVisibility(View.GONE);
									offerViewHolder.webviewLayout.setVisibility(View.VISIBLE);
									offerViewHolder.webviewOpenTv.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.open), TextFormatter.CaseType.INITAL_CAPS_CASE));
								}
                            } else {
								offerViewHolder.webviewLayout.setVisibility(View.GONE);
								offerViewHolder.claimBtnForUnlimitedOffer.setVisibility(View.GONE);
								// With billing support, brands outside the isMobifonego and
								// isMyData flags get the overpass image button, whose drawable
								// depends on the operator match; those two flags get a "get" text
								// button instead.
								if ((supportGoogleinAppBillingSubscription)) {
									if (!BrandConfig.isMobifonego() && !BrandConfig.isMyData()){
										offerViewHolder.otherSubscriptionTxtBtn.setVisibility(View.GONE);
										offerViewHolder.otherSubscriptionBtn.setImageResource(isAttOperator ? DrawableIds.get_overpass : DrawableIds.get_overpass_trial);
										offerViewHolder.otherSubscriptionBtn.setVisibility(View.VISIBLE);
									}else{
										offerViewHolder.otherSubscriptionBtn.setVisibility(View.GONE);
										offerViewHolder.otherSubscriptionTxtBtn.setVisibility(View.VISIBLE);
										offerViewHolder.otherSubscriptionTxtBtn.setText(AppUtils.getStringResource(ResourceIds.caps_get));
									}
                                } else {
									// Without billing support the claim button is shown; ZRONET
									// gives it the open icon and no text, other brands the
									// initial-caps active-button text.
									offerViewHolder.claimBtnForUnlimitedOffer.setVisibility(View.VISIBLE);
									offerViewHolder.otherSubscriptionBtn.setVisibility(View.GONE);
									offerViewHolder.otherSubscriptionTxtBtn.setVisibility(View.GONE);
								if (BrandConfig.getBrand().equals(BrandConfig.Brand.ZRONET)) {
									offerViewHolder.claimBtnForUnlimitedOffer.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.offer_open_icon, 0, 0, 0);
									offerViewHolder.claimBtnForUnlimitedOffer.setText("");
								} else {
									offerViewHolder.claimBtnForUnlimitedOffer.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.active_button_orange_text), TextFormatter.CaseType.INITAL_CAPS_CASE));
								}
								}
							}

							// A duration of -1 means none and hides the line; any other value is
							// formatted as a duration and shown upper-cased inside the
							// for_x_minutes format.
							if (campaign.getDuration() != -1) {
								offerViewHolder.otherDurationTv.setVisibility(View.VISIBLE);
								String timeText = String.format(AppUtils.getStringResource(ResourceIds.for_x_minutes),
										DateTimeUtils.formatDuration(campaign.getDuration(), " ", " ", context));
								offerViewHolder.otherDurationTv.setText(TextFormatter.format(timeText, TextFormatter.CaseType.UPPER_CASE));
							} else {
								offerViewHolder.otherDurationTv.setVisibility(View.GONE);
							}
                        } else {
							// In-app offers not yet subscribed never show the web layout, the
							// duration or the claim button, and get a start control instead.
							offerViewHolder.webviewLayout.setVisibility(View.GONE);
							offerViewHolder.otherDurationTv.setVisibility(View.GONE);
							offerViewHolder.claimBtnForUnlimitedOffer.setVisibility(View.GONE);
							// Brands outside the isMobifonego and isMyData flags use the plain
							// overpass image here, with no operator check; those two flags use a
							// "start" text button.
							if (!BrandConfig.isMobifonego() && !BrandConfig.isMyData()) {
								offerViewHolder.otherSubscriptionTxtBtn.setVisibility(View.GONE);
								offerViewHolder.otherSubscriptionBtn.setImageResource(DrawableIds.get_overpass);
								offerViewHolder.otherSubscriptionBtn.setVisibility(View.VISIBLE);

							} else {
								offerViewHolder.otherSubscriptionBtn.setVisibility(View.GONE);
								offerViewHolder.otherSubscriptionTxtBtn.setVisibility(View.VISIBLE);
								offerViewHolder.otherSubscriptionTxtBtn.setText(AppUtils.getStringResource(ResourceIds.start));
							}
						}

						// A web offer with a usage limit shows its own usage text and hides the
						// duration line again, since the duration block above may have shown it.
						if (campaign.isWebOffer() && campaign.getUsageLimit() > -1) {
							offerViewHolder.otherUnlimitedUse.setText(campaign.getUsageText());
							offerViewHolder.otherDurationTv.setVisibility(View.GONE);
						} else {
							// Brands outside the two flags always read "unlimited use". Under
							// either flag, non-web campaigns read free_data when in-app or
							// get_free_data_in_without_duration otherwise, and web offers fall
							// back to "unlimited use".
							if (!BrandConfig.isMobifonego() && !BrandConfig.isMyData()) {
								offerViewHolder.otherUnlimitedUse.setText(TextFormatter.format(
										AppUtils.getStringResource(ResourceIds.unlimited_use),
										TextFormatter.CaseType.UPPER_CASE));
							} else {
								if (!campaign.isWebOffer()) {

									String usageText = AppUtils.getStringResource(campaign.isInAppOffer() ?
											ResourceIds.free_data : ResourceIds.get_free_data_in_without_duration);
									offerViewHolder.otherUnlimitedUse.setText(TextFormatter.format(
											usageText,
											TextFormatter.CaseType.UPPER_CASE));
								} else {
									offerViewHolder.otherUnlimitedUse.setText(TextFormatter.format(
											AppUtils.getStringResource(ResourceIds.unlimited_use),
											TextFormatter.CaseType.UPPER_CASE));
								}
							}
						}

					// The special message prefers the seasonal promo, then for web offers the
					// promo text, and renders either through Html.fromHtml; without either the
					// view is hidden.
					if (!TextUtils.isEmpty(campaign.getSeasonalPromo())) {
						offerViewHolder.otherSpecialMsgTv.setVisibility(View.VISIBLE);
                        offerViewHolder.otherSpecialMsgTv.setText(Html.fromHtml(campaign.getSeasonalPromo()));
                    } else if (campaign.isWebOffer() && !TextUtils.isEmpty(campaign.getPromoText())){
                        offerViewHolder.otherSpecialMsgTv.setVisibility(View.VISIBLE);
                        offerViewHolder.otherSpecialMsgTv.setText(Html.fromHtml(campaign.getPromoText()));
                    }else{
                        offerViewHolder.otherSpecialMsgTv.setVisibility(View.GONE);
                    }

						String promoOverpassAmount = campaign.getPromoCurrency();
						// Fully qualified because a second AppUtils class is imported under that
						// simple name. An empty result hides the amount view, and in-app rows
						// never show it.
						Spannable promoText = sdk.common.ui.util.AppUtils.buildStrikethroughText(promoOverpassAmount, campaign.getPromoAmount(), campaign.getPromoText());
						if (!isInApp && !TextUtils.isEmpty(promoText)) {
							offerViewHolder.freeAmountTv.setVisibility(View.VISIBLE);
                            offerViewHolder.freeAmountTv.setText(promoText);
                        } else {
							offerViewHolder.freeAmountTv.setVisibility(View.GONE);
						}
					} else {


						// Sponsored layout. The open button replaces the title buttons and the
						// subscription area is hidden; sponsored campaigns also get the generic
						// sponsor container.
						if (campaign.hasSponsor()) {

                            // Cleared because the middle button may hold reward text from an
                            // earlier bind of this holder.
                            offerViewHolder.offerTitleMiddleButton.setText("");


                            offerViewHolder.offerTitleButton.setVisibility(View.GONE);
                            offerViewHolder.offerTitleMiddleButton.setVisibility(View.GONE);
                            offerViewHolder.openForSponsoredOffer.setVisibility(View.VISIBLE);
                            offerViewHolder.sponsoredByTv.setVisibility(View.GONE);
                            offerViewHolder.offerSponsoredLogoTv.setVisibility(View.GONE);
                            offerViewHolder.genericSponserByContainer.setVisibility(View.VISIBLE);

								// Same display-mode rules as the subscription layout above, for
								// the sponsored card's generic container.
								if (campaign.getSponsorDisplay() == DisplayMode.NAME) {
                                    offerViewHolder.genericOfferSponsoredLogoTv.setVisibility(View.VISIBLE);
                                    offerViewHolder.genericOfferSponsoredLogo.setVisibility(View.VISIBLE);
                                    offerViewHolder.genericOfferSponsoredLogo.setImageResource(DrawableIds.sponsored_by_default_logo);
                                    setUnderlinedText(campaign.getStoreUrl(), campaign.getSponsorName(), offerViewHolder.genericOfferSponsoredLogoTv);

                                } else if (campaign.getSponsorDisplay() == DisplayMode.LOGO) {

                                    ImageLoaderHelper.loadImage(campaign.getRewardDescription().replace("<type>", "small"), offerViewHolder.genericOfferSponsoredLogo);
                                    offerViewHolder.genericOfferSponsoredLogo.setVisibility(View.VISIBLE);
                                    offerViewHolder.genericOfferSponsoredLogoTv.setVisibility(View.GONE);
                                    offerViewHolder.genericSponsoredByTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sponsor_by_text_size_when_display_logo));
                                } else if (campaign.getSponsorDisplay() == DisplayMode.BOTH) {

									offerViewHolder.genericOfferSponsoredLogoTv.setVisibility(View.VISIBLE);
                                    offerViewHolder.genericOfferSponsoredLogo.setVisibility(View.VISIBLE);
                                    setUnderlinedText(campaign.getStoreUrl(), campaign.getSponsorName(), offerViewHolder.genericOfferSponsoredLogoTv);
                                    ImageLoaderHelper.loadImage(campaign.getRewardDescription().replace("<type>", "small"), offerViewHolder.genericOfferSponsoredLogo);
                                }else{
                                    offerViewHolder.genericSponserByContainer.setVisibility(View.GONE);
                                }
                                // The start date line is shown in both sponsor branches because
                                // the date block after them fills it.
                                offerViewHolder.startdateTv.setVisibility(View.VISIBLE);
                                offerViewHolder.otherParentSubscriptionRl.setVisibility(View.GONE);
                                offerViewHolder.otherSpecialMsgTv.setVisibility(View.GONE);

							} else {
								offerViewHolder.llSponsoredBy.setVisibility(View.GONE);
                            offerViewHolder.offerTitleButton.setVisibility(View.GONE);
                            offerViewHolder.offerTitleMiddleButton.setVisibility(View.GONE);
                            offerViewHolder.openForSponsoredOffer.setVisibility(View.VISIBLE);
							offerViewHolder.otherParentSubscriptionRl.setVisibility(View.GONE);
							offerViewHolder.otherSpecialMsgTv.setVisibility(View.GONE);
                            offerViewHolder.startdateTv.setVisibility(View.VISIBLE);
                            offerViewHolder.genericSponserByContainer.setVisibility(View.GONE);
						}

							// The ZRONET brand shows the open icon with no text and no free-data
							// label.
							if (BrandConfig.getBrand().equals(BrandConfig.Brand.ZRONET)) {
								offerViewHolder.openForSponsoredOffer.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.offer_open_icon, 0, 0, 0);
								offerViewHolder.openForSponsoredOffer.setText("");
								offerViewHolder.getDataFreeText.setVisibility(View.GONE);
							}else {
								// Brands outside the isMobifonego and isMyData flags hide the
								// free-data label; those two flags show it and build detailText
								// from the sponsored_offer_usage format and the short usage text.
								if (!BrandConfig.isMobifonego() && !BrandConfig.isMyData()) {
									offerViewHolder.getDataFreeText.setVisibility(View.GONE);
								} else {
									offerViewHolder.getDataFreeText.setVisibility(View.VISIBLE);
									offerViewHolder.getDataFreeText.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.get_data_free), TextFormatter.CaseType.UPPER_CASE));
									detailText = String.format(AppUtils.getStringResource(ResourceIds.sponsored_offer_usage), campaign.getUsageTextShort());
								}
								// Only the isMobifonego flag shows detailText, and that flag
								// always passes through the branch above that sets it; every other
								// non-ZRONET brand shows the full usage text.
								offerViewHolder.openForSponsoredOffer.setText(!BrandConfig.isMobifonego() ? campaign.getUsageText() : detailText);
							}

							// As in the subscription layout, links are refreshed even when the
							// sponsor container is hidden.
							setSponsoredLink(offerViewHolder.genericOfferSponsoredLogoTv, campaign.getStoreUrl());
							setSponsoredLink(offerViewHolder.genericOfferSponsoredLogo, campaign.getStoreUrl());
                            offerViewHolder.rightRll.setVisibility(View.VISIBLE);
							offerViewHolder.rightRll.setBackgroundResource(DrawableIds.round_corner_with_background_silver_color);
							offerViewHolder.llSponsoredBy.setVisibility(View.GONE);
						}

						// Applies to both non-reward layouts: the strikethrough promo amount goes
						// into freeAmountTv1 for non-in-app rows and is hidden for in-app ones.
						String promoOverpassAmount1 = campaign.getPromoCurrency();
						Spannable promoText1 = sdk.common.ui.util.AppUtils.buildStrikethroughText(promoOverpassAmount1, campaign.getPromoAmount(), campaign.getPromoText());
                        if (!isInApp && !TextUtils.isEmpty(promoText1)) {
                            offerViewHolder.freeAmountTv1.setVisibility(View.VISIBLE);
                            offerViewHolder.freeAmountTv1.setText(promoText1);
                        } else {
                            offerViewHolder.freeAmountTv1.setVisibility(View.GONE);
                        }
                        // The buttons are reset to enabled with their default background before
                        // the date block, which may disable them again for rows that are not live
                        // yet.
                        offerViewHolder.openForSponsoredOffer.setEnabled(true);
                        offerViewHolder.openForSponsoredOffer.setBackground(offerViewHolder.openDefaultBg);
                        offerViewHolder.otherSubscriptionBtn.setEnabled(true);
                        // Date line. On the CURRENT tab, and on the MYFAV tab for campaigns that
                        // are not upcoming, it shows the expiry. Every other row is treated as not
                        // yet live and shows the "available" label, with a start time when one is
                        // known.
                        if (listType == AppUtils.HomeTab.CURRENT) {
							if (campaign.getEndMillis() > 0) {
								String expiresLabel = AppUtils.getStringResource(ResourceIds.expires_in) + " ";
								setHighlightedText(expiresLabel + elapsed, reward, offerViewHolder.startdateTv, "");
							} else {
								offerViewHolder.startdateTv.setText("");
							}
						} else if (listType == AppUtils.HomeTab.MYFAV && !offerManager.isUpcoming(campaign)) {
							if (campaign.getEndMillis() > 0) {
								String expiresLabel = AppUtils.getStringResource(ResourceIds.expires_in) + " ";
								setHighlightedText(expiresLabel + elapsed, reward, offerViewHolder.startdateTv, "");
							} else {
								offerViewHolder.startdateTv.setText("");
							}
						} else {
								// The separator line is shown for rows that are not live yet; the
								// branch for in-app, unlimited and web rows further down hides it
								// again.
								offerViewHolder.line.setVisibility(View.VISIBLE);
								String lable = AppUtils.getStringResource(ResourceIds.available);
								if (!TextUtils.isEmpty(campaign.getStartTime())) {
									// The start time is re-parsed from the same ISO-style pattern
									// and printed in the long date-time format.
									String formattedStartTime = DateTimeUtils.formatParsedTime(campaign.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateFormats.DATE_TIME_LONG, false, false);
									String startTime = lable + " " + formattedStartTime;
									SpannableStringBuilder availableSpan = new SpannableStringBuilder(
											startTime);
									// The label part takes the number typeface. For example, if
									// the label is 9 characters long, the span covers characters 0
									// to 9 of "label + space + date", and the date itself keeps
									// the view's typeface.
									availableSpan.setSpan(new CustomTypefaceSpan("",
												NetworkUtils.numberTypeface), 0, lable.length(),
												Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
									offerViewHolder.startdateTv.setText(availableSpan);
									// The live-in text fills its format with the relative time
									// from the server clock to the start time.
									String liveIn = String.format(
											AppUtils.getStringResource(ResourceIds.live_in),
											DateTimeUtils.getRelativeTimeText(serverTime,
													campaign.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", " "));

									// Limited, non-in-app, non-web rows show the live-in text on a
									// grey, disabled open button; the sponsored and unsponsored
									// branches below set exactly the same views.
									if (!isInApp && campaign.getUsageLimit() != -1 && !campaign.isWebOffer()) {
										if (campaign.hasSponsor()) {
											offerViewHolder.openForSponsoredOffer.setText(liveIn);
										offerViewHolder.openForSponsoredOffer.setEnabled(false);
										offerViewHolder.openForSponsoredOffer.setBackgroundResource(DrawableIds.shape_rounded_corner_gray);
										offerViewHolder.openForSponsoredOffer.setAlpha(1f);
										offerViewHolder.line.setVisibility(View.VISIBLE);
										offerViewHolder.liveFromSubscriptionTv.setVisibility(View.GONE);
									} else {
										offerViewHolder.openForSponsoredOffer.setText(liveIn);
										offerViewHolder.openForSponsoredOffer.setEnabled(false);
										offerViewHolder.openForSponsoredOffer.setBackgroundResource(DrawableIds.shape_rounded_corner_gray);
										offerViewHolder.openForSponsoredOffer.setAlpha(1f);
										offerViewHolder.line.setVisibility(View.VISIBLE);
										offerViewHolder.liveFromSubscriptionTv.setVisibility(View.GONE);
									}
								} else {
									// In-app, unlimited and web rows instead disable the
									// subscription button and show "live date" plus the relative
									// start time in their own text view.
									offerViewHolder.otherSubscriptionBtn.setEnabled(false);
									offerViewHolder.otherSubscriptionBtn.setAlpha(1f);
									offerViewHolder.line.setVisibility(View.GONE);
									offerViewHolder.liveFromSubscriptionTv.setVisibility(View.VISIBLE);
									String liveFrom = AppUtils.getStringResource(ResourceIds.live_date)
											+ DateTimeUtils.getRelativeTimeText(serverTime,
											campaign.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", " ");
									offerViewHolder.liveFromSubscriptionTv.setText(liveFrom);

									// Unlike the live layouts above, this special message is set
									// as plain text without HTML parsing: in-app rows use the
									// seasonal promo, web offers the promo text.
									if (isInApp && !TextUtils.isEmpty(campaign.getSeasonalPromo())) {
										offerViewHolder.otherSpecialMsgTv.setVisibility(View.VISIBLE);
										offerViewHolder.otherSpecialMsgTv.setText(campaign.getSeasonalPromo());
									} else if (campaign.isWebOffer() && !TextUtils.isEmpty(campaign.getPromoText())) {
										offerViewHolder.otherSpecialMsgTv.setVisibility(View.VISIBLE);
										offerViewHolder.otherSpecialMsgTv.setText(campaign.getPromoText());
									} else {
										offerViewHolder.otherSpecialMsgTv.setVisibility(View.GONE);
									}
								}
							} else {
								// Without a start time only the "available" label is shown, in
								// bold, across its full length.
								SpannableStringBuilder availableSpan = new SpannableStringBuilder(
										lable);
								availableSpan.setSpan(new StyleSpan(Typeface.BOLD), 0,
										lable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								offerViewHolder.startdateTv.setText(availableSpan);
							}
						}
                    }

					// Icons need the first content item. Hidden campaigns show its icon in the
					// animated view, in-app offers go through the animation cycle, and all other
					// offers use the static image view.
					if (content != null) {
						if (campaign.isHidden()) {
							offerViewHolder.image.setVisibility(View.VISIBLE);
							offerViewHolder.image.loadSmallImage(campaign.getFirstContent().getIconUrl());
							offerViewHolder.image1.setVisibility(View.GONE);
						} else if (isInApp) {
							// animatedInAppOfferIndex wraps back to 1 once it passes visibleInAppOfferCount, the number of
							// in-app offers that fit on screen. The animated icon therefore cycles
							// through the visible in-app rows.
							if (SdkConfig.animatedInAppOfferIndex > SdkConfig.visibleInAppOfferCount) {
								SdkConfig.animatedInAppOfferIndex = 1;
							}
							offerViewHolder.image.stopAnimation();
							// Only rows between firstVisiblePosition and lastVisiblePosition inclusive, the range set
							// by updateSelection, join the cycle. Of those, the row whose bind
							// order matches animatedInAppOfferIndex animates and the rest show a static icon.
							// inAppBindIndex advances once per in-range bind.
							if (position >= SdkConfig.firstVisiblePosition && position <= SdkConfig.lastVisiblePosition) {
								if (inAppBindIndex > SdkConfig.visibleInAppOfferCount) {
									inAppBindIndex = 1;
								}
								if (SdkConfig.animatedInAppOfferIndex == inAppBindIndex) {
									// For example, with visibleInAppOfferCount 3 and
									// animatedInAppOfferIndex 2, the in-range in-app rows bound
									// first, second and third get inAppBindIndex 1, 2 and 3, so
									// only the second animates through its list of used content
									// images; the next in-range bind wraps back to 1.
									offerViewHolder.image.setImageList(campaign.getUsedContentNames());
									offerViewHolder.image.startAnimation();
								} else {
									// Non-animated rows show the first used content name as a
									// small image, so each in-app campaign needs at least one
									// entry in that list.
									ImageLoaderHelper.loadImage(campaign.getUsedContentNames().get(0)
											.replace("<type>", "small"), offerViewHolder.image);
								}
								// Counted only for rows inside the visible range, so rows bound
								// while scrolled outside it do not shift the cycle.
								inAppBindIndex++;
							} else {
								ImageLoaderHelper.loadImage(campaign.getUsedContentNames().get(0)
										.replace("<type>", "small"), offerViewHolder.image);
							}
							// The animated view is shown and the static one hidden for every
							// in-app row, whether or not it animates.
							offerViewHolder.image.setVisibility(View.VISIBLE);
							offerViewHolder.image1.setVisibility(View.GONE);
						} else {
							// The animation is stopped before the view is hidden so a recycled
							// holder does not keep cycling images behind the static icon.
							offerViewHolder.image.setVisibility(View.GONE);
							offerViewHolder.image.stopAnimation();
							offerViewHolder.image1.setVisibility(View.VISIBLE);
							ImageLoaderHelper.loadImage(content.getIconUrl().replace("<type>", "small"), offerViewHolder.image1);
						}

						if (isInApp) {
							// In-app rows are named by the campaign title; their category line
							// lists all content names when there is more than one item, and
							// otherwise shows the tagline.
							offerViewHolder.appName.setText(campaign.getTitle());
							if (campaign.getContentItems().size() > 1) {
								StringBuilder sb = new StringBuilder();
								for (Content content1 : campaign.getContentItems()) {
									sb.append(content1.getName());
									sb.append(", ");
								}
								// deleteCharAt(length - 2) removes only the last comma. For
								// example, names A and B build "A, B, " and the text shown is "A,
								// B " with a trailing space.
								offerViewHolder.appCategory.setText(sb.deleteCharAt(sb.length() - 2).toString());
							} else {
								offerViewHolder.appCategory.setText(content.getTagLine());
							}
						} else {
							// Web offers use the campaign name; other offers use the first content
							// item's name, with its tagline below.
							offerViewHolder.appName.setText(campaign.isWebOffer() ? campaign.getName() : content.getName());
							offerViewHolder.appCategory.setText(content.getTagLine());
						}
					}

                    // A non-clickable view does not take the tap itself, so touches on the
                    // subscription image reach the container's listener.
                    offerViewHolder.otherSubscriptionBtn.setClickable(false);
					// The position travels as a tag under the whole_item key, while the listener
					// receives the campaign itself at bind time.
					offerViewHolder.offersContainer.setTag(R.id.whole_item, position);
					offerViewHolder.offersContainer
							.setOnClickListener(new CampaignItemClickListener(this, campaign));

					// Typefaces come from static fields on NetworkUtils and are applied on every
					// bind rather than once in the holder.
					offerViewHolder.appName.setTypeface(NetworkUtils.captionTypeface);
					offerViewHolder.appCategory.setTypeface(NetworkUtils.captionTypeface);
					offerViewHolder.startdateTv.setTypeface(NetworkUtils.captionTypeface);
					offerViewHolder.liveFromSubscriptionTv.setTypeface(NetworkUtils.captionTypeface);
					offerViewHolder.sponsoredByTv.setTypeface(NetworkUtils.buttonTypeface);
					offerViewHolder.offerSponsoredLogoTv.setTypeface(NetworkUtils.captionTypeface);
					offerViewHolder.offerTitleButton.setTypeface(NetworkUtils.symbolTypeface);
                    offerViewHolder.offerTitleMiddleButton.setTypeface(NetworkUtils.symbolTypeface);
                    offerViewHolder.openForSponsoredOffer.setTypeface(NetworkUtils.symbolTypeface);
					offerViewHolder.otherSpecialMsgTv.setTypeface(NetworkUtils.symbolTypeface);
					offerViewHolder.otherSubscriptionTxtBtn.setTypeface(NetworkUtils.symbolTypeface);
					offerViewHolder.otherUnlimitedUse.setTypeface(NetworkUtils.symbolTypeface);
					offerViewHolder.otherDurationTv.setTypeface(NetworkUtils.symbolTypeface);
                    offerViewHolder.genericSponsoredByTv.setTypeface(NetworkUtils.titleTypeface);
                    offerViewHolder.genericOfferSponsoredLogoTv.setTypeface(NetworkUtils.symbolTypeface);
                    offerViewHolder.freeAmountTv.setTypeface(NetworkUtils.symbolTypeface);
					offerViewHolder.freeAmountTv1.setTypeface(NetworkUtils.symbolTypeface);
					offerViewHolder.webviewOpenTv.setTypeface(NetworkUtils.symbolTypeface);
					offerViewHolder.getDataFreeText.setTypeface(NetworkUtils.symbolTypeface);
                }

				break;
			// Active card. It has three layouts: reward campaigns, campaigns with usage limit -1,
			// and limited campaigns. A shared block then fills the usage and expiry lines for
			// non-in-app rows, followed by the icon, the information logo and the container
			// listener.
			case 1:
				ActiveOfferViewHolder activeOffersViewHolder = null;

				// Only an ActiveOfferViewHolder is filled; a holder of another class skips this
				// case.
				if (holder != null && holder instanceof  ActiveOfferViewHolder){
					activeOffersViewHolder = (ActiveOfferViewHolder) holder;
				}
				if (activeOffersViewHolder !=  null) {

					// Reward campaigns build a second line from the conversion model and show a
					// single install-or-open button without sponsor details.
					if (campaign.isRewardCampaign()){
						activeOffersViewHolder.genericSponserByContainer.setVisibility(View.GONE);
						activeOffersViewHolder.llSponsoredBy.setVisibility(View.GONE);
						activeOffersViewHolder.claimAndInstall.setVisibility(View.GONE);
						activeOffersViewHolder.openForSponsoredOffer.setVisibility(View.GONE);
						activeOffersViewHolder.claimAndInstallWithoutSponsor.setVisibility(View.VISIBLE);

						String line2Text = "";
						// CPA rewards show an orange "pending" line and no usage statistics.
						if (campaign.getConversionModel() == RewardTracker.RewardType.CPA){
							activeOffersViewHolder.usesStatisticContainer.setVisibility(View.GONE);
							line2Text = activity.getResources().getString(ResourceIds.pending);
							activeOffersViewHolder.dateAndDataUsedTv.setTextColor(activity.getResources().getColor(R.color.orange));
						}else if (campaign.getConversionModel() == RewardTracker.RewardType.CPA_DATA) {
							// CPA_DATA shows the value of getLimitMs formatted as bytes, a slash,
							// and the usage summary.
							line2Text = DataUnitConverter.formatBytes(campaign.getLimitMs(), null, true, false, TextFormatter.CaseType.NO_FORMATTING).getText() + "/" + campaign.getUsageSummary();
							activeOffersViewHolder.dateAndDataUsedTv.setTextColor(activity.getResources().getColor(R.color.black));
						}else if (campaign.getConversionModel() == RewardTracker.RewardType.CPA_TIME){
							 // CPA_TIME formats the same value as a duration; an empty result
							 // becomes "0 " plus the word for second, so the line never starts
							 // with a bare slash.
							 String timeText = DateTimeUtils.formatDuration(campaign.getLimitMs(), " ", " ", context);
							 if (timeText.length() == 0){
								 timeText = "0 " + AppUtils.getStringResource(ResourceIds.second);
							 }
							line2Text = timeText + "/" + campaign.getUsageSummary();
							activeOffersViewHolder.dateAndDataUsedTv.setTextColor(activity.getResources().getColor(R.color.black));
						}

						// CPA rewards show only the pending line; the other models also depend on
						// the end time and on whether the first content's app is installed.
						if (campaign.getConversionModel() == RewardTracker.RewardType.CPA){
							activeOffersViewHolder.dateAndDataUsedTv.setText(line2Text);
						}else {
							String endTime = "";
							// An end time of -1 means none; any other value is shown as "ends", a
							// space and the end time in the long date-time format.
							if (campaign.getEndMillis() == -1) {
								endTime = "";
							} else {
								endTime   =  AppUtils.getStringResource(ResourceIds.ends) + AppUtils.getStringResource(ResourceIds.space) + DateTimeUtils.getTimeFromMillis(campaign.getEndMillis(), DateFormats.DATE_TIME_LONG, false, false);

							}
							// While the rewarded app is not installed the row reads as pending and
							// the usage statistics are hidden.
							if (!AppUtils.isAppInstalled(activity, campaign.getFirstContent().getPackageName())  ) {
								String  line1 = AppUtils.getStringResource(ResourceIds.pending);

                                    // With no end time the whole pending word is orange; otherwise
                                    // a two-line text is built in which the "pending" line is the
                                    // highlight offset, so the number typeface starts after it.
                                    if (TextUtils.isEmpty(endTime)) {
                                        Spannable span = new SpannableString(line1);
                                        span.setSpan(new ForegroundColorSpan(AppUtils.getColor2(R.color.orange)), 0, line1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        activeOffersViewHolder.dateAndDataUsedTv.setText(span);
                                    } else {
                                        // pendingReward is what the view shows; pendingLabel only
                                        // sets how far the orange colour and the number typeface
                                        // reach.
                                        String pendingReward = line1 + "\n" + reward;
                                        String pendingLabel = line1 + "\n" + AppUtils.getStringResource(ResourceIds.expires_in) + " ";

                                        setHighlightedText(pendingLabel + elapsed, pendingReward, activeOffersViewHolder.dateAndDataUsedTv, line1);
                                    }
                                    activeOffersViewHolder.usesStatisticContainer.setTag(position);
                                    activeOffersViewHolder.usesStatisticContainer.setVisibility(View.GONE);

							} else {

								activeOffersViewHolder.usesStatisticContainer.setTag(position);
								activeOffersViewHolder.usesStatisticContainer.setVisibility(View.VISIBLE);
								// Progress is getLimitMs times 100 over the threshold, and 0 when
								// the threshold is 0. For example, 30 against a threshold of 120
								// gives 25.
								int percentage = campaign.getThreshold() != 0
										? (int) ((campaign.getLimitMs() * 100) / campaign.getThreshold()) : 0;

								setBarProgress(activeOffersViewHolder.appUsageProgressBar, percentage);
								// With no end time the progress summary line is shown; otherwise
								// the expiry text replaces it.
								if (TextUtils.isEmpty(endTime)) {
									activeOffersViewHolder.dateAndDataUsedTv.setText(line2Text);
								} else {
									String expiryLabel =
											AppUtils.getStringResource(ResourceIds.expires_in) + " ";

									setHighlightedText(expiryLabel + elapsed, reward,
											activeOffersViewHolder.dateAndDataUsedTv, "");

								}
							}
						}
						// The reward button's state comes from styleRewardButton, whose checks run
						// in a fixed order.
						styleRewardButton(activeOffersViewHolder.claimAndInstallWithoutSponsor, campaign);
						activeOffersViewHolder.specialMsgTv.setVisibility(View.GONE);
						activeOffersViewHolder.activeParentSubscriptionRl.setVisibility(View.GONE);
						activeOffersViewHolder.expiryTv.setVisibility(View.GONE);
						activeOffersViewHolder.rightRll.setBackgroundResource(DrawableIds.round_corner_with_background_white_color);
						activeOffersViewHolder.rightRll.setVisibility(View.VISIBLE);
						activeOffersViewHolder.freeAmountTv1.setVisibility(View.GONE);
						activeOffersViewHolder.freeAmountTv.setVisibility(View.GONE);
					}else {
					// Campaigns with usage limit -1 hide the right-hand area but keep its space,
					// and show the usage and info container.
					if (campaign.getUsageLimit() == -1){
						activeOffersViewHolder.rightRll.setVisibility(View.INVISIBLE);
						activeOffersViewHolder.llSponsoredBy.setVisibility(View.GONE);
						activeOffersViewHolder.claimAndInstall.setVisibility(View.GONE);
						activeOffersViewHolder.claimAndInstallWithoutSponsor.setVisibility(View.GONE);
						activeOffersViewHolder.openForSponsoredOffer.setVisibility(View.GONE);
						activeOffersViewHolder.usageStatsAndInfoContainer.setVisibility(View.VISIBLE);
						// The strikethrough promo is shown only for non-in-app rows, as in the
						// offer card.
						String promoOverpassAmount = campaign.getPromoCurrency();
                        Spannable promoText = sdk.common.ui.util.AppUtils.buildStrikethroughText(promoOverpassAmount, campaign.getPromoAmount(), campaign.getPromoText());
                        if (!isInApp && !TextUtils.isEmpty(promoText)) {
                            activeOffersViewHolder.freeAmountTv.setVisibility(View.VISIBLE);
                            activeOffersViewHolder.freeAmountTv.setText(promoText);
                        } else {
                            activeOffersViewHolder.freeAmountTv.setVisibility(View.GONE);
                        }
                        // Same sponsor display modes as the offer card, except that BOTH here also
                        // resizes both sponsor texts to the display_both dimension.
                        if (campaign.hasSponsor()) {
                            activeOffersViewHolder.genericSponserByContainer.setVisibility(View.VISIBLE);

							if (campaign.getSponsorDisplay() == DisplayMode.NAME) {
                                activeOffersViewHolder.genericOfferSponsoredLogoTv.setVisibility(View.VISIBLE);
                                activeOffersViewHolder.genericOfferSponsoredLogo.setVisibility(View.VISIBLE);
                                activeOffersViewHolder.genericOfferSponsoredLogo.setImageResource(DrawableIds.sponsored_by_default_logo);

								setUnderlinedText(campaign.getStoreUrl(), campaign.getSponsorName(), activeOffersViewHolder.genericOfferSponsoredLogoTv);

                            } else if (campaign.getSponsorDisplay() == DisplayMode.LOGO){
                                ImageLoaderHelper.loadImage(campaign.getRewardDescription().replace("<type>", "small"), activeOffersViewHolder.genericOfferSponsoredLogo);
                                activeOffersViewHolder.genericOfferSponsoredLogo.setVisibility(View.VISIBLE);
                                activeOffersViewHolder.genericOfferSponsoredLogoTv.setVisibility(View.GONE);
                                activeOffersViewHolder.genericSponsoredByTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sponsor_by_text_size_when_display_logo));

                            }else if (campaign.getSponsorDisplay() == DisplayMode.BOTH){
                                activeOffersViewHolder.genericSponsoredByTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sponsor_by_text_size_when_display_both));
                                activeOffersViewHolder.genericOfferSponsoredLogoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sponsor_by_text_size_when_display_both));
                                activeOffersViewHolder.genericOfferSponsoredLogo.setVisibility(View.VISIBLE);
                                activeOffersViewHolder.genericOfferSponsoredLogoTv.setVisibility(View.VISIBLE);
                                setUnderlinedText(campaign.getStoreUrl(), campaign.getSponsorName(), activeOffersViewHolder.genericOfferSponsoredLogoTv);
                                ImageLoaderHelper.loadImage(campaign.getRewardDescription().replace("<type>", "small"), activeOffersViewHolder.genericOfferSponsoredLogo);
                            }else{
                                activeOffersViewHolder.genericSponserByContainer.setVisibility(View.GONE);
                            }
                        } else {
                            activeOffersViewHolder.genericSponserByContainer.setVisibility(View.GONE);
                        }
                        setSponsoredLink(activeOffersViewHolder.genericOfferSponsoredLogoTv, campaign.getStoreUrl());
                        setSponsoredLink(activeOffersViewHolder.genericOfferSponsoredLogo, campaign.getStoreUrl());
						// Non-in-app unlimited rows show the subscription area with an "unlimited
						// use" label; web offers hide the overpass icon, and other campaigns show
						// it only with billing support, picking the drawable by operator match.
						if (!isInApp) {
							activeOffersViewHolder.activeParentSubscriptionRl.setVisibility(View.VISIBLE);
							activeOffersViewHolder.activeUnlimitedUse.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.unlimited_use), TextFormatter.CaseType.UPPER_CASE));

							if (campaign.isWebOffer()) {
								activeOffersViewHolder.activeOverpassIcon.setVisibility(View.GONE);
							} else {
								if (supportGoogleinAppBillingSubscription) {
									activeOffersViewHolder.activeOverpassIcon.setVisibility(View.VISIBLE);
									activeOffersViewHolder.activeOverpassIcon.setImageResource(isAttOperator ? DrawableIds.overpass_active : DrawableIds.overpass_trial_active);
								} else {
									activeOffersViewHolder.activeOverpassIcon.setVisibility(View.GONE);
								}
							}

							activeOffersViewHolder.activeSubscriptionBtn.setTypeface(NetworkUtils.symbolTypeface);
							activeOffersViewHolder.activeUnlimitedUse.setTypeface(NetworkUtils.symbolTypeface);
							// The button is styled from the campaign state and routed to
							// ActiveSubscriptionClickListener, with the position stored under the
							// active_subscription_btn tag key.
							styleOfferButton(activeOffersViewHolder.activeSubscriptionBtn, campaign);
							activeOffersViewHolder.activeSubscriptionBtn.setTag(R.id.active_subscription_btn, position);
							activeOffersViewHolder.expiryTv.setVisibility(View.GONE);
							activeOffersViewHolder.activeSubscriptionBtn.setOnClickListener(new ActiveSubscriptionClickListener(this));

							// Special message: seasonal promo first, then promo text for web
							// offers, both parsed as HTML.
							if (!TextUtils.isEmpty(campaign.getSeasonalPromo())) {
								activeOffersViewHolder.specialMsgTv.setVisibility(View.VISIBLE);
                                activeOffersViewHolder.specialMsgTv.setText(Html.fromHtml(campaign.getSeasonalPromo()));
                            } else if (campaign.isWebOffer() && !TextUtils.isEmpty(campaign.getPromoText())){
                                activeOffersViewHolder.specialMsgTv.setVisibility(View.VISIBLE);
                                activeOffersViewHolder.specialMsgTv.setText(Html.fromHtml(campaign.getPromoText()));
                            }else{
                                activeOffersViewHolder.specialMsgTv.setVisibility(View.GONE);
                            }
                        }
						else{
							// Among in-app rows with usage limit -1, only subscribed campaigns are
							// filled here, with a usage meter, expiry, button and content list.
							if (isInApp && campaign.isSubscribed()) {
										activeOffersViewHolder.activeOverpassIcon.setImageResource(DrawableIds.overpass_active);
										activeOffersViewHolder.activeUnlimitedUse.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.unlimited_use), TextFormatter.CaseType.UPPER_CASE));
										// The usage meter preference decides whether the usage
										// statistics are shown at all.
										boolean showUsage = settings.getBooleanValue(PreferenceHelper.PrefKey.SHOW_USAGE_METER,true);
									if (showUsage) {

										activeOffersViewHolder.usesStatisticContainer.setVisibility(View.VISIBLE);
										// Usage percent is total usage times 100 over the limit.
										// The bar is hidden just after, so only the text shows;
										// inside this branch the limit is -1, so the quotient is
										// never used visibly.
										long percentage = (campaign.getUsageLimit() != 0) ? (campaign.getTotalUsage() * 100 / campaign.getUsageLimit()) : 0;
										activeOffersViewHolder.usesStatisticContainer.setTag(position);
										activeOffersViewHolder.usesStatisticContainer.setVisibility(View.VISIBLE);
										activeOffersViewHolder.appUsageProgressBar.setVisibility(View.GONE);
										setBarProgress(activeOffersViewHolder.appUsageProgressBar, (int) percentage);

										String usage = null;
										DataUnitConverter.FormattedSize formatBytes = DataUnitConverter.formatBytes(campaign.getTotalUsage(), AppUtils.getStringResource(ResourceIds.space), true, false, TextFormatter.CaseType.NO_FORMATTING);
										// The limit is -1 in this branch, so the text reads as
										// used bytes over the "unlimited" string.
										if (campaign.getUsageLimit() == -1)
											usage = formatBytes.getText() + "/" + this.resources.getString(ResourceIds.unlimited);
										else
											usage = formatBytes.getText() + "/" + campaign.getUsageTextShort();

										activeOffersViewHolder.usesStatisticText.setText(usage);
                                    }else{
										activeOffersViewHolder.usesStatisticContainer.setVisibility(View.GONE);
									}
                                    activeOffersViewHolder.dateAndDataUsedTv.setVisibility(View.VISIBLE);
                                    activeOffersViewHolder.expiryTv.setVisibility(View.VISIBLE);
                                    activeOffersViewHolder.dateAndDataUsedTv.setTextColor(activity.getResources().getColor(R.color.black));

									// Both the date line and the expiry view get the same expiry
									// text, coloured white because isNumber is true.
									if (campaign.getEndMillis() > 0) {
												String expiry = AppUtils.getStringResource(ResourceIds.expires_in) + " ";
												expiry += elapsed;
												setHighlightedText(expiry, reward, activeOffersViewHolder.dateAndDataUsedTv, "", true);
												setHighlightedText(expiry, reward, activeOffersViewHolder.expiryTv, "", true);
                                            } else {
                                                activeOffersViewHolder.dateAndDataUsedTv.setText("");
                                                activeOffersViewHolder.expiryTv.setVisibility(View.GONE);
                                            }

                                    // An exhausted usage state hides both date views, overriding
                                    // the expiry block above; a non-exhausted one shows both.
                                    if (campaign.getUsageState() != null) {
												if (campaign.getUsageState().exhausted) {
													activeOffersViewHolder.dateAndDataUsedTv.setVisibility(View.GONE);
											activeOffersViewHolder.expiryTv.setVisibility(View.GONE);
										} else {
											activeOffersViewHolder.dateAndDataUsedTv.setVisibility(View.VISIBLE);
											activeOffersViewHolder.expiryTv.setVisibility(View.VISIBLE);
										}
									}

                                    activeOffersViewHolder.activeParentSubscriptionRl.setVisibility(View.VISIBLE);
                                    styleOfferButton(activeOffersViewHolder.activeSubscriptionBtn, campaign);

                                    if (!TextUtils.isEmpty(campaign.getSeasonalPromo())) {
                                        activeOffersViewHolder.specialMsgTv.setVisibility(View.VISIBLE);
                                        activeOffersViewHolder.specialMsgTv.setText(Html.fromHtml(campaign.getSeasonalPromo()));
									}else{
                                        activeOffersViewHolder.specialMsgTv.setVisibility(View.GONE);
                                    }

                                    // Category text follows the same join rule as the offer card,
                                    // including the trailing space left after the last comma is
                                    // removed.
                                    if (content != null) {
                                        if (campaign.getContentItems().size() > 1) {
                                            StringBuilder sb = new StringBuilder();
                                            for (Content content1 : campaign.getContentItems()) {
                                                sb.append(content1.getName());
                                                sb.append(", ");
                                            }
                                            activeOffersViewHolder.appCategory.setText(sb.deleteCharAt(sb.length() - 2).toString());
                                        } else {
                                            activeOffersViewHolder.appCategory.setText(content.getTagLine());
                                        }
                                    }

                                    activeOffersViewHolder.activeSubscriptionBtn.setTag(R.id.active_subscription_btn, position);
                                    // Subscribed in-app rows route their button to
                                    // SubscriptionOptionClickListener, while non-in-app rows use
                                    // ActiveSubscriptionClickListener.
                                    activeOffersViewHolder.activeSubscriptionBtn.setOnClickListener(new SubscriptionOptionClickListener(this));
                                    activeOffersViewHolder.specialMsgTv.setTypeface(NetworkUtils.symbolTypeface);
                                    activeOffersViewHolder.activeUnlimitedUse.setTypeface(NetworkUtils.symbolTypeface);
                                    activeOffersViewHolder.activeSubscriptionBtn.setTypeface(NetworkUtils.symbolTypeface);
                                    activeOffersViewHolder.appCategory.setTypeface(NetworkUtils.captionTypeface);
                                    activeOffersViewHolder.appName.setTypeface(NetworkUtils.numberTypeface);

                                }
                            }
					}else{

						// Limited campaigns show the right-hand area on the silver background with
						// the open button styled from the campaign state.
						activeOffersViewHolder.rightRll.setVisibility(View.VISIBLE);
						activeOffersViewHolder.rightRll.setBackgroundResource(DrawableIds.round_corner_with_background_silver_color);

                            // Sponsored campaigns follow the same display modes; an unknown mode
                            // hides both sponsor rows.
                            if (campaign.hasSponsor()) {

                                activeOffersViewHolder.llSponsoredBy.setVisibility(View.VISIBLE);
                                activeOffersViewHolder.claimAndInstall.setVisibility(View.GONE);
                                activeOffersViewHolder.claimAndInstallWithoutSponsor.setVisibility(View.GONE);
                                activeOffersViewHolder.openForSponsoredOffer.setVisibility(View.VISIBLE);
                                styleOfferButton(activeOffersViewHolder.openForSponsoredOffer, campaign);
                                activeOffersViewHolder.llSponsoredBy.setVisibility(View.VISIBLE);
                                activeOffersViewHolder.sponsoredByTv.setVisibility(View.VISIBLE);
                                activeOffersViewHolder.offerSponsoredLogoTv.setVisibility(View.GONE);
                                activeOffersViewHolder.genericSponserByContainer.setVisibility(View.VISIBLE);
                                if (campaign.getSponsorDisplay() == DisplayMode.NAME) {
                                    activeOffersViewHolder.genericOfferSponsoredLogoTv.setVisibility(View.VISIBLE);
                                    activeOffersViewHolder.genericOfferSponsoredLogo.setVisibility(View.VISIBLE);
                                    activeOffersViewHolder.genericOfferSponsoredLogo.setImageResource(DrawableIds.sponsored_by_default_logo);
                                    setUnderlinedText(campaign.getStoreUrl(), campaign.getSponsorName(), activeOffersViewHolder.genericOfferSponsoredLogoTv);
                            } else if (campaign.getSponsorDisplay() == DisplayMode.LOGO){
                                ImageLoaderHelper.loadImage(campaign.getRewardDescription().replace("<type>", "small"), activeOffersViewHolder.genericOfferSponsoredLogo);
                                activeOffersViewHolder.genericOfferSponsoredLogo.setVisibility(View.VISIBLE);
                                activeOffersViewHolder.genericOfferSponsoredLogoTv.setVisibility(View.GONE);
                                activeOffersViewHolder.genericSponsoredByTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sponsor_by_text_size_when_display_logo));
                            }else if (campaign.getSponsorDisplay() == DisplayMode.BOTH){
                                activeOffersViewHolder.genericSponsoredByTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sponsor_by_text_size_when_display_both));
                                activeOffersViewHolder.genericOfferSponsoredLogoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sponsor_by_text_size_when_display_both));
                                activeOffersViewHolder.genericOfferSponsoredLogo.setVisibility(View.VISIBLE);
                                activeOffersViewHolder.genericOfferSponsoredLogoTv.setVisibility(View.VISIBLE);
                                setUnderlinedText(campaign.getStoreUrl(), campaign.getSponsorName(), activeOffersViewHolder.genericOfferSponsoredLogoTv);
                                ImageLoaderHelper.loadImage(campaign.getRewardDescription().replace("<type>", "small"), activeOffersViewHolder.genericOfferSponsoredLogo);
                            }else{
                                activeOffersViewHolder.genericSponserByContainer.setVisibility(View.GONE);
                                activeOffersViewHolder.llSponsoredBy.setVisibility(View.GONE);
                            }
                            activeOffersViewHolder.usageStatsAndInfoContainer.setVisibility(View.VISIBLE);
                        }else{
                            activeOffersViewHolder.llSponsoredBy.setVisibility(View.GONE);
                            activeOffersViewHolder.claimAndInstall.setVisibility(View.GONE);
                            activeOffersViewHolder.claimAndInstallWithoutSponsor.setVisibility(View.GONE);
                            activeOffersViewHolder.openForSponsoredOffer.setVisibility(View.VISIBLE);
                            styleOfferButton(activeOffersViewHolder.openForSponsoredOffer, campaign);
                            activeOffersViewHolder.sponsoredByTv.setVisibility(View.GONE);
                            activeOffersViewHolder.genericSponserByContainer.setVisibility(View.GONE);
                        }
							// Shared by both limited branches: the special message, the
							// subscription area and the expiry view are hidden, and the sponsor
							// row is hidden again after the sponsored branch showed it.
							activeOffersViewHolder.specialMsgTv.setVisibility(View.GONE);
							activeOffersViewHolder.activeParentSubscriptionRl.setVisibility(View.GONE);
							activeOffersViewHolder.expiryTv.setVisibility(View.GONE);
							setSponsoredLink(activeOffersViewHolder.genericOfferSponsoredLogoTv, campaign.getStoreUrl());
							setSponsoredLink(activeOffersViewHolder.genericOfferSponsoredLogo, campaign.getStoreUrl());
							activeOffersViewHolder.llSponsoredBy.setVisibility(View.GONE);
							// Unlike the other layouts, this promo amount is not limited to
							// non-in-app rows.
							String promoOverpassAmount = campaign.getPromoCurrency();
                            Spannable promoText = sdk.common.ui.util.AppUtils.buildStrikethroughText(promoOverpassAmount, campaign.getPromoAmount(), campaign.getPromoText());
                        if (!TextUtils.isEmpty(promoText)) {
                            activeOffersViewHolder.freeAmountTv1.setVisibility(View.VISIBLE);
                            activeOffersViewHolder.freeAmountTv1.setText(promoText);
                        } else {
                            activeOffersViewHolder.freeAmountTv1.setVisibility(View.GONE);
                        }
                    }

						// Non-in-app, non-reward rows fill their usage statistics and expiry here,
						// after the layout choice above.
						if (!isInApp) {

							// The statistics container is hidden first, but bindUsageInfo shows it
							// again, so it stays hidden only when the usage meter preference is
							// off.
							if (campaign.getUsageLimit() == -1){
								activeOffersViewHolder.usesStatisticContainer.setVisibility(View.GONE);

								if (settings.getBooleanValue(PreferenceHelper.PrefKey.SHOW_USAGE_METER,true)) {
									bindUsageInfo(activeOffersViewHolder, campaign, position);
                                }
                            }else{
								bindUsageInfo(activeOffersViewHolder, campaign, position);
							}

							// A positive end time shows the expiry in white on both the date line
							// and the expiry view; otherwise both are hidden and the date text is
							// cleared.
							if (campaign.getEndMillis() > 0) {
								String expiresLabel = activity.getResources().getString(ResourceIds.expires_in) + " ";
								expiresLabel = expiresLabel + elapsed;
								activeOffersViewHolder.dateAndDataUsedTv.setVisibility(View.VISIBLE);
								setHighlightedText(expiresLabel, reward, activeOffersViewHolder.dateAndDataUsedTv, "", true);
								activeOffersViewHolder.expiryTv.setVisibility(View.VISIBLE);
								setHighlightedText(expiresLabel, reward, activeOffersViewHolder.expiryTv, "", true);
							} else {
								activeOffersViewHolder.dateAndDataUsedTv.setText("");
								activeOffersViewHolder.dateAndDataUsedTv.setVisibility(View.GONE);
								activeOffersViewHolder.expiryTv.setVisibility(View.GONE);
							}
						}
                    }


                    // Icons need the first content item. Every row first gets the list of used
                    // content images, and the branches below then decide whether it animates.
                    if (content != null) {

                        activeOffersViewHolder.image.setImageList(campaign
                                .getUsedContentNames());

						// Non-in-app rows name the web offer or the first content item and show
						// its tagline; in-app rows only set the title here.
						if (!isInApp) {
							activeOffersViewHolder.appName.setText(campaign.isWebOffer() ? campaign.getName() : content.getName());
                            activeOffersViewHolder.appCategory.setText(content.getTagLine());
                        }else{
							activeOffersViewHolder.appName.setText(campaign.getTitle());
						}


                        if(campaign.isInAppOffer()) {
							// When the manager reports ready, in-app rows show a static first
							// image and take no part in the animation cycle.
							if (offerManager.isReady()) {

								activeOffersViewHolder.image.stopAnimation();
								ImageLoaderHelper.loadImage(campaign
												.getUsedContentNames().get(0)
												.replace("<type>", "small"),
										activeOffersViewHolder.image
								);
								activeOffersViewHolder.image.setVisibility(View.VISIBLE);
								activeOffersViewHolder.image1.setVisibility(View.GONE);

							} else {
								// Same wrap-around rule as the offer card: animatedInAppOfferIndex returns to 1
								// after visibleInAppOfferCount.
								if (SdkConfig.animatedInAppOfferIndex > SdkConfig.visibleInAppOfferCount) {
									SdkConfig.animatedInAppOfferIndex = 1;
								}
								activeOffersViewHolder.image.stopAnimation();

								// Inclusive range from updateSelection; the row whose bind order
								// equals animatedInAppOfferIndex animates and inAppBindIndex counts each in-range
								// bind.
								if (position >= SdkConfig.firstVisiblePosition
										&& position <= SdkConfig.lastVisiblePosition) {

									// Same per-adapter bind counter and wrap rule as the offer
									// card, so both card types advance the same inAppBindIndex.
									if (inAppBindIndex > SdkConfig.visibleInAppOfferCount) {
										inAppBindIndex = 1;
									}
									if (SdkConfig.animatedInAppOfferIndex == inAppBindIndex) {

										activeOffersViewHolder.image.setImageList(campaign
												.getUsedContentNames());
										activeOffersViewHolder.image.startAnimation();

									} else {

										ImageLoaderHelper.loadImage(campaign
														.getUsedContentNames().get(0)
														.replace("<type>", "small"),
												activeOffersViewHolder.image
										);
									}

									inAppBindIndex++;
								} else {

									ImageLoaderHelper.loadImage(campaign
													.getUsedContentNames().get(0)
													.replace("<type>", "small"),
											activeOffersViewHolder.image
									);
								}

								activeOffersViewHolder.image.setVisibility(View.VISIBLE);
								activeOffersViewHolder.image1.setVisibility(View.GONE);
							}
						}else{

							// Non-in-app rows stop and hide the animated view and load the content
							// icon into the static image.
							activeOffersViewHolder.image.setVisibility(View.GONE);
							activeOffersViewHolder.image.stopAnimation();
							activeOffersViewHolder.image1.setVisibility(View.VISIBLE);
							ImageLoaderHelper.loadImage(content.getIconUrl().replace("<type>", "small"), activeOffersViewHolder.image1);
						}
					}

					// The information logo is hidden for web offers; it carries the position as
					// its tag for GrayedOutDetailClickListener.
					activeOffersViewHolder.informationLogo.setVisibility(campaign.isWebOffer() ? View.GONE :
							View.VISIBLE);
					activeOffersViewHolder.informationLogo.setTag(position);
					activeOffersViewHolder.informationLogo.setOnClickListener(new GrayedOutDetailClickListener(this));

					// The whole-card listener finds its row through the whole_item tag rather than
					// a captured campaign.
					activeOffersViewHolder.activeOffersContainer.setTag(R.id.whole_item, position);
					activeOffersViewHolder.activeOffersContainer.setOnClickListener(new WholeItemClickListener2(this));


						// Typefaces are reapplied on each bind, as in the offer card.
						activeOffersViewHolder.sponsoredByTv.setTypeface(NetworkUtils.buttonTypeface);
						activeOffersViewHolder.dateAndDataUsedTv.setTypeface(NetworkUtils.captionTypeface);
						activeOffersViewHolder.appCategory.setTypeface(NetworkUtils.captionTypeface);
						activeOffersViewHolder.usedText.setTypeface(NetworkUtils.numberTypeface);
						activeOffersViewHolder.appName.setTypeface(NetworkUtils.numberTypeface);
						activeOffersViewHolder.offerSponsoredLogoTv.setTypeface(NetworkUtils.captionTypeface);
						activeOffersViewHolder.usesStatisticText.setTypeface(NetworkUtils.captionTypeface);
						activeOffersViewHolder.claimAndInstall.setTypeface(NetworkUtils.symbolTypeface);
						activeOffersViewHolder.claimAndInstallWithoutSponsor.setTypeface(NetworkUtils.symbolTypeface);
						activeOffersViewHolder.openForSponsoredOffer.setTypeface(NetworkUtils.symbolTypeface);
						activeOffersViewHolder.genericSponsoredByTv.setTypeface(NetworkUtils.titleTypeface);
						activeOffersViewHolder.genericOfferSponsoredLogoTv.setTypeface(NetworkUtils.symbolTypeface);
					activeOffersViewHolder.freeAmountTv.setTypeface(NetworkUtils.symbolTypeface);
					activeOffersViewHolder.freeAmountTv1.setTypeface(NetworkUtils.symbolTypeface);
					activeOffersViewHolder.specialMsgTv.setTypeface(NetworkUtils.symbolTypeface);
				}
				break;
			// History entry. Highlighted rows become section headings, rows with sponsorship
			// enabled become divider lines, and every other row shows a name, a plan, a status
			// word and a date.
			case 2:
				HistoryViewHolder historyViewHolder = null;
				// Only a HistoryViewHolder is filled; a holder of another class skips this case.
				if (holder != null &&  holder instanceof HistoryViewHolder){
					historyViewHolder = (HistoryViewHolder) holder;
				}
				if (historyViewHolder != null) {

					// A highlighted row is a heading: "pending" for pending campaigns, otherwise
					// "recent history", both in orange, with the entry views hidden.
					if (offers.get(position).isHighlighted()) {
						if (offers.get(position).isPending()) {
							historyViewHolder.headingTv.setText(resources.getString(ResourceIds.pending));
							historyViewHolder.headingTv.setTextColor(resources.getColor(R.color.orange));
						} else {
							historyViewHolder.headingTv.setText(resources.getString(ResourceIds.recent_history));
                            historyViewHolder.headingTv.setTextColor(resources.getColor(R.color.orange));
                        }

						historyViewHolder.headingTv.setVisibility(View.VISIBLE);
						historyViewHolder.appNameContainer.setVisibility(View.GONE);
						historyViewHolder.dividerLine.setVisibility(View.GONE);
					} else {

						// Rows with sponsorship enabled draw only the divider line and hide the
						// heading and name.
						if (offers.get(position).isSponsorshipEnabled()) {


							historyViewHolder.headingTv.setVisibility(View.GONE);
							historyViewHolder.appNameContainer.setVisibility(View.GONE);
							historyViewHolder.dividerLine.setVisibility(View.VISIBLE);
						} else {
							historyViewHolder.dividerLine.setVisibility(View.GONE);

							historyViewHolder.headingTv.setVisibility(View.GONE);
							historyViewHolder.appNameContainer.setVisibility(View.VISIBLE);
							// Non-in-app, non-web campaigns are named by their first content item;
							// in-app and web offers use the campaign name.
							historyViewHolder.appNameTv.setText((!offers.get(position).isInAppOffer() && !offers.get(position).isWebOffer()) ? offers.get(position).getFirstContent().getName() : offers.get(position).getName());

							// Status checks run in order and the first match wins: redeemable,
							// then reward campaign, then subscribed and not completed, subscribed
							// and completed, usage tracked, usage exhausted, and a fallback. Each
							// branch also picks which timestamp becomes the date.
							if (offers.get(position).isRedeemable()) {
								historyViewHolder.planTv.setText(offers.get(position).getRewardShort());
								historyViewHolder.pendingStatusTv.setText(resources.getString(ResourceIds.earned));
								detailText = offers.get(position).getTopupDate();
							} else if (offers.get(position).isRewardCampaign()) {
								// Within reward campaigns the order is: usage limit reached reads
								// expired, then partial reads earned, then pending, then
								// completed.
								if (offers.get(position).isUsageLimitReached()) {
									historyViewHolder.planTv.setText(offers.get(position).getRewardShort());
									historyViewHolder.pendingStatusTv.setText(resources.getString(ResourceIds.expired));
									detailText = offers.get(position).getEndTimeText();
								} else {
									if (offers.get(position).isPartial()) {
										historyViewHolder.planTv.setText(offers.get(position).getUsageTextShort());
										historyViewHolder.pendingStatusTv.setText(resources.getString(ResourceIds.earned));
										detailText = offers.get(position).getRewardedOn();
									} else {
										if (offers.get(position).isPending()) {
											historyViewHolder.planTv.setText(offers.get(position).getRewardShort());
											historyViewHolder.pendingStatusTv.setText(resources.getString(ResourceIds.pending));
											detailText = offers.get(position).getClaimedOn();
									} else {
											if (offers.get(position).isCompleted()) {
											// Completed rewards without partial contents that are
											// not special show the short reward and "completed";
											// the others show the short usage text.
											if (!offers.get(position).hasPartialContents() && !offers.get(position).isSpecial()) {
												historyViewHolder.planTv.setText(offers.get(position).getRewardShort());
												historyViewHolder.pendingStatusTv.setText(resources.getString(ResourceIds.completed));
												detailText = offers.get(position).getCompletedOnText();
											} else {
												historyViewHolder.planTv.setText(offers.get(position).getUsageTextShort());
                                                // The offer code is compared with the localized
                                                // "earned" string to choose between earned, dated by
                                                // the rewarded time, and completed, dated by the
                                                // completion time.
                                                if(resources.getString(ResourceIds.earned).equals(offers.get(position).getOfferCode())) {
                                                    historyViewHolder.pendingStatusTv.setText(resources.getString(ResourceIds.earned));
                                                    detailText = offers.get(position).getRewardedOn();
                                                }else {
                                                    historyViewHolder.pendingStatusTv.setText(resources.getString(ResourceIds.completed));
                                                    detailText = offers.get(position).getCompletedOnText();
                                                }
											}
										}
									}
								}
							}
						}else if ( offers.get(position).isSubscribed() && !offers.get(position).isCompleted()) {
								// Subscribed campaigns show their title as purchased, dated by the
								// purchase time, until they complete.
								historyViewHolder.planTv.setText(getOfferTitle(offers.get(position)));
								historyViewHolder.pendingStatusTv.setText(resources.getString(ResourceIds.purchased));
								detailText = offers.get(position).getPurchasedOn();
							} else if ( offers.get(position).isSubscribed() && offers.get(position).isCompleted()) {
								historyViewHolder.planTv.setText(getOfferTitle(offers.get(position)));
								historyViewHolder.pendingStatusTv.setText(resources.getString(ResourceIds.completed));
								detailText = offers.get(position).getCompletedOnText();
							} else if (offers.get(position).isUsageTracked()) {
								// Usage-tracked campaigns read as claimed and are dated by the
								// claim time.
								historyViewHolder.planTv.setText(getOfferTitle(offers.get(position)));
								historyViewHolder.pendingStatusTv.setText(resources.getString(ResourceIds.claimed));
								detailText = offers.get(position).getClaimedOn();
							} else if (offers.get(position).isUsageTracked()) {
								historyViewHolder.planTv.setText(getOfferTitle(offers.get(position)));
								historyViewHolder.pendingStatusTv.setText(resources.getString(ResourceIds.claimed));
								detailText = offers.get(position).getClaimedOn();
							} else if (offers.get(position).isUsageExhausted()) {
								// Exhausted usage reads as expired and is dated by the end time.
								historyViewHolder.planTv.setText(getOfferTitle(offers.get(position)));
								historyViewHolder.pendingStatusTv.setText(resources.getString(ResourceIds.expired));
								detailText = offers.get(position).getEndTimeText();
							} else {
								// Fallback rows show the title, an empty status, and the end time
								// as the date.
								historyViewHolder.planTv.setText(getOfferTitle(offers.get(position)));
								if (offers.get(position).isUsageExhausted()) {
									if (offers.get(position).getUsageType() == ExhaustedEvent.LimitType.TIME) {
										historyViewHolder.pendingStatusTv.setText(resources.getString(ResourceIds.expired));
									} else {
										historyViewHolder.pendingStatusTv.setText(resources.getString(ResourceIds.completed));
									}
								} else {
									historyViewHolder.pendingStatusTv.setText("");
								}
								detailText = offers.get(position).getEndTimeText();
							}
							// The chosen timestamp is parsed from the ISO-style pattern and shown
							// as a long date; an empty or still-null value clears the date.
							String date = detailText;
							if (TextUtils.isEmpty(date)) {
								historyViewHolder.dateTv.setText("");
							} else {
								historyViewHolder.dateTv.setText(DateTimeUtils.formatParsedTime(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateFormats.DATE_LONG, false, false));
							}

							// The info icon shows only for pending campaigns that have not reached
							// their limit and have no partial contents. Otherwise it is GONE for
							// the SPONSORED operator type and INVISIBLE for the rest, which keeps
							// its space in the row.
							if (campaign.isPending() && !campaign.isUsageLimitReached() && !campaign.hasPartialContents()) {

							historyViewHolder.infoImage.setVisibility(View.VISIBLE);

						} else {
							// The operator type string is matched against the enum constant's
							// name, ignoring case.
							if ((AppUtils.getOperatorType()).equalsIgnoreCase( OperatorType.SPONSORED.name())) {
								historyViewHolder.infoImage.setVisibility(View.GONE);
							} else {
								historyViewHolder.infoImage.setVisibility(View.INVISIBLE);
							}
						}
						// The listener receives the campaign directly; the position tag is set as
						// well.
						historyViewHolder.infoImage.setTag(position);
						historyViewHolder.infoImage.setOnClickListener(new HistoryClickListener(this, campaign));

					}
					}

					// These typefaces apply to every history row, headings and dividers included.
					historyViewHolder.headingTv.setTypeface(NetworkUtils.captionTypeface);
					historyViewHolder.appNameTv.setTypeface(NetworkUtils.symbolTypeface);
					historyViewHolder.dateTv.setTypeface(NetworkUtils.bodyTypeface);
					historyViewHolder.planTv.setTypeface(NetworkUtils.bodyTypeface);
					historyViewHolder.pendingStatusTv.setTypeface(NetworkUtils.bodyTypeface);
				}
				break;
			// Sponsored reward card. Pending campaigns either track a partial offer's remaining
			// usage or show a reward's install and progress state; other campaigns show an
			// unclaimed reward with a claim button.
			case 3:
				SponsoredRewardViewHolder offerTrackingViewHolder = null;

				// Only a SponsoredRewardViewHolder is filled; a holder of another class skips this
				// case.
				if (holder != null && holder instanceof SponsoredRewardViewHolder){
					offerTrackingViewHolder = (SponsoredRewardViewHolder) holder;
				}
				if (offerTrackingViewHolder != null) {
					if (campaign.isPending()){

						 // For the ZRONET brand, pending rows swap the claim icon for the open
						 // button.
						 if (BrandConfig.getBrand().equals(BrandConfig.Brand.ZRONET)) {
							 offerTrackingViewHolder.rewardClaimOfferBtn.setVisibility(View.GONE);
							 offerTrackingViewHolder.rewardOpenBtn.setVisibility(View.VISIBLE);
						 }
						// Partial offers show remaining usage rather than progress towards a
						// reward, and hide the reward section.
						if (campaign.isPartial()) {
							if (campaign.getUsageLimit() != 0){
								// The float cast makes this a fraction before scaling. For
								// example, a limit of 500 with 125 used gives 375 / 500.0 = 0.75,
								// so the bar shows 75; a limit of 0 skips the update and leaves
								// the bar as it was.
								float remainingUsagePercent =  (campaign.getUsageLimit() - campaign.getTotalUsage()) / (float)campaign.getUsageLimit();
								remainingUsagePercent = remainingUsagePercent * 100;
								offerTrackingViewHolder.offerProgressBar.setProgress((int) remainingUsagePercent);
							}
							offerTrackingViewHolder.offerProgressBarContainer.setVisibility(View.VISIBLE);
							offerTrackingViewHolder.rewardProgressBarContainer.setVisibility(View.GONE);
							offerTrackingViewHolder.rewardContainer.setVisibility(View.GONE);
							offerTrackingViewHolder.cardDivider.setVisibility(View.GONE);

							// Remaining and total usage are both formatted as byte sizes for the
							// used_tv text.
							DataUnitConverter.FormattedSize remainingSizeFormatted = DataUnitConverter.formatBytes(campaign.getUsageLimit() - campaign.getTotalUsage(), null, true, false, TextFormatter.CaseType.NO_FORMATTING);
				            DataUnitConverter.FormattedSize labelSizeFormatted = DataUnitConverter.formatBytes(campaign.getUsageLimit(), null, true, false, TextFormatter.CaseType.NO_FORMATTING);

		                    String used = String.format(AppUtils.getStringResource(ResourceIds.offer_use_text), remainingSizeFormatted.getText(),labelSizeFormatted.getText());
		                    offerTrackingViewHolder.usedTv.setText(used);
		                    offerTrackingViewHolder.appIconAnim.loadSmallImage(campaign.getContentList().get(0).getIconUrl());
		                    offerTrackingViewHolder.offerNameTv.setText(campaign.getContentList().get(0).getName());

							// Special offers name "any app" in the description and that phrase is
							// made bold, found by its first index in the formatted text; other
							// offers read "app" in normal weight.
							String description = String.format(AppUtils.getStringResource(ResourceIds.offer_description), labelSizeFormatted.getText(), AppUtils.getStringResource((campaign.isSpecial()) ? ResourceIds.any_app_txt : ResourceIds.app));
							if (campaign.isSpecial()) {
								String anyAppTxt = AppUtils.getStringResource(ResourceIds.any_app_txt);
								SpannableStringBuilder sb = new SpannableStringBuilder(description);
								int start = description.indexOf(anyAppTxt);
								int end = anyAppTxt.length() + start;
								sb.setSpan(new StyleSpan(Typeface.BOLD), start, (end), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								offerTrackingViewHolder.offerDescTv.setText(sb);
							} else {
								offerTrackingViewHolder.offerDescTv.setText(description);
							}

							// An end time other than -1 shows the expiry. When isOlderThanOneDay
							// is false for the time left, only the part of the elapsed text before
							// the first comma is kept, so a two-part text keeps its first part.
							if (campaign.getEndMillis() != -1) {
								String expireLabel = activity.getResources().getString(ResourceIds.sponsored_reward_expired_in);
								String expires = DateTimeUtils.getElapsedTextBetween(serverTime, campaign.getEndMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", " ", ",", activity, true);
								String expiryText = String.format(expireLabel, !AppUtils.isOlderThanOneDay(campaign.getEndMillis() - serverTime) ? expires.split(",")[0] : expires);
									offerTrackingViewHolder.rewardUsageExpiryTv.setText(expiryText);

							}
								// Button label order: special offers without sponsorship
								// eligibility get a grey "activate"; other special offers are
								// green, showing "deactivate" or "activate" by the
								// IS_SPONSORED_DATAPASS_REWARD_ACTIVE preference. Non-special
								// offers read install when the app is missing and open otherwise.
								offerTrackingViewHolder.openForSponsoredReward.setVisibility(View.VISIBLE);
								if (campaign.isSpecial() && !subscriptionManager.isEligibleForSponsorship()) {
									offerTrackingViewHolder.openForSponsoredReward.setBackgroundResource(DrawableIds.rounded_bg_with_gray_color);
									offerTrackingViewHolder.openForSponsoredReward.setText(AppUtils.getStringResource(ResourceIds.activate));
								} else if (campaign.isSpecial()) {
									offerTrackingViewHolder.openForSponsoredReward.setBackgroundResource(DrawableIds.shape_rounded_corner_green);
									if (settings.getBooleanValue(PreferenceHelper.PrefKey.IS_SPONSORED_DATAPASS_REWARD_ACTIVE, true)) {
										offerTrackingViewHolder.openForSponsoredReward.setText(AppUtils.getStringResource(ResourceIds.deactivate));
									} else {
										offerTrackingViewHolder.openForSponsoredReward.setText(AppUtils.getStringResource(ResourceIds.activate));
									}
								} else if (!AppUtils.isAppInstalled(context, campaign.getContentList().get(0).getPackageName())) {
									offerTrackingViewHolder.openForSponsoredReward.setText(AppUtils.getStringResource(ResourceIds.install_text));
									offerTrackingViewHolder.openForSponsoredReward.setBackgroundResource(DrawableIds.rounded_bg);
								} else {
									offerTrackingViewHolder.openForSponsoredReward.setText(AppUtils.getStringResource(ResourceIds.open));
									offerTrackingViewHolder.openForSponsoredReward.setBackgroundResource(DrawableIds.shape_rounded_corner_green);
								}
                                // The status reads earned; the earned-on line is filled with
                                // today's device date and the first content name but stays hidden.
                                offerTrackingViewHolder.statusTv.setVisibility(View.VISIBLE);
                                offerTrackingViewHolder.statusTv.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.status_txt),TextFormatter.CaseType.UPPER_CASE));
									offerTrackingViewHolder.progressStatusTv.setVisibility(View.VISIBLE);
									offerTrackingViewHolder.progressStatusTv.setText(AppUtils.getStringResource(ResourceIds.earned));
									offerTrackingViewHolder.claimedOnTv.setVisibility(View.GONE);
									offerTrackingViewHolder.claimedOnTv.setText(
										String.format(
												AppUtils.getStringResource(ResourceIds.earned_on_by_using),
												DateTimeUtils.getTimeFromMillis(
														System.currentTimeMillis(), DateFormats.DATE_SHORT, false, false),
														campaign.getFirstContent().getName()));
                            } else {
								// Pending rewards that are not partial show the rewarded app with
								// its expiry, an install or open button, and text that depends on
								// the conversion model.
								offerTrackingViewHolder.rewardAppName.setText(campaign.getFirstContent().getName());

							if (campaign.getEndMillis() != -1) {
								String expireLabel = activity.getResources().getString(ResourceIds.sponsored_reward_expired_in);
								String expires = DateTimeUtils.getElapsedTextBetween(serverTime, campaign.getEndMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", " ", ",", activity, true);
								String expiryText = String.format(expireLabel, !AppUtils.isOlderThanOneDay(campaign.getEndMillis() - serverTime) ? expires.split(",")[0] : expires);
									offerTrackingViewHolder.rewardEarnedExpiryTv.setText(expiryText);
                                }

                                // A missing app gets the install label on the existing background;
                                // an installed one reads open on the green shape.
                                if (!AppUtils.isAppInstalled(context, campaign.getFirstContent().getPackageName())) {
                                    offerTrackingViewHolder.rewardOpenBtn.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.install_text), TextFormatter.CaseType.INITAL_CAPS_CASE));
                                } else {
                                    offerTrackingViewHolder.rewardOpenBtn.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.open), TextFormatter.CaseType.INITAL_CAPS_CASE));
                                    offerTrackingViewHolder.rewardOpenBtn.setBackgroundResource(DrawableIds.shape_rounded_corner_green);
                                }
								ImageLoaderHelper.loadImage(campaign.getFirstContent().getIconUrl().replace("<type>", "small"), offerTrackingViewHolder.rewardAppIcon);

							// The action text depends on the conversion model: CPA reads
							// install-and-open, while CPA_DATA and CPA_TIME read install-and-use
							// with progress once a threshold is known.
							String claimedTxt;
							if (campaign.getConversionModel() == RewardTracker.RewardType.CPA) {
								offerTrackingViewHolder.rewardProgressBarContainer.setVisibility(View.GONE);
								detailText = String.format(AppUtils.getStringResource(ResourceIds.install_and_open_text),AppUtils.getStringResource(ResourceIds.app));
								claimedTxt = detailText;
							} else if (campaign.getConversionModel() == RewardTracker.RewardType.CPA_DATA) {
								if (campaign.getThreshold() != 0) {
									offerTrackingViewHolder.rewardProgressBarContainer.setVisibility(View.VISIBLE);
									String installAndUse = getInstallAndUseText(campaign.getUsageSummary());

									// Remaining amount is the threshold minus the getLimitMs
									// value, formatted as bytes.
									DataUnitConverter.FormattedSize remainingSizeFormatted = DataUnitConverter.formatBytes(campaign.getThreshold() - campaign.getLimitMs(), null, true, false, TextFormatter.CaseType.NO_FORMATTING);
									offerTrackingViewHolder.rewardAppRemainingAction.setText(String.format(AppUtils.getStringResource(ResourceIds.remaining_txt), remainingSizeFormatted.getText()));

									float threshold = campaign.getLimitMs();
									// For example, 40 against a threshold of 160 gives 0.25 times
									// 100, so the bar shows 25.
									float percent = (threshold / campaign.getThreshold()) * 100;
									offerTrackingViewHolder.rewardProgressBar.setProgress((int) percent);
									claimedTxt = installAndUse;
                                } else {
									// With a zero threshold the action text falls back to
									// detailText, which nothing on this path has assigned, so the
									// text is cleared.
									claimedTxt = detailText;
								}
                            } else {
								// CPA_TIME shows the progress container; with a non-zero threshold
								// it sets the action text, the percentage and the remaining time
								// formatted as a duration.
								if (campaign.getConversionModel() == RewardTracker.RewardType.CPA_TIME) {
								offerTrackingViewHolder.rewardProgressBarContainer.setVisibility(View.VISIBLE);
								if (campaign.getThreshold() != 0){
									detailText = getInstallAndUseText(campaign.getUsageSummary());
									float threshold = campaign.getLimitMs();
									float percent = (threshold / campaign.getThreshold()) * 100;
									offerTrackingViewHolder.rewardProgressBar.setProgress((int) percent);

									String timeText = DateTimeUtils.formatDuration((campaign.getThreshold() - campaign.getLimitMs()), " ", " ", context);
									offerTrackingViewHolder.rewardAppRemainingAction.setText(String.format(AppUtils.getStringResource(ResourceIds.remaining_txt), timeText));
								}
								}
								claimedTxt = detailText;
							}
							// Whatever the model, the card then shows the offer name, a
							// description built from the usage text, and an in-progress status,
							// and hides the open button.
							offerTrackingViewHolder.rewardAppAction.setText(claimedTxt);
							offerTrackingViewHolder.appIconAnim.loadSmallImage(campaign.getContentList().get(0).getIconUrl());
							offerTrackingViewHolder.offerNameTv.setText(campaign.getContentList().get(0).getName());
							offerTrackingViewHolder.offerDescTv.setText(String.format(AppUtils.getStringResource(ResourceIds.offer_description), campaign.getUsageText(), campaign.getContentList().get(0).getName()));
							offerTrackingViewHolder.offerProgressBarContainer.setVisibility(View.GONE);

							offerTrackingViewHolder.openForSponsoredReward.setVisibility(View.GONE);
							// The claimed-on date comes from the device clock, not from the
							// campaign.
							offerTrackingViewHolder.claimedOnTv.setText(String.format(AppUtils.getStringResource(ResourceIds.claimed_on_date), DateTimeUtils.getTimeFromMillis(System.currentTimeMillis(), DateFormats.DATE_SHORT, false, false)));
							offerTrackingViewHolder.statusTv.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.status_txt), TextFormatter.CaseType.UPPER_CASE));
							offerTrackingViewHolder.progressStatusTv.setText(AppUtils.getStringResource(ResourceIds.in_progress_text));
							offerTrackingViewHolder.appIconAnim.loadSmallImage(campaign.getContentList().get(0).getIconUrl());
                        }
                    } else {
							// Campaigns that are not pending read as unclaimed; ZRONET shows the
							// claim icon, and other brands a claim_offer_text label on the open
							// button.
							offerTrackingViewHolder.rewardAppName.setText(campaign.getFirstContent().getName());
							if (BrandConfig.getBrand().equals(BrandConfig.Brand.ZRONET)) {
								offerTrackingViewHolder.rewardClaimOfferBtn.setImageResource(DrawableIds.offer_open_icon);
								offerTrackingViewHolder.rewardClaimOfferBtn.setVisibility(View.VISIBLE);
								offerTrackingViewHolder.rewardOpenBtn.setVisibility(View.GONE);
							} else {
								offerTrackingViewHolder.rewardOpenBtn.setText(AppUtils.getStringResource(ResourceIds.claim_offer_text));
							}
							ImageLoaderHelper.loadImage(campaign.getFirstContent().getIconUrl().replace("<type>", "small"), offerTrackingViewHolder.rewardAppIcon);
							offerTrackingViewHolder.statusTv.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.status_txt), TextFormatter.CaseType.UPPER_CASE));
							offerTrackingViewHolder.progressStatusTv.setText(AppUtils.getStringResource(ResourceIds.unclaimed));


						// Only the action text depends on the model here; a zero threshold under
						// CPA_DATA or CPA_TIME leaves detailText null.
						if (campaign.getConversionModel() == RewardTracker.RewardType.CPA) {
							offerTrackingViewHolder.rewardProgressBarContainer.setVisibility(View.GONE);
							detailText = String.format(AppUtils.getStringResource(ResourceIds.install_and_open_text), AppUtils.getStringResource(ResourceIds.app));
						} else if (campaign.getConversionModel() == RewardTracker.RewardType.CPA_DATA) {
							if (campaign.getThreshold() != 0) {
								detailText = getInstallAndUseText(campaign.getUsageSummary());
							}
						} else if (campaign.getConversionModel() == RewardTracker.RewardType.CPA_TIME) {
							offerTrackingViewHolder.rewardProgressBarContainer.setVisibility(View.VISIBLE);
							if (campaign.getThreshold() != 0) {
								detailText = getInstallAndUseText(campaign.getUsageSummary());
							}
						}
						offerTrackingViewHolder.rewardAppAction.setText(detailText);
						// This hide runs after the model checks, so the reward progress container
						// ends hidden for every model on unclaimed rows.
						offerTrackingViewHolder.rewardProgressBarContainer.setVisibility(View.GONE);
						offerTrackingViewHolder.offerProgressBarContainer.setVisibility(View.GONE);
						offerTrackingViewHolder.openForSponsoredReward.setVisibility(View.GONE);
						offerTrackingViewHolder.appIconAnim.loadSmallImage(campaign.getContentList().get(0).getIconUrl());
						offerTrackingViewHolder.offerNameTv.setText(campaign.getContentList().get(0).getName());
						offerTrackingViewHolder.offerDescTv.setText(String.format(AppUtils.getStringResource(ResourceIds.offer_description), campaign.getUsageText(), campaign.getContentList().get(0).getName()));

					}
					// The open button's listener is set only when the offer is not special or the
					// user is eligible for sponsorship; the explicit null removes a listener a
					// recycled holder may still carry.
					offerTrackingViewHolder.openForSponsoredReward.setTag(R.id.whole_item, position);
					if (!campaign.isSpecial()|| subscriptionManager.isEligibleForSponsorship()) {
						offerTrackingViewHolder.openForSponsoredReward.setOnClickListener(new DatapassActivationClickListener(this));
					} else {
						offerTrackingViewHolder.openForSponsoredReward.setOnClickListener(null);
					}

					// The button container and the whole card each carry the position under the
					// whole_item tag for their own listener.
					offerTrackingViewHolder.rewardBtnContainer.setTag(R.id.whole_item, position);
					offerTrackingViewHolder.rewardBtnContainer.setOnClickListener(new SponsoredOfferClickListener(this));

                    offerTrackingViewHolder.sponsoredRewardLayout.setTag(R.id.whole_item, position);
                    offerTrackingViewHolder.sponsoredRewardLayout.setOnClickListener(new OfferDetailClickListener2(this));
					// Typefaces for the sponsored reward card, reapplied on each bind.
					offerTrackingViewHolder.offerNameTv.setTypeface(NetworkUtils.symbolTypeface);
					offerTrackingViewHolder.rewardAppName.setTypeface(NetworkUtils.symbolTypeface);
					offerTrackingViewHolder.offerDescTv.setTypeface(NetworkUtils.bodyTypeface);
					offerTrackingViewHolder.progressStatusTv.setTypeface(NetworkUtils.bodyTypeface);
					offerTrackingViewHolder.statusTv.setTypeface(NetworkUtils.titleTypeface);
					offerTrackingViewHolder.redeemOfferText.setTypeface(NetworkUtils.symbolTypeface);
				}
				break;
		}
	}

	/**
	 * RecyclerView passes the view type as the second argument, but the layout here is chosen from
	 * getItemViewType(lastViewPosition), the type of the position queried most recently. Type 2,
	 * and any value outside 0, 1 and 3, inflates the history layout.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {

		RecyclerView.ViewHolder holder = null;
		int type = getItemViewType(lastViewPosition);
		View v = null;

		if (type == 0) {
			// Inflating against the parent with attachToRoot false gives the layout params of the
			// list while leaving the attaching to RecyclerView.
			v = LayoutInflater.from(activity).inflate(R.layout.offer_item, parent, false);
			holder = new OfferViewHolder(v);

		} else if (type == 1) {
			v = LayoutInflater.from(activity).inflate(R.layout.active_offer_item, parent, false);
			holder = new ActiveOfferViewHolder(v);
		}else if (type == 3){
			v = LayoutInflater.from(activity).inflate(R.layout.sponsored_reward_layout, parent, false);
			holder = new SponsoredRewardViewHolder(v);
		}else {
			v = LayoutInflater.from(activity).inflate(R.layout.history_item, parent, false);
			holder = new HistoryViewHolder(v);
		}

		return holder;
	}

	/**
	 * Entry points that let the listener classes reach the private methods of this adapter.
	 */
	void checkForSuccessCampaignInCurrentTabs(int campaignId) {
		// Forwards the id to dismissItem, which only reports a campaign click to
		// SearchEventTracker.
		dismissItem(campaignId);
	}

	/**
	 * Shows the roaming warning layout as a long toast centred vertically; the view is inflated
	 * with no parent because the toast hosts it.
	 */
	private void showRoamingToast() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.roaming_hazard, null, false);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Reports the refreshing flag rather than inspecting the list.
	 */
	@Override
	public boolean hasCampaigns() {
		return  refreshing;
    }

	void checkSponsorPreference(String packageName, int campaignId, int appId) {
		// Forwards to launchAppFromOffer, which does nothing unless the package is installed.
		launchAppFromOffer(packageName, campaignId, appId);
	}

	@Override
	public void refresh() {
		// The server clock is re-read before the rebind so every relative and expiry text is
		// measured from the new time.
		this.serverTime = settings.getLong(PreferenceHelper.PrefKey.CURRENT_SERVER_TIME, true);
		notifyDataSetChanged();
	}

	void updateSponsoredInformationForPartialOffer(int campaignId, SponsorshipType type) {
		// Forwards to trackInstallClick, which records the campaign id and, when given, the
		// sponsorship type.
		trackInstallClick(campaignId, type);
	}

	@Override
	public void showOption(OfferCallback callback) {
		// Shares the callback field with showDetail; the last setter wins.
		this.callback = callback;
	}

	/**
	 * Fills the install_and_use_text format with the usage data and the "app" word. Under the
	 * isMobifonego or isMyData flags with a "vi" locale the data comes first; otherwise the app
	 * word comes first, so the resource's two placeholders receive the values in opposite orders.
	 */
	private String getInstallAndUseText(String data) {
		boolean isMobifone = BrandConfig.isMobifonego() || BrandConfig.isMyData();
		boolean isVietnam = "vi".equalsIgnoreCase(AppUtils.getActiveLocale());
		if (isMobifone && isVietnam) {
			return String.format(AppUtils.getStringResource(ResourceIds.install_and_use_text),
					data, AppUtils.getStringResource(ResourceIds.app));
		} else {
			return String.format(AppUtils.getStringResource(ResourceIds.install_and_use_text),
					AppUtils.getStringResource(ResourceIds.app), data);
		}
	}

	/**
	 * Stores the visible range in static SdkConfig fields read by every adapter's bind, then
	 * recounts the in-app offers that fit on screen, which sets where the animation cycle wraps.
	 */
	@Override
	public void updateSelection(int firstVisiblePosition, int lastVisiblePosition, int[] cardHeightArr) {
		SdkConfig.firstVisiblePosition = firstVisiblePosition;
        SdkConfig.lastVisiblePosition = lastVisiblePosition;
        SdkConfig.visibleInAppOfferCount = countSponsoredInRange(SdkConfig.firstVisiblePosition, SdkConfig.lastVisiblePosition, cardHeightArr);
	}

	@Override
	public void setCampaigns(List<Campaign> offers) {
		// Stores the reference only and does not notify; refresh or another notify call is needed
		// before the list redraws with it.
		this.offers = offers;
	}

	/**
	 * Same effect as showOption: both store into the single callback field.
	 */
	@Override
	public void showDetail(OfferCallback callback) {
		this.callback = callback;
	}

	/**
	 * Unlimited campaigns, with usage limit -1, get the short usage text in initial caps; all
	 * others show it unchanged.
	 */
	private String getOfferTitle(Campaign campaign) {
		String title;

		if (campaign.getUsageLimit() == -1) {
			title = TextFormatter.format(campaign.getUsageTextShort(),
					TextFormatter.CaseType.INITAL_CAPS_CASE);
		} else {
			title = campaign.getUsageTextShort();
		}
        return title;
    }

	private void dismissItem(int campaignId) {
		// Reports the campaign as clicked to SearchEventTracker; nothing is removed from the list.
		SearchEventTracker.getInstance().onCampaignClicked(campaignId);
	}

	private void trackInstallClick(int campaignId, SponsorshipType type) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The campaign id is sent as a string; the reward type is added only when a type is given.
		params.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(campaignId));

		if (type != null) {
			params.put(MetricsTracker.EventField.rewardType.toString(), type.toString());
		}

		analytics.trackEvent(MetricsTracker.EventType.REWARD_INSTALL_BUTTON_CLICK, params);
	}

	/**
	 * Counts in-app offers from start to end while subtracting each card's height plus a bottom
	 * gap from the available height, stopping at the first position where the height runs out. For
	 * example, with 1000 px available, cards of 400 px and a 14 px gap, the remaining height goes
	 * 586, 172, then -242, so only the first three positions are counted.
	 */
	private int countSponsoredInRange(int start, int end, int[] cardHeightArr) {
		// The starting height comes from getAvailableHeight, given the count reported by the
		// second AppUtils class.
		int subtractVal = getAvailableHeight(sdk.common.ui.util.AppUtils.getCount());
		int bottom =  context.getResources().getDimensionPixelSize(R.dimen.dp_size_7);
		int index = 0;
		int count = 0;
		for (int i = start; i <= end; i++) {
			if(cardHeightArr!= null) {
				// cardHeightArr needs an entry for every position visited that exists in the list;
				// a null array leaves the height unchanged, so every in-app offer in the range is
				// counted.
				subtractVal = subtractVal - cardHeightArr[index] - bottom;
			}
			if (offers != null && offers.size() > i) {
				Campaign entity = offers.get(i);
				if (entity != null && entity.isInAppOffer()) {
					count++;
				}
				// The array index advances only for positions that exist in the list, so it stays
				// aligned with the cards actually measured.
				index++;
				// The early return counts the card that used up the last of the height, so a
				// partly visible card is included.
				if (subtractVal<=0) {
					return count;
				}
			}
		}
        return count;
	}

	/**
	 * Estimates the pixel height left for the list: the screen height minus the action bar,
	 * featured container and list margins, plus the tab bar when any of the four offer groups
	 * exists, minus the count passed in.
	 */
	protected int getAvailableHeight(int count) {
		int height;
		int margin = 0;
		Resources resources;

		if (context != null) {
			resources = context.getResources();
			int screenHeight = resources.getDisplayMetrics().heightPixels;

			// The tab container height is subtracted only when the manager reports current-tab,
			// pending-reward, sponsored or active offers.
			if(offerManager.hasCurrentTab() || offerManager.hasPendingRewards() || offerManager.hasSponsoredOffers() || offerManager.hasActiveOffers()) {
				margin = resources.getDimensionPixelSize(R.dimen.home_action_bar_height)
						+ resources.getDimensionPixelSize(R.dimen.featured_container_height)
						+ resources.getDimensionPixelSize(R.dimen.tab_container_height)
						+ resources.getDimensionPixelSize(R.dimen.recycler_view_margin_bottom_top);
			}else {
				margin = resources.getDimensionPixelSize(R.dimen.home_action_bar_height)
						+ resources.getDimensionPixelSize(R.dimen.featured_container_height)
						+ resources.getDimensionPixelSize(R.dimen.recycler_view_margin_bottom_top);
			}
			// For example, a 1920 px screen with 600 px of margins and a count of 0 gives 1320 px.
			height = screenHeight - margin + (-count);

			// A stateCode of 1 also subtracts the counter container's height.
			if (SdkConfig.stateCode == 1) {
				
				height = screenHeight - (margin + resources.getDimensionPixelSize(R.dimen.counter_container_height))
						+ (-count);
			}

		} else {
			// Without a context the estimate falls back to a fixed 280 px.
			height = 280;
		}

        return height;
    }

	/**
	 * Checks run in order: limit reached gives a grey, disabled "expired" button; pending gives
	 * open or install depending on whether the app is installed; completed gives a grey
	 * "completed" button; anything else, a null campaign included, gets an enabled install button.
	 */
	private void styleRewardButton(Button button, Campaign campaign) {
		if (campaign != null && (campaign.isUsageLimitReached())) {
			button.setEnabled(false);
			button.setAlpha(1f);
			button.setBackgroundResource(DrawableIds.shape_rounded_corner_gray);
			button.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.expired_button_gray_text), TextFormatter.CaseType.INITAL_CAPS_CASE));
		} else if (campaign != null && campaign.isPending()){
           if (AppUtils.isAppInstalled(activity, campaign.getFirstContent().getPackageName())){
           	button.setBackgroundResource(DrawableIds.shape_rounded_corner_green);
           	button.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.open), TextFormatter.CaseType.INITAL_CAPS_CASE));
           }else {
           	button.setBackgroundResource(DrawableIds.rounded_bg);
           	button.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.install_text), TextFormatter.CaseType.INITAL_CAPS_CASE));
           }
			button.setEnabled(true);
		}else if (campaign != null && campaign.isCompleted()) {
			button.setEnabled(false);
			button.setAlpha(1f);
			button.setBackgroundResource(DrawableIds.shape_rounded_corner_gray);
			button.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.completed),
					TextFormatter.CaseType.INITAL_CAPS_CASE));
        }else{
			button.setEnabled(true);
			button.setBackgroundResource(DrawableIds.rounded_bg);
			button.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.install_text), TextFormatter.CaseType.INITAL_CAPS_CASE));
        }
    }

    private void bindUsageInfo(ActiveOfferViewHolder holder, Campaign campaign, int position) {
        // Usage text is black on every path through this helper.
        holder.dateAndDataUsedTv.setTextColor(activity.getResources().getColor(R.color.black));
        // For example, 250 used out of a limit of 1000 gives 25; a limit of 0 gives 0, and a limit
        // of -1 gives a negative value whose bar is then hidden.
        int percentage = (int) ((campaign.getUsageLimit() != 0) ? (campaign.getTotalUsage() * 100 / campaign
                .getUsageLimit()) : 0);


        holder.usesStatisticContainer.setTag(position);
        holder.usesStatisticContainer.setVisibility(View.VISIBLE);

        // The bar's maximum is set to 100, so the percentage maps onto it directly.
        setBarProgress(holder.appUsageProgressBar, percentage);

        DataUnitConverter.FormattedSize formatBytes = DataUnitConverter.formatBytes(
                campaign.getTotalUsage(),
                AppUtils.getStringResource(ResourceIds.space),
                true, false,
                TextFormatter.CaseType.NO_FORMATTING);

        String usage = null;
        // Unlimited campaigns read as used bytes over the "unlimited" string; limited ones use the
        // short usage text.
        if (campaign.getUsageLimit() == -1)
            usage = formatBytes.getText() + "/" + this.resources.getString(ResourceIds.unlimited);
        else
            usage = formatBytes.getText() + "/" + campaign.getUsageTextShort();


        holder.usesStatisticText.setText(usage);
        // For unlimited campaigns the bar is hidden and only the text remains.
        if (campaign.getUsageLimit() == -1) {
            holder.appUsageProgressBar.setVisibility(View.GONE);
            holder.usesStatisticText.setText(usage);
        }
    }

    /**
     * In-app offers are styled by subscription state: paused, active with one or several apps, or
     * not subscribed. Others are styled by usage tracking, then by limit reached, and finally fall
     * back to the orange active text.
     */
    private void styleOfferButton(Button btn, Campaign campaign) {
        if ((campaign != null && campaign.isInAppOffer())) {
            btn.setEnabled(true);
            btn.setAlpha(1f);
            if (campaign.isSubscribed()) {
							// A paused subscription gives a grey, disabled "paused" button.
							if (campaign.isPaused()){
								btn.setEnabled(false);
									btn.setBackgroundResource(DrawableIds.shape_rounded_corner_gray);
									btn.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.paused), TextFormatter.CaseType.INITAL_CAPS_CASE));
							}else{
                btn.setEnabled(true);
							// The background depends on whether the manager is ready: grey when it
							// is, green otherwise. The single-app branch below then replaces it
							// with its own background.
							if (offerManager.isReady()) {
								btn.setBackgroundResource(
										DrawableIds.shape_rounded_corner_gray);
								} else {
									btn.setBackgroundResource(
										DrawableIds.shape_rounded_corner_green);
                            }

							// Several content items give a "choose app" label, upper-cased under
							// the isMyData flag and initial caps otherwise.
							if (campaign.getContentItems() != null
									&& campaign.getContentItems().size() > 1) {

								btn.setText(TextFormatter.format(AppUtils
												.getStringResource(ResourceIds.choose_app_txt),
										BrandConfig.isMyData() ? TextFormatter.CaseType.UPPER_CASE
												: TextFormatter.CaseType.INITAL_CAPS_CASE));
							} else {
									// A single app reads install on the install background when
									// missing, and open on the green shape when installed.
									if (!AppUtils.isAppInstalled(context,
											campaign.getFirstContent().getPackageName())) {
											btn.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.install_text), TextFormatter.CaseType.INITAL_CAPS_CASE));
											btn.setBackgroundResource(DrawableIds.rounded_bg);
										} else {
											btn.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.open), TextFormatter.CaseType.INITAL_CAPS_CASE));
									btn.setBackgroundResource(
											DrawableIds.shape_rounded_corner_green);
                            }
                        }
                        }
							} else {
                        // An unsubscribed in-app offer only gets the buy-now text; its enabled
                        // state and alpha were set above and its background is left as it was.
                        btn.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.text_subscription_intro_buy_now), TextFormatter.CaseType.INITAL_CAPS_CASE));
                    }
            } else if (campaign != null && campaign.isUsageTracked()) {
						btn.setEnabled(true);
						btn.setAlpha(1f);
						// Usage-tracked campaigns read install only for non-web offers whose app
						// is missing; web offers and installed apps read open.
						if ((!campaign.isWebOffer() && !AppUtils.isAppInstalled(context, campaign.getFirstContent().getPackageName()))) {
									btn.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.install_text), TextFormatter.CaseType.INITAL_CAPS_CASE));
									btn.setBackgroundResource(DrawableIds.rounded_bg);
								} else {
									btn.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.open), TextFormatter.CaseType.INITAL_CAPS_CASE));
									btn.setBackgroundResource(DrawableIds.shape_rounded_corner_green);
								}
            } else if (campaign != null && campaign.isUsageLimitReached()) {
                // A reached limit gives a grey, disabled "expired" button.
                btn.setEnabled(false);
                btn.setBackgroundResource(DrawableIds.shape_rounded_corner_gray);
                btn.setAlpha(1f);
								btn.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.expired_button_gray_text), TextFormatter.CaseType.INITAL_CAPS_CASE));
            } else {
                // Every other campaign, a null one included, gets an enabled button with the
                // orange active text.
                btn.setEnabled(true);
                btn.setBackgroundResource(DrawableIds.rounded_bg);
                btn.setAlpha(1f);
								btn.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.active_button_orange_text), TextFormatter.CaseType.INITAL_CAPS_CASE));
            }
    }

	private void setBarProgress(ProgressBar bar, int progress) {
		// A maximum of 100 lets callers pass a percentage; ProgressBar clamps values above its
		// maximum.
		bar.setMax(100);
		bar.setProgress(progress);
	}

	/**
	 * Shows txt2 while sizing both spans by txt. The number typeface covers highlight.length() to
	 * txt.length(), and the colour covers 0 to txt.length(): white when isNumber is true, orange
	 * otherwise. txt2 must be at least as long as txt, or setSpan throws
	 * IndexOutOfBoundsException.
	 */
	private void setHighlightedText(String txt, String txt2, TextView view, String highlight,
									boolean isNumber) {
		Spannable highlightText = new SpannableString(txt2);
		// For example, with txt of length 15 and an empty highlight, the number typeface covers
		// characters 0 to 15 of txt2; with a 7-character highlight it covers 7 to 15, so the
		// highlighted first line keeps the normal typeface.
		highlightText
				.setSpan(new CustomTypefaceSpan("", NetworkUtils.numberTypeface), highlight.length(), txt.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		highlightText
				.setSpan(new ForegroundColorSpan(AppUtils.getColor2(isNumber ? R.color.white : R.color.orange)), 0, txt
						.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		view.setText(highlightText);
	}

	/**
	 * The four-argument form always colours orange.
	 */
	private void setHighlightedText(String txt, String txt2, TextView view, String highlight) {
		setHighlightedText(txt, txt2, view, highlight, false);
	}

	private void launchAppFromOffer(String packageName, int campaignId,int appId) {
		// Nothing is recorded unless the package is installed.
		if (sdk.common.ui.util.AppUtils.isPackageInstalled(packageName, activity)) {
			// The IS_IN_PROGRESS secondary flag is set before the events are sent.
			AppUtils.AppFlag.IS_IN_PROGRESS.setSecondaryFlag(true);
			Map<String, Object> properties = new HashMap<String, Object>();
			Map<String, Object> freewayProperties = new HashMap<String, Object>();
			properties.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(campaignId));
			properties.put(MetricsTracker.EventField.appId.toString(), String.valueOf(appId));
			properties.put(MetricsTracker.EventField.packageName.toString(), packageName);
			// putAll runs before the remove, so only the map sent to the first target drops the
			// package name while the second keeps all three fields.
			freewayProperties.putAll(properties);
			// remove packageName
			properties.remove(MetricsTracker.EventField.packageName.toString());

			MetricsTracker analyticsForDispatch = Injector.get(MetricsTracker.class);
			// The same event type is sent to both EventTarget destinations with different property
			// maps.
			analyticsForDispatch.trackEvent(MetricsTracker.EventType.APP_LAUNCH_FROM_WITHIN_APP, properties, EventTarget.Freeway);
			analyticsForDispatch.trackEvent(MetricsTracker.EventType.APP_LAUNCH_FROM_WITHIN_APP, freewayProperties, EventTarget.CleverTap);
			// The flags are set after the events: the system-dialog continue flag is cleared and
			// the internal-launch flag raised, for whatever code reads them next.
			AppUtils.AppFlag.IS_SYSTEM_DIALOG_CONTINUE.setFlagValue(false);
			AppUtils.AppFlag.IS_APP_INTERNAL_LAUNCH.setFlagValue(true);
		}
	}

	/**
	 * Returns a gap in pixels chosen by how many content items the campaign has, and stores it in
	 * itemSpacing for onDismiss. Each dp value becomes pixels by density plus 0.5 and
	 * truncation. For example, 113 dp at density 2 gives (int) 226.5 = 226. Items with one or no
	 * content, and span changes not listed below, give 0.
	 */
	public int calculateItemSpacing(Campaign campaign, int currentSpan, int orientation, int previousSpan) {
		// The density converts dp to pixels; every table value is rounded by adding 0.5 and
		// truncating.
		float scale = context.getResources().getDisplayMetrics().density;
		// Reset first so every case not matched below returns 0.
		itemSpacing= 0;
		// Portrait or undefined orientation with the span pairs current 2 or 3 and previous 1 or 2
		// uses the 223, 168, 113 and 58 dp table.
		if ((orientation == Configuration.ORIENTATION_UNDEFINED || orientation == Configuration.ORIENTATION_PORTRAIT)
				&& (currentSpan == 3 || currentSpan == 2) && (previousSpan == 2 || previousSpan == 1)) {
			if (campaign.getContentItems().size() > 18) {
				itemSpacing = (int) (223 * scale + 0.5f);
			} else if (campaign.getContentItems().size() > 12) {
				itemSpacing = (int) (168 * scale + 0.5f);
			} else if (campaign.getContentItems().size() > 6) {
				itemSpacing = (int) (113 * scale + 0.5f);
			} else if (campaign.getContentItems().size() > 1) {
				itemSpacing = (int) (58 * scale + 0.5f);
			}
		} else {

			// Outside that case, equal spans use the 215, 160, 105 and 50 dp table, a span grown
			// by one uses 165, 110, 55 and 0 dp, and any other change keeps 0.
			if (currentSpan == previousSpan) {
				// For example, equal spans, 20 content items and density 3 give (int) (215 * 3 +
				// 0.5) = 645 px.
				if (campaign.getContentItems().size() > 18) {
					itemSpacing = (int) (215 * scale + 0.5f);
				} else if (campaign.getContentItems().size() > 12) {
					itemSpacing = (int) (160 * scale + 0.5f);
				} else if (campaign.getContentItems().size() > 6) {
					itemSpacing = (int) (105 * scale + 0.5f);
				} else if (campaign.getContentItems().size() > 1) {
					itemSpacing = (int) (50 * scale + 0.5f);
				}
			} else if (currentSpan - 1 == previousSpan) {
				if (campaign.getContentItems().size() > 18) {
					itemSpacing = (int) (165 * scale + 0.5f);
				} else if (campaign.getContentItems().size() > 12) {
					itemSpacing = (int) (110 * scale + 0.5f);
				} else if (campaign.getContentItems().size() > 6) {
					itemSpacing = (int) (55 * scale + 0.5f);
				} else if (campaign.getContentItems().size() > 1) {
					// 0 * scale + 0.5 truncates to 0, so 2 to 6 items also give 0 in this table.
					itemSpacing = (int) (0 * scale + 0.5f);
				}
			}
		}
		return itemSpacing;
	}


	/**
	 * Inflates the tooltip layout, fills its grid with the campaign's content icons, caps the grid
	 * height, and shows the tooltip below the anchor.
	 */
	public void showOfferTooltip(View anchor, Context context, Campaign campaign, int position,
								 boolean isLandscape) {
		View tooltipContentView = LayoutInflater.from(context).inflate(
				R.layout.tool_tip_with_open_button_icon, null);

		// The grid is six columns wide, the column count limitRecyclerHeight's 24-item threshold
		// is measured against.
		GridLayoutManager layoutManager = new GridLayoutManager(context, 6);
		RecyclerView rv = (RecyclerView) tooltipContentView.findViewById(R.id.recyclerView);
				rv.setLayoutManager(layoutManager);
				// The tooltip's adapter gets the campaign and this adapter.
				rv.setAdapter(new TooltipAdapter(context, campaign, this));

				// Must run after setAdapter, since the height cap reads the adapter's item count.
				limitRecyclerHeight(rv);

		// In landscape the tooltip is placed by screen coordinates 4 px below the anchor. It
		// reports dismissal back to this adapter, and showingTooltip is set so onDismiss can
		// pass that state on.
		if (isLandscape) {
			showingTooltip = true;
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			// The tooltip's offset is the anchor's bottom edge on screen plus a 4 px gap.
			location[1] += anchor.getHeight() + 4;

			Tooltip tooltip = new Tooltip(context);
			tooltip.setContentView(tooltipContentView);
			tooltip.setBackgroundColor(
					context.getResources().getColor(android.R.color.transparent));
			tooltip.setOffset(location);
			tooltip.setDirection(Tooltip.BOTTOM);
			tooltip.setOnDismissListener(this);
					tooltip.setFullWidth(false);
					tooltip.setOutsideBackgroundColor(
							context.getResources().getColor(android.R.color.transparent));
			tooltip.show();
		} else {
			// Portrait anchors the tooltip to the view and dismisses it on an outside touch; no
			// dismiss listener is set in this branch.
			showingTooltip = false;
			Tooltip tooltip = new Tooltip(context);
			tooltip.setContentView(tooltipContentView);
			tooltip.setBackgroundColor(
					context.getResources().getColor(android.R.color.transparent));
			tooltip.anchorTo(anchor);
			tooltip.setDirection(Tooltip.BOTTOM);
			tooltip.setTouchOutsideDismiss(true);
					tooltip.setFullWidth(false);
					tooltip.setOutsideBackgroundColor(
							context.getResources().getColor(android.R.color.transparent));
			tooltip.show();
				}
		}

	/**
	 * Dismisses through a new Tooltip instance, then reports the selected position, the landscape
	 * flag, the index of the last eligible campaign and the last item spacing to the callback when
	 * one is set.
	 */
	@Override
	public void onDismiss() {
		new Tooltip(context).dismissIfShowing();
		if (callback != null) {
			// The eligible count minus 1 is the last index; with no eligible campaigns the value
			// sent is -1.
			this.callback.onOfferItemUpdated(selectedPosition, showingTooltip,
					offerManager.getEligibleCampaigns().size() - 1, itemSpacing);
		}

	}

	 /**
	  * More than 24 items, which is more than four rows of six, caps the grid at 195 dp. For
	  * example, at density 2 that is (int) 390.5 = 390 px. Smaller grids keep their layout height.
	  */
	 public void limitRecyclerHeight(RecyclerView recyclerView){
				 if (recyclerView.getAdapter().getItemCount() > 24) {
					 int heightInPx = (int) (context.getResources().getDisplayMetrics().density * 195 + 0.5f);

					 // The existing layout params are changed and set back so the view picks up
					 // the new height.
					 ViewGroup.LayoutParams p = recyclerView.getLayoutParams();
			         p.height = heightInPx;
			         recyclerView.setLayoutParams(p);
				 }
			}

	@Override
	public void onIconClick(int position, Campaign item) {
		// Only an upper bound is checked against the content list before the offer is opened.
		if (position < item.getContentItems().size()) {
			openOffer(item, position);
		}
	}

			

	/**
	 * Web offers open WebViewOfferActivity and return. Other offers either hand off to the
	 * activity's VPN failure path or try to launch the chosen content app, depending on the
	 * permission check, the VPN state and the package name.
	 */
	public void openOffer(Campaign campaign, int position) {
				if (campaign.isWebOffer()) {
					Intent intent = new Intent(activity, WebViewOfferActivity.class);
					// The extras carry the tab name and the campaign id.
					intent.putExtra("from", listType.toString());
					intent.putExtra("campaignId", campaign.getId());
					activity.startActivity(intent);
					return;
		}

			// A true result calls onVpnFailed on the activity, which must then be a
			// VpnBaseActivity for the cast to succeed.
			boolean showDialog = UsageAccessDialog.checkPermission(activity);
			if (showDialog) {
				((VpnBaseActivity) activity).onVpnFailed();
            } else {
				// The content at the tapped position; a null item leaves the package name empty,
				// which leads to the generic error toast further down.
				Content content = campaign.getContentItems().get(position);
						String packageName = "";
						String label = "";
						if(content!=null) {
							packageName = content.getPackageName();
							label = content.getName();
						}
                String msg = null;
                // The message names the app label and differs for unlimited campaigns; it is shown
                // only when the app cannot be opened yet.
                if (campaign.getUsageLimit() == -1) {
                    msg = String.format(activity.getResources().getString(ResourceIds.active_offer_toast_msg_overpass),
                            label);
                } else {
                    msg = String.format(activity.getResources().getString(ResourceIds.active_offer_toast_msg),
                            label);
						}

				// An empty package name goes to the generic validation-error toast, so content is
				// non-null whenever its id is read below.
				if (!packageName.equalsIgnoreCase("")) {
					boolean openApp = false;
					// The app may open when the VPN is connected or the auto-connect preference is
					// on; otherwise the prepared message is shown instead.
					if ((VpnBase.getVpnState() == VpnState.CONNECTED)
							||(settings.getBooleanValue(PreferenceHelper.PrefKey.AUTO_CONNECT_VPN,true))) {
						openApp = true;
					}
					if (openApp) {
                                // The roaming toast appears only for users not eligible for
                                // sponsorship while on mobile data in roaming. The launch goes
                                // ahead either way.
                                if(!Injector.get(FreewaySDKManager.class).isEligibleForSponsorship()
                                        && ConnectivityUtil.isConnected()
                                        && ConnectivityUtil.getNetworkState(activity).isMobile()
                                        && ConnectivityUtil.getNetworkState(activity).isRoaming()) {
                                    showRoamingToast();
                                }

						// The launch is recorded first, then the app is opened or its store page
						// shown, with the campaign id and stored user id passed along.
						launchAppFromOffer(packageName, campaign.getId(), content.getId());
						sdk.common.ui.util.AppUtils.launchOrOpenStore(packageName, activity, true, String.valueOf(campaign.getId()), settings.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true));
                    } else {
                        AppUtils.showToast(msg, Toast.LENGTH_SHORT, false);
                    }

                }else{
					AppUtils.showToastResource(ResourceIds.other_issue_in_validating_offer, Toast.LENGTH_SHORT,false);
		}
	}

	}

	private void setSponsoredLink(View tv, String url) {
        // The URL travels with the view as a tag under the sponsored_url key; the listener is
        // given only the adapter.
        tv.setTag(R.id.sponsored_url, url);
        tv.setOnClickListener(new SponsoredUrlClickListener2(this));
    }

	private void setUnderlinedText(String url, String text, TextView userNameText) {
		// An empty URL shows the plain text; otherwise the whole text is underlined.
		if (TextUtils.isEmpty(url)) {
			userNameText.setText(text);
				} else {
			SpannableString content = new SpannableString(text);
			content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
					userNameText.setText(content);
				}

			}

	/**
	 * Required by the interface; nothing happens on a result.
	 */
	@Override
	public void onResult(String tag) {
	}

	/**
	 * Holds the views of one history row, looked up once when the holder is created.
	 */
	public class HistoryViewHolder extends RecyclerView.ViewHolder {
		private TextView appNameTv;
		public TextView headingTv;
	    private TextView dateTv;
	    private RelativeLayout appNameContainer;
	    private TextView planTv;
	    private TextView pendingStatusTv;
		private ImageView infoImage;
		private View dividerLine;

		public HistoryViewHolder(View view){
			super(view);
			infoImage = (ImageView) view.findViewById(R.id.info_image);
			headingTv = (TextView) view.findViewById(R.id.tv_heading);
			appNameTv = (TextView) view.findViewById(R.id.tv_app_name);
			dateTv = (TextView) view.findViewById(R.id.tv_date);
			planTv = (TextView) view.findViewById(R.id.tv_plan);
			pendingStatusTv = (TextView) view.findViewById(R.id.tv_pending_status);
			appNameContainer = (RelativeLayout) view.findViewById(R.id.app_name_container);
			dividerLine = view.findViewById(R.id.view_dividerline);
	    }
	}

	/**
	 * Holds the views of one sponsored reward card, looked up once at creation; the bind code
	 * reaches them as public fields.
	 */
	public class SponsoredRewardViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout sponsoredRewardLayout;
		public LinearLayout rewardProgressBarContainer;
		public RelativeLayout offerProgressBarContainer;
		public TextView offerNameTv;
		public TextView offerDescTv;
		public ProgressBar offerProgressBar;
		public ProgressBar rewardProgressBar;
		public TextView usedTv;
		public Button openForSponsoredReward;
		public Button rewardOpenBtn;
		public ImageButton rewardClaimOfferBtn;
		public RelativeLayout rewardBtnContainer;
		public TextView rewardEarnedExpiryTv;
		public TextView rewardUsageExpiryTv;
		public TextView statusTv;
		public LinearLayout rewardContainer;
		public View cardDivider;
		public TextView progressStatusTv;
		public TextView claimedOnTv;
		public TextView redeemOfferText;
		public TextView rewardAppAction;
		public AnimatedImageView appIconAnim;
		public TextView rewardAppName;
		public ImageView rewardAppIcon;
		public TextView rewardAppRemainingAction;

		public SponsoredRewardViewHolder(View view){
			super(view);
			sponsoredRewardLayout = (LinearLayout) view.findViewById(R.id.sponsored_reward_layout);
			rewardProgressBarContainer = (LinearLayout) view.findViewById(R.id.reward_progress_bar_container);
			offerProgressBarContainer = (RelativeLayout) view.findViewById(R.id.offer_progress_bar_container);
			offerNameTv = (TextView) view.findViewById(R.id.offer_name_tv);
			offerDescTv = (TextView) view.findViewById(R.id.offer_desc_tv);
			offerProgressBar = (ProgressBar) view.findViewById(R.id.offer_progress_bar);
			rewardProgressBar = (ProgressBar) view.findViewById(R.id.reward_progressbar);
			usedTv = (TextView) view.findViewById(R.id.used_tv);
			openForSponsoredReward = (Button) view.findViewById(R.id.openForSponsoredReward);
			rewardOpenBtn = (Button) view.findViewById(R.id.reward_open_btn);
			rewardClaimOfferBtn = (ImageButton) view.findViewById(R.id.reward_claim_offer_btn);
			rewardBtnContainer = (RelativeLayout) view.findViewById(R.id.reward_btn_container_rl);
			rewardEarnedExpiryTv = (TextView) view.findViewById(R.id.reward_earned_expiry_tv);
			rewardUsageExpiryTv = (TextView) view.findViewById(R.id.reward_Usage_expiry_tv);
			statusTv = (TextView) view.findViewById(R.id.status_tv);
			rewardContainer = (LinearLayout) view.findViewById(R.id.reward_container);
			cardDivider = view.findViewById(R.id.card_divider);
			progressStatusTv = (TextView) view.findViewById(R.id.progress_status_tv);
			claimedOnTv = (TextView) view.findViewById(R.id.claimed_on_tv);
			redeemOfferText = (TextView) view.findViewById(R.id.redeem_offer_text);
			rewardAppAction = (TextView) view.findViewById(R.id.reward_app_action);
			rewardAppName = (TextView) view.findViewById(R.id.reward_app_name);
			rewardAppRemainingAction = (TextView) view.findViewById(R.id.reward_app_remaining_action);
			rewardAppName = (TextView) view.findViewById(R.id.reward_app_name);
			appIconAnim = (AnimatedImageView) view.findViewById(R.id.app_icon_iv_anim);
			rewardAppIcon = (ImageView) view.findViewById(R.id.reward_app_icon);

		}

	}
	
	/**
	 * Holds the views of one active offer card, looked up once at creation.
	 */
	public class ActiveOfferViewHolder extends RecyclerView.ViewHolder{
				private RelativeLayout activeOffersContainer;
				private View line;
		        private TextView appName;
		        private TextView appCategory;
		        private TextView dateAndDataUsedTv;
	        private TextView activeDurationTv;
	        public TextView genericOfferSponsoredLogoTv;
	        public TextView genericSponsoredByTv;
	        private TextView freeAmountTv1;
	        public TextView expiryTv;
	        private TextView usedText;
		        private TextView usesStatisticText;
		        private TextView activeUnlimitedUse;
				private TextView specialMsgTv;
		        private ProgressBar appUsageProgressBar;
				private Button claimAndInstall;
				public TextView sponsoredByTv;
				private Button openForSponsoredOffer;
				private Button claimAndInstallWithoutSponsor;
				private Button activeSubscriptionBtn;

				public ImageView offerSponsoredLogo;
				private ImageView image1;
				public ImageView informationLogo;
				private ImageView activeOverpassIcon;
				public TextView offerSponsoredLogoTv;
					private RelativeLayout activeParentSubscriptionRl;
				private RelativeLayout usageStatsAndInfoContainer;
		        private RelativeLayout rightRll;
		        private AnimatedImageView image;
		        private LinearLayout llSponsoredBy;
	        private LinearLayout usesStatisticContainer;
	        private LinearLayout genericSponserByContainer;
	        public ImageView genericOfferSponsoredLogo;
	        private TextView freeAmountTv;
	    
	    public ActiveOfferViewHolder(View view){
	    	 super(view);
	    	 appName = (TextView)view.findViewById(R.id.app_name);
	    	 appCategory =  (TextView)view.findViewById(R.id.app_category);
	    	 image = (AnimatedImageView)view.findViewById(R.id.image);
			 image1 = (ImageView) view.findViewById(R.id.image1);
			 dateAndDataUsedTv = (TextView)view.findViewById(R.id.date_and_data_used_tv);
		     activeOffersContainer = (RelativeLayout)view.findViewById(R.id.active_offers_container);
		     usedText = (TextView)view.findViewById(R.id.used_text);
		     appUsageProgressBar = (ProgressBar)view.findViewById(R.id.app_usage_progressbar);
		     usesStatisticText = (TextView)view.findViewById(R.id.uses_statistic_text);
		     claimAndInstall = (Button) view.findViewById(R.id.claimAndInstall);
			 openForSponsoredOffer = (Button) view.findViewById(R.id.openForSponsoredOffer);
			 claimAndInstallWithoutSponsor = (Button) view.findViewById(R.id.claimAndInstall_without_sponsor);
			 activeSubscriptionBtn = (Button) view.findViewById(R.id.active_subscription_btn);
		     rightRll = (RelativeLayout)view.findViewById(R.id.right_rll);
				usageStatsAndInfoContainer = (RelativeLayout) view.findViewById(R.id.usage_stats_and_info_container);
	    	 activeUnlimitedUse = (TextView)view.findViewById(R.id.active_unlimited_use);
				specialMsgTv = (TextView) view.findViewById(R.id.special_msg_tv);
	    	 line = view.findViewById(R.id.line);
	    	 activeOverpassIcon = (ImageView) view.findViewById(R.id.active_overpass_icon);
	    	 activeDurationTv = (TextView)view.findViewById(R.id.active_duration_tv);
				genericOfferSponsoredLogo = (ImageView) view.findViewById(R.id.generic_offer_sponsoredlogo_iv);
				genericSponsoredByTv = (TextView) view.findViewById(R.id.generic_sponsoredby_tv);
				genericSponserByContainer = (LinearLayout) view.findViewById(R.id.generic_sponser_by_container);
				genericOfferSponsoredLogoTv = (TextView) view.findViewById(R.id.generic_offer_sponsoredlogo_tv);
				freeAmountTv = (TextView) view.findViewById(R.id.free_amount_tv);
				expiryTv = (TextView) view.findViewById(R.id.expiry_tv);
				activeParentSubscriptionRl = (RelativeLayout) view.findViewById(R.id.active_parent_subscription_rl);
				freeAmountTv1 = (TextView) view.findViewById(R.id.free_amount_tv1);

		     usesStatisticContainer = (LinearLayout) view.findViewById(R.id.uses_statistic_container);
		     llSponsoredBy = (LinearLayout) view.findViewById(R.id.ll_sponsoredby);
		     offerSponsoredLogoTv = (TextView) view.findViewById(R.id.offer_sponsoredlogo_tv);
		     sponsoredByTv = (TextView) view.findViewById(R.id.sponsoredby_tv);
		     informationLogo = (ImageView) view.findViewById(R.id.information_logo_iv);
		     offerSponsoredLogo = (ImageView) view.findViewById(R.id.offer_sponsoredlogo_iv);
	     }
	}

	/**
	 * Holds the views of one offer card, plus the default backgrounds of two buttons captured so
	 * binding can restore them after grey states.
	 */
	public class OfferViewHolder extends RecyclerView.ViewHolder {


		public TextView offerTitleButton;
		public Button offerTitleMiddleButton;
		public Button openForSponsoredOffer;
		public Button claimBtnForUnlimitedOffer;
		public ImageView offerSponsoredLogo;
		public ImageButton otherSubscriptionBtn;
		public TextView otherSubscriptionTxtBtn;
		public TextView sponsoredByTv;
		public TextView offerSponsoredLogoTv;
		public TextView genericSponsoredByTv;
		public TextView genericOfferSponsoredLogoTv;
		public ImageView genericOfferSponsoredLogo;
		private TextView startdateTv;
		private AnimatedImageView image;
		private ImageView image1;
		private TextView appName;
		private TextView appCategory;
		private TextView otherUnlimitedUse;
		private TextView freeAmountTv;
		private TextView otherSpecialMsgTv;
		private TextView liveFromSubscriptionTv;
		private TextView otherDurationTv;
		private LinearLayout llSponsoredBy;
		private RelativeLayout offersContainer;
		private RelativeLayout otherParentSubscriptionRl;
		private RelativeLayout rightRll;
		private LinearLayout genericSponserByContainer;
		private View line;
		private TextView freeAmountTv1;
		private LinearLayout webviewLayout;
		private TextView webviewOpenTv;
		private TextView getDataFreeText;
		private ImageView webviewLinkIcon;
		/**
		 * Default background of the middle title button, put back for campaigns that are not
		 * hidden.
		 */
		private Drawable titleMiddleDefaultBg;
		/**
		 * Default background of the open button, put back before the date block may grey it out.
		 */
		private Drawable openDefaultBg;

		public OfferViewHolder(View view) {
			super(view);
			line = view.findViewById(R.id.line);
			offersContainer = (RelativeLayout) view.findViewById(R.id.offers_container);
			offerTitleButton = (Button) view.findViewById(R.id.offer_title_button);
			offerTitleMiddleButton = (Button) view.findViewById(R.id.offer_title_middle_button);
			openForSponsoredOffer = (Button) view.findViewById(R.id.openForSponsoredOffer);
			claimBtnForUnlimitedOffer = (Button) view.findViewById(R.id.claim_btn_for_unlimited_offer);
			startdateTv = (TextView) view.findViewById(R.id.startdate_tv);
			image = (AnimatedImageView) view.findViewById(R.id.image);
			image1 = (ImageView) view.findViewById(R.id.image1);
			appName = (TextView) view.findViewById(R.id.app_name);
			appCategory = (TextView) view.findViewById(R.id.app_category);
			offerSponsoredLogo = (ImageView) view.findViewById(R.id.offer_sponsoredlogo_iv);
			sponsoredByTv = (TextView) view.findViewById(R.id.sponsoredby_tv);
			llSponsoredBy = (LinearLayout) view.findViewById(R.id.ll_sponsoredby);
			offerSponsoredLogoTv = (TextView) view.findViewById(R.id.offer_sponsoredlogo_tv);
			otherParentSubscriptionRl = (RelativeLayout) view.findViewById(R.id.other_parent_subscription_rl);
			otherUnlimitedUse = (TextView) view.findViewById(R.id.other_unlimited_use);
			otherSubscriptionBtn = (ImageButton) view.findViewById(R.id.other_subscription_btn);
			otherSubscriptionTxtBtn = (Button) view.findViewById(R.id.other_subscription_txt_btn);
			otherSpecialMsgTv = (TextView) view.findViewById(R.id.other_special_msg_tv);
			liveFromSubscriptionTv = (TextView) view.findViewById(R.id.live_from_subscription_tv);
			otherDurationTv = (TextView) view.findViewById(R.id.other_duration_tv);
			genericOfferSponsoredLogo = (ImageView) view.findViewById(R.id.generic_offer_sponsoredlogo_iv);
			genericSponsoredByTv = (TextView) view.findViewById(R.id.generic_sponsoredby_tv);
			genericSponserByContainer = (LinearLayout) view.findViewById(R.id.generic_sponser_by_container);
			genericOfferSponsoredLogoTv = (TextView) view.findViewById(R.id.generic_offer_sponsoredlogo_tv);
			rightRll = (RelativeLayout) view.findViewById(R.id.right_rll);
			freeAmountTv = (TextView) view.findViewById(R.id.free_amount_tv);
			freeAmountTv1 = (TextView) view.findViewById(R.id.free_amount_tv1);
			webviewLayout = (LinearLayout) view.findViewById(R.id.webview_layout);
			webviewOpenTv = (TextView) view.findViewById(R.id.webview_open_tv);
			getDataFreeText = (TextView) view.findViewById(R.id.get_data_free_text);
			webviewLinkIcon = (ImageView) view.findViewById(R.id.webview_link_icon);
			// Captured before any bind changes the backgrounds, so the values are the layout's own
			// drawables.
			titleMiddleDefaultBg = offerTitleMiddleButton.getBackground();
			openDefaultBg = openForSponsoredOffer.getBackground();

		}
	}
}
