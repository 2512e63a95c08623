/*
 * Single cyclic wheel for choosing an hour, with three rows visible. It holds a list of 24 entries
 * that starts at the hour of day current at construction. A wheel index maps to an entry's
 * getHour. A registered OnHourChangeListener is told the hour as soon as it is set and again on
 * each wheel change.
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

public class HourPicker extends LinearLayout {

    private WheelView wheelView;
    private OnHourChangeListener onChangeListener;
    private ArrayList<DateObject> hours;
    private DateObject hourItem;
    /**
     * Read once at construction for the starting hour and later written by the wheel listener.
     * getHourOfDay does not read it.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Right margin of the wheel, in raw pixels.
     */
    private final int rightMargin = 15;

    public HourPicker(Context context) {
        super(context);
        initWheel(context);
    }

    public HourPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWheel(context);
    }

    private void initWheel(Context context) {
        // Entry k is built from i + k, so the entry at wheel index 0 is the hour current at
        // construction.
        int i = calendar.get(Calendar.HOUR_OF_DAY);
        hours = new ArrayList<DateObject>();
        for (int index = 0; index < 24; index++) {
            hourItem = new DateObject(i + index);
            hours.add(hourItem);
        }

        wheelView = new WheelView(context);
        int wheelWidth = getResources().getDimensionPixelSize(R.dimen.hour_picker_witdh);
        LayoutParams params = new LayoutParams(wheelWidth, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, rightMargin, 0);
        wheelView.setLayoutParams(params);
        wheelView.setAdapter(new StringWheelAdapter(hours, 24));
        wheelView.setVisibleItems(3);
        wheelView.setCyclic(true);
        wheelView.addChangingListener(changeListener);

        addView(wheelView);
    }

    /**
     * Calls the new listener at once with the current hour, so the receiver starts in sync with
     * the wheel.
     */
    public void setOnChangeListener(OnHourChangeListener listener) {
        this.onChangeListener = listener;
        notifyListener();
    }

    private void notifyListener() {
        if (onChangeListener != null) {
            onChangeListener.onHourChanged(getHourOfDay());
        }
    }

    /**
     * Looks up the entry under the wheel's current index.
     */
    public int getHourOfDay() {
        return hours.get(wheelView.getCurrentItem()).getHour();
    }

    public interface OnHourChangeListener {
        public void onHourChanged(int hour);
    }

    private OnWheelChangedListener changeListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(com.quanenix.kankan.wheel.widget.WheelView wheel, int oldValue, int newValue) {
            // newValue is the wheel index, and it is written directly as HOUR_OF_DAY.
            calendar.set(Calendar.HOUR_OF_DAY, newValue);
            notifyListener();
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Scans for the first entry whose hour equals selectedHour and moves the wheel there. Nothing
     * changes when no entry matches, or when the matching entry is already the current item.
     */
    public void setSelectedTime(int selectedHour) {
        int currentIndex = 0;
        for (DateObject hour : hours) {
            if (hour.getHour() == selectedHour && this.wheelView.getCurrentItem() != currentIndex) {
                this.wheelView.setCurrentItem(currentIndex);
                break;
            }
            ++currentIndex;
        }
    }
}
