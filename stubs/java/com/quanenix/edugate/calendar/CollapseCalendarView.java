// Replacement for the relocated edugate calendar view: a week or month of days (toggled by the title), prev/next, day selection, and marked unread and leave days (yyyy-MM-dd).
package com.quanenix.edugate.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenix.edugate.calendar.manager.CalendarManager;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

public class CollapseCalendarView extends LinearLayout {

    public interface OnDateSelect {
        void onDateSelected(LocalDate date);

        void onPrevClick(String from, String to);

        void onNextClick(String from, String to);
    }

    private static final String PATTERN = "yyyy-MM-dd";
    private static final String[] WEEK_DAYS = {"一", "二", "三", "四", "五", "六", "日"};
    private CalendarManager manager;
    private OnDateSelect listener;
    private List<String> unread = new ArrayList<String>();
    private List<String> leave = new ArrayList<String>();
    private final TextView title;
    private final TextView prev;
    private final TextView next;
    private final LinearLayout days;

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        prev = cell("<");
        title = cell("");
        next = cell(">");
        header.addView(prev, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header);
        LinearLayout names = new LinearLayout(context);
        for (String d : WEEK_DAYS) names.addView(cell(d), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(names);
        days = new LinearLayout(context);
        days.setOrientation(VERTICAL);
        addView(days);
        prev.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (manager != null && manager.prev()) {
                    populate();
                    if (listener != null) listener.onPrevClick(from(), to());
                }
            }
        });
        next.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (manager != null && manager.next()) {
                    populate();
                    if (listener != null) listener.onNextClick(from(), to());
                }
            }
        });
        title.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (manager != null) {
                    manager.toggleView();
                    populate();
                }
            }
        });
    }

    private TextView cell(String text) {
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, 12, 0, 12);
        t.setText(text);
        return t;
    }

    private String from() {
        return manager.getUnit().getFromDay().toString(PATTERN);
    }

    private String to() {
        return manager.getUnit().getToDay().toString(PATTERN);
    }

    public void init(CalendarManager manager) {
        this.manager = manager;
        populate();
    }

    public CalendarManager getManager() {
        return manager;
    }

    public void setListener(OnDateSelect listener) {
        this.listener = listener;
    }

    public void setMonthUnread(List<String> days) {
        unread = days == null ? new ArrayList<String>() : days;
        populate();
    }

    public void setMonthLeave(List<String> days) {
        leave = days == null ? new ArrayList<String>() : days;
        populate();
    }

    /** Rebuilds the title and the rows of days of the shown unit. */
    private void populate() {
        if (manager == null) return;
        LocalDate from = manager.getUnit().getFromDay();
        LocalDate to = manager.getUnit().getToDay();
        title.setText(manager.getDisplayMode() == CalendarManager.DisplayMode.WEEK ? from.toString(PATTERN) + " ~ " + to.toString("MM-dd") : from.toString("yyyy-MM"));
        prev.setEnabled(manager.hasPrev());
        next.setEnabled(manager.hasNext());
        days.removeAllViews();
        LocalDate day = from.withDayOfWeek(DateTimeConstants.MONDAY);
        while (!day.isAfter(to)) {
            LinearLayout row = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++, day = day.plusDays(1)) {
                final LocalDate d = day;
                TextView t = cell(d.isBefore(from) || d.isAfter(to) ? "" : String.valueOf(d.getDayOfMonth()));
                String key = d.toString(PATTERN);
                boolean selected = d.equals(manager.getSelectedDay());
                t.setTextColor(!manager.isInRange(d) ? Color.LTGRAY : leave.contains(key) ? Color.rgb(0xF5, 0x9A, 0x23) : unread.contains(key) ? Color.RED : Color.DKGRAY);
                if (selected) t.setBackgroundColor(Color.rgb(0xCC, 0xE5, 0xFF));
                t.setTag(key);
                if (t.getText().length() > 0 && manager.isInRange(d)) {
                    t.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (manager.selectDay(d)) {
                                populate();
                                if (listener != null) listener.onDateSelected(d);
                            }
                        }
                    });
                }
                row.addView(t, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            days.addView(row);
        }
    }
}
