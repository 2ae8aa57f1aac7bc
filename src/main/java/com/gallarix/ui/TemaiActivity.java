/*
 * Shows a ViewPager holding a single TemaiFragment page, which is built from a string resource and
 * paired with one title in MyFragmentPagerAdapter. onCreate sets the layout, records the display
 * size and then builds the pager. txListener lets a clicked view move the pager to the page index
 * it was given.
 */
package com.gallarix.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.gallarix.R;
import com.gallarix.base.MyFragmentPagerAdapter;
import com.gallarix.fragment.TemaiFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 特卖界面control
 * 
 */
@SuppressWarnings("deprecation")
public class TemaiActivity extends FragmentActivity{
	private ImageView ivBottomLine;
	private RadioButton view1, view2, view3, view4,view5;
	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentList;
	private ImageView image;
	private int offset = 0;
	private int currIndex = 0;
	private int bmpW;
	private int position_one;
	private int position_two;
	private int position_three;
	private int position_four;
	private ArrayList<Fragment> fragmentsList;
	List<String> titleList = new ArrayList<String>();
	int screenWidth;
	int screenHeight;
	WindowManager windowManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temai);
		// Width and height come from the deprecated Display getters, which is why the class
		// suppresses deprecation warnings.
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		screenWidth=windowManager.getDefaultDisplay().getWidth();//获得屏幕的宽度  
        screenHeight=windowManager.getDefaultDisplay().getHeight();  
		InitViewPager();
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.temaivPager);
		fragmentsList = new ArrayList<Fragment>();
		//以下是调用子页面
		Fragment yjyFragment = TemaiFragment.newInstance(getResources()
				.getString(R.string.jiukuaijiu));
		 // The fragment list and the title list are filled in step, so index 0 of each describes
		 // the same page.
		 fragmentsList.add(yjyFragment);
		titleList.add("title 1 ");
		mPager.setAdapter(new MyFragmentPagerAdapter(
				this.getSupportFragmentManager(), fragmentsList, titleList));
		mPager.setCurrentItem(0);// 设置当前显示标签页为第一页
	}

	/**
	 * Click handler fixed to one page index when it is built; onClick relies on mPager having been
	 * set by InitViewPager first.
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}

	};
}
