/*
 * Records a portrait video clip of at most eight seconds while a button is held, then copies or
 * compresses it into a video directory, saves a cover frame and returns both to the caller. Once
 * the preview surface exists the camera is opened and a MediaRecorder configured; pressing the
 * shoot button starts recording, dragging above it arms a cancel, and releasing either discards or
 * ends the clip. A Handler on the main thread carries the once-per-second record tick, the
 * focus-indicator timeout and the done or failed outcome that worker threads post after
 * compression. The recording, recordedSeconds and compressing flags are shared between the touch
 * handlers, that Handler and those worker threads.
 */
package com.mirotec.client.framework.video;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotec.client.database.dao.VideoTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.chat.ImageUtils;
import com.mirotec.client.framework.object.VideoInfo;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.DisplayUtil;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.ReduceProgressView;
import com.mabeijianxi.smallvideorecord2.a.e;
import com.quanenix.org.ffmpeg.android.FfmpegController;
import com.quanenix.org.ffmpeg.android.ShellUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements SurfaceHolder.Callback so camera setup follows the preview surface's lifecycle, and
 * View.OnClickListener for the back view.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class RecordVideoActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Created or reset in setupMediaRecorder, and released and nulled after every stop, so null
     * means no recorder is ready; the surface touch listener checks this.
     */
    private MediaRecorder mediaRecorder;
    private SurfaceHolder surfaceHolder;
    private int screenWidth;
    private int screenHeight;
    /**
     * Opened in openCamera; released and nulled in endRecord and onDestroy.
     */
    private Camera camera;
    /**
     * Raw clip written by MediaRecorder into the video cache directory, named by the current time
     * in milliseconds.
     */
    private File rawVideoFile;
    /**
     * Zero when the intent carries no CONVERSATION_ID; values above zero send the clip and cover
     * into that conversation's directories.
     */
    private long conversationId;
    /**
     * Final clip handed back in returnVideo; set in compressAndSave to either a same-named copy or
     * the compressor's output.
     */
    private File outputVideoFile;
    /**
     * True from a successful MediaRecorder.start until stop; read by the Handler tick, the focus
     * code and the teardown paths.
     */
    private boolean recording = false;
    /**
     * Path of the saved cover frame; stays empty until saveCoverFrame runs.
     */
    private String coverPath = "";

    private SurfaceView surfaceView;
    private ImageView videoBackView;
    private RelativeLayout bottomController;
    private ImageView focusView;
    private TextView tipView;
    private ReduceProgressView progressView = null;

    private Camera.Parameters cameraParameters;
    /**
     * Chosen once in initCameraProfile; its frame size drives the preview size, the layout and the
     * recorder settings.
     */
    private CamcorderProfile camcorderProfile;

    /**
     * Set true only at the end of onCreate; until then the surface touch listener ignores taps.
     */
    private boolean initialized;
    /**
     * Distance from the top of the screen to the top of the preview, added when placing the focus
     * indicator.
     */
    private int topOffset;
    private Animation focusAnimation;
    /**
     * Written by worker threads and read by the Handler's message 4 tick, which stops rescheduling
     * once it is false.
     */
    private boolean compressing = false;
    private int compressSeconds = 0;
    /**
     * Set while the finger is dragged above the shoot button; decides between cancel and finish on
     * release.
     */
    private boolean cancelPending = false;
    /**
     * Whole seconds recorded, counted by Handler message 3; also the duration reported to the
     * caller.
     */
    private int recordedSeconds = 0;
    private boolean recordDone = false;
    private Button shootButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cleared first so no surface tap acts before the layout and profile setup finish.
        initialized = false;

        screenWidth = DisplayUtil.getScreenWidth(this);
        screenHeight = DisplayUtil.getScreenHeight(this);

        // Without the extra the id is 0, which selects the shared video and picture directories
        // rather than per-conversation ones.
        this.conversationId = getIntent().getLongExtra("CONVERSATION_ID", 0);
        // 设置全屏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_record_video);
        // Must run before onInitData, which reads the profile's frame size to size the preview.
        initCameraProfile();
        onInitData();
        getTitleBar().setVisibility(View.GONE);
        initialized = true;
    }

    @Override
    protected void onDestroy() {
        // An active recording is stopped first; the camera and recorder are then released and
        // their fields nulled.
        if (recording) {
            recording = false;
            mediaRecorder.stop();
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        recordDone = false;
        super.onDestroy();
    }

    /**
     * Takes the first profile the device offers in the order 480P, 720P, 1080P, HIGH, LOW, so 480P
     * is used whenever present even if larger ones exist.
     */
    private void initCameraProfile() {
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            camcorderProfile =  CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            camcorderProfile =  CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
            camcorderProfile =  CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
            camcorderProfile =  CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
            camcorderProfile =  CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        }
        Logger.getInstance().info("initCameraProfile : " + camcorderProfile.quality);
    }

    /**
     * Shows the tip and progress bar and passes the flag to progressView.setRemove; true switches
     * to the red release-to-cancel text, false to the green move-up text.
     */
    private void updateTipView(boolean canceled) {
        tipView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        progressView.setRemove(canceled);
        if (canceled) {
            tipView.setText(R.string.release_to_cancel);
            tipView.setTextColor(Color.RED);
        } else {
            tipView.setText(R.string.move_up_to_cancel);
            tipView.setTextColor(Color.GREEN);
        }
    }

    @Override
    public void onInitData() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        videoBackView = (ImageView) findViewById(R.id.iv_videoback);
        bottomController = (RelativeLayout) findViewById(R.id.rl_bottom_controller);
        focusView = (ImageView) findViewById(R.id.iv_focus);
        tipView = (TextView) findViewById(R.id.tv_tip);
        progressView = (ReduceProgressView) findViewById(R.id.progress_view);
        // A maximum of 8 matches the eight-second cap kept by message 3 and setMaxDuration(8000),
        // so progress advances one step per recorded second.
        progressView.setMax(8);

        shootButton = (Button) findViewById(R.id.shoot_button);
        shootButton.setText(R.string.hold_to_record);
        shootButton.setTextColor(Color.GREEN);
        shootButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch coordinates are relative to the button, so a negative y on ACTION_MOVE
                // means the finger has moved above the button's top edge.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        updateTipView(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getY() < 0) {
                            updateTipView(true);
                            cancelPending = true;
                        } else {
                            updateTipView(false);
                            cancelPending = false;
                        }
                        break;
                    // A pending cancel discards the clip; with fewer than two counted seconds a
                    // toast is shown and the clip is discarded too; otherwise endRecord compresses
                    // and returns it. For example, releasing after 1.7 s leaves recordedSeconds at
                    // 1, which is below 2.
                    case MotionEvent.ACTION_UP:
                        if (cancelPending) {
                            cancelRecord();
                        } else {
                            if (recordedSeconds < 2) {
                                showToastRes(R.string.record_time_too_short);
                                cancelRecord();
                            } else {
                                endRecord();
                            }
                        }
                        break;
                }
                // Returning true keeps the button receiving the MOVE and UP events of the same
                // gesture.
                return true;
            }
        });

        videoBackView.setOnClickListener(this);

        surfaceView.setOnTouchListener(touchListener);

        focusView.setImageResource(R.drawable.video_focus);

        // Preview fills the screen width, height follows the profile's frame ratio
        int videoFrameWidth = camcorderProfile.videoFrameWidth;
        int videoFrameHeight = camcorderProfile.videoFrameHeight;
        int previewWidth = screenWidth;
        // The width over height ratio is used because the camera image is turned 90 degrees for
        // portrait. With a 720x480 profile on a 1080x1920 screen, previewHeight is 720/480*1080 =
        // 1620 and topOffset is 1920-1620 = 300.
        int previewHeight = (int)((float)videoFrameWidth / videoFrameHeight * previewWidth);
        topOffset = screenHeight - previewHeight;

        RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        RelativeLayout.LayoutParams videoBackParams = (RelativeLayout.LayoutParams) videoBackView.getLayoutParams();
        RelativeLayout.LayoutParams tipParams = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
        // The back view is a square as wide as the screen.
        videoBackParams.height = previewWidth;
        videoBackParams.width = previewWidth;
        surfaceParams.width = previewWidth;
        surfaceParams.height = previewHeight;
        // The tip sits just above a line three quarters of the preview width below the preview's
        // top; in the example 300 + 1080/4*3 = 1110, minus the tip's height. The integer division
        // runs first, so 1080/4 is 270 before the multiplication.
        tipParams.topMargin = screenHeight - previewHeight + previewWidth/4*3  - getResources().getDimensionPixelSize(R.dimen.record_tip_height);
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomController.getLayoutParams();
        // The controller starts on the same line, 1110 in the example.
        bottomParams.topMargin = screenHeight - previewHeight + previewWidth/4*3;

        surfaceView.setLayoutParams(surfaceParams);
        videoBackView.setLayoutParams(videoBackParams);
        tipView.setLayoutParams(tipParams);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS is the type older Android versions need for a camera preview;
        // newer versions ignore it.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private View.OnTouchListener touchListener=new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false before the recorder exists or onCreate finishes leaves the touch
            // unhandled.
            if ((mediaRecorder == null) || !initialized) {
                return false;
            }
            switch (event.getAction()) {
                // Only the press places focus; moves and releases are consumed with no action.
                case MotionEvent.ACTION_DOWN:
                    RecordVideoActivity.this.showFocusAt(event);
                    break;
            }
            return true;
        }
    };

    @Override
    protected void onStop() {
        // Any stop, including going to the background, finishes the activity, so leaving the
        // screen ends the session rather than resuming it; onDestroy then frees the camera.
        super.onStop();
        this.finish();
    }

    private void openCamera() {
        try {
            // An open failure leaves camera null, shows the permission toast and skips the preview
            // setup below.
            int cameraId = 0;
            camera = Camera.open(cameraId);
            VideoUtil.dumpCameraInfo(camera);
        } catch(Exception e) {
            showToastRes(R.string.video_permission);
            Logger.getInstance().info("openCamera Error: " + Logger.getStackTrace(e));
        }
        if (camera != null) {
            try {
                cameraParameters = camera.getParameters();
                // The preview is set to the profile's frame size so preview and recording use the
                // same dimensions.
                cameraParameters.setPreviewSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
                camera.setParameters(cameraParameters);
                camera.setPreviewDisplay(surfaceHolder);
                // Turns the preview 90 degrees for the portrait-locked screen; the recorder gets
                // the matching hint in setupMediaRecorder.
                camera.setDisplayOrientation(90);
                camera.startPreview();
                setupMediaRecorder();
            } catch(Exception e) {
                // Any failure in this block releases and nulls the camera.
                Logger.getInstance().info("initCamera Error: " + Logger.getStackTrace(e));
                camera.release();
                camera = null;
            }
        }
    }

    private void setupMediaRecorder() {
        // An existing recorder is reused through reset, which returns it to the initial state so
        // its sources can be set again.
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        } else {
            mediaRecorder.reset();
        }
        // MediaRecorder needs the camera and sources set before setProfile, which sets the output
        // format and encoders, and the output file must come after setProfile.
        mediaRecorder.setCamera(camera);
        mediaRecorder.setOrientationHint(90);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setAudioChannels(2);
        if(camcorderProfile != null) {
            // The shared profile is edited in place, so every later setup applies the same AAC,
            // mono, 16 kHz audio and H.264 video with the profile's frame size.
            camcorderProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            camcorderProfile.audioChannels = 1;
            camcorderProfile.audioSampleRate = 16000;
            camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
            mediaRecorder.setProfile(camcorderProfile);
        }
        // Each setup names a new raw file by the current time in milliseconds.
        rawVideoFile = new File(CommonUtils.getVideoCacheDir(), System.currentTimeMillis() + ".mp4");
        mediaRecorder.setOutputFile(rawVideoFile.getAbsolutePath());
        // 8000 ms caps the recorder at eight seconds, the same limit the Handler counts to.
        mediaRecorder.setMaxDuration(8000);

        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
    }

    /**
     * Builds a rectangle of the finger's contact size around the touch, clamps it to 0..1000, and
     * only while recording sends it to the camera as focus and metering area; otherwise only the
     * indicator is shown. Returns true when the rectangle is non-empty and the indicator was
     * placed.
     */
    private boolean showFocusAt(MotionEvent event) {
        int focusViewW = DisplayUtil.dip2px(this, 64.0F);
        int screenWidth = DisplayUtil.getScreenWidth(this);

        focusView.setVisibility(View.GONE);
        float x = event.getX();
        float y = event.getY();
        float touchMajor = event.getTouchMajor();
        float touchMinor = event.getTouchMinor();

        // A touch at (500, 300) with touch major 40 and minor 30 gives the rectangle (480, 285,
        // 520, 315).
        Rect touchRect = new Rect(
                (int) (x - touchMajor / 2),
                (int) (y - touchMinor / 2),
                (int) (x + touchMajor / 2),
                (int) (y + touchMinor / 2));
        if (touchRect.right > 1000) {
            touchRect.right = 1000;
        }
        if (touchRect.bottom > 1000) {
            touchRect.bottom = 1000;
        }
        if (touchRect.left < 0) {
            touchRect.left = 0;
        }
        if (touchRect.top < 0) {
            touchRect.top = 0;
        }
        if (touchRect.right < 0) {
            touchRect.right = 0;
        }
        boolean success = false;
        // A rectangle clamped to zero width or height, such as a touch entirely beyond 1000, is
        // skipped and false is returned.
        if ((touchRect.left < touchRect.right) && (touchRect.top < touchRect.bottom)) {
            ArrayList<Camera.Area> focusAreas=new ArrayList<>();
            // 1000 is the largest weight Camera.Area accepts.
            focusAreas.add(new Camera.Area(touchRect, 1000));
            if (recording) {
                // Any autofocus in progress is cancelled before the new areas and macro mode are
                // applied; the fresh autofocus hides the indicator when it reports.
                camera.cancelAutoFocus();
                cameraParameters = camera.getParameters();
                // Areas are set only when the device reports at least one supported focus or
                // metering area.
                if (cameraParameters.getMaxNumFocusAreas() > 0) {
                    cameraParameters.setFocusAreas(focusAreas);
                }
                if (cameraParameters.getMaxNumMeteringAreas() > 0) {
                    cameraParameters.setMeteringAreas(focusAreas);
                }
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                camera.setParameters(cameraParameters);
                camera.autoFocus(new Camera.AutoFocusCallback() {

                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        focusView.setVisibility(View.GONE);
                    }
                });
            }

            RelativeLayout.LayoutParams layout=(RelativeLayout.LayoutParams)focusView.getLayoutParams();
            // Center the focus view on the touch point, kept inside the screen width
            int left = touchRect.left - focusViewW/2;
            // The offsets use the rectangle's top-left corner; with a 64 dp indicator at density 3
            // (192 px) the example gives left 384 and top 189, before topOffset is added.
            int top = touchRect.top - focusViewW/2;
            if (left < 0) {
                left = 0;
            } else if (left + focusViewW > screenWidth) {
                left = screenWidth - focusViewW;
            }
            // Top is capped so the indicator stays within a square of screen width, the area the
            // back view covers.
            if (top + focusViewW > screenWidth) {
                top = screenWidth - focusViewW;
            }
            layout.leftMargin = left;
            layout.topMargin = top + topOffset;
            focusView.setLayoutParams(layout);

            focusView.setVisibility(View.VISIBLE);
            if (focusAnimation ==null) {
                focusAnimation = AnimationUtils.loadAnimation(this, R.anim.record_focus);
            }
            focusView.startAnimation(focusAnimation);
            // Message -1 hides the indicator after 3.5 s, which also covers taps where no
            // autofocus ran because nothing was recording.
            handler.sendEmptyMessageDelayed(-1, 3500);
            success = true;
        }
        return success;
    }

    /**
     * Created on the main thread, so worker threads post messages 1, 2 and 4 here before views are
     * touched. Codes: -1 hides focus, 1 compression done, 2 compression failed, 3 one-second
     * record tick, 4 one-second compression tick.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case -1:
                    focusView.setVisibility(View.GONE);
                    break;
                case 1:
                    recordDone = true;
                    // Messages 1 (done) and 2 (failed) both end the progress dialog and deliver
                    // the result through returnVideo.
                    dismissProgress();
                    returnVideo();
                    break;
                case 3:
                    // Each tick reschedules itself one second later while recording; the eighth
                    // tick calls endRecord instead, so an eight-second hold ends without a
                    // release. A tick arriving after recording stopped resets the count.
                    if (recording) {
                        recordedSeconds++;
                        if (recordedSeconds >= 8) {
                            endRecord();
                        } else {
                            handler.sendEmptyMessageDelayed(3, 1000);
                            progressView.setProgress(recordedSeconds);
                        }
                    } else {
                        recordedSeconds = 0;
                    }
                    break;
                case 4:
                    // Counts compression seconds while the worker runs; once compressing is false
                    // the next tick zeroes the counter and stops rescheduling.
                    if (compressing) {
                        compressSeconds++;
                        handler.sendEmptyMessageDelayed(4, 1000);
                    } else {
                        compressSeconds = 0;
                    }
                    break;
                case 2:
                    Toast.makeText(RecordVideoActivity.this, R.string.compress_failed, Toast.LENGTH_SHORT).show();
                    recordDone = true;
                    dismissProgress();
                    returnVideo();
                    break;
            };
        }
    };

    private void prepareRecorder() {
        try {
            // A prepare failure shows the permission toast, logs, and finishes the activity
            // without rethrowing.
            mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            showToastRes(R.string.video_permission);
            Logger.getInstance().info("prepareRecorder Error: " + Logger.getStackTrace(e));
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Clears the cancel state, hides tip and progress, and zeroes the counted seconds.
     */
    private void resetRecordState() {
        cancelPending = false;
        tipView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        progressView.setProgress(0);
        recordedSeconds = 0;
    }

    private void cancelRecord() {
        // Acts only while recording. Pending message 3 ticks are removed so counting stops. stop()
        // is wrapped because MediaRecorder.stop throws a RuntimeException when no valid data was
        // recorded, as on very short clips; the raw file is then deleted and the activity finishes
        // without a result.
        if (recording) {
            Log.d("STMC", "cancelRecord");
            resetRecordState();
            handler.removeMessages(3);
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.stop();
                } catch (Exception e) {
                    Logger.getInstance().info("Stop " + Logger.getStackTrace(e));
                }
                recording = false;
                mediaRecorder.release();
                mediaRecorder = null;
                if (rawVideoFile.exists()) {
                    rawVideoFile.delete();
                }
            }
            finish();
        }
    }

    private void endRecord() {
        // Reached from a release after at least two seconds or from the eighth Handler tick.
        // Removes the pending tick, stops and releases the recorder, then starts compressAndSave
        // on the raw file's name; the camera is released after the worker thread has started.
        // recordedSeconds is kept because returnVideo reports it.
        Log.d("STMC", "endRecord");
        tipView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        handler.removeMessages(3);
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            recording = false;
            mediaRecorder.release();
            mediaRecorder = null;

            compressAndSave(rawVideoFile.getName());
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }

    private int getCompressWidth()
    {
        return 0;
    }

    private int getCompressHeight()
    {
        return 0;
    }

    private String saveCoverFrame() {
        // Runs on worker threads. Reads a frame at 100 microseconds, the unit getFrameAtTime uses,
        // so the cover comes from the start of the clip.
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(outputVideoFile.getAbsolutePath());
        Bitmap bitmap = metaRetriever.getFrameAtTime(100);
        try {
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String saveDir;
        // A .jpg named by the current milliseconds goes into the conversation's picture directory
        // when conversationId is above zero, otherwise the shared one; the path saveBitmapToDir
        // returns becomes coverPath.
        if (conversationId > 0) {
            saveDir = CommonUtils.getImPicturesDir((int)conversationId);
        } else {
            saveDir = CommonUtils.getPicturesDir();
        }
        return ImageUtils.saveBitmapToDir(bitmap, saveDir, System.currentTimeMillis() + ".jpg");
    }

    private void compressAndSave(final String fileName) {
        // Shows a progress dialog, then works on a new thread at raised priority, reset to default
        // after doCompress returns. Outcomes reach the main thread through Handler messages 1 or
        // 2, where returnVideo is called.
        showProgress(getString(R.string.compressing), false);
        new Thread(){
            public void run()
            {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                doCompress();
                android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            }

            private void doCompress() {
                long rawSize = 0;
                // The first compression tick is posted; the flag set next keeps it rescheduling.
                handler.sendEmptyMessage(4);
                compressing = true;
                try {
                    // A size lookup failure leaves rawSize at 0, which takes the plain copy path
                    // below.
                    rawSize = CommonUtils.getFileSize(rawVideoFile.getCanonicalPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Clips under 1 MiB (1,048,576 bytes) are copied unchanged under the same file
                // name; larger ones are compressed by a method chosen by SDK version.
                if (rawSize < 1024 * 1024) {
                    if (conversationId > 0) {
                        outputVideoFile = new File(CommonUtils.getImVideoDir((int)conversationId), fileName);
                    } else {
                        outputVideoFile = new File(CommonUtils.getVideoDir(), fileName);
                    }
                    compressing = false;
                    try {
                        // A copy failure posts message 2 and returns, keeping the raw file.
                        CommonUtils.copyFile(rawVideoFile.getCanonicalPath(), outputVideoFile.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                        return;
                    }
                    if (outputVideoFile.exists()) {
                        coverPath = saveCoverFrame();
                        handler.sendEmptyMessage(1);
                        if (rawVideoFile.exists()) {
                            rawVideoFile.delete();
                        }
                    }
                } else {
                    // 22以下
                    if (Build.VERSION.SDK_INT <= 22) {
                        // At API 22 and below FFmpeg runs through FfmpegController with the app's
                        // data directory, writing a file of the same name into the destination
                        // directory.
                        if (conversationId > 0) {
                            outputVideoFile = new File(CommonUtils.getImVideoDir((int)conversationId), fileName);
                        } else {
                            outputVideoFile = new File(CommonUtils.getVideoDir(), fileName);
                        }
                        try {
                            File ffmpegDir = new File(getApplicationInfo().dataDir);
                            FfmpegController fc = new FfmpegController(RecordVideoActivity.this, ffmpegDir);
                            String inputPath = rawVideoFile.getCanonicalPath();
                            String outputPath = outputVideoFile.getCanonicalPath();
                            // Both size arguments come from getCompressWidth and
                            // getCompressHeight, which return 0.
                            fc.compress_clipVideo(inputPath,
                                    outputPath,
                                    getCompressWidth(),
                                    getCompressHeight(),
                                    new ShellUtils.ShellCallback() {
                                        private int lastExitCode = 0;

                                        @Override
                                        public void shellOut(String shellLine) {
                                        }

                                        @Override
                                        public void processComplete(int exitValue) {
                                            // Receives FFmpeg's exit code; a zero exit with the
                                            // output present saves the cover, posts message 1 and
                                            // deletes the raw clip.
                                            Log.d("STMC", "processComplete : " + exitValue);

                                            compressing = false;
                                            // A non-zero exit sends message 2, which still shows a
                                            // toast and returns outputVideoFile through
                                            // returnVideo.
                                            if (exitValue != 0) {
                                                handler.sendEmptyMessage(2);
                                            } else {
                                                if (outputVideoFile.exists()) {
                                                    coverPath = saveCoverFrame();
                                                    handler.sendEmptyMessage(1);
                                                    if (rawVideoFile.exists()) {
                                                        rawVideoFile.delete();
                                                    }
                                                }
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.getInstance().info("compressSize Error: " + Logger.getStackTrace(e));
                            // Any exception while starting FFmpeg clears the flag and reports
                            // through message 2.
                            compressing = false;
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        // Above API 22 outputVideoFile is first set to the destination directory
                        // itself, whose path is passed to d.a; the clip object is then built from
                        // the raw path with the chained calls shown.
                        if (conversationId > 0) {
                            outputVideoFile = new File(CommonUtils.getImVideoDir((int)conversationId));
                        } else {
                            outputVideoFile = new File(CommonUtils.getVideoDir());
                        }
                        try {
                            com.mabeijianxi.smallvideorecord2.d.a(outputVideoFile.getCanonicalPath());
                            com.mabeijianxi.smallvideorecord2.a.a_2 mode = new com.mabeijianxi.smallvideorecord2.a.a_2();
                            final com.mabeijianxi.smallvideorecord2.a.c mediaObject =
                                    new com.mabeijianxi.smallvideorecord2.a.c.a_2().a(rawVideoFile.getCanonicalPath())
                                    .a(-1)
                                    .a(mode)
                                    .b(30)
                                    .a(0.0f)
                                    .a();
                            // The work runs on a further thread; when r.a() is true,
                            // outputVideoFile becomes the file at r.b() and, if it exists, the
                            // cover is saved and message 1 posted; when r.a() is false, message 2
                            // is posted.
                            new Thread (new Runnable() {
                                @Override
                                public void run() {
                                    com.mabeijianxi.smallvideorecord2.e m = new com.mabeijianxi.smallvideorecord2.e(mediaObject);
                                    e r = m.b();
                                    compressing = false;
                                    if (r.a()) {
                                        outputVideoFile = new File(r.b());
                                        if (outputVideoFile.exists()) {
                                            coverPath = saveCoverFrame();
                                            handler.sendEmptyMessage(1);
                                        }
                                    } else {
                                        handler.sendEmptyMessage(2);
                                    }
                                }
                            }).start();
                        } catch (IOException e) {
                            // A path lookup failure before that thread starts reports through
                            // message 2.
                            e.printStackTrace();
                            compressing = false;
                            handler.sendEmptyMessage(2);
                        }
                    }
                }
            }
        }.start();
    }

    private void startRecord() {
        // Order matters: prepare, then camera.unlock so MediaRecorder can take the camera, then
        // start. recording becomes true only after start returns, and the first one-second tick
        // follows. An exception from unlock or start shows the permission toast and calls
        // cancelRecord, which acts only when recording is true.
        Log.d("STMC", "startRecord");
        try {
            prepareRecorder();
            camera.unlock();
            mediaRecorder.start();
            recording = true;
            handler.sendEmptyMessageDelayed(3, 1000);
        } catch (Exception exception) {
            showToastRes(R.string.video_permission);
            Logger.getInstance().info("startRecord " + Logger.getStackTrace(exception));
            cancelRecord();
        }
    }

    private void returnVideo() {
        // Inserts a VideoInfo with id -1 into VideoTable, takes the new row id from the last
        // segment of the returned Uri via ContentUris.parseId, and returns path, cover path,
        // seconds and that id with RESULT_OK. Called for both messages 1 and 2, so outputVideoFile
        // must already be assigned.
        Intent i = new Intent();
        VideoTable table = new VideoTable(this);
        VideoInfo info = new VideoInfo();
        info.setVideoCoverPath(coverPath);
        info.setVideoPath(outputVideoFile.getAbsolutePath());
        info.setVideoSecond(recordedSeconds);
        info.setVideoId(-1);
        Uri uri = table.insertVideo(info);
        long id = ContentUris.parseId(uri);

        i.putExtra("video_path", outputVideoFile.getAbsolutePath());
        i.putExtra("video_cover_path", coverPath);
        i.putExtra("video_time", recordedSeconds);
        // The long row id is narrowed to int for the extra.
        i.putExtra("video_locale_id", (int)id);

        this.setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only keeps the holder; the camera is opened in surfaceCreated.
        surfaceHolder = holder;
    }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
      // The camera opens only once a surface exists, because setPreviewDisplay needs a created
      // surface.
      surfaceHolder = holder;
      RecordVideoActivity.this.openCamera();
  }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A surface lost mid-recording stops and releases the recorder; the camera is left for
        // onDestroy to release.
        if (recording) {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            recording = false;
        }
        surfaceHolder = null;
    }
}
