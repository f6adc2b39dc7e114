package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** The page that app://showweb/ opens: its url in a web view, under its title. */
public class WebPageActivity extends Activity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
