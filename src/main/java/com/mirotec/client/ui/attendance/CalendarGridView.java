package com.mirotec.client.ui.attendance;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.mirotec.client.family.R;

/**
 * 一周七天的GridView
 */
public class CalendarGridView extends GridView {
	private Context activity;

	/**
	 * @param context must be an Activity
	 */
	public CalendarGridView(Context context) {
		super(context);
		activity = context;
		// ConfigureGrid casts this context to Activity, so constructing with any other Context
		// throws ClassCastException here.
		ConfigureGrid();
	}

	private void ConfigureGrid() {
		setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// one column per weekday
		setNumColumns(7);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.color_white));
		setSelector(R.color.color_white);
		
		// spread the remainder of the screen width left of the seven equal columns
		Display display = ((Activity)activity).getWindowManager().getDefaultDisplay();  
		// Integer division leaves up to six pixels over.
		int width = display.getWidth()/7; 
		// Half the leftover goes to the left padding; e.g. width 1080 gives columns of 154,
		// 154*7=1078, so the left padding is (1080-1078)/2=1.
		setPadding((display.getWidth()-width*7)/2, 0, 0, 0);
	}
}
