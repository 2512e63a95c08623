/*
 * An Android screen that composes a message and sends it as text, a recorded voice clip or article
 * text, optionally after picking receivers first. onCreate reads the launching intent, sets
 * titles, picks a layout in initViews and then shows a mode in switchMode. In the receiver layout,
 * switchMode requests a publish scope, onNotifyRangeLoaded fills the list, and the fill-form
 * button swaps to the compose layout. Voice input runs as a state machine (idle, recording,
 * recorded, playback) stepped by toggleVoiceControl, with delayed handler messages driving a 100
 * ms timer and a 1 s colour flash. Sending either returns a result intent to the caller or
 * publishes a notice through CommunicationFacade.
 */
package com.mirotec.client.ui.operation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ReceiverSelectAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.GradeData;
import com.mirotec.client.framework.object.NotifyRange;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.util.SafeHandler;
import com.mirotec.client.ui.widget.ButtonDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity is its own listener for clicks, group clicks, playback completion and recorder
 * info, so every one of these callbacks runs here on the UI thread.
 */
public class SendMessageActivity extends NetworkCallbackActivity
        implements MediaPlayer.OnCompletionListener, MediaRecorder.OnInfoListener,
        View.OnClickListener, ExpandableListView.OnGroupClickListener {
    /* 常量定义区 */
    private static final int HANDLE_REFRESH_TIMER = 100;

    /**
     * The two what-codes that handlerCallback dispatches: a timer tick every 100 ms and a colour
     * flip every 1000 ms.
     */
    private static final int HANDLE_REFRESH_BTN_COLOR = 101;

    /**
     * VIEW_TYPE_EMPTY makes initViews show the receiver-selection layout. As fromType, it hides
     * the description box and the article button in the compose layout.
     */
    private static final int VIEW_TYPE_EMPTY = 100;

    private static final int VIEW_TYPE_NORMAL = 101;

    private static final int VIEW_TYPE_NOTICE = 102;

    /**
     * Used as the request code when ButtonDialog starts. onActivityResult then reads the chosen
     * button index from resultCode.
     */
    private static final int DIALOG_DELETE_PREVIEW = 100;





    /**
     * messageType holds one of these, and SELECT_RECEIVER is also stored there while the receiver
     * layout shows, so switchMode and sendByType treat it as a mode.
     */
    private static final int MESSAGE_TYPE_SMS = 1000;

    private static final int MESSAGE_TYPE_VOICE = 1001;

    private static final int MESSAGE_TYPE_ARTICLE = 1002;

    private static final int SELECT_RECEIVER = 1003;



    /**
     * toggleVoiceControl steps through these states: idle to recording, recording to recorded (or
     * back to idle for a short clip), and recorded to playback and back.
     */
    private static final int STATE_RECORD_IDLE = 0;

    private static final int STATE_RECORD_RECORDING = 1;

    private static final int STATE_RECORD_RECORDED = 3;

    private static final int STATE_RECORD_PLAYBACK = 4;



    /**
     * Recording limit in seconds: the time text starts flashing at 110 and recording stops
     * automatically once voiceSeconds exceeds 119.
     */
    private static final int RECORD_COUNTDOWN = 120;

    // Controls
    private EditText messageText = null;

    private ImageButton typeButton = null;

    private Button actionButton = null;

    private ImageButton voiceControlButton = null;

    private TextView voiceTimeText = null;

    private RelativeLayout voiceLayout = null;

    private Button articleButton = null;

    private EditText descriptionText = null;

    private LinearLayout descriptionContainer = null;

    private ImageButton voiceDeleteButton = null;

    private ImageView volumeIcon = null;

    // select receiver frame
    private ExpandableListView receiverList = null;

    private Button fillFormButton = null;

    private ReceiverSelectAdapter receiverAdapter = null;

    /**
     * Captured when the fill-form button is pressed. sendText and sendVoice read it later to build
     * the receiver lists.
     */
    private ReceiverSelectAdapter.SelectState receiverSelection;

    /**
     * Set once the receiver layout has been shown; the send methods then publish directly instead
     * of returning a result intent.
     */
    private boolean selectingReceivers = false;

    private int teacherCount;

    private ArrayList<GradeData> grades;

    // Flags
    private int viewType = VIEW_TYPE_NORMAL;

    private int messageType = MESSAGE_TYPE_SMS;

    /**
     * Millisecond timestamp reused for both recording and playback, so updateRecordTimer can
     * measure either from it.
     */
    private long recordStartTime = 0l;

    /**
     * Elapsed whole seconds. When stopRecording keeps a clip, it copies this value into voiceTime.
     */
    private long voiceSeconds = 0l;

    private String timeText = "";

    private int voiceTime = 0;

    /**
     * Tracks which colour toggleTimeColor applied last, so each call flips between grey and red.
     */
    private boolean timeColorToggle = false;

    private boolean overtimeWarned = false;

    /**
     * Arms a two-second window after a first back press during recording; a second press within it
     * leaves the screen.
     */
    private boolean backPressedOnce = false;

    // Dynamic Variables
    private int voiceState = STATE_RECORD_IDLE;

    // dynamic variables
    private File voiceFile;

    /**
     * True only after a clip of at least two seconds has been kept. Deleting the clip clears it,
     * and while it is set the delete button shows and the time limit no longer stops anything.
     */
    private boolean hasVoice = false;

    private String receiverSum = "";

    /**
     * Created in onCreate under external storage; startRecording writes its temp files here.
     */
    private File voiceDir;

    /**
     * Dispatches the delayed self-messages. Each handler re-posts its own message, so the timer
     * and the flash keep running until the messages are removed.
     */
    private final Handler.Callback handlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_REFRESH_TIMER:
                    updateRecordTimer();
                    break;
                case HANDLE_REFRESH_BTN_COLOR:
                    toggleTimeColor();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * onDestroy sets this to null, which is why updateRecordTimer, toggleTimeColor and
     * onCompletion check it before posting.
     */
    @SuppressWarnings("deprecation")
    private SafeHandler messenger = new SafeHandler(handlerCallback);

    private MediaRecorder recorder = null;

    private MediaPlayer player = null;

    /**
     * Index 0 is the text or notice-off icon, and index 1 the voice or notice-on icon.
     * onRefreshView replaces both entries in the notice view.
     */
    private int[] typeIcons = new int[]{R.drawable.wzyy, R.drawable.yyz};

    /**
     * Taken from the intent; it decides which of the description box, article button, type button
     * and action button stay visible.
     */
    private int fromType = VIEW_TYPE_EMPTY;

    /**
     * Flipped by the type button in the notice view. It is sent as 1 or 0 in the "send_notice"
     * extra and picks the type icon.
     */
    private boolean sendNotice = false;

    /**
     * Caps normal text at 500 characters; notices use the 70-character watcher below and the voice
     * description the 200-character one.
     */
    private TextWatcher messageWatcher =
            new MessageLengthWatcher(500, "您输入内容太多");

    private TextWatcher shortMessageWatcher =
            new MessageLengthWatcher(70, "您输入内容太多");

    private TextWatcher descriptionWatcher =
            new DescriptionLengthWatcher(200, "您输入的内容太多");

    private InputMethodManager inputMethodManager = null;

    // Override callbacks

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent must be read first, since onLoadData's titles and onRefreshView's icons
        // depend on viewType and messageType. initViews must also run before switchMode, which
        // touches the views it looks up.
        onHandleIntent(getIntent());
        onLoadData();
        super.onCreate(savedInstanceState);
        onRefreshView();

        initViews(viewType);

        switchMode(messageType);

        // The folder where voice clips are recorded; it is created only if missing.
        File rootPath = Environment.getExternalStorageDirectory();
        voiceDir = new File(rootPath.toString() + "/edugateF");

        if (!voiceDir.exists())
            voiceDir.mkdir();

    }

    @Override
    public void onHandleIntent(Intent intent) {
        // With no extras the screen defaults to a text message in the normal view, coming from the
        // empty (receiver-selection) origin.
        messageType = intent.getIntExtra("message_type",
                MESSAGE_TYPE_SMS);
        if (intent.hasExtra("receiver_sum"))
            receiverSum = intent.getStringExtra("receiver_sum");
        else
            receiverSum = "";

        viewType = intent.getIntExtra("view_type", VIEW_TYPE_NORMAL);
        fromType = intent.getIntExtra("from_type", VIEW_TYPE_EMPTY);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onLoadData() {
        setRightIconVisibility(View.GONE);
        // Later calls win, so an article or voice message type overrides the notice title.
        if (viewType != VIEW_TYPE_NOTICE)
            setTitleText(R.string.send_message);
        else
            setTitleText(R.string.classzone_blackboard);

        if (messageType == MESSAGE_TYPE_ARTICLE)
            setTitleText(R.string.classzone_send_article);
        else if (messageType == MESSAGE_TYPE_VOICE)
            setTitleText(R.string.classzone_send_voice);

        // The subtitle is shown only when the caller passed a non-empty "receiver_sum".
        if (!receiverSum.isEmpty())
            setSubTitle(receiverSum);
    }

    @Override
    public void onRefreshView() {
        // This must happen before initViews, which sets typeIcons[0] on the type button in the
        // notice view.
        if (viewType == VIEW_TYPE_NOTICE) {
            typeIcons[0] = R.drawable.black_board_no_notice;
            typeIcons[1] = R.drawable.black_board_yes_notice;
        }

        inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    // Helper functions
    @SuppressWarnings("deprecation")
    private void initViews(int type) {
        // Picks one of two layouts. Fields for the other layout stay null, so only the methods for
        // the shown layout may run.
        switch (type) {
            case VIEW_TYPE_EMPTY:
                setContentView(R.layout.activity_send_message_select_receiver);
                // Setting SELECT_RECEIVER makes the switchMode call in onCreate request the
                // publish scope rather than touch compose views.
                selectingReceivers = true;

                messageType = SELECT_RECEIVER;
                receiverList = (ExpandableListView) findViewById(
                        R.id.send_message_receiver_list);
                fillFormButton = (Button) findViewById(
                        R.id.send_message_fill_form);

                receiverList.setGroupIndicator(null);
                receiverList.setDividerHeight(getResources().
                        getDimensionPixelSize(R.dimen.setting_divder_height));

                fillFormButton.setOnClickListener(this);
                // Stays disabled until onNotifyRangeLoaded has filled the receiver list.
                fillFormButton.setEnabled(false);

                break;
            default:
                setContentView(R.layout.activity_send_message);
                messageText = (EditText) findViewById(
                        R.id.send_message_text);
                typeButton = (ImageButton) findViewById(
                        R.id.send_message_type);
                actionButton = (Button) findViewById(
                        R.id.send_message_action);
                voiceControlButton = (ImageButton) findViewById(
                        R.id.send_message_voice_control);
                voiceTimeText = (TextView) findViewById(
                        R.id.send_message_voice_time);
                voiceLayout = (RelativeLayout) findViewById(
                        R.id.send_message_voice);
                articleButton = (Button) findViewById(
                        R.id.send_article_action);
                descriptionText = (EditText) findViewById(
                        R.id.send_message_voice_description);
                descriptionContainer = (LinearLayout) findViewById(
                        R.id.send_message_voice_description_container);
                voiceDeleteButton = (ImageButton) findViewById(
                        R.id.send_message_voice_delete);
                volumeIcon = (ImageView) findViewById(
                        R.id.send_message_voice_icon);

                descriptionText.addTextChangedListener(descriptionWatcher);

                // Notices get the 70-character limit; everything else gets 500.
                if (viewType != VIEW_TYPE_NOTICE)
                    messageText.addTextChangedListener(messageWatcher);
                else
                    messageText.
                            addTextChangedListener(shortMessageWatcher);

                // Opened from the empty origin, the screen hides the voice description and article
                // send. Opened from the normal origin, it hides the type toggle and the plain send
                // button, leaving the article button.
                if (fromType == VIEW_TYPE_EMPTY) {
                    descriptionContainer.setVisibility(View.GONE);
                    articleButton.setVisibility(View.GONE);
                } else if (fromType == VIEW_TYPE_NORMAL) {
                    typeButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                }

                voiceDeleteButton.setOnClickListener(this);
                typeButton.setOnClickListener(this);
                actionButton.setOnClickListener(this);
                voiceControlButton.setOnClickListener(this);
                articleButton.setOnClickListener(this);

                // This compares the method argument, not viewType, so the fill-form path, which
                // passes VIEW_TYPE_NORMAL, never takes this branch.
                if (type == VIEW_TYPE_NOTICE) {
                    typeButton.setBackgroundDrawable(null);
                    typeButton.
                            setImageResource(typeIcons[0]);
                }

                break;
        }
    }

    private void switchMode(int mode) {
        switch (mode) {
            case MESSAGE_TYPE_SMS:
                messageText.setVisibility(View.VISIBLE);
                voiceLayout.setVisibility(View.GONE);

                // In text mode the icon reflects sendNotice; outside the notice view sendNotice
                // stays false, so icon 0 shows.
                typeButton.setImageResource(
                        typeIcons[sendNotice ? 1 : 0]);

                actionButton.setText(R.string.text_done_send);
                break;
            case MESSAGE_TYPE_VOICE:
                // Hide Keyboard
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            messageText.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                messageText.setVisibility(View.GONE);
                voiceLayout.setVisibility(View.VISIBLE);

                typeButton.setImageResource(typeIcons[1]);

                // The display resets only when no clip exists, so a recorded clip keeps its time
                // and preview button.
                if (voiceState == STATE_RECORD_IDLE) {
                    voiceTimeText.setText("00:00");
                    voiceControlButton.setImageResource(R.drawable.button_start_record);
                    volumeIcon.setImageResource(R.drawable.microphone_img_no);
                }

                actionButton.setText(R.string.voice_done_send);
                if (hasVoice) {
                    voiceDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    voiceDeleteButton.setVisibility(View.GONE);
                }
                break;
            case MESSAGE_TYPE_ARTICLE:
                messageText.setVisibility(View.VISIBLE);
                voiceLayout.setVisibility(View.GONE);

                // Article mode sends only through articleButton, so the type toggle and the normal
                // send button are hidden.
                typeButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);

                articleButton.setText(
                        R.string.blackboard_done_send);
                break;
            case SELECT_RECEIVER:
                // Registers this activity under callback id 1027, then asks for the publish scope
                // of the user and the current action target.
                CommunicationFacade.putCallback(1027, this);
                CommunicationFacade.getPublishScope(userId,
                        EdugateApplication.getCurrentActionTarget());
                break;
        }
    }

    /**
     * SELECT_RECEIVER and unknown types send nothing.
     */
    private void sendByType(int type) {
        switch (type) {
            case MESSAGE_TYPE_SMS:
                sendText();
                break;
            case MESSAGE_TYPE_VOICE:
                sendVoice();
                break;
            case MESSAGE_TYPE_ARTICLE:
                sendArticle();
                break;
            case SELECT_RECEIVER:
            default:

                break;
        }
    }

    // 发送文字
    private void sendText() {
        // Empty text is rejected except in the notice view, where an empty notice can still be
        // sent.
        String content = messageText.getText().toString();
        if (content.isEmpty()
                && viewType != VIEW_TYPE_NOTICE) {
            showToastRes(R.string.message_empty);
        } else {
            // The launching intent is reused as the result, with "voice" set to null to mark a
            // text message.
            Intent data = getIntent();
            data.putExtra("content", content);
            data.putExtra("voice", (String) null);
            data.putExtra("voice_time", voiceTime);
            if (viewType == VIEW_TYPE_NOTICE)
                data.putExtra("send_notice",
                        sendNotice ? 1 : 0);

            // Any recorder is stopped and any recorded file deleted, since only text goes out.
            cleanupRecording();
            if (!selectingReceivers) {
                setResult(RESULT_OK, data);
                finish();
            } else {
                // The first group's checkbox becomes the all-teachers flag, and each selected
                // child index maps to a grade id. For example, selected children [0, 2] send the
                // ids of grades 0 and 2. The screen finishes without waiting for the publish
                // response.
                int sessionId = EdugateApplication.getCurrentActionTarget();
                int allTeacher = receiverSelection.groupChecked[0] ?
                        1 : 0;
                ArrayList<Integer> grades = new ArrayList<Integer>();
                for (int each : receiverSelection.selectedChildren) {
                    grades.add(this.grades.get(each).getId());
                }
                CommunicationFacade.putCallback(1028, this);
                CommunicationFacade.publishNotice(
                        userId, sessionId, allTeacher,
                        grades, content, null, 0);

                finish();
            }

        }
    }

    // 发送语音
    private void sendVoice() {
        // A description is attached only when opened from the normal origin; otherwise content
        // stays null.
        String description = null;
        if (fromType == VIEW_TYPE_NORMAL)
            description = descriptionText.getText().toString();

        // The clip must exist and must have been kept by stopRecording.
        if (voiceFile == null || !hasVoice) {
            showToastRes(R.string.message_empty);
        } else {
            // Everything is set
            String path = voiceFile.getAbsolutePath();
            Intent data = getIntent();
            data.putExtra("content", description);
            data.putExtra("voice", path);
            data.putExtra("voice_time", voiceTime);

            if (!selectingReceivers) {
                setResult(RESULT_OK, data);
                finish();
            } else {
                // Same receiver mapping as sendText, but the clip file and its duration in seconds
                // go with the notice.
                int sessionId = EdugateApplication.getCurrentActionTarget();
                int allTeacher = receiverSelection.groupChecked[0] ?
                        1 : 0;
                ArrayList<Integer> grades = new ArrayList<Integer>();
                File voice = new File(path);
                for (int each : receiverSelection.selectedChildren) {
                    grades.add(this.grades.get(each).getId());
                }
                CommunicationFacade.putCallback(1028, this);
                CommunicationFacade.publishNotice(
                        userId, sessionId, allTeacher,
                        grades, description, voice, voiceTime);

                finish();
            }

        }
    }

    /**
     * Article mode returns the text to the caller only, never publishing it directly; empty text
     * is refused.
     */
    private void sendArticle() {
        String textContent = messageText.getText().toString();
        if (textContent.isEmpty()) {
            showToastRes(R.string.message_empty);
        } else {
            Intent data = getIntent();
            data.putExtra("content", textContent);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Type switching and sending are disabled while recording, so the mode cannot change under an
     * active recorder.
     */
    private void startRecording() {
        voiceState = STATE_RECORD_RECORDING;
        voiceControlButton.setImageResource(R.drawable.button_stop_record);

        typeButton.setEnabled(false);
        actionButton.setEnabled(false);
        actionButton.setTextColor(Color.GRAY);

        // The current millisecond time is the file prefix; createTempFile adds its own unique part
        // and the ".amr" suffix.
        String voiceFileName = String.valueOf(Calendar.getInstance().
                getTimeInMillis());
        try {
            voiceFile = File.createTempFile(voiceFileName, ".amr", voiceDir);

            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getAbsolutePath());

            // prepare must succeed before start. On an IOException everything rolls back to idle,
            // deleting the half-made file and re-enabling the buttons.
            recorder.prepare();
            recorder.setOnInfoListener(this);

            recordStartTime = new Date().getTime();
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            if (voiceFile != null)
                voiceFile.delete();
            voiceFile = null;
            voiceState = STATE_RECORD_IDLE;
            voiceControlButton.setImageResource(R.drawable.button_start_record);
            typeButton.setEnabled(true);
            actionButton.setEnabled(true);
            actionButton.setTextColor(Color.WHITE);
            return;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The first timer tick comes 100 ms later, and updateRecordTimer keeps re-posting itself
        // after that.
        Message message = Message.obtain();
        message.what = HANDLE_REFRESH_TIMER;
        messenger.sendMessageDelayed(message, 100);
    }

    private void stopRecording() {
        // Reset Chrono View
        overtimeWarned = false;
        timeColorToggle = false;
        // Restores the normal grey time text in case the overtime flash left it red.
        voiceTimeText.setTextColor(0xFF666666);

        typeButton.setEnabled(true);
        actionButton.setEnabled(true);
        actionButton.setTextColor(Color.WHITE);

        volumeIcon.setImageResource(R.drawable.microphone_img_no);

        voiceState = STATE_RECORD_RECORDED;
        voiceControlButton.setImageResource(R.drawable.button_start_preview);

        // stop throws a RuntimeException when nothing was captured. voiceSeconds is then zeroed so
        // the clip counts as too short.
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // No audio was captured, so the clip is treated as too short.
            voiceSeconds = 0;
        }
        recorder.release();
        recorder = null;

        // Clips under two seconds are discarded. With voiceSeconds 1, for example, the file is
        // deleted and the state returns to idle.
        if (voiceSeconds < 2) {
            showToastRes(R.string.record_time_invalid);
            if (voiceFile.exists())
                voiceFile.delete();
            voiceFile = null;
            voiceState = STATE_RECORD_IDLE;
            voiceControlButton.setImageResource(R.drawable.button_start_record);
        } else {
            hasVoice = true;
            voiceTime = (int) voiceSeconds;
        }
    }

    /**
     * voiceSeconds restarts at zero and the same timer message now counts playback time. The
     * player is created once and reused across previews.
     */
    private void startPlayback() {
        voiceSeconds = 0;
        voiceState = STATE_RECORD_PLAYBACK;
        voiceControlButton.setImageResource(R.drawable.button_stop_preview);

        if (player == null)
            player = new MediaPlayer();

        try {
            player.setDataSource(voiceFile.getAbsolutePath());
            player.setOnCompletionListener(this);
            player.prepare();
            player.start();

            recordStartTime = new Date().getTime();
        } catch (IOException e) {
            e.printStackTrace();
            // reset returns the player to its idle state so the next attempt can set a data source
            // again.
            player.reset();
            voiceState = STATE_RECORD_RECORDED;
            voiceControlButton.setImageResource(R.drawable.button_start_preview);
            return;
        }

        Message message = Message.obtain();
        message.what = HANDLE_REFRESH_TIMER;
        messenger.sendMessageDelayed(message, 100);
    }

    /**
     * After a stop, the display shows the full clip length. For example, a duration of 75400 ms
     * gives 75 seconds and "01:15".
     */
    private void stopPlayback() {
        voiceState = STATE_RECORD_RECORDED;
        voiceControlButton.setImageResource(R.drawable.button_start_preview);

        if (player != null) {
            player.stop();
            voiceSeconds = player.getDuration() / 1000;
            timeText = String.format("%02d:%02d",
                    ((voiceSeconds / 60) % 60),
                    (voiceSeconds % 60));
            voiceTimeText.setText(timeText);
            // reset is needed before startPlayback can call setDataSource on the same player
            // again.
            player.reset();
        }
    }

    /**
     * Shows the delete prompt; the chosen index comes back through onActivityResult.
     */
    private void showDeleteVoiceDialog() {
        String title = getResources().getString(
                R.string.message_delete_voice_prompt);
        String[] contents = getResources().getStringArray(
                R.array.message_delete_voice_dialog);
        ArrayList<String> buttons = new ArrayList<String>();
        for (String each : contents)
            buttons.add(each);
        ButtonDialog.startDialog(this, DIALOG_DELETE_PREVIEW,
                title, buttons);
    }

    /**
     * Only button index 1 deletes. Playback is stopped first so the player isn't reading a file
     * that is about to be removed.
     */
    private void onDeleteConfirmed(int index) {
        switch (index) {
            case 1:
                if (voiceState == STATE_RECORD_PLAYBACK)
                    toggleVoiceControl();
                if (hasVoice) {
                    hasVoice = false;
                    voiceSeconds = 0l;
                    voiceState = STATE_RECORD_IDLE;
                    if (voiceFile != null)
                        voiceFile.delete();
                    voiceFile = null;
                    // Re-running voice mode resets the display to 00:00 and the start icon, and
                    // hides the delete button.
                    switchMode(MESSAGE_TYPE_VOICE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DIALOG_DELETE_PREVIEW:
                onDeleteConfirmed(resultCode);
                break;
            default:
                // none or unknown
                break;
        }
    }

    /**
     * Runs during both recording and playback, deriving whole seconds from recordStartTime. For
     * example, 75400 ms elapsed gives 75.
     */
    private void updateRecordTimer() {
        voiceSeconds = (new Date().getTime()
                - recordStartTime) / 1000;

        // Warning at 110s
        if (voiceSeconds >= RECORD_COUNTDOWN - 10
                && !overtimeWarned) {
            // Starts the one-second flash only once per recording; overtimeWarned blocks repeats
            // until stopRecording clears it.
            overtimeWarned = true;
            toggleTimeColor();
        }

        // 超过RECORD_COUNTDOWN允许时间未停止
        if (voiceSeconds > RECORD_COUNTDOWN - 1
                && !hasVoice) {
            // stop recording
            overtimeWarned = false;
            // Reached when 120 seconds pass with no kept clip, so only while recording, since
            // playback needs hasVoice. toggleVoiceControl then stops and keeps the clip without
            // re-posting the tick.
            timeColorToggle = false;
            voiceTimeText.setTextColor(0xFF666666);
            toggleVoiceControl();

            showToastRes(R.string.record_overtime);
        } else {
            // Minutes and seconds, two digits each. For example, 75 seconds shows as "01:15";
            // minutes wrap at 60.
            timeText = String.format("%02d:%02d",
                    (voiceSeconds / 60) % 60,
                    voiceSeconds % 60);
            voiceTimeText.setText(timeText);

            Message message = Message.obtain();
            message.what = HANDLE_REFRESH_TIMER;
            if (messenger != null)
                messenger.sendMessageDelayed(message, 100);

            // The volume icon refreshes on every 100 ms tick.
            updateVolumeIcon();
        }
    }

    /**
     * Alternates grey and red each call, then re-posts itself after 1000 ms.
     */
    private void toggleTimeColor() {
        if (timeColorToggle)
            voiceTimeText.setTextColor(0xFF666666);
        else
            voiceTimeText.setTextColor(0xFFFF0000);

        // Limit not hit, continue to flash
        if (voiceSeconds > RECORD_COUNTDOWN - 1) {
            // Past 119 seconds the flash ends grey and stops re-posting.
            voiceTimeText.setTextColor(0xFF666666);
        } else {
            timeColorToggle = !timeColorToggle;
            Message message = Message.obtain();
            message.what = HANDLE_REFRESH_BTN_COLOR;
            if (messenger != null)
                messenger.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * Updates only while a recorder exists, so playback leaves the icon alone. For example, an
     * amplitude of 6000 gives ratio 10, then 20 dB, then level 10. Anything below 1200 gives ratio
     * 0 or 1, so level 0. The level is clamped to 12.
     */
    private void updateVolumeIcon() {
        if (recorder != null) {
            int ratio = recorder.getMaxAmplitude() / 600;
            int db = 0;// 分贝
            if (ratio > 1) {
                db = (int) (20 * Math.log10(ratio));
            }

            int level = db / 2;
            if (level > 12)
                level = 12;

            switch (level) {
                case 0:
                    volumeIcon.setImageResource(R.drawable.icon_vol_0);
                    break;
                case 1:
                    volumeIcon.setImageResource(R.drawable.icon_vol_1);
                    break;
                case 2:
                    volumeIcon.setImageResource(R.drawable.icon_vol_2);
                    break;
                case 3:
                    volumeIcon.setImageResource(R.drawable.icon_vol_3);
                    break;
                case 4:
                    volumeIcon.setImageResource(R.drawable.icon_vol_4);
                    break;
                case 5:
                    volumeIcon.setImageResource(R.drawable.icon_vol_5);
                    break;
                case 6:
                    volumeIcon.setImageResource(R.drawable.icon_vol_6);
                    break;
                case 7:
                    volumeIcon.setImageResource(R.drawable.icon_vol_7);
                    break;
                case 8:
                    volumeIcon.setImageResource(R.drawable.icon_vol_8);
                    break;
                case 9:
                    volumeIcon.setImageResource(R.drawable.icon_vol_9);
                    break;
                case 10:
                    volumeIcon.setImageResource(R.drawable.icon_vol_10);
                    break;
                case 11:
                    volumeIcon.setImageResource(R.drawable.icon_vol_11);
                    break;
                case 12:
                    volumeIcon.setImageResource(R.drawable.icon_vol_12);
                    break;
            }
        }
    }

    private void toggleVoiceControl() {
        switch (voiceState) {
            case STATE_RECORD_IDLE:
                startRecording();
                break;
            case STATE_RECORD_RECORDING:
                // force stop the timer
                messenger.removeMessages(HANDLE_REFRESH_TIMER);
                // Pending tick and flash messages are removed before stopping, so no queued update
                // runs against a released recorder.
                messenger.removeMessages(HANDLE_REFRESH_BTN_COLOR);
                stopRecording();
                break;
            case STATE_RECORD_RECORDED:
                startPlayback();
                break;
            case STATE_RECORD_PLAYBACK:
                messenger.removeMessages(HANDLE_REFRESH_TIMER);
                stopPlayback();
                break;
        }

        // The delete button tracks hasVoice after every state change.
        if (hasVoice)
            voiceDeleteButton.setVisibility(View.VISIBLE);
        else
            voiceDeleteButton.setVisibility(View.GONE);
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onPublishNoticeResponse(int qCode) {
        super.onPublishNoticeResponse(qCode);

    }

    // Implemented interface callbacks

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_message_voice_delete:
                showDeleteVoiceDialog();
                break;
            case R.id.send_message_voice_control:
                toggleVoiceControl();
                break;
            case R.id.send_message_type:
                // Outside the notice view the button swaps between text and voice. In the notice
                // view it stays in text mode and flips sendNotice, which switchMode shows through
                // typeIcons.
                if (viewType != VIEW_TYPE_NOTICE) {
                    // Switching Mode
                    if (messageType == MESSAGE_TYPE_SMS)
                        messageType = MESSAGE_TYPE_VOICE;
                    else
                        messageType = MESSAGE_TYPE_SMS;
                } else {
                    // toggle notice type flag
                    messageType = MESSAGE_TYPE_SMS;
                    sendNotice = sendNotice ? false : true;
                }
                switchMode(messageType);
                break;
            case R.id.send_message_action:
                sendByType(messageType);
                break;
            case R.id.send_article_action:
                sendByType(messageType);
                break;
            case R.id.send_message_fill_form:
                // At least the first group or one child must be selected. The compose layout is
                // then built in place, and selectingReceivers stays true.
                receiverSelection = receiverAdapter.getSelectState();
                if (!receiverSelection.groupChecked[0] &&
                        receiverSelection.selectedChildren.isEmpty()) {
                    showToastRes(R.string.no_receiver_selected);
                } else {
                    messageType = MESSAGE_TYPE_SMS;
                    initViews(VIEW_TYPE_NORMAL);
                    switchMode(messageType);
                }
                break;
        }
    }

    /**
     * Recorder info events are ignored; the length limit is enforced by updateRecordTimer instead.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

    }

    /**
     * Nothing happens on a non-zero error code or missing data, so the fill-form button stays
     * disabled.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onNotifyRangeLoaded(final int errorCode,
                                    final NotifyRange data) {
        super.onNotifyRangeLoaded(errorCode, data);
        if (errorCode == 0
                && data != null) {
            teacherCount = data.getAll_teachers();
            grades = (ArrayList<GradeData>) data.getGrades();
            if (grades == null)
                grades = new ArrayList<GradeData>();
            receiverAdapter = new ReceiverSelectAdapter(SendMessageActivity.this,
                    teacherCount, grades);
            receiverList.setAdapter(receiverAdapter);
            receiverList.setOnGroupClickListener(this);

            // Before any group is expanded, the flat item count equals the group count, so this
            // loop expands every group.
            int total = receiverList.getCount();
            for (int i = 0; i < total; i++) {
                receiverList.expandGroup(i);
            }

            fillFormButton.setEnabled(true);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Only the first group toggles its own selection; returning false keeps the list's normal
        // expand and collapse.
        if (groupPosition == 0)
            receiverAdapter.toggleSelection(groupPosition);
        return false;
    }

    @Override
    public void onBackPressed() {
        // The first back press during recording only warns and arms a two-second window. A second
        // press inside it, or any press when not recording, cleans up and cancels.
        if (!backPressedOnce && voiceState == STATE_RECORD_RECORDING) {
            showToastRes(R.string.is_recording_one_more_back_will_quit);
            backPressedOnce = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        } else {
            cleanupRecording();

            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * Stops a running recorder and deletes the current clip file. The voiceFile reference itself
     * is kept.
     */
    private void cleanupRecording() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }

        if (voiceFile != null && voiceFile.exists())
            voiceFile.delete();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        // Nulling messenger after removing the timer tells later callbacks to stop posting.
        if (messenger != null) {
            messenger.removeMessages(HANDLE_REFRESH_TIMER);
            messenger = null;
        }

        if (player != null) {
            player.release();
            player = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The pending tick is removed so the elapsed-time display stops before the full duration
        // is shown.
        if (messenger != null)
            messenger.removeMessages(HANDLE_REFRESH_TIMER);
        stopPlayback();
    }

    /**
     * beforeTextChanged saves the text while it is within the limit. If an edit pushes it over,
     * onTextChanged restores that saved text, or clears the field if none was saved. With limit
     * 70, for example, pasting 5 characters into 68 gives 73, so the 68 are restored.
     */
    class MessageLengthWatcher implements TextWatcher {

        private String lastText;

        private String tooLongMessage;

        private int maxLength;

        public MessageLengthWatcher(int maxLength, String message) {
            this.maxLength = maxLength;
            this.tooLongMessage = message;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() > maxLength) {
                if (lastText != null && lastText.length() <= maxLength) {
                    // setText fires this watcher again, but the restored text is within the limit,
                    // so the check does not loop. It always writes to messageText.
                    messageText.setText(lastText);
                } else {
                    messageText.setText("");
                }
                Toast.makeText(SendMessageActivity.this, tooLongMessage,
                        Toast.LENGTH_SHORT).show();
                messageText
                        .setSelection(messageText.getText().length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (s != null && s.toString().length() <= maxLength) {
                lastText = s.toString();
            }
        }

        @Override
        public synchronized void afterTextChanged(Editable s) {
        }
    }

    class DescriptionLengthWatcher implements TextWatcher {

        private String lastText;

        private String tooLongMessage;

        private int maxLength;

        public DescriptionLengthWatcher(int maxLength, String message) {
            this.maxLength = maxLength;
            this.tooLongMessage = message;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() > maxLength) {
                if (lastText != null && lastText.length() <= maxLength) {
                    // The same restore-or-clear rule as MessageLengthWatcher, applied to
                    // descriptionText with its own limit.
                    descriptionText.setText(lastText);
                } else {
                    descriptionText.setText("");
                }
                Toast.makeText(SendMessageActivity.this, tooLongMessage,
                        Toast.LENGTH_SHORT).show();
                // The cursor moves to the end, since setText would otherwise leave it at the
                // start.
                descriptionText
                        .setSelection(descriptionText.getText().length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (s != null && s.toString().length() <= maxLength) {
                lastText = s.toString();
            }
        }

        @Override
        public synchronized void afterTextChanged(Editable s) {
        }
    }
}
