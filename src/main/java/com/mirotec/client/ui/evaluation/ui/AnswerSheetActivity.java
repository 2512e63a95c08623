/*
 * Runs one answer sheet: onLoadData reads the question set and ids from the intent, then initViews
 * builds one pager page per praxis group and seeds the shared EvaluationDataHolder with one answer
 * entry per group. A page's fragment gets its group data each time that page is selected. Pressing
 * the right action bar button flattens every cached answer into JSON and sends it with
 * EvaluationReporter. When onQuestionError later gets code 0 with data, a handler message opens
 * AssignmentActivity with the returned questions, clears the local storage kept for the answered
 * items and finishes. onDestroy empties the shared answer cache.
 */
package com.mirotec.client.ui.evaluation.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.SafeHandler;
import com.mirotec.client.ui.evaluation.EvaluationDataHolder;
import com.mirotec.client.ui.evaluation.EvaluationFragmentStub;
import com.mirotec.client.ui.evaluation.EvaluationReporter;
import com.mirotec.client.ui.evaluation.adapter.FragmentTabAdapter;
import com.mirotec.client.ui.evaluation.broadcast.BroadcastManager;
import com.mirotec.client.ui.evaluation.storage.CacheManager;
import com.mirotec.client.ui.evaluation.object.PraxisInfo;
import com.mirotec.client.ui.evaluation.object.PraxisesInfo;
import com.mirotec.client.ui.evaluation.object.QuestionsData;
import com.mirotec.client.ui.evaluation.object.QuestionsInfo;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One class serves as the click listener for both action bar buttons. Its handler callback moves
 * the post-submit work and playback stops into posted messages.
 */
@SuppressLint("HandlerLeak")
public class AnswerSheetActivity extends EvaluationFragmentStub implements View.OnClickListener {

    /**
     * A shared singleton. Its item list holds one map per praxis group, in pager order, and each
     * map's only key is "answer", mapped to a list of per-question maps.
     */
    private EvaluationDataHolder answerCache;
    private ArrayList<Fragment> fragments;
    /**
     * Holds each group's et_code string. onPageSelected and stopAllPlayback run these codes
     * through Integer.parseInt, so every code has to parse as an integer.
     */
    public ArrayList<String> praxisTypes;
    /**
     * The empty instance is replaced by the intent's "QuestionsInfo" extra in onLoadData before
     * anything reads it.
     */
    private QuestionsInfo questionsInfo = new QuestionsInfo();
    private String titleName;
    private int subjectCode;
    private String verifyToken;
    private String udid;
    private int schoolId;
    private int childId;

    private int classId;
    /**
     * onLoadData overwrites the "0" default with the "Again" extra, which getStringExtra returns
     * as null when the extra is absent.
     */
    private String again = "0";
    /**
     * Allows one submission in flight at a time. It is cleared just before a send and set again
     * only in onQuestionError.
     */
    private Boolean canSubmit = true;

    ViewPager viewPager;
    /**
     * Starts at 0, which matches no praxis type, so the first page selection never hides the
     * keyboard.
     */
    private int lastPraxisType = 0;
    /**
     * Keyed by the s_id and p_id strings of the answered items; openAssignment removes those
     * entries after a successful submit.
     */
    private CacheManager localStorage;

    /**
     * Taken from the question set's Qcount and passed unchanged to every fragment's bind call.
     */
    private int questionCount;
    /**
     * onQuestionError replaces this before it sends message 2, so openAssignment always reads the
     * data from the latest response.
     */
    private QuestionsData questionsData = new QuestionsData();
    /**
     * Message 1 stops playback on every page and message 2 opens the next assignment. Returning
     * false tells the Handler that the callback did not consume the message.
     */
    private SafeHandler messageHandler = new SafeHandler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            stopAllPlayback();
                            break;
                        case 2:
                            openAssignment(questionsData);
                            break;
                    }
                    return false;
                }
            }
    );

    /**
     * Each call overwrites the resources' configuration with defaults such as fontScale 1.0.
     * Layouts therefore ignore the user's system font size setting.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onLoadData runs before setContentView and must finish first. It reads the intent and
        // sets up the action bar, and initViews needs questionsInfo from it.
        onLoadData();
        setContentView(R.layout.answer_sheet);
        // This is assigned before initViews because buildFragments writes into it.
        answerCache = EvaluationDataHolder.getInstance();
        initViews();
    }

    @Override
    public void onLoadData() {
        Intent intent = this.getIntent();
        questionsInfo = (QuestionsInfo) intent.getSerializableExtra("QuestionsInfo");
        subjectCode = intent.getIntExtra("SubjectCode", 1);
        // This defaults to -1 when the extra is missing. The school id below is then looked up in
        // the local database by this class id.
        classId = intent.getIntExtra("class_id", -1);
        questionCount = questionsInfo.getQcount();
        again = intent.getStringExtra("Again");
        verifyToken = EdugateApplication.getVerify(this);
        udid = CommonUtils.getDeviceId(getApplicationContext());
        childId = EdugateApplication.getActionTargetValue();

        schoolId = EdugateApplication.getDatabase(this).loadClassById(classId).getClassSchoolId();
        setMode(8);
        // The right action bar button becomes the submit button. Both buttons send their clicks to
        // this activity's onClick.
        setRightTextContent("交卷");
        titleName = intent.getStringExtra("TitleName");
        setTitle(titleName);

        setRightEnabled(true);
        setRightClickListener(this);
        setLeftClickListener(this);
    }

    @SuppressLint("NewApi")
    private void buildFragments(List<PraxisesInfo> praxisesList) {
        if (praxisesList != null && praxisesList.size() != 0) {
            List<Map<String, Object>> answersCache = answerCache.getItems();
            // The holder is a singleton, so answers from an earlier sheet are cleared first. After
            // that, each add(position, …) appends at an index equal to the current size, which
            // keeps cache index and group position equal.
            if (!answersCache.isEmpty()) {
                answersCache.clear();
            }
            int praxisesLen = praxisesList.size();
            for (int position = 0; position < praxisesLen; position++) {
                String praxisCode = praxisesList.get(position).getEt_code();
                // praxisTypes, fragments and the cache entries are all indexed by praxis group
                // position. onPageSelected and stopAllPlayback rely on the same index meaning the
                // same group in all three.
                praxisTypes.add(praxisCode);
                if ("1".equals(praxisCode)) {
                    RadioChoiceFragment fragment = new RadioChoiceFragment();
                    fragments.add(fragment);
                } else if ("2".equals(praxisCode)) {
                    AuditionAnswerFragment fragment = new AuditionAnswerFragment();
                    fragments.add(fragment);
                } else if ("3".equals(praxisCode)) {
                    FillBlankFragment fragment = new FillBlankFragment();
                    fragments.add(fragment);
                } else if ("4".equals(praxisCode)) {
                    ReadAnswerFragment fragment = new ReadAnswerFragment();
                    fragments.add(fragment);
                } else if ("5".equals(praxisCode)) {
                    ReadAnswerFragment fragment = new ReadAnswerFragment();
                    fragments.add(fragment);
                } else {
                    fragments.add(new Fragment());
                }

                List<Map<String, Object>> answerList = new ArrayList<>();
                PraxisesInfo praxisItem = praxisesList.get(position);
                List<PraxisInfo> selectedPraxises = praxisItem.getPraxis();

                if (selectedPraxises == null || selectedPraxises.size() == 0) {
                    // An empty group still takes its cache entry, so later groups keep their index.
                    Map<String, Object> emptyItem = new ArrayMap<>();
                    emptyItem.put("answer", answerList);
                    answersCache.add(position, emptyItem);
                    continue;
                }
                int praxisLen = selectedPraxises.size();
                String initParentId = praxisItem.getP_id();
                String skillCode = praxisItem.getSkill_code();
                for (int i = 0; i < praxisLen; i++) {
                    PraxisInfo praxisInfo = selectedPraxises.get(i);
                    Map<String, Object> answerItem = new ArrayMap<>();
                    // "qanswer" stores the question's answer from the praxis data. "answer" starts
                    // as the literal "", which onClick counts as unanswered.
                    answerItem.put("qanswer", praxisInfo.getAnswer());
                    answerItem.put("answer", "");
                    // Every question carries its group's p_id. openAssignment uses p_id and s_id
                    // as keys into local storage.
                    answerItem.put("p_id", initParentId);
                    answerItem.put("s_id", praxisInfo.getS_id());
                    answerItem.put("sa_id", praxisInfo.getSa_id());
                    answerItem.put("skill_code", skillCode);
                    answerList.add(answerItem);
                }

                Map<String, Object> cacheItem = new ArrayMap<>();
                cacheItem.put("answer", answerList);
                answersCache.add(position, cacheItem);
            }
        }
    }

    /**
     * Sets up the pager and its listener. It ends the activity at once when the question set has
     * no groups.
     */
    private void initViews() {
        fragments = new ArrayList<>();
        praxisTypes = new ArrayList<>();
        localStorage = CacheManager.getInstance(this);
        viewPager = (ViewPager) this.findViewById(R.id.answer_views);
        final List<PraxisesInfo> praxisesList = questionsInfo.getPraxisList();
        if (praxisesList.isEmpty()) {
            // Returning here leaves the pager without an adapter while the activity finishes.
            finish();
            return;
        }

        buildFragments(praxisesList);

        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        // This keeps up to 20 pages on each side alive. Fragments keep their entered state while
        // the user pages, and the casts in stopAllPlayback find live instances.
        viewPager.setOffscreenPageLimit(20);
        answerCache.setTitle("answerSheet");

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The shared holder records the current group index for code that reads it from
                // there.
                answerCache.setPosition(position);
                final PraxisesInfo praxisesInfo = praxisesList.get(position);
                int type = Integer.parseInt(praxisTypes.get(position));
                // Only a move from a fill-blank page to a different type hides the keyboard.
                // Moving from one fill-blank page to another leaves it open.
                if (lastPraxisType == 3 && type != 3) {
                    hideSoftKeyboard();
                }
                switch (Integer.parseInt(praxisTypes.get(position))) {
                    case 1:
                        // Page 0 is bound from the manual call above, right after setAdapter, when
                        // its fragment may not have a view yet. The 500 ms delay gives it time to
                        // be created. setData then runs on the UI thread through the pager's
                        // queue, and no stop-playback message is sent.
                        if (position == 0) {
                            viewPager.postDelayed(new Runnable() {
                                public void run() {
                                    ((RadioChoiceFragment) fragments.get(position)).setData(praxisesInfo, questionCount, AnswerSheetActivity.this, position);
                                }
                            }, 500);

                        } else {
                            ((RadioChoiceFragment) fragments.get(position)).setData(praxisesInfo, questionCount, AnswerSheetActivity.this, position);
                            // The message is handled after setData returns. It stops playback on
                            // every page, including the page just bound.
                            messageHandler.sendEmptyMessage(1);
                        }

                        break;
                    case 2:
                        // Page 0 of an audition group uses the same 500 ms deferral as case 1 and
                        // sends no stop message.
                        if (position == 0) {
                            viewPager.postDelayed(new Runnable() {
                                public void run() {
                                    ((AuditionAnswerFragment) fragments.get(position)).bindPraxis(praxisesInfo, questionCount, AnswerSheetActivity.this, position);
                                }
                            }, 500);
                        } else {
                            ((AuditionAnswerFragment) fragments.get(position)).bindPraxis(praxisesInfo, questionCount, AnswerSheetActivity.this, position);
                            messageHandler.sendEmptyMessage(1);
                        }

                        break;
                    case 3:
                        if (position == 0) {
                            viewPager.postDelayed(new Runnable() {
                                public void run() {
                                    ((FillBlankFragment) fragments.get(position)).setData(praxisesInfo, questionCount, AnswerSheetActivity.this, position);
                                }
                            }, 500);

                        } else {
                            ((FillBlankFragment) fragments.get(position)).setData(praxisesInfo, questionCount, AnswerSheetActivity.this, position);
                            messageHandler.sendEmptyMessage(1);
                        }

                        break;
                    case 4:
                        if (position == 0) {
                            viewPager.postDelayed(new Runnable() {
                                public void run() {
                                    ((ReadAnswerFragment) fragments.get(position)).loadData(praxisesInfo, questionCount, AnswerSheetActivity.this, position);
                                    ((ReadAnswerFragment) fragments.get(position)).setReadOrder("Show");
                                    // The group's question count goes out as a string with action
                                    // "ReadFragment". For example, 4 questions give "4".
                                    int readorder = praxisesInfo.getPraxis().size();
                                    Intent intent = new Intent();
                                    intent.putExtra("readorder", String.valueOf(readorder));
                                    intent.setAction("ReadFragment");
                                    BroadcastManager.getInstance().sendBroadcast(AnswerSheetActivity.this, intent);
                                }
                            }, 500);
                        } else {
                            ((ReadAnswerFragment) fragments.get(position)).loadData(praxisesInfo, questionCount, AnswerSheetActivity.this, position);
                            ((ReadAnswerFragment) fragments.get(position)).setReadOrder("Show");
                            int readorder = praxisesInfo.getPraxis().size();
                            Intent intent = new Intent();
                            intent.putExtra("readorder", String.valueOf(readorder));
                            intent.setAction("ReadFragment");
                            BroadcastManager.getInstance().sendBroadcast(AnswerSheetActivity.this, intent);
                            messageHandler.sendEmptyMessage(1);
                        }

                        break;
                    // Types 4 and 5 share ReadAnswerFragment, so this branch does exactly what
                    // case 4 does.
                    case 5:
                        if (position == 0) {
                            viewPager.postDelayed(new Runnable() {
                                public void run() {
                                    ((ReadAnswerFragment) fragments.get(position)).loadData(praxisesInfo, questionCount, AnswerSheetActivity.this, position);
                                    ((ReadAnswerFragment) fragments.get(position)).setReadOrder("Show");
                                    int readorder = praxisesInfo.getPraxis().size();
                                    Intent intent = new Intent();
                                    intent.putExtra("readorder", String.valueOf(readorder));
                                    intent.setAction("ReadFragment");
                                    BroadcastManager.getInstance().sendBroadcast(AnswerSheetActivity.this, intent);
                                }
                            }, 500);
                        } else {
                            ((ReadAnswerFragment) fragments.get(position)).loadData(praxisesInfo, questionCount, AnswerSheetActivity.this, position);
                            ((ReadAnswerFragment) fragments.get(position)).setReadOrder("Show");
                            int readorder = praxisesInfo.getPraxis().size();
                            Intent intent = new Intent();
                            intent.putExtra("readorder", String.valueOf(readorder));
                            intent.setAction("ReadFragment");
                            BroadcastManager.getInstance().sendBroadcast(AnswerSheetActivity.this, intent);
                            messageHandler.sendEmptyMessage(1);
                        }

                        break;
                }
                // Saved so that the next selection can tell whether the user is leaving a
                // fill-blank page.
                lastPraxisType = Integer.parseInt(praxisTypes.get(position));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        };
        // The listener is attached only after setCurrentItem(0), so page 0 would never be reported
        // to it. This direct call binds it instead.
        pageChangeListener.onPageSelected(0);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    private void hideSoftKeyboard() {
        // peekDecorView returns null while the window has no decor view yet, and in that case
        // there is no focused input to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_bar_button_left_container:
                AlertDialog.Builder backBuilder = new AlertDialog.Builder(this);
                backBuilder.setMessage("您确定放弃本次答题吗？");
                backBuilder.setTitle("提示");
                backBuilder.setPositiveButton("确认",
                        new android.content.DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                AnswerSheetActivity.this.finish();
                            }
                        });
                backBuilder.setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                backBuilder.create().show();
                break;
            case R.id.action_bar_button_right_container:

                // Copies every group's per-question maps into one list in group order. For
                // example, groups holding 3 and 2 questions give 5 maps.
                List<Map<String, Object>> answerList = new ArrayList<>();
                int count = 0;
                List<Map<String, Object>> tmpAnswerList = answerCache.getItems();
                for (Map<String, Object> item : tmpAnswerList) {
                    for (String key : item.keySet()) {
                        answerList.addAll((Collection<? extends Map<String, Object>>) item.get(key));
                        Collection<Map<String, Object>> answers = (Collection<Map<String, Object>>) item.get(key);
                        for (Map<String, Object> map : answers) {
                            Object answer = map.get("answer");
                            // == compares references here, so only the interned "" literal set by
                            // buildFragments counts as unanswered.
                            if (answer == "") {
                                count++;
                            }
                        }
                    }

                }

                // JSONObject.wrap turns the list into a JSONArray of JSONObjects, and its toString
                // gives the JSON text sent as "answerList".
                Object result = JSONObject.wrap(answerList);
                String answers = result.toString();
                Log.e("answerList", "------>" + answers);

                final RequestParams params = new RequestParams();
                params.add("verify", verifyToken);
                params.add("udid", udid);
                // Numeric ids become strings through concatenation, so a missing class_id is sent
                // as "-1".
                params.add("school_id", schoolId + "");
                params.add("child_id", childId + "");
                params.add("class_id", classId + "");
                params.add("subject_code", subjectCode + "");
                params.add("again", again);
                params.add("q_id", questionsInfo.getQ_id());
                params.add("sq_id", questionsInfo.getSq_id() + "");
                params.add("answerList", answers);

                // If any question has no answer, the user must confirm the dialog before the same
                // params are sent. Otherwise they are sent at once.
                if (count > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("您还有题未完成，确认交卷吗？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认",
                            new android.content.DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // This check is repeated inside the dialog, so tapping confirm
                                    // again while a send is pending sends nothing.
                                    if (canSubmit) {
                                        canSubmit = false;
                                        showProgress("提交中", false);
                                        // The activity registers itself under 3007 before sending,
                                        // so that the response can reach onQuestionError.
                                        EvaluationReporter.putEvaluationCallback(3007, AnswerSheetActivity.this);
                                        EvaluationReporter.sendParams(params);
                                    }
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton("取消",
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                } else {
                    if (canSubmit) {
                        canSubmit = false;
                        showProgress("提交中", false);
                        EvaluationReporter.putEvaluationCallback(3007, this);
                        EvaluationReporter.sendParams(params);
                    }
                }
                break;
        }

    }

    /**
     * Only types 1 to 3 have a stop call. Pages of type 4, 5 or any other code are skipped. The
     * casts depend on fragments and praxisTypes staying aligned.
     */
    private void stopAllPlayback() {
        int len = praxisTypes.size();
        for (int position = 0; position < len; position++) {
            switch (Integer.parseInt(praxisTypes.get(position))) {
                case 1:
                    ((RadioChoiceFragment) fragments.get(position)).stopPlayback();
                    break;
                case 2:
                    ((AuditionAnswerFragment) fragments.get(position)).resetPlayer();
                    break;
                case 3:
                    ((FillBlankFragment) fragments.get(position)).stopPlayback();
                    break;
            }
        }
    }

    // The back and menu keys are swallowed while answering.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onQuestionError(int code, QuestionsData data) {
        dismissProgress();
        canSubmit = true;
        if (code == 0) {
            if (data != null) {
                questionsData = data;
                // openAssignment runs from the handler callback, not directly inside this
                // callback.
                messageHandler.sendEmptyMessage(2);

            }
        } else {
            showToast("数据请求失败");
        }
    }

    /**
     * Starts AssignmentActivity with the returned questions and the same title, class and subject.
     * It then removes local storage entries keyed by each question's s_id and p_id, stops all
     * playback and finishes.
     */
    private void openAssignment(QuestionsData data) {
        QuestionsInfo questionsInfo = data.getData();

        Intent questionIntent = new Intent(this, AssignmentActivity.class);
        questionIntent.putExtra("QuestionsInfo", questionsInfo);
        questionIntent.putExtra("TitleName", titleName);
        questionIntent.putExtra("class_id", classId);
        questionIntent.putExtra("SubjectCode", subjectCode);
        startActivity(questionIntent);

        List<Map<String, Object>> tmpAnswerList = answerCache.getItems();
        for (Map<String, Object> item : tmpAnswerList) {
            Iterator iterator = item.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // Groups with no questions have an empty list, so their loop body never runs.
                // Every other map must have non-null s_id and p_id, because toString is called on
                // them.
                Collection<Map<String, Object>> answers = (Collection<Map<String, Object>>) item.get(key);
                for (Map<String, Object> map : answers) {
                    String recordPath = localStorage.get(map.get("s_id").toString());
                    String arrayPath = localStorage.get(map.get("p_id").toString());
                    // A group's p_id repeats on each of its questions, so the same key is looked
                    // up once per question.
                    if (recordPath != null) {
                        localStorage.remove(map.get("s_id").toString());
                    }
                    if (arrayPath != null) {
                        localStorage.remove(map.get("p_id").toString());
                    }
                }
            }

        }

        // Playback is stopped before finish so that no page keeps playing once the activity
        // closes.
        stopAllPlayback();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared cache so that the next sheet starts with no answers. buildFragments
        // also clears it, so its contents never carry over between sheets.
        answerCache.getItems().clear();
    }

}
