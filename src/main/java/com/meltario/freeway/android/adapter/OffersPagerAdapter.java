/*
 * Supplies one offer-list page per home tab to a ViewPager and picks the page fragment class by
 * brand. setTabs replaces the tabs and forces a rebuild. getItem creates each page with its
 * position, its own tab and the selected tab as arguments, and records it so updateFragments can
 * push a top margin to every live page. destroyItem drops pages from that record.
 */
package com.meltario.freeway.android.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.ui.fragments.OfferFragment;
import com.meltario.freeway.android.ui.fragments.OfferListFragment;

import java.util.ArrayList;
import java.util.List;

public class OffersPagerAdapter extends FragmentStatePagerAdapter {

	private final static String TAG = LogFormatter.formatMessage(
			LogModule.COMMON_UI, "OffersViewPagerAdapter");

	private List<AppUtils.HomeTab> tabs = new ArrayList<>();
	private List<Fragment> fragments = new ArrayList<>();
	private AppUtils.HomeTab selectedTab;
	private int count = 5;

	public OffersPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setTabs(List<AppUtils.HomeTab> tabs,
			AppUtils.HomeTab selectedTab) {
		this.tabs.clear();
		// The recorded pages are cleared along with the tabs because the pager discards and
		// recreates every page after notifyDataSetChanged.
		this.fragments.clear();
		this.tabs.addAll(tabs);
		this.count = this.tabs.size();
		this.selectedTab = selectedTab;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle;
		Fragment fragment = null;
		// Both branches pass the same three arguments. Only the fragment class differs, and the
		// ROAMFREE brand uses the home-tabs OfferListFragment.
		switch (BrandConfig.brand) {
		case ROAMFREE:
			bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putSerializable("currentTabIndex", tabs.get(position));
			bundle.putSerializable("selectedTabIndex", selectedTab);
			fragment = new com.meltario.freeway.android.home.tabs.OfferListFragment();
			fragment.setArguments(bundle);

			break;
		default:
			bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putSerializable("currentTabIndex", tabs.get(position));
			bundle.putSerializable("selectedTabIndex", selectedTab);
			fragment = new OfferListFragment();
			fragment.setArguments(bundle);
			break;
		}

		// Keeps each created page so updateFragments can reach it. Pages leave the list when
		// destroyed or when setTabs runs.
		if (!fragments.contains(fragment)) {
			fragments.add(fragment);
		}

		return fragment;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Remove the page from the record before the base class destroys it, so updateFragments
		// stops reaching it.
		fragments.remove(object);
		super.destroyItem(container, position, object);
	}

	public void updateFragments(int toCheck, int toCheckTwo) {
		for (int i = 0; i < fragments.size(); i++) {
			OfferFragment frag = (OfferFragment) fragments.get(i);
			if (frag != null) {
				frag.setTopMargin(toCheck, toCheckTwo);
			}
		}
	}

	@Override
	public int getItemPosition(Object object) {

		// Reporting every page as gone makes the pager rebuild all pages on notifyDataSetChanged,
		// which lets setTabs change the tab count or order.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public Parcelable saveState() {

		// No fragment states are saved, so pages are created fresh when the pager restores its
		// state.
		return null;
	}
}
