/*
 * Screen that shows an explanatory web page for a child and subject inside an ExplainWebView.
 * onCreate sets up the header through onLoadData, inflates readme_view, adds the web view's layout
 * to its frame and loads a page whose query carries the ChildId and SubjectCode intent extras. The
 * lifecycle overrides save the web state, stop loading on stop, and blank, detach and destroy the
 * view on destroy.
 */
package com.mirotec.client.ui.evaluation.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.evaluation.EvaluationDataHolder;
import com.mirotec.client.ui.evaluation.EvaluationFragmentStub;
import com.mirotec.client.ui.evaluation.widget.ExplainWebView;

public class ReadMeActivity extends EvaluationFragmentStub {
    private String url = "";
    private EvaluationDataHolder evaluationManager;
    private FrameLayout container;
    private ExplainWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header is configured before the content view is set.
        onLoadData();
        setContentView(R.layout.readme_view);
        evaluationManager = EvaluationDataHolder.getInstance();
        webView = new ExplainWebView(this);
        container = (FrameLayout) findViewById(R.id.readMeWebView);
        container.addView(webView.getLayout());
        // ChildId defaults to -1 and SubjectCode to 0 when the extras are missing.
        url = "http://uc.school.example/evaluating.manage/mobileStudyExplain.htm?uid=" + getIntent().getIntExtra("ChildId",-1) + "&subject_code="  + getIntent().getIntExtra("SubjectCode", 0);
        webView.loadUrl(url);
    }

    @Override
    public void onLoadData() {
        setMode(4);
        setTitle("说明");
        showHeaderButton(false);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration con = new Configuration();
        con.setToDefaults();
        res.updateConfiguration(con, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public void onStop(){
        super.onStop();
        webView.stopLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            // The page is blanked and its history cleared before the view is removed and
            // destroyed, so no page content stays loaded.
            webView.loadDataWithBaseURL(null,"","text/html","utf-8",null);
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
}
