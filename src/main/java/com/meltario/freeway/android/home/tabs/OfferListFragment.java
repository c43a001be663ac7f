/*
 * Shows one home tab's offer list. onCreate copies the position and the current and previous tab
 * from the fragment arguments before calling the superclass. resetSyncState then styles the list,
 * picks its data source and toggles the empty-state text. It creates the OffersAdapter on the
 * first call and on later calls passes the existing adapter new data and refreshes it. For
 * catalogue tabs, getHeaderPositions marks the rows that start a new tag-line group.
 */
package com.meltario.freeway.android.home.tabs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.TriposoManager;
import com.meltario.freeway.android.TriposoResponseParser;
import com.meltario.freeway.android.common.OfferCallback;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.offers.adapter.OffersAdapter;
import com.meltario.freeway.android.ui.fragments.OfferFragment;

import app.core.util.Logger;
import vms.com.vn.mobifonego.R;
import app.resources.DrawableIds;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OfferListFragment extends OfferFragment implements OfferCallback {

    public OfferListFragment() {
        Logger.info("RoamFreeOfferFragment", " Default OfferFragment constructor: ");
    }

    /**
     * Rebuilds the list for currentFilter. NEAR_ME shows Triposo highlights, and every other tab
     * loads its campaigns from the catalogue.
     */
    @Override
    protected void resetSyncState(){
        if(offersRecyclerView != null) {
            if (currentFilter == AppUtils.HomeTab.HISTORY) {
                // HISTORY gets a rounded single-item background, while every other tab gets a flat
                // gray colour.
                offersRecyclerView.setBackgroundResource(DrawableIds.rounded_corner_for_single_item_view);
            } else {
                offersRecyclerView.setBackgroundColor(getResources().getColor(R.color.gray));
            }
        }
        updateOfferText();

        List<CatalogData.Campaign> campaigns = null;
        List<TriposoResponseParser.Poi> highlights = null;
        Set<Integer> allOfferIds = null;
        if (currentFilter == AppUtils.HomeTab.NEAR_ME) {
            // In this branch only highlights are loaded, so campaigns and allOfferIds stay null
            // when passed to the adapter.
            highlights = TriposoManager.getInstance().getHighlights();

            offerBlankTextView.setVisibility(highlights.size() > 0 ?
                    View.GONE : View.VISIBLE);

        } else {
            campaigns = offers.getCampaignsFor(currentFilter);
            // Header indexes refer to positions in this same campaign list that is handed to the
            // adapter.
            allOfferIds = getHeaderPositions(campaigns);
            offerBlankTextView.setVisibility(campaigns.size() > 0 ? View.GONE : View.VISIBLE);
        }

        // The adapter is created once per fragment, and showOption receives this fragment. Later
        // resets only replace the adapter's data and refresh it.
        if(offerPresenter == null){
            offerPresenter = new OffersAdapter(getActivity(), currentFilter, previousFilter);
            offerPresenter.setCampaignsWithOffers(campaigns, highlights, allOfferIds);
            offersRecyclerView.setAdapter(offerPresenter);
            offerPresenter.showOption(this);

        }else{
            offerPresenter.setCampaignsWithOffers(campaigns, highlights, allOfferIds);
            offerPresenter.refresh();

        }

    }


    /**
     * The rows that open a category header: the first row, and each row whose first app's tag
     * line differs from the row before.
     */
    private static Set<Integer> getHeaderPositions(List<CatalogData.Campaign> campaigns) {
        Set<Integer> positions = new HashSet<>();
        String previous = null;
        for (int i = 0; i < campaigns.size(); i++) {
            // getFirstContent may return null, and such a row counts as a null tag line. Tag lines
            // A, A, B, null, null give positions {0, 2, 3}, because TextUtils.equals(null, null)
            // is true.
            CatalogData.Content content = campaigns.get(i).getFirstContent();
            String tagLine = content != null ? content.getTagLine() : null;
            // i == 0 adds the first row even when its tag line is null, which would otherwise
            // equal the initial null previous.
            if (i == 0 || !TextUtils.equals(tagLine, previous)) {
                positions.add(i);
            }
            previous = tagLine;
        }
        return positions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        // A missing position key yields 0, and a missing tab key makes the casts below produce
        // null.
        pendingOffset = bundle.getInt("position");
        currentFilter = (AppUtils.HomeTab) bundle.getSerializable("currentTabIndex");
        previousFilter = (AppUtils.HomeTab) bundle.getSerializable("selectedTabIndex");

        // The fields are set before super.onCreate, so they already hold the chosen tabs while the
        // superclass's onCreate runs.
        super.onCreate(savedInstanceState);

    }
}
