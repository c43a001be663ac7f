/*
 * Handles a tap on a subscription option button. While purchases are disabled, it opens the
 * grayed-out purchase screen whatever the position. For an offer with more than one product, it
 * stores the selection and shows a tooltip. Before the tooltip, it recomputes item spacing and
 * notifies the callback when the tapped position meets one of three range conditions.
 * Single-product offers open directly or go to the detail screen.
 */
package com.meltario.freeway.android.adapter;

import android.content.Intent;
import android.view.View;

import base.helper.app.R;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;
import com.meltario.freeway.android.ui.OffersAndRewardDetailActivity;
import com.meltario.freeway.android.ui.PurchaseSubscriptionOfferGrayedOutActivity;

class SubscriptionOptionClickListener implements View.OnClickListener
{
    final OfferListAdapter adapter;

    SubscriptionOptionClickListener(OfferListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v)
    {
        int position = Integer.parseInt(v.getTag(R.id.active_subscription_btn).toString());

        if(adapter.offerManager.isPurchaseDisabled()) {
            Intent intent = new Intent(adapter.activity, PurchaseSubscriptionOfferGrayedOutActivity.class);
            adapter.activity.startActivity(intent);
        }else if (position < adapter.offers.size())
        {
            final Campaign offer = adapter.offers.get(position);
            adapter.checkForSuccessCampaignInCurrentTabs(offer.getId());
            int subscriptionSize = offer.getProducts().size();

            // Both stay 0 when the adapter has no callback, so the range checks then compare
            // against 0.
            int smallestPosition = 0, largestPosition = 0;

            if(subscriptionSize > 1)
            {
                adapter.selectedPosition = position;

                if(adapter.callback != null)
                {
                    // Only the first two entries of the returned array are used, as the smallest
                    // and largest positions.
                    int[] range = adapter.callback.getOfferIds();
                    smallestPosition = range[0];
                    largestPosition = range[1];
                }

                boolean smallestSubscriptionIsFirst = smallestPosition == position;
                // True when the tapped position is one before the smallest, e.g. smallest 4 and
                // position 3.
                boolean smallestSubscriptionIsLast = smallestPosition - 1 == position;
                boolean hasNoSubscription = smallestPosition == 3;



                // Example: with range [2, 5], tapping position 2 or 1 takes this branch, while
                // tapping 4 shows the tooltip without recomputing spacing.
                if(smallestSubscriptionIsFirst || smallestSubscriptionIsLast || hasNoSubscription)
                {
                    // Spacing is computed before onOffersUpdated, which is passed
                    // adapter.itemSpacing.
                    adapter.calculateItemSpacing(offer, smallestPosition, largestPosition, position);

                    if (adapter.callback != null)
                    {
                        // The callback receives the subscription count minus one, e.g. 4
                        // subscriptions give 3.
                        int increment = adapter.offerManager.getSubscriptions().size();
                        adapter.callback.onOffersUpdated(position, increment - 1, adapter.itemSpacing);
                    }
                    adapter.showOfferTooltip(v, adapter.activity, offer, position, true);
                }
                else
                {
                    adapter.showOfferTooltip(v, adapter.activity, offer, position, false);
                }
            }
            else
            {

                // Single-product offers open directly if they are web offers, or in-app offers
                // whose first content id is not 11111. The rest go to the detail screen.
                boolean isRegularVpnWithoutPortal = offer.isInAppOffer() && offer.getFirstContent().getId() != 11111;
                boolean isVpn2 = offer.isWebOffer();

                if(isRegularVpnWithoutPortal || isVpn2)
                {
                    adapter.openOffer(offer, 0);
                }
                else
                {
                    final Intent intent = new Intent(adapter.activity, OffersAndRewardDetailActivity.class);
                    intent.putExtra("from", adapter.listType.toString());
                    intent.putExtra("campaignId", adapter.offers.get(position).getId());
                    intent.putExtra("isReward", adapter.offers.get(position).isRewardCampaign());
                    adapter.activity.startActivity(intent);
                }
            }
        }
    }
}
