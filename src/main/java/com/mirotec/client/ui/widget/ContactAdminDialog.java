/*
 * A blocking activity, shown with the do_not_have_child message, that clears the current account's
 * stored state as soon as it opens and offers only a button to restart the app. onCreate removes
 * the "password_set" flag, resets EdugateApplication and blanks the verify value in the current
 * user's table row and in EdugateApplication. It also stops FamilyCommunicationService, all before
 * any tap. The button launches the app's launch intent with FLAG_ACTIVITY_CLEAR_TASK and finishes
 * this activity. Back is swallowed, so the button is the only way out.
 */
package com.mirotec.client.ui.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.dao.StatusDao;
import com.mirotec.client.database.dao.UserTable2;
import com.mirotec.client.family.R;
import com.mirotec.client.network.FamilyCommunicationService;

public class ContactAdminDialog extends Activity {

    private Context context = null;
    private Button reloadButton = null;
    private TextView relationText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reload_dialog);
        context = this;
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window pass to the windows behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        reloadButton = (Button) findViewById(R.id.reload_button);
        relationText = (TextView) findViewById(R.id.relation_text);
        relationText.setText(R.string.do_not_have_child);
        reloadButton.setText(R.string.confirm);

        clearInitPassword();
        EdugateApplication.reset();
        UserTable2 userTable = new UserTable2(context);
        StatusDao status = new StatusDao(context);

        ContentValues values = new ContentValues();
        // The selection is built as plain text, so user id 42 gives "user_id=42" and only that
        // user's row is updated.
        String selection = "user_id" + "=" + status.getCurrentUserId();

        values.put("verify", "");

        userTable.updateUser(values, selection);
        EdugateApplication.setVerify("");

        stopCommunicationService();

        reloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v == reloadButton) {
                    Intent mStartActivity = context.getApplicationContext()
                            .getPackageManager()
                            .getLaunchIntentForPackage(context
                                    .getApplicationContext().getPackageName());
                    // CLEAR_TASK removes the task's existing activities, so the app starts from
                    // its launch screen.
                    mStartActivity
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(mStartActivity);
                    finish();
                }
            }
        });
    }

    private void clearInitPassword() {
        SharedPreferences sharedPreferences = getSharedPreferences("init_password", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("password_set");
        // commit writes synchronously, so the removal is stored before the user can restart the
        // app.
        editor.commit();
    }

    private void stopCommunicationService() {
        Intent intent = new Intent(getApplicationContext(), FamilyCommunicationService.class);
        stopService(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning false for both the down and up back events drops them before the activity sees
        // them, so onBackPressed never runs here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 屏蔽dialog的返回事件
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}
