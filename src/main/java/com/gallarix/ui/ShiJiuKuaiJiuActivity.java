/*
 * Hosts a single TemaiFragment in fragment_container. The fragment is built with the shijiukuaijiu
 * string resource as its argument and is added only on first creation.
 */
package com.gallarix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.gallarix.R;
import com.gallarix.fragment.TemaiFragment;

public class ShiJiuKuaiJiuActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shi_jiu_kuai_jiu);
		// After a rotation the fragment manager brings the fragment back by itself.
		if (savedInstanceState == null) {
			Fragment fragment1 = TemaiFragment.newInstance(getResources().getString(R.string.shijiukuaijiu));
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_container, fragment1).commit();
		}
	
	}



}
