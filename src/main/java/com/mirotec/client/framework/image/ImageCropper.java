/*
 * Crop screen: reads a source URI, an output path and an optional crop size from the launching
 * Intent, shows the image in a ZoomImageLayout, and on confirm writes the layout's bitmap to the
 * output path as JPEG before finishing. onCreate must run onHandleIntent before onInitData,
 * because the layout setup reads the fields the Intent fills. Cancel, or a failed write, finishes
 * with RESULT_CANCELED. A successful write returns RESULT_OK with the original Intent, so the
 * caller gets its own extras back.
 */
package com.mirotec.client.framework.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.widget.ZoomImageLayout;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCropper extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ImageCropper.class.getSimpleName();

    private ZoomImageLayout imageLayout = null;
    private ImageButton cancelButton = null;
    private ImageButton sureButton = null;

    private String photoUri = null;
    private String photoPath = null;

    /**
     * -1 marks a size that was not supplied. It is also the default passed to getIntExtra, so a
     * missing extra leaves the marker in place.
     */
    private int cropWidth = -1;
    private int cropHeight = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: onInitData uses photoUri and the crop sizes that this call stores.
        onHandleIntent(getIntent());
        onInitData();

        getActionBarView().setVisibility(View.GONE);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        photoUri = intent.getStringExtra("picture_uri");
        photoPath = intent.getStringExtra("picture_path");

        cropWidth = intent.getIntExtra("picture_crop_width", cropWidth);
        cropHeight = intent.getIntExtra("picture_crop_height", cropHeight);

        Log.w(TAG, "mPhotoUri = " + photoUri);
        Log.w(TAG, "mPhotoPath = " + photoPath);
    }

    @Override
    public void onInitData() {
        setContentView(R.layout.image_cropper);

        imageLayout = (ZoomImageLayout) findViewById(R.id.image_layout);
        cancelButton = (ImageButton) findViewById(R.id.crop_photo_cancel);
        sureButton = (ImageButton) findViewById(R.id.crop_photo_sure);

        // Each axis is applied only if the Intent supplied it; otherwise the layout keeps its own
        // size.
        if (cropWidth != -1)
            imageLayout.setCropHorizontalSize(cropWidth);

        if (cropHeight != -1)
            imageLayout.setCropVerticalSize(cropHeight);

        // for image size
        if (cropHeight != -1 || cropWidth != -1)
            imageLayout.updateEdges();

        imageLayout.setImageSource(photoUri);

        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.crop_photo_cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.crop_photo_sure:
                saveCroppedPhoto();
                break;
        }
    }

    /**
     * saved becomes true only when compress reports success and neither flush nor close throws.
     * Either caught exception leaves it false, and the activity still finishes with a cancelled
     * result.
     */
    private void saveCroppedPhoto() {
        Bitmap bitmap = imageLayout.getBitmap();
        boolean saved = false;

        try {
            FileOutputStream outputstream = new FileOutputStream(photoPath);
            // Quality 100 is the top of the JPEG quality range 0 to 100.
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputstream);

            outputstream.flush();
            outputstream.close();
            saved = compressed;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The bitmap is recycled on both the success and failure paths before the result is set.
        bitmap.recycle();
        if (saved)
            setResult(Activity.RESULT_OK, getIntent());
        else
            setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
