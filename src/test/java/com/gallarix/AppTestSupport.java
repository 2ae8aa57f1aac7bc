package com.gallarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarix.stub.Backend;
import com.gallarix.ui.TaobaoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests and the start driver: the backend stand-in, waiting, reading screens. */
public final class AppTestSupport {
	/** The port of R.string.websites. */
	public static final int PORT = 8089;

	private AppTestSupport() {
	}

	public static void startBackend() throws Exception {
		Backend.start(PORT);
	}

	/** Runs the main looper, its clock going on, until condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the backend has had no request for a second (10 s at most). */
	public static void settle() throws InterruptedException {
		long start = System.currentTimeMillis();
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		} while (System.currentTimeMillis() - Math.max(start, Backend.lastRequest) < 1000
				&& System.currentTimeMillis() < start + 10000);
	}

	/** The texts of the shown TextViews under view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		return out;
	}

	/** The shown TextView whose text is text, or null. */
	public static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the nearest view around the text that takes taps. */
	public static void tap(View root, String text) {
		View view = find(root, text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** Scrolls the list to its last row and lets it come to rest there, as a finger would. */
	public static void scrollToEnd(PullToRefreshAdapterViewBase<? extends AbsListView> ptr) throws InterruptedException {
		AbsListView list = ptr.getRefreshableView();
		list.setSelection(list.getCount() - 1 - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0));
		settle(200);
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Runs the main looper, its clock going on, for ms. */
	public static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** The screen opened the goods page of goods id with its title, url, sale and image. */
	public static void assertOpensGoods(Activity activity, String title, int id, String sale) {
		Intent goods = shadowOf(activity).getNextStartedActivity();
		assertEquals(TaobaoActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(title, goods.getStringExtra("title"));
		assertEquals("http://localhost:8089/index.php?m=item&a=index&g=api&id=" + id, goods.getStringExtra("url"));
		assertEquals("http://localhost:8089/img/goods" + id + ".jpg_310x310.jpg", goods.getStringExtra("img"));
		assertEquals(sale, goods.getStringExtra("sale"));
	}

	/** Appends the next page at the last row, then pulls page 1 back alone. */
	public static void pageAndRefresh(PullToRefreshAdapterViewBase<?> ptr, int rowsBefore, int rowsAfter)
			throws InterruptedException {
		ListAdapter shown = ptr.getRefreshableView().getAdapter();
		ListAdapter rows = shown instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) shown).getWrappedAdapter() : shown;
		AppTestSupport.scrollToEnd(ptr);
		waitFor(() -> rows.getCount() == rowsAfter);
		ptr.getRefreshableView().setSelection(0);
		settle(200);
		AppTestSupport.pullDown(ptr);
		waitFor(() -> rows.getCount() == rowsBefore);
	}

	/** A finger pulls the view down by 400 px and lets go. */
	public static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 60; y <= 420; y += 40) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 420, 0));
	}
}
