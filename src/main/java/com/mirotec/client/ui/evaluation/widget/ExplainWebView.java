package com.mirotec.client.ui.evaluation.widget;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of the evaluation's explanation page; getLayout is the view the screen adds to
 * its frame.
 */
public class ExplainWebView extends WebView {

	public ExplainWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
	}

	public View getLayout() {
		return this;
	}
}
