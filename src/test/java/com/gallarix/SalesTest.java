package com.gallarix;

import static com.gallarix.AppTestSupport.texts;
import static com.gallarix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarix.ui.HomeActivity;
import com.gallarix.ui.PingActivity;
import com.gallarix.ui.ResultActivity;
import com.gallarix.ui.ShiJiuKuaiJiuActivity;
import com.gallarix.ui.SoActivity;
import com.gallarix.ui.TemaiActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Jobs 2 to 5: the 9.9 and 19.9 sales, category results and search results. */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {

	@Before
	public void backend() throws Exception {
		AppTestSupport.startBackend();
	}

	/** The goods rows of a sale or search list once they have come. */
	private static ListAdapter rows(Activity activity) throws InterruptedException {
		// The sale and search screens share the list id R.id.temaiggv.
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.temaiggv)).getRefreshableView();
		// Only the adapter's arrival is awaited; callers wait for shown texts themselves where
		// they need them.
		waitFor(() -> list.getAdapter() != null);
		// Unwraps the header and footer adapter to reach the goods adapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void nineNineSaleListsItsCategoryPagesAndOpensGoods() throws Exception {
		TemaiActivity sale = Robolectric.buildActivity(TemaiActivity.class).setup().get();
		ListAdapter rows = rows(sale);
		// The goods adapter counts rows of two but indexes goods, as GridAdapter does: 4 rows, and
		// item 3 is the fourth good.
		assertEquals(4, rows.getCount());
		assertEquals("卡通陶瓷马克杯", ((java.util.Map<?, ?>) rows.getItem(3)).get("title"));
		PullToRefreshListView ptr = (PullToRefreshListView) sale.findViewById(R.id.temaiggv);
		// Nine goods hold id 9: the ninth comes with page 2.
		AppTestSupport.pageAndRefresh(ptr, 4, 5);
		AppTestSupport.tap(ptr, "纯棉短袖T恤");
		AppTestSupport.assertOpensGoods(sale, "纯棉短袖T恤", 2, "￥9.9");
	}

	@Test
	public void nineteenNineSaleKeepsGoodsWhoseCidListHoldsItsId() throws Exception {
		ShiJiuKuaiJiuActivity sale = Robolectric.buildActivity(ShiJiuKuaiJiuActivity.class).setup().get();
		ListAdapter rows = rows(sale);
		// rows() can return before any goods are bound, so the test also waits for a title.
		waitFor(() -> texts(sale.findViewById(R.id.temaiggv)).contains("运动棉袜五双"));
		// Seven goods hold 19, among them "3,19,102" and "6,19,103".
		assertEquals(4, rows.getCount());
		// Indexes 5 and 6 reach past the four rows because they count goods: seven goods in rows
		// of two fill indexes 0 to 6.
		assertEquals("商务皮带", ((java.util.Map<?, ?>) rows.getItem(5)).get("title"));
		assertEquals("洗面奶两支装", ((java.util.Map<?, ?>) rows.getItem(6)).get("title"));
		// A good without 19 in its cid list must not show.
		assertFalse(texts(sale.findViewById(R.id.temaiggv)).contains("ＡＢＣ碎花连衣裙"));
	}

	@Test
	public void categoryResultsShowHalfWidthTitlesPageAndOpenGoods() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("cid", "3")
				.putExtra("catename", "服饰专场");
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
		// The category name from the intent is shown as the heading.
		assertEquals("服饰专场", ((TextView) result.findViewById(R.id.catename)).getText().toString());
		PullToRefreshGridView ptr = (PullToRefreshGridView) result.findViewById(R.id.lve);
		GridView grid = ptr.getRefreshableView();
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
		// The grid holds one good per cell, so its adapter counts the 8 goods of page 1 directly.
		assertEquals(8, grid.getAdapter().getCount());
		// Here the title shows half-width, where the home feed shows it full-width.
		assertTrue(texts(grid).contains("ABC碎花连衣裙"));
		assertFalse(texts(grid).contains("卡通陶瓷马克杯"));
		// Eleven goods hold 3.
		AppTestSupport.pageAndRefresh(ptr, 8, 11);
		// After the refresh, cell 1 of page 1 is the good with id 2.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		AppTestSupport.assertOpensGoods(result, "纯棉短袖T恤", 2, "￥9.9");
	}

	@Test
	public void failedPagesKeepTheRowsAndAreAskedForAgain() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("cid", "3");
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
		PullToRefreshGridView ptr = (PullToRefreshGridView) result.findViewById(R.id.lve);
		waitFor(() -> ptr.getRefreshableView().getChildCount() > 0);
		// The grid screen is checked against its heading view, which must be visible when a load
		// ends; 8 goods stay and 11 come after the retry.
		AppTestSupport.failedLoadsKeepRowsAndPage(ptr, R.id.catename, 8, 11);

		TemaiActivity sale = Robolectric.buildActivity(TemaiActivity.class).setup().get();
		// Called only for its wait, so the sale's first page is in before the loads fail.
		rows(sale);
		AppTestSupport.failedLoadsKeepRowsAndPage((PullToRefreshListView) sale.findViewById(R.id.temaiggv), R.id.moredata, 4, 5);
		Intent word = new Intent(RuntimeEnvironment.getApplication(), SoActivity.class).putExtra("k", "裙");
		SoActivity search = Robolectric.buildActivity(SoActivity.class, word).setup().get();
		rows(search);
		// The search for 裙 fills 2 rows on its first page, and the retry leaves the count at 2.
		AppTestSupport.failedLoadsKeepRowsAndPage((PullToRefreshListView) search.findViewById(R.id.temaiggv), R.id.moredata, 2, 2);
	}

	/**
	 * With the image loader not set up yet, the screen sets it up with the app's own settings, which
	 * keep one size of each image in memory.
	 */
	private static void assertSetsUpTheImageLoader(Class<? extends Activity> screen, Intent intent) {
		if (ImageLoader.getInstance().isInited()) {
			// Resets the shared ImageLoader singleton, so the setup checked below comes from this
			// screen, not an earlier one.
			ImageLoader.getInstance().destroy();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
				intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup();
		// Lets work posted during setup run before the memory cache is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The screen name is the failure message, so a miss names the screen.
		assertTrue(screen.getName(), ImageLoader.getInstance().getMemoryCache() instanceof FuzzyKeyMemoryCache);
		// Ends the activity before the next call resets the loader.
		controller.pause().stop().destroy();
	}

	@Test
	public void listScreensSetUpTheImageLoaderWithTheirOwnSettings() {
		// Each screen gets the extras it needs to start: a cid for results and a word for search.
		assertSetsUpTheImageLoader(ResultActivity.class, new Intent().putExtra("cid", "3"));
		assertSetsUpTheImageLoader(HomeActivity.class, new Intent());
		assertSetsUpTheImageLoader(TemaiActivity.class, new Intent());
		assertSetsUpTheImageLoader(SoActivity.class, new Intent().putExtra("k", "裙"));
		assertSetsUpTheImageLoader(PingActivity.class, new Intent());
	}

	/** After a rotation the screen holds its one list fragment, brought back. */
	private static void assertOneListAfterRotation(Class<? extends FragmentActivity> screen, Intent intent) {
		ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(screen,
				intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().recreate();
		assertEquals(screen.getName(), 1, controller.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void rotatedScreensKeepOneList() {
		assertOneListAfterRotation(SoActivity.class, new Intent().putExtra("k", "裙"));
		assertOneListAfterRotation(ShiJiuKuaiJiuActivity.class, new Intent());
		assertOneListAfterRotation(HomeActivity.class, new Intent());
	}

	@Test
	public void blankCategoryIsAskedForAsZeroAndGetsEveryCategory() throws Exception {
		// cid is a single blank; it is expected to be sent as 0 and answered with goods of every
		// category, so the mug appears at index 3.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("cid", " ")
				.putExtra("catename", "全部");
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
		GridView grid = ((PullToRefreshGridView) result.findViewById(R.id.lve)).getRefreshableView();
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals("卡通陶瓷马克杯", ((java.util.Map<?, ?>) grid.getAdapter().getItem(3)).get("title"));
	}

	@Test
	public void toDbcTurnsFullWidthCharactersHalfWidth() {
		// Full-width letters, digits and comma map to their ASCII forms and the ideographic space
		// U+3000 to a plain space, while the Chinese characters stay as they are.
		assertEquals("ABC 123,连衣裙", ResultActivity.ToDBC("ＡＢＣ\u3000１２３，连衣裙"));
	}

	@Test
	public void searchShowsTheWordAndTheGoodsWhoseTitlesHoldItAndPages() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoActivity.class).putExtra("k", "裙");
		SoActivity search = Robolectric.buildActivity(SoActivity.class, intent).setup().get();
		// The heading is 搜索: followed by the word.
		assertEquals("搜索:裙", ((TextView) search.findViewById(R.id.sea)).getText().toString());
		ListAdapter rows = rows(search);
		waitFor(() -> texts(search.findViewById(R.id.temaiggv)).contains("蕾丝长裙"));
		List<String> shown = texts(search.findViewById(R.id.temaiggv));
		assertTrue(shown.containsAll(List.of("ＡＢＣ碎花连衣裙", "夏季雪纺半身裙", "牛仔百褶裙")));
		assertFalse(shown.contains("纯棉短袖T恤"));
		// At least four matches are shown, two full rows of two, and the count must stay 2.
		assertEquals(2, rows.getCount());
		AppTestSupport.tap(search.findViewById(R.id.temaiggv), "牛仔百褶裙");
		// The url and image path carry id 11, and its sale price is ￥19.9.
		AppTestSupport.assertOpensGoods(search, "牛仔百褶裙", 11, "￥19.9");
	}
}
