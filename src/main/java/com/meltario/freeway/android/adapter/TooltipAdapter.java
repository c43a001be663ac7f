/*
 * Shows the content items of one campaign as a row of icons. Each bound icon stores its position
 * in a tag and gets an ImageButtonClickListener. That listener reads the tag back and reports the
 * position and this adapter's campaign to the TooltipListener.
 */
package com.meltario.freeway.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.resources.R;
import com.meltario.freeway.android.ImageLoaderHelper;
import com.meltario.freeway.android.endpoints.CatalogData;

import java.util.List;

public class TooltipAdapter extends RecyclerView.Adapter<TooltipAdapter
        .TooltipViewHolder> {

    private List<CatalogData.Content> offers;
    private Context context;
    /**
     * Package-visible so ImageButtonClickListener can read it; when it is null, icon taps do
     * nothing.
     */
    TooltipListener listener;
    CatalogData.Campaign offerGroup;

    public TooltipAdapter(Context context, CatalogData.Campaign offerGroup, TooltipListener listener) {
        super();
        this.listener = listener;
        this.offerGroup = offerGroup;
        // The list is fetched once at construction, and a null list yields zero items.
        this.offers = offerGroup.getContentItems();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return (null != offers ? offers.size() : 0);
    }

    @Override
    public void onBindViewHolder(TooltipViewHolder holder, int position) {
        ImageLoaderHelper.loadImage(offers.get(position).getIconUrl().replace("<type>", "small"), holder.icon);
        // The tag key is the icon's own view id. The listener recovers this Integer by parsing its
        // string form.
        holder.icon.setTag(R.id.image_button_icon, position);
        // A new listener is made on each bind, but all of them share this adapter and read the
        // position from the tag at click time.
        holder.icon.setOnClickListener(new ImageButtonClickListener(this));

    }

    @Override
    public TooltipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from
                (context)
                .inflate(R.layout
                        .tooltip_item, parent, false);

        return new TooltipViewHolder(itemView);
    }

    public interface TooltipListener {

        void onIconClick(int position, CatalogData.Campaign offerM);
    }

    public class TooltipViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        public TooltipViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.image_button_icon);

        }

    }
}
