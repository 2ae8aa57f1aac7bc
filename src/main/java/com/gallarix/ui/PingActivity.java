/*
 * Shows three PingFragment pages in a swipeable ViewPager under a PagerTabStrip whose indicator is
 * tinted white. onCreate finds the tab strip and then calls InitViewPager, which creates the
 * fragments and their titles and hands both lists to MyFragmentPagerAdapter. The two lists are
 * filled in the same order, so index i of each describes the same tab.
 */
package com.gallarix.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.gallarix.R;
import com.gallarix.base.MyFragmentPagerAdapter;
import com.gallarix.fragment.PingFragment;

import java.util.ArrayList;
import java.util.List;

public class PingActivity extends FragmentActivity {

	/**
	 * Filled in InitViewPager in step with fragmentsList; adding to one list without the other
	 * would put titles and pages out of line.
	 */
	List<String> titleList = new ArrayList<String>();

	int screenWidth, screenHeight;

	WindowManager windowManager;

	PagerTabStrip tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingpai);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();

		tabs = (PagerTabStrip)findViewById(R.id.tabs);
		tabs.setTabIndicatorColorResource(R.color.white);
		InitViewPager();
	}

	private void InitViewPager() {

		mPager = (ViewPager) findViewById(R.id.ppPager);
		fragmentsList = new ArrayList<Fragment>();

		// Pages get the arguments "1", "2" and "0" in that order, so the first tab, titled as
		// today's updates, gets "1" and the last, titled as all, gets "0".
		Fragment weinaFragment = PingFragment.newInstance("1");
		Fragment oulaiyaFragment = PingFragment.newInstance("2");
		Fragment kashiFragment = PingFragment.newInstance("0");

		fragmentsList.add(weinaFragment);
		fragmentsList.add(oulaiyaFragment);
		fragmentsList.add(kashiFragment);

		titleList.add("今日更新");
		titleList.add("昨日更新");
		titleList.add("全部");

		// The support fragment manager is required because the pages are support-library Fragment
		// instances.
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList, titleList));

		// All three callbacks are empty, so a page change does nothing beyond the ViewPager's own
		// scrolling.
		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int idx) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private ImageView image;
	private int currIndex;
	private int bmpW;
	private int offset;
	private int position_one, position_two, position_three, position_four;

	private RadioButton view1, view2, view3, view4, view5;

	private ViewPager mPager;

	private ArrayList<Fragment> fragmentList;

	private ArrayList<Fragment> fragmentsList;

	private ImageView ivBottomLine;

}
