/*
 * Builds the personal page: on creation it reads the saved username and password from the private
 * "user" preferences, posts them to the site's login API and fills the email and score views from
 * the reply. Each remaining button wires one action: opening the user-info screen, running an
 * update check with the installed version code, opening web pages in the in-app web screen through
 * url, title, sale and img extras, or clearing cached data. The cache button's label is computed
 * once at creation and refreshed after a background clean finishes, with a Handler carrying
 * control back to the main thread.
 */
package com.gallarix.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gallarix.R;
import com.gallarix.base.DataCleanManager;
import com.gallarix.base.UpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends Activity {

	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mypersonal);

		final TextView email = (TextView) this.findViewById(R.id.email);
		final TextView score = (TextView) this.findViewById(R.id.score);
		Button checkupdate = (Button) this.findViewById(R.id.checkupdate);

		LinearLayout userlogins = (LinearLayout) this.findViewById(R.id.userlogins);
		// 设置监听
		userlogins.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转页面

				Intent intents1=new Intent(PersonalActivity.this, UserInfoActivity.class);
				startActivity(intents1);

			}
		});

		SharedPreferences share = this.getSharedPreferences("user", Activity.MODE_PRIVATE);
		// Missing entries fall back to empty strings, so a user who never logged in still sends
		// the request, with an empty username and password.
		final String user = share.getString("username", "");
		final String pass = share.getString("password", "");

		String url = this.getResources().getString(R.string.websites) + "index.php?a=login&m=index&g=api";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("username", user);
		params.put("password", pass);
		// Only onSuccess is overridden, so if the request fails the email and score views keep
		// whatever text the layout gave them.
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			@Deprecated
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject js = new JSONObject(content);

					// A code of 1000 is the only success value; any other code puts the login
					// prompt text in the email view and resets the score to 0.
					if (Integer.parseInt(js.getString("code").toString()) != 1000) {
						email.setText("登陆");
						score.setText("0");
					} else {
						// On success only the first element of the result array is read, and its
						// email and score strings go straight into the two views.
						JSONObject jss = js.getJSONArray("result")
								.getJSONObject(0);
						email.setText(jss.getString("email").toString());
						score.setText(jss.getString("score").toString());

					}
				} catch (JSONException e) {
					// Malformed JSON or a missing key gets the same logged-out display as a
					// non-1000 code.
					email.setText("登陆");
					score.setText("0");
					e.printStackTrace();
				}

			}

		});

		checkupdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(getApplicationContext(), "正在检查应用程序更新...", Toast.LENGTH_LONG).show();
				// The installed version code comes from getVersion, so a failed package lookup
				// there hands UpdateManager 0.
				UpdateManager ck = new UpdateManager(PersonalActivity.this, getVersion());
				try {
					ck.checkUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Button about = (Button) this.findViewById(R.id.about);
		about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), TaobaoActivity.class);

				// Every page button builds the same four extras and only url and title vary; the
				// about page address uses the same websites resource prefix as the login API.
				intent.putExtra("url", getResources().getString(R.string.websites) + "index.php?a=index&m=about&g=api");
				intent.putExtra("title", "关于我们");
				intent.putExtra("sale", "00000000");
				intent.putExtra("img", " ");
				startActivity(intent);
			}
		});

		Button taobaobuy = (Button) this.findViewById(R.id.taobao_buy);
		taobaobuy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getApplicationContext(), TaobaoActivity.class);

				intent.putExtra("url", "http://d.m.taobao.com/my_bag.htm");
				intent.putExtra("title", "淘宝的购物车");
				intent.putExtra("sale", "00000000");
				intent.putExtra("img", " ");
				startActivity(intent);
			}
		});
		Button taobaowuliu = (Button) this.findViewById(R.id.taobao_wuliu);
		taobaowuliu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getApplicationContext(), TaobaoActivity.class);

				intent.putExtra("url", "http://tm.m.taobao.com/order_list.htm?statusId=5");
				intent.putExtra("title", "淘宝的物流信息");
				intent.putExtra("sale", "00000000");
				intent.putExtra("img", " ");
				startActivity(intent);
			}
		});
		Button taobaodingdan = (Button) this.findViewById(R.id.taobao_dingdan);
		taobaodingdan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getApplicationContext(), TaobaoActivity.class);

				intent.putExtra("url", "http://h5.m.taobao.com/awp/mtb/mtb.htm");
				intent.putExtra("title", "淘宝的订单");
				intent.putExtra("sale", "00000000");
				intent.putExtra("img", " ");
				startActivity(intent);
			}
		});

		final Button huancun = (Button) this.findViewById(R.id.huancun);

		// Each folder is measured in its own try block, so if one measurement throws, that part
		// stays 0 and the label still shows the other part.
		long cacheSize = 0;
		try {
			cacheSize = DataCleanManager.getFolderSize(getCacheDir());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		long externalCacheSize = 0;
		try {
			externalCacheSize = DataCleanManager.getFolderSize(this.getExternalCacheDir());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		long totalCacheSize = cacheSize + externalCacheSize;
		try {
			huancun.setText("清除缓存    " + DataCleanManager.getFormatSize(totalCacheSize));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		huancun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Toast.makeText(PersonalActivity.this, "正在清除缓存", Toast.LENGTH_LONG).show();
				// Created inside onClick, which runs on the main thread, so the Handler binds to
				// the main looper and handleMessage may touch the toast and the button text.
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						Toast.makeText(PersonalActivity.this, "缓存清除完成", Toast.LENGTH_LONG).show();
						try {
							// The refreshed label is read through getCacheSize on the external
							// cache folder alone; if that throws, the old size text stays.
							huancun.setText("清除缓存    " + DataCleanManager.getCacheSize(getExternalCacheDir()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}; // end of handler

				// The clean runs on a new thread so deleting files does not block the UI; the
				// message it posts afterwards is the only signal that cleaning ended, and its what
				// value of 1 is not inspected.
				Runnable runnable = new Runnable() {
					public void run() {
						DataCleanManager.cleanApplicationData(getApplicationContext(), null);
						Message msg = handler.obtainMessage(1, null);
						handler.sendMessage(msg);
					}
				}; // end of runnable

				new Thread(runnable).start();

			}
		});

	}

	/**
	 * 获取当前程序的版本号
	 */
	private int getVersion() {
		// Starts at 0, which is what the method returns if the package manager cannot find this
		// app's own package.
		int i = 0;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			i = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}

}
