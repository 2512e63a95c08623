/*
 * Shows one fill-in-the-blank question with up to six answer boxes. In answer mode it records what
 * the user types; otherwise it shows the correct answers and marks each blank right or wrong.
 * onCreateView inflates the layout, binds the views through initViews and takes the shared
 * EvaluationDataHolder. setData then copies the fields of the first PraxisInfo and posts
 * refreshView through refreshHandler. In answer mode (holder title "answerSheet") focusing a box
 * sets currentIndex, and the shared TextWatcher stores that box's text, joins all blanks with "^"
 * and replaces the holder's item at the holder's position. setData must follow onCreateView,
 * because refreshView uses the views, answerItems and answerSheetState created there.
 */
package com.mirotec.client.ui.evaluation.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.evaluation.EvaluationDataHolder;
import com.mirotec.client.ui.evaluation.object.PraxisInfo;
import com.mirotec.client.ui.evaluation.object.PraxisesInfo;
import com.mirotec.client.ui.evaluation.object.SoundInfo;
import com.mirotec.client.ui.evaluation.storage.CacheManager;
import com.mirotec.client.ui.evaluation.widget.AutoSplitTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FillBlankFragment extends Fragment {

    TextView titleTypeView;//填空题标题
    TextView numberView1;//题序1
    TextView numberView2;//题序2
    AutoSplitTextView stemView;//填空题型题干
    AutoSplitTextView answerView;
    LinearLayout soundLayout;//音频click
    ImageView titleImageView;//填空题型图标
    ImageView itemIcon1;//填空第1项答案图标
    ImageView itemIcon2;//填空第2项答案图标
    ImageView itemIcon3;//填空第3项答案图标
    ImageView itemIcon4;//填空第4项答案图标
    ImageView itemIcon5;//填空第5项答案图标
    ImageView itemIcon6;//填空第6项答案图标
    /**
     * Holds itemIcon1 to itemIcon6 in order, so index i matches inputList and itemLayouts index i;
     * filled in initViews.
     */
    List<ImageView> iconList;
    EditText answerInput1;//填空第1项
    EditText answerInput2;//填空第2项
    EditText answerInput3;//填空第3项
    EditText answerInput4;//填空第4项
    EditText answerInput5;//填空第5项
    EditText answerInput6;//填空第6项
    /**
     * Input boxes in blank order; refreshView fills and disables them by index in review mode.
     */
    List<EditText> inputList;
    RelativeLayout itemLayout1;
    RelativeLayout itemLayout2;
    RelativeLayout itemLayout3;
    RelativeLayout itemLayout4;
    RelativeLayout itemLayout5;
    RelativeLayout itemLayout6;
    /**
     * Row containers in blank order; refreshView shows the first answerCount rows.
     */
    private List<RelativeLayout> itemLayouts;
    private MediaPlayer mediaPlayer;//音乐播放
    private PraxisesInfo praxises;//题目的信息
    private PraxisInfo praxis;//题目的属性
    private CacheManager cacheManager;

    private Context context;//上下文
    private String pId;
    private String sId;
    private String saId;
    private String skillCode;//题目code
    private String skillName;
    //加载数据
    private String stem;//题干
    private String answer;
    /**
     * Number of blanks as a decimal string; refreshView parses it and indexes the six-element view
     * lists with it, so it has to stay between 0 and 6.
     */
    private String answerCount;
    private String userAnswer;
    private String imageUrl = "";//图片地址
    private String soundUrl;//音频
    private String indexText;//题序
    private EvaluationDataHolder answerSheetState;
    private String pageImageUrl;
    private int position;
    /**
     * One slot per blank, sized in refreshView and written by the watcher at currentIndex.
     */
    private String[] answers;
    /**
     * Per-blank answers in blank order; created empty in onCreateView, filled once in refreshView
     * and joined by joinAnswers for saving.
     */
    private List<AnswerItem> answerItems;
    /**
     * Set by each box's focus listener to that box's index 0 to 5; the watcher writes the typed
     * text into this slot.
     */
    private int currentIndex = 0; //已选择的答案下标

    /**
     * Returns early without refreshing when the question list is null or empty, so earlier field
     * values stay in place.
     */
    @SuppressLint("NewApi") public void setData(PraxisesInfo praxise, int position, Context context, int style) {
        this.praxises = praxise;
        List<PraxisInfo> praxisList = praxises.getPraxis();
        if (praxisList == null || praxisList.size() == 0){
         return;
        }
        this.praxis = praxisList.get(0);
        this.position = position;
        this.context = context;
        cacheManager = CacheManager.getInstance(this.context);
        pId = praxises.getP_id();
        skillCode = praxises.getSkill_code();
        skillName = praxises.getSkill_name();
        sId = praxis.getS_id();
        stem = praxis.getStem();
        imageUrl = praxis.getImg_url();
        answer = praxis.getAnswer();
        userAnswer = praxis.getUseranswer();
        saId = praxis.getSa_id();
        pageImageUrl = praxis.getImg_url();
        // Index and answer count are turned into strings here; refreshView parses answerCount back
        // to an int.
        indexText = praxises.getIndex()+"";
        answerCount = praxis.getAnswerCount()+"";

        // The worker thread only posts a message; the view work runs in refreshHandler on the
        // looper of the thread that built the fragment.
        new Thread(refreshTask).start();

       
    }



    //创建线程
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Posting through the handler moves refreshView off the worker thread, because views
            // must only be touched on their own thread.
            refreshHandler.sendMessage(refreshHandler.obtainMessage());
        }
    };

    /**
     * 刷新页面数据
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
               refreshView();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    };

    //显示题目及作答情况
    private void refreshView() throws JSONException {
        
        // Only the first sound entry is used; the sound button is hidden when there is none.
        List<SoundInfo> soundUrlList = praxis.getSound_url();

        //音频文件
        if (soundUrlList != null && soundUrlList.size() > 0){
           soundUrl = soundUrlList.get(0).getUrl();
            soundLayout.setVisibility(View.VISIBLE);
        } else {
            soundLayout.setVisibility(View.GONE);
        }
        // For example, an answerCount of "3" gives c = 3: rows 1 to 3 become visible and rows 4 to
        // 6 keep their layout visibility.
        int c = Integer.parseInt(answerCount);
        answers = new String[c];
        for(int i = 0; i < c; i++){
            itemLayouts.get(i).setVisibility(View.VISIBLE);
        }
        //重新设置保存的答案
        if (answerItems.isEmpty()){
            answerItems = new ArrayList<AnswerItem>();
            for(int i = 0; i < c; i++){
                AnswerItem answerItem = new AnswerItem();
                answerItem.setIndex(i);
                answerItems.add(answerItem);
            }
        }

        //不是答题状态
        if (!(answerSheetState.getTitle().equals("answerSheet"))) {
            String[] orders = new String[c];//从1开始显示
            String[] answerTag1 = new String[c];//正确答案
            String[] userTag2 = new String[c];//用户答案

            // Spaces are removed and both strings are split on "^". For example, answer "cat^dog"
            // and user answer "cat" give oas {cat, dog} and acs {cat}; oas needs at least c parts.
            userAnswer = userAnswer.replace(" ", "");
            answer = answer.replace(" ", "");

            String[] acs = userAnswer.split("\\^");
            String[] oas = answer.split("\\" + "^");
            String[] initOas = new String[]{"(1)", "(2)", "(3)", "(4)", "(5)", "(6)"};

            // orders[i] becomes "(i+1)" followed by the correct text. Missing user parts become
            // "", so a shorter user answer leaves those blanks marked wrong.
            for (int i = 0; i < c; i++) {
                orders[i] = initOas[i] + oas[i];
                if (i < acs.length) {
                    userTag2[i] = acs[i];
                } else {
                    userTag2[i] = "";
                }
            }

            //正确答案
            answerView.setVisibility(View.VISIBLE);
            answerView.setText("正确答案：\n");

            // Each row gets a right or wrong icon by exact string match after space removal. Its
            // box shows the user's text and is disabled. With the example the answer text reads
            // "(1)cat" and "(2)dog" on separate lines.
            for (int i = 0; i < c; i++) {
                iconList.get(i).setVisibility(View.GONE);
                iconList.get(i).setVisibility(View.VISIBLE);
                String order = orders[i].toString() + "\n";
                answerView.append(order);
                if (oas[i].equals(userTag2[i])) {
                    iconList.get(i).setImageResource(R.drawable.icon_right);
                } else {
                    iconList.get(i).setImageResource(R.drawable.icon_wrong);
                }
                inputList.get(i).setText(userTag2[i]);
                inputList.get(i).setEnabled(false);
            }
        } else {
            answerView.setVisibility(View.GONE);

        }


        titleTypeView.setText(skillName);
        stemView.setText(stem);
        //图片
        if (!imageUrl.equals("")){
            titleImageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imageUrl, titleImageView);
        }

        numberView1.setText(indexText);
        // The second number shows the position passed to setData.
        numberView2.setText(String.valueOf(position));

    }

    //保存答案到答题页
    @SuppressLint("NewApi")
    private void saveAnswer(String answer_user, int position) {
        // Wraps the question ids, the correct answer and the user's joined answer in a one-entry
        // list under "answer". It replaces the holder item at position; remove followed by add
        // keeps the list size, so an item must already exist at that position.
        List<Map<String, Object>> answerList = new ArrayList<>();
        Map<String, Object> detailMap = new ArrayMap<>();
        detailMap.put("qanswer", this.answer);
        detailMap.put("answer", answer_user);
        detailMap.put("p_id", this.pId);
        detailMap.put("s_id", this.sId);
        detailMap.put("sa_id", this.saId);
        detailMap.put("skill_code", this.skillCode);
        answerList.add(detailMap);
        Map<String, Object> answerMap = new ArrayMap<>();
        answerMap.put("answer", answerList);
        answerSheetState.getItems().remove(position);
        answerSheetState.getItems().add(position, answerMap);
    }
    
    //填空事件

    private TextWatcher answerWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Runs on every edit in a box it is attached to and stores the text in the slot of the
            // box that last gained focus.
            AnswerItem answerItem = answerItems.get(currentIndex);
            answerItem.setAnswer(charSequence.toString());
            answers[currentIndex] = charSequence.toString();

            // Saves only in answer mode. For example, blanks "cat", untouched and "sun" are saved
            // as "cat^^sun".
            if (answerSheetState.getTitle().equals("answerSheet")){
                saveAnswer(joinAnswers(answerItems), answerSheetState.getPosition());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.answer_template_pack, container, false);
        initViews(view);
        //初始化全局变量PB
        answerSheetState = EvaluationDataHolder.getInstance();
        //初始化答题题目
        praxises = new PraxisesInfo();
        praxis = new PraxisInfo();
        //答题提交封装答案
        answerItems = new ArrayList<AnswerItem>();
        return view;
    }
    
    private void initViews(View view) {
        iconList = new ArrayList<>();
        itemLayouts = new ArrayList<RelativeLayout>();
        inputList = new ArrayList<>();
        titleTypeView = view.findViewById(R.id.template_pank_type);
        numberView1 = view.findViewById(R.id.pank_title_num1);
        numberView2 = view.findViewById(R.id.pank_title_num2);
        answerView = view.findViewById(R.id.showAnswer);
        stemView = view.findViewById(R.id.pank_title);
        soundLayout = view.findViewById(R.id.pankBtn);
        titleImageView = view.findViewById(R.id.pank_title1);
        itemIcon1 = view.findViewById(R.id.pank1_img);
        itemIcon2 = view.findViewById(R.id.pank2_img);
        itemIcon3 = view.findViewById(R.id.pank3_img);
        itemIcon4 = view.findViewById(R.id.pank4_img);
        itemIcon5 = view.findViewById(R.id.pank5_img);
        itemIcon6 = view.findViewById(R.id.pank6_img);
        answerInput1 = view.findViewById(R.id.pank_answer1);
        answerInput2 = view.findViewById(R.id.pank_answer2);
        answerInput3 = view.findViewById(R.id.pank_answer3);
        answerInput4 = view.findViewById(R.id.pank_answer4);
        answerInput5 = view.findViewById(R.id.pank_answer5);
        answerInput6 = view.findViewById(R.id.pank_answer6);
        itemLayout1 = view.findViewById(R.id.pank1_layout);
        itemLayout2 = view.findViewById(R.id.pank2_layout);
        itemLayout3 = view.findViewById(R.id.pank3_layout);
        itemLayout4 = view.findViewById(R.id.pank4_layout);
        itemLayout5 = view.findViewById(R.id.pank5_layout);
        itemLayout6 = view.findViewById(R.id.pank6_layout);
        iconList.add(itemIcon1);
        iconList.add(itemIcon2);
        iconList.add(itemIcon3);
        iconList.add(itemIcon4);
        iconList.add(itemIcon5);
        iconList.add(itemIcon6);
        inputList.add(answerInput1);
        inputList.add(answerInput2);
        inputList.add(answerInput3);
        inputList.add(answerInput4);
        inputList.add(answerInput5);
        inputList.add(answerInput6);
        //答案框
        itemLayouts.add(itemLayout1);
        itemLayouts.add(itemLayout2);
        itemLayouts.add(itemLayout3);
        itemLayouts.add(itemLayout4);
        itemLayouts.add(itemLayout5);
        itemLayouts.add(itemLayout6);
        // Icons stay hidden until review mode turns them on in refreshView.
        hideAllIcons();
        soundLayout.setOnClickListener(new SoundButtonListener());
        // Each focus listener maps its box to its index and attaches the shared watcher when the
        // box gains focus.
        answerInput1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    currentIndex = 0;
                    answerInput1.addTextChangedListener(answerWatcher);
                }
            }
        });
        answerInput2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    currentIndex = 1;
                    answerInput2.addTextChangedListener(answerWatcher);
                }

            }
        });
        answerInput3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    currentIndex = 2;
                    answerInput3.addTextChangedListener(answerWatcher);
                }
            }
        });
        answerInput4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    currentIndex = 3;
                    answerInput4.addTextChangedListener(answerWatcher);
                }
            }
        });
        answerInput5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    currentIndex = 4;
                    answerInput5.addTextChangedListener(answerWatcher);
                }
            }
        });
        answerInput6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    currentIndex = 5;
                    answerInput6.addTextChangedListener(answerWatcher);
                }
            }
        });
    }


    //正在答题中
    class AnswerItem {
        /**
         * Text of one blank; null until the user types, and joinAnswers treats null as "".
         */
        private String answer;
        private int index;

        /**
         * Records the blank's position, set once when refreshView builds the items.
         */
        public void setIndex(int index) {
            this.index = index;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }

    //按钮摁钮事件
    private class SoundButtonListener implements View.OnClickListener {
        /**
         * Only the sound button is handled; any other view id falls through to default.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
               case R.id.pankBtn://音频
                 // The previous player is released before a new one is created, so that a press
                 // restarts the sound instead of stacking players.
                 if (mediaPlayer != null) {
                     mediaPlayer.release();
                 }
                 // MediaPlayer.create returns null when the source cannot be opened; the break
                 // then leaves the button silent.
                 mediaPlayer  = MediaPlayer.create(context, Uri.parse(soundUrl));
                 if (mediaPlayer == null) {
                     break;
                 }
                 try {
                     mediaPlayer.prepare();
                 } catch (IllegalStateException | IOException e) {
                     e.printStackTrace();
                 }
                 mediaPlayer.start();
                    break;
                default:
                    break;
            }
        }
    }
    //拼接答案
    private String joinAnswers(List<AnswerItem> answerItems){
        // Joins the items with "^" in list order and turns null into "". For example, ["a", null,
        // "c"] gives "a^^c", and an empty list gives "".
        String answerStr = "";
        for(int i = 0; i < answerItems.size(); i++){
            String itemAnswer = answerItems.get(i).getAnswer();
            if (itemAnswer == null) {
                itemAnswer = "";
            }
            if (i == 0){
                answerStr = itemAnswer;
            } else {
                answerStr = answerStr + "^" +itemAnswer;
            }
        }
        return answerStr;
    }


    //隐藏ICONList的所有图片
    private void hideAllIcons() {
        // Hides every icon, not only the ones for visible rows.
        for(int i = 0; i < iconList.size(); i++){
            iconList.get(i).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        // Stopping the fragment halts the sound but keeps the player so it can play again after
        // resume.
        super.onStop();
        stopPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released and its reference cleared, so later calls see null.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Rewinds, stops and prepares the player again, because a stopped MediaPlayer must be prepared
     * before start can be called again. Does nothing when no player exists.
     */
    public void stopPlayback() {
        System.out.println("=pank==停止播放=====");
        if (mediaPlayer != null){
            System.out.println("=pank==停止播放=====");
            mediaPlayer.seekTo(0);
            mediaPlayer.stop();
            try {
                mediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



}
