/*
 * Shows a full-screen WebView that loads the "url" extra with JavaScript enabled, titles it with
 * the "title" extra, and closes on the back image.
 */
package com.gallarix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarix.R;

/**
 * Shows the page at the "url" extra under the "title" extra.
 */
public class TaobaoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tabao);

		TextView title = (TextView) findViewById(R.id.tt_title);
		// A missing "title" extra leaves the title empty, as setText treats null as empty text.
		title.setText(getIntent().getStringExtra("title"));
		ImageView back = (ImageView) findViewById(R.id.tb_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing returns to whichever screen started this one.
				TaobaoActivity.this.finish();
			}
		});
		WebView webview = (WebView) findViewById(R.id.tb_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen instead of a browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
