/*
 * Binds one row per growth record for a class list, each showing a student photo and name plus
 * mood, stool, temperature, water, sleep and comment controls, and then a final row that holds
 * only a send button. Rows read records by list position and find the matching student through the
 * index map. So setStudentIndexMap and setRecords must supply data whose positions line up with
 * the student list before the list is drawn. Taps and seek bar drags write straight into the
 * RecordsInfo objects, and notifyDataSetChanged then redraws each row from the edited record.
 * setSelectedPosition marks one row as already sent.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.teacher.RecordsInfo;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.ui.operation.ShareGrowBookActivity;
import com.mirotec.client.ui.widget.EditDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class GrowBookAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<StudentInfo> students;
	private ArrayList<RecordsInfo> records;
	/**
	 * Maps a record's student id to that student's index in students. It is null until
	 * setStudentIndexMap is called, and getView needs it for every row except the last.
	 */
	private HashMap<Integer,Integer> studentIndexMap;
	private DisplayImageOptions imageOptions;
	/**
	 * Position of the row whose sent label is shown. The default of -1 matches no row, so no label
	 * shows until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public GrowBookAdapter(Context context,
			ArrayList<StudentInfo> studentInfoList,
			ArrayList<RecordsInfo> recordsInfos) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.students = studentInfoList;
		this.records = recordsInfos;
		imageOptions = new DisplayImageOptions.Builder()
				// Resource ID of drawable resource which will be
				// displayed before downloading of image begins.
				.showImageOnLoading(R.drawable.headbg)
				// Resource ID of drawable resource which will be
				// displayed if an empty URI (null or empty string) is passed.
				.showImageForEmptyUri(R.drawable.headbg)
				// Resource ID of drawable resource which will be
				// displayed if image loading fails.
				.showImageOnFail(R.drawable.headbg)
				// Enable/disable memory cache
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();
	}

	/**
	 * The extra item is the send row after the last student, so two students give a count of 3,
	 * with the send button at position 2.
	 */
	public int getCount() {
		return students.size() + 1;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Rows are recycled, so each branch sets the visibility of the container, the send button and
	 * the sent label itself instead of relying on the inflated defaults.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		StudentViewHolder holder;
		if (convertView == null) {
			holder = new StudentViewHolder();
			// add a list item from file
			convertView = inflater.inflate(R.layout.grow_book_item, parent,
					false);

			holder.studentPhoto = (ImageView) convertView
					.findViewById(R.id.grow_book_student_photo);

			holder.nameText = (TextView) convertView
					.findViewById(R.id.grow_book_student_name);

			holder.sentText = (TextView) convertView
					.findViewById(R.id.grow_book_students_have_been_sent);

			holder.modeButton = (ImageButton) convertView
					.findViewById(R.id.grow_book_student_mode);

			holder.defecateButton = (ImageButton) convertView
					.findViewById(R.id.grow_book_student_defecate);

			holder.temperatureButton = (ImageButton) convertView
					.findViewById(R.id.grow_book_student_temperature);

			holder.waterSeekBar = (SeekBar) convertView
					.findViewById(R.id.student_water_progress);

			holder.sleepSeekBar = (SeekBar) convertView
					.findViewById(R.id.grow_book_student_sleep_progress);

			holder.commentEdit = (EditText) convertView
					.findViewById(R.id.grow_book_student_comment);

			holder.waterAmountText = (TextView) convertView
					.findViewById(R.id.student_water_amount);

            holder.sleepAmountText = (TextView) convertView
                    .findViewById(R.id.grow_book_student_sleep_amount);

            holder.sendButton = (Button) convertView
                    .findViewById(R.id.grow_book_action_send);

			holder.container = (LinearLayout) convertView
					.findViewById(R.id.grow_book_container);

			convertView.setTag(holder);
		} else {
			holder = (StudentViewHolder) convertView.getTag();
		}

		// The last position shows only the send button and never reads records, so it still binds
		// when both lists are empty.
		if (position == (getCount() - 1)) {
			// 最后一栏发表栏
			holder.sentText.setVisibility(View.GONE);
			holder.container.setVisibility(View.GONE);
			holder.sendButton.setVisibility(View.VISIBLE);
			holder.sendButton.setOnClickListener(new StudentClickListener(
					position));
		} else {
			holder.container.setVisibility(View.VISIBLE);
			holder.sendButton.setVisibility(View.GONE);

            RecordsInfo record = records.get(position);

            // Every record's student id must be a key in the index map, because a missing key
            // yields null, which cannot be unboxed to a list index.
            StudentInfo student = students.get(studentIndexMap.get(record.getStudent_id()));

			// 设置并绑定值
			ImageLoader.getInstance().displayImage(student.getStudentLogo(),
                    holder.studentPhoto, imageOptions, null);
			holder.nameText.setText(student.getStudentName());

			// New listeners capture this row's position on each bind, so a recycled view always
			// edits the record it currently shows.
			holder.modeButton.setOnClickListener(new StudentClickListener(
					position));
			holder.defecateButton.setOnClickListener(new StudentClickListener(
					position));
			holder.temperatureButton.setOnClickListener(new StudentClickListener(
					position));
			holder.waterSeekBar
					.setOnSeekBarChangeListener(new StudentSeekBarListener(
							position));
			holder.sleepSeekBar
					.setOnSeekBarChangeListener(new StudentSeekBarListener(
							position));
			holder.commentEdit.setOnClickListener(new StudentClickListener(
					position));

			// 标记已发布的学生
			if (position == selectedPosition) {
				holder.sentText.setVisibility(View.VISIBLE);
            } else {
				holder.sentText.setVisibility(View.GONE);
			}

			// UI设置
			// 心情
			if (record.getMood().equals(getResString(R.string.mood_happy))) {
				// Mood and temperature are compared with localized resource strings, so records
				// must hold exactly those texts. A mood or temperature that matches none of them,
				// or a stool count outside 0 to 2, leaves the icon the recycled button showed
				// before.
				holder.modeButton
						.setImageResource(R.drawable.icon_child_mood_happy);
			} else if (record.getMood().equals(getResString(R.string.mood_normal))) {
				holder.modeButton
						.setImageResource(R.drawable.expression_simple);
            } else if (record.getMood().equals(getResString(R.string.mood_unhappy))) {
                holder.modeButton
                        .setImageResource(R.drawable.icon_child_mood_cry);
			}
			// 排便
            switch (record.getStool_num()) {
			case 0:
				holder.defecateButton
						.setImageResource(R.drawable.icon_child_stool_none);
				break;
			case 1:
				holder.defecateButton
						.setImageResource(R.drawable.icon_child_stool_once);
				break;
			case 2:
				holder.defecateButton
						.setImageResource(R.drawable.icon_child_stool_twice);
				break;
			default:
				break;
			}
			// 体温
            if (record.getTemperature().equals(
					getResString(R.string.temperature_normal))) {
                holder.temperatureButton
						.setImageResource(R.drawable.icon_child_temperature_normal);
            } else if (record.getTemperature().equals(
					getResString(R.string.temperature_high))) {
                holder.temperatureButton
						.setImageResource(R.drawable.icon_child_temperature_fever);
			}
			// 留言
            if (record.getWords() != null && !record.getWords().isEmpty()) {
                holder.commentEdit.setText(record.getWords());
			} else {
				holder.commentEdit.setText(null);
			}
			// 饮水量和睡觉时间
            holder.waterSeekBar.setProgress(record.getWater());
            holder.sleepSeekBar.setProgress(record.getSleep() * 2);
            holder.waterAmountText.setText(record.getWater()
					+ context.getResources().getString(R.string.unit_bottle));
			holder.sleepAmountText.setText(holder.sleepSeekBar.getProgress()
					* 0.5 + context.getResources().getString(R.string.unit_hour));
		}
		return convertView;
	}

	/**
	 * Routes taps on a row's controls by view id. The same class serves the send button, where the
	 * captured position is the final row.
	 */
	private class StudentClickListener implements View.OnClickListener {
		private final int position;

		public StudentClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.grow_book_student_mode:
				toggleMood(position);
				break;
			case R.id.grow_book_student_defecate:
				toggleStool(position);
				break;
			case R.id.grow_book_student_temperature:
				toggleTemperature(position);
				break;
			// Opens the comment editor with this row's index and its current words.
			case R.id.grow_book_student_comment:
				EditDialog.start(context, 1, position,
						records.get(position).getWords());
				break;
			// The adapter's context must be a ShareGrowBookActivity, or the cast below throws.
			case R.id.grow_book_action_send:
				((ShareGrowBookActivity) context).sendGrowBook();
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Cycles happy → normal → unhappy → happy. A mood matching none of the three stays as it is,
	 * and the list is redrawn either way.
	 */
	private void toggleMood(int position) {
		RecordsInfo record = records.get(position);
        if (record.getMood().equals(getResString(R.string.mood_happy))) {
			record.setMood(getResString(R.string.mood_normal));
        } else if (record.getMood().equals(getResString(R.string.mood_normal))) {
            record.setMood(getResString(R.string.mood_unhappy));
        } else if (record.getMood().equals(getResString(R.string.mood_unhappy))) {
            record.setMood(getResString(R.string.mood_happy));
        }
		notifyDataSetChanged();
	}

	/**
	 * Cycles the stool count 0 → 1 → 2 → 0 and leaves any other value untouched.
	 */
	private void toggleStool(int position) {
		RecordsInfo record = records.get(position);
        switch (record.getStool_num()) {
            case 0:
                record.setStool_num(1);
                break;
            case 1:
                record.setStool_num(2);
                break;
            case 2:
                record.setStool_num(0);
                break;
            default:
                break;
        }
		notifyDataSetChanged();
	}

	/**
	 * Flips between the normal and high temperature strings and keeps any other value.
	 */
	private void toggleTemperature(int position) {
		RecordsInfo record = records.get(position);
        if (record.getTemperature().equals(
				getResString(R.string.temperature_normal))) {
            record.setTemperature(getResString(R.string.temperature_high));
        } else if (record.getTemperature().equals(
				getResString(R.string.temperature_high))) {
            record.setTemperature(getResString(R.string.temperature_normal));
		}
		notifyDataSetChanged();
	}

	private class StudentSeekBarListener implements SeekBar.OnSeekBarChangeListener {

		private final int position;

		public StudentSeekBarListener(int position) {
			this.position = position;
		}

		/**
		 * fromUser is not checked, so this also runs when getView sets progress in code. Only the
		 * record changes here. The list is redrawn on release in onStopTrackingTouch, so rows are
		 * not rebuilt during a drag.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			switch (seekBar.getId()) {
            case R.id.student_water_progress:
                setWater(position, progress);
                break;
            case R.id.grow_book_student_sleep_progress:
                setSleep(position, progress);
                break;
            default:
                break;
            }
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			notifyDataSetChanged();
		}
	}

	private void setWater(int position, int progress) {

		RecordsInfo record = records.get(position);
		record.setWater(progress);

	}

	/**
	 * Converts half-hour progress to whole hours by truncation: progress 6 stores 3, and progress
	 * 5 stores 2 because 2.5 is cut to 2.
	 */
	private void setSleep(int position, int progress) {
		RecordsInfo record = records.get(position);
		record.setSleep((int) (progress * 0.5));
	}

	// 记录已经点评的学生
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	private class StudentViewHolder {
		public ImageView studentPhoto;
		public TextView nameText;
		public TextView sentText;
		public ImageButton modeButton;
		public ImageButton defecateButton;
		public ImageButton temperatureButton;
		public SeekBar waterSeekBar;
		public TextView waterAmountText;
		public SeekBar sleepSeekBar;
		public TextView sleepAmountText;
		public EditText commentEdit;
		public Button sendButton;
		public LinearLayout container;
	}

	private String getResString(int id) {
		return context.getResources().getString(id);
	}

	/**
	 * Replaces the record list without notifying, so call notifyDataSetChanged afterwards to
	 * rebind the rows.
	 */
	public void setRecords(ArrayList<RecordsInfo> records) {
		this.records = records;
	}

	public void setStudentIndexMap(HashMap<Integer, Integer> studentIndexMap) {
		this.studentIndexMap = studentIndexMap;
	}
}
