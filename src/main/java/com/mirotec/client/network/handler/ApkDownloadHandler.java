/*
 * Downloads an APK to the given file, shows its progress in a status-bar notification, and passes
 * a finished .apk to the installer. onStart marks the download active and posts the notification.
 * onProgress only records byte counts. A timer on the SafeHandler redraws the notification from
 * those counts until onFinish cancels both the timer and the notification. The downloading and
 * forceInstall flags are static, so all instances and all callers of the static accessors share
 * one value; the constructor overwrites forceInstall, and onSuccess and onFinish clear it.
 */
package com.mirotec.client.network.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.SafeHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

public class ApkDownloadHandler extends FileAsyncHttpResponseHandler {

    private CommunicationService context = null;
    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private RemoteViews remoteViews = null;

    /**
     * Latest counts written by onProgress and read by progressUpdater, so the notification shows
     * them only at the next timer tick.
     */
    private int bytesDone = 0;
    private int bytesTotal = 0;

    private String fileName = null;
    private static boolean downloading = false;
    private static boolean forceInstall = false;

    private SafeHandler scheduler = new SafeHandler();
    /**
     * updateProgress posts this again each time it runs, so once started it keeps running until
     * cancelNotification removes it.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            updateProgress(bytesDone, bytesTotal);
        }
    };

    public ApkDownloadHandler(CommunicationService context, File file, boolean force) {
        super(file);
        this.context = context;
        fileName = file.getName();
        // This is a static field, so a new handler replaces any value an earlier handler set.
        forceInstall = force;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {

        // Deleting the partial file keeps a failed download from leaving a truncated APK at this
        // path.
        if (file != null && file.exists()) {
            file.delete();
        }

        downloading = false;

        Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File file) {
        // Only a non-null file whose path ends in .apk is installed; anything else shows the same
        // failure toast as a network error.
        if (file == null || !file.getAbsolutePath().endsWith(".apk")) {
            Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
        }else{
            // Asks for a media scan of the file by broadcast before handing it to
            // CommonUtils.installApk.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            context.sendBroadcast(intent);
            CommonUtils.installApk(context, file);

        }

        downloading = false;
        forceInstall = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        downloading = true;
        startNotification();
    }

    @Override
    public void onProgress(int progress, int total) {
        super.onProgress(progress, total);

        // Only stores the counts, so the notification is not rebuilt for every chunk; the timer
        // redraws it from these values.
        bytesTotal = total;
        bytesDone = progress;

    }

    @Override
    public void onFinish() {
        super.onFinish();
        downloading = false;
        forceInstall = false;
        // Without removing the callback, updateProgress would keep posting itself after the
        // download ends.
        cancelNotification();
    }

    private void startNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        notification = new Notification();
        // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all while the
        // download runs.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.when = System.currentTimeMillis();
        notification.tickerText = context.getString(R.string.downloading);
        notification.icon = R.drawable.app_icon;

        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_download);
        remoteViews.setTextViewText(R.id.notification_from, fileName);

        notification.contentView = remoteViews;
        notification.contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);

        // Id 50 is also used by updateProgress to redraw and by cancelNotification to remove, so
        // all three act on one notification.
        notificationManager.notify(50, notification);

        // The first redraw comes one second after start; after that updateProgress posts one every
        // two seconds.
        scheduler.postDelayed(progressUpdater, 1000L);
    }

    private void cancelNotification() {
        if (notificationManager != null) {
            scheduler.removeCallbacks(progressUpdater);
            notificationManager.cancel(50);
        }
    }

    private void updateProgress(int bytesDone, int bytesTotal) {

        if (notificationManager != null) {
            // The percent is done over total, scaled to 100 and truncated: 512 of 2048 bytes gives
            // 0.25 * 100 = 25%.
            remoteViews.setTextViewText(R.id.progress_percent, (int) (bytesDone * 1.0 / bytesTotal * 100.0) + "%");
            // The bar's max is the total size and its position is the bytes done, so the bar needs
            // no percent conversion.
            remoteViews.setProgressBar(R.id.download_progress_bar, bytesTotal, bytesDone, false);

            notificationManager.notify(50, notification);
        }

        // repeat update progress every 2 second even though no data
        scheduler.postDelayed(progressUpdater, 2000L);
    }

    public static boolean isDownloading() {
        return downloading;
    }

    public static boolean isForceInstall() {
        return forceInstall;
    }

    public static void setForceInstall(boolean force) {
        forceInstall = force;
    }
}
