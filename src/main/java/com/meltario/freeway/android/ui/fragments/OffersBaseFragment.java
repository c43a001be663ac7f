/*
 * Chooses the empty-state text for an offers list, lays out the no-search-results text with a
 * tappable clear word, and sizes the list area from the screen height. getOffersEmptyMessage reads
 * the injected SDK manager, plus the offers and account objects the fragment inherits. It walks a
 * fixed order of eligibility checks and then applies tab-specific overrides. As a side effect it
 * sets emptyStateShown, which subclasses can read after the call. onAttach keeps the host Activity
 * in a field for later use.
 */
package com.meltario.freeway.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import app.binding.Injector;
import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.FreewaySDKManager;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.common.AppSession;
import com.meltario.freewaysdk.android.OperatorType;

public abstract class OffersBaseFragment extends BaseRefreshFragment {
    /**
     * The host is stored only when the context is an Activity; for any other context the field
     * keeps its previous value.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Returns the title when isFeatured is true and the message otherwise. The checks run in this
     * order: the force-eligible flag, country support, a non-sponsored operator without
     * eligibility logic, and whether a mobile data network was ever detected. The HISTORY, ACTIVE
     * and CURRENT tab overrides run last and replace the message only, never the title.
     */
    protected String getOffersEmptyMessage(AppUtils.HomeTab currentTab, boolean isFeatured) {
        FreewaySDKManager freewaySDKManager = Injector.get(FreewaySDKManager.class);

        String genericNoOffer = AppUtils.getStringResource(ResourceIds.no_featured_offer_message);
        String operatorNotSupported;

        String noFeatureMessage;
        String noOfferUpcoming;

        int verizonCode = freewaySDKManager.getVerizonStatusCode();
        // Reset on every call, so the flag only reflects this computation. It is set back to true
        // in just one place: on Wi-Fi, when no mobile network was ever detected and there are no
        // featured offers.
        emptyStateShown = false;

        // When the SDK reports status code 720, one shared text replaces all three
        // operator-dependent messages.
        if (verizonCode == 720) {
            operatorNotSupported =
                    AppUtils.getStringResource(ResourceIds.there_are_no_offers_available_at_this_time_for_verizon_Code);
            noFeatureMessage = operatorNotSupported;
            noOfferUpcoming = operatorNotSupported;
        } else {
            operatorNotSupported = AppUtils.getStringResource(ResourceIds.operator_not_supported_by_freeway);
            // The wording depends on whether offers.isPermissionGranted() is true.
            noFeatureMessage = AppUtils.getStringResource(offers.isPermissionGranted() ?
                    ResourceIds.we_cannot_determine_which_offers_are_available_for_you_unlimited :
                    ResourceIds.we_cannot_determine_which_offers_are_available_for_you);
            noOfferUpcoming = AppUtils.getStringResource(ResourceIds.there_are_no_offers_available_at_this_time_for_upcomming);
        }

        String noFavMessage = AppUtils.getStringResource(ResourceIds.no_fav_offer);
        final boolean hasFeaturedOffers = offers.isAvailableForOperator();

        String returnMessage;
        // The title starts empty and stays empty in the never-detected-WWAN branch. In that branch
        // a call with isFeatured set to true returns "".
        String returnTitle = "";

        // In the force-eligible path the title is the generic no-offer text when offers exist for
        // any operator. Otherwise the title equals the no-offers-at-this-time message.
        if (account.getBooleanValue(PrefKey.IS_APP_FORCE_ELIGIBLE, true)) {
            returnMessage = AppUtils.getStringResource(ResourceIds.there_are_no_offers_available_at_this_time);
            final boolean hasAnyOffers = offers.isAvailableIgnoringOperator();
            returnTitle = returnMessage;
            if (hasAnyOffers) {
                returnTitle = genericNoOffer;
            }
            if (hasAnyOffers && currentTab == AppUtils.HomeTab.MYFAV) {
                returnMessage = noFavMessage;
            } else if (currentTab == AppUtils.HomeTab.UPCOMMING) {
                returnMessage = noOfferUpcoming;
            }
        } else {

            if (account.getBooleanValue(PrefKey.IS_COUNTRY_SUPPORTED, true)) {
                // A non-sponsored operator without eligibility logic gets the not-supported text
                // as both title and message, whatever the tab.
                if (AppUtils.getOperatorType().equalsIgnoreCase(OperatorType.NON_SPONSORED.name()) && !account.getBooleanValue(
                        PrefKey.IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE, true)) {
                    returnMessage = operatorNotSupported;
                    returnTitle = operatorNotSupported;
                } else {
                    if (!account.getBooleanValue(PrefKey.ATLEAST_ONCE_DETECTED_WWAN, true)) {
                        // This branch is taken when no mobile data network was ever detected.
                        // Being on Wi-Fi takes priority over the tab checks below.
                        if (AppUtils.isOnWifi()) {
                            returnMessage = noFeatureMessage;
                            if (!hasFeaturedOffers) {
                                emptyStateShown = true;
                            }
                        } else if (hasFeaturedOffers && currentTab == AppUtils.HomeTab.MYFAV) {
                            returnMessage = noFavMessage;
                        } else if (currentTab == AppUtils.HomeTab.UPCOMMING) {
                            returnMessage = noOfferUpcoming;

                        } else {
                            // Off Wi-Fi and on no special tab, the user sees the
                            // operator-not-supported text.
                            returnMessage = operatorNotSupported;
                        }
                    } else {
                        // This overwrites the value chosen earlier, so the permission-based text
                        // is never used in this branch. A catalog operator id of zero or more,
                        // together with a status code other than 720, gives the generic no-offers
                        // text. Anything else gives the not-supported text.
                        if (account.getInt(PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true) >= 0 && verizonCode != 720) {
                            noFeatureMessage = AppUtils.getStringResource(ResourceIds.there_are_no_offers_available_at_this_time);
                        } else {
                            noFeatureMessage = operatorNotSupported;
                        }

                        returnTitle = noFeatureMessage;
                        if (hasFeaturedOffers) {
                            returnTitle = genericNoOffer;
                        }
                        returnMessage = noFeatureMessage;
                        if (hasFeaturedOffers && currentTab == AppUtils.HomeTab.MYFAV) {
                            returnMessage = noFavMessage;
                        } else if (currentTab == AppUtils.HomeTab.UPCOMMING) {
                            returnMessage = noOfferUpcoming;
                        }
                    }
                }
            } else {
                returnMessage = operatorNotSupported;
                returnTitle = operatorNotSupported;
            }
        }

        // These overrides win over every branch above. ACTIVE only applies when
        // offers.hasDataOffers() is true, and CURRENT only applies while the ACTIVE tab is
        // visible. Example: on the HISTORY tab with isFeatured false, the result is always the
        // no_history text.
        if (currentTab == AppUtils.HomeTab.HISTORY) {
            returnMessage = getString(ResourceIds.no_history);
        } else if (currentTab == AppUtils.HomeTab.ACTIVE && offers.hasDataOffers()) {
            returnMessage = getString(ResourceIds.no_active_offers);
        } else if (currentTab == AppUtils.HomeTab.CURRENT) {
            if (AppUtils.HomeTab.ACTIVE.isVisible()) {
                returnMessage = getString(ResourceIds.no_Current_offers_after_claim_all);
            }
        }

        return isFeatured ? returnTitle : returnMessage;
    }

    /**
     * Builds the no-search-results text with the localized clear word inserted into the format
     * string. It then makes that word tappable through an OfferClickableSpan bound to this
     * fragment.
     */
    protected void showSearchEmptyMessage(final TextView noSearchOffersText) {
        final String searchClearText = getString(ResourceIds.clear);
        final String noSearchOffersTextString = String.format(getString(ResourceIds.no_offer_for_search_message), searchClearText);
        // The span covers the first occurrence of the clear word in the formatted text, from
        // startIndex up to the word's length.
        final int startIndex = noSearchOffersTextString.indexOf(searchClearText);
        final int endIndex = startIndex + searchClearText.length();
        noSearchOffersText.setText(noSearchOffersTextString);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        noSearchOffersText.setMovementMethod(LinkMovementMethod.getInstance());
        // Setting the text with BufferType.SPANNABLE makes getText() return a Spannable, which the
        // cast below relies on.
        noSearchOffersText.setText(noSearchOffersTextString, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) noSearchOffersText.getText();
        ClickableSpan clickableSpan = new OfferClickableSpan(OffersBaseFragment.this);
        spannable.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Returns half of the screen height left below the stacked header views, after subtracting
     * backgroundRemainingHeight.
     */
    protected int computeListHeight(int backgroundRemainingHeight) {
        int result;
        if (getActivity() != null) {
            Resources resources = getActivity().getResources();
            int heightPixels = resources.getDisplayMetrics().heightPixels;
            int viewPagerHeight, topOffsets;
            // A logged-in user has no featured container in the header. A logged-out layout also
            // subtracts featured_container_height.
            if (AppSession.isLoggedIn()) {
                viewPagerHeight = resources.getDimensionPixelSize(R.dimen.home_action_bar_height)
                        + resources.getDimensionPixelSize(R.dimen.my_total_container_height)
                        + resources.getDimensionPixelSize(R.dimen.tab_container_height);
                topOffsets = resources.getDimensionPixelSize(R.dimen.recycler_view_margin_bottom_top);
            } else {
                viewPagerHeight = resources.getDimensionPixelSize(R.dimen.home_action_bar_height)
                        + resources.getDimensionPixelSize(R.dimen.featured_container_height)
                        + resources.getDimensionPixelSize(R.dimen.my_total_container_height)
                        + resources.getDimensionPixelSize(R.dimen.tab_container_height);
                topOffsets = resources.getDimensionPixelSize(R.dimen.recycler_view_margin_bottom_top);
            }
            // Example: 1920 px screen, 600 px of header, 40 px margin and a background value of 80
            // give (1920 - 640 - 80) / 2 = 600. A negative result is possible when the headers
            // exceed the screen.
            result = heightPixels - (viewPagerHeight + topOffsets) + (-backgroundRemainingHeight);
        } else {
            // in case of null just set some value. Just to ensure not crashed.
            result = 280;
        }
        // The halving also applies to the fallback, so a missing activity yields 140.
        return result / 2;
    }

    /**
     * Written by getOffersEmptyMessage and read after it returns.
     */
    protected boolean emptyStateShown = false;
    Activity activity;
}
