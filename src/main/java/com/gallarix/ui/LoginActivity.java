/*
 * Sends the typed username and password as a form POST to the server's login API and, when the
 * JSON reply's "code" is 1000, stores the first result's "id" with both credentials in the private
 * "user" preferences and finishes; any other code shows a toast and keeps the screen open.
 */
package com.gallarix.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gallarix.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with username and password; on success keeps userid, username and password in the
 * "user" preferences, which the other screens read, and closes.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		final EditText username = (EditText) findViewById(R.id.username);
		final EditText password = (EditText) findViewById(R.id.password);
		Button loginbutton = (Button) findViewById(R.id.loginbutton);
		loginbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fields are read at click time, so each tap sends what is typed then.
				final String user = username.getText().toString();
				final String pass = password.getText().toString();
				String url = getResources().getString(R.string.websites) + "index.php?a=login&m=index&g=api";
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("username", user);
				params.put("password", pass);
				// The handler is created on the main thread, so onSuccess runs there and may show
				// toasts and finish the activity.
				client.post(url, params, new AsyncHttpResponseHandler() {

					@Override
					@Deprecated
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject js = new JSONObject(content);
							if (Integer.parseInt(js.getString("code").toString()) != 1000) {
								Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_LONG).show();
							} else {
								JSONObject jss = js.getJSONArray("result").getJSONObject(0);
								SharedPreferences.Editor editor = getSharedPreferences("user", Activity.MODE_PRIVATE).edit();
								editor.putString("userid", jss.getString("id"));
								editor.putString("username", user);
								editor.putString("password", pass);
								// commit writes synchronously, so the values are stored before
								// finish returns control to the screen that opened login.
								editor.commit();
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
}
