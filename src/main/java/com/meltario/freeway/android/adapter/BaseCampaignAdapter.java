/*
 * Defines the contract shared by campaign list adapters. Detail and option callbacks, refresh,
 * selection updates and the campaigns check are abstract. The two campaign-setting methods default
 * to empty bodies, so a subclass overrides only the ones it uses. Through its interfaces it also
 * takes on tooltip dismissal, string callback and tooltip listener roles.
 */
package com.meltario.freeway.android.adapter;

import android.support.v7.widget.RecyclerView;

import com.meltario.freeway.android.TriposoResponseParser;
import com.meltario.freeway.android.common.OfferCallback;
import com.meltario.freeway.android.common.StringCallback;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;
import com.meltario.freeway.customviews.Tooltip;

import java.util.List;
import java.util.Set;

abstract public class BaseCampaignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Tooltip.DismissCallback, StringCallback, TooltipAdapter.TooltipListener
{
    abstract public void showDetail(OfferCallback callback);
    abstract public void showOption(OfferCallback callback);
    abstract public void refresh();

    public void setCampaignsWithOffers(List<Campaign> newCampaigns, List<TriposoResponseParser.Poi> places,  Set<Integer> filteredOfferIds){}
    public void setCampaigns(List<Campaign> newCampaigns){}
    abstract public void updateSelection(final int position, final int subscriptionPosition, final int[] ids);
    abstract public boolean hasCampaigns();

}
