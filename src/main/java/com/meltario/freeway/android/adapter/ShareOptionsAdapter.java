/*
 * Fills a grid of share targets from a list of app items, and each cell shows an item's label and
 * icon. Cells use the view-holder pattern: a newly inflated view gets a holder stored in its tag,
 * and recycled views reuse that holder.
 */
package com.meltario.freeway.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.R;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.ui.fragments.FriendInviteFragment;

import java.util.ArrayList;

public class ShareOptionsAdapter extends BaseAdapter {
    private ArrayList<FriendInviteFragment.AppItem> items = new ArrayList<FriendInviteFragment.AppItem>();
    private Activity activity;

    public ShareOptionsAdapter(ArrayList<FriendInviteFragment.AppItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list reports zero items.
        return (null != items ? items.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids shift whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is only kept when inflating; for a recycled view it is replaced by the
        // one stored in the tag.
        ShareOptionHolder holder = new ShareOptionHolder();
        FriendInviteFragment.AppItem appItem = items.get(position);
        if (convertView == null) {
            // The view is inflated with a null parent. The caption typeface is set only here, once
            // per inflated view, since recycled views keep it.
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.share_options_gridview_item_layout, null);
            holder.name = (TextView) convertView.findViewById(R.id.inflated_app_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.inflated_app_icon);

            holder.name.setTypeface(NetworkUtils.captionTypeface);
            convertView.setTag(holder);
        } else {
            holder = (ShareOptionHolder) convertView.getTag();
        }

        holder.name.setText(appItem.getLabel());
        // The icon is cleared when the item has none, so a recycled view does not keep the
        // previous item's image.
        if (appItem.getIcon() != null) {
            holder.icon.setImageDrawable(appItem.getIcon());
        } else {
            holder.icon.setImageDrawable(null);
        }

        return convertView;
    }

    public class ShareOptionHolder {
        TextView name;
        ImageView icon;
    }
}
