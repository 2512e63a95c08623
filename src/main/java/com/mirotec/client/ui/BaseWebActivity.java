package com.mirotec.client.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirotec.client.family.R;

/**
 * A screen showing one web page under the app's title bar. pageChanged turns true once the user
 * follows a link away from initialUrl; with naviEnable the back key walks back through the pages.
 */
public class BaseWebActivity extends BaseActivity {

	protected WebView webView = null;
	protected String initialUrl = "";
	protected boolean pageChanged = false;
	protected boolean naviEnable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_web);
		webView = (WebView) findViewById(R.id.base_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith("http")) {
					return false;
				}
				pageChanged = true;
				view.loadUrl(url);
				return true;
			}
		});
	}

	public void setInitialUrl(String url) {
		initialUrl = url;
		pageChanged = false;
	}

	public void loadAddress(String url) {
		if (webView != null && url != null)
			webView.loadUrl(url);
	}

	/** Back goes one page back while the page has history, unless closeDirectly; else closes. */
	public void handleBack(Boolean closeDirectly) {
		if (!closeDirectly && webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && naviEnable && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null)
			webView.destroy();
		super.onDestroy();
	}
}
