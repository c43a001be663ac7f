/*
 * Shows a grid of catalog app entries, each with an icon and a name, from a list supplied by the
 * caller. Each view holder inflates the item layout and sets the caption typeface once. Binding
 * then loads the small icon variant and the app name for the position.
 */
package com.meltario.freeway.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.helper.app.R;
import com.meltario.freeway.android.ImageLoaderHelper;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.endpoints.CatalogData;

import java.util.ArrayList;
import java.util.List;

public class CategoryAppAdapter extends RecyclerView.Adapter<CategoryAppAdapter.AppViewHolder> {


    /**
     * Replaced by the constructor argument, which may be null; getItemCount treats null as an
     * empty list.
     */
    private List<CatalogData.Content> apps = new ArrayList<CatalogData.Content>();

    Context context;
    private Activity activity;

    public CategoryAppAdapter(List<CatalogData.Content> contentList, Activity activity) {
        // Only the reference is stored, so later changes to the caller's list appear once the
        // adapter is notified.
        this.apps = contentList;
        this.activity = activity;
        this.context = activity;

    }

    @Override
    public CategoryAppAdapter.AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.category_app_name_list_gridview_item_layout, parent, false);

        CategoryAppAdapter.AppViewHolder viewHolder = new CategoryAppAdapter.AppViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CategoryAppAdapter.AppViewHolder holder, int position) {

        // The icon URL holds a "<type>" placeholder that is replaced with "small", e.g.
        // .../<type>/icon.png becomes .../small/icon.png.
        ImageLoaderHelper.loadImage(apps.get(position).getIconUrl().replace("<type>", "small"), holder.icon);
        holder.name.setText(apps.get(position).getName());

    }



    @Override
    public int getItemCount() {

        if (apps != null)
            return apps.size();
        else
            return 0;
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;


        public AppViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.app_icon);
            name = view.findViewById(R.id.app_name);

            name.setTypeface(NetworkUtils.captionTypeface);


        }

    }

}
