/*
 * Lets the user record a voice clip from the microphone, play it back, delete it, add text and,
 * for some callers, a location, then hands all of this back to the calling activity as its result.
 * The integer recordState drives the flow: the control button moves it from idle to recording to
 * recorded to playing and back to recorded, and one CountDownTimer shows elapsed time, drives the
 * volume icon and caps the length. Intent extras set the mode: from_type picks the layout variant,
 * voice_info stands for an existing remote voice played through AudioCache, and recover mode
 * restores a local file and its duration. publish copies the fields onto the activity's own intent
 * and finishes with RESULT_OK, while onDestroy stops playback and deletes an unpublished recording
 * made here.
 */
package com.mirotec.client.ui.operation;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.map.MapInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.media.AudioCache;
import com.mirotec.client.network.media.PlaybackListener;
import com.mirotec.client.ui.BaseFragment;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.mirotec.client.ui.widget.MapTextView;
import com.mirotec.client.ui.widget.UnderlineEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Listens for its own clicks, MediaPlayer completion and AudioCache playback events; both
 * completion callbacks call toggleRecording, which moves state 4 (playing) back to 3 (recorded).
 */
public class PublishVoiceFragment extends BaseFragment implements MediaPlayer.OnCompletionListener, View.OnClickListener, PlaybackListener {
    /**
     * Read from the "from_type" extra with default 1. Only 1, 2, 3 and 6 get layout and title
     * setup; any other value gets neither.
     */
    private int fromType = 1;
    private ImageButton deleteButton = null;
    private ImageView iconView = null;
    private TextView timeView = null;
    private ImageButton controlButton = null;
    private UnderlineEditText editText = null;
    private MapTextView mapView = null;

    // 0 idle, 1 recording, 3 recorded, 4 playing
    private int recordState = 0;
    /**
     * The local recording, or null when there is none. deleteVoiceFile clears it and also resets
     * recordState to 0.
     */
    private File voiceFile = null;

    private MediaRecorder recorder = null;

    private CountDownTimer countDownTimer = null;
    /**
     * tickCount counts 250 ms ticks. elapsedSeconds is refreshed only on every fourth tick, so it
     * holds whole seconds, and stopRecording reads it as the recording length.
     */
    private int tickCount = 0;
    private int elapsedSeconds = 0;

    /**
     * Clip length in seconds, taken from the timer, from voice_info, or from the
     * "publish_voice_time" extra, which is -1 when that extra is absent.
     */
    private int voiceTime = 0;
    private MediaPlayer player = null;

    /**
     * Set just before finishing with a result, so onDestroy keeps the file the caller now holds.
     */
    private boolean published = false;

    /**
     * When non-null, the clip is a remote voice: it is played through voiceLoader, and publish
     * sends its id instead of a file path.
     */
    private VoiceInfo voiceInfo = null;
    private String publishText = null;

    public AudioCache voiceLoader = null;
    private String childName = null;

    private boolean recoverMode = false;
    // The caller's file restored in recover mode; the caller still holds its path.
    private File restoredFile = null;

    private TextView finishView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read from the host activity's intent before any view exists, so onRefreshView
        // can act on them.
        onHandleIntent(getActivity().getIntent());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        fromType = intent.getIntExtra("from_type", 1);
        voiceInfo = intent.getParcelableExtra("voice_info");
        publishText = intent.getStringExtra("publish_text");
        recoverMode = intent.getBooleanExtra("recover_mode", false);
        // Recover mode is ignored when voice_info is present. A missing duration leaves voiceTime
        // at -1, and restoreRecordedVoice then shows nothing.
        if (recoverMode && (null == voiceInfo)) {
            voiceTime = intent.getIntExtra("publish_voice_time", -1);
            String fullName = intent.getStringExtra("publish_voice");
            voiceFile = new File(fullName);
            // The same object is kept in restoredFile, so the reference comparison in onDestroy
            // recognises the caller's file until a new recording replaces voiceFile.
            restoredFile = voiceFile;
        }
        childName = intent.getStringExtra("child_name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when the view is recreated. It is first detached from its
        // old parent, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_publish_voice, container, false);
            onRefreshView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
    @Override
    public void onRefreshView() {
        super.onRefreshView();
        if (rootView != null) {
            deleteButton = (ImageButton) rootView.findViewById(R.id.send_message_voice_delete);
            iconView = (ImageView) rootView.findViewById(R.id.send_message_voice_icon);
            timeView = (TextView) rootView.findViewById(R.id.send_message_voice_time);
            controlButton = (ImageButton) rootView.findViewById(R.id.send_message_voice_control);
            editText = (UnderlineEditText) rootView.findViewById(R.id.publish_edit_text);
            mapView = (MapTextView) rootView.findViewById(R.id.publish_map);
            mapView.setFragment(this);
            finishView = (TextView) rootView.findViewById(R.id.publish_finish);
            finishView.setOnClickListener(this);

            if (recoverMode) {
                restoreRecordedVoice();
            }

            controlButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            // For a remote voice, state is forced to 1 and toggled. That runs stopRecording, which
            // with voiceInfo set only shows the remote duration, so the state ends at 3 without
            // touching the recorder.
            if (null != voiceInfo) {
                recordState = 1;
                toggleRecording();
            }
            if ((null != publishText) && (!publishText.isEmpty())) {
                editText.setText(publishText);
            }

            applyFromType(fromType);
        }
    }

    private void restoreRecordedVoice() {
        if ((voiceTime != -1) && (voiceFile != null)) {
            recordState = 3;
            // Formats as mm:ss; for example 75 s gives "01:15". Minutes wrap at 60 because of the
            // % 60.
            String timeString = String.format("%02d:%02d", (voiceTime / 60) % 60, voiceTime % 60);
            timeView.setText(timeString);
            timeView.setTextColor(0xFF666666);
            iconView.setImageResource(R.drawable.icon_vol_13);
            controlButton.setImageResource(R.drawable.ylbf);
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 1 hides the map, types 2 and 3 set only a hint, and type 6 hides both the map and the
     * text and shows the finish view. The type 3 hint falls back to an empty name.
     */
    private void applyFromType(int fromType) {
        switch(fromType) {
            case 1:
                mapView.setVisibility(View.GONE);
                break;
            case 2: {
                editText.setHint(R.string.publish_class_zone_text_hint);
                break;
            }
            case 3: {

                editText.setHint(getString(R.string.publish_tree_house_text_hint, (childName != null) ? childName : ""));
                break;
            }
            case 6: {
                mapView.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                finishView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    private void refreshBottomBar() {
        // A click on the action bar's right button reaches onClick as
        // action_bar_button_right_container. This runs from onResume, so the title is set again
        // each time the fragment is shown.
        this.setActivityMode(8);
        this.setActivityRightClickListener(this);
        switch(fromType) {
            case 1:
                this.setActivityTitleRes(R.string.notify_voice);
                this.setActivityRightTextRes(R.string.notify_send_next);
                break;
            case 2:
            case 3:
                this.setActivityTitleRes(R.string.hub_send_voice);
                this.setActivityRightTextRes(R.string.hub_publish_sent);
                break;
            case 6: {
                this.setActivityTitleRes(R.string.hub_send_voice);
                // From type 6 has no right action and a disabled right button; the finish view is its only
                // way to publish.
                this.setActivityRightText("");
                this.setActivityRightEnabled(false);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBottomBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_message_voice_delete:
                confirmDeleteVoice();
                break;
            case R.id.send_message_voice_control:
                toggleRecording();
                break;
            case R.id.action_bar_button_right_container:
                publish();
                break;
            case R.id.publish_finish: {
                publish();
                break;
            }
        }
    }

    /**
     * The result is the activity's own starting intent with extras added, so incoming extras such
     * as from_type come back with it. voice_info is removed when a local file is sent, so the
     * caller does not receive both a path and a voice object.
     */
    private void publish() {
        if (canPublish()) {
            Intent publishIntent = getActivity().getIntent();
            publishIntent.putExtra("publish_text", editText.getText().toString());
            publishIntent.putExtra("publish_voice_time", voiceTime);

            if (null != voiceInfo) {
                publishIntent.putExtra("publish_voice_id", voiceInfo.getVoice_id());
            } else {
                publishIntent.putExtra("publish_voice", voiceFile.getAbsolutePath());
                publishIntent.removeExtra("voice_info");
            }
            // Location is sent only when the map view is visible, which rules out types 1 and 6.
            if ((null != mapView) && (mapView.getVisibility() == View.VISIBLE)) {
                publishIntent.putExtra("publish_position", mapView.getAddress());
                publishIntent.putExtra("publish_longitude", mapView.getLongitude());
                publishIntent.putExtra("publish_latitude", mapView.getLatitude());
            }
            // Every from type takes this same path: mark as published, set RESULT_OK and finish.
            switch(fromType) {
                default:
                    published = true;
                    getActivity().setResult(Activity.RESULT_OK, publishIntent);
                    getActivity().finish();
                    break;
            }
        }
    }

    private boolean canPublish() {
        // Publishing needs either a local file or a remote voice. Active playback is stopped first
        // (4 to 3) and publishing continues, while an active recording blocks it.
        boolean has = ((voiceFile != null) || (null != voiceInfo));
        if (!has) {
            showToastRes(R.string.no_content_to_send);
            return false;
        }
        switch (recordState) {
            case 4:
                toggleRecording();
                break;
            case 1:
                showToastRes(R.string.stop_recording);
                return false;
        }

        return true;
    }

    private void confirmDeleteVoice() {
        String title = getResources().getString(R.string.message_delete_voice_prompt);
        String[] itemArray = getResources().getStringArray(R.array.message_delete_voice_dialog);
        ArrayList<String> itemList = new ArrayList<String>();
        for (String item : itemArray) {
            itemList.add(item);
        }
        // Items come from a resource array. Only position 1 deletes; any other item makes no
        // change.
        EdugateDialog dialog = new EdugateDialog(getActivity(), 0);
        dialog.setTitle(title);
        dialog.setListItems(itemList);
        dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                switch(position) {
                    case 1:
                        deleteVoice();
                        break;
                }
            }
        });
        dialog.showIn(getActivity());
    }

    /**
     * The new state is assigned before the action runs, because the actions read it: startPlayback
     * checks for 4, and a playback failure sets it back to 3.
     */
    private void toggleRecording() {
        switch (recordState) {
            case 0:
                recordState = 1;
                startRecording();
                break;
            case 1:
                recordState = 3;
                stopRecording();
                break;
            case 3:
                recordState = 4;
                startPlayback();
                break;
            case 4:
                recordState = 3;
                pausePlayback();
                break;
        }
    }

    private void startRecording() {
        iconView.setImageResource(R.drawable.icon_vol_0);
        controlButton.setImageResource(R.drawable.recording_btn_end);

        // The name comes from the current time in milliseconds. createTempFile adds a unique
        // suffix and ".amr" inside the audio directory, so names do not collide.
        String fileTitle = String.valueOf(Calendar.getInstance().getTimeInMillis());
        File fileDir = new File(CommonUtils.getAudioDir());
        try {
            voiceFile = File.createTempFile(fileTitle, ".amr", fileDir);
            prepareRecorder();
            recorder.start();
            startTimer();
        } catch (IOException e) {
            e.printStackTrace();
            // Any failure resets everything: the timer is cancelled, the recorder is released, the
            // file is deleted and the state returns to 0 through deleteVoiceFile.
            abortRecording();
        } catch (Exception e2) {
            e2.printStackTrace();
            abortRecording();
        }
    }

    private void abortRecording() {
        cancelTimer();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        deleteVoiceFile();
        resetVoiceView();
    }

    private void stopRecording() {
        iconView.setImageResource(R.drawable.icon_vol_13);
        controlButton.setImageResource(R.drawable.ylbf);

        timeView.setTextColor(0xFF666666);
        // For a local recording, the recorder is stopped before the timer is cancelled.
        // elapsedSeconds counts whole seconds only, so stopping at 1.9 s gives 1 and the clip is
        // discarded.
        if (null == voiceInfo) {
            releaseRecorder();
            cancelTimer();
            voiceTime = elapsedSeconds;
            // recordings shorter than two seconds are discarded
            if (voiceTime < 2) {
                showToastRes(R.string.record_time_invalid);
                // The state is 3 here, not 4, so deleteVoice skips the playback toggle and goes
                // straight to deleting the file and resetting the view.
                deleteVoice();
                return;
            }
        } else {
            voiceTime = voiceInfo.getVoice_second();
            String timeString = String.format("%02d:%02d", (voiceTime / 60) % 60, voiceTime % 60);
            timeView.setText(timeString);
            timeView.setTextColor(0xFF666666);

        }

        deleteButton.setVisibility(View.VISIBLE);
    }

    private void startPlayback() {
        controlButton.setImageResource(R.drawable.recording_btn_stop);
        if (null == voiceInfo) {
            playVoiceFile(voiceFile);
        } else {
            playRemoteVoice(voiceInfo);
        }

        // The timer restarts only if playback began. playVoiceFile sets the state back to 3 on
        // failure, so no timer runs then. During playback the display counts up from 0.
        if (recordState == 4) {
            startTimer();
        }
    }

    private void pausePlayback() {
        controlButton.setImageResource(R.drawable.ylbf);
        if (null == voiceInfo) {
            // The player is stopped and reset, so the next play starts from the beginning and not
            // from where it paused.
            stopPlayback();
        } else {
            pauseRemoteVoice();
        }
        cancelTimer();
    }

    private void deleteVoice() {
        // Playback is stopped first so the player no longer holds the file when it is deleted. The
        // remote voice is dropped too, which leaves the fragment idle.
        if (recordState == 4) {
            toggleRecording();
        }

        voiceInfo = null;
        deleteVoiceFile();
        resetVoiceView();
    }

    private void resetVoiceView() {
        deleteButton.setVisibility(View.INVISIBLE);
        iconView.setImageResource(R.drawable.icon_vol_13);
        controlButton.setImageResource(R.drawable.ksly);
        timeView.setText("00:00");
    }

    private void playVoiceFile(File voiceFile) {
        // A single player is reused for every play. reset after a stop or a failure returns it to
        // its idle state, where setDataSource is allowed again.
        if (null == player) {
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
        }

        try {
            player.setDataSource(voiceFile.getAbsolutePath());
            player.prepare();
            player.start();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
            player.reset();
            recordState = 3;
            controlButton.setImageResource(R.drawable.ylbf);
        }
    }

    private void stopPlayback() {
        if (null != player) {
            player.stop();
            player.reset();

            String timeString = String.format("%02d:%02d", (voiceTime / 60) % 60, voiceTime % 60);
            timeView.setText(timeString);
        }
    }

    private void deleteVoiceFile() {
        if ((voiceFile != null) && voiceFile.exists()) {
            voiceFile.delete();
        }
        voiceFile = null;
        recordState = 0;
    }

    private void prepareRecorder() {
        recorder = new MediaRecorder();
        // Records AMR narrowband from the microphone into voiceFile. The setters follow
        // MediaRecorder's required order: source, format, encoder, output file, then prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(voiceFile.getAbsolutePath());

        try {
            recorder.prepare();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            try {
                // Exceptions are only logged, and the recorder is set to null whichever way this
                // ends.
                recorder.stop();
                recorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder = null;
        }
    }

    private void startTimer() {
        // The timer object is built once and restarted; the tick and second counts restart at zero.
        tickCount = 0;
        elapsedSeconds = 0;
        if (null == countDownTimer) {

            // ticks four times a second, for at most 119 seconds
            countDownTimer = new CountDownTimer(119000, 250) {
                @Override
                public void onTick(long millisUntilFinished) {

                    ++tickCount;
                    updateVolumeIcon();
                    if ((tickCount % 4 == 0)) {
                        // Every fourth tick is one second; for example, tick 8 gives 2 and shows
                        // "00:02".
                        elapsedSeconds = tickCount / 4;
                        String timeString = String.format("%02d:%02d", (elapsedSeconds / 60) % 60, elapsedSeconds % 60);
                        timeView.setText(timeString);
                        updateTimeColor(elapsedSeconds);
                    }
                }

                @Override
                public void onFinish() {
                    // Reached at the 119-second cap. The toggle stops a recording (1 to 3) with a
                    // length of 119, or ends playback (4 to 3).
                    elapsedSeconds = 119;
                    String timeString = String.format("%02d:%02d", (elapsedSeconds / 60) % 60, elapsedSeconds % 60);
                    timeView.setText(timeString);
                    timeView.setTextColor(0xFF666666);
                    toggleRecording();
                }
            };



        }
        countDownTimer.start();
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void updateTimeColor(long elapsedSeconds) {
        // blink the time during the last seconds before the limit
        if (elapsedSeconds >= 109) {
            // From 109 s on, the colour alternates each second: 109 is grey, 110 is red, 111 is
            // grey, and so on.
            if ((elapsedSeconds % 2) == 0) {
                timeView.setTextColor(0xffff0000);
            } else {
                timeView.setTextColor(0xFF666666);
            }
        }
    }

    private void updateVolumeIcon() {
        if (recorder != null) {
            // Peak amplitude since the last call is divided by 600 and turned into decibels, and
            // each 2 dB is one icon level, capped at 12. For example, 6000 gives ratio 10, then 20
            // dB, then level 10. Anything below 1200 gives level 0, and 32767 gives 34 dB, so
            // level 17 is capped to 12. The icon changes only while the recorder exists, that is,
            // while recording.
            int ratio = recorder.getMaxAmplitude()/600;
            int db = 0;
            if (ratio > 1) {
                db = (int) (20 * Math.log10(ratio));
            }

            int level = db/2;
            if (level > 12) {
                level = 12;
            }
            switch(level) {
                case 0:
                    iconView.setImageResource(R.drawable.icon_vol_0); break;
                case 1:
                    iconView.setImageResource(R.drawable.icon_vol_1); break;
                case 2:
                    iconView.setImageResource(R.drawable.icon_vol_2); break;
                case 3:
                    iconView.setImageResource(R.drawable.icon_vol_3); break;
                case 4:
                    iconView.setImageResource(R.drawable.icon_vol_4); break;
                case 5:
                    iconView.setImageResource(R.drawable.icon_vol_5); break;
                case 6:
                    iconView.setImageResource(R.drawable.icon_vol_6); break;
                case 7:
                    iconView.setImageResource(R.drawable.icon_vol_7); break;
                case 8:
                    iconView.setImageResource(R.drawable.icon_vol_8); break;
                case 9:
                    iconView.setImageResource(R.drawable.icon_vol_9); break;
                case 10:
                    iconView.setImageResource(R.drawable.icon_vol_10); break;
                case 11:
                    iconView.setImageResource(R.drawable.icon_vol_11); break;
                case 12:
                    iconView.setImageResource(R.drawable.icon_vol_12); break;
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Local playback has ended: the toggle moves 4 to 3, which stops and resets the player and
        // shows the full duration again.
        toggleRecording();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Playback is stopped before teardown. A recording made here that was not published is
        // deleted with the fragment; the caller's restored file is left in place.
        if (recordState == 4) {
            pausePlayback();
        }
        cancelTimer();
        releaseRecorder();
        if (null != player) {
            player.release();
            player = null;
        }

        // The comparison is by reference, so a restored file stays only while no new recording has
        // replaced it.
        if (!published && (voiceFile != restoredFile)) {
            deleteVoiceFile();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 with RESULT_OK is handled; its "map_info" extra updates the map
        // view.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                handleMapResult(data);
            }
        }
    }

    private void handleMapResult(Intent data) {
        if (mapView != null) {
            MapInfo result = data.getParcelableExtra("map_info");
            // A result with a missing or empty name is ignored, and the previous location stays.
            if ((null != result) && (result.getName() != null) && (!result.getName().isEmpty())) {
                mapView.setLongitude(result.getLongitude());
                mapView.setLatitude(result.getLatitude());
                mapView.setAddress(result.getAddress());
            }
        }
    }

    private void pauseRemoteVoice() {
        if (voiceLoader != null) {
            voiceLoader.stopPlayback();
        }
        // The full clip duration replaces the running playback count.
        String timeString = String.format("%02d:%02d", (voiceTime / 60) % 60, voiceTime % 60);
        timeView.setText(timeString);
    }

    private boolean playRemoteVoice(VoiceInfo vi) {
        // Any earlier remote playback is stopped before a new one starts. An empty or missing URL
        // returns false without starting playback.
        if (voiceLoader != null) {
            voiceLoader.stopPlayback();
        }

        String url = vi.getVoice_url();
        if ((null == url) || (url.isEmpty())) {
            return false;
        }

        voiceLoader = null;
        voiceLoader = AudioCache.getInstance(getActivity(), this, 0L, vi.getVoice_second());

        // The loader gets this fragment as its listener and the voice length in seconds;
        // onPlaybackComplete later toggles the state back to 3.
        voiceLoader.setup(getActivity(), this, 0L, vi.getVoice_second());
        voiceLoader.playUrl(url);

        return true;
    }


    @Override
    public void onBufferReady() {

    }

    @Override
    public void onPlaybackComplete() {
        // Remote playback has ended; like onCompletion, this moves state 4 back to 3.
        toggleRecording();
    }
}
