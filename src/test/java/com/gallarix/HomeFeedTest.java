package com.gallarix;

import static com.gallarix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarix.base.GridAdapter;
import com.gallarix.base.MyPagerGalleryView;
import com.gallarix.ui.HomeActivity;
import com.gallarix.ui.ResultActivity;
import com.gallarix.ui.TaobaoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Jobs 1 and 8: the home feed of the launcher and the goods page. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

	@Before
	public void backend() throws Exception {
		AppTestSupport.startBackend();
	}

	/**
	 * The list wraps its adapter in a HeaderViewListAdapter for the pull header and footer; the
	 * GridAdapter inside counts rows, not goods.
	 */
	private static GridAdapter<?> grid(ListView rows) {
		return (GridAdapter<?>) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void launcherShowsTheHomeFeed() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.temaiggv);
		assertNotNull(list);
		ListView rows = list.getRefreshableView();
		// The home feed shows this title with its full-width letters; the category results test
		// expects it converted.
		waitFor(() -> rows.getAdapter() != null && AppTestSupport.texts(rows).contains("ＡＢＣ碎花连衣裙"));
	}

	@Test
	public void homeFeedPagesRefreshesAndOpensGoods() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.temaiggv);
		ListView rows = list.getRefreshableView();
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.ovl_oo);
		// Three dots mean the banner data has come as well as the first rows, so both loads are in
		// before the counts below.
		waitFor(() -> rows.getAdapter() != null && dots.getChildCount() == 3);
		// Page 1: eight goods, two to a row, with their prices, label and new badge.
		assertEquals(4, grid(rows).getCount());
		TextView title = AppTestSupport.find(rows, "ＡＢＣ碎花连衣裙");
		// The cell is two levels above the title TextView; its texts hold both prices and the sale
		// label.
		View cell = (View) title.getParent().getParent();
		List<String> texts = AppTestSupport.texts(cell);
		assertTrue(texts.toString(), texts.containsAll(List.of("￥9.9", "￥59", "天猫抢购")));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.goodsnews).getVisibility());
		// Another good in the feed carries a different label, so the label is per good.
		assertTrue(AppTestSupport.texts(rows).contains("淘宝抢购"));

		// The last row appends page 2; a pull reloads page 1 alone.
		AppTestSupport.pageAndRefresh(list, 4, 8);

		// After the refresh page 1 is shown again from the top, so this title can be found and
		// tapped.
		AppTestSupport.tap(rows, "纯棉短袖T恤");
		// Id 2 is what assertOpensGoods builds the expected url and image path from.
		AppTestSupport.assertOpensGoods(home, "纯棉短袖T恤", 2, "￥9.9");
	}

	@Test
	public void homeFeedKeepsItsRowsAndAsksForAFailedPageAgain() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.temaiggv);
		ListView rows = list.getRefreshableView();
		// More than two laid-out children means page 1 is in place before the loads are made to
		// fail.
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 2);
		// R.id.moredata is the footer that shows again when a page load ends, failed or not; 4
		// rows stay, 8 come after the retry.
		AppTestSupport.failedLoadsKeepRowsAndPage(list, R.id.moredata, 4, 8);
		// Page 2, not 3, came after the failed one.
		assertEquals("数据线快充１米", ((java.util.Map<?, ?>) grid(rows).getItem(8)).get("title"));
	}

	@Test
	public void bannerOfTypeZeroOpensItsPageAndOthersTheirCategory() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		MyPagerGalleryView gallery = (MyPagerGalleryView) home.findViewById(R.id.adgallery);
		// A count of 3 means the banners have been bound to the carousel.
		waitFor(() -> gallery.getCount() == 3);
		// The view passed is null, so the click handling must rely on the position alone; banner 0
		// is expected to open a web page with its title.
		gallery.performItemClick(null, 0, 0);
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(TaobaoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://localhost:8089/index.php?m=index&a=about&g=api", page.getStringExtra("url"));
		assertEquals("夏日特卖会", page.getStringExtra("title"));
		// Banner 1 is expected to open the result list of category 3 under its name instead.
		gallery.performItemClick(null, 1, 1);
		Intent category = shadowOf(home).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("3", category.getStringExtra("cid"));
		assertEquals("服饰专场", category.getStringExtra("catename"));
	}

	@Test
	public void bannerDotFollowsThePageShown() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		MyPagerGalleryView gallery = (MyPagerGalleryView) home.findViewById(R.id.adgallery);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.ovl_oo);
		waitFor(() -> gallery.getCount() == 3);
		// The carousel moves on by itself every 3 s.
		waitFor(() -> gallery.getSelectedItemPosition() == 1);
		// getCreatedFromResId tells which drawable each dot was set from: dot 1 must be focused
		// and dot 0 back to normal.
		assertEquals(R.drawable.dot_focused, shadowOf(((android.widget.ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(((android.widget.ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void goodsPageShowsItsUrlUnderItsTitleAndBackClosesIt() {
		// The url's parameters are in another order than the feed builds, and the page must load
		// it unchanged.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaobaoActivity.class)
				.putExtra("url", "http://localhost:8089/index.php?a=index&m=about&g=api").putExtra("title", "关于我们");
		TaobaoActivity page = Robolectric.buildActivity(TaobaoActivity.class, intent).setup().get();
		assertEquals("关于我们", ((TextView) page.findViewById(R.id.tt_title)).getText().toString());
		assertEquals("http://localhost:8089/index.php?a=index&m=about&g=api",
				shadowOf((WebView) page.findViewById(R.id.tb_webview)).getLastLoadedUrl());
		// Back must finish the activity itself.
		page.findViewById(R.id.tb_back).performClick();
		assertTrue(page.isFinishing());
	}

	/** A wrapped adapter of n numbered text cells. */
	private static class Numbers extends BaseAdapter {
		/**
		 * Package-visible so the test can add cells and then call notifyDataSetChanged.
		 */
		final List<String> items = new ArrayList<>();

		Numbers(int n) {
			for (int i = 0; i < n; i++) {
				items.add(String.valueOf(i));
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView per call, ignoring convertView, is enough for these checks.
			TextView text = new TextView(parent.getContext());
			text.setText(items.get(position));
			return text;
		}
	}

	@Test
	public void gridAdapterLaysCellsOutInRowsAndFollowsTheWrappedAdapter() {
		Numbers numbers = new Numbers(5);
		GridAdapter<Numbers> grid = new GridAdapter<>(RuntimeEnvironment.getApplication(), numbers);
		grid.setNumColumns(2);
		// Five cells in two columns make three rows: cells 0 and 1, 2 and 3, and 4 alone.
		assertEquals(3, grid.getCount());
		// getItem takes a cell position, not a row: position 3 is the fourth cell, "3".
		assertEquals("3", grid.getItem(3));
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		LinearLayout lastRow = (LinearLayout) grid.getView(2, null, parent);
		assertEquals("4", ((TextView) lastRow.getChildAt(0)).getText().toString());
		// Row 2 holds only cell 4; its empty second slot is INVISIBLE.
		assertEquals(View.INVISIBLE, lastRow.getChildAt(1).getVisibility());
		int[] clicked = new int[2];
		// The listener gets the row position and the cell's position in the wrapped adapter.
		grid.setOnItemClickListener((pos, realPos) -> {
			clicked[0] = pos;
			clicked[1] = realPos;
		});
		((LinearLayout) grid.getView(1, null, parent)).getChildAt(1).performClick();
		assertEquals(1, clicked[0]);
		assertEquals(3, clicked[1]);

		// One-element arrays let the anonymous observer and the lambda above write results the
		// test then reads.
		boolean[] changed = new boolean[1];
		grid.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0] = true;
			}
		});
		numbers.items.add("5");
		numbers.items.add("6");
		// The grid must pass the wrapped adapter's change on to its own observers and recount: 7
		// cells in two columns make 4 rows.
		numbers.notifyDataSetChanged();
		assertTrue(changed[0]);
		assertEquals(4, grid.getCount());
		// A recycled short row is filled when its cell comes.
		lastRow = (LinearLayout) grid.getView(2, lastRow, parent);
		assertEquals("5", ((TextView) lastRow.getChildAt(1)).getText().toString());
	}
}
