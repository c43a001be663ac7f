/*
 * Backs a grid of app icons from a list of catalog Content items. Each cell is inflated once, and
 * its views are cached in a holder stored as the view's tag. The icon is reloaded from the item's
 * URL on every bind.
 */
package com.meltario.freeway.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import vms.com.vn.mobifonego.R.id;
import vms.com.vn.mobifonego.R.layout;

import com.meltario.freeway.android.ImageLoaderHelper;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.endpoints.CatalogData.Content;

import java.util.ArrayList;
import java.util.List;

public class AppIconGridAdapter extends BaseAdapter {

    private Activity activity;
    private List<Content> appList = new ArrayList<>();

    public AppIconGridAdapter(List<Content> list, Activity activity) {
        super();
        this.appList = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        return (null != appList) ? appList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id matches an item only while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        AppIconViewHolder holder = new AppIconViewHolder();
        Content content = appList.get(position);
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(layout.button_app_icon_gridview_item_layout, null);

            holder.appName = (TextView) rowView.findViewById(id.inflated_app_name);
            holder.icon = (ImageView) rowView.findViewById(id.button_image_icon);
            holder.appName.setTypeface(NetworkUtils.captionTypeface);
            rowView.setTag(holder);
        }
        // Read the holder back from the tag so that recycled views, which skip the inflate branch,
        // still get their cached views.
        holder = (AppIconViewHolder) rowView.getTag();
        // Loading app icon from the content's url.
        if (content != null) {
            // The URL template holds a "<type>" token, which is swapped here for "small". For
            // example, ".../<type>/icon.png" becomes ".../small/icon.png".
            final String iconUrl = content.getIconUrl().replace("<type>", "small");
            ImageLoaderHelper.loadImage(iconUrl, holder.icon);
        } else holder.icon.setImageDrawable(null);
        return rowView;
    }

    private class AppIconViewHolder {
        TextView appName;
        ImageView icon;
    }

}
