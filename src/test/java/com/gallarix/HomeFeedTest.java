package com.gallarix;

import static com.gallarix.AppTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.gallarix.ui.HomeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

	@Before
	public void backend() throws Exception {
		AppTestSupport.startBackend();
	}

	@Test
	public void launcherShowsTheHomeFeed() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.temaiggv);
		assertNotNull(list);
		ListView rows = list.getRefreshableView();
		waitFor(() -> rows.getAdapter() != null && AppTestSupport.texts(rows).contains("ＡＢＣ碎花连衣裙"));
	}
}
