/*
 * Builds intro pager pages, with the page count fixed by the constructor. getItem picks a factory
 * by brand. The ROAMFREE brand gets its own three-page set, and every other brand gets a
 * seven-slot set in which pages 0 to 2 vary by tab type.
 */
package com.meltario.freeway.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.ui.fragments.IntroFirstFragment;
import com.meltario.freeway.android.ui.fragments.IntroFourFragment;
import com.meltario.freeway.android.ui.fragments.IntroSecondFragment;
import com.meltario.freeway.android.ui.fragments.IntroSecondFragment2;
import com.meltario.freeway.android.ui.fragments.IntroSecondFragment3;
import com.meltario.freeway.android.ui.fragments.IntroSubscriptionFragment;
import com.meltario.freeway.android.ui.fragments.IntroThirdFragment;
import com.meltario.freeway.android.ui.fragments.IntroThirdFragment2;
import com.meltario.freeway.android.ui.fragments.IntroTrialFragment;
import com.meltario.freeway.android.ui.fragments.LauncherFragment2;
import com.meltario.freeway.android.ui.fragments.OverpassFragment;
import com.meltario.freeway.android.ui.fragments.RoamfreeIntroFragment;
import com.meltario.freeway.android.ui.fragments.SubscriptionIntroFirstFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Number of pages reported to the pager, so positions at or above it are never requested.
	 */
	private int count = 0;
	public enum TabType {
		SUBSCRIPTION, ONLY_OFFERS, ONLY_REWARDS, ALL
	}

	/**
	 * Selects the variant of pages 0 to 2 in createFragment. Pages 3 to 6 are the same for every
	 * type.
	 */
	private TabType tabType = TabType.ALL;

	public TabPagerAdapter(Context ctx, FragmentManager fm, int count,
			TabType tabType) {
		super(fm);
		this.tabType = tabType;
		this.count = count;
	}

	public Fragment createFragment(int position) {
		Fragment frag = new Fragment();
		// Starts as a bare Fragment, so a position without a case, such as 7, returns an empty
		// page rather than null.
		switch (position) {
		case 0:
			if (tabType == TabType.SUBSCRIPTION) {
				frag = new SubscriptionIntroFirstFragment();
			} else {
				frag = new LauncherFragment2();
			}
			break;
		case 1:

			// Example: position 1 gives IntroSecondFragment2 for SUBSCRIPTION, IntroThirdFragment
			// for ONLY_REWARDS, and IntroFirstFragment for ONLY_OFFERS or ALL.
			if (tabType == TabType.SUBSCRIPTION) {
				frag = new IntroSecondFragment2();
			} else if (tabType == TabType.ONLY_REWARDS) {
				frag = new IntroThirdFragment();
			} else {
				frag = new IntroFirstFragment();
			}

			break;
		case 2:

			if (tabType == TabType.SUBSCRIPTION) {
				frag = new IntroTrialFragment();
			} else if (tabType == TabType.ONLY_REWARDS) {
				frag = new IntroFourFragment();
			} else {
				frag = new IntroSecondFragment3();
			}

			break;
		case 3:
			frag = new IntroSubscriptionFragment();
			break;

		case 4:
			frag = new OverpassFragment();
			break;
		case 5:
			frag = new IntroThirdFragment();
			break;

		case 6:
			frag = new IntroFourFragment();
			break;

		default:
			break;
		}
		return frag;
	}

	public Fragment createRoamFreeFragment(int position) {
		Fragment frag = new Fragment();
		// Only positions 0 to 2 have pages. Any higher position gets a bare Fragment, so a count
		// above 3 shows empty pages for this brand.
		switch (position) {
		case 0:
			frag = new RoamfreeIntroFragment();
			break;
		case 1:
			frag = new IntroSecondFragment();
			break;
		case 2:
			frag = new IntroThirdFragment2();
			break;
		default:
			break;
		}
		return frag;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragment;
		// The ROAMFREE brand gets its own factory, which ignores the tab type. Every other brand
		// goes through createFragment.
		switch (BrandConfig.getBrand()) {
		case ROAMFREE:
			fragment = createRoamFreeFragment(position);
			break;

		default:
			fragment = createFragment(position);
			break;
		}
		return fragment;
	}

}
