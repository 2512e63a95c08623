/*
 * Collects the text and receivers of a notice or a homework and hands them to CommunicationFacade.
 * onCreate reads the mode from the intent extras and, when a notice object arrives, prefills the
 * text and the receiver JSON strings; the receiver screen can replace those strings through
 * onActivityResult. send checks the input and fills either an ExercisesInfo or a SentNoticeInfo,
 * depending on the practice flag. It then registers this activity for the matching response code
 * and closes the screen at once.
 */
package com.mirotec.client.ui.operation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.ExercisesInfo;
import com.mirotec.client.framework.object.SentNoticeInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.home.NotifyReceiverActivity;
import com.mirotec.client.ui.object.Classes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Composer of a notice or a homework: new (from the sent lists), a draft reopened (show_notify_from 2 / 11)
 * or a forward (4 / 12). Receivers come from NotifyReceiverActivity ("classes" / "groups").
 */
public class PublishMessageActivity extends NetworkCallbackActivity implements View.OnClickListener {

    private boolean practice;
    /**
     * -1 when the extra is absent; send compares it only against 2, 4, 11 and 12, so any other
     * value takes the new-item path.
     */
    private int showNotifyFrom;
    /**
     * Used only by the homework branch: it is loaded from the database in mode 11 and copied into
     * the forward in mode 12.
     */
    private int exercisesId;
    /**
     * Non-null only when the intent carries one; send then updates this same object instead of
     * building a new one.
     */
    private SentNoticeInfo notice;
    /**
     * Receiver lists as JSON text. classes is parsed into Classes objects for homework; for
     * notices both strings pass through unchanged.
     */
    private String classes;
    private String groups;
    private EditText textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        practice = intent.getBooleanExtra("notify_pratice", false);
        showNotifyFrom = intent.getIntExtra("show_notify_from", -1);
        exercisesId = intent.getIntExtra("exercises_id", -1);
        notice = intent.getParcelableExtra("notify_item_info");
        setContentView(R.layout.activity_publish_message);
        setTitleText(practice ? R.string.homework_practice : R.string.notification_preview);
        textView = (EditText) findViewById(R.id.publish_text);
        findViewById(R.id.addressee_layout).setOnClickListener(this);
        findViewById(R.id.publish_message_button).setOnClickListener(this);
        // Prefills only when a notice came in; for a homework draft (11) the loaded draft's words
        // are overwritten in send by whatever the field holds.
        if (notice != null) {
            textView.setText(notice.getWords());
            classes = notice.getClasses();
            groups = notice.getGroups();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addressee_layout) {
            // Request code 1 is the one onActivityResult matches; the receiver screen is opened
            // with no extras, so it does not get the current picks.
            startActivityForResult(new Intent(this, NotifyReceiverActivity.class), 1);
        } else if (v.getId() == R.id.publish_message_button) {
            send();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both strings are replaced together, so a result carrying only one of them sets the other
        // to null; a cancelled or data-less result keeps the earlier picks.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            classes = data.getStringExtra("classes");
            groups = data.getStringExtra("groups");
        }
    }

    private void send() {
        String words = textView.getText().toString();
        // A forward (4 for a notice, 12 for homework) may go out with empty text; every other mode
        // needs some.
        boolean forward = showNotifyFrom == 4 || showNotifyFrom == 12;
        if (words.isEmpty() && !forward) {
            showToastRes(R.string.message_empty);
            return;
        }
        // At least one of the two receiver strings must be non-null and non-empty.
        if ((classes == null || classes.isEmpty()) && (groups == null || groups.isEmpty())) {
            showToastRes(R.string.no_receiver_selected);
            return;
        }
        int schoolId = EdugateApplication.getCurrentActionTarget();
        // Locale.US keeps Latin digits whatever the device language; the same stamp goes into both
        // branches.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        if (practice) {
            // Mode 11 reuses the stored unsent exercise, so its other fields survive; every other
            // mode starts a fresh ExercisesInfo.
            ExercisesInfo e = showNotifyFrom == 11 ? getDatabase().loadUnsendExercise(exercisesId) : new ExercisesInfo();
            StringBuilder ids = new StringBuilder();
            // Joins the class ids with commas: entries with classid 3 and 7 give "3,7". A null
            // classes string parses as an empty array and yields "", and groups play no part in
            // homework.
            for (Classes c : JSON.parseArray(classes == null ? "[]" : classes, Classes.class)) {
                ids.append(ids.length() == 0 ? "" : ",").append(c.getClassid());
            }
            e.setUserId(EdugateApplication.getUserId(this));
            e.setSchoolId(schoolId);
            e.setClassIds(ids.toString());
            e.setWords(words);
            e.setCreateTime(now);
            // Only a homework forward carries the source exercise id; a draft (11) keeps the id of
            // the loaded object.
            if (showNotifyFrom == 12) {
                e.setForward(true);
                e.setExercisesId(exercisesId);
            }
            // The callback is registered before the request goes out: 1101 for homework here, 1060
            // for notices below.
            CommunicationFacade.putCallback(1101, this);
            // The last argument is false only for a reopened homework draft.
            CommunicationFacade.sendExercises(userId, e, showNotifyFrom != 11);
        } else {
            // Only mode 2 counts as a notice draft and keeps the notice id it arrived with; every
            // other mode sends -1 as the id.
            boolean draft = showNotifyFrom == 2;
            // Reusing the incoming notice keeps any of its fields that this method does not
            // overwrite.
            SentNoticeInfo n = notice != null ? notice : new SentNoticeInfo();
            n.setUserId(EdugateApplication.getUserId(this));
            n.setSchoolId(schoolId);
            n.setWords(words);
            n.setClasses(classes);
            n.setGroups(groups);
            n.setForward(showNotifyFrom == 4);
            n.setCreatedTime(now);
            if (!draft) {
                n.setNoticeId(-1);
            }
            CommunicationFacade.putCallback(1060, this);
            CommunicationFacade.sendNotice(userId, n, !draft);
        }
        // RESULT_OK is set before any server answer arrives; it means only that the request was
        // handed off.
        setResult(RESULT_OK);
        finish();
    }
}
