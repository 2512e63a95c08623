/*
 * Shows one reading group: a passage plus a list of sub-questions, each with up to six lettered
 * options. The mode comes from EvaluationDataHolder's title. In "answerSheet" mode a checked
 * option is recorded for its sub-question and written back into the holder's item list. In any
 * other mode the options are disabled and marked right or wrong by comparing the stored correct
 * and user answers. loadData must follow onCreateView, because the refresh it posts fills views
 * created there. A broadcast carrying the sub-question count builds a row of number buttons, and
 * clicking one switches currentIndex and redraws that sub-question.
 */
package com.mirotec.client.ui.evaluation.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.evaluation.EvaluationDataHolder;
import com.mirotec.client.ui.evaluation.broadcast.AnimationUtil;
import com.mirotec.client.ui.evaluation.broadcast.BroadcastManager;
import com.mirotec.client.ui.util.DisplayUtil;
import com.mirotec.client.ui.evaluation.object.OptionInfo;
import com.mirotec.client.ui.evaluation.object.PraxisInfo;
import com.mirotec.client.ui.evaluation.object.PraxisesInfo;
import com.mirotec.client.ui.evaluation.widget.AutoSplitTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;


@SuppressLint("HandlerLeak")
public class ReadAnswerFragment extends Fragment {
	/**
	 * Index into praxises.getPraxis() of the sub-question on screen. showPraxis, saveAnswer, the
	 * check listener and both state lists read it, and only PraxisClickListener changes it.
	 */
	private int currentIndex = 0;
	/**
	 * Shown as text in numberView; it plays no part in addressing the holder's items, which uses
	 * groupIndex.
	 */
	private int position;
	private Context context;
	private PraxisesInfo praxises;
	private PraxisInfo praxis;
	private String paperId;
	private String skillCode;
	private String answer;
	private String userAnswer;
	private String skillName;
	private String material;
	private String indexText;
	/**
	 * Index of this group's entry in dataManager.getItems(), passed as the position argument of
	 * saveAnswer.
	 */
	private int groupIndex;
	private String readOrder = "";
	private int praxisCount;
	/**
	 * Parallel lists built by setPraxisCount: titleNumbers holds each sub-question's display index
	 * and statusCodes its style code for addNumberButtons.
	 */
	private List<String> titleNumbers;
	private List<String> statusCodes;
	private String stem;
	/**
	 * Tags of the shown sub-question's options; in review mode showPraxis overwrites them with the
	 * letters A–F by position.
	 */
	private String[] optionTags;
	private String[] optionLetters;
	/**
	 * One chosen letter per sub-question, sized in loadData. Slots never chosen stay null, and a
	 * cleared choice is stored as "".
	 */
	private String[] selectedAnswers;
	private Resources resources;
	private EvaluationDataHolder dataManager;
	/**
	 * One entry per sub-question for each mode, created lazily by refreshView; the stored option
	 * is an index into radioButtons.
	 */
	private List<AnswerState> answerSheetStates;
	private List<AnswerState> readStates;
	private TextView typeView;
	private TextView indexView;
	private TextView numberView;
	private TextView answerNumView1;
	private TextView answerNumView2;
	private TextView answer1NumView1;
	private TextView answer1NumView2;
	private AutoSplitTextView titleView;
	private AutoSplitTextView answerTitleView;
	private ImageView resultImage1;
	private ImageView resultImage2;
	private ImageView resultImage3;
	private ImageView resultImage4;
	private ImageView resultImage5;
	private ImageView resultImage6;
	private RadioButton optionButton1;
	private RadioButton optionButton2;
	private RadioButton optionButton3;
	private RadioButton optionButton4;
	private RadioButton optionButton5;
	private RadioButton optionButton6;
	private RadioGroup optionGroup;
	/**
	 * Index i in both lists matches option i, A through F, as filled in initViews.
	 */
	private List<ImageView> resultImages;
	private List<RadioButton> radioButtons;
	private LinearLayout answerView;
	private LinearLayout answerHeader;
	private LinearLayout answerHeaderCollapsed;
	private HorizontalScrollView scrollView;
	private ReadReceiver readReceiver;

	/**
	 * Keeps the group and its first sub-question, then starts a worker thread that posts to the
	 * handler, so refreshView runs on the handler's thread. A null or empty sub-question list
	 * returns after only position, groupIndex, context and praxises are set, and no refresh is
	 * posted.
	 */
	@SuppressLint("NewApi")
	public void loadData(PraxisesInfo praxises, int position, Context context,int groupIndex) {
		this.position = position;
		this.groupIndex = groupIndex;
		this.context = context;
		this.praxises = praxises;
		List<PraxisInfo> praxis = praxises.getPraxis();
		if (praxis == null || praxis.size() == 0)
			return;
		this.praxis = praxis.get(0);
		this.paperId = praxises.getP_id();
		this.skillCode = praxises.getSkill_code();
		this.skillName = praxises.getSkill_name();
		this.material = praxises.getMaterial();
		// One slot per sub-question, e.g. three sub-questions give slots 0 to 2.
		selectedAnswers = new String[praxis.size()];
		this.stem = this.praxis.getStem();
		this.answer = this.praxis.getAnswer();
		this.userAnswer = this.praxis.getUseranswer();
		this.indexText = this.praxises.getIndex()+"";
		new Thread(refreshTask).start();

	}
	

	/**
	 * Sets the header texts and ensures the current mode's state list has one unanswered entry per
	 * sub-question. It then draws the current sub-question and re-checks its stored option. The
	 * restore runs again after showPraxis because showPraxis unchecks every option button it
	 * labels.
	 */
	private void refreshView(){
        typeView.setText(skillName);
        titleView.setText(material);
        indexView.setText(indexText);
        numberView.setText(position+"");
        
        int praxisSize = praxises.getPraxis().size();
        if(dataManager.getTitle().equals("answerSheet")){
        	
        	// Only the first refresh creates the list; later refreshes reuse it, so earlier
        	// choices survive.
        	if(answerSheetStates == null || answerSheetStates.size() ==0){
        	   answerSheetStates = new ArrayList<AnswerState>();
        	   for(int i=0; i<praxisSize;i++){
        		   AnswerState answerState = new AnswerState();
        		   answerState.setAnswered(false);
        		   answerSheetStates.add(answerState);
        	   }
        	}else{
        		optionGroup.clearCheck();
        		if(answerSheetStates.get(currentIndex).answered){
    			   radioButtons.get(answerSheetStates.get(currentIndex).getOption()).setChecked(true); 
    		    }
        	}
        }else{
        	if(readStates == null || readStates.size() ==0){
            	readStates = new ArrayList<AnswerState>();
            	for(int i=0; i<praxisSize;i++){
            		AnswerState answerState = new AnswerState();
            		answerState.setAnswered(false);
            		readStates.add(answerState);
            	}   
            }else{
            	optionGroup.clearCheck();
    			if(readStates.get(currentIndex).answered){
    				radioButtons.get(readStates.get(currentIndex).getOption()).setChecked(true);
    			}
            }
        }
       
        showPraxis(currentIndex);
        if(dataManager.getTitle().equals("answerSheet")){
        	optionGroup.clearCheck();
    		if(answerSheetStates.get(currentIndex).answered){
    			radioButtons.get(answerSheetStates.get(currentIndex).getOption()).setChecked(true);
    		}
        }else{
        	 optionGroup.clearCheck();
 			if(readStates.get(currentIndex).answered){
 				radioButtons.get(readStates.get(currentIndex).getOption()).setChecked(true);
 			}
        }
       
	}
	
	/**
	 * Runs on the worker thread started by loadData and only posts an empty message; all view work
	 * happens in handleMessage.
	 */
	private  Runnable refreshTask = new Runnable() {
		
		@Override
		public void run() {
		    handler.sendMessage(handler.obtainMessage());
		}
	};
	
	
	/**
	 * Built with the no-argument constructor, so messages are delivered on the looper of the
	 * thread that creates the fragment, and refreshView runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshView();
		}

	};

	/**
	 * Replaces the current sub-question's entry inside the group's "answer" list with a map
	 * holding the correct answer, the chosen letter, and the paper, sub-question and skill ids. It
	 * then swaps the whole group item in dataManager for a new map holding only that list. The
	 * stored list must already have an entry at currentIndex, or remove throws. No other keys of
	 * the old item are carried over.
	 */
	@SuppressWarnings("unchecked")
	@SuppressLint("NewApi")
	private void saveAnswer(String[] selectedAnswers, int position) {
		PraxisInfo praxis = praxises.getPraxis().get(currentIndex);
		// Joined only for the console line below; null slots print as "null", e.g. {"B", null}
		// gives "B,null,".
		String str = "";
		for (String aStr : selectedAnswers) {
			str += aStr + ",";
		}
		System.out.println("==subAnswer===answers===" + str);
		String qanswer = selectedAnswers[currentIndex];
		ArrayMap<String, String> map = new ArrayMap<>();
		ArrayList<ArrayMap<String, String>> list = new ArrayList<>();

		map.put("qanswer", praxis.getAnswer());
		map.put("answer", qanswer);
		map.put("p_id", this.paperId);
		map.put("s_id", praxis.getS_id());
		map.put("sa_id", praxis.getSa_id());
		map.put("skill_code", this.skillCode);
		// A new list is built from the stored one and then edited. For currentIndex 1, the second
		// map is dropped and the new one inserted at the same index, so the size is unchanged.
		list.addAll((Collection<ArrayMap<String, String>>) ((Map) dataManager
				.getItems().get(position)).get("answer"));
		list.remove(currentIndex);
		list.add(currentIndex, map);
		ArrayMap<String, Object> itemMap = new ArrayMap<>();
		itemMap.put("answer", list);

		// Removing and re-adding at the same position keeps the order and count of the holder's
		// items.
		dataManager.getItems().remove(position);
		dataManager.getItems().add(position, itemMap);

	}

	/**
	 * Loads sub-question index into answer, userAnswer and stem, then labels, shows and unchecks
	 * one option button per option. Buttons past the option count keep their current visibility,
	 * and more than six options would run past radioButtons. In review mode it also marks each
	 * option and records checked ones in readStates, so readStates must already exist, as
	 * refreshView ensures.
	 */
	@SuppressLint("NewApi")
	private void showPraxis(int index) {
		List<PraxisInfo> praxises = this.praxises.getPraxis();
		if (!(praxises.isEmpty())) {
			PraxisInfo praxisInfo = praxises.get(index);
			this.answer = praxisInfo.getAnswer();
			this.userAnswer = praxisInfo.getUseranswer();
			this.stem = praxisInfo.getStem();
			int length = praxisInfo.getOption().size();
			optionTags = new String[length];
			for (int i = 0; i < length; i++) {
				OptionInfo optionInfo = praxisInfo.getOption().get(i);
				radioButtons
						.get(i)
						.setText(
								optionInfo.getTag() + "  | "
										+ optionInfo.getName());
				radioButtons.get(i).setVisibility(View.VISIBLE);
				optionTags[i] = optionInfo.getTag();
				radioButtons.get(i).setChecked(false);
			}
			if (!dataManager.getTitle().equals("answerSheet")) {
				String[] userAnswers = new String[length];
				String[] answers = new String[length];
				// Both answers are letters joined by '^', with spaces removed first; e.g. "A ^ C"
				// splits to ["A", "C"]. answer and userAnswer must be non-null here.
				String anser = this.userAnswer.replace(" ", "");
				String tanser = this.answer.replace(" ", "");
				String[] als = anser.split("\\^");
				String[] tals = tanser.split("\\^");
				for (int i = 0; i < length; i++) {
					// Comparison uses the position letters set in onStart rather than the option
					// tags, so onStart must have run before review mode draws.
					optionTags[i] = optionLetters[i];
					radioButtons.get(i).setEnabled(false);
				}
				this.compareAnswers(optionTags, tals, answers);
				this.compareAnswers(optionTags, als, userAnswers);
				// For each option: correct and chosen gives the right icon, checked; correct only
				// gives the right icon, unchecked; chosen only gives the wrong icon, checked;
				// neither hides the icon. With correct "A^C" and user "C": A is right and
				// unchecked, B is hidden, and C is right and checked, with readStates option 2. If
				// several options are chosen, the state keeps the last one.
				for (int i = 0, len = optionTags.length; i < len; i++) {
					resultImages.get(i).setVisibility(View.GONE);
					resultImages.get(i).setVisibility(View.VISIBLE);
					if (optionTags[i].equals(answers[i])
							&& answers[i].equals(userAnswers[i])) {
						resultImages.get(i).setImageResource(
								R.drawable.icon_right);
						radioButtons.get(i).setChecked(true);
						readStates.get(index).setAnswered(true);
						readStates.get(index).setOption(i);
					} else if (optionTags[i].equals(answers[i])) {
						resultImages.get(i).setImageResource(
								R.drawable.icon_right);
						radioButtons.get(i).setChecked(false);
					} else if (optionTags[i].equals(userAnswers[i])) {
						resultImages.get(i).setImageResource(
								R.drawable.icon_wrong);
						radioButtons.get(i).setChecked(true);
						 readStates.get(index).setAnswered(true);
						 readStates.get(index).setOption(i);
					} else {
						resultImages.get(i).setVisibility(View.INVISIBLE);
						radioButtons.get(i).setChecked(false);
					}
				}

			}
			this.answerTitleView.setText(this.stem);
		}

	}

	/**
	 * Gives praxises and praxis empty placeholders until loadData replaces them. initViews also
	 * registers the broadcast receiver, so it runs here once the layout exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.answer_template_read, container,
				false);
		this.dataManager = EvaluationDataHolder.getInstance();
		this.praxises = new PraxisesInfo();
		this.praxis = new PraxisInfo();
		initViews(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Index i of these letters matches radioButtons index i.
		optionLetters = new String[] { "A", "B", "C", "D", "E", "F" };
	}

	/**
	 * Binds the layout views and fills resultImages and radioButtons in A–F order, so list index
	 * equals option index. It then wires the check listener, the broadcast receiver and the two
	 * header toggles.
	 */
	@SuppressLint("NewApi")
	private void initViews(View view) {
		resultImages = new ArrayList<ImageView>();
		radioButtons = new ArrayList<RadioButton>();
		titleNumbers = new ArrayList<String>();
		statusCodes = new ArrayList<String>();
		resources = getResources();
		this.typeView = (TextView) view.findViewById(R.id.template_read_type);
		this.indexView = (TextView) view.findViewById(R.id.read_title_num1);
		this.numberView = (TextView) view.findViewById(R.id.read_title_num2);
		this.answerNumView1 = (TextView) view
				.findViewById(R.id.read_answer_num1);
		this.answerNumView2 = (TextView) view
				.findViewById(R.id.read_answer_num2);
		this.answer1NumView1 = (TextView) view
				.findViewById(R.id.read1_answer_num1);
		this.answer1NumView2 = (TextView) view
				.findViewById(R.id.read1_answer_num2);
		this.titleView = (AutoSplitTextView) view.findViewById(R.id.read_title);
		this.answerTitleView = (AutoSplitTextView) view
				.findViewById(R.id.read_answer1_title);
		this.resultImage1 = (ImageView) view.findViewById(R.id.read1_img);
		this.resultImage2 = (ImageView) view.findViewById(R.id.read2_img);
		this.resultImage3 = (ImageView) view.findViewById(R.id.read3_img);
		this.resultImage4 = (ImageView) view.findViewById(R.id.read4_img);
		this.resultImage5 = (ImageView) view.findViewById(R.id.read5_img);
		this.resultImage6 = (ImageView) view.findViewById(R.id.read6_img);
		this.optionButton1 = (RadioButton) view.findViewById(R.id.read1);
		this.optionButton2 = (RadioButton) view.findViewById(R.id.read2);
		this.optionButton3 = (RadioButton) view.findViewById(R.id.read3);
		this.optionButton4 = (RadioButton) view.findViewById(R.id.read4);
		this.optionButton5 = (RadioButton) view.findViewById(R.id.read5);
		this.optionButton6 = (RadioButton) view.findViewById(R.id.read6);
		this.optionGroup = (RadioGroup) view.findViewById(R.id.read_item);
		this.answerView = (LinearLayout) view
				.findViewById(R.id.read_answer_view);
		this.answerHeader = (LinearLayout) view
				.findViewById(R.id.read_answer_title);
		this.answerHeaderCollapsed = (LinearLayout) view
				.findViewById(R.id.read1_answer_title);
		this.scrollView = (HorizontalScrollView) view
				.findViewById(R.id.read_scrollView);
		resultImages.add(resultImage1);
		resultImages.add(resultImage2);
		resultImages.add(resultImage3);
		resultImages.add(resultImage4);
		resultImages.add(resultImage5);
		resultImages.add(resultImage6);
		radioButtons.add(optionButton1);
		radioButtons.add(optionButton2);
		radioButtons.add(optionButton3);
		radioButtons.add(optionButton4);
		radioButtons.add(optionButton5);
		radioButtons.add(optionButton6);
		// Starts with the answer panel open; the small header appears only after answerHeader is
		// clicked.
		answerHeaderCollapsed.setVisibility(View.GONE);
		titleView.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Registered against the host activity for the "ReadFragment" action. Any earlier
		// registration is dropped first, and the last one is unregistered in onDestroy.
		try {
			if (readReceiver != null) {
				BroadcastManager.getInstance().unregisterReceiver(getActivity(),
						readReceiver);
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction("ReadFragment");
			readReceiver = new ReadReceiver();
			BroadcastManager.getInstance().registerReceiver(getActivity(),
					readReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Maps the checked button to its letter. In answerSheet mode it records the button index
		// in answerSheetStates and saves the letter. clearCheck reports checkedId -1, which
		// matches no button, so in answerSheet mode each clearCheck stores "" for the current
		// sub-question and saves it.
		optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String option = "";
				if (optionButton1.getId() == checkedId) {
					option = "A";
					if (dataManager.getTitle().equals("answerSheet")) {
						answerSheetStates.get(currentIndex).setAnswered(true);
						answerSheetStates.get(currentIndex).setOption(0);
						option = "A";
					} 
				} else if (optionButton2.getId() == checkedId) {
					option = "B";
					if (dataManager.getTitle().equals("answerSheet")) {
						answerSheetStates.get(currentIndex).setAnswered(true);
						answerSheetStates.get(currentIndex).setOption(1);
						option = "B";
					} 

				} else if (optionButton3.getId() == checkedId) {
					option = "C";
					if (dataManager.getTitle().equals("answerSheet")) {
						answerSheetStates.get(currentIndex).setAnswered(true);
						answerSheetStates.get(currentIndex).setOption(2);
						option = "C";
					} 

				} else if (optionButton4.getId() == checkedId) {
					option = "D";
					if (dataManager.getTitle().equals("answerSheet")) {
						answerSheetStates.get(currentIndex).setAnswered(true);
						answerSheetStates.get(currentIndex).setOption(3);
						option = "D";
					} 

				} else if (optionButton5.getId() == checkedId) {
					option = "E";
					if (dataManager.getTitle().equals("answerSheet")) {
						answerSheetStates.get(currentIndex).setAnswered(true);
						answerSheetStates.get(currentIndex).setOption(4);
						option = "E";
					} 

				} else if (optionButton6.getId() == checkedId) {
					option = "F";
					if (dataManager.getTitle().equals("answerSheet")) {
						answerSheetStates.get(currentIndex).setAnswered(true);
						answerSheetStates.get(currentIndex).setOption(5);
					}

				}
				// Writes through groupIndex, so the holder's entry for this group must exist
				// before any option is checked in this mode.
				if (dataManager.getTitle().equals("answerSheet")) {
					selectedAnswers[currentIndex] = option;
					saveAnswer(selectedAnswers, groupIndex);
				}

			}
		});
		// Collapses: shows the small header and hides the answer panel with the hide animation.
		answerHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answerHeaderCollapsed.setVisibility(View.VISIBLE);
				answerView.setVisibility(View.GONE);
				answerView.setAnimation(AnimationUtil.hideAnimation());
			}
		});
		// Expands: starts the show animation, hides the small header, and makes the panel visible
		// 500 ms later on the main thread.
		answerHeaderCollapsed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answerView.setAnimation(AnimationUtil.showAnimation());
				answerHeaderCollapsed.setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						answerView.setVisibility(View.VISIBLE);
					}
				}, 500);
			}
		});

	}

	/**
	 * Parses the broadcast count, refills titleNumbers from each sub-question's index and appends
	 * code "2" per sub-question to statusCodes. count must be a decimal integer no larger than the
	 * sub-question list, or parseInt or get throws; e.g. "3" yields titles for entries 0 to 2.
	 * statusCodes only grows, and addNumberButtons reads just its first count entries.
	 */
	private void setPraxisCount(String count) {
		praxisCount = Integer.parseInt(count);
		if (!titleNumbers.isEmpty()) {
			titleNumbers.clear();
		}
		for (int i = 0; i < praxisCount; i++) {
			String title = "" + praxises.getPraxis().get(i).getIndex();
			statusCodes.add(String.valueOf(2));
			titleNumbers.add(title);
		}
		// A HorizontalScrollView holds one child, so the row is built on the first broadcast only;
		// later broadcasts update the lists but not the buttons.
		if (scrollView.getChildCount() == 0) {
			addNumberButtons(statusCodes, titleNumbers.size());
		}
	}

	/**
	 * Adds one numbered button per sub-question in a white horizontal row inside scrollView,
	 * styled by its code. "1", "3" and "4" get white text on their own backgrounds, "2" gets the
	 * rank_title_bg colour, and any other code keeps the default look. Each button's id and tag
	 * are its index, which PraxisClickListener uses to pick the sub-question.
	 */
	@SuppressLint("NewApi")
	private void addNumberButtons(List<String> codes, int count) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Each button is 40 by 40 with 5 on every side, all converted by DisplayUtil.dip2px with
		// the context that loadData sets.
		int w = DisplayUtil.dip2px(context, 40);
		int h = DisplayUtil.dip2px(context, 40);
		int left = DisplayUtil.dip2px(context, 5);
		int top = DisplayUtil.dip2px(context, 5);
		int right = DisplayUtil.dip2px(context, 5);
		int bottom = DisplayUtil.dip2px(context, 5);
		params.width = w;
		params.height = h;
		params.setMargins(left, top, right, bottom);
		for (int i = 0; i < count; i++) {
			TextView textView = new TextView(getActivity());
			textView.setText(titleNumbers.get(i));
			textView.setGravity(Gravity.CENTER);
			if (codes.get(i).equals("1")) {
				textView.setTextColor(resources.getColor(R.color.white));
				textView.setBackground(resources
						.getDrawable(R.drawable.answer_cloze_bg1));
			} else if (codes.get(i).equals("2")) {
				textView.setTextColor(resources
						.getColor(R.color.rank_title_bg));
				textView.setBackground(resources
						.getDrawable(R.drawable.answer_cloze_bg2));
			} else if (codes.get(i).equals("3")) {
				textView.setTextColor(resources.getColor(R.color.white));
				textView.setBackground(resources
						.getDrawable(R.drawable.answer_cloze_bg3));
			} else if (codes.get(i).equals("4")) {
				textView.setTextColor(resources.getColor(R.color.white));
				textView.setBackground(resources
						.getDrawable(R.drawable.answer_cloze_bg4));
			}
			textView.setTag(i);
			textView.setId(i);
			textView.setOnClickListener(new PraxisClickListener(i));
			layout.addView(textView, params);
		}
		scrollView.addView(layout);
	}

	// For each option tag, stores the tag if it occurs in answers, otherwise "".
	private void compareAnswers(String[] optionTags, String[] answers,
			String[] compares) {
		// compares must be at least as long as optionTags, and a tag is kept once however often it
		// repeats; e.g. tags {A, B, C} with answers {C, A} give {A, "", C}.
		int tl = optionTags.length;
		int tc = answers.length;
		for (int i = 0; i < tl; i++) {
			int sum = 0;
			for (int j = 0; j < tc; j++) {
				if (optionTags[i].equals(answers[j])) {
					sum++;
				}
			}
			if (sum == 0) {
				compares[i] = "";
			} else {
				compares[i] = optionTags[i];
			}
		}
	}

	/**
	 * Handles the "ReadFragment" broadcast, whose "readorder" extra is the sub-question count as
	 * text; a missing extra makes parseInt throw.
	 */
	class ReadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String readOrder = intent.getStringExtra("readorder");
			setPraxisCount(readOrder);
		}
	}

	/**
	 * Unregisters the receiver last registered in initViews; a failure is only printed with its
	 * cause.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != this.readReceiver) {
			try {
				BroadcastManager.getInstance().unregisterReceiver(getActivity(),
						readReceiver);
			} catch (Exception e) {
				System.out.println("unregisterReceiver mReceiver failure :"
						+ e.getCause());
			}
		}
	}

	/**
	 * Choice for one sub-question: answered tells whether option holds a valid radioButtons index.
	 * The outer class reads answered directly, and a new state is unanswered with option 0.
	 */
	class AnswerState {
		private boolean answered;
		private int option;

		public void setAnswered(boolean answered) {
			this.answered = answered;
		}

		public int getOption() {
			return option;
		}

		public void setOption(int option) {
			this.option = option;
		}

	}
	public void setReadOrder(String readOrder) {
		this.readOrder = readOrder;
	}

	/**
	 * Switches to the sub-question at praxisIndex, which equals the clicked view's id; clicking
	 * the one already shown does nothing. All six option buttons are cleared and hidden first, so
	 * showPraxis reveals only the new sub-question's options, and in review mode the result icons
	 * are hidden too. currentIndex is set before clearCheck, so the listener's callback for -1
	 * applies to the new sub-question before its stored choice is re-checked.
	 */
	private class PraxisClickListener implements View.OnClickListener {
		private int praxisIndex;

		public PraxisClickListener(int praxisIndex) {
			this.praxisIndex = praxisIndex;

		}

		@Override
		public void onClick(View v) {
			int strId = v.getId();
			if (praxisIndex != currentIndex) {
				for (int j = 0; j < titleNumbers.size(); j++) {
					if (j == strId) {
						for (RadioButton radioButton : radioButtons) {
							radioButton.setText("");
							radioButton.setVisibility(View.GONE);
						}
						if (!dataManager.getTitle().equals("answerSheet")) {
							for (ImageView img : resultImages) {
								img.setVisibility(View.GONE);
							}
						}
						showPraxis(j);
						currentIndex = j;
					}
				}
				if (dataManager.getTitle().equals("answerSheet")) {
					optionGroup.clearCheck();
					if (answerSheetStates.get(praxisIndex).answered) {
						radioButtons.get(answerSheetStates.get(praxisIndex).getOption()).setChecked(true);
					} 
				} else {
					 optionGroup.clearCheck();
		    		   if(readStates.get(praxisIndex).answered){
		    			   radioButtons.get(readStates.get(praxisIndex).getOption()).setChecked(true);
		    		   }
				}

			}
		}

	}

}
