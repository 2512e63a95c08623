/*
 * Shows the result of one finished quiz: a star-level image and a grid of its exercises, both
 * taken from the QuestionsInfo passed in the launching intent. Tapping a grid item opens
 * AnswerQueryActivity at that position. The two buttons register this activity under callback id
 * 3001 and request a question set in mode "2" (new exercise) or "1" (again). When onQuestions
 * receives the set, a runnable posted on the handler opens AnswerSheetActivity with that mode and
 * closes this screen. The shared EvaluationDataHolder carries the chosen position and, for a new
 * exercise, has its stored answers cleared.
 */
package com.mirotec.client.ui.evaluation.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.ui.evaluation.EvaluationDataHolder;
import com.mirotec.client.ui.evaluation.EvaluationFragmentStub;
import com.mirotec.client.ui.evaluation.EvaluationReporter;
import com.mirotec.client.ui.evaluation.adapter.AssignmentListAdapter;
import com.mirotec.client.ui.evaluation.object.PraxisesInfo;
import com.mirotec.client.ui.evaluation.object.QuestionsData;
import com.mirotec.client.ui.evaluation.object.QuestionsInfo;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.SafeHandler;

import java.util.ArrayList;
import java.util.List;

public class AssignmentActivity extends EvaluationFragmentStub{

	GridView praxisGrid;
	LinearLayout backLayout;						
	Button practiceButton, againButton;				//分别为"新的练习"、"再做一次"
	TextView titleView;								//标题
	ImageView statusImage;							//等级标识图片
	AssignmentListAdapter praxisAdapter;
	EvaluationDataHolder answerStore;
	Resources resourcesRef;
	
	private List<PraxisesInfo> praxisList;
	private QuestionsInfo questionsInfo;
	private int subjectCode = 1;
	private String answerMode = "1";				//应答模式，1为再做一次，2为新的练习
	private String verify, token;
	private int userType, classId;
	private String titleName;				
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so questionsInfo, titleName and the ids are ready before
		// onStart uses them. Missing extras fall back to subject 1 and class -1.
		readExtras();
		
		setContentView(R.layout.assignment_view);
		
		// Hides the framework action bar, since this layout has its own title and
		// back area.
		getActionBarView().setVisibility(View.GONE);
		// Process-wide holder shared with the answer screens; this activity writes the tapped
		// position into it and clears its items.
		answerStore = EvaluationDataHolder.getInstance();
		
		resourcesRef = getResources();
		titleView = (TextView)findViewById(R.id.assignment_title);
		praxisGrid = (GridView)findViewById(R.id.assignment_gview);
		backLayout = (LinearLayout)findViewById(R.id.back_assignment_btn);
		statusImage = (ImageView)findViewById(R.id.assignment_img);
		practiceButton = (Button)findViewById(R.id.assignment_practice);
		againButton = (Button)findViewById(R.id.assignment_again);
		praxisGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));	//设置GridView中按下时背景为透明色
		
	}

	/**
	 * 获得上一页面传递过来的参数，包含练习报、试题等数据
	 */
	private void readExtras() {
		verify = EdugateApplication.getVerify(this);
		token = CommonUtils.getDeviceId(getApplicationContext());
		userType = EdugateApplication.getActionTargetValue();
		questionsInfo = (QuestionsInfo) getIntent().getSerializableExtra("QuestionsInfo");
		subjectCode = getIntent().getIntExtra("SubjectCode", 1);
		classId = getIntent().getIntExtra("class_id",-1);
		titleName = getIntent().getStringExtra("TitleName");
	}
	
	/**
	 * Resets the configuration to framework defaults on every lookup, so values such as font scale
	 * stay at 1.0 whatever the system setting is. onCreate caches the result in resourcesRef.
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
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen rebuilds the list and adapter from
		// questionsInfo and re-attaches the listeners. If the list is empty, finish() is requested
		// but the rest of this setup still runs.
		loadPraxisList();
		backLayout.setOnClickListener(new ClickListener());
		practiceButton.setOnClickListener(new ClickListener());
		againButton.setOnClickListener(new ClickListener());
		titleView.setText(titleName);
		praxisGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// The position is stored in the shared holder even when the list turns out to be
				// empty and nothing is opened.
				answerStore.setPosition(position);
				
				List<PraxisesInfo> pl = questionsInfo.getPraxisList();
				if( pl != null && pl.size() != 0 )
				{
					answerStore.setTitle("answerQuery");
					Intent intent = new Intent(AssignmentActivity.this,AnswerQueryActivity.class);
					intent.putExtra("Position", position);
					intent.putExtra("TitleName", titleName);
					intent.putExtra("QuestionsInfo", questionsInfo);
					startActivity(intent);
				}
			}
		});
		
	}
	
	/**
	 * 加载本次测验的练习列表，没有练习时关闭页面
	 */
	private void loadPraxisList() {
		
		// A new list and adapter are created on each call, so repeated onStart calls do not append
		// duplicate items.
		praxisList = new ArrayList<PraxisesInfo>();
		praxisAdapter = new AssignmentListAdapter(this,praxisList);
		praxisGrid.setAdapter(praxisAdapter);
		
		//设置这次测验的星级
		showStar(""+questionsInfo.getStar());
		
		List<PraxisesInfo> pl = questionsInfo.getPraxisList();
		if( pl != null && pl.size() != 0 )
		{
			praxisList.addAll(pl);
			praxisAdapter.notifyDataSetChanged();
		}else{
			finish();
		}
	}

	@SuppressLint("NewApi")
	public void setPracticeEnabled(boolean enabled) {
		if( enabled )
		{
			practiceButton.setEnabled(false);
			practiceButton.setBackground(resourcesRef.getDrawable(R.drawable.assignment_btn_bg41));
			practiceButton.setTextColor(resourcesRef.getColor(R.color.rank_title_bg1));
		}else{
			practiceButton.setEnabled(true);
			practiceButton.setBackground(resourcesRef.getDrawable(R.drawable.assignment_btn_bg4));
			practiceButton.setTextColor(resourcesRef.getColor(R.color.rank_title_bg));
		}
	}
	
	/**
	 * 根据返回的数据来设置［优良差］等级，
	 * @param star 第几星级
	 */
	private void showStar(String star) {
		
		// Star values "0" to "3" each select one image. Any other value, for example "5", leaves
		// the background unchanged.
		if( star.equals("1") )
			statusImage.setBackgroundResource(R.drawable.img_jjpy2);
		if( star.equals("2") )
			statusImage.setBackgroundResource(R.drawable.img_jjpy1);
		if( star.equals("3") )
			statusImage.setBackgroundResource(R.drawable.img_jjpy3);
		if( star.equals("0") )
			statusImage.setBackgroundResource(R.drawable.img_jjpy4);
		
	}
	
	private class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.back_assignment_btn:
				AssignmentActivity.this.finish();
				break;
			
			case R.id.assignment_practice:
				// Stored answers are cleared only for a new exercise; the "again" branch keeps
				// them in the holder.
				answerStore.getItems().clear();
			    answerMode = "2";
			    // The callback is registered before the request is sent, so the reply has a
			    // target. The mode string later becomes the "Again" extra of the answer sheet.
			    EvaluationReporter.putEvaluationCallback(3001,AssignmentActivity.this);
			    EvaluationReporter.sendDetailedReport(verify,token,""+userType,questionsInfo.getQ_id(),""+questionsInfo.getSq_id(),answerMode,""+subjectCode);
				break;
			
			case R.id.assignment_again:
				answerMode = "1";
				EvaluationReporter.putEvaluationCallback(3001,AssignmentActivity.this);
				EvaluationReporter.sendDetailedReport(verify,token,""+userType,questionsInfo.getQ_id(),""+questionsInfo.getSq_id(),answerMode,""+subjectCode);
				break;
				
			default:
				break;
			}
			
		}
		
	}
	
	//新练习、再做一次等获取的数据
	@Override
	public void onQuestions(int parseCode , QuestionsData questionsData) {
		// Code 0 with null data does nothing at all; any non-zero code only shows a failure toast.
		if( parseCode == 0 )
		{
			if( questionsData != null )
			{
				// Kept in the field because loadRunnable reads the field, not a parameter, when
				// the handler runs it.
				this.questionsData = questionsData;
				uiHandler.post(loadRunnable);
			}
		}else{
			showToast("数据请求失败");
		}
	}
	
	private QuestionsData questionsData = new QuestionsData();
	private Runnable loadRunnable = new Runnable() {
		
		@Override
		public void run() {
			startAnswerSheet(questionsData);
		}
	};
	private SafeHandler uiHandler = new SafeHandler();
	
	private void startAnswerSheet(QuestionsData questionsData) {
		QuestionsInfo questionsInfo = questionsData.getData();
		Intent intent = new Intent( this , AnswerSheetActivity.class);
		intent.putExtra("QuestionsInfo", questionsInfo);
		intent.putExtra("TitleName", titleName);
		intent.putExtra("class_id", classId);
		intent.putExtra("SubjectCode", subjectCode);
		intent.putExtra("Again", answerMode);
		startActivity(intent);
		// Closing this screen lets the answer sheet replace it, so going back skips the old
		// result.
		finish();
	}
		
		
}
