/*
 * Shows a web page in its own activity, loading the URL from the starting intent's "name" extra
 * into a WebView that is created in code and placed inside the layout's frame. onCreate builds and
 * configures the WebView, onStart loads the URL, and onDestroy blanks the view, detaches it and
 * destroys it. The hardware back key steps back through the WebView's history before leaving,
 * while the on-screen back image finishes the activity straight away.
 */
package com.mirotec.client.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mirotec.client.family.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PptWebView extends Activity {
    private WebView webView;
    private String pageUrl = "";

    private FrameLayout frameLayout;
    private ImageView back;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppt_web_view);
        // Created in code and added to the frame, so onDestroy can remove it from that parent
        // before destroying it.
        webView = new WebView(this);
        frameLayout = (FrameLayout) findViewById(R.id.pptWebView);
        back = (ImageView) findViewById(R.id.ppt_back_btn);
        frameLayout.addView(webView);
        back.setOnClickListener(new BackClickListener());
        // With LOAD_NO_CACHE, every load fetches the page from the network and never from the
        // cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // keep navigation inside this WebView
                view.loadUrl(url);
                return true;
            }
        });
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Set after the earlier software layer call, so the hardware layer is the one in effect
        // once onCreate ends.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so each return to the activity loads the intent's URL again.
        pageUrl = getIntent().getExtras().getString("name");
        System.out.println("ShowView=====onStart=======网页数据获得===" + pageUrl);
        webView.loadUrl(pageUrl);

    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.reload();
    }

    @Override
    public void onStop() {
        super.onStop();
        webView.stopLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Loads a blank page and clears the history before detaching the view from its
            // FrameLayout, because destroy is meant to be called only after the WebView has been
            // removed from the view hierarchy.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((FrameLayout) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the key only while there is history to go back to; otherwise the default
        // handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes the activity directly, skipping any WebView history.
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
