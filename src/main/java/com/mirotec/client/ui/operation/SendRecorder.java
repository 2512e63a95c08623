/*
 * Records a voice clip with a short text note and returns both to the launching screen. The voice
 * button sends prepare or stop calls to a VoiceManager, chosen by voiceState. The listener
 * callbacks then move voiceState through idle, recording, recorded and previewing, swap the button
 * icon, and disable the other inputs while audio runs. onCreate runs intent parsing, action-bar
 * setup, manager creation and layout binding in a fixed order. Confirm or the right action-bar
 * button returns text, voice file path and recorded seconds as an OK result; back deletes the clip
 * and cancels.
 */
package com.mirotec.client.ui.operation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.voice.VoiceListener;
import com.mirotec.client.framework.voice.VoiceManager;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.util.TextLimitWatcher;

public class SendRecorder extends NetworkCallbackActivity {
    /**
     * Thirteen level frames. onAmplitude indexes this array directly, so a reported level must lie
     * between 0 and 12. icon_vol_13 is used separately as the resting image.
     */
    private static final int[] VOLUME_ICONS = new int[]{
        R.drawable.icon_vol_0, R.drawable.icon_vol_1, R.drawable.icon_vol_2, R.drawable.icon_vol_3, R.drawable.icon_vol_4, R.drawable.icon_vol_5,
        R.drawable.icon_vol_6, R.drawable.icon_vol_7, R.drawable.icon_vol_8, R.drawable.icon_vol_9, R.drawable.icon_vol_10, R.drawable.icon_vol_11,
        R.drawable.icon_vol_12
    };
    /**
     * Selects the screen variant: 1, 2, 4 and 8 are handled, and 2 is used when the intent lacks
     * the extra.
     */
    private int recorderType = 2;
    private InputMethodManager inputMethodManager = null;
    private VoiceManager voiceManager = null;
    /**
     * In every callback, action is a bit set: bit value 1 marks a preview playback (started by
     * prepare(1)) and bit value 2 marks a recording (started by prepare(2)).
     */
    private VoiceListener voiceListener = new VoiceListener() {
        @Override
        public void onStatusChanged(int action, int status) {
            // Status 2 (ready) starts the audio, 32 releases the manager, 64 (finish) settles the
            // UI, and 1 resets everything; any other status is only logged.
            switch (status) {
                case 1:
                    Logger.getInstance().debug("SendRecorder onVoiceStatusChange VOICE_ACTION_NULL");
                    // Resets the voice controls but keeps the typed text and location (flag
                    // false).
                    updateViews(false);
                    updateViewsEnable(true);
                    break;

                case 2:
                    Logger.getInstance().debug("SendRecorder onVoiceStatusChange VOICE_STATUS_READY");
                    // The text, location, delete and confirm controls stay disabled until status
                    // 64 or 1 re-enables them, so the result cannot be sent mid-record. The voice
                    // button stays live so the user can stop.
                    updateViewsEnable(false);
                    if ((action & 1) != 0) {
                        voiceState = 3;
                        voiceButton.setImageResource(R.drawable.button_stop_preview);
                    } else {
                        // Keep-screen-on is set only for recording and cleared
                        // when a recording finishes.
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        voiceState = 1;
                        voiceButton.setImageResource(R.drawable.button_stop_record);
                    }
                    // start is called only after the manager reports ready for the requested
                    // action.
                    voiceManager.start();
                    break;

                default:
                    Logger.getInstance().info((new StringBuilder()).append("SendRecorder onVoiceStatusChange others status=").append(status).append(" action=").append(action).toString());
                    break;

                case 32:
                    Logger.getInstance().debug("SendRecorder onVoiceStatusChange VOICE_STATUS_STOP");
                    // Stop only releases the manager; the state and button change wait for the
                    // finish status 64.
                    voiceManager.release();
                    break;

                case 64:
                    Logger.getInstance().debug("SendRecorder onVoiceStatusChange VOICE_STATUS_FINISH");
                    // Both a finished recording and a finished preview land in state 2, so the
                    // next press offers a preview.
                    voiceState = 2;
                    voiceButton.setImageResource(R.drawable.button_start_preview);
                    // Only a finished recording clears keep-screen-on, shows delete and restores
                    // the time colour; a finished preview leaves those views as they were.
                    if ((action & 2) != 0) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        deleteButton.setVisibility(View.VISIBLE);
                        voiceTimeText.setTextColor(getResources().getColor(R.color.send_recorder_voice_time_color));
                        volumeImage.setImageResource(R.drawable.icon_vol_13);
                    }
                    updateViewsEnable(true);
                    break;
            }
        }

        @Override
        public void onTimeChanged(int action, String time, long seconds) {
            Logger.getInstance().warn((new StringBuilder()).append("SendRecorder onTimeUpdate time=").append(time).append(" seconds=").append(seconds).toString());
            voiceTimeText.setText(time);
            // Preview ticks update the display only. voiceSeconds, which is sent back as
            // message_voice_time, tracks recording ticks alone.
            if ((action & 2) != 0) {
                voiceSeconds = seconds;
            }
        }

        @Override
        public void onAmplitude(int action, int level) {
            volumeImage.setImageResource(VOLUME_ICONS[level]);
        }

        @Override
        public void onWarn(int action, boolean warn) {
            if (warn) {
                // Each warning flips the colour, which makes it blink. The first warn (toggle
                // false) picks the warn colour, the next picks the normal one, and so on.
                int color = getResources().getColor(timeColorToggle ? R.color.send_recorder_voice_time_color : R.color.send_recorder_voice_warn_color);
                voiceTimeText.setTextColor(color);
                timeColorToggle = !timeColorToggle;
            }
        }

        @Override
        public void onFinished(int action, int status) {
            Logger.getInstance().debug("SendRecorder onInvalidDataDelete");
            // A rejected recording shows the invalid-time toast and returns the voice controls to
            // idle, keeping the typed text. A rejected preview does nothing here.
            if ((action & 2) != 0) {
                showToastRes(R.string.record_time_invalid);
                updateViews(false);
            }
        }
    };
    private ImageView volumeImage = null;
    private TextView voiceText = null;
    private TextView voiceTimeText = null;
    private ImageButton voiceButton = null;
    private ImageButton deleteButton = null;
    private EditText editText = null;
    private TextView locationText = null;
    private TextView confirmText = null;
    private LinearLayout rightPart = null;
    // 0: idle, 1: recording, 2: recorded, 3: previewing
    private int voiceState = 0;
    /**
     * Length of the last recording, reported with the result; updateViews resets it to 0.
     */
    private long voiceSeconds = 0L;
    private boolean timeColorToggle = false;

    @Override
    protected void onCreate(Bundle bundle) {
        // onLoadData reads recorderType, so the intent must be parsed first. The manager is
        // created in onRefreshView before onInitData wires the buttons that call it.
        onHandleIntent(getIntent());
        onLoadData();
        super.onCreate(bundle);
        onRefreshView();
        onInitData();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra yields 2, the same value as the field's initial one.
            recorderType = intent.getIntExtra("send_recorder_type", 2);
        } else {
            Logger.getInstance().warn("SendRecorder getDataFromIntent null,use default typy: EDUGATE_RECORDER_TYPE_MS");
        }
    }

    @Override
    public void onLoadData() {
        // Type 1 gets no action-bar setup, and unknown types are only logged.
        switch (recorderType) {
            case 1:
                break;

            default:
                Logger.getInstance().error("SendRecorder initActionBar invalid type=" + recorderType);
                break;

            case 2:
                setMode(8);
                setTitleRes(R.string.send_recorder_activity_title);
                setRightTextRes(R.string.send_recorder_right_text);
                break;

            case 4:
                setMode(8);
                setTitleRes(R.string.send_recorder_notify_activity_title);
                setRightTextRes(R.string.send_recorder_notify_right_text);
                break;

            // Type 8 sets no right text; updateViews shows its confirm button instead.
            case 8:
                setMode(4);
                setTitleRes(R.string.send_recorder_homework_activity_title);
                break;
        }
    }

    @Override
    public void onRefreshView() {
        // One manager per activity, with voiceListener attached; onDestroy detaches it and drops
        // the reference.
        voiceManager = new VoiceManager();
        voiceManager.setListener(voiceListener);
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        inputMethodManager = (InputMethodManager) getSystemService("input_method");
    }

    @Override
    public void onInitData() {
        setContentView(R.layout.activity_send_recorder);
        volumeImage = (ImageView) findViewById(R.id.send_recorder_voice_image);
        voiceText = (TextView) findViewById(R.id.send_recorder_voice_text);
        voiceTimeText = (TextView) findViewById(R.id.send_recorder_voice_time);
        voiceButton = (ImageButton) findViewById(R.id.send_recorder_voice_button);
        voiceButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is closed before every record, preview or
                // stop.
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // State 0 starts a recording and state 2 starts a preview of the recorded clip.
                // States 1 and 3 stop whatever is running. The state itself changes only in the
                // listener callbacks.
                switch (voiceState) {
                case 0:
                    voiceManager.prepare(2);
                    break;

                case 2:
                    voiceManager.prepare(1);
                    break;

                default:
                    Logger.getInstance().error((new StringBuilder()).append("SendRecorder mVoiceRecordAndPlay button invalid state=").append(voiceState).toString());
                    break;

                case 3:
                case 1:
                    voiceManager.stop();
                    break;
                }
            }
        });
        deleteButton = (ImageButton) findViewById(R.id.send_recorder_voice_del_button);
        deleteButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only asks the manager to delete the clip; this handler changes no views itself.
                voiceManager.deleteVoiceFile();
            }
        });
        editText = (EditText) findViewById(R.id.send_recorder_edit);
        // Caps the note at 100 characters, using the given limit message.
        editText.addTextChangedListener(new TextLimitWatcher(this, editText, 100, getString(R.string.send_recorder_voice_edit_limit)));
        locationText = (TextView) findViewById(R.id.send_recorder_location);
        locationText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        confirmText = (TextView) findViewById(R.id.send_recorder_confirm);
        confirmText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
        setRightClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
        rightPart = (LinearLayout) findViewById(R.id.right_part);
        // Applies the initial idle state and the type-specific visibility; flag true also clears
        // the text and location.
        updateViews(true);
    }

    @Override
    protected void onDestroy() {
        voiceManager.clearListener();
        // forceStop is called only when the status has either bit of the 0xc mask set.
        if ((0xc & voiceManager.getStatus()) != 0) {
            voiceManager.forceStop();
        }
        voiceManager = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if ((0xc & voiceManager.getStatus()) != 0) {
            voiceManager.forceStop();
        }
        // Back discards the clip, whereas confirm hands its path to the caller.
        voiceManager.deleteVoiceFile();
        updateViews(true);
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Returns the voice controls to idle (state 0, zero seconds, default time text, delete
     * hidden). With flag true it also clears the note and location. The per-type visibility switch
     * runs on every call; it only hides or shows views, so repeat calls give the same layout.
     */
    private void updateViews(boolean flag) {
        volumeImage.setImageResource(R.drawable.icon_vol_13);
        voiceSeconds = 0L;
        voiceTimeText.setText(R.string.send_recorder_voice_time_default);
        voiceState = 0;
        voiceButton.setImageResource(R.drawable.button_start_record);
        deleteButton.setVisibility(View.GONE);
        if (flag) {
            editText.setText("");
            locationText.setText(R.string.send_recorder_location_text);
        }
        switch (recorderType) {
        case 1:
            voiceText.setVisibility(View.VISIBLE);
            rightPart.setVisibility(View.GONE);
            break;

        case 2:
            break;

        default:
            Logger.getInstance().error("SendRecorder updateViews invalid type=" + recorderType);
            break;

        case 4:
            editText.setHint(R.string.send_recorder_ns_edit_hint);
            locationText.setVisibility(View.GONE);
            break;

        case 8:
            editText.setHint(R.string.send_recorder_hs_edit_hint);
            locationText.setVisibility(View.GONE);
            confirmText.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * Toggles every input except the voice button, including the action-bar right button.
     */
    private void updateViewsEnable(boolean flag) {
        deleteButton.setEnabled(flag);
        editText.setEnabled(flag);
        locationText.setEnabled(flag);
        confirmText.setEnabled(flag);
        setRightEnabled(flag);
        Logger.getInstance().info((new StringBuilder()).append("SendRecorder updateViewsEnable b=").append(flag).toString());
    }

    private Intent buildResultIntent() {
        String text = (new StringBuilder()).append("").append(editText.getText().toString()).toString();
        String voicePath = null;
        // With no clip the path extra is null, and the caller gets only text and seconds.
        if (voiceManager.getVoiceFile() != null) {
            voicePath = voiceManager.getVoiceFile().getAbsolutePath();
        }
        // The extras are written into the launching intent itself, so the caller also gets back
        // every extra it sent.
        Intent intent = getIntent();
        intent.putExtra("message_text", text);
        intent.putExtra("message_voice_file", voicePath);
        intent.putExtra("message_voice_time", voiceSeconds);
        return intent;
    }

    private void finishWithResult() {
        setResult(RESULT_OK, buildResultIntent());
        finish();
    }
}
