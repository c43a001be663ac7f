/*
 * Shows country name and dialing-code pairs in a list, reusing row views through a holder stored
 * as the view's tag. setCountries swaps the backing list.
 */
package com.meltario.freeway.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import vms.com.vn.mobifonego.R.id;
import vms.com.vn.mobifonego.R.layout;

import com.meltario.freeway.android.common.CountryCodes;
import com.meltario.freeway.android.common.CountryCodes.Country;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeAdapter extends BaseAdapter {

	List<Country> countries = new ArrayList<CountryCodes.Country>();
	private Context context;

	public CountryCodeAdapter(Context context, List<Country> countries) {
		this.context = context;
		this.countries = countries;
	}

	/**
	 * Only replaces the reference. The caller must call notifyDataSetChanged for the list to
	 * redraw with the new countries.
	 */
	public void setCountries(List<Country> countries) {
		this.countries = countries;
	}

	public int getCount() {
		// The list must be non-null, because size is called on it directly.
		return countries.size();
	}

	public Object getItem(int position) {
		return countries.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so ids do not distinguish countries.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CountryCodeViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					layout.country_code_single_item_appearence, parent, false);
			holder = new CountryCodeViewHolder();
			holder.countryName = (TextView) convertView
					.findViewById(id.contry_name);
			holder.countryCode = (TextView) convertView
					.findViewById(id.country_code);
			convertView.setTag(holder);
		} else {
			holder = (CountryCodeViewHolder) convertView.getTag();
		}
		// Both text views are rewritten on every bind, so a recycled row never shows a previous
		// country's values.
		holder.countryName.setText(countries.get(position).getName());
		holder.countryCode.setText(countries.get(position).getCode());
		return convertView;
	}

	private class CountryCodeViewHolder {
		TextView countryName;
		TextView countryCode;

	}
}
