/*
 * Shows one class's handbook records for a single day, with prev and next buttons that move the
 * day in 24-hour steps and never go past the moment the screen opened. onCreate reads the intent,
 * sets the title and the starting dates, then builds the views, and each step needs the one before
 * it. A date change sends a request that registers this activity for callback code 1039.
 * onRecordLoaded then rebuilds the list from the local database, so rows cached for the day show
 * at once and are rebuilt when the callback fires. getDataFromDB turns each stored record into a
 * HandbookEntry, mapping its strings and counts to the small codes the adapter shows.
 */
package com.mirotec.client.ui.handbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.HandbookHistoryAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.RecordData;
import com.mirotec.client.framework.object.teacher.GrowBookInfo;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.util.DbTools;
import com.mirotec.client.ui.util.Logger;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

public class HandbookHistory extends NetworkCallbackActivity {

	/**
	 * Stays -1 when the intent has no "class_id" extra, and that value is then used in both the
	 * database query and the request.
	 */
	private int classId = -1;
	private String className = "";
	
	/**
	 * Both are epoch milliseconds. today is fixed once in onRefreshView and is the upper limit for
	 * the next button.
	 */
	private long currentDate = 0L;
	private long today = 0L;
	
	private TextView dateText = null;
	private ImageButton prevButton = null;
	private ImageButton nextButton = null;
	private PullToRefreshListView listView = null;
	private HandbookHistoryAdapter adapter = null;
	private ArrayList<HandbookEntry> items = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: onLoadData titles the screen with className from the intent, and
        // onInitData builds the adapter over items and queries by currentDate, both set in
        // onRefreshView.
        onHandleIntent(getIntent());
        onLoadData();
        onRefreshView();
        onInitData();
    }

	@Override
	public void onHandleIntent(Intent intent) {
		if (intent != null) {
			classId = intent.getIntExtra("class_id", -1);
			className = intent.getStringExtra("class_name");
		}
	}

	@Override
	public void onLoadData() {
		setMode(4);
		setTitle(className);
	}

	@Override
	public void onRefreshView() {
		// Starting at today matches the next button starting disabled in onInitData.
		today = currentDate = new Date().getTime();
		items = new ArrayList<HandbookEntry>();
	}
	
	@Override
	public void onInitData() {
		setContentView(R.layout.activity_handbook_history);
		
		setRightEnabled(false);
		
        dateText = (TextView)findViewById(R.id.handbook_history_date_text);
        dateText.setText(DbTools.currentDateString(this));
        
        prevButton = (ImageButton)findViewById(R.id.handbook_history_date_prev);
        prevButton.setBackgroundResource(R.drawable.icon_date_chage_left);
        prevButton.setEnabled(true);
        prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// one day back
				currentDate = currentDate - 86400000L;
				Logger.getInstance().warn("HandbookHistory prev mCurrentSeconds=" + currentDate + " " + new Date(currentDate));
				dateText.setText(DbTools.formatDate(HandbookHistory.this, new Date(currentDate), R.string.handbook_date_format));
				
				// Any step back leaves a later day to return to, so next is turned on again.
				if (!nextButton.isEnabled()) {
					nextButton.setBackgroundResource(R.drawable.icon_date_chage_right);
					nextButton.setEnabled(true);
				}
				
				getDataFromNetwork();
			}
		});
        
        nextButton = (ImageButton)findViewById(R.id.handbook_history_date_next);
        nextButton.setBackgroundResource(R.drawable.icon_date_chage_right_disable);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// one day forward, never past today
				currentDate = currentDate + 86400000L;
				// Steps are whole days counted from today, so going forward from today - 86400000
				// lands exactly on today. The equality checks below rely on that, and the clamp
				// keeps the value from passing today.
				if (currentDate > today) {
					currentDate = today;
				}
				Logger.getInstance().warn("HandbookHistory next mCurrentSeconds=" + currentDate + " " + new Date(currentDate));
				if (currentDate == today) {
					dateText.setText(DbTools.currentDateString(HandbookHistory.this));
				} else {
					dateText.setText(DbTools.formatDate(HandbookHistory.this, new Date(currentDate), R.string.handbook_date_format));
				}
				
				// Back at today, the upper limit, so forward stepping is turned off.
				if (nextButton.isEnabled() && currentDate == today) {
					nextButton.setBackgroundResource(R.drawable.icon_date_chage_right_disable);
					nextButton.setEnabled(false);
				}
				
				getDataFromNetwork();
			}
		});
        
        listView = (PullToRefreshListView)findViewById(R.id.handbook_history_list);
		listView.getLoadingLayoutProxy().setPullLabel(getString(R.string.handbook_choose_pull_label));
		listView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.handbook_choose_release_label));
		listView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.handbook_choose_refreshing_label));
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.handbook_choose_last_label));
	    
		adapter = new HandbookHistoryAdapter(this, items);
	    listView.setAdapter(adapter);
	    listView.setEmptyView(findViewById(android.R.id.empty));
		
	    // The database is read first so cached rows show before the network reply.
	    getDataFromDB();
	    getDataFromNetwork();
	}

	private void getDataFromDB() {
		// The date uses the same send format as the network request, so rows stored under that
		// date string are matched.
		ArrayList<GrowBookInfo> handbooks = getDatabase().loadGrowBooksByDate(
				DbTools.formatDate(this, new Date(currentDate), R.string.handbook_date_format_for_send), classId);
		Logger.getInstance().debug("HandbookHistory getDataFromDB handbooklist=" + handbooks);

		// Cleared before refilling, so repeated calls replace rows instead of adding to them.
		items.clear();
		ArrayList<Integer> states = null;
		StudentInfo info = null;
		for (GrowBookInfo record : handbooks) {
			// mood, stool, temperature, water, sleep
			states = new ArrayList<Integer>();
			// Every slot starts at 0, and that value stays when a stored value matches no case
			// below.
			for (int i = 0; i < 5; i++) {
				states.add(0);
			}

			// The mood text is compared with the app's own strings: happy gives 0, unhappy 1,
			// normal 2. These are the same codes HandbookTeacher.sendRecord encodes, and a null or
			// unknown mood stays 0.
			if (record.getGrowBookMood() != null) {
				Logger.getInstance().debug("HandbookHistory getDataFromDB getMood()" + record.getGrowBookMood());
				if (record.getGrowBookMood().equals(
						getString(R.string.mood_happy))) {

					states.set(0, 0);
				} else if (record.getGrowBookMood().equals(
						getString(R.string.mood_normal))) {
					states.set(0, 2);
				} else if (record.getGrowBookMood().equals(
						getString(R.string.mood_unhappy))) {
					states.set(0, 1);
				}
			}

			// Stool count: 0 gives 0, 1 gives 1, and 2 or more gives 2 (5 gives 2). A negative
			// count matches no case and stays 0.
			if (record.getGrowBookStool() == 0) {
				states.set(1, 0);
			} else if (record.getGrowBookStool() == 1) {
				states.set(1, 1);
			} else if (record.getGrowBookStool() >= 2) {
				states.set(1, 2);
			}
			Logger.getInstance().debug(
					"HandbookHistory getDataFromDB record.getStool_num()"
							+ record.getGrowBookStool());

			// Normal gives 0; high, high_more and low all give 1; null or any other text stays 0.
			if (record.getGrowBookTemperature() != null) {
				String temperature = record.getGrowBookTemperature();
				if (temperature.equals(getString(R.string.temperature_normal))) {
					states.set(2, 0);
				} else if (temperature
						.equals(getString(R.string.temperature_high))
						|| temperature.equals(getString(R.string.temperature_high_more))
						|| temperature.equals(getString(R.string.temperature_low))) {
					states.set(2, 1);
				}
			}
			Logger.getInstance().debug(
					"HandbookHistory getDataFromDB record.getTemperature()"
							+ record.getGrowBookTemperature());

			// Any nonzero water value, for example 3 or -1, becomes code 1.
			if (record.getGrowBookWater() == 0) {
				states.set(3, 0);
			} else {
				states.set(3, 1);
			}
			Logger.getInstance().debug(
					"HandbookHistory getDataFromDB record.getWater()"
							+ record.getGrowBookWater());

			if (record.getGrowBookNap() == 0) {
				states.set(4, 0);
			} else {
				states.set(4, 1);
			}
			Logger.getInstance().debug(
					"HandbookHistory getDataFromDB record.getSleep()"
							+ record.getGrowBookNap());

			// A fresh StudentInfo carrying only logo and name, which is all the entry needs for
			// display here.
			info = new StudentInfo();
			info.setStudentLogo(record.getGrowBookLogo());
			info.setStudentName(record.getGrowBookName());
			HandbookEntry entry = new HandbookEntry(info, null, states,
					record.getGrowBookComment());
			items.add(entry);
		}
		// A new adapter replaces the one from onInitData, so the list shows the rebuilt items.
		adapter = new HandbookHistoryAdapter(this, items);
	    listView.setAdapter(adapter);
	}
	
    private void getDataFromNetwork() {
		// The callback is registered before the request is sent, under code 1039.
		CommunicationFacade.putCallback(1039, this);
		CommunicationFacade.getRecordList(userId, EdugateApplication.getCurrentActionTarget(),
				classId, DbTools.formatDate(this, new Date(currentDate), R.string.handbook_date_format_for_send));
	}
	
	@Override
	public void onRecordLoaded(int main, RecordData data) {
		// main and data are not read; the list is rebuilt from the database for currentDate.
		getDataFromDB();
	}
}
