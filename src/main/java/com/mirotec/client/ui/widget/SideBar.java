/*
 * Draws a vertical letter index and turns touch positions into letter selections. The entries are
 * either the fixed A–Z and "#" array or, after setLetters, the first character of each custom
 * string. getCount and getLetterAt pick the source, so measuring, drawing and touch mapping always
 * agree. A touch maps its y position to an entry index, highlights that entry, shows it in the
 * optional hint TextView and reports it to the listener. Lifting the finger clears the selection
 * and hides the hint.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mirotec.client.family.R;

import java.util.List;

public class SideBar extends View {
	private OnTouchingLetterChangedListener listener;
	/**
	 * Public, static and mutable, so every SideBar shares this array unless a custom list is set.
	 */
	public static String[] letters = { "A", "B",
			"C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private int selectedIndex = -1;
	private Paint paint = new Paint();

	private TextView hintView;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setTextView(TextView mTextDialog) {
		this.hintView = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		int count = getCount();
		if(count>0){
			// Integer division: a 540 px height with 27 entries gives 20 px slots, and any
			// leftover pixels stay empty at the bottom.
			int singleHeight = height / count;
			for (int i = 0; i < count; i++) {
				paint.setColor(Color.rgb(66, 66, 66));
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setAntiAlias(true);
				paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.contact_indexer_text_size));
				if (i == selectedIndex) {
					paint.setColor(Color.parseColor("#3399ff"));
					paint.setFakeBoldText(true);
				}
				float xPos = width / 2 - paint.measureText(getLetterAt(i)) / 2;
				// Each letter's baseline is the bottom of its slot; entry 0 with 20 px slots draws
				// at y = 20.
				float yPos = singleHeight * i + singleHeight;
				canvas.drawText(getLetterAt(i), xPos, yPos, paint);
				// Resetting clears the highlight colour and fake bold, which is why colour,
				// typeface and size are set again at the top of each iteration.
				paint.reset();
			}
		}
	}

	// Custom entries show only their first character
	private String getLetterAt(int position){
		// Each custom entry must be non-empty, because its first character is read.
		return customLetters != null ? String.valueOf(customLetters.get(position).charAt(0)):letters[position];
	}
	
	
	private int getCount(){
		return customLetters != null ? customLetters.size():letters.length;
	}
	
	private List<String> customLetters = null;
	/**
	 * Passing null restores the default letters; requestLayout is needed because the measured
	 * height depends on the entry count.
	 */
	public void setLetters(List<String> letters){
		customLetters = letters;
		requestLayout();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);  
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);  
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);   
		
        // Height is item height times entry count; only an AT_MOST spec can cap it, while EXACTLY
        // and UNSPECIFIED specs use it unchanged.
        int measuredHeight = getResources().getDimensionPixelSize(R.dimen.contact_indexer_item_height) * getCount();
		
        
        int height = measuredHeight;
        if (heightMode == MeasureSpec.AT_MOST) {  
            height = Math.min(measuredHeight, heightSize);  
        }
        setMeasuredDimension(widthSize, height);  
		
	}
	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldLetter = selectedIndex;
		
		
		final OnTouchingLetterChangedListener listener = this.listener;
		// Maps y proportionally to an entry: y = 250 on a 540 px bar with 27 entries gives (int)
		// 12.5 = 12, the letter "M"; out-of-range results are discarded below.
		final int c = (int) (y / getHeight() * getCount());
		
		
		switch (action) {
		case MotionEvent.ACTION_UP:
			// Only ACTION_UP clears the selection; every other action, including ACTION_DOWN and
			// ACTION_CANCEL, goes to the default branch.
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			selectedIndex = -1;
			invalidate();
			if (hintView != null) {
				hintView.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			// The listener fires only when the index changes, so moving within one slot reports
			// once.
			if (oldLetter != c) {
				if (c >= 0 && c < getCount()) {
					if (listener != null) {
						listener.onTouchingLetterChanged(getLetterAt(c));
					}
					if (hintView != null) {
						hintView.setText(getLetterAt(c));
						hintView.setVisibility(View.VISIBLE);
					}

					selectedIndex = c;
					invalidate();
				}
			}
			break;
		}
		// Returning true consumes every event, so the bar receives the whole gesture.
		return true;
	}
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
