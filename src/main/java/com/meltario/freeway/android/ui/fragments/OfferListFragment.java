/*
 * Shows the offer campaigns of one home tab. onCreate reads the tab, the previous tab and the
 * position from its arguments. resetSyncState then styles the list, shows a blank message when the
 * tab has no campaigns, and creates the adapter on first use or refills it afterwards.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.view.View;

import app.core.util.Logger;
import vms.com.vn.mobifonego.R;
import app.resources.DrawableIds;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.adapter.OfferListAdapter;
import com.meltario.freeway.android.common.OfferCallback;
import com.meltario.freeway.android.endpoints.CatalogData;

import java.util.List;

/**
 * The OfferListFragment shows a list of offers for one tab
 */

public class OfferListFragment extends OfferFragment implements OfferCallback {
  public OfferListFragment() {
    Logger.info("FreewayOfferFragment", " Default OfferFragment constructor: ");
  }

  @Override
  protected void resetSyncState() {
    // only determine the layout if the view has been inflated
    if (offersRecyclerView != null) {
      if (currentFilter == AppUtils.HomeTab.HISTORY) {
        // history rounded border
        offersRecyclerView.setBackgroundResource(DrawableIds.rounded_corner_for_single_item_view);
      } else {
        offersRecyclerView.setBackgroundColor(getResources().getColor(R.color.gray));
      }
    }

    updateOfferText();

    List<CatalogData.Campaign> offersList = offers.getCampaignsFor(currentFilter);

    // An empty list shows the blank text, and one or more campaigns hide it.
    offerBlankTextView.setVisibility(offersList.size() > 0 ? View.GONE : View.VISIBLE);

    // The adapter is built once with both tabs and the option callback; later calls only swap its
    // campaigns and refresh it.
    if (offerPresenter == null) {
      offerPresenter = new OfferListAdapter(getActivity(), currentFilter, previousFilter);
      offerPresenter.setCampaigns(offersList);
      offersRecyclerView.setAdapter(offerPresenter);
      offerPresenter.showOption(this);

    } else {
      offerPresenter.setCampaigns(offersList);
      offerPresenter.refresh();
    }
  }

  /**
   * The onCreate callback: position and the current and selected tabs are read
   * from the arguments
   *
   * @param savedInstanceState
   */

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Bundle argumentBundle = getArguments();
    pendingOffset = argumentBundle.getInt("position");
    currentFilter = (AppUtils.HomeTab) argumentBundle.getSerializable("currentTabIndex");
    previousFilter = (AppUtils.HomeTab) argumentBundle.getSerializable("selectedTabIndex");

    // The fields above are set before the superclass's onCreate runs, so they are already in place
    // for it.
    super.onCreate(savedInstanceState);
  }
}
