/*
 * Shows one settings row per entry of the settings_list_titles string array, with switch states
 * read from a SettingsInfo and the cache size set through setCacheSize. The last title is treated
 * as the cache row, and every other row gets a check box whose state comes from valueAt. Row 6
 * also reveals the do-not-disturb times when that switch is on. Taps on those times go to the
 * context if it is a click listener.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.SettingsInfo;

import java.util.Locale;

/**
 * The personal settings list, one row per PersonalSettingsActivity.SETTING_IDS entry: a check box
 * for the seven switches (the do-not-disturb row also shows its start and end times, which the
 * activity edits) and the cache size on the last row.
 */
public class SettingsAdapter extends BaseContextAdapter {

	private SettingsInfo settingsInfo;
	/**
	 * Shown with one decimal, and stays 0 until setCacheSize is called.
	 */
	private double cacheSize = 0;
	private final String[] titles;

	public SettingsAdapter(Context context, SettingsInfo settingsInfo) {
		super(context);
		this.settingsInfo = settingsInfo;
		this.titles = context.getResources().getStringArray(R.array.settings_list_titles);
	}

	public void setSettingsInfo(SettingsInfo settingsInfo) {
		this.settingsInfo = settingsInfo;
	}

	/** In megabytes. */
	public void setCacheSize(double cacheSize) {
		this.cacheSize = cacheSize;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	/**
	 * Maps a row position to its switch value, and any position past 5 falls to the do-not-disturb
	 * value. getView never calls it for the cache row.
	 */
	private int valueAt(int position) {
		switch (position) {
		case 0: return settingsInfo.getIs_ear_mode();
		case 1: return settingsInfo.getIsOnlyWifi();
		case 2: return settingsInfo.getIsSaveData();
		case 3: return settingsInfo.getIsSoundRemind();
		case 4: return settingsInfo.getIsVibrateRemind();
		case 5: return settingsInfo.getIsNotificationIcon();
		default: return settingsInfo.getIsDND();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.personal_setting_list_item, parent, false);
		((TextView) convertView.findViewById(R.id.personal_setting_list_title)).setText(titles[position]);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.personal_setting_list_check_box);
		TextView value = (TextView) convertView.findViewById(R.id.personal_setting_list_value);
		boolean isCache = position == titles.length - 1;
		check.setVisibility(isCache ? View.GONE : View.VISIBLE);
		// A null SettingsInfo leaves every switch unchecked. Only the value 1 counts as on, so 0
		// or any other number shows unchecked.
		check.setChecked(!isCache && settingsInfo != null && valueAt(position) == 1);
		// Locale.ENGLISH keeps the decimal point a dot whatever the device language, so 12.345
		// shows as 12.3 MB. Switch rows get an empty value so a recycled cache row loses its text.
		value.setText(isCache ? String.format(Locale.ENGLISH, "%.1f MB", cacheSize) : "");
		View times = convertView.findViewById(R.id.personal_setting_dnd_times);
		boolean dnd = position == 6 && settingsInfo != null && settingsInfo.getIsDND() == 1;
		times.setVisibility(dnd ? View.VISIBLE : View.GONE);
		if (dnd) {
			TextView start = (TextView) convertView.findViewById(R.id.personal_setting_start_time);
			TextView end = (TextView) convertView.findViewById(R.id.personal_setting_end_time);
			start.setText(settingsInfo.getDNDStartTime());
			end.setText(settingsInfo.getDNDEndTime());
			if (context instanceof View.OnClickListener) {
				start.setOnClickListener((View.OnClickListener) context);
				end.setOnClickListener((View.OnClickListener) context);
			}
		}
		return convertView;
	}
}
