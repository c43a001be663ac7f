/*
 * Shows offers in a RecyclerView with a LinearLayoutManager, plus an empty-state text whose top
 * margin depends on the offer count. onCreateView binds the list and the empty text and sets that
 * margin. onViewCreated attaches an OfferScrollListener that reads layoutManager, the two filters
 * and offerPresenter. The OfferCallback methods adjust padding and scrolling as offers change, and
 * offerPresenter must be assigned before scrolling or onStop.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.LogFormatter;
import app.core.util.Logger;
import vms.com.vn.mobifonego.R;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.adapter.BaseCampaignAdapter;
import com.meltario.freeway.android.common.AppSession;
import com.meltario.freeway.android.common.OfferCallback;

/**
 * A fragment that displays a list of offers.
 */
public class OfferFragment extends OffersBaseFragment implements OfferCallback {

    private static final String TAG = LogFormatter.formatMessage(
            LogFormatter.LogModule.COMMON_UI,
            "OfferFragment");

    protected BaseCampaignAdapter offerPresenter;
    protected RecyclerView offersRecyclerView;
    protected TextView offerBlankTextView;
    protected AppUtils.HomeTab previousFilter;
    /**
     * previousFilter starts null, so OfferScrollListener skips its selection update until the two
     * filters are equal.
     */
    protected AppUtils.HomeTab currentFilter = AppUtils.HomeTab.CURRENT;
    protected LinearLayoutManager layoutManager;

    protected int pendingOffset;

    public static int instanceCount = 0;

    public OfferFragment() {
        Logger.info(TAG, " Default OfferFragment constructor: ");
    }

    private void showNoOfferText(int offerCount) {

        // The height from computeListHeight for this count becomes the top margin, with one
        // dimension resource used for both left and right.
        int offerHeight = computeListHeight(offerCount);

        int marginLeftRight = getActivity().getResources().getDimensionPixelSize(R.dimen.no_offer_available_text_margin_left_right);

        setTopMargin(offerHeight, marginLeftRight);
    }

    /**
     * Sets the margins of the empty-offer text view.
     *
     * @param topMargin    : the concrete space between the viewport and this view in pixels
     * @param marginRightLeft : the left and right margin in pixels
     */
    public void setTopMargin(int topMargin, int marginRightLeft) {
        if (offerBlankTextView != null) {

            // The cast requires the empty-text view to sit in a RelativeLayout; the bottom margin
            // is always reset to 0.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) offerBlankTextView.getLayoutParams();
            param.setMargins(marginRightLeft, topMargin, marginRightLeft, 0);
            offerBlankTextView.setLayoutParams(param);
        }
    }

    @Override
    public int[] getOfferIds() {
        // Element 0 is the last visible position and element 1 the first completely visible one;
        // each is RecyclerView.NO_POSITION (-1) when nothing qualifies.
        return new int[]{layoutManager.findLastVisibleItemPosition(), layoutManager.findFirstCompletelyVisibleItemPosition()};
    }

    protected void updateOfferText() {
        // Without a session phone number the message depends on the current filter; with one, the
        // search-empty message is shown instead.
        if (TextUtils.isEmpty(AppSession.getPhoneNumber())) {
            String messageResId = getOffersEmptyMessage(currentFilter, false);
            offerBlankTextView.setText(messageResId);
        } else {
            showSearchEmptyMessage(offerBlankTextView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View offersView = inflater.inflate(R.layout.offer_fragment, container, false);

        this.offerBlankTextView = (TextView) offersView.findViewById(R.id.offer_blank);

        offersRecyclerView = (RecyclerView) offersView.findViewById(R.id.listview_offers);
        layoutManager = new LinearLayoutManager(getActivity());
        offersRecyclerView.setLayoutManager(layoutManager);

        showNoOfferText(sdk.common.ui.util.AppUtils.getCount());

        return offersView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        resetSyncState();
    }

    /**
     * Does nothing here; onStart calls it each time the fragment starts, so an override runs at
     * that point.
     */
    protected void resetSyncState() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passes null to showDetail on every stop; offerPresenter must be non-null by then.
        offerPresenter.showDetail(null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        offersRecyclerView.addOnScrollListener(new OfferScrollListener(this));
    }

    @Override
    public void onOffersUpdated(int itemCount, int previousOfferCount, int diff) {

        // When the count did not change, diff becomes the list's bottom padding. When the last
        // visible position is itemCount or itemCount + 1, the list also scrolls down by diff
        // pixels. Example: itemCount 5, last visible 6 and diff 40 scroll the list 40 px.
        if (itemCount == previousOfferCount) {
            offersRecyclerView.setPadding(0, 0, 0, diff);
        }

        if (layoutManager.findLastVisibleItemPosition() == itemCount
                || (layoutManager.findLastVisibleItemPosition() - 1) == itemCount) {
            offersRecyclerView.scrollBy(0, diff);
        }
    }

    @Override
    public void onOfferItemUpdated(int position, boolean isSelected, int previousIndex, int diff) {
        // Only selections act: reselecting the same position sets a fixed 20 px bottom padding,
        // while a new position scrolls the list up by diff.
        if (isSelected) {
            if (position == previousIndex) {
                offersRecyclerView.setPadding(0, 0,
                        0, 20);
            } else {
                offersRecyclerView.scrollBy(0, -diff);
            }
        }
    }
}
