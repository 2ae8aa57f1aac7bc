/*
 * Shows search results for the keyword in the "k" extra. The header reads 搜索: followed by the
 * keyword, and the back image finishes the activity. On first creation, a SoFragment made from the
 * keyword fills fragment_container.
 */
package com.gallarix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarix.R;
import com.gallarix.fragment.SoFragment;

public class SoActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_so);
		
		ImageView back = (ImageView) findViewById(R.id.back);	
		TextView sea = (TextView) findViewById(R.id.sea);

		back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				SoActivity.this.finish();
			
			}
		});
		// If the extra is missing, k is null, so the header reads "搜索:null" and the fragment
		// receives null.
		String k = getIntent().getStringExtra("k");
		sea.setText("搜索:"+k);
		// After a rotation the fragment manager brings the fragment back by itself.
		if (savedInstanceState == null) {
			Fragment fragment1 = SoFragment.newInstance(k);
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_container, fragment1).commit();
		}
	
	}
}
