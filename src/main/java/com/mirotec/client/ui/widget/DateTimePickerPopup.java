/*
 * A full-screen popup that lets the user pick a date plus either an hour and minute or just an
 * hour, then reports the choice. Change listeners on the three pickers copy each new value into
 * the popup's fields. The OK button passes those fields to the OnDateTimeSelectedListener and
 * dismisses the popup. Only the Context constructor inflates dialog_select_time.
 * setOnConfirmListener must be called before OK is tapped, and showAtBottom attaches the view to
 * the activity's window.
 */
package com.mirotec.client.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirotec.client.family.R;

public class DateTimePickerPopup extends PopupWindow implements View.OnClickListener {
    private Context context = null;
    private View rootView = null;
    private View contentView = null;
    private DatePicker datePicker = null;
    private TimePicker timePicker = null;
    private HourPicker hourPicker = null;
    private TextView okView = null;
    private TextView cancelView = null;
    private OnDateTimeSelectedListener confirmListener = null;

    private int year;
    private int month;
    private int day;
    private int weekday;
    private int hour;
    private int minute;
    private boolean hourOnlyMode;

    /**
     * Leaves context and every view null, so showAtBottom does nothing on such an instance.
     */
    public DateTimePickerPopup() {

    }

    public DateTimePickerPopup(Context context) {
        super(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.context = context;
        initViews();
        // A fully transparent background; PopupWindow relies on having a background for outside
        // touches and the back key to dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnConfirmListener(OnDateTimeSelectedListener listener) {
        confirmListener = listener;
    }

    private void initViews() {
        rootView = View.inflate(context, R.layout.dialog_select_time, null);
        contentView = rootView.findViewById(R.id.content_view);
        datePicker = (DatePicker) rootView.findViewById(R.id.date_picker);
        timePicker = (TimePicker) rootView.findViewById(R.id.time_picker);
        hourPicker = (HourPicker) rootView.findViewById(R.id.hour_picker);
        okView = (TextView) rootView.findViewById(R.id.tv_ok);
        cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);
        // The root fills the screen, so a tap outside the dialog body lands on rootView and
        // dismisses. contentView gets a listener whose id matches no case, which consumes taps on
        // the body so they never reach rootView.
        rootView.setOnClickListener(this);
        contentView.setOnClickListener(this);
        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        datePicker.setOnChangeListener(dateChangeListener);
        timePicker.setOnChangeListener(timeChangeListener);
        hourPicker.setOnChangeListener(hourChangeListener);
    }

    /** The name AttendacnceRequestFamily uses for showAtBottom. */
    public void showIn(Activity activity) {
        showAtBottom(activity);
    }

    public void showAtBottom(Activity activity) {
        // rootView is null only for instances made with the no-argument constructor.
        if (rootView != null) {
            setContentView(rootView);
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == rootView) {
            dismiss();
            return;
        }

        switch (view.getId()) {
            case R.id.tv_ok:
                // Reports the last values the picker listeners delivered; any field that no
                // listener has set yet is still zero.
                confirmListener.onDateTimeSelected(year, month, day, weekday, hour, minute);
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setDateTime(int year, int month, int day, int hour, int minute) {
        // The hour goes to both the time picker and the hour picker, so whichever one
        // setHourOnlyMode shows holds it.
        datePicker.selectDate(year, month, day);
        timePicker.setTime(hour, minute);
        hourPicker.setSelectedTime(hour);
    }

    DatePicker.DateChangeListener dateChangeListener
            = new DatePicker.DateChangeListener() {
        @Override
        public void onDateChanged(int year, int month, int day, int dayOfWeek) {
            DateTimePickerPopup.this.year = year;
            DateTimePickerPopup.this.month = month;
            DateTimePickerPopup.this.day = day;
            weekday = dayOfWeek;
        }
    };

    TimePicker.OnTimeChangedListener timeChangeListener
            = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(int hour, int minute) {
            DateTimePickerPopup.this.hour = hour;
            DateTimePickerPopup.this.minute = minute;
        }
    };

    /**
     * In hour-only mode this listener updates hour and leaves minute at its last reported value.
     */
    HourPicker.OnHourChangeListener hourChangeListener = new HourPicker.OnHourChangeListener() {
        @Override
        public void onHourChanged(int hour) {
            DateTimePickerPopup.this.hour = hour;
        }
    };

    public interface OnDateTimeSelectedListener {
        public void onDateTimeSelected(int year, int month, int day, int weekday,
                                       int hour, int minute);
    }

    /**
     * Only visibility changes here. Both pickers stay wired, so the hour field takes whichever
     * picker reported last.
     */
    public void setHourOnlyMode(boolean hourOnlyMode) {
        this.hourOnlyMode = hourOnlyMode;
        if (this.hourOnlyMode) {
            timePicker.setVisibility(View.GONE);
            hourPicker.setVisibility(View.VISIBLE);
        } else {
            timePicker.setVisibility(View.VISIBLE);
            hourPicker.setVisibility(View.GONE);
        }
    }
}
