/*
 * Saves a downloaded image to the download directory and tells the caller where it went. onSuccess
 * decodes the bytes into a Bitmap and writes it as a JPEG named from the current time in
 * milliseconds. It then optionally shows the saved name, reports 0 with the path through the
 * ApiCallback, and asks the media scanner to index the file. Bytes that do not decode, and HTTP
 * failures, go through onFailure, which shows a failure toast and reports 1008 with a null path.
 */
package com.mirotec.client.network.handler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.chat.ImageUtils;
import com.mirotec.client.network.callback.ApiCallback;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;

/**
 * <p>图片下载响应处理<p/>
 */
public class ImageDownloadHandler extends BinaryHttpResponseHandler {

    private Context context;
    /**
     * When false, the success toast is skipped; the failure toast in onFailure is shown
     * regardless.
     */
    private boolean showToast;
    /**
     * May be null; each use of it is guarded.
     */
    private ApiCallback callback;

    public ImageDownloadHandler(Context context, ApiCallback callback, boolean showToast) {
        this.context = context;
        this.callback = callback;
        this.showToast = showToast;
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
        // 创建路径
        final String fileName = ImageUtils.getDownloadDir() + File.separator + System.currentTimeMillis() + ".jpg";
        // decodeByteArray returns null for bytes it cannot decode. That case goes to onFailure
        // with a null Throwable before any file is touched.
        Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
        if (bitmap == null) {
            onFailure(statusCode, headers, binaryData, null);
            return;
        }

        // 写图片到磁盘
        File file = new File(fileName);
        final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        try {
            // An existing file with the same name is replaced. Because the name is the current
            // millisecond, a clash needs two saves within the same millisecond.
            if (file.exists()) file.delete();
            file.createNewFile();
            OutputStream outputStream = new FileOutputStream(file);
            // Quality 100 re-encodes the Bitmap at the top JPEG setting, so the saved file is a
            // new encoding rather than the downloaded bytes.
            bitmap.compress(format, 100, outputStream);
            outputStream.close();
            if (showToast) {
                Toast.makeText(context,
                        context.getString(R.string.download_successfule) + "\n/Pictures/downloads/" + file.getName(),
                        Toast.LENGTH_SHORT).show();
            }
            if (callback != null) callback.onMessageResult(0, fileName);
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException reports 1008, the same code onFailure uses, but no toast is shown
            // here.
            if (callback != null) callback.onMessageResult(1008, (String)null);
        }

        // 广播刷新图库
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan request is sent after either outcome of the write, pointing at the path that
        // was attempted.
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
        Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
        if (callback != null) callback.onMessageResult(1008, (String)null);
    }
}
