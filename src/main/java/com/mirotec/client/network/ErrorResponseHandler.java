/*
 * Reacts to session error codes in a response. Codes 9003 and 9004 blank the current user's stored
 * verify and open ReloadDialog unless it is already showing. Code 9009 releases the communication
 * facade on the main thread, and other codes do nothing. The handler reads the static context, so
 * createHandler must have run first.
 */
package com.mirotec.client.network;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mirotec.client.database.family.CurrentUserDao;
import com.mirotec.client.database.family.UserDao;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.response.BaseResponseData;
import com.mirotec.client.ui.widget.ReloadDialog;

public class ErrorResponseHandler extends BaseResponseHandler<BaseResponseData> {

	@Override
	public void handleData(BaseResponseData data) {
		if (data.getErr_code() == 9004
				|| data.getErr_code() == 9003) {
			// A 9003 with no stored token returns early, leaving the database and dialog alone.
			if (data.getErr_code() == 9003
					&& isTokenMissing()) {
				return;
			}
			// clear the stored verify of the current user and ask to log in again
			UserDao userDB = new UserDao(context);
			CurrentUserDao currentUserDB = new CurrentUserDao(context);
			ContentValues cv = new ContentValues();
			String where = "user_id=" + currentUserDB.getCurrentUserId();
			cv.put("verify", "");
			userDB.updateUser(cv, where);
			if (!ReloadDialog.isShowing()) {
				Intent dialogIntent = new Intent(context, ReloadDialog.class);
				dialogIntent.putExtra("command", data.getErr_code());
				// Required because the context need not be an activity when starting ReloadDialog.
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(dialogIntent);
			}

		} else if (data.getErr_code() == 9009) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    CommunicationFacade.release();
                }
            });
        }
	}

}
