/*
 * Handles the main action on a featured campaign card, using tracking, the activity, preferences
 * and a reusable dialog that all belong to the owning FeaturedPagerAdapter. Campaigns with partial
 * contents are tracked as a view and as a sponsored install, then branch on whether they are
 * pending. A campaign that is not pending is claimed as a reward for registered users, and
 * unregistered users are sent to the sign-in screen. A pending campaign either shows the
 * usage-access dialog or launches its app and opens it or its store page. Campaigns without
 * partial contents only record a view and open the detail screen.
 */
package com.meltario.freeway.android.adapter;

import android.content.Intent;
import android.view.View;

import app.resources.R;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.RewardClaimHelper;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.common.OfferType;
import com.meltario.freeway.android.common.SponsorshipType;
import com.meltario.freeway.android.ui.OffersAndRewardDetailActivity;
import com.meltario.freeway.android.ui.UsageAccessDialog;

class OfferActionClickListener implements View.OnClickListener {

    final FeaturedPagerAdapter owner;
    final CatalogData.Campaign offer;

    OfferActionClickListener(FeaturedPagerAdapter owner, CatalogData.Campaign offer) {
        this.owner = owner;
        this.offer = offer;
    }

    @Override
    public void onClick(View v) {
        Integer.parseInt(v.getTag(R.id.whole_item).toString());
        if (offer.hasPartialContents()) {
            owner.trackOfferView(offer.getId());
            owner.trackRewardInstall(offer
                    .getId(), SponsorshipType.SPONSORED);
            // When the campaign is not pending, the reward is claimed for its first content item
            // as REWARDS. If registration is not done, nothing is claimed and the authenticate
            // screen opens instead.
            if (!offer.isPending()) {
                if (AppUtils.isRegistrationDone(owner.preferences)) {
                    RewardClaimHelper.getInstance()
                            .claimReward(
                                    offer.getId(),
                                    offer.getFirstContent().getId(), OfferType.REWARDS, true, offer.getConversionModel());
                } else {
                    AppUtils.launchAuthenticateScreen(owner.activity);
                }
            } else {
                boolean isPermission = UsageAccessDialog
                        .checkPermission(owner.activity);
                // When checkPermission returns true, only the usage-access dialog appears. The
                // dialog is built on first need and stored on the owner, so later taps reuse the
                // same instance.
                if (isPermission) {
                    if (owner.roamingDialog == null)
                        owner.roamingDialog = new UsageAccessDialog(owner.activity);
                    owner.roamingDialog.show();
                } else {
                    // The owner launches the app first, then the app or its store page is opened
                    // with the campaign id and the stored user id.
                    owner.launchOfferApp(offer.getFirstContent().getPackageName(), offer.getId(), offer.getFirstContentId());
                    // The two calls pass the same arguments except the package name, which comes
                    // from the first element of getContentList for partial campaigns and from
                    // getFirstContent otherwise.
                    if (offer.isPartial()) {
                        sdk.common.ui.util.AppUtils
                                .launchOrOpenStore(offer.getContentList().get(0)
                                                .getPackageName(), owner.activity
                                        , true,
                                        String.valueOf(offer.getId()),
                                        owner.preferences
                                                .getStringValue(PreferenceHelper.PrefKey
                                                        .APP_USER_ID, true));
                    } else {
                        sdk.common.ui.util.AppUtils
                                .launchOrOpenStore(offer.getFirstContent().getPackageName(),
                                        owner.activity, true,
                                        String.valueOf(offer.getId()),
                                        owner.preferences
                                                .getStringValue(PreferenceHelper.PrefKey
                                                        .APP_USER_ID, true));
                    }
                }
            }

        } else {
            // Without partial contents, the campaign id, the featured-tab origin and the reward
            // flag go to the detail screen as extras.
            owner.trackOfferView(offer.getId());
            Intent offersAndReward = new Intent(owner.activity, OffersAndRewardDetailActivity
                    .class);
            offersAndReward.putExtra("from", AppUtils.HomeTab.FEATURED.toString());
            offersAndReward.putExtra("campaignId",
                    offer.getId());
            offersAndReward.putExtra("isReward", offer.isRewardCampaign());
            owner.activity.startActivity(offersAndReward);
        }
    }
}
