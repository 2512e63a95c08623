/*
 * A horizontal container holding one cyclic wheel that offers today and the next 365 days.
 * setupWheel builds the date list from a Calendar and hands it to the wheel. Wheel movement calls
 * notifyListener, which reads the selected entry by the wheel's current index and reports it to
 * the one registered DateChangeListener. selectDate moves the wheel to a given date by scanning
 * the same list.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mirotec.client.family.R;
import com.quanenix.kankan.wheel.widget.DateObject;
import com.quanenix.kankan.wheel.widget.OnWheelChangedListener;
import com.quanenix.kankan.wheel.widget.StringWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class DatePicker extends LinearLayout{
    /**
     * The wheel's current item index is the index into dateObjects; both notifyListener and
     * selectDate depend on that one-to-one match.
     */
    private com.quanenix.kankan.wheel.widget.WheelView wheelView;
    private DateChangeListener changeListener;
    /**
     * It holds 366 entries in date order, with index 0 being today. Months are stored 1-based and
     * weekdays as Calendar constants from 1 (Sunday) to 7 (Saturday).
     */
    private ArrayList<DateObject> dateObjects;
    /**
     * This is reassigned for every entry built, so after setup it points to the last date in the
     * list, not to the wheel's selection.
     */
    private DateObject selectedDate;
    /**
     * This is shared between setup and the change listener; after setup it has been advanced 365
     * days past creation time.
     */
    private Calendar calendar = Calendar.getInstance();
    private final int itemCount = 20;

    
    public DatePicker(Context context) {
        super(context);
        setupWheel(context);
    }
    
    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWheel(context);
    }
        
    private void setupWheel(Context con) {
        dateObjects = new ArrayList<DateObject>();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added; for example, January is stored as 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        selectedDate = new DateObject(year, month, day, weekday);
        dateObjects.add(selectedDate);
                
        // today plus the following 365 days
        for (int i = 0; i < 365; i++) {
            // Adding one day at a time lets Calendar roll over month and year ends. For example,
            // the last day of a month is followed by day 1 of the next month.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            weekday = calendar.get(Calendar.DAY_OF_WEEK);
            selectedDate = new DateObject(year, month, day, weekday);
            dateObjects.add(selectedDate);
        }
        
        wheelView = new com.quanenix.kankan.wheel.widget.WheelView(con);
        int witdh = getResources().getDimensionPixelSize(R.dimen.date_picker_witdh);
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(witdh,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        // The right margin is 20 pixels, not density-scaled.
        lp.setMargins(0, 0, 20, 0);
        wheelView.setLayoutParams(lp);
        wheelView.setAdapter(new StringWheelAdapter(dateObjects, 7));
        // The wheel shows three rows at a time, and it is cyclic, so scrolling past the last date
        // wraps back to today.
        wheelView.setVisibleItems(3);
        wheelView.setCyclic(true);
        wheelView.addChangingListener(wheelChangedListener);
        this.addView(wheelView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The new listener is notified at once with the current selection, so it starts with a date
     * without waiting for a scroll.
     */
    public void setOnChangeListener(DateChangeListener listener) {
        changeListener = listener;
        notifyListener();
    }

    private void notifyListener(){
        // Each getter looks up the current item again; the four values all come from the same
        // entry, because nothing changes the index between those calls.
        if (changeListener != null)
            changeListener.onDateChanged(dateObjects.get(wheelView.getCurrentItem()).getYear(),
                    dateObjects.get(wheelView.getCurrentItem()).getMonth(),
                    dateObjects.get(wheelView.getCurrentItem()).getDay(), 
                    dateObjects.get(wheelView.getCurrentItem()).getWeek());
    }
    
    private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
        
        @Override
        public void onChanged(com.quanenix.kankan.wheel.widget.WheelView wheel, int oldValue, int newValue) {
            // This sets the day of month inside the calendar's current month to newValue + 1; for
            // example, index 9 sets day 10. The reported date comes from dateObjects, not from
            // this calendar.
            calendar.set(Calendar.DAY_OF_MONTH, newValue + 1);
            notifyListener();
        }
    };
    
    public static interface DateChangeListener {
        abstract void onDateChanged(int year, int month, int day, int weekday);
    }
    
    /**
     * This maps a Calendar weekday constant to its short label. Any value outside 1..7 returns
     * null.
     */
    public static String weekdayName(int day) {
        String name = null;
        switch(day) {
            case Calendar.MONDAY:
                name = "周一";
                break;
            case Calendar.TUESDAY: 
                name = "周二";
                break;
            case Calendar.WEDNESDAY:
                name = "周三";
                break;
            case Calendar.THURSDAY:
                name = "周四";
                break;
            case Calendar.FRIDAY:
                name = "周五";
                break;
            case Calendar.SATURDAY:
                name = "周六";
                break;
            case Calendar.SUNDAY:
                name = "周日";
                break;
        }
        return name;
    }
    
    /**
     * The month argument is 0-based, since it is compared with the stored month minus one. For
     * example, month 0 and day 5 match an entry stored with month 1 and day 5 of that year. If
     * nothing matches, the wheel stays where it is. If the match is already selected, the method
     * returns without calling setCurrentItem.
     */
    public void selectDate(int year, int month, int day) {
        int index = 0;
        for(DateObject item : dateObjects) {
            if(item.getYear() == year && item.getMonth() - 1 == month && item.getDay() == day) {
                if(wheelView.getCurrentItem() == index)
                    return;
                wheelView.setCurrentItem(index);
                break;
            }
            index++;
        }
    }
}
