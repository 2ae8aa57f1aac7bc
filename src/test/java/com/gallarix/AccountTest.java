/*
 * Robolectric tests of the account screens against the stub backend: login, the personal center
 * and its cache line, the profile, the guest redirect and the daily sign-in. Each test restarts
 * the backend first; helpers write the "user" preferences that the screens read, fetch a
 * TextView's text and check that a screen finishes and starts LoginActivity. Tests that swap in
 * canned answers through backendAnswers restore the backend in a finally with backendBack, so a
 * failing assertion doesn't leave the canned answer for the next test.
 */
package com.gallarix;

import static com.gallarix.AppTestSupport.texts;
import static com.gallarix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarix.base.DataCleanManager;
import com.gallarix.stub.Backend;
import com.gallarix.ui.LoginActivity;
import com.gallarix.ui.PersonalActivity;
import com.gallarix.ui.QianDaoActivity;
import com.gallarix.ui.TaobaoActivity;
import com.gallarix.ui.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Jobs 9 to 12: personal center, profile, daily sign-in and login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** A backend started afresh, so that no other test's sign-in counts. */
	@Before
	public void backend() throws Exception {
		Backend.stop();
		AppTestSupport.startBackend();
	}

	private static void loggedInAs(String userid, String username, String password) {
		// commit writes synchronously, so an activity built right after sees this login.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("userid", userid)
				.putString("username", username).putString("password", password).commit();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertSentToLogin(Class<? extends Activity> screen) {
		// setup runs the lifecycle through resume, so a screen that redirects while starting is
		// already finishing here.
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		assertTrue(activity.isFinishing());
		// getNextStartedActivity takes the earliest started intent not yet taken, so this checks
		// the first screen the activity opened.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginKeepsTheUserAfterAWrongPasswordFails() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("alice");
		((EditText) login.findViewById(R.id.password)).setText("wrong");
		login.findViewById(R.id.loginbutton).performClick();
		// The request is asynchronous, so the test polls for the failure toast instead of
		// asserting right after the click.
		waitFor(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.password)).setText("alice123");
		login.findViewById(R.id.loginbutton).performClick();
		// The same activity is reused: after the failed try it stays open, and the right password
		// must finish it and store id "1" from the backend.
		waitFor(login::isFinishing);
		SharedPreferences user = login.getSharedPreferences("user", Context.MODE_PRIVATE);
		assertEquals("1", user.getString("userid", ""));
		assertEquals("alice", user.getString("username", ""));
		assertEquals("alice123", user.getString("password", ""));
	}

	@Test
	public void personalCenterShowsTheLoginStateAndOpensItsPages() throws Exception {
		PersonalActivity guest = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// Before any login is saved, the email field and score show the guest values checked here.
		waitFor(() -> text(guest, R.id.email).equals("登陆"));
		assertEquals("0", text(guest, R.id.score));

		loggedInAs("1", "alice", "alice123");
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		waitFor(() -> text(personal, R.id.email).equals("alice@example.com"));
		assertEquals("120", text(personal, R.id.score));
		personal.findViewById(R.id.userlogins).performClick();
		// Each performClick queues one intent that is taken right after, so the four page checks
		// below see them in click order.
		assertEquals(UserInfoActivity.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
		int[] buttons = { R.id.about, R.id.taobao_buy, R.id.taobao_wuliu, R.id.taobao_dingdan };
		String[] urls = { "http://localhost:8089/index.php?a=index&m=about&g=api", "http://d.m.taobao.com/my_bag.htm",
				"http://tm.m.taobao.com/order_list.htm?statusId=5", "http://h5.m.taobao.com/awp/mtb/mtb.htm" };
		for (int i = 0; i < buttons.length; i++) {
			personal.findViewById(buttons[i]).performClick();
			Intent page = shadowOf(personal).getNextStartedActivity();
			assertEquals(TaobaoActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(urls[i], page.getStringExtra("url"));
		}
	}

	@Test
	public void personalCenterShowsAndClearsTheCache() throws Exception {
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// A 1536-byte file gives 1536 / 1024 = 1.5, which the screen shows as "1.50KB".
			out.write(new byte[1536]);
		}
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		assertEquals("清除缓存    1.50KB", text(personal, R.id.huancun));
		personal.findViewById(R.id.huancun).performClick();
		waitFor(() -> "缓存清除完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
		// After clearing, the folder size is 0, which stays below 1024 and prints as "0.00B".
		assertEquals("清除缓存    0.00B", text(personal, R.id.huancun));
	}

	@Test
	public void formatSizeNamesTheUnitWithTwoDecimals() {
		assertEquals("512.00B", DataCleanManager.getFormatSize(512));
		assertEquals("1.50KB", DataCleanManager.getFormatSize(1536));
		// 5 * 1024 * 1024 is divided twice by 1024 into 5.0; the GB case uses 3L so the product
		// doesn't overflow int before widening to double.
		assertEquals("5.00MB", DataCleanManager.getFormatSize(5 * 1024 * 1024));
		assertEquals("3.00GB", DataCleanManager.getFormatSize(3L * 1024 * 1024 * 1024));
	}

	@Test
	public void profileShowsEveryFieldOfTheUser() throws Exception {
		loggedInAs("1", "alice", "alice123");
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		waitFor(() -> text(profile, R.id.username).equals("alice"));
		assertEquals("女", text(profile, R.id.gender));
		assertEquals("杭州", text(profile, R.id.city));
		assertEquals("120分", text(profile, R.id.score));
		assertEquals("2级", text(profile, R.id.score_level));
		assertEquals("15次", text(profile, R.id.login_count));
		// The hour and minute are matched by pattern, so only the date must be exact.
		assertTrue(text(profile, R.id.reg_time), text(profile, R.id.reg_time).matches("2015年1月1日 \\d{1,2}:\\d{1,2}"));
		assertEquals("13800000001", text(profile, R.id.mobile));
	}

	@Test
	public void profileSendsThePasswordInTheBodyNotTheAddress() throws Exception {
		loggedInAs("1", "alice", "alice123");
		// Every backend call now gets this answer and is recorded in calls.
		List<String> calls = AppTestSupport.backendAnswers("{\"code\":\"1001\"}");
		try {
			Robolectric.buildActivity(UserInfoActivity.class).setup();
			waitFor(() -> !calls.isEmpty());
		} finally {
			AppTestSupport.backendBack();
		}
		String login = calls.get(0);
		// The request line ends at the login query followed by a space, so the password must
		// appear in the rest of the recorded text, not in the address.
		assertTrue(login, login.startsWith("POST /index.php?a=login&m=index&g=api ") && login.contains("password=alice123"));
	}

	@Test
	public void screensOfTheAccountSendAGuestToLogin() throws Exception {
		List<String> calls = AppTestSupport.backendAnswers("{}");
		try {
			assertSentToLogin(UserInfoActivity.class);
			// A guest is redirected without any dialog being shown.
			assertNull(ShadowDialog.getLatestDialog());
			assertSentToLogin(QianDaoActivity.class);
			// A kept username without its password or its id is no login either.
			loggedInAs("2", "bob", "");
			assertSentToLogin(UserInfoActivity.class);
			assertSentToLogin(QianDaoActivity.class);
			loggedInAs("", "bob", "bob456");
			assertSentToLogin(QianDaoActivity.class);
			// Gives late requests time to reach the backend before the recorded calls are checked.
			AppTestSupport.settle(500);
		} finally {
			AppTestSupport.backendBack();
		}
		// Image loads left over from other tests may come; no call of the API does.
		for (String call : calls) {
			assertFalse(call, call.contains("/index.php"));
		}
	}

	@Test
	public void signInOnceADayAddsToTheScoreAndTheLog() throws Exception {
		loggedInAs("2", "bob", "bob456");
		QianDaoActivity sign = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
		ListView log = (ListView) sign.findViewById(R.id.lv_list);
		// bob starts with two log rows and a score of 40.
		waitFor(() -> log.getAdapter() != null && log.getChildCount() == 2);
		assertEquals("40积分", text(sign, R.id.qiandao_jifennum));
		assertTrue(texts(log).toString(), texts(log).contains("注册 +30积分"));

		sign.findViewById(R.id.qiandao_button).performClick();
		waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		// A sign-in adds 5 to the score, 40 to 45, and one row to the log.
		waitFor(() -> log.getChildCount() == 3);
		assertEquals("45积分", text(sign, R.id.qiandao_jifennum));
		assertTrue(texts(log).contains("签到 +5积分"));

		sign.findViewById(R.id.qiandao_button).performClick();
		waitFor(() -> "今日已经签到".equals(ShadowToast.getTextOfLatestToast()));
		// A second sign-in on the same day gets another toast and leaves the log at three rows.
		assertEquals(3, log.getAdapter().getCount());
	}

	@Test
	public void signInShowsTheLogWhenItsFirstLoadFailed() throws Exception {
		loggedInAs("1", "alice", "alice123");
		QianDaoActivity sign;
		// Every call gets only a score, so the screen shows 120 while its first log load fails.
		AppTestSupport.backendAnswers("{\"score\":\"120\"}");
		try {
			sign = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
			waitFor(() -> text(sign, R.id.qiandao_jifennum).equals("120积分"));
		} finally {
			AppTestSupport.backendBack();
		}
		sign.findViewById(R.id.qiandao_button).performClick();
		waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		ListView log = (ListView) sign.findViewById(R.id.lv_list);
		// With the real backend back, signing in adds 5, 120 to 125, and the log then shows four
		// rows.
		waitFor(() -> log.getChildCount() == 4);
		assertEquals("125积分", text(sign, R.id.qiandao_jifennum));
	}
}
