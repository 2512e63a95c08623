/*
 * Lets a parent file a leave request for a child: two date-time pickers set the start and end, a
 * text field holds the reason, and a quick-input dialog can fill that field from templates. Each
 * picker confirmation goes through updateStartTime or updateEndTime, which rebuild startMillis or
 * endMillis and the two labels for that side. setDefaultTimes feeds the same methods once at
 * startup. The submit handler checks the two timestamps against each other and the clock, then
 * sends them with the intent's ids under callback code 1081, and onRequestLeaveResponse closes the
 * screen on success.
 */
package com.mirotec.client.ui.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.network.model.MessageInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.widget.DateTimePickerPopup;
import com.mirotec.client.ui.widget.DatePicker;
import com.mirotec.client.ui.widget.EdugateDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AttendacnceRequestFamily extends NetworkCallbackActivity implements View.OnClickListener {
    private View attendStartView = null;
    private TextView startDayText = null;
    private TextView startWeekTimeText = null;
    /**
     * Epoch milliseconds of the chosen start, written only by updateStartTime and read by the
     * submit checks and the request body; endMillis below plays the same role for the end.
     */
    private long startMillis = 0; // 时间戳

    private View attendEndView = null;
    private TextView endDayText = null;
    private TextView endWeekTimeText = null;
    private long endMillis = 0;

    private DateTimePickerPopup startPicker = null;
    private DateTimePickerPopup endPicker = null;
    /**
     * Formats both timestamps for the request body using the default locale and time zone, and is
     * used only from the submit click handler.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ChildInfo childInfo = null;

    private View requestLeaveView = null;
    private View quickInputView = null;

    /**
     * Filled from the intent's extras, keeping -1 when an extra is absent; classSchoolId comes
     * from the local class record rather than from the intent.
     */
    private int classId = -1;
    private int childId = -1;
    private int classSchoolId = -1;

    private EditText reasonEdit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the intent sets classId before the database lookups, onRefreshView loads
        // childInfo, and onInitData must come last because it builds the views that
        // setDefaultTimes writes into.
        onHandleIntent(getIntent());
        onLoadData();
        onRefreshView();
        onInitData();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            classId = intent.getIntExtra("class_id", -1);
            childId = intent.getIntExtra("child_id", -1);
            // The result of loadClassById is dereferenced directly, so the class_id extra must
            // name a class that exists in the local database.
            classSchoolId = this.getDatabase().loadClassById(classId)
                    .getClassSchoolId();
        }
    }

    @Override
    public void onLoadData() {
        setMode(4);
    }

    @Override
    public void onRefreshView() {
        // The child used by the reason templates comes from the application's current action
        // target, not from the child_id extra that goes into the request.
        childInfo = getDatabase().loadChild(EdugateApplication.getActionTargetValue());

        setTitle(getString(R.string.online_leave));
        // Placeholder only; setDefaultTimes at the end of onInitData overwrites both with the
        // 08:00 and 17:00 defaults.
        startMillis = endMillis = new Date().getTime();
    }

    @Override
    public void onInitData() {
        setContentView(R.layout.activity_attendacnce_request_family);
        setRightEnabled(false);
        startDayText = (TextView) findViewById(R.id.attend_start_day);
        startWeekTimeText = (TextView) findViewById(R.id.attend_start_week_time);
        endDayText = (TextView) findViewById(R.id.attend_end_day);
        endWeekTimeText = (TextView) findViewById(R.id.attend_end_week_time);

        reasonEdit = (EditText) findViewById(R.id.reason_edit);

        quickInputView = findViewById(R.id.quick_input);
        quickInputView.setOnClickListener(this);

        startPicker = new DateTimePickerPopup(this);
        startPicker.setHourOnlyMode(true);
        // Picker confirmations land here. updateStartTime writes the month it receives into a
        // yyyy-MM-dd string, so that month is treated as 1-based.
        startPicker.setOnConfirmListener(new DateTimePickerPopup.OnDateTimeSelectedListener() {

            @Override
            public void onDateTimeSelected(int year, int month, int day,
                                           int weekOfDay, int hour, int minute) {
                updateStartTime(year, month, day, weekOfDay, hour, minute);

            }
        });
        endPicker = new DateTimePickerPopup(this);
        endPicker.setHourOnlyMode(true);
        endPicker.setOnConfirmListener(new DateTimePickerPopup.OnDateTimeSelectedListener() {

            @Override
            public void onDateTimeSelected(int year, int month, int day,
                                           int weekOfDay, int hour, int minute) {

                updateEndTime(year, month, day, weekOfDay, hour, minute);

            }
        });
        attendStartView = findViewById(R.id.attend_start);
        attendStartView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startPicker.showIn(AttendacnceRequestFamily.this);

            }
        });

        attendEndView = findViewById(R.id.attend_end);
        attendEndView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endPicker.showIn(AttendacnceRequestFamily.this);

            }
        });

        requestLeaveView = findViewById(R.id.request_leave);
        requestLeaveView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each click re-reads the clock, so a start that was valid when it was picked
                // fails once it has passed.
                Calendar nowCalendar = Calendar.getInstance();
                Calendar startCalendar = Calendar.getInstance();
                Calendar endCalendar = Calendar.getInstance();
                startCalendar.setTime(new Date(startMillis));
                endCalendar.setTime(new Date(endMillis));

                // The checks run in this order and only the first failure is shown; before is
                // strict, so equal start and end pass. Example at 10:00 with the defaults of
                // tomorrow 08:00 to 17:00 and an empty reason: all three time checks pass and
                // pls_input_reason is shown.
                if (endCalendar.before(startCalendar)) {
                    showToastRes(R.string.end_must_after_start);
                } else if (endCalendar.before(nowCalendar)) {
                    showToastRes(R.string.end_time_error);
                } else if (startCalendar.before(nowCalendar)) {
                    showToastRes(R.string.start_time_error);
                } else if (!TextUtils.isEmpty(reasonEdit.getText())) {
                    // Kept directly before requestLeave, the same code-then-request pairing used
                    // for every request in these activities.
                    CommunicationFacade.putCallback(1081,
                            AttendacnceRequestFamily.this);

                    // Both times are sent as yyyy-MM-dd HH:mm:ss strings built from the stored
                    // millis, not from the label text.
                    CommunicationFacade.requestLeave(new MessageInfo(userId,
                            classSchoolId, classId, childId, reasonEdit
                            .getText().toString(), dateFormat
                            .format(new Date(startMillis)), dateFormat
                            .format(new Date(endMillis))));

                    // The progress dialog is dismissed in onRequestLeaveResponse.
                    showProgress(getString(R.string.notice_sending), false);
                } else {
                    showToastRes(R.string.pls_input_reason);
                }

            }
        });

        setDefaultTimes();
    }

    /**
     * Picks a default 08:00 to 17:00 window: the same day when the current hour is 8 or earlier,
     * otherwise the next day. At 14:05 the hour 14 exceeds 8, so both calendars move to tomorrow;
     * at 07:40 they stay on today. The window is then pushed into both pickers and through the
     * update methods, so the labels and millis match what the pickers show.
     */
    private void setDefaultTimes() {
        Calendar nowCalendar = Calendar.getInstance();
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();

        // The test looks at the hour alone, so any time from 08:00 to 08:59 has hour 8 and keeps
        // today's date.
        if (nowCalendar.get(Calendar.HOUR_OF_DAY) > 8) {
            // Calendar is lenient by default, so day of month plus one rolls into the next month
            // or year; day 31 of a 31-day month becomes day 1 of the following month. set leaves
            // MILLISECOND at its getInstance value, and updateStartTime drops it when it rebuilds
            // the time from fields.
            startCalendar.set(nowCalendar.get(Calendar.YEAR),
                    nowCalendar.get(Calendar.MONTH),
                    nowCalendar.get(Calendar.DAY_OF_MONTH) + 1, 8, 0, 0);
            endCalendar.set(nowCalendar.get(Calendar.YEAR),
                    nowCalendar.get(Calendar.MONTH),
                    nowCalendar.get(Calendar.DAY_OF_MONTH) + 1, 17, 0, 0);
        } else {
            startCalendar.set(nowCalendar.get(Calendar.YEAR),
                    nowCalendar.get(Calendar.MONTH),
                    nowCalendar.get(Calendar.DAY_OF_MONTH), 8, 0, 0);
            endCalendar.set(nowCalendar.get(Calendar.YEAR),
                    nowCalendar.get(Calendar.MONTH),
                    nowCalendar.get(Calendar.DAY_OF_MONTH), 17, 0, 0);
        }

        // The pickers get Calendar's zero-based month, while the update calls below add 1 because
        // they write the month into a date string.
        startPicker.setDateTime(startCalendar.get(Calendar.YEAR),
                startCalendar.get(Calendar.MONTH),
                startCalendar.get(Calendar.DAY_OF_MONTH),
                startCalendar.get(Calendar.HOUR_OF_DAY),
                startCalendar.get(Calendar.MINUTE));

        endPicker.setDateTime(endCalendar.get(Calendar.YEAR),
                endCalendar.get(Calendar.MONTH),
                endCalendar.get(Calendar.DAY_OF_MONTH),
                endCalendar.get(Calendar.HOUR_OF_DAY),
                endCalendar.get(Calendar.MINUTE));

        // DAY_OF_WEEK is passed in Calendar's numbering, 1 for Sunday through 7 for Saturday, as
        // weekOfDay for the weekday label.
        updateStartTime(startCalendar.get(Calendar.YEAR),
                startCalendar.get(Calendar.MONTH) + 1,
                startCalendar.get(Calendar.DAY_OF_MONTH),
                startCalendar.get(Calendar.DAY_OF_WEEK),
                startCalendar.get(Calendar.HOUR_OF_DAY),
                startCalendar.get(Calendar.MINUTE));
        updateEndTime(endCalendar.get(Calendar.YEAR),
                endCalendar.get(Calendar.MONTH) + 1,
                endCalendar.get(Calendar.DAY_OF_MONTH),
                endCalendar.get(Calendar.DAY_OF_WEEK),
                endCalendar.get(Calendar.HOUR_OF_DAY),
                endCalendar.get(Calendar.MINUTE));
    }

    /**
     * Rebuilds the start from its fields as a zero-padded yyyy-MM-dd HH:mm:ss string with seconds
     * fixed at 00, parses it with ChatHelper into startMillis, then shows the date with Chinese
     * year, month and day markers plus the weekday name and HH:mm. Example: month 3, day 7, hour 8
     * and minute 0 become 03, 07, 08 and 00 in the string.
     */
    private void updateStartTime(int year, int month, int day, int weekOfDay,
                                 int hour, int minute) {
        Date date = ChatHelper.parseMessageTime(year + "-"
                + String.format("%02d", month) + "-"
                + String.format("%02d", day) + " "
                + String.format("%02d", hour) + ":"
                + String.format("%02d", minute) + ":00");

        // The parsed date is used without a null check, so parseMessageTime has to accept the
        // string built above.
        startMillis = date.getTime();

        String yyyymmdd = (year + "年" + String.format("%02d", month) + "月" + String
                .format("%02d", day) + "日");
        String weekTime = DatePicker.weekdayName(weekOfDay) + " "
                + String.format("%02d", hour) + ":"
                + String.format("%02d", minute);

        startDayText.setText(yyyymmdd);
        startWeekTimeText.setText(weekTime);
    }

    /**
     * Mirrors updateStartTime for the end side. Both methods must keep the same string layout so
     * that the submit comparison reads both times the same way.
     */
    private void updateEndTime(int year, int month, int day, int weekOfDay,
                               int hour, int minute) {
        Date date = ChatHelper.parseMessageTime(year + "-"
                + String.format("%02d", month) + "-"
                + String.format("%02d", day) + " "
                + String.format("%02d", hour) + ":"
                + String.format("%02d", minute) + ":00");

        endMillis = date.getTime();

        String yyyymmdd = (year + "年" + String.format("%02d", month) + "月" + String
                .format("%02d", day) + "日");
        String weekTime = DatePicker.weekdayName(weekOfDay) + " "
                + String.format("%02d", hour) + ":"
                + String.format("%02d", minute);

        endDayText.setText(yyyymmdd);
        endWeekTimeText.setText(weekTime);
    }

    /**
     * A requestId of 0 counts as success: a toast is shown and the screen closes. Any other value
     * only removes the progress dialog and leaves the form filled, so the user can submit again.
     */
    @Override
    public void onRequestLeaveResponse(int requestId) {
        dismissProgress();
        if (requestId == 0) {
            showToastRes(R.string.send_successful);
            finish();
        }
    }

    /**
     * Copies the absence_options array into a list for the dialog. Only indexes 0 and 1 have
     * templates, each filled with the name from childInfo; any other choice leaves the reason
     * unchanged, so the array order must match these cases.
     */
    public void showQuickInputDialog() {

        String[] absenceOptions = getResources().getStringArray(
                R.array.absence_options);
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < absenceOptions.length; i++) {
            items.add(absenceOptions[i]);
        }

        EdugateDialog dialog = new EdugateDialog(this, 8);

        dialog.setTitleRes(R.string.absence_reason);
        dialog.setListItems(items);
        dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(int index) {
                switch (index) {
                    case 0:
                        reasonEdit.setText(getResources().getString(
                                R.string.sick_comment, childInfo.getChild_name()));
                        break;
                    case 1:
                        reasonEdit.setText(getResources().getString(
                                R.string.family_reason_comment,
                                childInfo.getChild_name()));
                        break;

                    default:
                        break;
                }

            }
        });
        dialog.showIn((Activity) this);

    }

    /**
     * Only quick_input uses this activity as its listener; the other clickable views have their
     * own anonymous listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.quick_input:
                showQuickInputDialog();
                break;

            default:
                break;
        }

    }

}
