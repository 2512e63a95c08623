/*
 * Screen for writing a homework exercise analysis from text, one voice recording and up to nine
 * pictures, which it returns to the caller or sends to the server. onCreate runs onHandleIntent,
 * onLoadData, onRefreshView and onInitData in that order, so views exist before onResume builds
 * the picture grid and restores any passed-in answer once. Pictures come from an in-screen strip
 * built from MediaStore, a full selector screen, or the camera, and are recompressed on one
 * background thread into a per-session folder listed in picturePaths. The title-bar action runs
 * collectAnswer then fillAnswer to build answerInfo, which goes back as the "have_analysis" extra.
 */
package com.mirotec.client.ui.homework;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ImageSelectAdapter;
import com.mirotec.client.framework.adapter.PhotoGridAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.im.chat.VoiceRecorder;
import com.mirotec.client.framework.image.ImageDisplayHelper;
import com.mirotec.client.framework.object.AnswerInfo;
import com.mirotec.client.framework.object.SentNoticeInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.PictureSeqsInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.framework.video.VideoPlayerActivity;
import com.mirotec.client.framework.video.VideoUtil;
import com.mirotec.client.network.media.AudioCache;
import com.mirotec.client.network.media.PlaybackListener;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.home.PictureBrowseActivity;
import com.mirotec.client.ui.object.PictureBrowseItem;
import com.mirotec.client.ui.object.PictureSelectorItem;
import com.mirotec.client.ui.operation.PictureSelectorActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.util.TextLimitWatcher;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.mirotec.client.ui.widget.NoScrollGridView;
import com.mirotec.client.ui.widget.RecordView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements PlaybackListener; onPlaybackComplete resets the play flag and the voice row's play
 * state when a stored voice finishes.
 */
public class HomeworkAddAnalysis extends NetworkCallbackActivity implements PlaybackListener {
    /**
     * Source code from the "show_notify_from" extra, -1 when absent. Values 0, 2 and 4 also load
     * sentNotice, and 2 makes needsSaveToDraft compare the inputs against that notice.
     */
    private int showNotifyFrom;
    /**
     * True when the intent carried an AnswerInfo; with it, backing out after clearing every input
     * still asks before leaving.
     */
    private boolean hasExistingAnswer=false;
    private SentNoticeInfo sentNotice=null;
    private AnswerInfo answerInfo=null;
    /**
     * These three are a snapshot filled by collectAnswer: editor text, the recorder's file, and
     * picture files that exist on disk. Null for the file or the picture list means none.
     */
    private String answerWords=null;
    private File answerVoiceFile=null;
    private ArrayList<PictureSeqsInfo> answerPictures=null;
    /**
     * -1 when the extra is missing; then the completion step only returns the answer to the
     * caller, otherwise it is sent through CommunicationFacade first.
     */
    private int practiceId;
    /**
     * Compared against the notice's SMS flag by hasChangedFromNotice.
     */
    private boolean sendSms = false;
    /**
     * When true, loadLocalMedia skips the video query and the camera button takes a photo directly
     * instead of offering photo or video.
     */
    private boolean pictureOnly = true;
    private TextLimitWatcher limitWatcher = null;

    /**
     * Timestamp set in onRefreshView; it names the folder that captured and compressed pictures
     * are written into, so one screen's files share a folder.
     */
    private String buildTempName = null;
    /**
     * Ordered list behind the picture grid: local file paths for new pictures and small-image URLs
     * for pictures restored by id. The delete handler uses the clicked grid position as an index
     * into it.
     */
    private ArrayList<String> picturePaths = null;
    /**
     * Album folders and their media, built by loadLocalMedia; the key ",all" holds every item,
     * sorted newest first.
     */
    private ArrayList<String> albumNames = null;
    private HashMap<String, ArrayList<PictureSelectorItem>> albumMap = null;// <相册名称，相册所包含的图片信息>
    /**
     * Handed to the grid adapter when onResume creates it; onRefreshView only initialises it as an
     * empty list.
     */
    private ArrayList<String> pendingPicturePaths = null;

    /**
     * Maps a restored picture's small URL to its server id, filled in restoreAnswer, so fillAnswer
     * can turn URL entries of picturePaths back into ids.
     */
    private Map<String, Integer> pictureIdMap = new HashMap<String, Integer>();
    // Compresses attached pictures one at a time, in the order they were added.
    private final ExecutorService compressExecutor = Executors.newSingleThreadExecutor();
    /**
     * Target file of the current camera capture, set in capturePhoto and read when the camera
     * result (request 4096) returns.
     */
    private Uri captureUri = null;
    private String capturePath = null;
    /**
     * Cap used by the in-screen picker; the camera and addPictures compare against the literal 9.
     */
    private int maxPictureCount = 9;

    /**
     * Video choice in the in-screen picker: at most one video, and never together with pictures.
     */
    private boolean hasVideo = false;
    private String selectedVideoPath = null;
    private String videoOutputPath = null;
    /**
     * Number of pictures already attached when the picker opened, counted with new picks against
     * maxPictureCount; e.g. 6 attached leaves room for 3.
     */
    private int preselectedCount = 0;

    /**
     * Paths checked in the picker strip before confirm; cleared each time the strip opens and
     * after confirm.
     */
    private ArrayList<String> selectedPictures = null;
    /**
     * Items of the selected album (the ",all" list after onRefreshView), shared with the
     * ImageSelectAdapter, so check marks set here are what the strip draws.
     */
    private ArrayList<PictureSelectorItem> pictureItems = null;

    private boolean audioPlaying = false;
    /**
     * Set on each press so the 50-second warning vibrates once per recording, although tickTimer
     * runs four times a second.
     */
    private boolean vibrateWarnPending = false;
    /**
     * Length of the current recording in seconds; fillAnswer keeps a voice only when this is above
     * 0, and a lift at 2 or less resets it to 0.
     */
    private int voiceSeconds = 0;
    private VoiceRecorder recorder = null;

    /**
     * Handler created on the main thread with the activity and handed to VoiceRecorder; message
     * code 704 drives tickTimer, which re-posts the same code every 250 ms while recording
     * continues.
     */
    private final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 704:
                    tickTimer();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Updates the record panel label while recording and enforces the 59-second limit. Below 50
     * seconds it shows m:ss; from 50 it shows the seconds left in warning colour and vibrates
     * once; at 59 it stops the recorder, closes the panel and shows the voice row. Each tick that
     * neither stops nor fails the condition queues the next one 250 ms later, so the timer ends
     * either by the return at 59 or when the recorder's state changes.
     */
    private void tickTimer() {
        // A fresh message per tick, since a message already queued cannot be sent again.
        Message delayMsg = Message.obtain();
        delayMsg.what = 704;
        // Ticks continue only while the recorder reports state 706; otherwise no message is queued
        // and the loop ends.
        if (recorder != null && recorder.state == 706
                && recordState == recordIdle) {
            int curr = recorder.getElapsedSeconds();
            // Example: 75 seconds gives 75 / 60 % 60 = 1 and 75 % 60 = 15, shown as 1:15.
            String originalTime = String.format("%d:%02d", curr / 60 % 60, curr % 60);
            if (curr >= 59) {
                showToastRes(R.string.record_overtime);
                // Without microphone permission nothing usable was recorded, so the length is set
                // to 0 instead of asking the recorder.
                if (micPermissionGranted) {
                    voiceSeconds = recorder.stopAndGetDuration();
                } else {
                    voiceSeconds = 0;
                }
                // The voice row shows plain seconds, e.g. "59", while the panel label is reset to
                // 0:59 below.
                recordView.setTime(voiceSeconds + "");
                addAudioButton.setImageResource(R.drawable.publish_add_audio_button);
                addAudioPanel.setVisibility(View.GONE);
                addAudioTime.setText(String.format("%d:%02d", 0, 59));
                recordState = recordIdle;
                setRightEnabled(true);
                setRightTextContent("完成");
                audioLayout.setVisibility(View.VISIBLE);
                audioDivider.setVisibility(View.VISIBLE);
                return;
            } else if (curr >= 50) {
                // Cleared after the first warning so later ticks in the 50 to 58 range do not
                // vibrate again.
                if (vibrateWarnPending) {
                    vibrateWarnPending = false;
                    vibrate(800L);
                }

                // Example: at 53 seconds the label reads 剩余6秒, six seconds left before the
                // automatic stop at 59.
                String leftTime = "剩余" + (59 - curr) + "秒";
                addAudioTime.setText(leftTime);
                addAudioTime.setTextColor(getResources().getColor(
                        R.color.send_recorder_voice_warn_color));
            } else {
                addAudioTime.setText(originalTime);
                addAudioTime.setTextColor(getResources().getColor(
                        R.color.send_recorder_voice_time_color));
            }

            timerHandler.sendMessageDelayed(delayMsg, 250);
        }
    }
    /**
     * Dim-screen wake lock, acquired on each press of the record area and released on lift, cancel
     * or a failed start, so the screen stays on while recording.
     */
    private PowerManager.WakeLock wakeLock = null;

    private MediaPlayer mediaPlayer = null;
    /**
     * Voice loaded from the database for an existing answer; while it is set, playVoice and
     * stopVoice use audioCache instead of mediaPlayer.
     */
    private VoiceInfo recordedVoice = null;
    private AudioCache audioCache = null;

    /**
     * Touch handling and tickTimer only act while recordState equals recordIdle.
     */
    private int recordIdle = 1;
    private int recordState = recordIdle;
    /**
     * Result of the last startRecording call; it decides between stopping the recorder (keeping
     * the file) and cancelling it, and whether a too-short toast is shown.
     */
    private boolean micPermissionGranted = false;

    private TextView analysisHint = null;
    private LinearLayout addresseeLayout = null;
    private View addresseeDivider = null;
    private LinearLayout insteadSendLayout = null;
    private View insteadSendDivider = null;
    private LinearLayout timerSendLayout = null;
    private View timerSendDivider = null;
    private EditText contentEdit = null;
    private TextView wordCountView = null;
    private TextView wordCountMaxView = null;
    private LinearLayout audioLayout = null;
    private RecordView recordView = null;
    private ImageView deleteAudioButton = null;
    private View audioDivider = null;
    private LinearLayout imageLayout = null;
    private NoScrollGridView imageGrid = null;
    private PhotoGridAdapter pictureAdapter = null;
    /**
     * Click handler given to the grid adapter. The gallery tile opens the full selector; a delete
     * button removes the picture at the position in its tag from the adapter and from
     * picturePaths, unchecks the matching picker item, and hides the picture row once the list is
     * empty.
     */
    OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_photo_galary:
                    openPictureSelector();
                    break;

                case R.id.delete_btn:
                    int position = (Integer) v.getTag();
                    pictureAdapter.removePhoto(position);

                    // The bound check guards picturePaths, which can hold a different number of
                    // entries than the adapter while compressions are still running.
                    if (position < picturePaths.size()) {
                        String deletedPath = picturePaths.get(position);
                        // Only a picker item whose path equals the stored path is unchecked,
                        // letting it be picked again.
                        for (PictureSelectorItem item : pictureItems) {
                            if (deletedPath != null && deletedPath.equals(item.getPath())) {
                                item.setCheck(false);
                                refreshSelectPictures();
                                break;
                            }
                        }
                        picturePaths.remove(position);
                    }

                    if (picturePaths.isEmpty() && imageLayout.getVisibility() == View.VISIBLE) {
                        imageLayout.setVisibility(View.GONE);
                        imageLayoutDivider.setVisibility(View.GONE);
                    }

                    break;
            }

        }
    };
    /**
     * Opens the picture browser at the tapped position over every attached picture; local paths
     * are turned into file URLs and web URLs pass through unchanged, and downloading is turned off
     * for each item.
     */
    AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(HomeworkAddAnalysis.this, PictureBrowseActivity.class);
            intent.putExtra("picture_default_pos", position);
            intent.putExtra("picture_can_edit", 1);
            intent.putExtra("picture_view_mode", 101);

            ArrayList<PictureBrowseItem> itemList = new ArrayList<PictureBrowseItem>();
            for (String path : picturePaths) {
                PictureBrowseItem item = new PictureBrowseItem();
                if (CommonUtils.isWebUrl(path)) {
                    item.setPicturePath(path);
                } else {
                    item.setPicturePath(CommonUtils.toFileUrl(path));
                }
                item.setCanDownload(0);
                itemList.add(item);
            }
            intent.putParcelableArrayListExtra("picture_browse_list", itemList);

            startActivity(intent);
        }

    };
    private View imageLayoutDivider = null;
    private ImageView addAudioButton = null;
    private ImageView addImageButton = null;
    private ImageView addVideoButton = null;
    private TextView publishMessageButton = null;

    private RelativeLayout addAudioPanel = null;
    private TextView addAudioTime = null;
    private RelativeLayout addAudioTouchArea = null;
    private ImageView addAudioRecordIcon = null;
    private LinearLayout addImagePanel = null;
    private RecyclerView addImageRecycler = null;
    private ImageSelectAdapter imageSelectAdapter = null;
    /**
     * Tapping an item's body in the strip previews it through handlePictureClick; the position
     * doubles as the id argument.
     */
    ImageSelectAdapter.OnItemClickListener imageSelectClickListener = new ImageSelectAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            handlePictureClick(null, view, position, position);
        }
    };
    private TextView galleryButton = null;
    private TextView confirmButton = null;

    /**
     * Makes restoreAnswer do its work only on the first onResume, so returning from the camera or
     * selector does not add the saved pictures again.
     */
    private boolean needsRestore = true;

    /**
     * onRefreshView prepares the lists, recorder and album data before onInitData inflates the
     * layout; onResume later relies on both, using imageGrid, addImageRecycler and pictureItems.
     */
    @Override
    protected void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);
        onHandleIntent(getIntent());
        onLoadData();
        onRefreshView();
        onInitData();
    }

    /**
     * The grid adapter is built on the first resume, once views exist, and later resumes only
     * redraw it. restoreAnswer adds photos to that adapter, so it must come after.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pictureAdapter == null) {
            pictureAdapter = new PhotoGridAdapter(this, deleteClickListener, 1);
            pictureAdapter.setDeletable(true);
            pictureAdapter.setCounter(0);
            if (pendingPicturePaths != null) {
                pictureAdapter.setPhotoPaths(pendingPicturePaths);
            }
            imageGrid.setAdapter(pictureAdapter);
            imageGrid.setOnItemClickListener(gridItemClickListener);
        } else {
            pictureAdapter.notifyDataSetChanged();
        }

        restoreAnswer();
        refreshSelectPictures();
    }

    /**
     * Creates the strip adapter once with pictureItems and a check-mark handler, or on later calls
     * re-sets the items and redraws. The handler keeps the picker rules: a video and pictures
     * exclude each other, at most one video of 10 seconds or less, and new picks plus attached
     * pictures never exceed maxPictureCount. The confirm button shows the count, e.g. 确定(2) for
     * two pictures.
     */
    private void refreshSelectPictures() {
        if (imageSelectAdapter == null) {
            imageSelectAdapter = new ImageSelectAdapter(this, pictureItems, 1);
            addImageRecycler.setAdapter(imageSelectAdapter);
            imageSelectAdapter.setOnPictureClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position of the tapped item comes from the view's tag.
                    int position = (Integer) v.getTag();
                    String path = pictureItems.get(position).getPath();
                    if (pictureItems.get(position).getType() == 2) {// 视频
                        if (selectedPictures != null && !selectedPictures.isEmpty()) {// 有图片
                            showToast("不能同时选择视频和图片");
                            return;
                        } else {
                            // Tapping the chosen video again unselects it and resets the confirm
                            // label.
                            if (hasVideo && path.equals(selectedVideoPath)) {
                                hasVideo = false;
                                selectedVideoPath = null;
                                pictureItems.get(position).setCheck(false);
                                confirmButton.setText("确定");
                                refreshSelectPictures();
                                return;
                            }

                            // Only when no video is chosen can one be selected; a tap on a
                            // different video while one is chosen falls to the toast below.
                            if (!hasVideo && selectedVideoPath == null) {
                                // Duration is whole seconds from loadLocalMedia, so 10999 ms
                                // counts as 10 and is accepted while 11000 ms is refused.
                                if (pictureItems.get(position).getDuration() > 10) {
                                    showToastRes(R.string.video_too_long);
                                    hasVideo = false;
                                } else {
                                    hasVideo = true;
                                    selectedVideoPath = path;
                                    pictureItems.get(position).setCheck(true);
                                    confirmButton.setText("确定(1)");
                                    refreshSelectPictures();
                                }
                                return;
                            }

                            if (hasVideo && !path.equals(selectedVideoPath)) {
                                showToast("最多选择一段视频");
                                return;
                            }
                        }
                    }
                    // Pictures toggle: tapping a checked one unchecks it without any limit check.
                    if (selectedPictures.contains(path)) {
                        selectedPictures.remove(path);
                        pictureItems.get(position).setCheck(false);
                    } else {// 选中
                        if (hasVideo && selectedVideoPath != null) {
                            showToast("不能同时选择视频和图片");
                            return;
                        }

                        // Example: with 7 attached and 2 picked, 2 + 7 >= 9 refuses a third pick.
                        if (selectedPictures.size() + preselectedCount >= maxPictureCount) {
                            showToast(getString(R.string.max_number_select,
                                    maxPictureCount + ""));
                            return;
                        }
                        selectedPictures.add(path);
                        pictureItems.get(position).setCheck(true);
                    }
                    confirmButton.setText("确定"
                            + (selectedPictures.size() == 0 ? "" : "(" + selectedPictures.size()
                                    + ")"));
                    refreshSelectPictures();
                }
            });
            imageSelectAdapter.setOnItemClickListener(imageSelectClickListener);
        } else {
            imageSelectAdapter.setItems(pictureItems);
            imageSelectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the answer, practice id and source from the extras; a missing intent is only logged
     * and the fields keep their initial values.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        if (intent == null) {
            Logger.getInstance().info("HomeworkAddAnalysis getDataFromIntent intent==null");
        } else {
            answerInfo = intent.getParcelableExtra("have_analysis");
            practiceId = intent.getIntExtra("practice_id", -1);
            hasExistingAnswer = (answerInfo != null);
            showNotifyFrom = intent.getIntExtra("show_notify_from", -1);
            // Only sources 0, 2 and 4 carry the notice item; any other source leaves sentNotice
            // null.
            switch(showNotifyFrom) {
                case 0:
                case 2:
                case 4:
                    sentNotice = intent.getParcelableExtra("notify_item_info");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets up the title bar; its right action is the completion step. It snapshots the inputs with
     * collectAnswer and writes them into answerInfo with fillAnswer. With a practice id the answer
     * is sent and the screen waits for the reply; without one it sets the result and finishes at
     * once.
     */
    @Override
    public void onLoadData() {
        setMode(8);
        setTitle("添加作业解析");
        setRightTextContent("完成");
        setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    collectAnswer();
                    // An empty answer pre-sets a null result; fillAnswer below still builds a
                    // fresh AnswerInfo from the empty fields.
                    if (TextUtils.isEmpty(answerWords)
                            && answerVoiceFile == null
                            && answerPictures == null) {
                        Intent i = new Intent();
                        answerInfo = null;
                        i.putExtra("have_analysis", answerInfo);
                        setResult(RESULT_OK, i);
                    }
                    fillAnswer();

                    // When sending, the result and finish happen in onAnswerExercisesResponse once the server
                    // replies.
                    if (practiceId != -1) {
                        // Registration comes before the send, so the reply has a receiver as soon
                        // as it can arrive.
                        CommunicationFacade.putCallback(1102,
                                HomeworkAddAnalysis.this);
                        CommunicationFacade.sendAnswer(userId, practiceId, answerInfo);
                        showProgress("正在发送", false);
                    } else {
                        // Empty inputs return a null analysis, clearing any earlier one at the
                        // caller; otherwise the filled answerInfo is returned.
                        if (TextUtils.isEmpty(answerWords)
                                && answerVoiceFile == null
                                && answerPictures == null) {
                            Intent i = new Intent();
                            answerInfo = null;
                            i.putExtra("have_analysis", answerInfo);
                            setResult(RESULT_OK, i);
                        } else {
                            Intent i = new Intent();
                            i.putExtra("have_analysis", answerInfo);
                            setResult(RESULT_OK, i);
                        }
                        finish();
                        return;
                    }
            }
        });
    }

    /**
     * Closes the progress dialog and ends the screen: status 0 returns the sent answer as OK, 1008
     * or -1 returns CANCELED, and any other status leaves the screen open with the dialog gone.
     */
    @Override
    public void onAnswerExercisesResponse(int statusType) {
        super.onAnswerExercisesResponse(statusType);
        Logger.getInstance().verbose("HomeworkAddAnalysis sendExercisesAnswerResponse statusType = " + statusType);
        dismissProgress();
        if (statusType == 1008
                || statusType == -1) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (statusType == 0) {
            Intent i = new Intent();
            i.putExtra("have_analysis", answerInfo);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    /**
     * Prepares non-view state: a timestamp folder name, the path lists, a recorder bound to
     * timerHandler, a wake lock and the media library, then selects album 0, the ",all" list that
     * loadLocalMedia puts first when a query succeeds.
     */
    @Override
    public void onRefreshView() {
        buildTempName = System.currentTimeMillis() + "";
        if (pendingPicturePaths == null) {
            pendingPicturePaths = new ArrayList<String>();
        }
        if (picturePaths == null) {
            picturePaths = new ArrayList<String>();
        }

        recorder = new VoiceRecorder(timerHandler);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while held during a press of the
        // record area.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "publish audio");

        loadLocalMedia();
        selectAlbum(0);
    }

    /**
     * Builds albums from MediaStore: each existing image, and when pictureOnly is false each
     * existing MP4 video, goes into the list for its parent folder and into one combined list.
     * Rows arrive newest first by DATE_MODIFIED, and the combined list is re-sorted with
     * ModifyTimeComparator so images and videos interleave by time. Example: /sdcard/DCIM/a.jpg
     * goes under album /sdcard/DCIM. When both queries return null the screen finishes.
     */
    private void loadLocalMedia() {
        if (albumNames == null) {
            albumNames = new ArrayList<String>();
        } else {
            albumNames.clear();
        }
        if (albumMap == null) {
            albumMap = new HashMap<String, ArrayList<PictureSelectorItem>>();
        } else {
            albumMap.clear();
        }

        ArrayList<PictureSelectorItem> hashlist = new ArrayList<PictureSelectorItem>();
        // A null projection returns all columns, so DATA, DATE_MODIFIED, mime_type and DURATION
        // can be read by name.
        String[] projection = null;

        Cursor photo = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (photo != null) {
            int data = 0;
            String path = null;
            String album = null;

            while (photo.moveToNext()) {
                data = photo.getColumnIndex(MediaStore.Images.Media.DATA);
                path = photo.getString(data);
                // Rows whose file is no longer on disk are skipped.
                if (path != null && new File(path).exists()) {
                    // The album key is the parent folder: everything before the last separator.
                    album = path.substring(0, path.lastIndexOf(File.separator));
                    if (!albumNames.contains(album)) {
                        albumNames.add(album);
                    }

                    ArrayList<PictureSelectorItem> albumInfo = null;
                    if (!albumMap.containsKey(album)) {
                        albumInfo = new ArrayList<PictureSelectorItem>();
                        albumMap.put(album, albumInfo);
                    } else {
                        albumInfo = albumMap.get(album);
                    }

                    PictureSelectorItem item = new PictureSelectorItem();
                    item.setPath(path);
                    item.setUri(CommonUtils.toFileUrl(path));
                    item.setCheck(false);
                    item.setType(1);
                    item.setModifydata(photo.getLong(photo
                            .getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
                    albumInfo.add(item);
                    hashlist.add(item);
                }
            }
            photo.close();
        }

        Cursor video = null;
        // video stays null when pictureOnly is true, so then a null image cursor alone ends the
        // screen below.
        if (!pictureOnly) {
            video = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (video != null) {
                int dataVideo = 0;
                String path = null;
                String album = null;

                while (video.moveToNext()) {
                    dataVideo = video.getColumnIndex(MediaStore.Video.Media.DATA);
                    path = video.getString(dataVideo);
                    if (path != null) {
                        String type = video.getString(video.getColumnIndex("mime_type"));
                        // Only MP4 videos are offered; other types are skipped.
                        if (type != null && type.equals("video/mp4")) {
                            File videoFile = new File(path);
                            if (videoFile.exists()) {
                                album = path.substring(0, path.lastIndexOf(File.separator));
                                if (!albumNames.contains(album)) {
                                    albumNames.add(album);
                                }

                                ArrayList<PictureSelectorItem> albumInfo = null;
                                if (!albumMap.containsKey(album)) {
                                    albumInfo = new ArrayList<PictureSelectorItem>();
                                    albumMap.put(album, albumInfo);
                                } else {
                                    albumInfo = albumMap.get(album);
                                }

                                PictureSelectorItem item = new PictureSelectorItem();
                                item.setPath(path);
                                item.setUri(Uri.fromFile(videoFile).toString());
                                item.setCheck(false);
                                item.setType(2);
                                item.setModifydata(video.getLong(video
                                        .getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
                                // DURATION is in milliseconds; dividing by 1000 gives whole
                                // seconds, e.g. 12500 ms becomes 12.
                                item.setDuration(video.getLong(video
                                        .getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000);
                                albumInfo.add(item);
                                hashlist.add(item);
                            }
                        }
                    }
                }
                video.close();
            }
        }
        if ((photo == null) && (video == null)) {
            Logger.getInstance().warn("HomeworkAddAnalysis getLocalPictures imageCursor == null && videoCursor == null");
            finish();
        } else {
            Collections.sort(hashlist, new ModifyTimeComparator());

            // Inserted at index 0 so selectAlbum(0) picks the combined list.
            albumNames.add(0, ",all");
            albumMap.put(",all", hashlist);
        }
    }

    /**
     * Points pictureItems at the album's list itself, not a copy, so check states set in the strip
     * stay on the items in albumMap.
     */
    private void selectAlbum(int position) {
        String album = albumNames.get(position);
        pictureItems = albumMap.get(album);
    }

    /**
     * Inflates the shared publish layout and adapts it for an analysis: hides the addressee,
     * send-on-behalf and timer rows, sets a 500-character text limit, and wires the voice row, the
     * add-audio, add-image and camera buttons, the hold-to-record area, and the picker strip with
     * its gallery and confirm buttons. Opening one panel closes the other and disables the title
     * action until the panel is closed.
     */
    @Override
    public void onInitData() {
        setContentView(R.layout.activity_publish_message);

        analysisHint = (TextView) findViewById(R.id.analysis_hint);
        analysisHint.setVisibility(View.VISIBLE);

        addresseeLayout = (LinearLayout) findViewById(R.id.addressee_layout);
        addresseeLayout.setVisibility(View.GONE);
        addresseeDivider = findViewById(R.id.addressee_layout_divider);
        addresseeDivider.setVisibility(View.GONE);

        insteadSendLayout = (LinearLayout) findViewById(R.id.instead_send_message_layout);
        insteadSendLayout.setVisibility(View.GONE);
        insteadSendDivider = findViewById(R.id.instead_send_message_layout_divider);
        insteadSendDivider.setVisibility(View.GONE);

        timerSendLayout = (LinearLayout) findViewById(R.id.timer_send_layout);
        timerSendLayout.setVisibility(View.GONE);
        timerSendDivider = findViewById(R.id.timer_send_layout_divider);
        timerSendDivider.setVisibility(View.GONE);

        contentEdit = (EditText) findViewById(R.id.publish_text);
        contentEdit.setHint("请输入解析内容:");
        wordCountView = (TextView) findViewById(R.id.publish_text_count);
        wordCountView.setText("0");
        wordCountMaxView = (TextView) findViewById(R.id.publish_text_count_max);
        wordCountMaxView.setText("/500");
        // TextLimitWatcher gets the 500 limit, the limit warning text, and the two count views it
        // keeps in step with the editor.
        limitWatcher = new TextLimitWatcher(HomeworkAddAnalysis.this, contentEdit, 500,
                getString(R.string.send_recorder_voice_edit_limit), wordCountView,
                wordCountMaxView);
        contentEdit.addTextChangedListener(limitWatcher);

        audioLayout = (LinearLayout) findViewById(R.id.publish_audio_layout);
        recordView = (RecordView) findViewById(R.id.publish_audio);
        // Tapping the voice row toggles play; the row shows playing only when playVoice reports
        // that playback began.
        recordView.setRecordViewListener(new RecordView.PlayVoiceListener() {
            @Override
            public void onPlayVoice(View v) {
                if (recordView.getPlayStatus()) {
                    recordView.setPlayStatus(false);
                    stopVoice();
                } else {
                    recordView.setPlayStatus(playVoice());
                }
            }
        });
        deleteAudioButton = recordView.getDelBt();
        deleteAudioButton.setVisibility(View.VISIBLE);
        deleteAudioButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dialog items come from a string array; item 0 deletes and any other choice does
                // nothing.
                String[] dialogText = getResources().getStringArray(R.array.delete_cancel_dialog);
                ArrayList<String> dialogList = new ArrayList<String>();
                for (String text : dialogText) {
                    dialogList.add(text);
                }

                EdugateDialog dialog = new EdugateDialog(HomeworkAddAnalysis.this, 0);
                dialog.setTitle("确定要删除语音吗？");
                dialog.setListItems(dialogList);
                dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        if (position == 0) { // 删除
                            // Deleting stops playback, drops the stored voice and finishes or
                            // cancels the recorder before hiding the row.
                            stopAudioIfPlaying();
                            if (recordView != null) {
                                recordView.clearPlayWidth();
                            }
                            recordedVoice = null;
                            if (recorder != null) {
                                recorder.finishOrCancel();
                            }
                            audioLayout.setVisibility(View.GONE);
                            audioDivider.setVisibility(View.GONE);
                        }
                    }
                });
                dialog.showIn(HomeworkAddAnalysis.this);
            }
        });
        audioDivider = findViewById(R.id.publish_audio_layout_divider);
        imageLayout = (LinearLayout) findViewById(R.id.publish_image_layout);
        imageGrid = (NoScrollGridView) findViewById(R.id.publish_image);
        imageLayoutDivider = findViewById(R.id.publish_image_layout_divider);

        addAudioButton = (ImageView) findViewById(R.id.add_audio);
        addAudioButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only one recording is allowed: while the voice row is visible a toast asks to
                // delete it first.
                if (audioLayout.getVisibility() == View.VISIBLE) {
                    showToast("录音已经存在，当前仅支持一条录音，请删除后，重新添加");
                } else {
                    // A second tap on the button closes the open record panel and re-enables the
                    // title action.
                    if (addAudioPanel.getVisibility() == View.VISIBLE) {
                        addAudioButton.setImageResource(R.drawable.publish_add_audio_button);
                        addAudioPanel.setVisibility(View.GONE);
                        setRightEnabled(true);
                        setRightTextContent("完成");
                    } else {
                        if (addImagePanel.getVisibility() == View.VISIBLE) {
                            addImageButton.setImageResource(R.drawable.publish_add_image_button);
                            addImagePanel.setVisibility(View.GONE);
                        }

                        if (addAudioPanel != null) {
                            addAudioButton.setImageResource(R.drawable.publish_add_audio_button_select);
                            addAudioPanel.setVisibility(View.VISIBLE);
                            addAudioTime.setText("按住说话");
                            addAudioTime.setTextColor(getResources().getColor(
                                    R.color.send_recorder_voice_time_color));
                            addAudioRecordIcon.setBackgroundResource(R.drawable.media_icon_record);
                            recordState = recordIdle;
                        }

                        publishMessageButton.setVisibility(View.GONE);
                        setRightEnabled(false);
                        setRightTextContent("");
                    }
                }
            }
        });
        addImageButton = (ImageView) findViewById(R.id.add_image);
        addImageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (addImagePanel.getVisibility() != View.VISIBLE) {
                    stopAudioIfPlaying();
                    if (addAudioPanel.getVisibility() == View.VISIBLE) {
                        addAudioButton.setImageResource(R.drawable.publish_add_audio_button);
                        addAudioPanel.setVisibility(View.GONE);
                    }
                    publishMessageButton.setVisibility(View.GONE);
                    setRightEnabled(false);
                    setRightTextContent("");
                    addImageButton.setImageResource(R.drawable.publish_add_image_button_select);
                    addImagePanel.setVisibility(View.VISIBLE);

                    // Remembers how many pictures are already attached so the strip can cap new
                    // picks, e.g. 4 attached leaves room for 5.
                    preselectedCount = picturePaths != null ? picturePaths.size() : 0;

                    // Each opening starts with nothing checked, matching the cleared
                    // selectedPictures below.
                    for (PictureSelectorItem item : pictureItems) {
                        item.setCheck(false);
                    }
                    refreshSelectPictures();

                    confirmButton.setText("确定");
                    if (selectedPictures == null) {
                        selectedPictures = new ArrayList<String>();
                    } else {
                        selectedPictures.clear();
                    }
                } else {
                    setRightEnabled(true);
                    setRightTextContent("完成");
                    addImageButton.setImageResource(R.drawable.publish_add_image_button);
                    addImagePanel.setVisibility(View.GONE);
                }
            }
        });
        addVideoButton = (ImageView) findViewById(R.id.add_video);
        addVideoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addAudioButton.setImageResource(R.drawable.publish_add_audio_button);
                addAudioPanel.setVisibility(View.GONE);
                addImageButton.setImageResource(R.drawable.publish_add_image_button);
                addImagePanel.setVisibility(View.GONE);

                addVideoButton.setImageResource(R.drawable.publish_add_photo_button_select);

                // The camera path stops at 9 attached pictures; when video is allowed a dialog
                // offers photo (item 0) or video (item 1).
                if (pictureOnly) {
                    if (picturePaths.size() >= 9) {
                        showToast("最多选择9张照片");
                    } else {
                        capturePhoto();

                        addVideoButton.setImageResource(R.drawable.publish_add_photo_button);
                        setRightEnabled(true);
                        setRightTextContent("完成");
                    }
                } else {
                    ArrayList<String> dialogList = new ArrayList<String>();
                    dialogList.add("拍照");
                    dialogList.add("录像");

                    EdugateDialog dialog = new EdugateDialog(HomeworkAddAnalysis.this, 7);
                    dialog.setListItems(dialogList);
                    dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {

                        @Override
                        public void onItemSelected(int position) {
                            switch (position) {
                                case 0:
                                    if (picturePaths.size() >= 9) {
                                        showToast("最多选择9张照片");
                                    } else {
                                        capturePhoto();

                                        addVideoButton.setImageResource(R.drawable.publish_add_photo_button);
                                        setRightEnabled(true);
                                        setRightTextContent("完成");
                                    }
                                    break;

                                case 1:
                                    if (hasVideo) { // 已经拍摄了
                                        showToast("最多添加一段视频");
                                    } else {
                                        recordVideo();

                                        addVideoButton.setImageResource(R.drawable.publish_add_photo_button);
                                        setRightEnabled(true);
                                        setRightTextContent("完成");
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
                    // Dismissing the dialog restores the button icon and title action whichever
                    // item was chosen.
                    dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            addVideoButton.setImageResource(R.drawable.publish_add_photo_button);
                            setRightEnabled(true);
                            setRightTextContent("完成");
                        }

                    });
                    dialog.showIn(HomeworkAddAnalysis.this);
                }
            }
        });
        publishMessageButton = (TextView) findViewById(R.id.publish_message_button);
        publishMessageButton.setVisibility(View.GONE);

        addAudioPanel = (RelativeLayout) findViewById(R.id.add_audio_layout);
        addAudioTime = (TextView) findViewById(R.id.add_audio_time);
        addAudioTouchArea = (RelativeLayout) findViewById(R.id.add_audio_layout_touch);
        // Hold-to-record: pressing starts recording under the wake lock, lifting stops it, and
        // cancel discards it. A clip of 2 seconds or less is dropped with a toast, while a longer
        // one closes the panel and shows the voice row. The touching flag lets a gesture that
        // began in the idle state keep being handled.
        addAudioTouchArea.setOnTouchListener(new OnTouchListener() {
            boolean touching = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.getInstance().warn("onTouch event=" + event
                        + " mTouch="
                        + touching);
                // Outside the idle state only a gesture already in progress is handled; others are
                // left unconsumed.
                if (recordState != recordIdle) {
                    if (!touching) {
                        return false;
                    }
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touching = true;
                        recordState = recordIdle;
                        try {
                            wakeLock.acquire();

                            Context ctx = getApplicationContext();
                            // startRecording reports whether the microphone could be used; without
                            // it the label stays as it was and the lift path cancels instead of
                            // stopping.
                            micPermissionGranted = recorder.startRecording(ctx);
                            Logger.getInstance()
                                    .debug("HomeworkAddAnalysis onTouch mRecorderGetPremission="
                                            + micPermissionGranted);
                            if (micPermissionGranted) {
                                addAudioTime.setText("0:00");
                                addAudioTime.setTextColor(getResources().getColor(
                                        R.color.send_recorder_voice_time_color));
                            }

                            voiceSeconds = 0;
                            // Arms the one-time 50-second vibration for this recording.
                            vibrateWarnPending = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (wakeLock.isHeld()) {
                                wakeLock.release();
                            }
                            if (micPermissionGranted) {
                                recorder.stopRecording();
                            } else {
                                recorder.cancelRecording();
                            }

                            vibrateWarnPending = false;
                            return false;
                        }
                        // Returning true on the press keeps the gesture's later move, up and
                        // cancel events coming to this listener.
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        return true;

                    case MotionEvent.ACTION_UP:
                        touching = false;
                        if (recordState != recordIdle) {
                            return false;
                        }

                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                        // The length comes from the recorder only if it is still recording; if
                        // tickTimer already stopped it at 59 seconds, voiceSeconds keeps that
                        // value.
                        if (recorder.isRecording()) {
                            if (micPermissionGranted) {
                                voiceSeconds = recorder.stopAndGetDuration();
                            } else {
                                recorder.cancelRecording();
                            }
                            recordView.setTime(voiceSeconds + "");
                        }
                        // Playback of an earlier clip is stopped, so the new recording does not
                        // overlap it.
                        if (mediaPlayer != null && audioPlaying) {
                            audioPlaying = false;
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        }

                        // Example: a 2-second press gives voiceSeconds 2, which is discarded; 3
                        // seconds is kept.
                        if (voiceSeconds <= 2) {
                            if (micPermissionGranted) {
                                recorder.stopRecording();
                            } else {
                                recorder.cancelRecording();
                            }
                            voiceSeconds = 0;
                            addAudioTime.setText("按住说话");
                            addAudioTime.setTextColor(getResources().getColor(
                                    R.color.send_recorder_voice_time_color));
                            if (micPermissionGranted) {
                                showToast("录制时间不能低于2秒，请重新录制");
                            }
                        } else {
                            recordState = recordIdle;
                            addAudioButton.setImageResource(R.drawable.publish_add_audio_button);
                            addAudioPanel.setVisibility(View.GONE);

                            audioLayout.setVisibility(View.VISIBLE);
                            audioDivider.setVisibility(View.VISIBLE);

                            setRightEnabled(true);
                            setRightTextContent("完成");
                        }
                        return true;

                    // On cancel a granted recording is stopped and its length dropped; clearing
                    // the permission flag makes a later lift cancel instead of stop.
                    case MotionEvent.ACTION_CANCEL:
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                        if (micPermissionGranted) {
                            recorder.stopAndGetDuration();// 取消或者录音时间过短，删除
                            voiceSeconds = 0;
                            addAudioTime.setText("按住说话");
                            addAudioTime.setTextColor(getResources().getColor(
                                    R.color.send_recorder_voice_time_color));

                            micPermissionGranted = false;
                        }
                }
                return false;
            }

        });
        addAudioRecordIcon = (ImageView) findViewById(R.id.add_audio_record);
        addImagePanel = (LinearLayout) findViewById(R.id.add_image_layout);
        addImageRecycler = (RecyclerView) findViewById(R.id.add_image_select);
        // The picker strip scrolls horizontally.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        addImageRecycler.setLayoutManager(layoutManager);
        galleryButton = (TextView) findViewById(R.id.add_image_goto_gallery);
        galleryButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The gallery button only acts while the strip is open; it hands over to the full
                // selector and closes the strip.
                if (addImagePanel.getVisibility() == View.VISIBLE) {
                    openPictureSelector();

                    addImageButton.setImageResource(R.drawable.publish_add_image_button);
                    addImagePanel.setVisibility(View.GONE);
                    setRightEnabled(true);
                    setRightTextContent("完成");
                }
            }
        });
        confirmButton = (TextView) findViewById(R.id.add_image_confirm);
        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (addImagePanel.getVisibility() == View.VISIBLE) {
                    addImageButton.setImageResource(R.drawable.publish_add_image_button);
                    addImagePanel.setVisibility(View.GONE);

                    // Confirm attaches the checked pictures through addPictures, then clears the
                    // selection for the next opening.
                    addPictures(selectedPictures);
                    selectedPictures.clear();
                    setRightEnabled(true);
                    setRightTextContent("完成");
                }
            }
        });
    }

    /**
     * Starts voice playback and returns whether it began, stopping any current playback first. A
     * voice loaded from the database plays through AudioCache, from its local path if set or else
     * its URL, and reports true whenever recordedVoice is set. A clip recorded here plays from the
     * recorder's file through a MediaPlayer. With neither available it returns false.
     */
    private boolean playVoice() {
        stopVoice();

        boolean isAvailable = false;
        if (recordedVoice != null) { // 播放已有录音
            // stopVoice above clears audioCache in this branch, so an instance is fetched on each
            // play and then set up with this screen as listener and the voice length.
            if (audioCache == null) {
                audioCache = AudioCache.getInstance(HomeworkAddAnalysis.this, HomeworkAddAnalysis.this, 0L,
                        recordedVoice.getVoice_second());
            }
            audioCache.setup(HomeworkAddAnalysis.this, HomeworkAddAnalysis.this, 0L,
                    recordedVoice.getVoice_second());

            String voiceUrl = recordedVoice.getVoice_url();
            String voicePath = recordedVoice.getVoice_path();
            // A local path takes precedence over the URL.
            if (!TextUtils.isEmpty(voicePath)) {
                audioCache.playFile(new File(voicePath));
            } else if (voiceUrl != null && !voiceUrl.isEmpty()) {
                audioCache.playUrl(voiceUrl);
            }
            isAvailable = true;
            audioPlaying = true;
        } else if (recorder != null && recorder.getRecordPath() != null
                && !recorder.getRecordPath().isEmpty()) {
            // stopVoice above releases and clears mediaPlayer in this branch, so each play builds
            // a new player whose completion listener resets the play state.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        audioPlaying = false;
                        if (recordView != null) {
                            recordView.setPlayStatus(false);
                        }
                    }
                });
            }
            try {
                // prepare() loads the file synchronously on the main thread before start().
                mediaPlayer.setDataSource(recorder.getRecordPath());
                mediaPlayer.prepare();
                mediaPlayer.start();
                isAvailable = true;
                audioPlaying = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The flags are set only once playback has started. On failure the player is
            // released, so the next play builds a fresh one.
            if (!isAvailable) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        return isAvailable;
    }

    /**
     * Stops whichever player playVoice would use, chosen by whether recordedVoice is set, and
     * drops it so the next play starts fresh.
     */
    private void stopVoice() {
        audioPlaying = false;
        if (recordedVoice != null) { // 停止播放已有语音
            if (audioCache != null) {
                audioCache.stopPlayback();
                audioCache = null;
            }
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Stops playback only when the voice row shows playing, keeping the row and the players in
     * step; used on pause, back, voice delete and opening the image strip.
     */
    private void stopAudioIfPlaying() {
        if  (recordView.getPlayStatus()) {
            recordView.setPlayStatus(false);
            stopVoice();
        }
    }

    /**
     * Nothing happens when the buffer is ready; play state changes only on completion.
     */
    @Override
    public void onBufferReady() {
    }

    @Override
    public void onPlaybackComplete() {
        audioPlaying = false;
        if (recordView != null) {
            recordView.setPlayStatus(false);
        }
    }

    /**
     * Fills the screen from the passed-in answer on the first call only. Text goes to the editor.
     * A voice with a local path is reattached to the recorder; one with only an id is loaded from
     * the database and shown if it has a URL. Local picture paths go into the grid as file URLs;
     * picture ids are loaded and their small URLs shown and mapped back to the id. The picture row
     * is shown when the grid holds anything.
     */
    private void restoreAnswer() {
        if (needsRestore) {
            needsRestore = false;
            // hasVoice starts true and each branch without a usable voice clears it, which keeps
            // the voice row hidden.
            boolean hasVoice = true;
            if (answerInfo != null) {
                contentEdit.setText(answerInfo.getAnswerWords());
                if (answerInfo.getAnswerVoice() != null) {
                    String voicePath = answerInfo.getAnswerVoice().getVoice_path();
                    if (!TextUtils.isEmpty(voicePath)) {
                        recorder.setRecordFile(voicePath);
                        voiceSeconds = answerInfo.getAnswerVoice().getVoice_second();
                        recordView.setTime(voiceSeconds + "");
                    } else if (answerInfo.getAnswerVoice().getVoice_id() > 0) {// 有录音
                        recordedVoice = getDatabase().loadVoice(answerInfo
                                .getAnswerVoice().getVoice_id());
                        if (recordedVoice == null || TextUtils.isEmpty(recordedVoice.getVoice_url())) {
                            hasVoice = false;
                        } else {
                            voiceSeconds = recordedVoice.getVoice_second();
                            recordView.setTime(voiceSeconds + "");
                        }
                    } else {
                        hasVoice = false;
                    }
                } else {
                    hasVoice = false;
                }
                Logger.getInstance().info("HomeworkAddAnalysis hasVoice" + hasVoice + " mVoiceTime=" + voiceSeconds);
                if (hasVoice) {
                    audioLayout.setVisibility(View.VISIBLE);
                    audioDivider.setVisibility(View.VISIBLE);
                }

                String picturePaths = answerInfo.getAnswerPicPaths();
                if (!TextUtils.isEmpty(picturePaths)) {
                    // Paths are stored comma-joined, e.g. "/a/1.jpg,/a/2.jpg" gives two entries,
                    // the format fillAnswer writes.
                    String[] pathArray = picturePaths.split(",");
                    for (String path : pathArray) {
                        this.picturePaths.add(path);
                        pictureAdapter.addPhoto(CommonUtils.toFileUrl(path));
                    }
                    // The adapter counter is moved to the current count; capturePhoto and
                    // addPictures name new files from nextCount.
                    pictureAdapter.setCounter(pictureAdapter.getCount());
                }

                String pictureIds = answerInfo.getAnswerPicIds();
                Log.w("HomeworkAddAnalysis", "pictureIds = " + pictureIds);
                if (!TextUtils.isEmpty(pictureIds)) {
                    String[] idArray = pictureIds.split(",");
                    // Each id must be numeric, since Integer.valueOf throws NumberFormatException
                    // otherwise; ids with no database picture are skipped.
                    for (String id : idArray) {
                        PictureInfo pictureInfo = getDatabase()
                                .loadPicture(Integer.valueOf(id));
                        Log.w("HomeworkAddAnalysis", "id = " + id);
                        if (pictureInfo != null) {
                            // Keyed by the small URL because that is the string picturePaths and
                            // the grid hold; fillAnswer looks the id up by it.
                            pictureIdMap.put(pictureInfo.getPicture_small_url(),
                                    Integer.valueOf(id));
                            this.picturePaths.add(pictureInfo.getPicture_small_url());
                            pictureAdapter.addPhoto(pictureInfo.getPicture_small_url());
                        }
                    }
                }

                if (pictureAdapter.getCount() > 0) {
                    pictureAdapter.notifyDataSetChanged();
                    if (imageLayout.getVisibility() != View.VISIBLE) {
                        imageLayout.setVisibility(View.VISIBLE);
                        imageLayoutDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Starts the video player for a non-empty path; a null or empty path does nothing.
     */
    private void openVideo(String videoUrl, boolean canDownload) {
        if (!TextUtils.isEmpty(videoUrl)) {
            Intent videoIntent = new Intent(this, VideoPlayerActivity.class);
            videoIntent.putExtra("video_path", videoUrl);
            videoIntent.putExtra("video_show_download", canDownload);
            startActivity(videoIntent);
        }
    }

    /**
     * Previews a strip item. A picture opens the browser over only the pictures of the current
     * album, so the start position skips videos before it; a video opens the player. Each is
     * refused while the other kind is selected. The browser's result comes back under request
     * 8192, like the selector's.
     */
    private void handlePictureClick(AdapterView<?> parent, View view, int position, long id) {
        int type = pictureItems.get(position).getType();
        if (type == 1) {
            if (hasVideo && selectedVideoPath != null) {
                showToast("不能同时选择视频和图片");
                return;
            }

            Intent intent = new Intent(HomeworkAddAnalysis.this, PictureBrowseActivity.class);
            // Example: items [picture, video, picture] and position 2 count one video, so the
            // browser starts at 1.
            int offset = 0;
            for (int i = 0; i <= position; i++) {
                offset = pictureItems.get(i).getType() == 2 ? ++offset
                        : offset;
            }
            intent.putExtra("picture_default_pos", position - offset);
            intent.putExtra("picture_can_edit", 1);
            intent.putExtra("select_size", picturePaths != null ? picturePaths.size() : 0);
            intent.putExtra("picture_view_mode", 101);
            ArrayList<PictureBrowseItem> itemList = new ArrayList<PictureBrowseItem>();
            for (PictureSelectorItem item : pictureItems) {
                if (item.getType() == 1) {
                    String path = item.getPath();
                    PictureBrowseItem bItem = new PictureBrowseItem();
                    if (CommonUtils.isWebUrl(path)) {
                        bItem.setPicturePath(path);
                    } else {
                        bItem.setPicturePath(CommonUtils.toFileUrl(path));
                    }
                    bItem.setCanDownload(0);
                    itemList.add(bItem);
                }
            }
            intent.putParcelableArrayListExtra("picture_browse_list", itemList);
            intent.putStringArrayListExtra("picture_select_list", selectedPictures);
            intent.putExtra("picture_browse_mode", 1);
            startActivityForResult(intent, 8192);
        } else if (type == 2) {
            if (selectedPictures != null && !selectedPictures.isEmpty()) {
                showToast("不能同时选择视频和图片");
                return;
            }
            openVideo(pictureItems.get(position).getPath(), false);
        }
    }

    /**
     * Opens the full selector with the attached paths, the strip selection, the attached count and
     * a video marker; the chosen paths return in "picture_list" under request 8192.
     */
    private void openPictureSelector() {
        Intent intent = new Intent(HomeworkAddAnalysis.this, PictureSelectorActivity.class);
        intent.putStringArrayListExtra("picture_alread_select_list",
                picturePaths);
        intent.putStringArrayListExtra("picture_select_list", selectedPictures);
        intent.putExtra("select_size", picturePaths != null ? picturePaths
                .size() : 0);
        // The string is passed only when hasVideo is true; otherwise the extra is null.
        intent.putExtra("video_path", hasVideo ? "has video" : null);
        intent.putExtra("from_type", 1);
        intent.putExtra("select_type", 0);
        startActivityForResult(intent, 8192);
    }

    /**
     * Reserves the next picture number, points the camera at answer_picture_N in this session's
     * folder, and keeps its path and URI for onActivityResult. Example: nextCount 3 gives
     * answer_picture_3 and sets the counter to 4.
     */
    private void capturePhoto() {
        int pictureCount = pictureAdapter.nextCount();
        pictureAdapter.setCounter(pictureCount + 1);
        File capture = new File(CommonUtils.getPictureFile(buildTempName)
                + "/answer_picture_" + pictureCount);
        capturePath = capture.getAbsolutePath();
        captureUri = Uri.fromFile(capture);
        Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        picIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        startActivityForResult(picIntent, 4096);
    }

    /**
     * Builds a timestamped .mp4 path in the video cache and starts recording into it through
     * VideoUtil.
     */
    private void recordVideo() {
        videoOutputPath = CommonUtils.getVideoCacheDir() + "/" + System.currentTimeMillis() + ".mp4";
        VideoUtil.recordVideo(this, 20480, videoOutputPath, 8);
    }

    /**
     * Rewrites the camera file upright: reads its rotation, decodes a sampled bitmap, rotates it
     * and saves it over the same path. Returns false on a failed decode or OutOfMemoryError,
     * otherwise whether the file exists after saving; both bitmaps are recycled on every exit
     * through the finally block.
     */
    private boolean processCapturedPicture() {
        Matrix matrix = new Matrix();
        int rotation = CommonUtils.getImageRotation(capturePath);
        matrix.postRotate(rotation);
        Bitmap original = ImageDisplayHelper.decodeSampledBitmap(this, capturePath);
        // A single retry after a null decode.
        if (original == null) {
            original = ImageDisplayHelper.decodeSampledBitmap(this, capturePath);
        }
        if (original == null) {
            return false;
        }

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(),
                    original.getHeight(), matrix, true);
            saveBitmap(bitmap, capturePath);
        }
        catch (OutOfMemoryError oome) {
            oome.printStackTrace();
            return false;
        } finally {
            if (original != null) {
                original.recycle();
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        // saveBitmap deletes the file on a failed write, so existence reports success.
        return new File(capturePath).exists();
    }

    /**
     * Writes a JPEG at quality 100, replacing the file's content. IOException is logged, and a
     * failed write leaves no file.
     */
    private void saveBitmap(Bitmap bitmap, String capturePath) {
        File file = new File(capturePath);
        FileOutputStream fos = null;
        boolean written = false;
        try {
            // createNewFile leaves an existing file as is; opening the stream then truncates it.
            file.createNewFile();
            fos = new FileOutputStream(file);
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            written = false;
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    written = false;
                    e.printStackTrace();
                }
            }
            if (!written)
                file.delete();
        }
    }

    /**
     * Snapshots current inputs into the answer fields: editor text (empty string if views are not
     * built), the recorder's file when it has a path, and a PictureSeqsInfo for each picture path
     * that exists as a file. URL entries are also checked as file paths and are left out when no
     * such file exists. If pictures are attached but none exist, answerPictures is an empty list,
     * not null.
     */
    private void collectAnswer() {
        answerWords = contentEdit != null ? contentEdit.getText().toString() : "";

        answerVoiceFile = null;
        if (recorder != null && recorder.getRecordPath() != null
                && !recorder.getRecordPath().isEmpty()) {
            answerVoiceFile = new File(recorder.getRecordPath());
        }

        answerPictures = null;
        if (picturePaths != null && picturePaths.size() > 0) {
            answerPictures = new ArrayList<PictureSeqsInfo>();
            for (String path : picturePaths) {
                PictureSeqsInfo pictureSeqsInfo = new PictureSeqsInfo();
                File file = new File(path);
                Log.w("HomeworkAddAnalysis" , "path = " + path);
                if (file.exists()) {
                    pictureSeqsInfo.setPictureName(file.getName());
                    pictureSeqsInfo.setPicture(file);
                    Log.w("HomeworkAddAnalysis" , "file = " + file);
                    answerPictures.add(pictureSeqsInfo);
                }
            }
        }
    }

    /**
     * Writes the snapshot into answerInfo, creating it if needed. The voice is a new VoiceInfo for
     * the recorder's file, else the database voice, else none, and needs a positive length.
     * Picture entries split: web URLs become ids through pictureIdMap, local paths stay paths,
     * each comma-joined or null when empty. Example: ["/x/1.jpg", a URL with id 7, "/x/2.jpg"]
     * yields paths "/x/1.jpg,/x/2.jpg" and ids "7".
     */
    private void fillAnswer() {
        if (answerInfo == null) {
            answerInfo = new AnswerInfo();
        }
        answerInfo.setAnswerWords(answerWords);
        VoiceInfo mVoiceInfo = null;
        if (answerVoiceFile != null && voiceSeconds > 0) {// 语音文件存在，显示语音
            mVoiceInfo = new VoiceInfo();
            mVoiceInfo.setVoice_path(answerVoiceFile.getAbsolutePath());
            mVoiceInfo.setVoice_second(voiceSeconds);
            answerInfo.setAnswerVoice(mVoiceInfo);
        } else if (recordedVoice != null && voiceSeconds > 0) {
            answerInfo.setAnswerVoice(recordedVoice);
        } else {// 语音不显示
            answerInfo.setAnswerVoice(null);
        }
        String answerPicPaths = "";
        String answerPicIds = "";
        for (String path : picturePaths) {
            if (CommonUtils.isWebUrl(path)) {
                // Unboxing needs a map entry for each URL; restoreAnswer adds one for every URL it
                // puts into picturePaths.
                int id = pictureIdMap.get(path);
                answerPicIds = answerPicIds.isEmpty() ? id + "" : answerPicIds + "," + id;
            } else {
                answerPicPaths = answerPicPaths.isEmpty() ? path : answerPicPaths + ","
                        + path;
            }
        }

        if (!TextUtils.isEmpty(answerPicIds)) {
            answerInfo.setAnswerPicIds(answerPicIds);
        } else {
            answerInfo.setAnswerPicIds(null);
        }
        if (!TextUtils.isEmpty(answerPicPaths)) {
            answerInfo.setAnswerPicPaths(answerPicPaths);
        } else {
            answerInfo.setAnswerPicPaths(null);
        }
    }

    /**
     * Vibrates for the given milliseconds; used once per recording as the 50-second warning.
     */
    private void vibrate(long duration) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(duration);
    }

    /**
     * Stops playback, then asks before discarding when needsSaveToDraft finds something to lose;
     * "放弃" finishes without setting a result, and the other button keeps the screen.
     */
    @Override
    public void onBackPressed() {
        stopAudioIfPlaying();
        if (needsSaveToDraft()) {
            EdugateDialog dialog = new EdugateDialog(HomeworkAddAnalysis.this, 1);
            dialog.setContent("是否放弃修改作业解析");
            dialog.setLeftButtonText("放弃");
            dialog.setRightButtonText("取消");
            dialog.setButtonListener(new EdugateDialog.OnDialogButtonListener() {
                @Override
                public void onLeftClick() {
                    finish();
                }

                @Override
                public void onMiddleClick() {
                }

                @Override
                public void onRightClick() {
                }

            });
            dialog.showIn(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Decides whether leaving would lose work, refreshing the answer fields through collectAnswer
     * as a side effect. Any current content counts, except that for source 2 it must also differ
     * from the sent notice. Separately, clearing everything from an answer that was passed in
     * counts too, e.g. editing an existing analysis down to nothing still prompts.
     */
    private boolean needsSaveToDraft() {
        boolean needsSave = false;

        collectAnswer();
        boolean hasCurrentAnswer = answerVoiceFile != null
                || !TextUtils.isEmpty(answerWords)
                || answerPictures != null;

        if (showNotifyFrom == 2) {
            needsSave = hasCurrentAnswer && hasChangedFromNotice();
        } else {
            needsSave = hasCurrentAnswer;
        }

        if (hasExistingAnswer
                && answerVoiceFile == null
                && TextUtils.isEmpty(answerWords)
                && (answerPictures == null
                    || answerPictures.isEmpty())) {
            needsSave = true;
        }
        Log.d("STMC", "needSaveToDraft:" + needsSave);
        return needsSave;
    }

    /**
     * Compares the inputs with sentNotice in order: text, SMS flag, voice file, database voice,
     * then pictures, returning true at the first difference and false when none is found. Pictures
     * differ when some are attached but the notice had none, when none are attached but the notice
     * had some, when the notice's comma-joined paths differ in number or content, or when the
     * count of notice ids differs from the attached count. sentNotice must be non-null, as it is
     * for source 2.
     */
    private boolean hasChangedFromNotice() {
        boolean hasChanged = true;

        if (!sentNotice.getWords().equals(answerWords)) {
            Log.d("STMC", "mWords changed");
            return hasChanged;
        }

        // !(a) == b holds exactly when the flags differ, e.g. notice true and sendSms false gives
        // false == false, true.
        if (!(sentNotice.isSendSms()) == sendSms) {
            Log.d("STMC", "mSendSms changed");
            return hasChanged;
        }

        boolean changeVoice = false;
        if (sentNotice.getVoice() != null) {
            if (answerVoiceFile == null
                    || !sentNotice.getVoice().getVoice_path().equals(answerVoiceFile.getAbsolutePath())) {
                changeVoice = true;
            }
        } else if (answerVoiceFile != null) {
            changeVoice = true;
        }

        if (changeVoice) {
            Log.d("STMC", "mVoice changed");
            return hasChanged;
        }

        if (sentNotice.getVoiceId() > 0 && recordedVoice == null) {
            Log.d("STMC", "mVoiceInfo changed");
            return hasChanged;
        }

        // The outer test is false only when nothing is attached and the notice has paths or ids,
        // which means pictures were removed.
        if ((picturePaths != null && picturePaths.size() != 0)
                || (TextUtils.isEmpty(sentNotice.getPicturePath()) && TextUtils
                        .isEmpty(sentNotice.getPictureIds()))) {
            boolean changePicture = false;

            if (picturePaths != null && picturePaths.size() > 0
                    && TextUtils.isEmpty(sentNotice.getPicturePath())
                    && TextUtils.isEmpty(sentNotice.getPictureIds())) {
                changePicture = true;
                Log.d("STMC", "mPicturesSendList changed 2");
            } else {
                if (sentNotice.getPicturePath() != null) {
                    String sentImagePaths = sentNotice.getPicturePath();
                    if (!TextUtils.isEmpty(sentImagePaths)) {
                        String[] sentImagePathArray = sentImagePaths.split(",");
                        if (picturePaths.size() != sentImagePathArray.length) {
                            changePicture = true;
                            Log.d("STMC", "mPicturesSendList changed 3");
                        } else {
                            for (String path : sentImagePathArray) {
                                if (!picturePaths.contains(path)) {
                                    changePicture = true;
                                    Log.d("STMC", "mPicturesSendList changed 4");
                                    break;
                                }
                            }
                        }
                    }
                }

                if (!changePicture) {
                    String ids = sentNotice.getPictureIds();
                    if (!TextUtils.isEmpty(ids)) {
                        String[] idsArr = ids.split(",");
                        if (picturePaths.size() != idsArr.length) {
                            changePicture = true;
                            Log.d("STMC", "mPicturesSendList changed 5");
                        }
                    }
                }
            }

            if (changePicture) {
                return hasChanged;
            }
        } else {
            Log.d("STMC", "mPicturesSendList changed 1");
            return hasChanged;
        }

        return !hasChanged;
    }

    /**
     * Handles the selector and browser (8192), camera (4096) and 16384 results; any cancelled
     * result is ignored. Selector results attach the returned paths; a camera result fixes the
     * image's rotation and attaches it, or shows an error toast. Both close the strip and bring
     * back the title action. Request 16384 finishes the screen when its "notify_send_in_preview"
     * extra is true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case 8192:
                // Expects a data intent here; addPictures ignores a null or empty "picture_list".
                ArrayList<String> choices = data.getStringArrayListExtra("picture_list");
                addPictures(choices);
                addImagePanel.setVisibility(View.GONE);
                addImageButton.setImageResource(R.drawable.publish_add_image_button);
                setRightEnabled(true);
                setRightTextContent("完成");
                break;

            case 4096:
                boolean success = processCapturedPicture();
                if (success) {
                    addCapturedPicture();
                } else {
                    showToast("照片出错");
                }
                if (imageLayout.getVisibility() != View.VISIBLE) {
                    imageLayout.setVisibility(View.VISIBLE);
                    imageLayoutDivider.setVisibility(View.VISIBLE);
                }
                addImageButton.setImageResource(R.drawable.publish_add_image_button);
                addImagePanel.setVisibility(View.GONE);
                setRightEnabled(true);
                setRightTextContent("完成");
                break;

            case 16384:
                if (data.getBooleanExtra("notify_send_in_preview", false)) {
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows the capture by its URI and stores its plain file path, the form collectAnswer checks
     * on disk.
     */
    private void addCapturedPicture() {
        pictureAdapter.addPhoto(captureUri.toString());
        picturePaths.add(capturePath);
    }

    /**
     * Attaches chosen pictures as compressed copies. The batch is refused as a whole unless fewer
     * than 9 are attached and the total stays at most 9, e.g. 7 attached plus 3 chosen adds
     * nothing. Each existing file not already listed gets a target name, is queued for
     * compression, and its target path joins picturePaths at once; the grid shows it when
     * compression succeeds, and a failure removes the path again.
     */
    private void addPictures(ArrayList<String> list){
        if (list != null && !list.isEmpty() && (picturePaths == null || (picturePaths.size() < 9 && (picturePaths.size() + list.size()) <= 9))) {
            for (final String path : list) {
                if (path != null) {
                    File file = new File(path);
                    if (file != null && file.exists()) {
                        if (!picturePaths.contains(path)) {
                            // The target path is fixed here, before the task runs, and captured by
                            // both runnables.
                            final String targetPath = CommonUtils.getPictureFile(buildTempName) + "/answer_picture_" + pictureAdapter.nextCount();
                            compressExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    int result = compressPicture(path, targetPath);
                                    if (result == 0) {
                                        if (imageGrid != null) {
                                            // Adapter changes are posted to the main thread
                                            // through the grid view.
                                            imageGrid.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    File file2 = new File(targetPath);
                                                    pictureAdapter.addPhoto(Uri.fromFile(file2).toString());
                                                }
                                            });
                                        }
                                    } else {
                                        // On failure the reserved target path is removed again,
                                        // on the main thread.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (picturePaths.contains(targetPath)) {
                                                    picturePaths.remove(targetPath);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                            // Added on this thread right after queuing, so list order follows the
                            // chosen order while the grid catches up as the single-thread executor
                            // finishes each copy.
                            picturePaths.add(targetPath);
                        }
                    }
                }
            }
            pictureAdapter.notifyDataSetChanged();
            if (imageLayout.getVisibility() != View.VISIBLE) {
                imageLayout.setVisibility(View.VISIBLE);
                imageLayoutDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes an upright copy of pictureOld to pictureNew and returns 0 when the file exists
     * afterwards, -1 otherwise. It decodes a sampled bitmap with one retry, applies the rotation
     * from CommonUtils.getImageRotation, and saves a JPEG through saveBitmap. Being synchronized
     * on the activity, at most one call runs at a time, even outside the executor.
     */
    synchronized public int compressPicture(String pictureOld,
            String pictureNew) {
        Bitmap original = ImageDisplayHelper
                .decodeSampledBitmap(this, pictureOld);
        if (original == null) {
            original = ImageDisplayHelper.decodeSampledBitmap(this, pictureOld);
        }
        if (original == null) {
            return -1;
        }

        Matrix matrix = new Matrix();
        int rotation = CommonUtils.getImageRotation(pictureOld);
        matrix.postRotate(rotation);
        Logger.getInstance().info(original.toString());
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(),
                    original.getHeight(), matrix, true);
        } catch (OutOfMemoryError oome) {
            return -1;
        } catch (NullPointerException npe) {
            Logger.getInstance().info("Create fatal");
            npe.printStackTrace();
            return -1;
        }
        // createBitmap can return the source bitmap itself when nothing changes, so it is recycled
        // only when a separate copy was made.
        if (bitmap == null) {
            bitmap = original;
        }

        if (original != bitmap) {
            original.recycle();
        }

        saveBitmap(bitmap, pictureNew);
        return new File(pictureNew).exists() ? 0 : -1;
    }

    /**
     * Stops voice playback when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopAudioIfPlaying();
    }

    /**
     * shutdown lets queued compressions finish but accepts no new tasks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        compressExecutor.shutdown();
    }

    /**
     * Orders items newest first by DATE_MODIFIED: compareItems returns the second item's time
     * minus the first's, cast to int. Example: times 200 and 150 give 150 - 200 = -50, so the item
     * with 200 sorts first.
     */
    class ModifyTimeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareItems((PictureSelectorItem) lhs, (PictureSelectorItem) rhs);
        }

        public int compareItems(PictureSelectorItem info0, PictureSelectorItem info1) {
            return (int) (info1.getModifydata() - info0.getModifydata());
        }

    }
}
