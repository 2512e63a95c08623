/*
 * Hosts two tabs, learning analysis and level practice, as fragments in one container, plus a
 * title-bar button that opens RankActivity. Each fragment is created and added on first use under
 * the tag "analysis" or "through", and after that it is only hidden and shown. After recreation,
 * the tags are used to recover the fragments rather than adding second copies. A tab click resets
 * both tab styles, highlights the chosen tab, asks its fragment to reload and updates the title
 * bar. subjectCode and the reload flag are exposed through public setters and getters.
 */
package com.mirotec.client.ui.evaluation.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.evaluation.EvaluationDataHolder;
import com.mirotec.client.ui.evaluation.EvaluationFragmentStub;

public class EvaluationActivity extends EvaluationFragmentStub implements View.OnClickListener{

	private FragmentManager fragmentManager;
	private Fragment analysisFragment;
	private Fragment throughFragment;
	private ImageView analysisIcon;
	private ImageView throughIcon;
	private TextView analysisText, throughText;
	EvaluationDataHolder answerStore;
	/**
	 * Sent to RankActivity as it is; stays 0 unless setSubjectCode is called.
	 */
	private int subjectCode = 0;
	
	/**
	 * Forces the default configuration, such as a font scale of 1.0, on every resource lookup.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the title bar for the analysis tab, which matches the showFragment(0) call below.
		onLoadData();
		setContentView(R.layout.activity_main);
		bindViews();
		showProgressMessage("加载中");
		fragmentManager = getSupportFragmentManager();
		// After recreation, the fragment manager has already restored the fragments, so they are
		// looked up by tag. Without this lookup, showFragment would add a duplicate.
		if (savedInstanceState != null) {
			analysisFragment = fragmentManager.findFragmentByTag("analysis");
			throughFragment = fragmentManager.findFragmentByTag("through");
		}
		showFragment(0);
		
		answerStore  = EvaluationDataHolder.getInstance();
		// Resets the shared position each time this screen is created.
		answerStore.setPosition(0);
		
	}

	@Override
	public void onLoadData() {
		setLeftButtonVisibility(View.GONE);
		setRightTextContent("排名");
		setTitleText("学情分析");
		setRightButtonVisible(true);
		setActionBarClickListener(this);
	}
	
	private void updateTitleForTab(int tabIndex) {
		switch (tabIndex) {
		case 0:
	        setRightIconVisibility(View.GONE);
	        setRightTextContent("排名");
	    	setTitleText("学情分析");
	    	setRightButtonVisible(true);
			break;
		case 1:
			// INVISIBLE rather than GONE keeps the icon's space in the bar.
			setRightIconVisibility(View.INVISIBLE);
			setTitleText("闯关练习");
			setRightButtonVisible(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		View analysis = findViewById(R.id.analysis);
		View through = findViewById(R.id.through);
		analysisIcon = (ImageView)findViewById(R.id.analysisIco);
		throughIcon = (ImageView)findViewById(R.id.throughIco);
		analysisText = (TextView)findViewById(R.id.analysis_text);
		throughText = (TextView)findViewById(R.id.through_text);
		analysis.setOnClickListener(this);
		through.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_bar_button_right_container:
				Intent intent = new Intent(this, RankActivity.class);
				// Forwards the class id this activity was started with, or -1 if it is absent.
				intent.putExtra("class_id", getIntent().getIntExtra("class_id",-1));
				intent.putExtra("subjectCode", subjectCode);
				startActivity(intent);
				break;
			
			case R.id.analysis:
				// analysisFragment is non-null here because onCreate already ran showFragment(0).
				showProgressMessage("加载中");
				((AnalysisFragment) analysisFragment).loadAnalysisData();
				showFragment(0);
				updateTitleForTab(0);
				break;
			case R.id.through:
				showFragment(1);
				updateTitleForTab(1);
				break;
	
			default:
				break;
		}
	}
	/**
	 * 根据传入的index参数来设置选项卡的图标和标题
	 * @param index
	 */
	private void showFragment(int index) {
		// Both tabs are reset to grey #878787 and every existing fragment is hidden before one is
		// shown. For index 0 or 1 exactly one tab ends up highlighted in #02c994; for any other
		// index none is.
		resetTabs();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			analysisIcon.setImageResource(R.drawable.icon_cgxl_sel);
			analysisText.setTextColor(Color.parseColor("#02c994"));
			if (analysisFragment == null) {
				analysisFragment = new AnalysisFragment();
				transaction.add(R.id.mainfragment, analysisFragment, "analysis");
			} else {
				transaction.show(analysisFragment);
			}
			break;
		case 1:
			throughIcon.setImageResource(R.drawable.icon_xqfx_sel);
			throughText.setTextColor(Color.parseColor("#02c994"));
			if (throughFragment == null) {
				throughFragment = new ThroughFragment();
				transaction.add(R.id.mainfragment, throughFragment, "through");
			} else {
				transaction.show(throughFragment);
				// Only a revisit triggers a reload; a newly added fragment gets no reload call
				// here.
				showProgressMessage("加载中");
				((ThroughFragment) throughFragment).reloadCurrentTab();
			}
			break;
		default:
			break;
		}
		// commitAllowingStateLoss lets the switch commit even after the activity state was saved,
		// at the cost that the change may be lost on restore.
		transaction.commitAllowingStateLoss();
	}
	/**
	 * 重置选项卡
	 */
	private void resetTabs() {
		analysisIcon.setImageResource(R.drawable.icon_cgxl_nor);
		analysisText.setTextColor(Color.parseColor("#878787"));
		throughIcon.setImageResource(R.drawable.icon_xqfx_nor);
		throughText.setTextColor(Color.parseColor("#878787"));
	}
	/**
	 * 隐藏所有的选项卡
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (analysisFragment != null) {
			transaction.hide(analysisFragment);
		}
		if (throughFragment != null) {
			transaction.hide(throughFragment);
		}
	}

	
	public void setSubjectCode(int sujectCode){
		this.subjectCode = sujectCode;
	}
	
	public int getSubjectCode(){
		return subjectCode;
	}
	
	/**
	 * 判断是否数据加载
	 */
	private boolean needReload = false;
	public boolean isNeedReload(){
		return needReload;
	}
	
	public void setDataLoaded(boolean loaded){
		this.needReload = loaded;
	}
	
	
}
