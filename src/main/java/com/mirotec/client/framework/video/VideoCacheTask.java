/*
 * Turns a VideoInfo into a local file path on a background thread and reports that path on the
 * main thread. doInBackground uses only the first argument and stores it in videoInfo, and
 * onPostExecute reads that field later to know which row to update. If the stored local path names
 * an existing file, that path is returned with no download. Otherwise the video is downloaded when
 * the network is up, either to ChatHelper's default location or to savePath if one was given. A
 * non-empty result is written back into the video table.
 */
package com.mirotec.client.framework.video;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.mirotec.client.database.dao.VideoTable;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.object.VideoInfo;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;

import java.io.File;
import java.io.IOException;

public class VideoCacheTask extends AsyncTask<VideoInfo, Integer, String> {

    private Context context = null;
    private VideoInfo videoInfo = null;
    private VideoTable videoDao = null;
    private DownloadCallback callback = null;
    private String savePath =null;
    @Override
    protected String doInBackground(VideoInfo... params) {

        return downloadVideo(params);
    }

    @Override
    protected void onPostExecute(String result) {

        onDownloadFinished(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        onDownloadProgress(values);
    }

    public VideoCacheTask(Context context, DownloadCallback callback) {
        this.context = context;
        videoDao = new VideoTable(context);
        this.callback = callback;
    }
    public VideoCacheTask(Context context, DownloadCallback callback, String savePath) {
        this.context = context;
        videoDao = new VideoTable(context);
        this.callback = callback;
        this.savePath = savePath;
    }
    /**
     * Returns the local path, or null when there is no network or the download gives none; a null
     * or empty getVideoPath skips straight to the download step.
     */
    protected String downloadVideo(VideoInfo... params) {
        videoInfo = params[0];

        String pathName = videoInfo.getVideoPath();
        if (!TextUtils.isEmpty(pathName)) {
            long fileSize = CommonUtils.getFileSize(pathName);
            long fileSize2 = -1;
            try {
                // The remote length is only logged below. If the lookup throws, it stays at -1.
                fileSize2 = ChatHelper.getRemoteFileLength(videoInfo.getVideoUrl());
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e("本地视频地址", "===================" + pathName);
            Log.e("本地视频大小", "===================" + fileSize);
            Log.e("网络视频地址", "===================" + videoInfo.getVideoUrl());
            Log.e("网络视频大小", "===================" + fileSize2);
            // The sizes are not compared: any existing file at the stored path counts as cached.
            if (new File(pathName).exists()) {
                return pathName;
            }
        }
        String path = null;

        if (ChatHelper.isNetworkAvailable(context)) {
            // An empty or null savePath selects the default download location; otherwise the file
            // is downloaded into savePath.
            path = TextUtils.isEmpty(savePath)?ChatHelper.downloadVideo(videoInfo.getVideoUrl(), context):ChatHelper.downloadFileToPath(videoInfo.getVideoUrl(),context,savePath);
        } else {
            Logger.getInstance().error("设备无法联网,无法下载");
        }
        return path;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The callback gets the result first, null included. Only a non-empty path is then stored as
     * video_path for this video's id, so a later run finds it through the exists check.
     */
    protected void onDownloadFinished(String result) {
        super.onPostExecute(result);
        callback.onResult(result);
        if (!TextUtils.isEmpty(result)) {
            ContentValues values = new ContentValues();
            values.put("video_path", result);
            videoDao.updateVideoById(values, videoInfo.getVideoId());
        }
    }

    protected void onDownloadProgress(Integer... values) {
        super.onProgressUpdate(values);

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    public interface DownloadCallback {
        public void onResult(String result);

    }
}
