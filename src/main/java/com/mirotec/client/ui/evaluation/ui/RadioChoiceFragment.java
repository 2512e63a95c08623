/*
 * Shows one single-choice question with up to six options A to F. In answer mode it saves the
 * chosen letter; otherwise it marks the correct and the chosen options. onCreateView binds the
 * views and the shared EvaluationDataHolder, and onStart sets the option letters. setData copies
 * the first PraxisInfo and posts refreshView through refreshHandler. Checking a radio button maps
 * it to a letter, and in answer mode saveAnswer replaces the holder item at the holder's position.
 * In review mode markAnswers filters the letters against the correct and user answers, so each row
 * is marked right, wrong or unmarked.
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
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.evaluation.EvaluationDataHolder;
import com.mirotec.client.ui.evaluation.object.OptionInfo;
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

/**
 * 单选模板
 */
@SuppressLint("HandlerLeak") public class RadioChoiceFragment extends Fragment {
    private TextView titleTypeView;//单选的标题
    private TextView numberView1;//题序
    private TextView numberView2;
    private AutoSplitTextView titleView;//单选题目
    private ImageView titleImageView;//单选标题，类型
    private ImageView optionIcon1;//选项对错
    private ImageView optionIcon2;
    private ImageView optionIcon3;
    private ImageView optionIcon4;
    private ImageView optionIcon5;
    private ImageView optionIcon6;


    private RadioButton optionButton1;//选项
    private RadioButton optionButton2;
    private RadioButton optionButton3;
    private RadioButton optionButton4;
    private RadioButton optionButton5;
    private RadioButton optionButton6;
    /**
     * Set in onStart; refreshView reads it in review mode, so onStart has to run before the
     * refresh message is handled.
     */
    String[] optionLetters;
    private RadioGroup optionGroup;
    private LinearLayout soundLayout;//声音
    private List<ImageView> iconList;
    private List<RadioButton> buttonList;

    private Context context;//上下文
    private String saId;
    private String pId;
    private String sId;
    private String skillCode;//题目code
    private String skillName;//题目类型
    private String stem;
    private String answer;
    private String userAnswer;
    private int index = 0; //第几题
    /**
     * Starts empty and gets the first sound URL in refreshView; the sound button parses it on
     * click.
     */
    private String soundUrlHolder = "";
    private String imageUrl = "";
    private String indexText = "";//题序
    private String pageImageUrl;
    private EvaluationDataHolder answerSheetState;
    private int position;
    private PraxisesInfo praxises;//题目的信息
    private PraxisInfo praxis;//题目的属性
    private CacheManager cacheManager;
    /**
     * Created on each sound click, rewound and stopped in onStop, and released in onDestroy.
     */
    public MediaPlayer player;
    /**
     * Returns early without refreshing when the question list is null or empty; otherwise it
     * copies the fields and starts the refresh.
     */
    @SuppressLint("NewApi") public void setData(PraxisesInfo praxise, int position, Context context, int style) {
        this.praxises = praxise;
        List<PraxisInfo> praxisList = this.praxises.getPraxis();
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
        indexText = praxises.getIndex() + "";
        //启动线程
        new Thread(refreshTask).start();
    }
    

    /**
     * For each selected[i], orders[i] becomes selected[i] when it occurs anywhere in target, else
     * "". orders must be at least as long as selected. For example, selected {A, B, C} and target
     * {B} give {"", "B", ""}.
     */
    private void markAnswers(String[] selected, String[] target, String[] orders){

        int s = selected.length;
        int t = target.length;
        for(int i = 0; i < s; i++){
            int flag = 0;
            for(int j = 0; j < t; j++){
                if (selected[i].equals(target[j])){
                    flag = 1;
                }
            }
            if (flag==0){
                orders[i] = "";
            } else{
                orders[i] = selected[i];
            }
        }
    }

    //保存答案到答题页
    @SuppressLint("NewApi")
    private void saveAnswer(String answer_user, int position) {
        // Replaces the holder item at position with a one-entry answer list; remove followed by
        // add keeps the size, so that position must already exist.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化全局变量PB
        View view = inflater.inflate(R.layout.answer_template_radio, container, false);
        initViews(view);
        answerSheetState = EvaluationDataHolder.getInstance();
        //初始化答题题目
        praxises = new PraxisesInfo();
        praxis = new PraxisInfo();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Letters by row position; refreshView uses them in place of option tags when marking.
        optionLetters = new String[]{"A", "B", "C", "D", "E", "F"};
    }


    //按钮点击事件
    private class RadioSoundListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only the sound layout id is handled.
            switch (view.getId()) {
                case R.id.radioBtn:
                    // The old player is released first, so that only one player exists at a time.
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                    player = MediaPlayer.create(context, Uri.parse(soundUrlHolder));
                    // A null player means the URL could not be opened, so nothing plays.
                    if (player == null) {
                        break;
                    }
                    try {
                        player.prepare();
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                    }
                    player.start();
                    
                    break;
                default:
                    break;
            }
        }
    }

    //创建线程
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Posts to the handler so that refreshView runs on the handler's thread, not on this
            // worker thread.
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
            refreshView();
        }
    };

    private void refreshView() {
        //音频
        List<SoundInfo> soundUrlList = praxis.getSound_url();
        // The sound button is hidden without a sound entry; otherwise the first URL is kept for
        // the click listener.
        if (soundLayout != null) {
            if (soundUrlList == null || soundUrlList.size() <= 0){
                soundLayout.setVisibility(View.GONE);
            } else {
                soundUrlHolder = soundUrlList.get(0).getUrl();
                soundLayout.setVisibility(View.VISIBLE);
            }
        }
        //选项
        List<OptionInfo> optionList = praxis.getOption();
        // With no options the method returns here, so the title, stem, image and numbers are not
        // updated either.
        if (optionList == null || optionList.size() == 0) return;

        int c = optionList.size();
        String[] tags = new String[c];
        for(int i = 0; i < c; i++){
            OptionInfo oi = optionList.get(i);
            // Each visible button shows the option tag and name, for example "A   | apple"; rows
            // past the option count keep their layout visibility.
            buttonList.get(i).setText(oi.getTag()+"   | "+oi.getName());
            buttonList.get(i).setVisibility(View.VISIBLE);
            tags[i] = oi.getTag();
        }
        
        //用户作答情况,不是作答状态显示用户作答情况
        if (! answerSheetState.getTitle().equals("answerSheet")) {
            //不是答题状态
            String[] answerTag1 = new String[c]; //正确答案
            String[] userTag2 = new String[c]; //用户答案
            
            // Spaces are removed and both answers are split on "^"; for example, "B" gives {"B"}.
            userAnswer = userAnswer.replace(" ", "");
            answer = answer.replace(" ", "");

            String[] acs = userAnswer.split("\\^");
            String[] oas = answer.split("\\" + "^");

            // The tags are replaced by A to F by row position, so marking compares row letters,
            // not option tags; the buttons are disabled so the review can't be changed.
            for(int i = 0; i < c; i++){
                tags[i] = optionLetters[i];
                buttonList.get(i).setEnabled(false);
            }
            // answerTag1 keeps the letters that are correct and userTag2 keeps the letters the
            // user chose, each at its row index.
            markAnswers(tags, oas, answerTag1);
            markAnswers(tags, acs, userTag2);

            for(int i = 0; i < tags.length; i++){
                //选项icon
                iconList.get(i).setVisibility(View.GONE);
                iconList.get(i).setVisibility(View.VISIBLE);
                // Correct and chosen: right icon, checked. Correct only: right icon, unchecked.
                // Chosen only: wrong icon, checked. Neither: icon hidden. For example, answer "B"
                // and user "C" mark row B right and unchecked, row C wrong and checked, and hide
                // the rest.
                if (tags[i].equals(answerTag1[i]) && answerTag1[i].equals(userTag2[i])){
                    iconList.get(i).setImageResource(R.drawable.icon_right);
                    buttonList.get(i).setChecked(true);
                } else {
                    if (tags[i].equals(answerTag1[i])){
                        iconList.get(i).setImageResource(R.drawable.icon_right);
                        buttonList.get(i).setChecked(false);
                    } else if (tags[i].equals(userTag2[i])){
                        iconList.get(i).setImageResource(R.drawable.icon_wrong);
                        buttonList.get(i).setChecked(true);
                    } else {
                        iconList.get(i).setVisibility(View.INVISIBLE);
                        buttonList.get(i).setChecked(false);
                    }

                }
            }
        } 

        titleTypeView.setText(skillName);
        titleView.setText(stem);
        // Unlike the fill-in version, an empty URL hides the image view explicitly.
        if (!imageUrl.equals("")){
            titleImageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imageUrl, titleImageView);
        }else {
            titleImageView.setVisibility(View.GONE);
        }

        numberView1.setText(indexText);
        numberView2.setText(String.valueOf(position));

    }
    

    //初始化控件

    private void initViews(View view) {
        iconList = new ArrayList<>();
        buttonList = new ArrayList<>();
        titleTypeView = view.findViewById(R.id.template_type);//标题类型
        numberView1 = view.findViewById(R.id.title_num1);//题序1
        numberView2 = view.findViewById(R.id.title_num2);//题序2
        titleView = view.findViewById(R.id.radio_title);//标题
        optionGroup = view.findViewById(R.id.radio_item);//选项组
        titleImageView = view.findViewById(R.id.radio_title1);//标题图片
        optionIcon1 = view.findViewById(R.id.radio1_img);//第1个选项图片
        optionIcon2 = view.findViewById(R.id.radio2_img);//第2个选项图片
        optionIcon3 = view.findViewById(R.id.radio3_img);//第3个选项图片
        optionIcon4 = view.findViewById(R.id.radio4_img);//第4个选项图片
        optionIcon5 = view.findViewById(R.id.radio5_img);//第5个选项图片
        optionIcon6 = view.findViewById(R.id.radio6_img);//第6个选项图片

        optionButton1 = view.findViewById(R.id.radio1);//第1个选项
        optionButton2 = view.findViewById(R.id.radio2);//第2个选项
        optionButton3 = view.findViewById(R.id.radio3);//第3个选项
        optionButton4 = view.findViewById(R.id.radio4);//第4个选项
        optionButton5 = view.findViewById(R.id.radio5);//第5个选项
        optionButton6 = view.findViewById(R.id.radio6);//第6个选项
        soundLayout = view.findViewById(R.id.radioBtn);//音频
        iconList.add(optionIcon1);
        iconList.add(optionIcon2);
        iconList.add(optionIcon3);
        iconList.add(optionIcon4);
        iconList.add(optionIcon5);
        iconList.add(optionIcon6);
        buttonList.add(optionButton1);
        buttonList.add(optionButton2);
        buttonList.add(optionButton3);
        buttonList.add(optionButton4);
        buttonList.add(optionButton5);
        buttonList.add(optionButton6);
        
        //选项组监听事件
        soundLayout.setOnClickListener(new RadioSoundListener());
        // Maps the checked button to A to F, and any other id to "". The setChecked calls in
        // review mode also reach this listener, but saving happens only in answer mode.
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup RadioGroup, int checkedId) {
                String finalAnswer = "";
                if (optionButton1.getId() == checkedId) {
                    finalAnswer = "A";//存储答案A
                } else if (optionButton2.getId() == checkedId) {
                    finalAnswer = "B";//存储答案B
                } else if (optionButton3.getId() == checkedId){
                    finalAnswer = "C";//存储答案C
                } else if (optionButton4.getId() == checkedId){
                    finalAnswer = "D";//存储答案D
                } else if (optionButton5.getId() == checkedId){
                    finalAnswer = "E";//存储答案E
                } else if (optionButton6.getId() == checkedId){
                    finalAnswer = "F";//存储答案F
                }
                //获取答题状态，答题状态则保存作答
                if (answerSheetState.getTitle().equals("answerSheet")) {
                    saveAnswer(finalAnswer, answerSheetState.getPosition());
                } 
            }
        });
        
    }

    @Override
    public void onStop() {
        super.onStop();
        // Halts the sound when the fragment stops but keeps the player for a later start.
        stopPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and clears the reference so later calls see null.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Rewinds, stops and prepares the player again, so that it can be started again without being
     * re-created.
     */
    public void stopPlayback() {
        if (player != null){
            player.seekTo(0);
            player.stop();
            try {
                player.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
