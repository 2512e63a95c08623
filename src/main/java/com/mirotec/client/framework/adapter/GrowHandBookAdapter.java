/*
 * Renders a history list of daily growth entries, one per ContentInfo, each showing a day label, a
 * comment, a teacher line, a time, and icons for mood, stool, temperature, water and sleep. The
 * values travel in generic ContentInfo fields: type holds the day number, count the month, icon
 * the comment text, title the teacher name, extra a time string, content the mood, status the
 * stool count, time the temperature, and position and rating the water and sleep flags. When
 * setCurrentDay has given a nonzero day, recent entries get relative labels instead of a number.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.widget.ContentInfo;

import java.util.ArrayList;

public class GrowHandBookAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<ContentInfo> items;
	/**
	 * Day number used for relative labels. The default of 0 turns them off, and every row then
	 * shows its numeric day and month.
	 */
	private int currentDay = 0;

	public GrowHandBookAdapter(Context context, ArrayList<ContentInfo> histOrder) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = histOrder;
	}
	
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return getEntry(position);
	}

	public ContentInfo getEntry(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		GrowHandBookViewHolder holder;
		if (convertView == null) {
			holder = new GrowHandBookViewHolder();
			//add a list item from file
			convertView = inflater.inflate(R.layout.grow_hand_book_list_item,
					parent, false);
			holder.dayText = (TextView) convertView
					.findViewById(R.id.grow_handbook_list_item_date);
			// Saves the inflated text colours so a recycled row can drop the highlight colour set
			// for today's entry.
			holder.dayColors = holder.dayText.getTextColors();

            holder.monthText = (TextView) convertView
                    .findViewById(R.id.grow_handbook_list_item_month);

			holder.moodIcon = (ImageView) convertView
					.findViewById(R.id.grow_handbook_student_mode);

            holder.stoolIcon = (ImageView) convertView
                    .findViewById(R.id.grow_handbook_student_defecate);

            holder.temperatureIcon = (ImageView) convertView
                    .findViewById(R.id.grow_handbook_student_temperature);

            holder.waterIcon = (ImageView) convertView
                    .findViewById(R.id.grow_handbook_water_sum);

            holder.sleepIcon = (ImageView) convertView
                    .findViewById(R.id.grow_handbook_sleep_sum);

            holder.commentText = (TextView) convertView
					.findViewById(R.id.grow_handbook_list_comment);

            holder.nameText = (TextView) convertView
					.findViewById(R.id.grow_handbook_list_name);

            holder.timeText = (TextView) convertView
					.findViewById(R.id.grow_handbook_list_time);
			convertView.setTag(holder);
		} else {
			holder = (GrowHandBookViewHolder) convertView.getTag();
		}

		// The icon, extra, content and time strings must not be null, since isEmpty, split and
		// equals are called on them below.
		ContentInfo entry = getEntry(position);

        // Resets to the layout defaults first, since a recycled view may still carry the padding,
        // colour or hidden month of a relative label.
        holder.monthText.setVisibility(View.VISIBLE);
        holder.dayText.setPadding(0, 0, 0, 0);
        holder.dayText.setTextColor(holder.dayColors);
        // 日期，如果是今天，显示“今天”，昨天显示“昨天”
        if (currentDay!=0) {
            String day_text = "";
            boolean is_month_text = false;
            boolean is_daystr = true;
            // With a current day of 15, an entry for day 15 shows today in the highlight colour,
            // 14 shows yesterday, 13 the day before, and 12 through 9 the entry name. Any other
            // difference, such as a later day or day 28 of an earlier month (15 − 28 = −13), falls
            // through to the numeric day and month.
            switch(currentDay - entry.getType()) {
                case 0:
                    is_month_text = true;
                    is_daystr = true;
                    day_text = getResString(R.string.day_today);
                    break;
                case 1:
                    day_text = getResString(R.string.day_yesterday);
                    break;
                case 2:
                    day_text = getResString(R.string.day_before_yesterday);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    day_text = entry.getName();
                    break;
                default:
                    is_daystr = false;
                    break;
            }

            if (is_daystr){
                // Relative labels get extra top padding. The month is hidden with INVISIBLE rather
                // than GONE, so it still takes up its space.
                holder.dayText.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.grow_book_day_padding), 0, 0);
                if (is_month_text) {
                    holder.dayText.setTextColor(0xFF02C994);
                }
                holder.dayText.setText(day_text);
                // 不显示月份
                holder.monthText.setVisibility(View.INVISIBLE);
            }
            else {
                holder.dayText.setText(entry.getType() + "");
                // "日期转化"
                holder.monthText.setText(entry.getCount() + getResString(R.string.date_month));
            }
		}
		else {
			holder.dayText.setText(entry.getType() + "");
			// "日期转化"
			holder.monthText.setText(entry.getCount() + getResString(R.string.date_month));
		}

		//点评文字
		if (!entry.getIcon().isEmpty()) {
			holder.commentText.setVisibility(View.VISIBLE);
			holder.commentText.setText(entry.getIcon());
		} else {
			holder.commentText.setVisibility(View.GONE);
		}
		//老师名字
		holder.nameText.setText(getResString(R.string.handbook_from)
				+ entry.getTitle() + getResString(R.string.teachr));
		//点评时间
		String timeText = entry.getExtra();
		// Shows only the second space-separated token of the time string, so "A B" shows "B". A
		// string with no space is shown whole.
		String[] times = timeText.split(" ");
		if (times.length>=2) {
			holder.timeText.setText(times[1]);
		} else {
			holder.timeText.setText(timeText);
		}

		//设置心情图标
		if (entry.getContent().equals(getResString(R.string.mood_happy))) {
			// An unmatched mood or temperature string, or a stool count outside 0 to 2, leaves the
			// icon from the recycled view in place.
			holder.moodIcon.setImageResource(R.drawable.icon_child_mood_happy);
		} else if (entry.getContent().equals(getResString(R.string.mood_normal))) {
			holder.moodIcon
					.setImageResource(R.drawable.icon_child_mood_normal);
        } else if (entry.getContent().equals(getResString(R.string.mood_unhappy))) {
			holder.moodIcon.setImageResource(R.drawable.icon_child_mood_cry);
		}
		// 排便
        switch (entry.getStatus()) {
		case 0:
			holder.stoolIcon
					.setImageResource(R.drawable.icon_child_stool_none);
			break;
		case 1:
			holder.stoolIcon
					.setImageResource(R.drawable.icon_child_stool_once);
			break;
		case 2:
			holder.stoolIcon
					.setImageResource(R.drawable.icon_child_stool_twice);
			break;
		default:
			break;
		}
		//体温
		if (entry.getTime().equals(getResString(R.string.temperature_normal))) {
			holder.temperatureIcon
					.setImageResource(R.drawable.icon_child_temperature_normal);
		} else if (entry.getTime()
				.equals(getResString(R.string.temperature_high))) {
			holder.temperatureIcon
					.setImageResource(R.drawable.icon_child_temperature_fever);
		}

		//饮水量
		if (entry.getPosition() == 0){
			// Water and sleep are flags: 0 shows the normal icon and any other value shows the
			// abnormal one.
			holder.waterIcon
					.setImageResource(R.drawable.icon_child_drink_normal);
		} else {
			holder.waterIcon
					.setImageResource(R.drawable.icon_child_drink_abnormal);
		}
		
		//睡眠时间
		if (entry.getRating() == 0){
			holder.sleepIcon
					.setImageResource(R.drawable.icon_child_sleep_normal);
		} else {
			holder.sleepIcon
					.setImageResource(R.drawable.icon_child_sleep_abnormal);
		}

		return convertView;
	}

	// Grow Hand Book
	private static class GrowHandBookViewHolder {
		public TextView dayText;
		public ColorStateList dayColors;
		public TextView monthText;
		public ImageView moodIcon;
		public ImageView stoolIcon;
		public ImageView temperatureIcon;
		public ImageView waterIcon;
		public ImageView sleepIcon;
		public TextView commentText;
		public TextView nameText;
		public TextView timeText;
	}

	private String getResString(int id) {
		return context.getResources().getString(id);
	}

	/**
	 * Neither setItems nor replaceItems notifies the list, so the caller must call
	 * notifyDataSetChanged after swapping data.
	 */
	public void setItems(ArrayList<ContentInfo> items) {
		this.items = items;
	}

    public void setCurrentDay(int currentDay){
        this.currentDay = currentDay;
    }

	public void replaceItems(ArrayList<ContentInfo> items) {
		this.items = items;
	}
}
