/*
 * Shows featured campaigns as widgets with an icon and a title; each icon opens its campaign
 * through a web-offer click listener. The constructor and refresh both reread the stored server
 * time and reload the featured list from the catalog manager. They then notify the RecyclerView of
 * a full data change. Binding picks the title by offer kind and loads the small image variant.
 */
package com.meltario.freeway.android.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.FreewaySDKManager;
import com.meltario.freeway.android.ImageLoaderHelper;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.endpoints.CatalogData;
import app.core.util.LogFormatter;

import app.binding.Injector;
import base.helper.app.R;

import java.util.List;

public class WidgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Holder for the views of a widget item
     */
    static class WidgetViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;


        public WidgetViewHolder(View itemView){
            super(itemView);
            icon = itemView.findViewById(R.id.widget_image);
            title = itemView.findViewById(R.id.widget_title);
            title.setTypeface(NetworkUtils.symbolTypeface);
        }
    }


    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI, "WidgetAdapter");

    /**
     * Injected fields are set at field initialization, before the constructor body runs, so
     * loadCampaigns can use campaignRepository from the constructor.
     */
    private CatalogManager campaignRepository = Injector.get(CatalogManager.class);
    private List<CatalogData.Campaign> campaigns;
    private LayoutInflater inflater;
    private PreferenceHelper preferences;
    private String filter, query;
    private FreewaySDKManager subscriptionManager = Injector.get(FreewaySDKManager.class);
    /**
     * Stored server time, reread from preferences on construction and on each refresh.
     */
    private long serverTime = 0;
    Activity activity;

    private Resources resources;


    @Override
    public int getItemCount() {
        // Reports 0 until campaigns are loaded, or when the catalog returns null.
        return campaigns == null ? 0 : campaigns.size();
    }


    public WidgetAdapter(Activity activity) {
        resources = activity.getResources();
        this.activity = activity;

        inflater = this.activity.getLayoutInflater();
        preferences = Injector.get(PreferenceHelper.class);
        serverTime = preferences.getLong(PreferenceHelper.PrefKey.CURRENT_SERVER_TIME, true);
        // Loads at construction, so the adapter has data before it is attached.
        loadCampaigns(filter, query);

    }

    public void refresh() {
        serverTime = preferences.getLong(PreferenceHelper.PrefKey.CURRENT_SERVER_TIME, true);
        loadCampaigns(filter, query);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CatalogData.Campaign campaign = campaigns.get(position) ;

        // A null entry leaves the holder showing whatever it was last bound to.
        if(campaign == null) return;

        WidgetViewHolder widgetHolder = (WidgetViewHolder) holder;


        // In-app offers show their title, web offers their name, and any other campaign the name
        // of its first content.
        String title = campaign.isInAppOffer() ? campaign.getTitle() : campaign.isWebOffer() ? campaign.getName() : campaign.getFirstContent().getName();

        widgetHolder.title.setText(title);

        // use the small variant of the image
        ImageLoaderHelper.loadImage(campaign.getUsedContentNames().get(0).replace("<type>", "small"), widgetHolder.icon);

        // A new listener is attached on each bind, so a recycled holder always refers to the
        // campaign now at its position.
        widgetHolder.icon.setOnClickListener(new WebOfferClickListener(this, campaign));




    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_widget, parent, false);
        holder = new WidgetViewHolder(v);


        return holder;


    }


    private void loadCampaigns(String filter, String query) {

        this.campaigns = campaignRepository.getCampaignsFor(AppUtils.HomeTab.FEATURED);
        // A full data-set change is signalled because the whole list reference is replaced.
        notifyDataSetChanged();
    }



}
