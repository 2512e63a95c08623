/*
 * Builds an hour wheel and a minute wheel in a horizontal row, each backed by a list of
 * DateObjects. The lists start at the current hour and minute. The selected time is read by
 * indexing these lists with each wheel's current item. The listener fires on every wheel change
 * and once as soon as it is registered. setTime moves each wheel to the first entry whose value
 * matches.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mirotec.client.family.R;
import com.quanenix.kankan.wheel.widget.DateObject;
import com.quanenix.kankan.wheel.widget.OnWheelChangedListener;
import com.quanenix.kankan.wheel.widget.StringWheelAdapter;
import com.quanenix.kankan.wheel.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

public class TimePicker extends LinearLayout{
	private Calendar calendar;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private ArrayList<DateObject> hours;
	private ArrayList<DateObject> minutes;
	private DateObject date;
	/**
	 * Raw pixels, not density-scaled, set as the hour wheel's right margin.
	 */
	private final int wheelMargin = 15;
	private OnTimeChangedListener listener;
	
	public TimePicker(Context context) {
		super(context);
		calendar = Calendar.getInstance();
		initWheels(context);
	}
	public TimePicker(Context context, AttributeSet attrs){
		super(context, attrs);
		calendar = Calendar.getInstance();
		initWheels(context);
	}
	
	// Both wheels start at the current time
	private void initWheels(Context context){
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		hours = new ArrayList<DateObject>();
		minutes = new ArrayList<DateObject>();
		int limit = 24;
		for(int i=0;i<limit; i++){
			// Index 0 is the current hour and entry i receives hour + i unchanged: at 22 o'clock
			// index 3 is built with 25.
			date = new DateObject(hour+i, -1, true);
			hours.add(date);
		}
		
		limit = 60;
		for(int i=0; i<limit; i++){
			// Minutes follow the same scheme, starting at the current minute, with -1 for the
			// unused hour.
			date = new DateObject(-1, minute+i, false);
			minutes.add(date);
		}
		
		hourWheel = new WheelView(context);
		int wheelWitdh = getResources().getDimensionPixelSize(R.dimen.time_picker_witdh);
		LayoutParams params = new LayoutParams(wheelWitdh, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, wheelMargin, 0);
		hourWheel.setLayoutParams(params);
		// The hour adapter is given 24 items; the minute adapter below reuses limit, which is now
		// 60.
		hourWheel.setAdapter(new StringWheelAdapter(hours, 24));
		hourWheel.setVisibleItems(3);
		hourWheel.setCyclic(true);
		hourWheel.addChangingListener(hourListener);
		addView(hourWheel);
		
		minuteWheel = new WheelView(context);
		minuteWheel.setLayoutParams(new LayoutParams(wheelWitdh, LayoutParams.WRAP_CONTENT));
		minuteWheel.setAdapter(new StringWheelAdapter(minutes, limit));
		minuteWheel.setVisibleItems(3);
		minuteWheel.setCyclic(true);
		minuteWheel.addChangingListener(minuteListener);
		addView(minuteWheel);
	}
	
	public void setOnChangeListener(OnTimeChangedListener listener){
		this.listener = listener;
		// Registering triggers an immediate call with the wheels' current values.
		notifyListener();
	}
	
	private void notifyListener(){
		if(listener != null){
			listener.onTimeChanged(getHourOfDay(), getMinute());
		}
	}
	
	public int getHourOfDay(){
		// Reads the list at the wheel's index, so the list order must match the wheel order.
		DateObject obj = hours.get(hourWheel.getCurrentItem());
		return obj.getHour();
	}
	
	public int getMinute(){
		DateObject obj = minutes.get(minuteWheel.getCurrentItem());
		return obj.getMinute();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only delegates; the LinearLayout measurement is unchanged.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setTime(int hour, int minute) {
		int indexHour = 0;
		for (DateObject dateObject : hours) {
			int hourOfDay = dateObject.getHour();
			// Matches the value getHourOfDay would return; if no entry matches or the wheel is
			// already there, the wheel stays put.
			if (hourOfDay == hour && hourWheel.getCurrentItem() != indexHour) {
				hourWheel.setCurrentItem(indexHour);
				break;
			}
			
			indexHour++;
		}
		
		int indexMinute = 0;
		for (DateObject dateObject : minutes) {
			int m = dateObject.getMinute();
			if (m == minute && minuteWheel.getCurrentItem() != indexMinute) {
				minuteWheel.setCurrentItem(indexMinute);
				break;
			}
			
			indexMinute++;
		}
	}
	
	private OnWheelChangedListener hourListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// The calendar receives the wheel index, not the listed hour (index 3 sets 3), while
			// the listener reads its values from the lists.
			calendar.set(Calendar.HOUR_OF_DAY, newValue);
			notifyListener();
		}
	};
	
	private OnWheelChangedListener minuteListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Like the hour listener, this stores the index; getMinute still reads from the
			// minutes list.
			calendar.set(Calendar.MINUTE, newValue);
			notifyListener();
		}
	};

	public interface OnTimeChangedListener{
		public void onTimeChanged(int hour, int minute);
	}

}
