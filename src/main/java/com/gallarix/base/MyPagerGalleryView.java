/*
 * Turns a Gallery into a self-advancing banner: start installs an adapter that loads each map's
 * "img" URL through ImageLoader, builds one dot per page and wires selection to showPage, which
 * moves the focused dot and the caption. A Runnable on a main-thread Handler advances the
 * selection every switchTime ms and reposts itself; start, onAttachedToWindow and
 * onDetachedFromWindow add or remove it. The switching resumes on attach only once start has run,
 * since onAttachedToWindow checks that ovalLayout is set.
 */
package com.gallarix.base;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarix.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * Banner carousel: one page per banner image, a dot per page, a caption, and a switch to the
 * next page every switchTime ms.
 */
@SuppressWarnings("deprecation")
public class MyPagerGalleryView extends Gallery {

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}

	private ArrayList<Map<String, String>> urlList;
	private LinearLayout ovalLayout;
	private int focusedId, normalId;
	private TextView adgallerytxt;
	private String[] txtViewpager;
	private int switchTime;
	private MyOnItemClickListener myOnItemClickListener;
	private final Handler handler = new Handler();
	/**
	 * Reposts itself on every run, so it keeps going until removeCallbacks; with three pages the
	 * selection goes 0, 1, 2 and wraps to 0, and with one page it only waits.
	 */
	private final Runnable switcher = new Runnable() {
		@Override
		public void run() {
			if (getCount() > 1) {
				setSelection((getSelectedItemPosition() + 1) % getCount());
			}
			handler.postDelayed(this, switchTime);
		}
	};

	public MyPagerGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the "img" of each map in urlList (imageIds is not used), one dot in ovalLayout per page and txtViewpager[page] in adgallerytxt.
	 */
	public void start(Context context, ArrayList<Map<String, String>> urlList, int[] imageIds, int switchTime,
			LinearLayout ovalLayout, int focusedId, int normalId, TextView adgallerytxt, String[] txtViewpager) {
		this.urlList = urlList;
		this.switchTime = switchTime;
		this.ovalLayout = ovalLayout;
		this.focusedId = focusedId;
		this.normalId = normalId;
		this.adgallerytxt = adgallerytxt;
		this.txtViewpager = txtViewpager;
		// count is fixed here, so pages added to urlList later do not change the adapter's size.
		final int count = urlList.size();
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_indicator).showImageOnFail(R.drawable.image_fail)
				.showImageForEmptyUri(R.drawable.image_fail).cacheInMemory(true).build();
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return count;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view is reused as is, since this adapter only ever makes ImageViews.
				ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				ImageLoader.getInstance().displayImage(MyPagerGalleryView.this.urlList.get(position).get("img"), image, options);
				return image;
			}
		});
		// Dots from an earlier start are cleared so each page has exactly one; the first starts
		// focused to match showPage(0).
		ovalLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(context);
			dot.setImageResource(i == 0 ? focusedId : normalId);
			dot.setPadding(4, 0, 4, 0);
			ovalLayout.addView(dot);
		}
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showPage(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (myOnItemClickListener != null) {
					myOnItemClickListener.onItemClick(position);
				}
			}
		});
		showPage(0);
		// Removing first keeps a second call of start from queuing two switchers, which would
		// advance the pages twice as often.
		handler.removeCallbacks(switcher);
		handler.postDelayed(switcher, switchTime);
	}

	private void showPage(int position) {
		for (int i = 0; i < ovalLayout.getChildCount(); i++) {
			((ImageView) ovalLayout.getChildAt(i)).setImageResource(i == position ? focusedId : normalId);
		}
		// A missing or too short caption array leaves the caption text as it was.
		if (txtViewpager != null && position < txtViewpager.length) {
			adgallerytxt.setText(txtViewpager[position]);
		}
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		this.myOnItemClickListener = listener;
	}

	/** A list header is detached while it is scrolled away; the switching goes on when it is back. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// ovalLayout is null until start has run, so nothing is scheduled before there are pages.
		if (ovalLayout != null) {
			handler.removeCallbacks(switcher);
			handler.postDelayed(switcher, switchTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer while off screen, so the Handler's queue no longer holds this view.
		handler.removeCallbacks(switcher);
		super.onDetachedFromWindow();
	}
}
