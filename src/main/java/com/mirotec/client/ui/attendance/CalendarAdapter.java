/*
 * Supplies one view per day to a seven-column grid, either a single week or a six-week month
 * block, and marks each day with attendance status or with selection and dot markers. The
 * constructor moves the cursor Calendar back to a week start and steps it forward to collect the
 * dates once. Those dates stay fixed for the adapter's life, and setLeaveInfos only triggers a
 * redraw. getView rebuilds each cell from scratch. It picks the month layout (selection background
 * plus dots) or the week layout (status icon above the day number) from monthView, and gives days
 * outside currentMonth a different text colour.
 */
package com.mirotec.client.ui.attendance;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.family.LeaveGetChildLeaveInfo;
import com.mirotec.client.ui.util.DbTools;
import com.mirotec.client.ui.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {
	Resources resources;
	/**
	 * Dates in cell order, so the index equals the grid position; there are 7 in week mode and 42
	 * otherwise.
	 */
	ArrayList<Date> dates;
	private List<LeaveGetChildLeaveInfo> leaveInfos = null;
	private List<String> unreadDates = null;
	/**
	 * The caller's Calendar is kept by reference, so buildDates moves that same object and leaves
	 * it one day after the last date shown.
	 */
	private Calendar cursor = Calendar.getInstance();

	/**
	 * Defaults to the moment of construction until setSelectedDate replaces it; only its year,
	 * month and day are compared.
	 */
	private Calendar selectedDate = Calendar.getInstance(); // 选中的日期
	/**
	 * No method in this class changes it, so the green dot in month view falls on the day the
	 * adapter was created.
	 */
	private Calendar markedDate = Calendar.getInstance(); // 标记的日期
	/**
	 * Month of the week's Monday, or of the first of the month, set while buildDates runs; cells
	 * in any other month get the non_month_text colour.
	 */
	private int currentMonth = 0;
	/**
	 * Only getView reads this, so it can be assigned after buildDates, which depends on weekMode
	 * alone.
	 */
	private boolean monthView;
	private boolean weekMode = false;
	private Activity activity;
	
	/**
	 * @param activity
	 * @param cursor date the shown range is built around
	 * @param isMonth
	 * @param weekdayMode true to show a single week, false for a six-week grid
	 */
	public CalendarAdapter(Activity activity, Calendar cursor,
			boolean isMonth, boolean weekdayMode) {
		this.cursor = cursor;
		this.activity = activity;
		resources = this.activity.getResources();
		weekMode = weekdayMode;
		// buildDates reads weekMode and cursor, so both must be assigned before this call.
		dates = buildDates();
		monthView = isMonth;
	}

	public void setSelectedDate(Calendar calendar) {
		selectedDate = calendar;
	}

	/**
	 * Moves the cursor to the day before this week's Monday and records its month.
	 */
	private void rewindToWeekStart() {
		// After this the cursor sits on a Monday in its current week; buildDates adds the day
		// before it first, so a week row runs Sunday through Saturday.
		cursor.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		currentMonth = cursor.get(Calendar.MONTH);
		// When that Monday is the first day of its year, the step back goes to the last day of the
		// previous year, found with getActualMaximum so a leap year gives 366.
		if (cursor.getActualMinimum(Calendar.DAY_OF_YEAR) == cursor
				.get(Calendar.DAY_OF_YEAR)) {
			cursor.add(Calendar.YEAR, -1);
			int maxDay = cursor.getActualMaximum(Calendar.DAY_OF_YEAR);
			cursor.set(Calendar.DAY_OF_YEAR, maxDay);
		} else {
			cursor.add(Calendar.DAY_OF_YEAR, -1);
		}
	}

	/**
	 * Moves the cursor to the day before the Monday of the week holding the
	 * first of the month, and records that month.
	 */
	private void rewindToMonthStart() {
		cursor.set(Calendar.DAY_OF_MONTH, 1);
		currentMonth = cursor.get(Calendar.MONTH);
		
		// Days from the Monday up to the 1st: Monday gives 0 through Saturday 5, and Sunday gives
		// 1 - 2 = -1, which is mapped to 6; a 1st on a Wednesday gives 4 - 2 = 2.
		int first_day = cursor.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
		if (first_day < 0)
			first_day = 6;
		// Continuing the example, 2 days back reach Monday and the next line goes one more day to
		// Sunday, so the grid starts on a Sunday; a 1st that is itself a Sunday goes back 7 days
		// and appears in the second row.
		cursor.add(Calendar.DAY_OF_WEEK, -first_day);
		cursor.add(Calendar.DAY_OF_MONTH, -1);
	}

	public void setLeaveInfos(List<LeaveGetChildLeaveInfo> info) {
			this.leaveInfos = info;
			// Only the views are redrawn; dates is not rebuilt, so the range shown stays the same.
			notifyDataSetChanged();
	}

	/**
	 * Rewinds the cursor, then copies 7 or 42 consecutive days into a new list, advancing the
	 * cursor one day after each copy.
	 */
	private ArrayList<Date> buildDates() {
		ArrayList<Date> retValue = new ArrayList<Date>();
		if (weekMode) {
			rewindToWeekStart();
			for (int i = 1; i <= 7; i++) {
				retValue.add(cursor.getTime());
				Logger.getInstance().debug("mhqDate Cal getDates getDates=" + cursor
						+ " i=" + i + " mWeekMode=" + weekMode);
				cursor.add(Calendar.DAY_OF_WEEK, 1);
			}
		} else {
			rewindToMonthStart();
			// 42 = 6 rows x 7 columns, which is enough for any month: a 31-day month whose 1st is
			// a Sunday fills cells 8 to 38.
			for (int i = 1; i <= 42; i++) {// six weeks of cells
				retValue.add(cursor.getTime());
				Logger.getInstance().debug("mhqDate Cal getDates getDates=" + cursor
						+ " i=" + i + " mWeekMode=" + weekMode);
				cursor.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return retValue;
	}

	@Override
	public int getCount() {
		return dates.size();
	}

	@Override
	public Object getItem(int position) {
		return dates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every day by a cell layout is composed of a
		// 每一天都由一个cell布局组成
		LinearLayout dayCell = new LinearLayout(activity);  
		// convertView is ignored and a new cell is built on every call. With at most 42 positions,
		// cells get ids 5000 to 5041 and labels 500 to 541, so the two ranges never overlap.
		dayCell.setId(position + 5000);

		dayCell.setGravity(Gravity.CENTER);
		dayCell.setOrientation(LinearLayout.VERTICAL);

		// Set this Cell background color
		// 设置此Cell的背景色
		dayCell.setBackgroundColor(resources.getColor(R.color.color_white));
		// Get the current date data
		// 得到当前日期数据
		Date myDate = (Date) getItem(position);
		Calendar cal = Calendar.getInstance();
		cal.setTime(myDate);

		int month = cal.get(Calendar.MONTH);

		int weekDay = cal.get(Calendar.DAY_OF_WEEK);

		// Set the cell in the date format
		// 设置此cell中日期的格式
		TextView dayOfMonthLabel = new TextView(activity);
		if (monthView) {
			dayOfMonthLabel.setGravity(Gravity.CENTER);
		} else
			dayOfMonthLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

		if (isSameDay(selectedDate.getTime(), myDate)) {
		}

		if (isSameDay(markedDate.getTime(), myDate)) {
		}

		// Week layout: a square status icon of date_image_size, right-aligned and inset by a
		// margin, placed above the day number.
		if (!monthView) {
			// according to leave information to generate the ImageView
			// 根据请假信息生成ImageView
			ImageView imageView = new ImageView(activity);
			LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.date_image_size), resources.getDimensionPixelSize(R.dimen.date_image_size));
			imageParam.gravity = Gravity.RIGHT;
			imageParam.setMargins(0, 0, resources.getDimensionPixelSize(R.dimen.handbook_history_child_photo_margin), 0);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Every entry is checked without breaking, so if several share this day the last one
			// in the list sets the icon. A status outside 0 to 2, or no match, leaves the icon
			// blank while it still takes its space.
			if (leaveInfos != null) {
				for (LeaveGetChildLeaveInfo leaveInfo : leaveInfos) {
					Log.i("mhq", leaveInfo.getLeave_date() + " date=" + new Date(leaveInfo.getLeave_date()) + " myDate=" + myDate);
					if (isSameDay(myDate, new Date(leaveInfo.getLeave_date()))) {
						// 0: absent, 1: leave, 2: attended
						switch (leaveInfo.getStatus()) {
						case 0:
							imageView.setBackgroundResource(R.drawable.date_absent);
							break;
						case 1:
							imageView.setBackgroundResource(R.drawable.date_leave);
							break;
						case 2:
							imageView.setBackgroundResource(R.drawable.date_attend);
							break;
						default:
							break;
						}
					}
				}
			}

			dayCell.addView(imageView, imageParam);
		}

		// Cell is the day of the month to show each two char
		// 每个cell中是如几号等类似的文本显示
		if (month == currentMonth)
			dayOfMonthLabel.setTextColor(resources.getColor(R.color.hub_item_content_text_color));
		else {
			dayOfMonthLabel.setTextColor(resources.getColor(R.color.non_month_text));
		}
		// getDate gives the day of the month, 1 to 31, so the label carries no month or year.
		dayOfMonthLabel.setText(String.valueOf(myDate.getDate()));

		dayOfMonthLabel.setId(position + 500);
		// The tag carries the cell's Date, so a click handler can read the day from the view
		// itself.
		dayCell.setTag(myDate);

		// Month layout: the label fills a square RelativeLayout of date_text_height, whose
		// background shows the selection and on which the dots are placed.
		if (monthView) {
			RelativeLayout background = new RelativeLayout(activity);
			LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.date_text_height), resources.getDimensionPixelSize(R.dimen.date_text_height));
			if (isSameDay(selectedDate.getTime(), myDate)) {
				background.setBackgroundResource(R.drawable.bg_btn_calendar_activated);
			} else {
				background.setBackgroundColor(resources.getColor(R.color.color_white));
			}
			// add unread mark
			boolean unread = false;
			Logger.getInstance().debug("mhqDate mUnreadMonth =" + unreadDates);
			if (unreadDates != null) {
				// Unread days match by string equality, so entries in unreadDates must use exactly
				// the common_date_format_year_month_day form for the red dot to appear.
				String currentDateStr =  DbTools.formatDate(activity, myDate, R.string.common_date_format_year_month_day);
				for (String dateStr : unreadDates) {
					if (dateStr.equals(currentDateStr)) {
						unread = true;
						Logger.getInstance().debug("mhqDate dateStr =" + dateStr + " currentDateStr =" + currentDateStr);
						break;
					}
				}
			}
			if (unread) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.recent_notice_indicator_padding), resources.getDimensionPixelSize(R.dimen.recent_notice_indicator_padding));
				ImageView newImg = new ImageView(activity);
				newImg.setBackgroundResource(R.drawable.shape_red_round);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.setMargins(0, resources.getDimensionPixelSize(R.dimen.recent_notice_indicator_padding), resources.getDimensionPixelSize(R.dimen.recent_notice_indicator_padding), 0);
				background.addView(newImg, params);
			}
			
			// add marked-date dot
			if (isSameDay(markedDate.getTime(), myDate)) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.recent_notice_indicator_padding), resources.getDimensionPixelSize(R.dimen.recent_notice_indicator_padding));
				ImageView newImg = new ImageView(activity);
				newImg.setBackgroundResource(R.drawable.shape_green_round);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.setMargins(0, 0, 0, resources.getDimensionPixelSize(R.dimen.handbook_status_padding));
				background.addView(newImg, params);
			}
			// The label is added after the dots, so it is drawn over them.
			background.addView(dayOfMonthLabel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			dayCell.addView(background, dateParams);
		} else {
			dayCell.addView(dayOfMonthLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.date_text_height)));
		}

		return dayCell;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

	}

	/*
	 * Judgment of two date is equal: <br>判断是不是同一天：
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	private Boolean isSameDay(Date date1, Date date2) {
		// Compares year, month and day of month through the Date getters, which use the default
		// time zone, so two instants on the same local day match whatever their time; a null
		// argument throws NullPointerException.
		return date1.getYear() == date2.getYear() &&
				date1.getMonth() == date2.getMonth() &&
				date1.getDate() == date2.getDate();
	}
}
