/*
 * Edits personal notification and network settings held in one SettingsInfo, shown through
 * SettingsAdapter. It loads them from the database, requesting them from the server when the
 * stored id is 0, and sends them back on every onPause. Checkbox rows map list positions to
 * setting ids and toggle values in memory. The two do-not-disturb time rows open a 24-hour picker,
 * and the last row clears media caches. A background thread sums the sizes of four cache
 * directories and posts the total in megabytes to the adapter. The volatile destroyed flag, set in
 * onDestroy, lets worker threads stop walking and skip posting back.
 */
package com.mirotec.client.ui.settings;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.SettingsAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.SettingsInfo;
import com.mirotec.client.network.receiver.NetworkChangeReceiver;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.SafeHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Class Name: PersonalSettingsActivity.java
 * Description: provide personal setting part, including:
 * 		END_TIME, START_TIME, DATA FLOW FEATURE...
 *
 */
public class PersonalSettingsActivity extends NetworkCallbackActivity implements
		TimePickerDialog.OnTimeSetListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String 	TAG =  PersonalSettingsActivity.class.getSimpleName();
	/** Setting id for each list position. */
	public static final int[] SETTING_IDS = {1, 2, 3, 4, 5, 6, 7, 8};
	private Button 				logOffButton 	= null;
	private ListView 			settingsList 	= null;
	private SettingsAdapter 	settingsAdapter = null;
	private TimePickerDialog 	timePickerDialog = null;
	/**
	 * Chooses which do-not-disturb time the picker edits; set in onClick before showTimePicker and
	 * read again in onTimeSet.
	 */
	private boolean editingStartTime 			= false;	
	private SettingsInfo 		settingsInfo 	= null;
	private Thread 				loadCacheThread = null;
	private Thread 				clearCacheThread = null;
	/**
	 * Running byte total written by measureOrDeleteDir on the worker thread; shown to the user in
	 * megabytes.
	 */
	private double 				cacheSize 		= 0.0;;
	/**
	 * Volatile so worker threads see onDestroy's write without other synchronization.
	 */
	private volatile boolean 	destroyed 		= false;
	private SafeHandler 		uiHandler 		= new SafeHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onRefreshView must set settingsInfo before onInitData hands it to the adapter in bindSettingsList().
		onLoadData();
		onRefreshView();
		onInitData();
	}
	
	@Override
	protected void onPause() {
		
		// Changes made in the list live only in settingsInfo until this save. With wifi-only set
		// to 0, NetworkChangeReceiver.startUploadOnWifiOff is also started.
		if ( settingsInfo != null && settingsInfo.isGood() ) {
			saveSettings(0);
			
			if (settingsInfo.getIsOnlyWifi() == 0) {
				new NetworkChangeReceiver().startUploadOnWifiOff(PersonalSettingsActivity.this);
			}
			
		}
		super.onPause();
	}

	@Override
	public void onLoadData() {
		setTitleBarButtons(4);
		setTitleText(R.string.setting_system);
	} 

	@Override
	public void onRefreshView() {
		settingsInfo = getDatabase().loadSettings();
		// A settings id of 0 triggers a request. A successful reply is picked up in
		// onGetSettingsResult, which rebinds the list through bindSettingsList().
		if ( settingsInfo.getSettingsId() == 0 ) {
			// Registers under 1024 so the reply reaches onGetSettingsResult.
			CommunicationFacade.putCallback(1024, this);
			CommunicationFacade.requestSettings(userId);
		}
	}

	@Override
	public void onInitData() {

		setContentView(R.layout.activity_personal_setting);
		settingsList = (ListView) findViewById(R.id.personal_setting_list);
		settingsList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.setting_divder_height));
		settingsList.setOnItemClickListener(this);
		logOffButton = (Button) findViewById(R.id.log_off);
		logOffButton.setOnClickListener(this);
		
		bindSettingsList();
	}
	

	
	/**
	 * The first call creates the adapter and starts the single cache measurement; later calls push
	 * the current settingsInfo into the adapter and redraw.
	 */
	private void bindSettingsList() {
		if ( settingsAdapter == null ) {
			settingsAdapter = new SettingsAdapter(this, settingsInfo);
			settingsList.setAdapter(settingsAdapter);
			startCacheMeasure();
		} else {
			settingsAdapter.setSettingsInfo(settingsInfo);
			settingsAdapter.notifyDataSetChanged();
		}
	}

	private void saveSettings(int communicationType) {
		// Sends every toggle and both do-not-disturb times together under callback 1025.
		CommunicationFacade.putCallback(1025, this);
		CommunicationFacade.setPersonalSettings(userId, 
										   settingsInfo.getIsOnlyWifi(),
										   settingsInfo.getIsSaveData(),
										   settingsInfo.getIsSoundRemind(),
										   settingsInfo.getIsVibrateRemind(),
										   settingsInfo.getIsNotificationIcon(),
										   settingsInfo.getIsDND(),
										   settingsInfo.getDNDStartTime(),
										   settingsInfo.getDNDEndTime()
		);
	}

	@Override
	public void onGetSettingsResult(int result) {
		super.onGetSettingsResult(result);
		
		// Any result other than 0 leaves the current settings and list untouched.
		if (result == 0) {
			settingsInfo = getDatabase().loadSettings();
			if (settingsInfo != null) {
				bindSettingsList();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		
		// Rows without this checkbox, such as the time rows, are ignored here.
		CheckBox checkbox = (CheckBox)view.findViewById(R.id.personal_setting_list_check_box);
		if(checkbox != null) {
			
			// The new value is the opposite of the box's state: a checked box yields 0. Rebinding
			// then redraws the box from settingsInfo.
			int value = checkbox.isChecked() ? 0 : 1;
			// The row position indexes SETTING_IDS, so position 0 maps to id 1 and position 7 to
			// id 8.
			updateSetting(SETTING_IDS[position], value);
			
		    bindSettingsList();
		}
	}
 

	private void updateSetting(int settingId, int value) {
		
		// Id 1 ignores value and flips ear mode from the stored state, applying it through
		// CommonUtils. Ids 2 to 7 store value, id 8 clears the caches, and any other id does
		// nothing.
		switch (settingId) {
			case 1: {
				int earModeIsOn ;
				if (settingsInfo.getIs_ear_mode() == 0) {
					earModeIsOn = 1;
					CommonUtils.setEarMode(this, 1);
				} else {
					earModeIsOn = 0;
					CommonUtils.setEarMode(this, 0);
				}
				
				settingsInfo.setIs_ear_mode(earModeIsOn);
				break;
			}
			case 2: {
				settingsInfo.setIsOnlyWifi(value);
				break;
			}
			case 3: {
				settingsInfo.setIsSaveData(value);
				break;
			}
			case 4: {
				settingsInfo.setIsSoundRemind(value);
				break;
			}
			case 5: {
				settingsInfo.setIsVibrateRemind(value);
				break;
			}
			case 6: {
				settingsInfo.setIsNotificationIcon(value);
				break;
			}
			case 7: {
				settingsInfo.setIsDND(value);
				break;
			}
			case 8: {
				clearCache();
				break;
			}
			default:{
				break;
			}
		}
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.log_off: {
				logOff();
				break;
			}
			case R.id.personal_setting_start_time: {
				editingStartTime = true;
				showTimePicker();
				break;
			}
			case R.id.personal_setting_end_time: {
				editingStartTime = false;
				showTimePicker();
				break;
			}
			default: {
				break;
			}
		}
	}


	private void logOff() {
		
		Intent intent = new Intent();
		intent.setClass(PersonalSettingsActivity.this, QuitEdugateActivity.class);
		
		startActivity(intent);
		
	}

	private void showTimePicker() {
		String time = "";
		if (editingStartTime) {
			time = settingsInfo.getDNDStartTime();
		} else {
			time = settingsInfo.getDNDEndTime();
		}
		// Expects "HH:mm", and a null time opens at 00:00. Example: "22:30" splits into hour 22
		// and minute 30.
		String[] timeArray = {"00", "00"};
		if (time != null) {
			timeArray = time.split(":");
		}
		int hour = Integer.valueOf(timeArray[0]);
		int minute = Integer.valueOf(timeArray[1]);
		
		timePickerDialog= null;
		timePickerDialog= new TimePickerDialog(PersonalSettingsActivity.this, 
				                               R.style.AppTheme_ProgressDialog,
				                               PersonalSettingsActivity.this, hour, minute, true);
		timePickerDialog.show();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		String hour 	= "";
		String minuteS 	= "";
		
		// Pads to two digits, so hour 7 and minute 5 become "07:05".
		if (hourOfDay < 10) {
			hour = "0" +  hourOfDay;
		} else {
			hour = "" + hourOfDay;
		}
		if (minute < 10) {
			minuteS = "0" +  minute;
		} else {
			minuteS = "" + minute;
		}
		
		if (editingStartTime) {
			settingsInfo.setDNDStartTime(hour + ":" + minuteS);
		} else {
			settingsInfo.setDNDEndTime(hour + ":" + minuteS);
		}
		// Only redraws the list; the new time is sent with the rest in onPause.
		settingsAdapter.notifyDataSetChanged();
	}


	private void startCacheMeasure() {
		// Resets the total before the walk. Example: 3,145,728 bytes in all reach the adapter as
		// 3,145,728 / 1024 / 1024 = 3.0.
		cacheSize = 0.0;
		destroyed = false;
		if(loadCacheThread == null) {
			loadCacheThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					measureAudioCache();
					measurePicturesCache();
					measureImageCache();
					measureVideoCache(); 
					
					// Once destroyed, nothing is posted, so the adapter is not touched after
					// onDestroy.
					if (!destroyed) {
						uiHandler.post(new Runnable() {
							
							@Override
							public void run() {
								Log.w(TAG, "mCacheSize = " + cacheSize);
								settingsAdapter.setCacheSize(cacheSize / 1024 / 1024);
								settingsAdapter.notifyDataSetChanged();
							}
						});
							
					}
				}
			});
		}
		// A Thread can be started only once. This stays valid because bindSettingsList() calls it only while the
		// adapter is null.
		loadCacheThread.start();
	} 

	
	/**
	 * Adds the audio directory's size to cacheSize; like the other three measure methods, it
	 * returns 0.
	 */
	private long measureAudioCache()	{
		String path = CommonUtils.getAudioDir();
		Log.w(TAG, "path = " + path);
		measureOrDeleteDir(path, false);
		
		return 0;
	}
	
	private long measurePicturesCache() {
		
		String path = CommonUtils.getPicturesDir();
		Log.w(TAG, "path = " + path);
		measureOrDeleteDir(path, false);
		
		return 0;
	}
	
	private long measureVideoCache() {
		
		String path = CommonUtils.getVideoDir();
		Log.w(TAG, "path = " + path);
		measureOrDeleteDir(path, false);
		
		return 0;
	}	
	private long measureImageCache() {
		
		// The image loader's disk cache lives in its own directory rather than under CommonUtils.
		String path = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath();
		Log.w(TAG, "path = " + path);
		measureOrDeleteDir(path, false);
		return 0;
	}
	

	/** Adds the sizes of all files under path to cacheSize, or deletes them when isDelete is set. */
	private void measureOrDeleteDir(String path, boolean isDelete) {
		// destroyed is checked on entry and before each entry, so a long walk stops soon after
		// onDestroy.
		if (destroyed) {
			return;
		}
		File dir = new File(path);
		// listFiles returns null for a missing path or a non-directory, and then nothing is
		// counted or deleted.
		File[] files = dir.listFiles();
		if (files != null) {
			
			for (File file : files) {
				if (destroyed) {
					return;
				}
				if (file.isDirectory()) {
					// Recurses first so the subdirectory is empty when deleted, since File.delete
					// removes only empty directories. The top path itself is never deleted, only
					// its contents.
					measureOrDeleteDir(file.getAbsolutePath(), isDelete);
					if (isDelete) {
						file.delete();
					}
				} else {
					if (!isDelete) {
						cacheSize += file.length(); 
					} else {
						file.delete();
					}
				}
			}
		}
	}
	

	private void deleteAllCaches() {
		// The image cache is cleared through the loader, and the other three directories are
		// emptied by the recursive walk.
		ImageLoader.getInstance().clearDiskCache();
		
		String audioPath = CommonUtils.getAudioDir();
		String imagePath = CommonUtils.getPicturesDir();		
		String videoPath = CommonUtils.getVideoDir();
		
		measureOrDeleteDir(audioPath, true);
		measureOrDeleteDir(imagePath, true);
		measureOrDeleteDir(videoPath, true);
	}

	
	private void clearCache() {
		// Shown on the UI thread and dismissed in the posted runnable; if the activity is
		// destroyed first, nothing is posted and the dismiss call never runs.
		showProgressDialog("");
		clearCacheThread = null;
		clearCacheThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				deleteAllCaches();
				
				if (!destroyed) {
					uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							dismissProgressDialog();
							// After deletion the total is set to 0 rather than measured again.
							cacheSize = 0.0;
							Log.w(TAG, "mCacheSize = " + cacheSize);
							settingsAdapter.setCacheSize(cacheSize / 1024 / 1024);
							
							settingsAdapter.notifyDataSetChanged();
						}
					});
						
				}
			}
		});
		clearCacheThread.start();
	}
	
	
	@Override
	protected void onDestroy() {
		// Tells the running worker threads to stop walking and skip their UI updates.
		destroyed = true;
		super.onDestroy();
	}

}
