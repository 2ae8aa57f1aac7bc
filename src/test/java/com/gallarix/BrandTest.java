package com.gallarix;

import static com.gallarix.AppTestSupport.texts;
import static com.gallarix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarix.fragment.PingFragment;
import com.gallarix.ui.PingActivity;
import com.gallarix.ui.PingViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Jobs 6 and 7: brand sales and a brand's page. */
@RunWith(RobolectricTestRunner.class)
public class BrandTest {

	@Before
	public void backend() throws Exception {
		AppTestSupport.startBackend();
	}

	/** The brand list of page i once it has come. */
	private static ListView brands(ViewPager pager, int i) throws InterruptedException {
		pager.setCurrentItem(i);
		// The tab's view is read once, right after switching; the waitFor below only waits for
		// that view's list to fill.
		View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
		// Ready means the list is visible and has laid out at least one child, so callers can read
		// getChildAt(0) at once; a page that never loads fails after waitFor's 10 s.
		waitFor(() -> page != null && page.findViewById(R.id.pp_list).getVisibility() == View.VISIBLE
				&& ((ListView) page.findViewById(R.id.pp_list)).getChildCount() > 0);
		return (ListView) page.findViewById(R.id.pp_list);
	}

	@Test
	public void brandSalesListTodaysBrandsAndOpenOne() throws Exception {
		// setup() takes the activity through its lifecycle to visible, so the pager and its
		// adapter exist when read below.
		PingActivity ping = Robolectric.buildActivity(PingActivity.class).setup().get();
		ViewPager pager = (ViewPager) ping.findViewById(R.id.ppPager);
		assertEquals("今日更新", pager.getAdapter().getPageTitle(0));
		assertEquals("昨日更新", pager.getAdapter().getPageTitle(1));
		assertEquals("全部", pager.getAdapter().getPageTitle(2));
		ListView today = brands(pager, 0);
		// The adapter count is checked rather than the child count, since the list lays out only
		// the rows that fit.
		assertEquals(2, today.getAdapter().getCount());
		List<String> row = texts(today.getChildAt(0));
		// texts() skips hidden and empty TextViews, so containsAll finds these six anywhere in the
		// row; the row itself is the failure message.
		assertTrue(row.toString(), row.containsAll(List.of("霓裳坊", "更新2款", "抢购中...", "￥29.9", "1.5折", "￥39.9")));

		// A click on position 0 with id 0; the intent the screen starts is then read from the
		// shadow's queue of started activities.
		today.performItemClick(today.getChildAt(0), 0, 0);
		Intent brand = shadowOf(ping).getNextStartedActivity();
		assertEquals(PingViewActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("101", brand.getStringExtra("cid"));
		assertEquals("霓裳坊", brand.getStringExtra("name"));
		assertEquals("http://localhost:8089/img/brand101.jpg", brand.getStringExtra("cateimg"));
	}

	@Test
	public void eachPageKeepsTheBrandsOfItsTtime() throws Exception {
		PingActivity ping = Robolectric.buildActivity(PingActivity.class).setup().get();
		ViewPager pager = (ViewPager) ping.findViewById(R.id.ppPager);
		// texts() of the ListView covers only the rows laid out, which is enough for these short
		// lists.
		List<String> yesterday = texts(brands(pager, 1));
		assertTrue(yesterday.contains("水漾肌"));
		// A brand of tab 0 must not show on tab 1, and one of tab 1 not on tab 2.
		assertFalse(yesterday.contains("霓裳坊"));
		List<String> all = texts(brands(pager, 2));
		assertTrue(all.containsAll(List.of("童趣屋", "行者户外")));
		assertFalse(all.contains("水漾肌"));
	}

	@Test
	public void pageWithoutBrandsShowsTheErrorView() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A bare FragmentActivity hosts one PingFragment made with "7", for which no brands are
		// expected; commitNow adds it at once, so findViewById works on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PingFragment.newInstance("7")).commitNow();
		View error = host.findViewById(R.id.temaierror);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		// Once the error view shows, the loading view and the list must both be GONE, not merely
		// covered.
		assertEquals(View.GONE, host.findViewById(R.id.loadings).getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.pp_list).getVisibility());
	}

	@Test
	public void brandPageShowsItsNameAndItsGoods() throws Exception {
		// The intent carries the same three extras the brand list sends, so the page is built as
		// if opened from a row.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PingViewActivity.class).putExtra("cid", "101")
				.putExtra("name", "霓裳坊").putExtra("cateimg", "http://localhost:8089/img/brand101.jpg");
		PingViewActivity brand = Robolectric.buildActivity(PingViewActivity.class, intent).setup().get();
		assertEquals("霓裳坊", ((TextView) brand.findViewById(R.id.pingname)).getText().toString());
		View goods = brand.findViewById(R.id.ping_container);
		// Goods arrive asynchronously; after one title shows, a second must show too and a third
		// must not.
		waitFor(() -> texts(goods).contains("蕾丝长裙"));
		assertTrue(texts(goods).contains("真丝睡衣套装"));
		assertFalse(texts(goods).contains("男士休闲衬衫"));
		// tap climbs from the title TextView to the first ancestor with a click listener and
		// clicks that.
		AppTestSupport.tap(goods, "蕾丝长裙");
		AppTestSupport.assertOpensGoods(brand, "蕾丝长裙", 16, "￥39.9");
	}
}
