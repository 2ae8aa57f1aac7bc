/*
 * Shows the signed-in user's profile. onCreate binds the text views and reads the stored username
 * and password from the private "user" preferences. If either is empty it opens LoginActivity
 * instead. Otherwise it shows a progress dialog and posts the credentials to the site's api login
 * endpoint with AsyncHttpClient. On code 1000 it fills the views from the first element of the
 * response's result array. serverToClientTime turns second-based timestamps into a readable year,
 * month, day and hour:minute string.
 */
package com.gallarix.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gallarix.R;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class UserInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_info);

		// Views are final so that the anonymous response handler can write into them after the
		// request returns.
		final TextView username = (TextView) findViewById(R.id.username);
		final TextView email = (TextView) findViewById(R.id.email);
		final TextView realname = (TextView) findViewById(R.id.realname);
		final TextView gender = (TextView) findViewById(R.id.gender);
		final TextView city = (TextView) findViewById(R.id.city);
		final TextView address = (TextView) findViewById(R.id.address);
		final TextView score = (TextView) findViewById(R.id.score);
		final TextView score_level = (TextView) findViewById(R.id.score_level);
		final TextView qq = (TextView) findViewById(R.id.qq);
		final TextView mobile = (TextView) findViewById(R.id.mobile);
		final TextView reg_ip = (TextView) findViewById(R.id.reg_ip);
		final TextView reg_time = (TextView) findViewById(R.id.reg_time);
		final TextView login_count = (TextView) findViewById(R.id.login_count);
		final TextView last_ip = (TextView) findViewById(R.id.last_ip);
		final TextView last_time = (TextView) findViewById(R.id.last_time);

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		SharedPreferences share = getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		String user = share.getString("username", "");
		String pass = share.getString("password", "");

		// A missing key yields the "" default, so an unsaved login also leads here; the activity
		// finishes, starts LoginActivity, and return skips the rest of setup.
		if (user.equals("") || pass.equals("")) {
			finish();
			Intent intent = new Intent(UserInfoActivity.this,
					LoginActivity.class);
			startActivity(intent);
			return;
		}

		final Dialog progressDialog = new Dialog(UserInfoActivity.this,
				R.style.progress_dialog);
		progressDialog.setContentView(R.layout.program_dialog);
		// Cancelable, so the back key can close the dialog without waiting for the reply.
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("正在获取资料");
		progressDialog.show();
		// 创建请求服务器的地址字符串,并创建AsyncHttpClient
		String urlpath = getResources().getString(R.string.websites)
				+ "index.php?a=login&m=index&g=api";
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("username", user);
		params.put("password", pass);
		// The reply is handled later in the callbacks below, which close the progress dialog.
		client.post(urlpath, params, new AsyncHttpResponseHandler() {
			@Override
			@Deprecated
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject js = new JSONObject(content);
					// Any code other than 1000 is treated as not logged in: the dialog closes and
					// a toast asks the user to log in, and no fields are filled.
					if (Integer.parseInt(js.getString("code").toString()) != 1000) {
						progressDialog.dismiss();
						Toast.makeText(UserInfoActivity.this, "请进行登陆操作",
								Toast.LENGTH_LONG).show();
					} else {
						progressDialog.dismiss();
						// Only the first object of the result array is read.
						JSONObject jss = js.getJSONArray("result")
								.getJSONObject(0);// 获取用户信息JSON数据
						username.setText(jss.getString("username").toString());
						email.setText(jss.getString("email").toString());
						realname.setText(jss.getString("realname").toString());
						// Gender "0" is shown as female; any other value is shown as male.
						if (jss.getString("gender").toString().equals("0")) {
							gender.setText("女");
						} else {
							gender.setText("男");
						}
						city.setText(jss.getString("city").toString());
						address.setText(jss.getString("address").toString());
						// Score, level and login count get a unit suffix appended to the raw
						// server string.
						score.setText(jss.getString("score").toString() + "分");
						score_level.setText(jss.getString("score_level")
								.toString() + "级");
						qq.setText(jss.getString("qq").toString());
						mobile.setText(jss.getString("mobile").toString());
						reg_ip.setText(jss.getString("reg_ip").toString());
						reg_time.setText(serverToClientTime(jss.getString(
								"reg_time").toString()));
						login_count.setText(jss.getString("login_count")
								.toString() + "次");
						last_ip.setText(jss.getString("last_ip").toString());
						last_time.setText(serverToClientTime(jss.getString(
								"last_time").toString()));
					}
				} catch (JSONException e) {
					// A malformed body or a missing key ends up here; fields set before the
					// failing key keep their new text.
					progressDialog.dismiss();
					e.printStackTrace();
				}
			}

			@Override
			@Deprecated
			public void onFailure(Throwable error, String content) {
				// A network or server failure only closes the dialog, with no message to the user.
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * 转换服务器传递过来的Timestamp(秒) To 用户能看懂的时间方式
	 * 
	 * @return 转换好的"年月日 时:分"格式,无法解析时原样返回
	 */
	private String serverToClientTime(String times) {
		// Null becomes an empty string, which is what gets returned.
		if (times == null) {
			times = "";
		} else {
			Calendar serverNow = Calendar.getInstance();
			try {
				// Appending "000" turns seconds into milliseconds as text, e.g. "1400000000"
				// becomes 1400000000000; input that does not parse as a long is returned
				// unchanged.
				serverNow.setTime(new Date(Long.parseLong(times + "000")));
			} catch (NumberFormatException nfe) {
				return times;
			}
			// Calendar.getInstance uses the device's default time zone, so the fields are local
			// time; MONTH is zero-based, hence the + 1.
			int serverYear = serverNow.get(Calendar.YEAR);
			int serverMonth = serverNow.get(Calendar.MONTH) + 1;
			int serverDay = serverNow.get(Calendar.DAY_OF_MONTH);
			// 时间格式化
			int serverHour = serverNow.get(Calendar.HOUR_OF_DAY);
			int serverMinute = serverNow.get(Calendar.MINUTE);
			// Minutes are zero-padded to two digits but hours are not, so results look like 9:05
			// or 14:30.
			times = serverYear + "年" + serverMonth + "月" + serverDay + "日 "
					+ serverHour + ":" + String.format("%02d", serverMinute);
		}
		return times;
	}
}
