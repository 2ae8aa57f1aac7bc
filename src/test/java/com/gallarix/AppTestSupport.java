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
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests and the start driver: the backend stand-in, waiting, reading screens. */
public final class AppTestSupport {
	/** The port of R.string.websites. */
	public static final int PORT = 8089;

	private AppTestSupport() {
	}

	private static HttpServer brokenBackend;

	public static void startBackend() throws Exception {
		Backend.start(PORT);
	}

	/**
	 * Puts a server in the backend's place that answers every call with body; returns the calls it
	 * gets, each as "METHOD uri body". backendBack() ends it.
	 */
	public static List<String> backendAnswers(String body) throws IOException {
		Backend.stop();
		List<String> calls = new CopyOnWriteArrayList<>();
		brokenBackend = HttpServer.create(new InetSocketAddress(PORT), 0);
		brokenBackend.createContext("/", exchange -> {
			calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		brokenBackend.start();
		return calls;
	}

	public static void backendBack() throws Exception {
		brokenBackend.stop(0);
		startBackend();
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

	/** The rows of the list, without its header and footer. */
	private static ListAdapter rows(PullToRefreshAdapterViewBase<?> ptr) {
		ListAdapter shown = ptr.getRefreshableView().getAdapter();
		return shown instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) shown).getWrappedAdapter() : shown;
	}

	/** Appends the next page at the last row, then pulls page 1 back alone. */
	public static void pageAndRefresh(PullToRefreshAdapterViewBase<?> ptr, int rowsBefore, int rowsAfter)
			throws InterruptedException {
		ListAdapter rows = rows(ptr);
		AppTestSupport.scrollToEnd(ptr);
		waitFor(() -> rows.getCount() == rowsAfter);
		ptr.getRefreshableView().setSelection(0);
		settle(200);
		AppTestSupport.pullDown(ptr);
		waitFor(() -> rows.getCount() == rowsBefore);
	}

	/**
	 * While the backend answers no JSON, a pull keeps the rows and the last row's page fails; once
	 * it is back, the last row brings that page. The view idleViewId shows again when a page load
	 * has ended.
	 */
	public static void failedLoadsKeepRowsAndPage(PullToRefreshAdapterViewBase<?> ptr, int idleViewId, int rowsBefore,
			int rowsAfter) throws Exception {
		ListAdapter rows = rows(ptr);
		backendAnswers("维护中");
		try {
			pullDown(ptr);
			waitFor(() -> !ptr.isRefreshing());
			assertEquals(rowsBefore, rows.getCount());
			scrollToEnd(ptr);
			waitFor(() -> ptr.getRootView().findViewById(idleViewId).getVisibility() == View.VISIBLE);
			assertEquals(rowsBefore, rows.getCount());
		} finally {
			backendBack();
		}
		scrollToEnd(ptr);
		waitFor(() -> rows.getCount() == rowsAfter);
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
