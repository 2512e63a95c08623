/*
 * Handles push-service broadcasts. A pass-through payload (action 10001) is parsed into a
 * PushResponseData and triggers app-list refreshes for the children involved. Then, as the user's
 * settings allow, it shows a notification and plays a sound or vibrates outside the do-not-disturb
 * window. A client id (action 10002) is uploaded when no device token is stored, then saved. Each
 * shown notification keeps a per-sender counter in SharedPreferences that grows with every push
 * and is cleared by the notification's delete broadcast, handled at the end of onReceive.
 */
package com.mirotec.client.network.receiver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDbQuery;
import com.mirotec.client.database.dao.DeviceTable;
import com.mirotec.client.database.dao.NotificationTable;
import com.mirotec.client.database.family.FamilyNotificationDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.SettingsInfo;
import com.mirotec.client.framework.object.response.PushResponseData;
import com.mirotec.client.framework.object.teacher.DeviceInfo;
import com.mirotec.client.ui.home.EdugateHomeActivity;
import com.mirotec.client.ui.home.NotificationDetailsActivity;
import com.mirotec.client.ui.login.LoginActivity;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.util.SoundPlayer;
import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi")
public class PushReceiver extends BroadcastReceiver {

	private static final String TAG = PushReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// A missing action key reads as 0 and falls to default, which is how the notification
		// delete broadcast passes through the switch to the check below.
		int actionId = bundle.getInt("action");
		switch (actionId) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				try {
					// Decoded only for the log; the parse below works on the raw bytes.
					String data = new String(payload, "UTF-8");
					Log.w(TAG, "payload payload payload = " + data);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Log.w(TAG, "payload payload payload = " + "null");
				}
				// fastjson maps the JSON bytes onto PushResponseData, which supplies title, text
				// and the action details used below.
				PushResponseData title = JSON.parseObject(payload, PushResponseData.class);

				if (title.getAction() != null) {
					// The verify value itself is never logged; only "***" or null shows whether
					// one exists.
					Logger.getInstance().info("PushReceiver=" + title.getAction().toString()+ "   EdugateApplication.getVerify(context)="+(EdugateApplication.getVerify(context) != null ? "***" : null));
					// Nothing further happens without a non-empty verify value, which every
					// request below passes.
					if (EdugateApplication.getVerify(context) != null && !EdugateApplication.getVerify(context).isEmpty()) {
						FamilyNotificationDao familyNotificationDao = new FamilyNotificationDao(context);
						NotificationTable notificationTable = new NotificationTable(context);
						int targetId = title.getAction().getChild_id();
						// A positive child id requests the app list for every child id stored for
						// the sender's from_id and from_type pair, not just for targetId.
						// Otherwise the application's current action target is used when it is
						// positive.
						if (targetId > 0) {
							ArrayList<Integer> childIds = familyNotificationDao.getChildIdsByFromAndType(
									title.getAction().getFrom_id(),
									title.getAction().getFrom_type());
							if (childIds != null) {
								for (int id : childIds) {
									CommunicationFacade.requestAppListAll(
											EdugateApplication.getVerify(context),
											id);
								}
							}
						} else {
							if (EdugateApplication.getActionTargetValue() > 0) {
								CommunicationFacade.requestAppListAll(
										EdugateApplication.getVerify(context),
										EdugateApplication.getActionTargetValue());
							}
						}
						Log.w(TAG, "target id = " + targetId);
						FamilyDbQuery query = new FamilyDbQuery(context);
						SettingsInfo settings = query.loadSettings();
						if (settings != null) {
							// The notification appears whenever the icon setting is 1, even inside
							// the do-not-disturb window, which only mutes sound and vibration.
							if (settings.getIsNotificationIcon() == 1) {
								showNotification(context, query.loadSettings(),
										title.getTitle(), title.getText(),
										false , buildNotificationIntents(context),
										title.getAction().getFrom_id(), title
												.getAction().getFrom_type(),
										targetId);
							}
							//添加勿扰模式
							if(!isInDndPeriod(settings)) {
								//添加消息开关逻辑判断
								if (familyNotificationDao.isSoundOn(title.getAction().getFrom_id())) {
									if (settings.getIsSoundRemind() == 1) {
										SoundPlayer.init(context);
									}
									if (settings.getIsVibrateRemind() == 1) {
										vibrate(context, 800);
									}
								}
							}
						}
					}
				}
			}
			break;

		case 10002:
			// 获得CID，设备令牌为空时上传到服务器
			String cid = bundle.getString("clientid");

			DeviceTable deviceTable = new DeviceTable(context);
			// setClientId is called only when the stored token is null or empty; the new id is
			// inserted either way.
			if (deviceTable.getDeviceToken() == null
					|| "".equals(deviceTable.getDeviceToken())) {
				CommunicationFacade.setClientId(
						EdugateApplication.getVerify(context), cid);
			}
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.setDevice_token(cid);
			deviceTable.insertDevice(deviceInfo);

			break;

		default:
			break;
		}

		// Handles the delete intent attached to each notification: removing its msg_id key makes
		// the next push from that sender count from 1 again. A missing extra gives -1 and clears
		// nothing.
		if(intent.getAction().equals("com.edugate.notification_delete") ){
			int msg_id = intent.getIntExtra("msg_id", -1);
			if(msg_id != -1){
				clearNotificationCount(context, ""+msg_id);
			}
		}
	}

	private void vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	//判断是否在勿扰模式里面
	private boolean isInDndPeriod(SettingsInfo settings) {
		// A DND flag of 0 never mutes. Otherwise times are compared as minutes since midnight:
		// equal start and end mute the whole day, start before end mutes from start through end
		// inclusive, and start after end wraps past midnight. For 22:00 to 07:00 (1320 to 420),
		// 12:00 (720) lies between end and start and gives false, while 23:00 (1380) stays true.
		if (settings.getIsDND() != 0) {
			Calendar now = Calendar.getInstance();
			int nowInMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
			String start = settings.getDNDStartTime();
			long startInMinutes = parseTimeToMinutes(start);
			String end = settings.getDNDEndTime();
			long endInMinutes = parseTimeToMinutes(end);
			boolean isInDNDPeriod = true;
			if ((nowInMinutes < startInMinutes || nowInMinutes > endInMinutes) && startInMinutes != endInMinutes ) {
				// 开始时间晚于结束时间表示跨越午夜
				if (startInMinutes > endInMinutes) {
					if (nowInMinutes < startInMinutes && nowInMinutes > endInMinutes) {
						isInDNDPeriod = false;
					}
				} else {
					isInDNDPeriod = false;
				}
			}
			return isInDNDPeriod;
		} else {
			return false;
		}
	}

	/**
	 * Parses "HH:mm" into minutes since midnight, so "07:30" gives 450; a string that fails to
	 * parse yields 0, the same as midnight.
	 */
	private int parseTimeToMinutes(String str) {
		int totalMin = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date date;
		try {
			date = sdf.parse(str);
			totalMin = date.getHours() * 60 + date.getMinutes();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return totalMin;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showNotification(Context context, SettingsInfo settings,
			String title, String text, boolean playSound, Intent[] intents, int fromId,
			int fromType, int targetId) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notification = new Notification();   
        notification.sound = null;
        notification.vibrate = null;
		notification.flags = notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.icon = R.drawable.notification;
		notification.tickerText = title + ": " + text;

		RemoteViews contentView = new RemoteViews(context.getPackageName(),R.layout.notification_layout);
		contentView.setTextViewText(R.id.notification_content, text);
		notification.contentView = contentView;
		
		// One id per sender: from_id 57 and from_type 3 give 5703. It serves as notification id,
		// PendingIntent request code and counter key, so a new push from the same sender replaces
		// that sender's previous notification.
		int msg_id = fromId *100 +fromType;
		Intent intentDelete = new Intent("com.edugate.notification_delete");
		intentDelete.putExtra("msg_id", msg_id);
		
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code, so the
		// delete broadcast carries the current msg_id.
		PendingIntent broadcast = PendingIntent.getBroadcast(context, msg_id, intentDelete, PendingIntent.FLAG_CANCEL_CURRENT);
	    notification.deleteIntent = broadcast;
        // The first push from a sender shows the plain title; from the second on, the count is
        // appended, as in "title(3)".
        int cnt = nextNotificationCount(context, ""+msg_id);
        
        if(cnt > 1){
        	contentView.setTextViewText(R.id.notification_from, title + "("+cnt+")");
        } else {
        	contentView.setTextViewText(R.id.notification_from, title);
        }

        // A non-positive target falls back to the application's current action target before it is
        // put into the extras.
        if(targetId <= 0){
        	targetId = EdugateApplication.getActionTargetValue();
        }
        
		intents[0].putExtra("from_notification", true);
		intents[1].putExtra("msg_id", msg_id);
		intents[1].putExtra("from_id", fromId);
		intents[1].putExtra("from_type", fromType);
		intents[1].putExtra("from_name", title);
		intents[1].putExtra("new_item_number", cnt);

		intents[1].putExtra("from_notification", true);
		intents[1].putExtra("target_id", targetId);
		intents[1].setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		
		PendingIntent pi;
		// On API 11 and above, the home activity starts as a fresh task with the details activity
		// on top; older versions open LoginActivity with the same extras instead.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			pi =  PendingIntent.getActivities(context
					.getApplicationContext(), msg_id, intents,
					PendingIntent.FLAG_CANCEL_CURRENT);
		} else {
			
			Intent intent_detail = new Intent(context.getApplicationContext(), LoginActivity.class);
		    intent_detail.putExtra("msg_id", msg_id);
		    intent_detail.putExtra("from_id", fromId);
		    intent_detail.putExtra("from_type", fromType);
		    intent_detail.putExtra("from_name", title);
		    intent_detail.putExtra("new_item_number", cnt);
		    intent_detail.putExtra("from_notification", true);
		    intent_detail.putExtra("target_id", targetId);
			pi = PendingIntent.getActivity(context.getApplicationContext(), msg_id,
					intent_detail, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		notification.contentIntent = pi;
		nm.notify(msg_id, notification);
	}

	/**
	 * Index 0 is the task root and index 1 the details screen; showNotification writes extras by
	 * index, so the array must keep this order.
	 */
	Intent[] buildNotificationIntents(Context context) {
		Intent[] taskIntents = new Intent[2];
		taskIntents[0] = Intent.makeMainActivity(new ComponentName(context, EdugateHomeActivity.class));
		taskIntents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		taskIntents[1] = new Intent(context, NotificationDetailsActivity.class);
			
	  return taskIntents;
	}
	
	/**
	 * Reads the counter for this key, adds one and commits synchronously before returning the new
	 * value, so the first call for a key returns 1.
	 */
	private int nextNotificationCount(Context context, String from){
    	SharedPreferences prefs = context.getSharedPreferences("edugate", Context.MODE_PRIVATE);
    	int i = prefs.getInt(from, 0);
    	i++;
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putInt(from, i)	;
		 editor.commit();
		return i;
    }
    
	/**
	 * Removing the key makes the next nextNotificationCount read the default 0 and return 1.
	 */
	private void clearNotificationCount(Context context, String from){
    	SharedPreferences prefs = context.getSharedPreferences("edugate", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(from);
		editor.commit();
    }
}
