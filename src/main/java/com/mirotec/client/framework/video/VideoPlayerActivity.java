/*
 * Plays a local video file, whose path comes from the intent, in a VideoView with a media
 * controller, and closes when playback completes. onPause saves the position and stops playback;
 * onResume sets the URI again and seeks to that position. When the intent asks for it and no copy
 * exists yet, a download button copies the file into the movies directory on a worker thread. A
 * handler created on the main thread then shows a toast with the copy's location.
 */
package com.mirotec.client.framework.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.util.CommonUtils;

import java.io.File;

public class VideoPlayerActivity extends BaseActivity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private VideoView videoView;
    private MediaController mediaController;
    private String videoPath;
    /**
     * -1 means no position was saved.
     */
    private int savedPosition = -1;
    private Uri videoUri;
    private ImageView downloadButton;
    private View downloadLayout;
    private boolean showDownload = false;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_view);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoPath = getIntent().getStringExtra("video_path");
        showDownload = getIntent()
                .getBooleanExtra("video_show_download", false);
        videoUri = Uri.fromFile(new File(videoPath));

        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setZOrderOnTop(true);

        getTitleBarView().setVisibility(View.GONE);

        downloadLayout = findViewById(R.id.download_lyt);

        // The button appears only when the caller enables it and no file with the same name is in
        // the movies directory.
        if ((showDownload) && (!isDownloaded())) {
            downloadLayout.setVisibility(View.VISIBLE);
            downloadButton = (ImageView) findViewById(R.id.download_btn);

            downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    downloadLayout.setVisibility(View.GONE);
                    downloadVideo();
                }
            });

        }


    }

    /**
     * Runs before onResume on every start. After a stop, the playback started here is then
     * replaced by onResume's seek to the saved position.
     */
    @Override
    public void onStart() {
        videoView.setVideoURI(videoUri);
        videoView.start();
        super.onStart();
    }

    /**
     * Only the file name is checked; size and content are not compared.
     */
    private boolean isDownloaded() {
        File file = new File(videoPath);
        File dw = new File(CommonUtils.getMoviesDir(),
                file.getName());
        return dw.exists();
    }

    /**
     * An existing copy is only logged. Otherwise the copy runs off the main thread, and the toast
     * is posted through the handler, which was created with the activity on the main thread.
     */
    private void downloadVideo() {
        final File dw = new File(videoPath);
        final File f = new File(CommonUtils.getMoviesDir(),
                dw.getName());


        if (f.exists()) {
            Log.d("STMC", "EXIST");
        } else {
            // Copy the video into the movies folder off the UI thread
            Thread thr = new Thread() {
                @Override
                public void run() {
                    CommonUtils.copyFile(videoPath, f.getAbsolutePath());

                    String msg = "/Movies/" + f.getName();

                    final String toastMsg = msg;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.download_successfule) + "\n" + toastMsg, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            };
            thr.start();
        }
    }

    /**
     * Returning false leaves the error to VideoView's own handling.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // cannot play this video
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    @Override
    public void onPause() {
        // The position must be read before stopPlayback, which releases the player. onResume sets
        // the URI again, seeks back to it and plays on.
        savedPosition = videoView.getCurrentPosition();
        videoView.stopPlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The sentinel is reset after use, so a resume that follows no pause does not seek again.
        // The first resume after onCreate skips this block.
        if (savedPosition >= 0) {
            videoView.setVideoURI(videoUri);
            videoView.seekTo(savedPosition);
            videoView.start();
            savedPosition = -1;
        }
        super.onResume();
    }
}
