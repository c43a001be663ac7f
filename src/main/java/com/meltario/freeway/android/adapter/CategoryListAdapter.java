/*
 * Lists catalog categories as text rows and highlights one of them. Callers set the selected
 * index, and each bind paints that row orange with white text and every other row white with black
 * text. Row views are reused through a holder kept in the view's tag.
 */
package com.meltario.freeway.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.binding.Injector;
import vms.com.vn.mobifonego.R.color;
import vms.com.vn.mobifonego.R.id;
import vms.com.vn.mobifonego.R.layout;

import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.endpoints.CatalogData.Category;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter
{
	private Context context;
	private int itemCount = 0;
	private List<Category> categories;
	private int selectedPosition = 0;
	private CatalogManager repository = Injector.get(CatalogManager.class);

	public CategoryListAdapter(Context context, List<Category> categories)
	{
		this.context = context;
		this.categories = categories;
		this.itemCount = categories.size();
	}

	/**
	 * Only stores the index and does not refresh the list. The caller must trigger a redraw, for
	 * example with notifyDataSetChanged, for the new highlight to appear.
	 */
	public void setSelectedPosition(int position)
	{
		this.selectedPosition = position;
	}

	@Override
	public int getCount()
	{
		// A null list yields zero rows.
		return (categories == null) ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position)
	{
		return categories.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids do not tell categories apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CategoryViewHolder holder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(layout.list_item_category, parent, false);
			holder = new CategoryViewHolder();
			holder.categoryName = (TextView) convertView.findViewById(id.tv_category_name);
			convertView.setTag(holder);
		}
		else
		{
			holder = (CategoryViewHolder) convertView.getTag();
		}

		holder.categoryName.setText(categories.get(position).getName());

		// Highlight the selected category
		if (position == selectedPosition)
		{
			// Both colors are set in both branches because a recycled row keeps whatever
			// background and text color it last had.
			holder.categoryName.setBackgroundColor(context.getResources().getColor(color.orange));
			holder.categoryName.setTextColor(context.getResources().getColor(color.white));
		}
		else
		{
			holder.categoryName.setBackgroundColor(context.getResources().getColor(color.white));
			holder.categoryName.setTextColor(context.getResources().getColor(color.black));
		}

		return convertView;
	}

	public int getSelectedPosition()
	{
		return selectedPosition;
	}

	private class CategoryViewHolder
	{
		TextView categoryName;
	}

}
