/*
 * Shows a server page inside the app and lets the page's script call back into it. onCreate sets
 * the title and a back button that closes the screen, enables JavaScript, binds an AppObj under
 * the name "AppObj", and only then loads the "url" extra.
 */
package com.lorrera.jianzhi.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorrera.jianzhi.R;

/**
 * 找回密码 and other server pages: a WebView on the "url" extra whose page calls the app through
 * the JavaScript object "AppObj".
 */
public class ForgetPwdHtmlActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		((TextView) findViewById(R.id.title_name)).setText("找回密码");
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		// The object is bound before loadUrl so that the first page load can already see AppObj.
		webView.addJavascriptInterface(new AppObj(this, webView), "AppObj");
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
