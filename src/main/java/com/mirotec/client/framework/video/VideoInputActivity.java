/*
 * Records a video with the legacy Camera API into the file path passed in the intent, and returns
 * that path to the caller on confirm. onCreate reads the path, the maximum length in seconds and
 * the quality, then builds the preview with no camera yet. onResume opens the front or back camera
 * and hands it to the preview. A capture tap prepares a MediaRecorder on the unlocked camera and
 * starts it together with a ticking chronometer. Recording stops on a second tap, at the maximum
 * length, or in onPause; the user then confirms or cancels. The static torch and front-camera
 * flags outlive each instance.
 */
package com.mirotec.client.framework.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotec.client.family.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoInputActivity extends Activity {

    // Private
    private Camera camera;
    /**
     * The preview owns the flash mode, which it applies each time restartPreview runs. This
     * activity keeps the preview's camera in step by passing every newly opened camera to it.
     */
    private CameraPreview cameraPreview;
    private TextView confirmButton;
    private TextView cancelButton;
    private String videoPath;
    private MediaRecorder mediaRecorder;
    private long elapsedSeconds;
    /**
     * Static, so the torch choice carries over to the next instance; onResume reapplies it only
     * when it opens the back camera.
     */
    private static boolean torchEnabled = false;
    /**
     * Set as a side effect of findFrontCamera (true when one is found) and findBackCamera (false
     * when one is found), so the last successful find decides it. prepareRecorder reads it for the
     * orientation hint and the profile's camera id.
     */
    private static boolean frontCameraUsed = false;

    /**
     * Replaced in onCreate by the intent value, which defaults to 480P.
     */
    private int videoQuality = CamcorderProfile.QUALITY_480P;

    /**
     * video quality param is assigned values inside CamcorderProfile.class
     */
    public static int QUALITY_480P = CamcorderProfile.QUALITY_480P;
    public static int QUALITY_720P = CamcorderProfile.QUALITY_720P;
    public static int QUALITY_1080P = CamcorderProfile.QUALITY_1080P;
    public static int QUALITY_2160P = CamcorderProfile.QUALITY_2160P;

    String TAG = "VideoInputActivity";

    /**
     * Compared for exact equality with the elapsed whole seconds on each chronometer tick.
     */
    private int maxDurationSeconds = 10;

    // Layout elements
    LinearLayout cameraPreviewContainer;
    ImageView captureButton;
    ImageView changeCameraButton;
    ImageView recordingIndicator;
    Chronometer recordChronometer;
    ImageView flashButton;

    // Re-enables the capture button after a delay
    private Handler handler = new WeakHandler(this);

    /**
     * Reads the recording options from the intent and sets up the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_input);
        // The recorder writes to this same path. It is returned on confirm and deleted on cancel
        // or back.
        videoPath = getIntent().getStringExtra("intent_extra_video_path");

        maxDurationSeconds = getIntent().getIntExtra("intent_extra_video_time", 10);
        videoQuality = getIntent().getIntExtra("intent_extra_video_quality", QUALITY_480P);

        initViews();
    }

    /**
     * Function to initialize the Views used in Activity
     */
    public void initViews() {
        //Look up the views and attach the camera preview and listeners

        changeCameraButton = (ImageView) findViewById(R.id.button_ChangeCamera);
        cameraPreviewContainer = (LinearLayout) findViewById(R.id.camera_preview);
        captureButton = (ImageView) findViewById(R.id.button_capture);
        flashButton = (ImageView) findViewById(R.id.buttonFlash);
        recordingIndicator = (ImageView) findViewById(R.id.chronoRecordingImage);
        recordChronometer = (Chronometer) findViewById(R.id.textChrono);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);

        cancelButton.setText(R.string.cancel_video);
        confirmButton.setText(R.string.confirm_video);
        cancelButton.setOnClickListener(confirmCancelListener);
        confirmButton.setOnClickListener(confirmCancelListener);

        flashButton.setOnClickListener(flashListener);


        // camera is still null at this point because onResume has not run yet, so the preview
        // starts nothing until restartPreview gives it a camera.
        cameraPreview = new CameraPreview(this, camera);
        cameraPreviewContainer.addView(cameraPreview);
        captureButton.setOnClickListener(captureListener);
        changeCameraButton.setOnClickListener(switchCameraListener);


        // Returning true consumes every touch on the container. Only ACTION_DOWN triggers
        // focusing, and any camera exception from it is just logged.
        cameraPreviewContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        focusOnTouch(event);
                    } catch (Exception e) {
                        Log.i(TAG, getString(R.string.fail_when_camera_try_autofocus, e.toString()));
                    }
                }
                return true;
            }
        });
    }

    /**
     * Shown once a clip has been stopped. It swaps capture, switch and flash for cancel and
     * confirm, so no new recording can start until the user cancels.
     */
    private void showRecordingControls() {
        cancelButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        changeCameraButton.setVisibility(View.GONE);
        captureButton.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);
    }

    /**
     * Restores the capture controls after a cancel.
     */
    private void showIdleControls() {
        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        changeCameraButton.setVisibility(View.VISIBLE);
        captureButton.setVisibility(View.VISIBLE);
        flashButton.setVisibility(View.VISIBLE);
    }

    /**
     * If the device reports at least one metering area, focusing switches to auto mode with one
     * focus area of weight 800 around the touch point. Otherwise autofocus runs with the current
     * settings. In both cases the callback only logs the outcome.
     */
    private void focusOnTouch(MotionEvent event) {
        if (camera != null) {

            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumMeteringAreas() > 0) {
                Rect rect = getFocusRect(event.getX(), event.getY());

                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                focusAreas.add(new Camera.Area(rect, 800));
                parameters.setFocusAreas(focusAreas);
                camera.setParameters(parameters);

                camera.autoFocus(autoFocusCallback);
            } else {
                camera.autoFocus(autoFocusCallback);
            }
        }
    }

    /**
     * Maps view pixels to the camera's -1000..1000 area space and returns a 500 by 500 rectangle.
     * For example, a touch at x=540 on a 1080-wide preview gives 540/1080*2000-1000 = 0; clamping
     * yields 0-250 = -250, so the rectangle spans -250..250.
     */
    private Rect getFocusRect(float x, float y) {

        final int width = 500;
        final int height = 500;

        int centerX = Float.valueOf(x / cameraPreview.getWidth() * 2000 - 1000).intValue();
        centerX = clampFocusCoordinate(centerX, width);
        int centerY = Float.valueOf(y / cameraPreview.getHeight() * 2000 - 1000).intValue();
        centerY = clampFocusCoordinate(centerY, height);
        return new Rect(centerX, centerY, centerX + width, centerY + height);
    }

    /**
     * Returns the left or top edge, not the centre. If the area would cross 1000, a positive
     * coordinate gives 1000-500 = 500 and a negative one gives -1000+250 = -750. Otherwise the
     * result is the coordinate minus 250.
     */
    private int clampFocusCoordinate(int coordinate, int focusAreaSize) {
        if (Math.abs(coordinate) + focusAreaSize / 2 > 1000) {
            if (coordinate > 0) {
                return 1000 - focusAreaSize;
            } else {
                return -1000 + focusAreaSize / 2;
            }
        } else {
            return coordinate - focusAreaSize / 2;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int cameraIndex = -1;

        // Check if device has a camera
        if (hasCamera(getApplicationContext())) {

            // Open the default camera
            if (camera == null) {
                releaseCamera();
                // The flag is saved before the search because findFrontCamera sets frontCameraUsed
                // to true whenever a front camera exists. The saved value decides whether to move
                // back to the back camera.
                boolean isFrontUsed = frontCameraUsed;
                cameraIndex = findFrontCamera();

                // Without a front camera, the switch button only shows a toast and the back camera
                // is used. The torch is restored from the static flag.
                if (cameraIndex < 0) {
                    switchCameraListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(VideoInputActivity.this,
                                    R.string.dont_have_front_camera,
                                    Toast.LENGTH_SHORT).show();
                        }
                    };
                    changeCameraButton.setOnClickListener(switchCameraListener);
                    cameraIndex = findBackCamera();
                    if (torchEnabled) {
                        cameraPreview.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        flashButton.setImageResource(R.drawable.ic_flash_on_white);
                    }
                } else {
                    // A front camera exists but the last session used the back one, so the back
                    // camera is reopened with its torch setting. When isFrontUsed is true, the
                    // front index found above is kept.
                    if (!isFrontUsed) {
                        cameraIndex = findBackCamera();
                        if (torchEnabled) {
                            cameraPreview.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            flashButton.setImageResource(R.drawable.ic_flash_on_white);
                        }
                    }
                }

                camera = Camera.open(cameraIndex);
                // restartPreview stores this camera in the preview and starts the preview with the
                // preview's current flash mode.
                cameraPreview.restartPreview(camera);
            }

        } else {
            // Without a camera feature, the activity cancels its result and closes.
            Toast.makeText(getApplicationContext(),
                    R.string.dont_have_camera_error, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            releaseCamera();
            releaseRecorder();
            finish();
        }

    }

    @Override
    protected void onPause() {
        // A recording in progress is stopped so the file is finalized, and the confirm and cancel
        // controls are shown for when the user returns. The recorder is released before the camera
        // because releaseRecorder relocks the camera only while it is still held.
        if (recording && mediaRecorder != null) {
            stopRecording();
            showRecordingControls();
        }
        releaseRecorder();
        releaseCamera();
        super.onPause();
    }

    /**
     * Method that executes the timer
     */
    private void startChronometer() {
        // Start recording, showing the
        // Chronometer.
        recordChronometer.setVisibility(View.VISIBLE);
        // Elapsed time is measured from this captured start, not from the chronometer's base.
        final long startTime = SystemClock.elapsedRealtime();

        recordChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chrono) {
                // Whole seconds by integer division. For example, 65,400 ms gives 65, which is
                // shown as 01:05, and the indicator is visible on even seconds.
                elapsedSeconds = (SystemClock.elapsedRealtime() - startTime) / 1000;

                //Chronometer's main ticker. This method is powering up the blinking circle icon
                if (elapsedSeconds % 2 == 0) {
                    recordingIndicator.setVisibility(View.VISIBLE);
                } else {
                    recordingIndicator.setVisibility(View.INVISIBLE);
                }
                String time = String.format("%02d", (elapsedSeconds / 60)) +
                        ":" + String.format("%02d", (elapsedSeconds % 60));
                recordChronometer.setText(time);

                //Automatically stop when it reaches max duration set using Intent params
                if (elapsedSeconds == (long) maxDurationSeconds) {
                    showRecordingControls();
                    stopRecording();
                }
            }
        });

        recordChronometer.start();
    }

    /**
     * Returns the first front-facing camera index, or -1. frontCameraUsed is left unchanged when
     * none is found.
     */
    private int findFrontCamera() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                frontCameraUsed = true;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Returns the first back-facing camera index, or -1. frontCameraUsed is cleared only when one
     * is found.
     */
    private int findBackCamera() {
        int cameraId = -1;
        //Search for the back facing camera
        //get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        //for every camera check
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                frontCameraUsed = false;
                break;
            }
        }
        return cameraId;
    }

    private boolean hasCamera(Context context) {
        // Check if the device has a camera
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Nulling the field is what makes onResume open a camera again.
     */
    private void releaseCamera() {
        // Stop and release camera
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * The recorder is reset before release. Relocking hands the camera back to this app after
     * prepareRecorder unlocked it for MediaRecorder.
     */
    private void releaseRecorder() {
        // release the recorder
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            if (camera != null) {
                camera.lock();
            }
        }
    }

    /**
     * The steps follow MediaRecorder's required order: unlock and attach the camera, set the
     * sources, set the profile and output, then prepare. In portrait the orientation hint is 270
     * for the front camera and 90 for the back camera; landscape sets no hint.
     */
    private boolean prepareRecorder() {
        boolean canRecord = true;
        mediaRecorder = new MediaRecorder();
        camera.unlock();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (frontCameraUsed) {
                mediaRecorder.setOrientationHint(270);
            } else {
                mediaRecorder.setOrientationHint(90);
            }

        }
        // The profile is the open camera's; a quality that camera lacks falls back to its highest.
        int cameraId = frontCameraUsed ? findFrontCamera() : findBackCamera();
        mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.hasProfile(cameraId, videoQuality)
                ? videoQuality : CamcorderProfile.QUALITY_HIGH));

        // Anything already at the path is deleted so the recorder starts a fresh file.
        File videoFile = createOutputFile();
        if (videoFile.exists()) {
            videoFile.delete();
        }
        mediaRecorder.setOutputFile(videoFile.toString());

        // If prepare fails, the recorder is released, which also relocks the camera, and false
        // makes the capture listener finish the activity.
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseRecorder();
            canRecord = false;
        } catch (IOException e) {
            e.printStackTrace();
            releaseRecorder();
            canRecord = false;
        }
        return canRecord;
    }

    private void stopChronometer() {
        recordChronometer.stop();
        recordingIndicator.setVisibility(View.INVISIBLE);
        recordChronometer.setVisibility(View.INVISIBLE);
    }

    /**
     * The sensor orientation is restored because starting a recording locked it. The recorder is
     * released after stop so the camera is relocked.
     */
    private void stopRecording() {
        mediaRecorder.stop();
        stopChronometer();
        captureButton.setImageResource(R.drawable.player_record);
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        releaseRecorder();

        Toast.makeText(this, R.string.video_captured, Toast.LENGTH_SHORT).show();
        recording = false;
    }

    /**
     * Set to true by the capture listener after starting. The switch and flash listeners and
     * onPause read it.
     */
    boolean recording = false;
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                Log.i("tap_to_focus", "success!");
            } else {
                Log.i("tap_to_focus", "fail!");
            }
        }
    };

    /**
     * Ignored while recording. With more than one camera, the current camera is released before
     * switchCamera opens the other one. onResume replaces this field with a toast-only listener
     * when there is no front camera.
     */
    View.OnClickListener switchCameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!recording) {
                if (Camera.getNumberOfCameras() > 1) {
                    releaseCamera();
                    switchCamera();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.only_have_one_camera, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Toggles between stopping and starting. The runnable is posted from the click on the UI
     * thread, so runOnUiThread runs it at once.
     */
    View.OnClickListener captureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (recording) {
                //Stop recording event
                stopRecording();
                showRecordingControls();
            } else {
                //Start recording event
                if (!prepareRecorder()) {
                    Toast.makeText(VideoInputActivity.this, getString(R.string.camera_init_fail), Toast.LENGTH_SHORT).show();
                    setResult(3);
                    releaseCamera();
                    releaseRecorder();
                    finish();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The capture button stays disabled until WeakHandler gets message 1,
                            // two seconds later, so a quick second tap cannot stop the recorder
                            // right after it starts.
                            captureButton.setEnabled(false);
                            handler.sendEmptyMessageDelayed(1, 2000);
                            mediaRecorder.start();
                            startChronometer();
                            // The orientation is locked to the current one so rotating the device
                            // does not change the configuration while recording.
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                //lock screen orientation to portrait if it is being recorded
                                setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            } else {
                                //lock screen orientation to landscape if it is being recorded
                                setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }

                            captureButton.setImageResource(R.drawable.player_stop);
                        } catch (Exception e) {
                            Log.i("---", "Exception in thread");
                            // Any failure to start ends the activity with the same result code 3
                            // as a failed prepare.
                            setResult(3);
                            releaseCamera();
                            releaseRecorder();
                            finish();
                        }

                    }
                });

                recording = true;
            }
        }
    };

    /**
     * Cancel deletes the recorded file and returns to the capture controls. Confirm hands the path
     * back.
     */
    View.OnClickListener confirmCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    deleteVideoFile();
                    showIdleControls();
                    break;
                case R.id.tv_confirm:
                    confirmResult();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The torch toggles only while idle on the back camera. The static flag and the icon change
     * first, then setFlashMode restarts the preview to apply the mode.
     */
    View.OnClickListener flashListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!recording && !frontCameraUsed) {
                if (torchEnabled) {
                    torchEnabled = false;
                    flashButton.setImageResource(R.drawable.ic_flash_off_white);
                    setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    torchEnabled = true;
                    flashButton.setImageResource(R.drawable.ic_flash_on_white);
                    setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }

            }

        }
    };

    private void setOrientation(int orientationType) {
        setRequestedOrientation(orientationType);
    }

    /**
     * Expects the caller to have released the current camera. If the other-facing camera is not
     * found, camera stays null. Moving to the front camera turns the torch off in the flag, the
     * icon and the preview; moving back does not turn it on again.
     */
    public void switchCamera() {
        //Open the camera facing the other way
        int cameraId = -1;
        if (frontCameraUsed) {
            cameraId = findBackCamera();
            if (cameraId >= 0) {
                camera = Camera.open(cameraId);
                cameraPreview.restartPreview(camera);
            }
        } else {
            cameraId = findFrontCamera();
            if (cameraId >= 0) {
                camera = Camera.open(cameraId);
                if (torchEnabled) {
                    torchEnabled = false;
                    flashButton.setImageResource(R.drawable.ic_flash_off_white);
                    cameraPreview.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                cameraPreview.restartPreview(camera);
            }

        }
    }

    /**
     * The mode reaches the camera only by restarting the preview, and only when the device has a
     * flash, a camera is open and the back camera is in use. Otherwise nothing changes.
     */
    public void setFlashMode(String flashMode) {
        try {
            //make sure device has hardware and just in case there is no front
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) &&
                    camera != null && !frontCameraUsed) {
                cameraPreview.setFlashMode(flashMode);
                cameraPreview.restartPreview(camera);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.changing_flashLight_mode, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * @return the File object for the video path, creating it as a directory
     * first if it does not exist
     */
    private File createOutputFile() {
        File videoDir = new File(videoPath);
        if (!videoDir.exists()) {
            videoDir.mkdir();
        }
        return new File(videoPath);
    }


    /**
     * Holds the activity weakly so the delayed re-enable message does not keep a finished activity
     * alive. Message 1 re-enables the capture button; other codes are ignored.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<VideoInputActivity> mActivity;

        public WeakHandler(VideoInputActivity activity) {
            mActivity = new WeakReference<VideoInputActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            System.out.println(msg);
            if (mActivity.get() != null) {
                switch (msg.what) {
                    case 1:
                        mActivity.get().captureButton.setEnabled(true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns the path under the same extra key the caller used to pass it in.
     */
    private void confirmResult() {
        final Intent intent = new Intent();
        intent.putExtra("intent_extra_video_path", videoPath);
        setResult(RESULT_OK, intent);
        releaseCamera();
        releaseRecorder();
        finish();
    }

    private void deleteVideoFile() {
        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            videoFile.delete();
        }
    }

    /**
     * Going back discards the recorded file before the camera and recorder are released.
     */
    @Override
    public void onBackPressed() {
        deleteVideoFile();
        releaseCamera();
        releaseRecorder();
        super.onBackPressed();
    }
}
