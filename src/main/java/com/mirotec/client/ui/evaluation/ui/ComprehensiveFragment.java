/*
 * Shows one subject's analysis: a heading with the average, a spider-web chart of skill scores
 * surrounded by a ring of labels, and three circular gauges for class, school and platform
 * rankings. showAnalysis drives everything: it picks the SubjectInfo at index type, toggles the
 * placeholder image, turns each skill into a map of scaled score and label text, hands those maps
 * to drawSkills, and routes each ranking score to a gauge by its name. childId and subjectCode are
 * kept only for the read-me screen, which opens when the readme layout is clicked.
 */
package com.mirotec.client.ui.evaluation.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.evaluation.object.AnalysisData;
import com.mirotec.client.ui.evaluation.object.RankingInfo;
import com.mirotec.client.ui.evaluation.object.SubjectInfo;
import com.mirotec.client.ui.evaluation.widget.charts.CircleProgressView;
import com.mirotec.client.ui.evaluation.widget.charts.CircularLayout;
import com.mirotec.client.ui.evaluation.widget.charts.SpiderWebScoreView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 综合 Fragment
 */
@SuppressLint("HandlerLeak")
public class ComprehensiveFragment extends Fragment {
    private SpiderWebScoreView spiderWebView;
    private CircularLayout circularLayout;
    private CircleProgressView classChart;
    private CircleProgressView schoolChart;
    private CircleProgressView systemChart;
    private ArrayList<Map<String, Object>> skillList;
    LinearLayout comprehensiveView;
    private LinearLayout readmeLayout;
    private TextView fractionText;
    private ImageView defaultImage;
    /**
     * Rebuilt on each showAnalysis call; its indexes 0 to 3 line up with the type argument.
     */
    private String[] subjectNames;
    /**
     * Stays 0 until setChildId is called; it is read at click time, so setting it after the view
     * exists still takes effect.
     */
    private int childId;
    private int subjectCode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.comprehensive_view, container, false);
        bindViews(ret);
        return ret;
    }

    /**
     * 绑定控件
     *
     * @param view
     */
    private void bindViews(View view) {
        comprehensiveView = (LinearLayout) view.findViewById(R.id.comprehensive_view);
        readmeLayout = (LinearLayout) view.findViewById(R.id.layout_readme);
        fractionText = (TextView) view.findViewById(R.id.comprehensive_fraction);
        defaultImage = (ImageView) view.findViewById(R.id.comprehensive_default);
        classChart = (CircleProgressView) view.findViewById(R.id.class_chart);
        schoolChart = (CircleProgressView) view.findViewById(R.id.school_chart);
        systemChart = (CircleProgressView) view.findViewById(R.id.system_chart);
        spiderWebView = (SpiderWebScoreView) view.findViewById(R.id.comprehensis_chart);
        circularLayout = (CircularLayout) view.findViewById(R.id.comprehensis_chart_circular);
        readmeLayout.setOnClickListener(new ReadMeClickListener());
    }

    /**
     * 显示分析数据
     *
     * @param analysis
     * @param type
     */
    @SuppressLint({"NewApi", "UseValueOf"})
    public void showAnalysis(AnalysisData analysis, int type) {
        // A null analysis, null data or empty subject list returns early and leaves the views as
        // they were.
        if (analysis != null && analysis.getData() != null) {
            List<SubjectInfo> list = analysis.getData().getList();
            if (list == null || list.size() == 0)
                return;
            subjectNames = new String[]{"综合学力", "语文学力", "数学学力", "英语学力"};
            // type indexes both list and subjectNames, so it must be 0 to 3 and list must have
            // more than type entries, or an index exception is thrown; type 2 with average 78
            // shows "数学学力（78）".
            SubjectInfo info = list.get(type);
            fractionText.setText(subjectNames[type] + "（" + info.getAverage() + "）");
            // hasRank 0 shows the placeholder and hides the chart area, but the charts below are
            // still filled in.
            if (info.getHasRank() == 0) {
                defaultImage.setVisibility(View.VISIBLE);
                comprehensiveView.setVisibility(View.GONE);

            } else {
                defaultImage.setVisibility(View.GONE);
                comprehensiveView.setVisibility(View.VISIBLE);
            }
            List<RankingInfo> list1 = info.getSkills();
            List<RankingInfo> list2 = info.getRankList();
            // Both lists are needed; if either is empty the method returns before any chart
            // changes, so the previous charts remain.
            if (list1 == null || list1.size() == 0 || list2 == null || list2.size() == 0)
                return;
            skillList = new ArrayList<>();
            Map<String, Object> map;
            int length = list1.size();
            int length2 = list2.size();
            for (int i = 0; i < length; i++) {
                map = new ArrayMap<>();
                // Scores are divided by 10 for the web chart: a skill score of 85 becomes 8.5, and
                // its label reads the name, a line break, then "(85)".
                map.put("score", Float.parseFloat(String.valueOf(list1.get(i).getScore())) / 10);
                map.put("text", list1.get(i).getName() + "\n" + "(" + list1.get(i).getScore() + ")");
                skillList.add(map);
            }
            drawSkills(spiderWebView, circularLayout, skillList);
            for (int j = 0; j < length2; j++) {
                String name = list2.get(j).getName();
                // Ranking entries with any other name are ignored, and if a name repeats, the
                // later entry sets the gauge last.
                if ("班内战力".equals(name)) {
                    classChart.setProgressNotInUiThread(list2.get(j).getScore());
                }
                if ("校内战力".equals(name)) {
                    schoolChart.setProgressNotInUiThread(list2.get(j).getScore());
                }
                if ("平台战力".equals(name)) {
                    systemChart.setProgressNotInUiThread(list2.get(j).getScore());
                }
            }
        }
    }

    /**
     * 绘制能力水平圖表
     *
     * @param spiderWebView
     * @param circularLayout
     * @param skillList
     */
    private void drawSkills(SpiderWebScoreView spiderWebView, CircularLayout circularLayout, ArrayList<Map<String, Object>> skillList) {
        float[] values = buildScoreValues(skillList);
        // The 10 passed here pairs with the division by 10 in showAnalysis, and there is one value
        // per skill in list order.
        spiderWebView.setScores(10, values);
        // Old labels are removed so that repeated calls don't stack labels around the chart.
        circularLayout.removeAllViews();
        TextView label;
        int size = skillList.size();
        // Labels are added in skillList order, the same order as the chart values, so each label
        // follows its own score.
        for (int i = 0; i < size; i++) {
            label = (TextView) LayoutInflater.from(getActivity().getBaseContext()).inflate(
                    R.layout.score, circularLayout, false);
            label.setText(skillList.get(i).get("text").toString());
            circularLayout.addView(label);
        }
    }

    /**
     * 建立数据
     *
     * @param data
     * @return
     */
    private float[] buildScoreValues(ArrayList<Map<String, Object>> data) {
        float[] values = new float[data.size()];
        int size = data.size();
        for (int i = 0; i < size; i++)
            values[i] = Float.parseFloat(data.get(i).get("score").toString());
        return values;
    }


    /**
     * 阅读手册按钮监听
     */
    private class ReadMeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only layout_readme has this listener, and it is the one id handled.
            switch (view.getId()) {
                case R.id.layout_readme:
                    // Carries childId and subjectCode as they stand at the moment of the click.
                    Intent intent = new Intent(getActivity(), ReadMeActivity.class);
                    intent.putExtra("ChildId", childId);
                    intent.putExtra("SubjectCode", subjectCode);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * 设置孩子id
     *
     * @param childId
     */
    public void setChildId(int childId) {
        this.childId = childId;
    }

    /**
     * 设置科目编号
     *
     * @param subjectCode
     */
    public void setSubjectCode(int subjectCode) {
        this.subjectCode = subjectCode;
    }

}
