/*
 * Reacts to scrolling of the offer list. When the current and previous filters match, it passes
 * the visible range to the presenter, along with each visible item's height when scrolled to the
 * top. On every scroll it sends true or false to the activity's onVpnPermissionResult, based on
 * the list position and whether the presenter has campaigns.
 */
package com.meltario.freeway.android.ui.fragments;

import android.support.v7.widget.RecyclerView;

import com.meltario.freeway.android.vpn.ui.VpnBaseActivity;

class OfferScrollListener extends RecyclerView.OnScrollListener {

    final OfferFragment offerFragment;

    OfferScrollListener(OfferFragment offerFragment) {
        this.offerFragment = offerFragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only trigger this for repeated / same filters
        if (offerFragment.currentFilter == offerFragment.previousFilter) {
            int lastVisibleItem = offerFragment.layoutManager.findLastVisibleItemPosition();
            int firstVisibleItem = offerFragment.layoutManager.findFirstVisibleItemPosition();

            int[] heightArray = null;

            // Heights are gathered only when the first visible item is 0, so each array index
            // equals the adapter position; positions 0 to 3 give a four-element array. Otherwise
            // null is passed.
            if (firstVisibleItem == 0) {
                heightArray = new int[lastVisibleItem - firstVisibleItem + 1];
                for (int counter = firstVisibleItem; counter <= lastVisibleItem; counter++) {
                    if (recyclerView != null && recyclerView.getLayoutManager().getItemCount() > 0) {
                        heightArray[counter] = recyclerView.getLayoutManager().findViewByPosition(counter).getHeight();
                    }
                }
            }

            // Both positions are -1 when nothing is visible, and then no update is sent.
            if ((firstVisibleItem >= 0) && (lastVisibleItem >= 0)) {
                offerFragment.offerPresenter.updateSelection(firstVisibleItem, lastVisibleItem, heightArray);
            }
        }

        // False is sent only when the first completely visible item is not 0 and there are no
        // campaigns; any other case sends true.
        if ((offerFragment.layoutManager.findFirstCompletelyVisibleItemPosition() != 0)
                && !offerFragment.offerPresenter.hasCampaigns()) {
            VpnBaseActivity activity = (VpnBaseActivity) offerFragment.getActivity();
            if (activity != null) {
                ((VpnBaseActivity) offerFragment.getActivity()).onVpnPermissionResult(false);
            }
        } else {
            VpnBaseActivity activity = (VpnBaseActivity) offerFragment.getActivity();
            if (activity != null) {
                ((VpnBaseActivity) offerFragment.getActivity()).onVpnPermissionResult(true);
            }
        }
    }
}
