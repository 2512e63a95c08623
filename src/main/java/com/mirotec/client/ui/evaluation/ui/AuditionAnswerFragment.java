/*
 * Shows one listening question with up to six checkbox options, an optional stem image and a
 * button that plays the question's audio. bindPraxis copies fields from the first PraxisInfo of
 * the given PraxisesInfo and, through a thread that only posts to uiHandler, runs showAnswers on
 * the handler's thread. When EvaluationDataHolder's title is answerSheet the boxes stay live and
 * each check change rewrites this question's entry in the holder's item list through saveAnswer;
 * under any other title the boxes are disabled and marked against the correct answer. The
 * MediaPlayer is made on each click, rewound in onStop and released in onDestroy.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 听后反应   题目模板p,提交答案
 */
public class AuditionAnswerFragment extends Fragment{
	/**
	 * answer and userAnswer hold option letters joined by ^; titleImageUrl starts empty so
	 * showAnswers can compare it with equals before any bind.
	 */
	private String paperId, skillCode, skillName, skillItemId, stem, titleImageUrl = "",answer,userAnswer,answerId,imageUrl,indexText;
	public Boolean isInteractive = true;
	//选择题   图片
	private TextView typeView;
	private TextView numberView1,numberView2;
	private AutoSplitTextView titleView;
	private ImageView titleImage,optionImage1,optionImage2,optionImage3,optionImage4,optionImage5,optionImage6;
	//多选项  正确答案
	private CheckBox multiSelect1,multiSelect2,multiSelect3,multiSelect4,multiSelect5,multiSelect6;
	//播放按钮
	private LinearLayout auditionButton;

	//接收选项对象
	private List<ImageView> optionImages;
	//接收CheckBox按钮
	private List<CheckBox> checkBoxes;

	//存储序号
	private int position;
	//音频播放
	private MediaPlayer player;
	private CacheManager storage;
	//接收音频地址
	private String audioUrl;
	//接收数据对象
	private PraxisInfo praxis;
	private PraxisesInfo praxises;
	Context context;
	Boolean isLoaded = false;
	private EvaluationDataHolder evaluationManager;

	@SuppressLint("NewApi")
	public void bindPraxis(PraxisesInfo info, int index, Context context1, int size) {
		this.praxises = info;
		List<PraxisInfo> praxis = this.praxises.getPraxis();
		if (praxis != null && (!(praxis.size() == 0))) {
			this.praxis = praxis.get(0);
			this.position = index;
			this.context = context1;
			storage = CacheManager.getInstance(this.context);
			this.paperId = this.praxises.getP_id();
			this.skillCode = this.praxises.getSkill_code();
			this.skillName = this.praxises.getSkill_name();
			this.skillItemId = this.praxis.getS_id();
			this.stem = this.praxis.getStem();
			this.titleImageUrl = this.praxis.getImg_url();
			this.answer = this.praxis.getAnswer();
			this.userAnswer = this.praxis.getUseranswer();
			this.answerId = this.praxis.getSa_id();
			this.imageUrl = this.praxis.getImg_url();
			// Shown in numberView1, while numberView2 shows the index argument.
			this.indexText = this.praxises.getIndex()+"";
			// The thread only sends a message, so showAnswers runs on the thread whose looper
			// uiHandler was built on.
			new Thread(loadTask).start();
		}
	}

	/**
	 * Built without a looper argument, so it binds to the thread that constructs this fragment.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showAnswers();
		}
	};

	private Runnable loadTask = new Runnable() {

		public void run() {
			uiHandler.sendMessage(uiHandler.obtainMessage());
		}
	};

	/**
	 * 显示题目内容
	 */
	private void showAnswers() {
		List<SoundInfo> sound_url = praxis.getSound_url();
		// Only the first sound is used; without one the play button is hidden, so the click
		// listener never sees an unset audioUrl.
		if (sound_url != null && sound_url.size() > 0) {
			audioUrl = sound_url.get(0).getUrl();
			auditionButton.setVisibility(View.VISIBLE);
		} else {
			auditionButton.setVisibility(View.GONE);
		}

		List<OptionInfo> options = this.praxis.getOption();
		// With no options nothing below runs, so the type, stem, image and numbers stay as they
		// were.
		if (options != null && (!(options.size() == 0))) {
			int size = options.size();
			String[] optionAnswers = new String[size];
			// Expects at most six options, one per checkbox; box i shows the option's tag and
			// name, and optionAnswers first holds the tags.
			for (int i = 0; i < size; i++) {
				OptionInfo optionInfo = options.get(i);
				checkBoxes.get(i).setText(optionInfo.getTag() + "   | " + optionInfo.getName());
				checkBoxes.get(i).setVisibility(View.VISIBLE);
				optionAnswers[i] = optionInfo.getTag();
			}
			String[] str = {"A", "B", "C", "D", "E", "F"};
			// Any title other than answerSheet means review mode: the user's answer is shown
			// against the correct one.
			if(!this.evaluationManager.getTitle().equals("answerSheet")){
				String[] rightAnswers = new String[size];
				String[] answers = new String[size];
				// Spaces are dropped before splitting on ^, so "A ^ C" and "A^C" both give A and
				// C.
				userAnswer = userAnswer.replace(" ", "");
				answer = answer.replace(" ", "");
				String[] ans2 =  userAnswer.split("\\^");
				String[] ans = answer.split("\\^");
				for (int i=0;i<size;i++){
					// Tags are replaced by position letters A to F, so marking matches by place,
					// not by tag text.
					optionAnswers[i] = str[i];
					checkBoxes.get(i).setEnabled(false);
				}
				// rightAnswers and answers end up aligned with the options: a letter where that
				// option is in the list, "" where it is not.
				AuditionAnswerFragment.compareAnswers(optionAnswers, ans, rightAnswers);
				AuditionAnswerFragment.compareAnswers(optionAnswers, ans2, answers);

				for (int i = 0; i < size; i++) {
					optionImages.get(i).setVisibility(View.VISIBLE);

					// Correct and chosen gets the right icon, checked; correct only gets the right
					// icon, unchecked; chosen only gets the wrong icon, checked; otherwise the
					// icon is hidden. These setChecked calls save nothing because the listeners
					// save only in answerSheet mode.
					if (optionAnswers[i].equals(rightAnswers[i])
							&& rightAnswers[i].equals(answers[i])) {
						optionImages.get(i).setImageResource(R.drawable.icon_right);
						checkBoxes.get(i).setChecked(true);
					} else if (optionAnswers[i].equals(rightAnswers[i])) {
						optionImages.get(i).setImageResource(R.drawable.icon_right);
						checkBoxes.get(i).setChecked(false);
					} else if (optionAnswers[i].equals(answers[i])) {
						optionImages.get(i).setImageResource(R.drawable.icon_wrong);
						checkBoxes.get(i).setChecked(true);
					} else {
						optionImages.get(i).setVisibility(View.INVISIBLE);
						checkBoxes.get(i).setChecked(false);
					}
				}
			}
			this.typeView.setText(this.skillName);
			this.titleView.setText(this.stem);

			// An empty url hides the stem image; otherwise ImageLoader fills it.
			if ((!this.titleImageUrl.equals(""))) {
				this.titleImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(this.titleImageUrl, this.titleImage);
			} else {
				this.titleImage.setVisibility(View.GONE);
			}

			this.numberView1.setText(indexText);
			this.numberView2.setText(String.valueOf(this.position));
		}
	}

	/**
	 * array must be at least as long as options. Options A, B, C, D with answers B and D give "",
	 * B, "", D; a letter listed twice counts the same as once.
	 */
	private static void compareAnswers(String[] options, String[] answers, String[] array) {
		int optionsLen = options.length;
		int ansLen = answers.length;
		for (int i = 0; i < optionsLen; i++) {
			int k = 0;
			for (int j = 0; j < ansLen; j++) {
				if (options[i].equals(answers[j])) {
					k++;
				}
			}
			if (k == 0)
				array[i] = "";
			else
				array[i] = options[i];
		}
	}

	/**
	 * Rebuilds the entry at index in the holder's items as a map whose key answer holds a
	 * one-element list; that element carries the correct answer as qanswer, the chosen letters as
	 * answer, and the paper, item, answer and skill ids. Removing then inserting at the same index
	 * keeps the list length and order, so the index must already exist.
	 */
	@SuppressLint("NewApi")
	public void saveAnswer(String answer, int index){
		//保存答案
		List qanswer_new = new ArrayList();
		ArrayMap<String,Object> qanswerItem_new = new ArrayMap<String, Object>();
		qanswerItem_new.put("qanswer", this.answer);
		qanswerItem_new.put	("answer", answer);
		qanswerItem_new.put	("p_id", this.paperId);
		qanswerItem_new.put("s_id", this.skillItemId);
		qanswerItem_new.put("sa_id", this.answerId);
		qanswerItem_new.put("skill_code", this.skillCode);
		qanswer_new.add(qanswerItem_new);

		ArrayMap<String,Object> item = new ArrayMap<String, Object>();
		item.put("answer", qanswer_new);
		evaluationManager.getItems().remove(index);
		evaluationManager.getItems().add(index, item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.answer_template_audition, container, false);

		initViews(view);
		this.praxises = new PraxisesInfo();
		this.praxis = new PraxisInfo();
		// The holder supplies the mode title, the current position and the shared item list used
		// by the listeners and saveAnswer.
		this.evaluationManager = EvaluationDataHolder.getInstance();
		return view;
	}

	private void initViews(View view) {
		optionImages = new ArrayList<>();
		checkBoxes = new ArrayList<>();
		//题型
		typeView = (TextView) view.findViewById(R.id.template_audition_type);
		//第++题
		numberView1 = (TextView)view.findViewById(R.id.audition_title_num1);
		numberView2 = (TextView)view.findViewById(R.id.audition_title_num2);
		//选择题题干
		titleView = (AutoSplitTextView) view.findViewById(R.id.audition_title);
		//播放按钮
		auditionButton = (LinearLayout) view.findViewById(R.id.auditionBtn);
		//正确题干和选择题可能有图片
		titleImage = (ImageView) view.findViewById(R.id.audition_title1);
		//选项图片
		optionImage1 = (ImageView) view.findViewById(R.id.audition1_img);
		optionImage2 = (ImageView) view.findViewById(R.id.audition2_img);
		optionImage3 = (ImageView) view.findViewById(R.id.audition3_img);
		optionImage4 = (ImageView) view.findViewById(R.id.audition4_img);
		optionImage5 = (ImageView) view.findViewById(R.id.audition5_img);
		optionImage6 = (ImageView) view.findViewById(R.id.audition6_img);
		//复选框
		multiSelect1 = (CheckBox) view.findViewById(R.id.audition_multiselect1);
		multiSelect2 = (CheckBox) view.findViewById(R.id.audition_multiselect2);
		multiSelect3 = (CheckBox) view.findViewById(R.id.audition_multiselect3);
		multiSelect4 = (CheckBox) view.findViewById(R.id.audition_multiselect4);
		multiSelect5 = (CheckBox) view.findViewById(R.id.audition_multiselect5);
		multiSelect6 = (CheckBox) view.findViewById(R.id.audition_multiselect6);

		auditionButton = (LinearLayout) view.findViewById(R.id.auditionBtn);

		optionImages.add(optionImage1);
		optionImages.add(optionImage2);
		optionImages.add(optionImage3);
		optionImages.add(optionImage4);
		optionImages.add(optionImage5);
		optionImages.add(optionImage6);

		checkBoxes.add(multiSelect1);
		checkBoxes.add(multiSelect2);
		checkBoxes.add(multiSelect3);
		checkBoxes.add(multiSelect4);
		checkBoxes.add(multiSelect5);
		checkBoxes.add(multiSelect6);


		// Shared by all six listeners: slot i holds letter A to F while box i is checked, and null
		// otherwise, so the joined result always follows A to F order.
		final String[] answers = new String[6];
		multiSelect1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b){
					answers[0] = "A";
				}
				else{
					answers[0] = null;
				}

				// The index comes from the holder's position, not from this fragment's position
				// field.
				if(evaluationManager.getTitle().equals("answerSheet")){
					saveAnswer(joinAnswers(answers),evaluationManager.getPosition());
				}
			}
		});

		multiSelect2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b){
					answers[1] = "B";
				}
				else{
					answers[1] = null;
				}

				if(evaluationManager.getTitle().equals("answerSheet")){
					saveAnswer(joinAnswers(answers),evaluationManager.getPosition());
				}
			}

		});

		multiSelect3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b){
					answers[2] = "C";
				}
				else{
					answers[2] = null;
				}

				if(evaluationManager.getTitle().equals("answerSheet")){
					saveAnswer(joinAnswers(answers),evaluationManager.getPosition());
				}
			}
		});

		multiSelect4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b){
					answers[3] = "D";
				}
				else{
					answers[3] = null;
				}

				if(evaluationManager.getTitle().equals("answerSheet")){
					saveAnswer(joinAnswers(answers),evaluationManager.getPosition());
				}
			}
		});

		multiSelect5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b){
					answers[4] = "E";
				}
				else{
					answers[4] = null;
				}

				if(evaluationManager.getTitle().equals("answerSheet")){
					saveAnswer(joinAnswers(answers),evaluationManager.getPosition());
				}
			}
		});

		multiSelect6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b){
					answers[5] = "F";
				}
				else{
					answers[5] = null;
				}

				if(evaluationManager.getTitle().equals("answerSheet")){
					saveAnswer(joinAnswers(answers),evaluationManager.getPosition());
				}
			}
		});
		auditionButton.setOnClickListener(new AuditionPlayClickListener());
	}

	/**
	 * Checked A and C build "A^C^", and the trailing separator is cut to give "A^C".
	 */
	private String joinAnswers(String[] answers){
		String str="";
		for(String ans: answers){
			if(ans != null)
				str += (ans+"^");
		}
		str=String.format(str, answers);
		// With nothing checked the string is empty, and "" is returned instead of cutting one
		// character off it.
		if(str.length() < 1){
			return "";
		}
		return str.substring(0, str.length()-1);
	}

	@Override
	public void onStop(){
		super.onStop();
		// Rewinds and stops audio when the screen leaves view; the player itself is kept until
		// onDestroy.
		resetPlayer();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * 停止播放并把MediaPlayer重置到开头
	 */
	public void resetPlayer(){
		// After stop the player has to be prepared again before a later start; prepare errors are
		// only logged.
		if(player != null) {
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

	private class AuditionPlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.auditionBtn:
					// The previous player is released first, so repeated clicks do not stack
					// players.
					if (player != null) {
						player.release();
					}
					// create returns null when the audio cannot be opened, and then nothing plays.
					player = MediaPlayer.create(context, Uri.parse(audioUrl));
					if (player == null) {
						break;
					}
					try {
						// A failure here is only logged, and start is still called.
						player.prepare();
					} catch (IllegalStateException | IOException e) {
						e.printStackTrace();
					}
					player.start();
					break;
			}
		}
	}
}
