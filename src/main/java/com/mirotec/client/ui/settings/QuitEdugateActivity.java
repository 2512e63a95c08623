/*
 * Two buttons drive this screen. Confirm registers the activity under 1045 and sends a logout
 * carrying the current verify value; the other button just closes it. When the answer arrives, the
 * verify value is emptied in the user table and in memory, then the app's launch activity starts
 * in a fresh task.
 */
package com.mirotec.client.ui.settings;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.dao.StatusDao;
import com.mirotec.client.database.dao.UserTable2;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.ui.NetworkCallbackActivity;

/**
 * Asks before logging off. Confirming sends the logout request; its answer (1045) clears the stored login
 * and restarts the app from the login page.
 */
public class QuitEdugateActivity extends NetworkCallbackActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quit_edugate);
		findViewById(R.id.quit_edugate_confirm).setOnClickListener(this);
		findViewById(R.id.quit_edugate_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click other than confirm closes the screen; the cancel button is the only other view
		// with this listener.
		if (v.getId() == R.id.quit_edugate_confirm) {
			CommunicationFacade.putCallback(1045, this);
			CommunicationFacade.logout(EdugateApplication.getVerify(this));
		} else {
			finish();
		}
	}

	@Override
	public void onLogoutResponse(int code) {
		ContentValues cv = new ContentValues();
		cv.put("verify", "");
		// Blanks the verify column only in the row of the current user id taken from StatusDao.
		new UserTable2(this).updateUser(cv, "user_id=" + new StatusDao(this).getCurrentUserId());
		EdugateApplication.setVerify("");
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// CLEAR_TASK together with NEW_TASK drops every activity of the task, so Back cannot
		// return to the logged-in screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		// Application state is reset before the relaunch is started.
		EdugateApplication.reset();
		startActivity(intent);
		finish();
	}
}
