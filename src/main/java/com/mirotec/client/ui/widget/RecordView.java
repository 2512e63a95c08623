/*
 * A horizontal voice clip row made of a play icon, a duration label and a hidden delete button.
 * setTime parses the duration as an integer, labels it, and gives the play icon a width that
 * depends on a screen-width bracket. onLayout then moves that icon to its padding offset. Taps on
 * the icon go to two optional listeners, and setPlayStatus switches it between an animated and a
 * still image.
 */
package com.mirotec.client.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.PostListAdapter;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.util.DisplayUtil;

@SuppressLint("NewApi")
public class RecordView extends LinearLayout
		implements View.OnClickListener {

	public static interface PlayVoiceListener {
		public void onPlayVoice(View view);
	}

	private ImageView recordIcon = null;
	private TextView durationView = null;
	private ImageView playIcon = null;
	private ImageView delButton = null;

	private PostListAdapter.PostActionListener voiceListener = null;
	private PlayVoiceListener recordViewListener = null;
	private boolean playing = false;
	
	private int playWidth = 0;
	/**
	 * Set by setTime; onLayout repositions the play icon only while this is above zero.
	 */
	private int duration = 0;

	
	public RecordView(Context context) {
		super(context);

		initViews();
	}

	public RecordView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	public RecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	public RecordView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);

		initViews();
	}

	/**
	 * Children are added in the order playIcon, durationView, delButton, so child 0 is the play
	 * button.
	 */
	private void initViews() {
		setOrientation(LinearLayout.HORIZONTAL);
		int paddingHori = getResources().getDimensionPixelSize( R.dimen.record_view_padding_horizonal);
		int paddingPortrait = getResources().getDimensionPixelSize( R.dimen.record_view_padding_portrait);
		setPadding(0, 10, 0, 10);
		setGravity(Gravity.CENTER_VERTICAL);
				
		recordIcon = new ImageView(getContext());
		int width = getResources().getDimensionPixelSize( R.dimen.record_view_record_size);
		ViewGroup.LayoutParams lparac = new ViewGroup.LayoutParams(width, width);
		recordIcon.setLayoutParams(lparac);
		recordIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		recordIcon.setImageResource(R.drawable.mk_btn);

		playIcon = new ImageView(getContext());
		width = getResources().getDimensionPixelSize( R.dimen.send_recorder_voice_del_button_width);
		// WRAP_CONTENT with weight 1 lets the icon take the row's spare width until setTime gives
		// it a fixed width.
		LinearLayout.LayoutParams lparac2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
		playIcon.setLayoutParams(lparac2);
		playIcon.setScaleType(ImageView.ScaleType.FIT_START);
		playIcon.setImageResource(R.drawable.voice_play_1);
		playIcon.setBackgroundResource(R.drawable.icon_voice);
		playIcon.setPadding(20, paddingPortrait, 0, paddingPortrait);
		playIcon.setOnClickListener(this);
		addView(playIcon);

		durationView = new TextView(getContext());
		LinearLayout.LayoutParams lparac3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		durationView.setLayoutParams(lparac3);
		durationView.setPadding( paddingPortrait, 0, 0, 0);
		durationView.setTextColor(0xff8f8f8f);
		addView(durationView);

		width = getResources().getDimensionPixelSize(R.dimen.handbook_history_date_group_button);
		delButton = new ImageView(getContext());
		lparac3 = new LinearLayout.LayoutParams(width, width);
		lparac3.setMargins(paddingPortrait, 0, 0, 0);
		delButton.setLayoutParams(lparac3);
		delButton.setBackgroundResource(R.drawable.date_absent);
		// INVISIBLE rather than GONE keeps its space in the row; callers reveal it through
		// getDelBt.
		delButton.setVisibility(View.INVISIBLE);
		addView(delButton);
	}
	
	public ImageView getDelBt(){
		return this.delButton;
	}

	/**
	 * An overload of View.setTag that tags the play icon, not this view, so a click handler that
	 * receives the icon can read the position.
	 */
	public void setTag(int pos){
		if(playIcon != null){
			playIcon.setTag(pos);
		}
	}

	/**
	 * Restores the icon's flexible WRAP_CONTENT width with weight 1, keeping the current height,
	 * which undoes the fixed width set by setTime.
	 */
	public void clearPlayWidth(){

		LinearLayout.LayoutParams lparacTmp = (LinearLayout.LayoutParams) playIcon
		.getLayoutParams();
		Logger.getInstance().debug("recordview "+" clearPlayWidth 1 mPlayWidth="+this.playWidth);
		LinearLayout.LayoutParams lparac = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				lparacTmp.height, 1.0f);
		playIcon.setLayoutParams(lparac);

		this.playWidth = 0;
		Logger.getInstance().debug("recordview "+" clearPlayWidth 2 mPlayWidth="+this.playWidth);
	}

	public void setListener(PostListAdapter.PostActionListener voiceListener){

		this.voiceListener = voiceListener;
	}
	
	public void setRecordViewListener(PlayVoiceListener listener){
		this.recordViewListener = listener;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// After LinearLayout has set this view's size, each child that is not GONE is measured
		// again with this view's own specs; this view's size is not changed.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Left empty; all children are created by initViews in the constructors.
	 */
	@Override
	protected void onFinishInflate() {

	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected synchronized void onLayout(boolean changed, int l, int t, int r,
			int b) {
		super.onLayout(changed, l, t, r, b);


		// place the first child using the play icon's padding and size
		if(getChildCount() > 0 && duration > 0){
		// For example, with paddings of 20 and 12 and a 110 by 40 icon, child 0 lands at left 20,
		// top 12, right 130 and bottom 52.
		View itemView = getChildAt(0);    
		itemView.layout(playIcon.getPaddingLeft(), playIcon.getPaddingTop(), playIcon.getPaddingLeft()
					+ playIcon.getWidth(), playIcon.getPaddingTop() + playIcon.getHeight());
		}
	
	}

	public void setPlayStatus(boolean isPlay){

		// The image is swapped first and the flag updated after; true starts the animation frames
		// and false resets the icon to the still frame.
		if(playIcon != null){
			if(isPlay){
        		playIcon.setImageResource(R.anim.voice_play_animation);
				AnimationDrawable drawable = (AnimationDrawable) playIcon.getDrawable();
				drawable.start();
			}
			else{
				playIcon.setImageResource(R.drawable.voice_play_1);
			}
			
			playing = isPlay;
		}
	}

	public boolean getPlayStatus(){
		return playing;
	}
	
	public void setTime(String time) {

		Logger.getInstance().debug("recordview setTime="+time);
		// time must be a decimal integer; anything else makes parseInt throw NumberFormatException
		// before the duration, label or width changes.
		duration = Integer.parseInt(time);
		
		if (durationView != null) {
			durationView.setText(time + "\"");
		}

		
		// A zero or negative duration leaves the icon width as it was.
		if (duration > 0) {
			int nwidth = 0;
			int screenWidth = DisplayUtil.getScreenWidth(getContext().getApplicationContext());
			// Pixel widths by bracket: up to 500 wide, 30 gives 50 + 60 = 110, while 100 gives
			// 250, which is capped to 200; from 501 to 800 wide, 10 gives 80 + 30 = 110; on wider
			// screens, 10 gives 120 + 40 = 160. Only the smallest bracket has a cap.
			if (screenWidth <= 500) {
				nwidth = 50 + duration * 2;
				
				if(nwidth > 200){
					nwidth = 200;
				}
			} else if (screenWidth > 500 && screenWidth <= 800) {
				nwidth = 80 + duration * 3;
			} else {
				nwidth = 120 + duration * 4;
			}

			LinearLayout.LayoutParams lparacTmp = (LinearLayout.LayoutParams) playIcon
					.getLayoutParams();
			// The new params carry no weight, so the icon keeps exactly nwidth instead of sharing
			// spare width; the height is copied from the old params.
			LinearLayout.LayoutParams lparac = new LinearLayout.LayoutParams(
					nwidth, lparacTmp.height);
			Logger.getInstance().debug("recordview new width=16843097");
			playIcon.setLayoutParams(lparac);
			
			 requestLayout();
		}
	}

	@Override
	public void onClick(View v) {
		// play voice button click


		if (v == playIcon) {
			// Both listeners are optional and are called in this order; nothing in this method
			// changes the play status.
			if(voiceListener != null){
			voiceListener.onContentClick(v);
			}
			
			if(recordViewListener != null){
				recordViewListener.onPlayVoice(v);
			}
		}
	}
}
