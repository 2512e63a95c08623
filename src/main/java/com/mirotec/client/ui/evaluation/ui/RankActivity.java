/*
 * Shows a ranking screen: a podium for the top three, a full ranked list below it, and a three-tab
 * drop-down menu for subject, skill and ranking scope. onCreate finds the views, builds the
 * adapters and their backing lists, and sends two requests through EvaluationReporter, registered
 * under callback ids 3004 and 3005. Results come back through onSkillSubject and onRankList. These
 * store the data in a field and post message 1 or 2 to the handler, which runs showSkills or
 * showRanks. onStart wires the menu listeners, and the menu's action re-sends the full request
 * with the codes currently selected.
 */
package com.mirotec.client.ui.evaluation.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.ui.evaluation.EvaluationFragmentStub;
import com.mirotec.client.ui.evaluation.EvaluationReporter;
import com.mirotec.client.ui.evaluation.adapter.RankListAdapter;
import com.mirotec.client.ui.evaluation.adapter.SkillDropDownAdapter;
import com.mirotec.client.ui.evaluation.object.RankListData;
import com.mirotec.client.ui.evaluation.object.SkillSbujectData;
import com.mirotec.client.ui.evaluation.object.SkillsInfo;
import com.mirotec.client.ui.evaluation.object.TopThree;
import com.mirotec.client.ui.evaluation.widget.DropDownMenu;
import com.mirotec.client.ui.evaluation.widget.NoScrollListView;
import com.mirotec.client.ui.evaluation.widget.ObservableScrollView;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.SafeHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RankActivity extends EvaluationFragmentStub implements ObservableScrollView.ScrollListener{

	/**
	 * Parallel to subjectCodes by index: position i in the subject tab shows subjectNames[i] and
	 * selects subjectCodes[i] (all subjects, Chinese, maths, English).
	 */
	private String[] subjectNames = new String[]{
			"全科","语文","数学","英语"
	};
	private String[] subjectCodes = new String[]{"0","1","2","3"};
	
	/**
	 * Parallel to rankTypeCodes by index (class, school and platform ranking); the codes start at
	 * 1, not 0.
	 */
	private String[] rankTypeNames = new String[]{
			"班级排名","校内排名","平台排名"
	};
	private String[] rankTypeCodes = new String[]{"1","2","3"};
	
	/**
	 * Tab titles for the drop-down menu; onStart overwrites entry 0 with the name of the subject
	 * passed in the intent.
	 */
	private String[] skillMenuNames = new String[]{
			"全科","能力","班级"
	};
	/**
	 * Drop-down panels in tab order (subject, skill, rank type), so index i here must match
	 * skillMenuNames[i].
	 */
	private List<View> tabViews = new ArrayList<View>();
	/**
	 * Default codes sent before the user picks anything: subject "0", skill "0", rank type "1"
	 * (class ranking).
	 */
	private String selectedSubjectCode = "0";
	private String selectedSkillCode = "0";
	private String selectedRankTypeCode = "1";
	
	DropDownMenu dropDownMenu;
	
	public DisplayImageOptions imageOptions;
	
	ImageView backButton;
	private LinearLayout menuLayout;
	TextView mainTitleText;
	TextView totalText;
	ImageView rank1Head;
	TextView rank1NameText;
	TextView rank1ScoreText;
	ImageView rank2Head;
	TextView rank2NameText;
	TextView rank2ScoreText;
	ImageView rank3Head;
	TextView rank3NameText;
	TextView rank3ScoreText;
	
	private NoScrollListView rankListView;
	private ListView subjectList;
	private SkillDropDownAdapter subjectAdapter;

	/**
	 * Each item list below is the backing list of one adapter, holding maps with the keys
	 * "skill_code" and "skill_name" (or rank keys for rankItems); changing the list and calling
	 * notifyDataSetChanged updates the view.
	 */
	private ArrayList<Map<String, Object>> subjectItems;
	private ReferenceQueue<List<Map<String, Object>>> subjectQueue;
	private PhantomReference<List<Map<String, Object>>> subjectRef;
	private ListView skillList;
	private SkillDropDownAdapter skillAdapter;
	private ArrayList<Map<String, Object>> skillItems;
	private ReferenceQueue<List<Map<String, Object>>> skillQueue;
	private PhantomReference<List<Map<String, Object>>> skillRef;
	
	private ListView rankTypeList;
	private SkillDropDownAdapter rankTypeAdapter;
	private ArrayList<Map<String, Object>> rankTypeItems;
	private ReferenceQueue<List<Map<String, Object>>> rankTypeQueue;
	private PhantomReference<List<Map<String, Object>>> rankTypeRef;
	
	private ArrayList<Map<String, Object>> rankItems;
	private ReferenceQueue<List<Map<String, Object>>> rankQueue;
	private PhantomReference<List<Map<String, Object>>> rankRef;
	private RankListAdapter rankAdapter;
	

	private ObservableScrollView scrollView;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private View stopView;
	private LinearLayout titleBar,mainBg;
	
	private String accountId;
	private String token;
	private int childId;
	private int classId;
	/**
	 * Index into subjectCodes and subjectNames, and also sent as the subject in the full report;
	 * the subject click handler updates it.
	 */
	private int subjectCode;
	private int schoolId;
	
	private TextView emptyView;
	Resources resources;
	/**
	 * The order matters: onInitData must find rankListView before initRankList sets its adapter,
	 * and initLists must create the item lists before they are filled and added to tabViews
	 * further down.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_activity);
		getTitleView().setVisibility(View.GONE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,   
				WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		ImageLoader.getInstance().init(config);
		// One placeholder drawable serves as stub, empty-URI and failure image; avatars are
		// decoded as RGB_565, cached in memory and on disk, and drawn with a 360 px corner radius.
		imageOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.img_tx)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(R.drawable.img_tx).showImageOnFail(R.drawable.img_tx)
		.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(360))
		.build();
		resources = getResources();
		onInitData();
		initRankList();
		initLists();
		
		accountId = EdugateApplication.getVerify(this);
		token = CommonUtils.getDeviceId(getApplicationContext());
		childId = EdugateApplication.getActionTargetValue();
		Intent intent = getIntent();
		classId = intent.getIntExtra("class_id", -1);
		// The intent's subjectCode indexes subjectCodes directly, so it must be 0 to 3; any other
		// value throws ArrayIndexOutOfBoundsException.
		subjectCode = intent.getIntExtra("subjectCode", 0);
		selectedSubjectCode = subjectCodes[subjectCode];
		schoolId = EdugateApplication.getDatabase(this).loadClassById(classId).getClassSchoolId();
		// Shows a loading message; the first callback to arrive, success or failure, dismisses it.
		showProgressMessage("加载中");
		
		// Each request is preceded by registering this activity under its callback id, so results
		// come back to onSkillSubject or onRankList.
		EvaluationReporter.putEvaluationCallback(3004, this);
		EvaluationReporter.sendPartialReport(accountId, token, selectedSubjectCode, String.valueOf(childId), String.valueOf(classId), String.valueOf(schoolId));
		EvaluationReporter.putEvaluationCallback(3005, this);
		EvaluationReporter.sendFullReport(accountId, token, String.valueOf(subjectCode), selectedSkillCode, selectedRankTypeCode, String.valueOf(childId), String.valueOf(classId),String.valueOf(schoolId));
		
		// Fills the fixed subject and rank-type panels from the parallel arrays; the skill panel
		// stays empty until showSkills runs.
		for (int i = 0; i < 4; i++) {
			ArrayMap<String, Object> skillItem = new ArrayMap<String, Object>();
			skillItem.put("skill_code", subjectCodes[i]);
			skillItem.put("skill_name", subjectNames[i]);
			subjectItems.add(skillItem);
		}
		
		for (int i = 0; i < 3; i++) {
			ArrayMap<String, Object> skillItem = new ArrayMap<String, Object>();
			skillItem.put("skill_code", rankTypeCodes[i]);
			skillItem.put("skill_name", rankTypeNames[i]);
			rankTypeItems.add(skillItem);
		}
		tabViews.add(subjectList);
		tabViews.add(skillList);
		tabViews.add(rankTypeList);
		
	}
	
	/**
	 * Every resource lookup resets the configuration to defaults, such as font scale, before
	 * returning, so text sizes ignore the user's system font setting.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics() );
		return res;
	}

	/**
	 * Only looks up views and attaches the back listener; onCreate calls it after setContentView,
	 * so every later field use relies on these lookups.
	 */
	@Override
	public void onInitData() {
		
		titleBar = (LinearLayout) this.findViewById(R.id.rank_title1);
		mainBg = (LinearLayout) this.findViewById(R.id.mainbg);
		menuLayout = (LinearLayout) this.findViewById(R.id.menu);
		mainTitleText = (TextView) this.findViewById(R.id.reank_main_title);
		totalText = (TextView) this.findViewById(R.id.rank_total);
		
		stopView = this.findViewById(R.id.reank_stopView);
		scrollView = (ObservableScrollView) this.findViewById(R.id.reank_scroll_view);
		rankListView = (NoScrollListView) this.findViewById(R.id.reank_plist_view);
		
		backButton = (ImageView) this.findViewById(R.id.back_readme_btn2);
	
		rank1Head = (ImageView) this.findViewById(R.id.sort_ico_view1);
		rank2Head = (ImageView) this.findViewById(R.id.sort_ico_view2);
		rank3Head = (ImageView) this.findViewById(R.id.sort_ico_view3);
		rank1NameText = (TextView) this.findViewById(R.id.sort_text11);
		rank1ScoreText = (TextView) this.findViewById(R.id.sort_text12);
		rank2NameText = (TextView) this.findViewById(R.id.sort_text21);
		rank2ScoreText = (TextView) this.findViewById(R.id.sort_text22);
		rank3NameText = (TextView) this.findViewById(R.id.sort_text31);
		rank3ScoreText = (TextView) this.findViewById(R.id.sort_text32);
		
		dropDownMenu = (DropDownMenu) this.findViewById(R.id.rankDropDownMenu);
		
		final View backBtn = this.findViewById(R.id.back_readme_ln);
		backBtn.setOnClickListener(new BackClickListener());
	}

	/**
	 * Runs on every start, so listeners are simply re-set, while the menu setup and the layout
	 * listener are guarded to happen only once. The menu action re-sends the full report with the
	 * current subjectCode, skill code and rank-type code.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onStart() {
		super.onStart();
		
		//设置dropDownMenu相关属性
		dropDownMenu.setOnMenuActionListener(new DropDownMenu.OnMenuActionListener(){
			@Override
			public void onMenuAction() {
				EvaluationReporter.putEvaluationCallback(3005, RankActivity.this);
				EvaluationReporter.sendFullReport(accountId, token, String.valueOf(subjectCode), selectedSkillCode, selectedRankTypeCode, String.valueOf(childId), String.valueOf(classId), String.valueOf(schoolId));
			}
		});
		// Choosing a subject updates the tab text and both subject fields and fetches the partial
		// report again at once. For example, position 2 reads skill_code "2", so subjectCode
		// becomes 2.
		subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				subjectAdapter.setSelectedPosition(position);
				dropDownMenu.setTabText(subjectNames[position]);
				selectedSubjectCode = subjectCodes[position];
				
				EvaluationReporter.putEvaluationCallback(3004, RankActivity.this);
				subjectCode = Integer.parseInt(subjectItems.get(position).get("skill_code").toString());
				EvaluationReporter.sendPartialReport(accountId, token, String.valueOf(subjectCode), String.valueOf(childId), String.valueOf(classId), String.valueOf(schoolId));
				
				dropDownMenu.closeMenu();
			}
		});
		
		// Skill and rank-type choices only record the code and close the menu; no request is sent
		// until the menu action fires.
		skillList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				skillAdapter.setSelectedPosition(position);
				dropDownMenu.setTabText(skillItems.get(position).get("skill_name").toString());
				selectedSkillCode = skillItems.get(position).get("skill_code").toString();
				dropDownMenu.closeMenu();
			}
		});
		
		rankTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				rankTypeAdapter.setSelectedPosition(position);
				dropDownMenu.setTabText(rankTypeItems.get(position).get("skill_name").toString());
				selectedRankTypeCode = rankTypeCodes[position];
				dropDownMenu.closeMenu();
			}
		});			
		
		// emptyView is null only the first time, so the menu gets its tabs, panels and content
		// view once, with the first tab titled after the incoming subject and that row marked
		// selected.
		if(emptyView==null){
			emptyView = new TextView(this);
			emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			skillMenuNames[0] = subjectNames[subjectCode];
			dropDownMenu.setDropDownMenu(Arrays.asList(skillMenuNames), tabViews, emptyView);
			subjectAdapter.setSelectedPosition(subjectCode);
		}
		
		scrollView.setCallbacks(RankActivity.this);
		// The global layout listener re-applies onScrollY after each layout pass, so the sticky
		// header and title colours stay right when content height changes, not only when the user
		// scrolls.
		if (layoutListener == null) {
			layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						onScrollY(scrollView.getScrollY());
					}
				};
			scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
		
		// Resets the scroll position to the top each time the activity starts.
		scrollView.scrollTo(0, 0);
		scrollView.smoothScrollTo(0, 0);
	}

	// Home and menu keys are swallowed here
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Each panel is a divider-less ListView whose adapter wraps the list created here, so later
	 * edits to these lists show up after notifyDataSetChanged.
	 */
	private void initLists() {
		subjectList = new ListView(this);
		subjectItems = new ArrayList<Map<String,Object>>();
		subjectQueue = new ReferenceQueue<List<Map<String,Object>>>();
		subjectRef = new PhantomReference<List<Map<String,Object>>>(subjectItems, subjectQueue);
		subjectAdapter = new SkillDropDownAdapter(this, subjectItems);
		subjectList.setDividerHeight(0);
		subjectList.setAdapter(subjectAdapter);
		
		skillList = new ListView(this);
		skillItems = new ArrayList<Map<String,Object>>();
		skillQueue = new ReferenceQueue<List<Map<String,Object>>>();
		skillRef = new PhantomReference<List<Map<String,Object>>>(skillItems, skillQueue);
		skillAdapter = new SkillDropDownAdapter(this, skillItems);
		skillList.setDividerHeight(0);
		skillList.setAdapter(skillAdapter);
		
		rankTypeList = new ListView(this);
		rankTypeItems = new ArrayList<Map<String,Object>>();
		rankTypeQueue = new ReferenceQueue<List<Map<String,Object>>>();
		rankTypeRef = new PhantomReference<List<Map<String,Object>>>(skillItems, rankTypeQueue);
		rankTypeAdapter = new SkillDropDownAdapter(this, rankTypeItems);
		rankTypeList.setDividerHeight(0);
		rankTypeList.setAdapter(rankTypeAdapter);
	}
	
	/**
	 * Row 0 is marked selected from the start; rows are filled later by showRanks.
	 */
	private void initRankList() {
		rankItems = new ArrayList<Map<String,Object>>();
		rankQueue = new ReferenceQueue<List<Map<String,Object>>>();
		rankRef = new PhantomReference<List<Map<String,Object>>>(rankItems, rankQueue);
		rankAdapter = new RankListAdapter(this, rankItems);
		rankListView.setAdapter(rankAdapter);
		rankAdapter.setSelectedPosition(0);
	}
	
	/**
	 * Drops the activity's references to the four item lists, pausing 1 ms after each, then asks
	 * for garbage collection; showSkills and showRanks create new lists if they find these fields
	 * null.
	 */
	private void releaseLists() {
		if (subjectItems!=null) {
			subjectRef.get();
			subjectItems = null;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (rankTypeItems!=null) {
			rankTypeRef.get();
			rankTypeItems = null;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (skillItems!=null) {
			skillRef.get();
			skillItems = null;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (rankItems!=null) {
			rankRef.get();
			rankItems = null;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		System.gc();
	}

	/**
	 * The sticky view moves to whichever is larger: stopView's top or the scroll offset. For
	 * example, with a top of 400, y = 100 gives 400 (the view sits in place) and y = 600 gives 600
	 * (the view stays pinned to the top edge).
	 */
	@SuppressLint("NewApi")
	@Override
	public void onScrollY(int y) {
		float stickyViewTranslateY = Math.max(stopView.getTop(), y);
		LinearLayout stickyView = (LinearLayout) this.findViewById(R.id.reank_stickyView);
		stickyView.setTranslationY(stickyViewTranslateY);
		
		// Past the height of the main background, the title bar switches to white with gray text
		// and the dark back icon; otherwise it uses the header colour, white text and the light
		// icon.
		if (y>mainBg.getHeight()) {
			titleBar.setBackgroundColor(resources.getColor(R.color.white));
			this.mainTitleText.setTextColor(resources.getColor(R.color.rank_title_gray));
			backButton.setImageResource(R.drawable.icon_back);
		}else {
			titleBar.setBackgroundColor(resources.getColor(R.color.rank_title_bg));
			this.mainTitleText.setTextColor(resources.getColor(R.color.white));
			backButton.setImageResource(R.drawable.icon_back2);
		}
	}

	@Override
	public void onTouchDown() {
	}

	@Override
	public void onTouchCancel() {
	}
	
	/**
	 * Sizes the list to fill the screen below the header, menu and total row, plus 25 px. For
	 * example, 1920 − 600 − 120 − 60 + 25 = 1165. The drop-down menu is stretched to the full
	 * screen height.
	 */
	public void adjustListHeight(ListView listView){
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenheight = dm.heightPixels;
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = screenheight-mainBg.getHeight()-menuLayout.getHeight()- totalText.getHeight()+25;
		listView.setLayoutParams(params);
		
		ViewGroup.LayoutParams params2 = dropDownMenu.getLayoutParams();
		params2.height = screenheight;
		dropDownMenu.setLayoutParams(params2);
	}

	/**
	 * Back first closes an open drop-down menu; only a second press leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		if (dropDownMenu.isShowing()) {
			dropDownMenu.closeMenu();
		} else {
			super.onBackPressed();
		}
	}

	private class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back_readme_ln:
				// finish() only schedules the close, so releaseLists still runs in this click.
				finish();
				releaseLists();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Starts as an empty object so the handler's null check passes before any response arrives;
	 * each successful callback replaces it.
	 */
	private SkillSbujectData skillData = new SkillSbujectData();
	
	/**
	 * state 0 means success; a success with null data is ignored without a message, and any other
	 * state shows a "request failed" toast.
	 */
	@Override
	public void onSkillSubject(int state, SkillSbujectData pData) {
		dismissProgress();
		if (state==0) {
			if (pData!=null) {
				// Stored in a field and applied from handler rather than inside this callback.
				this.skillData = pData;
				handler.sendEmptyMessage(1);
			}
			
		} else {
			this.showToast("数据请求失败");
		}	
	}
	
	@SuppressLint({ "NewApi", "UseValueOf" })
	private void showSkills(SkillSbujectData pData) {
		if (skillItems==null) {
			skillItems = new ArrayList<Map<String,Object>>();
			skillQueue = new ReferenceQueue<List<Map<String,Object>>>();
			skillRef = new PhantomReference<List<Map<String,Object>>>(skillItems, skillQueue);
		}
		if (skillItems!=null) {
			if (skillItems.size() > 0) {
				skillItems.clear();
			}
		}
		
		// An empty or null skill list leaves the panel empty, without even the leading "ability"
		// entry, and still refreshes the adapter.
		List<SkillsInfo> skillInfos = pData.getData().getSkills();
		if (skillInfos == null || skillInfos.size() == 0) {
			skillAdapter.notifyDataSetChanged();
			return;
		}
		int size = skillInfos.size();		
		// A leading entry with code 0 and the title "ability" comes before the received skills, so
		// two skills from the server give three rows.
		ArrayMap<String, Object> skillItem = new ArrayMap<String, Object>();
		skillItem.put("skill_code", new Integer(0));
		skillItem.put("skill_name", "能力");
		skillItems.add(skillItem);
		for (int i = 0; i < size; i++) {
			skillItem = new ArrayMap<String, Object>();
			skillItem.put("skill_code", skillInfos.get(i).getSkill_code());
			skillItem.put("skill_name", skillInfos.get(i).getSkill_name());
			skillItems.add(skillItem);
		}
		skillAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Message 1 shows the stored skill data and message 2 the stored rank data; each reads the
	 * latest field value when it runs, not the value at send time.
	 */
	private SafeHandler handler = new SafeHandler( new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(skillData!=null){
					showSkills(skillData);
				}
				break;
			case 2:
				if(rankData!=null){
					showRanks(rankData);
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	private RankListData rankData = new RankListData();
	
	/**
	 * Same pattern as onSkillSubject: dismiss progress, store on success, then post message 2.
	 */
	@Override
	public void onRankList(int state, RankListData pData) {
		dismissProgress();
		if (state==0) {
			if (pData!=null) {
				this.rankData = pData;
				handler.sendEmptyMessage(2);
			}
			
		} else {
			this.showToast("数据请求失败");
		}	
	}
	
	@SuppressLint({ "NewApi", "UseValueOf" })
	private void showRanks(RankListData pData) {
		if (rankItems==null) {
			rankItems = new ArrayList<Map<String,Object>>();
			rankQueue = new ReferenceQueue<List<Map<String,Object>>>();
			rankRef = new PhantomReference<List<Map<String,Object>>>(rankItems, rankQueue);
		}
		if (!rankItems.isEmpty()) {
			rankItems.clear();
		}
		
		// Shows the total head count, for example "共25人" (25 people in all) for a total of 25.
		totalText.setText("共"+pData.getData().getTotal()+"人");
		
		// Each ranked entry becomes a map with the keys rank, name, head and score for the list
		// adapter.
		List<TopThree> ranks = pData.getData().getRankList();
		if (!ranks.isEmpty()) {
			int ranksSize = ranks.size();
			for (int i = 0; i < ranksSize; i++) {
				TopThree rank = ranks.get(i);
				ArrayMap<String, Object> rankItem = new ArrayMap<String, Object>();
				rankItem.put("rank", rank.getRank());
				rankItem.put("name", rank.getName());
				rankItem.put("head", rank.getHead());
				rankItem.put("score", rank.getScore());
				rankItems.add(rankItem);
			}
		}
	
		// The podium slots are filled by index: the first top-three entry goes to the rank2
		// widgets, the second to the rank1 widgets and the third to the rank3 widgets. Empty names
		// show "暂无" (none yet) and empty avatars use the fixed drawable URI. Lists longer than
		// three set no podium widgets.
		List<TopThree> topThrees = pData.getData().getTopThree();
		if (!topThrees.isEmpty()) {
			int size = topThrees.size();
			for (int i = 0; i < size; i++) {
				TopThree topThree = topThrees.get(i);
				if (size==3) {
					if (i==1) {
						rank1NameText.setText(("".equals(topThree.getName())?"暂无":topThree.getName()));
						rank1ScoreText.setText(topThree.getScore()+"");
						if ("".equals(topThree.getHead())) {
							ImageLoader.getInstance().displayImage("drawable://2130838007", rank1Head, imageOptions);
						}else  {
							ImageLoader.getInstance().displayImage(topThree.getHead(), rank1Head, imageOptions);
						}
					}else if (i==0) {
						rank2NameText.setText(("".equals(topThree.getName())?"暂无":topThree.getName()));
						rank2ScoreText.setText(topThree.getScore()+"");
						if ("".equals(topThree.getHead())) {
							ImageLoader.getInstance().displayImage("drawable://2130838007", rank2Head, imageOptions);
						}else  {
							ImageLoader.getInstance().displayImage(topThree.getHead(), rank2Head, imageOptions);
						}
					}else if (i==2) {
						rank3NameText.setText(("".equals(topThree.getName())?"暂无":topThree.getName()));
						rank3ScoreText.setText(topThree.getScore()+"");
						if ("".equals(topThree.getHead())) {
							ImageLoader.getInstance().displayImage("drawable://2130838007", rank3Head, imageOptions);
						}else  {
							ImageLoader.getInstance().displayImage(topThree.getHead(), rank3Head, imageOptions);
						}
					}
					
				}else if (size==2) {
					// With two entries, the third slot is reset to the placeholder on each pass of
					// the loop.
					if (i==1) {
						rank1NameText.setText(("".equals(topThree.getName())?"暂无":topThree.getName()));
						rank1ScoreText.setText(topThree.getScore()+"");
						if ("".equals(topThree.getHead())) {
							ImageLoader.getInstance().displayImage("drawable://2130838007", rank1Head, imageOptions);
						}else  {
							ImageLoader.getInstance().displayImage(topThree.getHead(), rank1Head, imageOptions);
						}
					}else if (i==0) {
						rank2NameText.setText(("".equals(topThree.getName())?"暂无":topThree.getName()));
						rank2ScoreText.setText(topThree.getScore()+"");
						if ("".equals(topThree.getHead())) {
							ImageLoader.getInstance().displayImage("drawable://2130838007", rank2Head, imageOptions);
						}else  {
							ImageLoader.getInstance().displayImage(topThree.getHead(), rank2Head, imageOptions);
						}
					}
					rank3NameText.setText("暂无");
					rank3ScoreText.setText("");
					ImageLoader.getInstance().displayImage("drawable://2130838007", rank3Head, imageOptions);
				}else if (size==1) {
					// With a single entry it goes to the rank2 widgets, and the other two slots
					// get the placeholder.
					rank2NameText.setText(("".equals(topThree.getName())?"暂无":topThree.getName()));
					rank2ScoreText.setText(topThree.getScore()+"");
					if ("".equals(topThree.getHead())) {
						ImageLoader.getInstance().displayImage("drawable://2130838007", rank2Head, imageOptions);
					}else  {
						ImageLoader.getInstance().displayImage(topThree.getHead(), rank2Head, imageOptions);
					}
					rank1NameText.setText("暂无");
					rank1ScoreText.setText("");
					ImageLoader.getInstance().displayImage("drawable://2130838007", rank1Head, imageOptions);
					rank3NameText.setText("暂无");
					rank3ScoreText.setText("");
					ImageLoader.getInstance().displayImage("drawable://2130838007", rank3Head, imageOptions);
				}
			}
		}else {
			// No top-three data: all three slots show the placeholder name, a blank score and the
			// default avatar.
			rank1NameText.setText("暂无");
			rank1ScoreText.setText("");
			ImageLoader.getInstance().displayImage("drawable://2130838007", rank1Head, imageOptions);
			rank2NameText.setText("暂无");
			rank2ScoreText.setText("");
			ImageLoader.getInstance().displayImage("drawable://2130838007", rank2Head, imageOptions);
			rank3NameText.setText("暂无");
			rank3ScoreText.setText("");
			ImageLoader.getInstance().displayImage("drawable://2130838007", rank3Head, imageOptions);
		}
		// The list height is recomputed after the data changes, so the header and total views used
		// in adjustListHeight must already be laid out.
		rankAdapter.notifyDataSetChanged();
		adjustListHeight(rankListView);
	}
	
}
