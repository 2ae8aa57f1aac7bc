/*
 * Serves a fixed list of fragments to a ViewPager, taking each page's fragment and its title from
 * two parallel lists at the same index.
 */
package com.gallarix.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the given fragments; titleList.get(i) is the title of page i.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragmentsList;
	private List<String> titleList;

	/**
	 * Both lists are kept as given, not copied, so titles must hold at least as many entries as
	 * fragments or getPageTitle throws for the later pages.
	 */
	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, List<String> titles) {
		super(fm);
		this.fragmentsList = fragments;
		this.titleList = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titleList.get(position);
	}
}
