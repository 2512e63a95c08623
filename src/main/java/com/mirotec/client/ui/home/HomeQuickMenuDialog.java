/*
 * Shows a quick menu over the home activity. Its notification, message and attendance buttons
 * either start publishing with content type 3, open the class contacts or open attendance. The
 * dialog closes after any click, and showWeather fills in a weather line when data is given.
 */
package com.mirotec.client.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.WeatherData;
import com.mirotec.client.ui.im.MessageFragment;
import com.mirotec.client.ui.operation.PublishMessageActivity;

public class HomeQuickMenuDialog extends Dialog implements android.view.View.OnClickListener {
	
	TextView weatherView;
	TextView locationView;
	View weatherLayout;
	EdugateHomeActivity activity;
	MessageFragment imHelper;

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_notification:
			startPublish(3);
			break;
		case R.id.btn_msg:
			openMessage();
			break;
		case R.id.btn_attendance:
			openAttendance();
			break;
		}
		// Dismiss runs for every click, including clicks on ids outside the switch.
		dismiss();
	}
	
	private void startPublish(int type) {
        Intent it = new Intent(activity, PublishMessageActivity.class);
        it.putExtra("content_type", type);
        activity.startActivity(it);
	}
	
	private void openMessage() {
		activity.openClassContacts();
	}
	
	private void openAttendance() {
		imHelper.openAttendance();
	}

	protected HomeQuickMenuDialog(EdugateHomeActivity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@Override
	public void show() {
		super.show();
	}

	/**
	 * Null data leaves the weather line as it was; for example, the text Sunny and temperature 20
	 * show as Sunny 20°C.
	 */
	public void showWeather(WeatherData data) {
		if(data != null) {
			weatherLayout.setVisibility(View.VISIBLE);
			locationView.setText(data.getLocation().getName()+": ");
			weatherView.setText(data.getNow().getText() + " " + data.getNow().getTemperature() + "°C");
		}
	}

}
