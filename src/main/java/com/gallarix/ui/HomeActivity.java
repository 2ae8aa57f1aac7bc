package com.gallarix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.gallarix.R;
import com.gallarix.fragment.HomeFragment;

/**
 * The launcher: hosts the home feed, added into fragment_container.
 */
public class HomeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// After a rotation the fragment manager brings the fragment back by itself.
		if (savedInstanceState == null) {
			Fragment fragment1 = new HomeFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_container, fragment1).commit();
		}
	}
}
