/*
 * Shows the signed-in user's point total and point history and lets them sign in for the day.
 * onCreate first requires userid, username and password in the private "user" preferences; if any
 * is empty it closes and opens LoginActivity. Otherwise it loads the history from the scorelog API
 * into the shared list field behind a DateAdapter. The sign button calls the sign API and, on an
 * "OK" reply, getscore reloads the same data after clearing the list. serverToClientTime turns
 * each entry's seconds timestamp into a yyyyMMdd string.
 */
package com.gallarix.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gallarix.R;
import com.gallarix.timeline.DateAdapter;
import com.gallarix.timeline.DateText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QianDaoActivity extends Activity {
	
	/**
	 * Backs the adapter for the whole activity: the first load appends to it and getscore clears
	 * and refills the same instance, so notifyDataSetChanged is enough to redraw.
	 */
	ArrayList<DateText> list = new ArrayList<DateText>();

	DateAdapter adapter;
	
	ListView lvList;
	
	TextView qiandaojifen;
	
	/**
	 * Read once in onCreate and reused later by the sign request and by getscore.
	 */
	String userid,username,password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qian_dao);
		
		
		ImageView back=(ImageView)this.findViewById(R.id.back);
		Button qiandaobutton=(Button)this.findViewById(R.id.qiandao_button);
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				QianDaoActivity.this.finish();
			}
		});
		
		
		lvList=(ListView)this.findViewById(R.id.lv_list);
		qiandaojifen=(TextView)this.findViewById(R.id.qiandao_jifennum);
		

		SharedPreferences share = this.getSharedPreferences("user", Activity.MODE_PRIVATE);
		
		userid = share.getString("userid", "");
		username = share.getString("username", "");
		password = share.getString("password", "");
		//判断登陆否
		if(userid.equals("") || username.equals("") || password.equals("")){
			
			// finish runs before the login screen starts so this activity closes behind it; the
			// return skips the request and listener setup, which would otherwise run with empty
			// credentials.
			QianDaoActivity.this.finish();
			Intent intent1 = new Intent(QianDaoActivity.this, LoginActivity.class);
			startActivity(intent1);
			return;
		}
		
		
		String url =this.getResources().getString(R.string.websites)+"index.php?a=scorelog&m=index&g=api";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			@Deprecated
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					
						JSONObject result = new JSONObject(content);
						// The total is shown with the points suffix; a missing score key throws
						// and skips the whole list build, leaving adapter null.
						qiandaojifen.setText(result.getString("score").toString()+"积分");
						
						JSONArray scorelogList = result.getJSONArray("scorelog");  
				        int length = scorelogList.length();// 获得scorelogList数组的长度  
				          
				        for(int i = 0; i < length; i++){  
				            JSONObject oj = scorelogList.getJSONObject(i);  
				            String actionName=null;
				            // Only sign, login and register map to a label; any other action
				            // leaves actionName null and the entry is still added.
				            if(oj.getString("action").toString().equals("sign")){
				            	actionName="签到";
				            }else if(oj.getString("action").toString().equals("login")){
				            	actionName="登陆";
				            }else if(oj.getString("action").toString().equals("register")){
				            	actionName="注册";
				            }
				            
				            // add_time goes through serverToClientTime, so each row shows a
				            // yyyyMMdd day, or the raw value when it is not numeric.
				            DateText date = new DateText(serverToClientTime(oj.getString("add_time").toString()),actionName, oj.getString("score").toString());
				            
				            
				            list.add(date);
				        }  
				        adapter=new DateAdapter(QianDaoActivity.this, list);
						
						lvList.setAdapter(adapter);	
				        
						
						
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
		
		
		qiandaobutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String url =QianDaoActivity.this.getResources().getString(R.string.websites)+"index.php?a=index&m=sign&g=api";
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("userid", userid);
				params.put("username", username);
				client.get(url, params, new AsyncHttpResponseHandler() {

					@Override
					@Deprecated
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							
								JSONObject result = new JSONObject(content);
								// Only a qiandao value of OK counts as a new sign-in and triggers
								// a reload; any other value is shown as already signed today, and
								// a JSON error shows nothing.
								if(result.getString("qiandao").toString().equals("OK")){
									getscore();
								}else{
									Toast.makeText(QianDaoActivity.this, "今日已经签到", Toast.LENGTH_LONG).show();
								}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
			}
		});
	}
	
	private void getscore(){

		String url =this.getResources().getString(R.string.websites)+"index.php?a=scorelog&m=index&g=api";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			@Deprecated
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					
						JSONObject result = new JSONObject(content);
						qiandaojifen.setText(result.getString("score").toString()+"积分");
						
						JSONArray scorelogList = result.getJSONArray("scorelog");  
				        int length = scorelogList.length();// 获得scorelogList数组的长度  

				        // Clearing before the loop keeps a reload from duplicating the entries the
				        // first load added.
				        list.clear();
				        
				        for(int i = 0; i < length; i++){  
				            JSONObject oj = scorelogList.getJSONObject(i);  
				            String actionName=null;
				            if(oj.getString("action").toString().equals("sign")){
				            	actionName="签到";
				            }else if(oj.getString("action").toString().equals("login")){
				            	actionName="登陆";
				            }else if(oj.getString("action").toString().equals("register")){
				            	actionName="注册";
				            }
				            
				            DateText date = new DateText(serverToClientTime(oj.getString("add_time").toString()),actionName, oj.getString("score").toString());
				            // Inserting at list.size() appends, so rows keep the order the server
				            // sent.
				            list.add(list.size(),date);
				        }  
				        // The first load made no adapter when it failed.
				        if(adapter == null){
				        	adapter=new DateAdapter(QianDaoActivity.this, list);
				        	lvList.setAdapter(adapter);
				        }
				        adapter.notifyDataSetChanged();
						// The success toast appears only once the list was rebuilt without a JSON
						// error.
						Toast.makeText(QianDaoActivity.this, "签到成功", Toast.LENGTH_LONG).show();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	
}
	
	private String serverToClientTime(String times) {

		// null becomes an empty string and is returned as is.
		if (times == null) {
			times = "";
		} else {

			Calendar serverNow = Calendar.getInstance();
			try {
				// Appending "000" multiplies the seconds value by 1000 as text, turning it into
				// milliseconds for Date; a non-numeric string is returned unchanged. The fields
				// below are read in the device's default time zone.
				serverNow.setTime(new Date(Long.parseLong(times + "000")));
			} catch (NumberFormatException e) {
				return times;
			}

			String serverYear = String.valueOf(serverNow.get(Calendar.YEAR));
			// Calendar months are zero-based, hence the +1.
			String serverMonth = String.valueOf(serverNow.get(Calendar.MONTH) + 1);

			// Single digits get a leading zero, e.g. month 3 becomes "03", so with a four-digit
			// year every result is eight characters.
			if (serverMonth.length() == 1) {
				serverMonth = "0" + serverMonth;
			}

			String serverDay = String.valueOf(serverNow.get(Calendar.DATE));

			if (serverDay.length() == 1) {
				serverDay = "0" + serverDay;
			}

			times = serverYear + serverMonth + serverDay;
		}

		return times;
	}
}
