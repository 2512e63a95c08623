/*
 * Shows evaluation results in three tabs, each a ChapterFragment for subject codes 1 to 3 inside a
 * ViewPager, and fetches each tab's question list from the server. currentTab holds the 1-based
 * subject code, so the page index is currentTab minus 1. Tab clicks, page swipes and
 * reloadCurrentTab send a request for it through requestData, and so does onStart when a reload is
 * pending. Replies arrive in onThrough, which posts work to uiTaskQueue; there throughData and
 * tabKey are set, and showTabData turns the questions into maps and hands them to the fragment
 * named by the reply key. onCreateView must run first, because it builds the views, tabs and
 * fragments that later calls use.
 */
package com.mirotec.client.ui.evaluation.ui;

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
import com.mirotec.client.ui.evaluation.object.QustionInfo;
import com.mirotec.client.ui.evaluation.object.RemoteDataInfo;
import com.mirotec.client.ui.evaluation.object.ThroughData;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.SafeHandler;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThroughFragment extends EvaluationActivityStub {


    private String accountId;
    private String sessionToken;
    private int childId;
    private int classId;
    /**
     * 1-based subject code of the shown tab: 1, 2 or 3 maps to page 0, 1 or 2, and a subject code
     * of 0 from the activity is treated as 1.
     */
    private int currentTab = 0;// 当前tab
    /**
     * A reused list that showTabData fills with one map per question; the same instance is passed
     * to whichever ChapterFragment the reply key selects, then emptied on the next reply.
     */
    private ArrayList<Map<String, Object>> questionMaps;// question数据
    private ViewPager viewPager;
    private TextView tabLabel1, tabLabel2, tabLabel3;
    private ImageView lineFirst, lineSecond, lineThird;
    private Resources resources;
    private ArrayList<Fragment> fragments;// ViewPager切换的数据Fragment
    private Fragment fragment1, fragment2, fragment3;
    /**
     * Key of the latest reply, set on the handler just before loadTask runs; "1", "2" and "3"
     * select a fragment, and any other value selects none.
     */
    private String tabKey;
    private RemoteDataInfo remoteData;// 远程返回数据
    ReferenceQueue<List<Map<String, Object>>> refQueue;
    /**
     * Registered with refQueue for questionMaps; both are recreated together with the list in
     * initFragmentData.
     */
    PhantomReference<List<Map<String, Object>>> phantomRef;
    private ThroughData throughData;

    /**
     * Created in the constructor; onThrough posts every reply's handling and dialog dismissal to
     * it.
     */
    private SafeHandler uiTaskQueue;

    public ThroughFragment() {
        uiTaskQueue = new SafeHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.through_fragment, container, false);

        // Must run before initViewPager, which reads currentTab to choose the first page; it also
        // sends the first request.
        loadArguments();
        resources = getResources();
        // 初始化
        initIndicatorLines(view);
        // 绑定切换事件
        initTabs(view);
        // 初始化ViewPager
        initViewPager(view);
        // Colors the first label as well when the starting tab is the first one.
        if (currentTab == 1) {
            tabLabel1.setTextColor(resources.getColor(R.color.analysis_title_color2));
        }

        return view;
    }

    /* 加载变量 */
    private void loadArguments() {
        accountId = EdugateApplication.getVerify(getActivity());
        sessionToken = CommonUtils.getDeviceId(getActivity().getApplicationContext());
        childId = EdugateApplication.getActionTargetValue();
        // -1 when the intent carries no class_id; it is then sent as the string "-1".
        classId = getActivity().getIntent().getIntExtra("class_id", -1);

        // The activity's subject code picks the starting tab; 0 falls back to 1, e.g. code 0 gives
        // currentTab 1 and page 0, and code 3 gives page 2.
        currentTab = ((EvaluationActivity) getActivity()).getSubjectCode();
        if (currentTab == 0) {
            currentTab = 1;
        }
        requestData();
    }

    /**
     * Re-reads the subject code from the activity, moves the indicator and the pager to that tab
     * and requests its data; if setCurrentItem changes the page, the page listener also runs and
     * sends its own request.
     */
    public void reloadCurrentTab() {
        currentTab = ((EvaluationActivity) getActivity()).getSubjectCode();
        if (currentTab == 0) {
            currentTab = 1;
        }
        updateTabIndicator(currentTab - 1);
        viewPager.setCurrentItem(currentTab - 1);
        requestData();
    }

    /**
     * 请求服务器数据
     */
    private void requestData() {
        // Registers this fragment under 3006 before sending, then sends the account, token, child,
        // class and 1-based tab number as strings, e.g. currentTab 2 is sent as "2".
        EvaluationReporter.putEvaluationCallback(3006, this);
        EvaluationReporter.sendNotice(accountId, sessionToken, "" + childId, "" + classId, "" + currentTab);
    }

    /* 1、绑定切换事件 */
    private void initTabs(View view) {
        tabLabel1 = (TextView) view.findViewById(R.id.though_tab_1);
        tabLabel2 = (TextView) view.findViewById(R.id.though_tab_2);
        tabLabel3 = (TextView) view.findViewById(R.id.though_tab_3);
        // Listeners take 0-based page indexes, so the second label opens page 1 and requests
        // subject 2.
        tabLabel1.setOnClickListener(new TabClickListener(0));
        tabLabel2.setOnClickListener(new TabClickListener(1));
        tabLabel3.setOnClickListener(new TabClickListener(2));
    }

    /* 2、初始化ViewPager组件 */
    private void initViewPager(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.through_views);
        // 初始化Fragment
        fragments = new ArrayList<Fragment>();
        // Fragment1
        fragment1 = new ChapterFragment();
        ((ChapterFragment) fragment1).setSubjectCode(1);
        // Fragment2
        fragment2 = new ChapterFragment();
        ((ChapterFragment) fragment2).setSubjectCode(2);
        // Fragment3
        fragment3 = new ChapterFragment();
        ((ChapterFragment) fragment3).setSubjectCode(3);
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);

        // 初始化需要的Fragment数据
        initFragmentData();

        // 页面适配器
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(tabAdapter);
        // 设置当前tab
        viewPager.setCurrentItem(currentTab - 1);
        // viewpager切换事件
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pageIndex) {
                // pageIndex is 0-based and currentTab stores it plus one, e.g. page 2 becomes
                // subject 3.
                updateTabIndicator(pageIndex);
                currentTab = pageIndex + 1;
                showProgress("加载中");
                requestData();
            }
        };
        // setCurrentItem ran before the listener was set, so it fired no callback; calling
        // onPageSelected directly applies the indicator, shows the loading dialog and requests
        // data for the starting page.
        listener.onPageSelected(currentTab - 1);
        viewPager.setOnPageChangeListener(listener);
        // 设置预先加载page数据
        viewPager.setOffscreenPageLimit(3);
    }

    /***
     * 点击tab事件
     */
    public class TabClickListener implements View.OnClickListener {
        /**
         * 0-based page index that this listener opens.
         */
        private int tabIndex = 0;

        public TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            // Moves the pager, then requests data for the clicked tab directly.
            viewPager.setCurrentItem(tabIndex);
            currentTab = tabIndex + 1;
            showProgress("加载中");
            requestData();
        }
    }

    /* 3、初始化tabIndicator line */
    private void initIndicatorLines(View view) {
        lineFirst = (ImageView) view.findViewById(R.id.though_bottom_line);
        lineSecond = (ImageView) view.findViewById(R.id.though_bottom_line1);
        lineThird = (ImageView) view.findViewById(R.id.though_bottom_line2);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Each indicator line is 6 pixels tall and one third of the screen width, rounded down by
        // integer division, e.g. 1080 gives 360 and 1081 also gives 360.
        int screenWidth = displayMetrics.widthPixels;

        ViewGroup.LayoutParams lp = lineFirst.getLayoutParams();
        lp.height = 6;
        lp.width = screenWidth / 3;
        lineFirst.setLayoutParams(lp);

        lp = lineSecond.getLayoutParams();
        lp.height = 6;
        lp.width = screenWidth / 3;
        lineSecond.setLayoutParams(lp);

        lp = lineThird.getLayoutParams();
        lp.height = 6;
        lp.width = screenWidth / 3;
        lineThird.setLayoutParams(lp);
    }

    /* 4、根据ViewPage切换 更新TabIndicator */
    private void updateTabIndicator(int tabIndex) {
        // Takes a 0-based page index: the chosen label gets analysis_title_color2 and its line is
        // shown, while the other two get color1 and INVISIBLE lines that keep their space; any
        // other index changes nothing.
        switch (tabIndex) {
            case 0:
                tabLabel1.setTextColor(resources.getColor(R.color.analysis_title_color2));
                tabLabel2.setTextColor(resources.getColor(R.color.analysis_title_color1));
                tabLabel3.setTextColor(resources.getColor(R.color.analysis_title_color1));
                lineFirst.setVisibility(View.VISIBLE);
                lineSecond.setVisibility(View.INVISIBLE);
                lineThird.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tabLabel2.setTextColor(resources.getColor(R.color.analysis_title_color2));
                tabLabel1.setTextColor(resources.getColor(R.color.analysis_title_color1));
                tabLabel3.setTextColor(resources.getColor(R.color.analysis_title_color1));
                lineFirst.setVisibility(View.INVISIBLE);
                lineSecond.setVisibility(View.VISIBLE);
                lineThird.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tabLabel3.setTextColor(resources.getColor(R.color.analysis_title_color2));
                tabLabel1.setTextColor(resources.getColor(R.color.analysis_title_color1));
                tabLabel2.setTextColor(resources.getColor(R.color.analysis_title_color1));
                lineFirst.setVisibility(View.INVISIBLE);
                lineSecond.setVisibility(View.INVISIBLE);
                lineThird.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /* 5、初始化Fragment所需的数据资源 */
    private void initFragmentData() {
        // Creates a fresh empty question list and remote data holder and registers the list with a
        // new phantom reference and queue, so questionMaps is not null after this.
        questionMaps = new ArrayList<Map<String, Object>>();
        remoteData = new RemoteDataInfo();
        refQueue = new ReferenceQueue<List<Map<String, Object>>>();
        phantomRef = new PhantomReference<List<Map<String, Object>>>(questionMaps, refQueue);
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the activity flags a reload, the dialog is dismissed, the current tab is requested
        // again and the activity's loaded flag is set back to false.
        boolean needRefresh = ((EvaluationActivity) getActivity()).isNeedReload();
        if (needRefresh) {
            dismissProgress();
            requestData();
            ((EvaluationActivity) getActivity()).setDataLoaded(false);
        }
    }

    /**
     * Run from a task posted by onThrough, which sets tabKey and throughData to that reply's
     * values just before, so each reply is shown for its own tab.
     */
    private Runnable loadTask = new Runnable(){

        @Override
        public void run() {
            // 销毁dialog
            dismissProgress();
            // 显示tab数据
            showTabData(tabKey);
        }
    };

    @Override
    public void onThrough(int status, ThroughData data, String key) {
        // Only status 0 counts as success. A successful reply with null data only dismisses the
        // loading dialog.
        if (status == 0) {
            if (data != null) {
                // Final copies let the posted runnable assign this reply's values to the fields on
                // the handler, right before loadTask reads them.
                final ThroughData replyData = data;
                final String replyKey = key;
                uiTaskQueue.post(new Runnable() {
                    @Override
                    public void run() {
                        throughData = replyData;
                        tabKey = replyKey;
                        loadTask.run();
                    }
                });
            } else {
                uiTaskQueue.post(dismissTask);
            }
        } else {
            // A nonzero status dismisses the dialog through the queue, while the toast is shown
            // directly from this call.
            uiTaskQueue.post(dismissTask);
            showToast("数据请求失败");
        }
    }

    /**
     * Only closes the loading dialog; posted for null data and for failed replies.
     */
    private Runnable dismissTask = new Runnable() {

        @Override
        public void run() {
            dismissProgress();
        }
    };

    private void showTabData(String key) {
        // 分段清理数据
        if (questionMaps != null) {
            // The list is emptied in place, so the same instance is refilled and passed on below.
            questionMaps.clear();
        }

        // 列表不存在时重新创建
        if (questionMaps == null) {
            // Rebuilds the list and its phantom reference when no list exists.
            initFragmentData();
        }
        // With no stored reply nothing is shown and the list stays empty.
        if (throughData != null) {
            List<QustionInfo> questionList = throughData.getData().getQustionList();
            int actualSize = questionList.size();
            boolean isEmpty = false;
            // isEmpty tells the fragment the reply had no questions, e.g. an empty list makes
            // showChapters receive an empty map list and true.
            if (actualSize == 0) {
                isEmpty = true;
            }
            // Maps are added in reply order; after the loop the key "1", "2" or "3" picks fragment
            // 0, 1 or 2, and any other key builds the list without showing it.
            for (int i = 0; i < actualSize; ++i) {
                QustionInfo qustionInfo = questionList.get(i);
                // Each question becomes a map with eight keys read from QustionInfo.
                Map<String, Object> questionMap = new HashMap<String, Object>();
                questionMap.put("status", qustionInfo.getStatus());
                questionMap.put("q_id", qustionInfo.getQ_id());
                questionMap.put("sq_id", qustionInfo.getSq_id());
                questionMap.put("chapter_name", qustionInfo.getChapter_name());
                questionMap.put("star", qustionInfo.getStar());
                questionMap.put("qcount", qustionInfo.getQcount());
                questionMap.put("correct_num", qustionInfo.getCorrect_num());
                questionMap.put("is_again", qustionInfo.getIs_again());

                // 加入question映射列表
                questionMaps.add(questionMap);
            }

            // 选择相应tab进行显示
            if ("1".equals(key)) {
                ((ChapterFragment) fragments.get(0)).showChapters(questionMaps, isEmpty);
            } else if ("2".equals(key)) {
                ((ChapterFragment) fragments.get(1)).showChapters(questionMaps, isEmpty);
            } else if ("3".equals(key)) {
                ((ChapterFragment) fragments.get(2)).showChapters(questionMaps, isEmpty);
            }
        }
    }
}
