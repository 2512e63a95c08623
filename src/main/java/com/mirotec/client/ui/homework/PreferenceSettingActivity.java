/*
 * Shows homework settings in one of two modes, chosen by the "from_type" extra. From the publish
 * screen ("PublishMessage"), it shows advanced options seeded from intent extras, and returns the
 * choices to the caller as a result when back is pressed. From anywhere else, it edits persistent
 * defaults in the "homework_settings" preference store: they are loaded in onCreate and written
 * back in onBackPressed. In the persistent mode, the reply checkbox and the stop-time checkbox are
 * linked, and the practice count is kept numeric and at least 1. The count's cursor is hidden
 * whenever a touch lands outside the input or back is released.
 */
package com.mirotec.client.ui.homework;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.DateTimePickerPopup;
import com.mirotec.client.ui.widget.EdugateDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PreferenceSettingActivity extends NetworkCallbackActivity {

    /**
     * Read only in the publish mode. Value 12 makes the stop time default to the next day at
     * 10:00.
     */
    private int showNotifyFrom;
    private String fromType = "";
    private boolean exercisesCanReply = false;
    private CheckBox insteadSendMessageCheck = null;
    private CheckBox startPracticeStopTimeCheck = null;
    private LinearLayout feedbackStopTimeLayout = null;
    private TextView feedbackStopTimeView = null;
    private String feedbackStopTimeText = "";
    private View feedbackStopTimeDivider = null;

    /**
     * Mirrors the "homework_settings_get" preference. Its default of true means nothing has been
     * saved yet, so the field defaults below are used unchanged.
     */
    private boolean homeworkSettingsGet = false;
    private boolean homeworkSettingsFeedback = false;
    /**
     * Default practice count shown until a saved count is loaded.
     */
    private int practiceCount = 5;
    private boolean feedbackStopEnabled = false;
    private boolean insteadSms = true;

    private CheckBox openHomeworkReplyCheck = null;

    private ImageView practiceCountMinus = null;
    private EditText practiceCountInput = null;
    private ImageView practiceCountPlus = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        fromType = intent.getStringExtra("from_type");
        exercisesCanReply = intent.getBooleanExtra("exercises_can_reply", false);

        if ("PublishMessage".equals(fromType)) {

            setMode(4);
            setContentView(R.layout.activity_preference_setting_advance);
            setTitle("高级设置");

            insteadSms = intent.getBooleanExtra("exercises_can_instead_sms", true);
            feedbackStopEnabled = intent.getBooleanExtra("exercises_feedback_stop", false);
            feedbackStopTimeText = intent.getStringExtra("exercises_feedback_stop_time");
            showNotifyFrom = intent.getIntExtra("show_notify_from", -1);

            // This overrides any stop time passed in the extras. For example, opened at 15:30, the
            // text becomes the next day at 10:00:00. Clearing the minute and second fields makes
            // them resolve to 0.
            if (showNotifyFrom == 12) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Calendar defaultCalendar = Calendar.getInstance();
                defaultCalendar.add(Calendar.DAY_OF_MONTH, 1);
                defaultCalendar.set(Calendar.HOUR_OF_DAY, 10);
                defaultCalendar.clear(Calendar.MINUTE);
                defaultCalendar.clear(Calendar.SECOND);
                feedbackStopTimeText = dateFormat.format(defaultCalendar.getTime());
            }

            insteadSendMessageCheck = (CheckBox) findViewById(R.id.instead_send_message);
            startPracticeStopTimeCheck = (CheckBox) findViewById(R.id.start_practice_feedback_stop_time);
            feedbackStopTimeLayout = (LinearLayout) findViewById(R.id.feedback_stop_time_layout);
            feedbackStopTimeView = (TextView) findViewById(R.id.feedback_stop_time);
            feedbackStopTimeDivider = findViewById(R.id.feedback_stop_time_layout_divider);

            insteadSendMessageCheck.setChecked(insteadSms);
            // The listener is attached before the initial setChecked below. When
            // feedbackStopEnabled is true, that change runs it and reveals the time row with its
            // text. When it is false, no change fires, and the row keeps its layout visibility.
            startPracticeStopTimeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        feedbackStopTimeLayout.setVisibility(View.VISIBLE);
                        feedbackStopTimeDivider.setVisibility(View.VISIBLE);
                        // A missing or empty stop time falls back to the next day at 10:00:00.
                        // Otherwise the time passed in is shown.
                        if (TextUtils.isEmpty(feedbackStopTimeText)) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            Calendar defaultCalendar = Calendar.getInstance();
                            defaultCalendar.add(Calendar.DAY_OF_MONTH, 1);
                            defaultCalendar.set(Calendar.HOUR_OF_DAY, 10);
                            defaultCalendar.clear(Calendar.MINUTE);
                            defaultCalendar.clear(Calendar.SECOND);
                            String defaultNextDayText = dateFormat.format(defaultCalendar.getTime());

                            feedbackStopTimeView.setText(defaultNextDayText);
                        } else {
                            feedbackStopTimeView.setText(feedbackStopTimeText);
                        }
                    } else {
                        feedbackStopTimeLayout.setVisibility(View.GONE);
                        feedbackStopTimeDivider.setVisibility(View.GONE);
                    }
                }
            });
            startPracticeStopTimeCheck.setChecked(feedbackStopEnabled);
            feedbackStopTimeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DateTimePickerPopup popup = new DateTimePickerPopup(PreferenceSettingActivity.this);
                    popup.setOnConfirmListener(new DateTimePickerPopup.OnDateTimeSelectedListener() {
                        @Override
                        public void onDateTimeSelected(int year, int month, int day, int week, int hour, int minute) {
                            // Builds a zero-padded "yyyy-MM-dd HH:mm:00" string. For example,
                            // month 3, day 7, hour 9 and minute 5 give "-03-07 09:05:00" after the
                            // year. The time is parsed back and accepted only if it is later than
                            // now; otherwise the old text stays and an error toast appears.
                            String selectedDateTime = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day) + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":00";
                            Calendar now = Calendar.getInstance();
                            Calendar query = Calendar.getInstance();
                            Date queryDate = ChatHelper.parseMessageTime(selectedDateTime);
                            query.setTime(queryDate);
                            if (now.before(query)) {
                                feedbackStopTimeView.setText(selectedDateTime);
                            } else {
                                showToastRes(R.string.practice_stop_time_error);
                            }
                        }
                    });
                    // After showing the popup, it is preset to the time currently displayed,
                    // parsed from the same text format.
                    popup.showAtBottom(PreferenceSettingActivity.this);

                    String show = feedbackStopTimeView.getText().toString();
                    Date showDate = ChatHelper.parseMessageTime(show);
                    Calendar showCalendar = Calendar.getInstance();
                    showCalendar.setTime(showDate);
                    popup.setDateTime(showCalendar.get(Calendar.YEAR), showCalendar.get(Calendar.MONTH), showCalendar.get(Calendar.DAY_OF_MONTH), showCalendar.get(Calendar.HOUR_OF_DAY), showCalendar.get(Calendar.MINUTE));
                }
            });

            // When the exercise cannot be replied to, the stop-time controls are disabled but
            // still show their state, which onBackPressed still reads.
            if (!exercisesCanReply) {
                startPracticeStopTimeCheck.setEnabled(false);
                feedbackStopTimeLayout.setEnabled(false);
            }
        } else {
            setMode(16);
            setContentView(R.layout.activity_preference_setting);
            setTitleRes(R.string.preference_setting);
            setRightIconResource(R.drawable.icon_jieshi);
            setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHelpDialog();
                }
            });

            homeworkSettingsGet = CommonUtils.getBooleanPreference(this, "homework_settings", "homework_settings_get", true);
            // Saved values are read only after a save has set "homework_settings_get" to false.
            // The stored count is parsed from the string written from practiceCountInput.
            if (!homeworkSettingsGet) {
                homeworkSettingsFeedback = CommonUtils.getBooleanPreference(this, "homework_settings", "homework_settings_feedback", false);
                practiceCount = Integer.valueOf(CommonUtils.getStringPreference(this, "homework_settings", "homework_settings_count", "5"));
                feedbackStopEnabled = CommonUtils.getBooleanPreference(this, "homework_settings", "homework_settings_stop_time", false);
                insteadSms = CommonUtils.getBooleanPreference(this, "homework_settings", "homework_settings_instead_send_message", true);
            }

            openHomeworkReplyCheck = (CheckBox) findViewById(R.id.item_open_homework_reply_check);
            openHomeworkReplyCheck.setChecked(homeworkSettingsFeedback);
            openHomeworkReplyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Turning replies off also turns off the stop time. The null check is needed
                    // because startPracticeStopTimeCheck is assigned further down.
                    if (!isChecked) {
                        if (startPracticeStopTimeCheck != null) startPracticeStopTimeCheck.setChecked(false);
                    }
                }
            });

            practiceCountMinus = (ImageView) findViewById(R.id.practice_count_minus);
            practiceCountInput = (EditText) findViewById(R.id.practice_count);
            practiceCountInput.setText(practiceCount + "");
            practiceCountPlus = (ImageView) findViewById(R.id.practice_count_plus);

            practiceCountMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = Integer.valueOf(practiceCountInput.getText().toString());
                    // The minus button stops at 1: a value of 1 is left alone.
                    if (count >= 2) {
                        practiceCountInput.setText((--count) + "");
                    }
                }
            });

            practiceCountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Zero, empty or non-numeric text is replaced with "1" and the cursor
                        // moves to the end. Deleting every digit throws NumberFormatException and
                        // so also yields "1". The replacement fires the watcher again, but "1"
                        // passes, so it does not loop.
                        if (s != null && Integer.valueOf(s.toString()) == 0) {
                            practiceCountInput.setText("1");
                            practiceCountInput.setSelection(practiceCountInput.length());
                        }
                    } catch (NumberFormatException e) {
                        practiceCountInput.setText("1");
                        practiceCountInput.setSelection(practiceCountInput.length());
                    }
                }
            });

            practiceCountInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap selects the whole number so that typing replaces it. hideCursor undoes
                    // this.
                    practiceCountInput.setSelection(0, practiceCountInput.getText().length());
                    practiceCountInput.setCursorVisible(true);
                }
            });

            practiceCountPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = Integer.valueOf(practiceCountInput.getText().toString());
                    // The plus button stops at 99: a value of 98 becomes 99, and 99 is left alone.
                    if (count <= 98) {
                        practiceCountInput.setText((++count) + "");
                    }
                }
            });

            startPracticeStopTimeCheck = (CheckBox) findViewById(R.id.item_open_homework_reply_time_check);
            startPracticeStopTimeCheck.setChecked(feedbackStopEnabled);
            startPracticeStopTimeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Turning the stop time on also turns replies on, so a stop time is never
                        // saved without replies enabled.
                        if (openHomeworkReplyCheck != null) openHomeworkReplyCheck.setChecked(true);
                    }
                }
            });

            insteadSendMessageCheck = (CheckBox) findViewById(R.id.item_send_sms_check);
            insteadSendMessageCheck.setChecked(insteadSms);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideCursor();
        }

        return super.onKeyUp(keyCode, event);
    }

    private void hideCursor() {
        if (practiceCountInput != null) {
            practiceCountInput.setSelection(0, 0);
            practiceCountInput.setCursorVisible(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch outside the count input clears its selection and hides the cursor before
        // normal dispatch. Raw screen coordinates are used to match getLocationOnScreen.
        if (practiceCountInput != null && !isPointInView(event.getRawX(), event.getRawY(), practiceCountInput)) {
            Log.d("STMC", "dispatchTouchEvent hideCursor");
            hideCursor();
        }

        return super.dispatchTouchEvent(event);
    }

    //判断点是否在控件范围内
    public boolean isPointInView(float rawx, float rawy, View v) {
        if (v.getVisibility() != View.VISIBLE)
            return false;

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        if (rawx >= location[0] && rawx <= (location[0] + v.getWidth())
                && rawy >= location[1] && rawy <= (location[1] + v.getHeight())) {
            return true;
        } else {
            return false;
        }
    }

    private void showHelpDialog() {
        EdugateDialog dialog = new EdugateDialog(this, 9);
        dialog.setTitleRes(R.string.preference_setting_title);
        dialog.setContentRes(R.string.preference_setting_content);
        dialog.showIn(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if ("PublishMessage".equals(fromType)) {
            Intent result = new Intent();
            // The result always carries the SMS choice. The stop time text is added only when its
            // checkbox is checked. The result must be set before super.onBackPressed finishes the
            // activity.
            result.putExtra("message_type", insteadSendMessageCheck.isChecked());
            if (startPracticeStopTimeCheck.isChecked()) {
                result.putExtra("target_type", feedbackStopTimeView.getText().toString());
            }
            setResult(RESULT_OK, result);
        } else {
            // Writing false here makes later launches load the saved values instead of the
            // defaults.
            CommonUtils.putBooleanPreference(this, "homework_settings", "homework_settings_get", false);
            CommonUtils.putBooleanPreference(this, "homework_settings", "homework_settings_feedback", openHomeworkReplyCheck.isChecked());
            CommonUtils.putStringPreference(this, "homework_settings", "homework_settings_count", practiceCountInput.getText().toString());
            CommonUtils.putBooleanPreference(this, "homework_settings", "homework_settings_stop_time", startPracticeStopTimeCheck.isChecked());
            CommonUtils.putBooleanPreference(this, "homework_settings", "homework_settings_instead_send_message", insteadSendMessageCheck.isChecked());

            if (practiceCountInput != null) {
                practiceCountInput.setCursorVisible(false);
            }
        }
        super.onBackPressed();
    }
}
