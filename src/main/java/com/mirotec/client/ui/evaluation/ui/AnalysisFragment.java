/*
 * Shows a child's evaluation analysis in four swipeable tabs, each a ComprehensiveFragment bound
 * to a subject code from 0 to 3. On view creation it sizes the bottom indicators, wires the tab
 * titles, sends a report request through EvaluationReporter with this fragment as the callback,
 * and builds the pager. The response arrives in onAnalysis, which stores the data and posts
 * refreshTask so that showPage redraws the current tab and hides the loading view. Tab clicks and
 * swipes both end in onPageSelected, which keeps currentPage, the host activity's subject code and
 * the highlighted tab in step.
 */
package com.mirotec.client.ui.evaluation.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.ui.evaluation.EvaluationActivityStub;
import com.mirotec.client.ui.evaluation.EvaluationReporter;
import com.mirotec.client.ui.evaluation.adapter.FragmentTabAdapter;
import com.mirotec.client.ui.evaluation.object.AnalysisData;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.SafeHandler;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class AnalysisFragment extends EvaluationActivityStub {

	private ViewPager viewPager;

	//tab四个图标颜色改变
	private TextView tabOne,tabTwo,tabThree,tabFour;
	//底部图标
	private ImageView indicator1,indicator2,indicator3,indicator4;

	//装载fragment的集合
	private ArrayList<Fragment> pages;

	//片段
	private Fragment page1, page2, page3, page4;
	//当前tab标题索引
	private int currentPage = 0;
	/**
	 * Cached in onCreateView so showPage can resolve the tab title colours on every redraw.
	 */
	private Resources resources;
	//存储数据 (异步任务)
	private AnalysisData analysisData;
	//用户ID
    private String verify;
	//session
	private String sessionToken;
	//孩子ID
	private int childId;
	//班级编号
	private int classId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.analysis_fragment, container, false);
		resources = getResources();
		// Indicators and tabs are looked up first because showPage touches all four of each.
		initIndicators(view);
		initTabs(view);
		// The request goes out before the pager exists; the pager and its pages are built right
		// after, in this same call.
		loadAnalysisData();
		initViewPager(view);
		tabOne.setTextColor(resources.getColor(R.color.analysis_title_color2));
		// The response in onAnalysis replaces this empty object; until then a swipe passes this
		// empty object to showPage.
		analysisData = new AnalysisData();
		return view;
	}

	/**
	 * Collects the verify value, the device id used as session token, the child id and the class
	 * id from the intent extra class_id (-1 when absent), then looks up the class's school id and
	 * requests the report.
	 */
	public void loadAnalysisData(){
		//获取用户id
		verify = EdugateApplication.getVerify(getActivity());
		//获取session
		sessionToken = CommonUtils.getDeviceId(getActivity().getApplicationContext());
		//获取孩子ID
		childId = EdugateApplication.getActionTargetValue();
		//获取班级ID
		classId = getActivity().getIntent().getIntExtra("class_id", -1);
		//根据班级ID获取学校ID
		int classSchoolId = EdugateApplication.getDatabase(getActivity()).loadClassById(classId).getClassSchoolId();
		// The callback is registered under 3000 before the request is sent, so the reply has a
		// listener; all ids travel as strings.
		EvaluationReporter.putEvaluationCallback(3000,this);
		EvaluationReporter.sendReport(verify,sessionToken,""+childId,""+classId,""+classSchoolId);

	}

	@Override
	public void onAnalysis(int result, AnalysisData value) {
		// Only result 0 with a non-null value refreshes; result 0 with null neither redraws nor
		// hides loading, and any other result shows a failure toast.
		if(result == 0){
			if (value != null){
				analysisData = value;
				// Posting moves the redraw onto the handler's thread instead of running it on
				// whatever thread delivered the callback.
				uiThreadHelper.post(refreshTask);
			}
		}
		else {
			showToast("数据请求失败");
		}
	}

	/**
	 * Reads currentPage when it runs, so a reply that arrives after a swipe redraws the tab now
	 * shown.
	 */
	private Runnable refreshTask = new Runnable() {
		//在线程中更新UI
		public void run() {
			showPage(currentPage, analysisData);
			hideLoading();
		}
	};

	private SafeHandler uiThreadHelper = new SafeHandler();

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 初始化标签
	 */
	private void initTabs(View view) {
		tabOne = (TextView) view.findViewById(R.id.tv_tab_1);
		tabTwo = (TextView) view.findViewById(R.id.tv_tab_2);
		tabThree = (TextView) view.findViewById(R.id.tv_tab_3);
		tabFour = (TextView) view.findViewById(R.id.tv_tab_4);

		// 各个标签的事件监听
		tabOne.setOnClickListener(new TabClickListener(0));
		tabTwo.setOnClickListener(new TabClickListener(1));
		tabThree.setOnClickListener(new TabClickListener(2));
		tabFour.setOnClickListener(new TabClickListener(3));
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager(View view){
		viewPager = (ViewPager)view.findViewById(R.id.analysis_views);
		pages = new ArrayList<Fragment>();
		page1 = new ComprehensiveFragment();
		((ComprehensiveFragment)page1).setChildId(childId);
		((ComprehensiveFragment)page1).setSubjectCode(currentPage);
		page2 = new ComprehensiveFragment();
		((ComprehensiveFragment)page2).setChildId(childId);
		((ComprehensiveFragment)page2).setSubjectCode(1);
		page3 = new ComprehensiveFragment();
		((ComprehensiveFragment)page3).setChildId(childId);
		((ComprehensiveFragment)page3).setSubjectCode(2);
		page4 = new ComprehensiveFragment();
		((ComprehensiveFragment)page4).setChildId(childId);
		((ComprehensiveFragment)page4).setSubjectCode(3);
		pages.add(page1);
		pages.add(page2);
		pages.add(page3);
		pages.add(page4);
		// The listener is set before setCurrentItem so the tab state and subject code follow every
		// later page change.
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setAdapter(new FragmentTabAdapter(getChildFragmentManager(), pages));
		viewPager.setCurrentItem(currentPage);
		((EvaluationActivity) getActivity()).setSubjectCode(currentPage);
		// A limit of 4 keeps all four page fragments alive, so showPage can call showAnalysis on
		// any tab without it being rebuilt.
		viewPager.setOffscreenPageLimit(4);
	}

	private void initIndicators(View view){
		indicator1 = (ImageView)view.findViewById(R.id.iv_bottom_line);
		indicator2 = (ImageView)view.findViewById(R.id.iv_bottom_line1);
		indicator3 = (ImageView)view.findViewById(R.id.iv_bottom_line2);
		indicator4 = (ImageView)view.findViewById(R.id.iv_bottom_line3);

		//获得屏幕宽度
		DisplayMetrics outMetrics = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		ViewGroup.LayoutParams params1 = indicator1.getLayoutParams();
		params1.height = 6;
		// Each indicator is a quarter of the screen width and 6 px high; on a 1080 px wide screen
		// each is 270 px wide.
		params1.width = width/4;
		indicator1.setLayoutParams(params1);

		ViewGroup.LayoutParams params2 = indicator2.getLayoutParams();
		params2.height = 6;
		params2.width = width/4;
		indicator2.setLayoutParams(params2);

		ViewGroup.LayoutParams params3 = indicator3.getLayoutParams();
		params3.height = 6;
		params3.width = width/4;
		indicator3.setLayoutParams(params3);

		ViewGroup.LayoutParams params4 = indicator4.getLayoutParams();
		params4.height = 6;
		params4.width = width/4;
		indicator4.setLayoutParams(params4);
	}

	public class TabClickListener implements View.OnClickListener{

		private int tabIndex = 0;

		public TabClickListener(int tabIndex) {
			this.tabIndex = tabIndex;
		}

		@Override
		public void onClick(View v) {
			// A change of item fires onPageSelected, which redraws the tab; tapping the tab
			// already shown fires nothing there, so only the subject code is set again.
			viewPager.setCurrentItem(tabIndex);
			((EvaluationActivity) getActivity()).setSubjectCode(tabIndex);
		}
	}

    /**
     * 页面改变事件监听
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){
        @Override
        public void onPageScrollStateChanged(int position) {

        }
        //滑动页面
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {}
		//选中页面
        @Override
        public void onPageSelected(int position) {
            // Stored so refreshTask and later replies redraw the tab the user is on.
            currentPage = position;
			((EvaluationActivity) getActivity()).setSubjectCode(currentPage);

			// Because onCreateView assigns an empty AnalysisData, this passes once the view
			// exists, even before the reply.
			if (analysisData != null){
				showPage(currentPage, analysisData);
			}
        }
    };

	/**
	 * 设置当前显示的页面
	 */
	private void showPage(int index, AnalysisData reportData) {

		// Indexes outside 0 to 3 match no case and change nothing. Each case hands the data to
		// that tab's page with its own index as subject, colours its title with
		// analysis_title_color2, the others with color1, and shows only its own indicator.
		switch(index){
			case 0:
				((ComprehensiveFragment) pages.get(index)).showAnalysis(reportData, index);
				tabOne.setTextColor(resources.getColor(R.color.analysis_title_color2));
				tabTwo.setTextColor(resources.getColor(R.color.analysis_title_color1));
				tabThree.setTextColor(resources.getColor(R.color.analysis_title_color1));
				tabFour.setTextColor(resources.getColor(R.color.analysis_title_color1));
				indicator1.setVisibility(View.VISIBLE);
				indicator2.setVisibility(View.INVISIBLE);
				indicator3.setVisibility(View.INVISIBLE);
				indicator4.setVisibility(View.INVISIBLE);
				break;
			case 1:
				((ComprehensiveFragment) pages.get(index)).showAnalysis(reportData, index);
				tabTwo.setTextColor(resources.getColor(R.color.analysis_title_color2));
				tabOne.setTextColor(resources.getColor(R.color.analysis_title_color1));
				tabThree.setTextColor(resources.getColor(R.color.analysis_title_color1));
				tabFour.setTextColor(resources.getColor(R.color.analysis_title_color1));
				indicator1.setVisibility(View.INVISIBLE);
				indicator2.setVisibility(View.VISIBLE);
				indicator3.setVisibility(View.INVISIBLE);
				indicator4.setVisibility(View.INVISIBLE);
				break;
			case 2:
				((ComprehensiveFragment) pages.get(index)).showAnalysis(reportData, index);
				tabThree.setTextColor(resources.getColor(R.color.analysis_title_color2));
				tabOne.setTextColor(resources.getColor(R.color.analysis_title_color1));
				tabTwo.setTextColor(resources.getColor(R.color.analysis_title_color1));
				tabFour.setTextColor(resources.getColor(R.color.analysis_title_color1));
				indicator1.setVisibility(View.INVISIBLE);
				indicator2.setVisibility(View.INVISIBLE);
				indicator3.setVisibility(View.VISIBLE);
				indicator4.setVisibility(View.INVISIBLE);
				break;
			case 3:
				((ComprehensiveFragment) pages.get(index)).showAnalysis(reportData, index);
				tabFour.setTextColor(resources.getColor(R.color.analysis_title_color2));
				tabOne.setTextColor(resources.getColor(R.color.analysis_title_color1));
				tabTwo.setTextColor(resources.getColor(R.color.analysis_title_color1));
				tabThree.setTextColor(resources.getColor(R.color.analysis_title_color1));
				indicator1.setVisibility(View.INVISIBLE);
				indicator2.setVisibility(View.INVISIBLE);
				indicator3.setVisibility(View.INVISIBLE);
				indicator4.setVisibility(View.VISIBLE);
				break;
		}
	}
}
