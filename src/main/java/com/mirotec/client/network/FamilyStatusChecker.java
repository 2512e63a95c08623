/*
 * Applies the status block of a response for the family client: the changed code can force a
 * logout or a relogin, and the other status fields are saved for the current user. A null response
 * or missing status block is ignored. The static context comes from
 * StatusResponseHandler.createStatusHandler, which must have run first.
 */
package com.mirotec.client.network;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.dao.StatusDao;
import com.mirotec.client.database.family.StatusTable2;
import com.mirotec.client.database.family.UserTable2;
import com.mirotec.client.framework.object.StatusData;
import com.mirotec.client.framework.object.response.BaseResponseData;
import com.mirotec.client.framework.object.teacher.StatusInfo;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.ReloadDialog;
import com.alibaba.fastjson.JSON;

public class FamilyStatusChecker extends StatusResponseHandler<BaseResponseData> {

    @Override
    public void handleData(BaseResponseData data) {
        if (data != null && data.getStatus() != null ) {
            StatusData statusData = data.getStatus();
            Logger.getInstance().debug("FamilyResponseStatusChecker change:" + statusData.getChanged() + " isNeedUpdateData:" + EdugateApplication.isNetworkAvailable());
            switch (statusData.getChanged()) {
                // Code 1 blanks the current user's verify and opens ReloadDialog with command 1,
                // with no check for a dialog already showing.
                case 1:
                    UserTable2 userDB = new UserTable2(context);
                    StatusDao statusDB = new StatusDao(context);

                    ContentValues cv = new ContentValues();
                    String where = "user_id=" + statusDB.getCurrentUserId();
                    cv.put("verify", "");
                    userDB.updateUser(cv, where);

                    Intent dialogIntent = new Intent(context, ReloadDialog.class);
                    dialogIntent.putExtra("command", 1);
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(dialogIntent);
                    break;
                // Codes 2 and 3 relogin only while the network flag is false; forceRelogin sets it
                // true, so a repeat code does nothing until the flag is cleared elsewhere.
                case 2:
                    if (!EdugateApplication.isNetworkAvailable()) {
                        forceRelogin();
                    }
                    break;
                case 3:
                    if (!EdugateApplication.isNetworkAvailable()) {
                        forceRelogin();
                    }
                    break;
                default:
                    break;
            }

            UserTable2 userDBhandler = new UserTable2(context);
            StatusTable2 statusDBhandler = new StatusTable2(context);
            int curId = statusDBhandler.getCurrentUserId();
            // The snapshot is saved only when getUsers for the current id returns exactly one
            // user.
            if (userDBhandler.getUsers(curId) != null && 1 == userDBhandler.getUsers(curId).size()) {
                final StatusInfo status = new StatusInfo();
                // List and object fields are stored as fastjson strings; found, faq and the
                // mission message are stored as they arrive.
                status.setNotice(JSON.toJSONString(statusData.getNotice()));
                status.setFound(statusData.getFound());
                status.setNewClassFeed(JSON.toJSONString(statusData.getNew_class_feed()));
                status.setNewTreeFc(JSON.toJSONString(statusData.getNew_tree_fc()));
                status.setFaq(statusData.getFaq());
                status.setNewClassRecord(JSON.toJSONString(statusData.getNew_class_record()));
                status.setAppPracticeStr(JSON.toJSONString(statusData.getApp_practice()));
                status.setMissionMsg(statusData.getMission_msg());
                status.setApp_exercises_str(JSON.toJSONString(statusData.getApp_exercises()));
                status.setAppLeaveStr(JSON.toJSONString(statusData.getApp_nleave()));
                final String missionMsg = statusData.getMission_msg();

                // A non-empty mission message is toasted through the main looper, so the toast
                // shows whichever thread called handleData.
                if (missionMsg != null && !missionMsg.isEmpty()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, missionMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // Saving happens after the switch, so it runs even when a relogin or dialog was
                // started above.
                statusDBhandler.updateStatusInfo(status, curId);
            }

        }
    }

}
