package com.gallarix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.gallarix.R;
import com.gallarix.fragment.TemaiFragment;

/**
 * A brand's page: its name, and its goods (those whose cid list holds the brand's "cid").
 */
public class PingViewActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ping_view);
		TextView pingname = (TextView) findViewById(R.id.pingname);
		pingname.setText(getIntent().getStringExtra("name"));
		Fragment fragment1 = TemaiFragment.newInstance(getIntent().getStringExtra("cid"));
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.ping_container, fragment1).commit();
	}
}
