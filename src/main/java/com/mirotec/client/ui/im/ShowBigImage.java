/*
 * Shows one chat image full screen, choosing its source in this order: the local full-size file,
 * the local thumbnail for direction 1, the remote URL with the thumbnail as placeholder, or a
 * default drawable. When a remote load completes, the image is saved to the cache and its path is
 * written to the message's ext_info in the database. If the user has already asked to download, it
 * is copied to the downloads folder instead. startDownload copies an image that is already local.
 * localImageReady and downloadRequested coordinate it with a remote load that is still pending.
 */
package com.mirotec.client.ui.im;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mirotec.client.database.im.DBHelper;
import com.mirotec.client.database.im.Messages;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.chat.ImageUtils;
import com.mirotec.client.ui.widget.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class ShowBigImage extends Activity {

    private Messages message;
    private TouchImageView bigImageView;
    private ImageView downloadButton;

    /**
     * Set once a local image is available; startDownload copies a file only when this is true.
     */
    boolean localImageReady = false;
    /**
     * Set by startDownload; if the remote load finishes later, its result is copied to downloads
     * instead of staying in the cache.
     */
    boolean downloadRequested = false;

    private int defaultImageRes = R.drawable.default_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_big_image);
        super.onCreate(savedInstanceState);
        bigImageView = (TouchImageView) findViewById(R.id.image);
        downloadButton = (ImageView) findViewById(R.id.download_btn);
        // Falls back to R.drawable.head when no default_image extra is given, replacing the
        // field's initial value.
        defaultImageRes = getIntent().getIntExtra("default_image", R.drawable.head);

        // 传递图片路径
        String remoteUrl = getIntent().getExtras().getString("remote_url");
        String thumbRemoteUrl = getIntent().getExtras().getString(
                "remote_url_small");
        String localFilePath = getIntent().getExtras().getString("local_big");
        String thumbLocalFilePath = getIntent().getExtras().getString("local_small");
        final int direct = getIntent().getExtras().getInt("direction");
        // A missing msg_id gives 0. If no message loads, nothing is written back to the database
        // and the download button gets no listener.
        final long msgId = getIntent().getExtras().getLong("msg_id");

        message = DBHelper.getInstance().getMessagesDao().load(msgId);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.shape_widget_background_grey)
                .showImageForEmptyUri(R.drawable.shape_widget_background_grey)
                .showImageOnFail(R.drawable.shape_widget_background_grey)
                .considerExifParams(true).build();

        if (localFilePath != null && new File(localFilePath).exists()) {
            // Both branches mark the image ready; only a path not ending in jpg also shows the
            // download layout.
            if (localFilePath.endsWith("jpg")) {
                localImageReady = true;
            } else {
                localImageReady = true;
                findViewById(R.id.download_lyt).setVisibility(View.VISIBLE);
            }
            ImageLoader.getInstance().displayImage("file://" + localFilePath, bigImageView, options, null);
        } else {
            // The local thumbnail is used only for direction 1.
            if (direct == 1
                    && (thumbLocalFilePath != null && new File(
                    thumbLocalFilePath).exists())) {
                localImageReady = true;
                ImageLoader.getInstance().displayImage("file://" + thumbLocalFilePath,
                        bigImageView, options, null);
            } else {
                // A remote URL must be longer than 5 characters to be tried; a shorter or null URL
                // falls through to the default drawable.
                if (remoteUrl != null && remoteUrl.length() > 5) {
                    localImageReady = false;
                    // The local thumbnail, decoded from disk, serves as the loading, empty and
                    // failure placeholder for the remote load.
                    BitmapDrawable bd = new BitmapDrawable(
                            BitmapFactory.decodeFile(thumbLocalFilePath));
                    ImageLoader.getInstance().displayImage(remoteUrl,
                            bigImageView,
                            new DisplayImageOptions.Builder()
                                    .imageScaleType(ImageScaleType.EXACTLY)
                                    .showImageOnLoading(bd)
                                    .showImageForEmptyUri(bd)
                                    .showImageOnFail(bd).considerExifParams(true)
                                    .build(),
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    ImageView tablet = (ImageView) view;

                                    // 下载成功后缓存到cache
                                    String cacheFilePath = ImageUtils.saveToCacheDir(loadedImage);
                                    if (message != null) {
                                        if (downloadRequested) {
                                            Toast.makeText(getApplicationContext(), R.string.pic_download_finish, Toast.LENGTH_SHORT).show();

                                            // 下载成功,拷贝到下载目录
                                            String downloadFilePath = ImageUtils.copyToDownloads(cacheFilePath, getApplicationContext());
                                            // If copying to downloads returns null, ext_info gets
                                            // the cache path instead.
                                            if (downloadFilePath == null) {
                                                downloadFilePath = cacheFilePath;
                                            }
                                            cacheFilePath = downloadFilePath;
                                        }
                                        message.setExt_info(cacheFilePath);
                                        DBHelper.getInstance().updateMsg(message);
                                        localImageReady = true;
                                    }
                                    tablet.setImageBitmap(loadedImage);
                                    findViewById(R.id.download_lyt).setVisibility(View.VISIBLE);
                                }
                            });
                } else {
                    bigImageView.setImageResource(defaultImageRes);
                }

            }
        }

        // Only messages with direct 0 get a working download button.
        if (message != null && message.getDirect() == 0) {
            downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startDownload();

                }
            });
        }

    }

    private void startDownload() {
        downloadRequested = true;
        Toast.makeText(getApplicationContext(), R.string.pic_begin_download, Toast.LENGTH_SHORT).show();
        // Without a ready image, this call only sets downloadRequested, and the copy happens when
        // the remote load completes.
        if (localImageReady && message != null) {
            String srcFilePath = message.getExt_info();
            String downloadFilePath = ImageUtils.copyToDownloads(srcFilePath, getApplicationContext());

            // On success, ext_info is repointed at the downloads copy and the download layout is
            // hidden; a null result leaves everything unchanged.
            if (downloadFilePath != null) {
                message.setExt_info(downloadFilePath);
                DBHelper.getInstance().updateMsg(message);
                findViewById(R.id.download_lyt).setVisibility(View.GONE);

                // The toast shows a fixed /Pictures/downloads/ prefix plus the copied file's name,
                // not the full path returned by copyToDownloads.
                String displayPath = "/Pictures/downloads/" + new File(downloadFilePath).getName();
                String alertInfo = getApplicationContext().getString(R.string.download_successfule) + "\n" + displayPath;
                Toast.makeText(getApplicationContext(), alertInfo, Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
