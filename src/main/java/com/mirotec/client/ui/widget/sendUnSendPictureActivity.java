/*
 * Shows a confirmation screen whose text is the time string from the launching Intent, and cancels
 * the notification whose id came in the msg_id extra. Intent data is loaded before the views are
 * bound, so the text is ready when the layout is filled. The confirm button closes the screen.
 */
package com.mirotec.client.ui.widget;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirotec.client.family.R;

public class sendUnSendPictureActivity extends Activity implements View.OnClickListener {
    private String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadIntentData(getIntent());
        setupViews();
    }

    private void loadIntentData(Intent intent) {
        this.time = getExtraOrDefault("time", "");
        // Without a msg_id extra the id is -1, and that value is passed to cancel unchanged.
        cancelNotification(this, getIntent().getIntExtra("msg_id", -1));
    }

    private String getExtraOrDefault(String key, String defaultValue) {
        // The default applies only when the key is missing; when the key is present, the result is
        // whatever getStringExtra returns for it.
        return getIntent().hasExtra(key)
                ? getIntent().getStringExtra(key)
                : defaultValue;
    }

    private void cancelNotification(Context context, int message_id) {
        final NotificationManager mgr = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        mgr.cancel(message_id);
    }

    private void setupViews() {
        bindViews();
    }

    private void bindViews() {
        setContentView(R.layout.dialog_send_picture_success);
        TextView content = (TextView) findViewById(R.id.dialog_content);
        Button confirm = (Button) findViewById(R.id.dialog_confirm);
        content.setText(time);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_confirm:
                finish();
                break;
        }
    }
}
