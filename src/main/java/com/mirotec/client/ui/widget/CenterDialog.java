/*
 * Runs one of two centered dialog screens as an activity and hands the user's pick back as an
 * activity result. readArguments first copies intent extras into fields, then setupLayout chooses
 * a builder by dialogType. Type 0 shows a student photo and name with up to three tappable areas;
 * type 1 inflates a caller-supplied layout that only needs a confirm button. Both start helpers
 * reuse the caller's Intent, so any extras it already holds travel along. Taps on the student
 * areas finish with RESULT_OK and an int "value" extra, while back finishes with RESULT_CANCELED.
 */
package com.mirotec.client.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class CenterDialog extends Activity implements View.OnClickListener {
    private static final int TYPE_STUDENT_NAME = 0;
    private static final int TYPE_CUSTOM_DIALOG = 1;

    /**
     * Zero selects TYPE_STUDENT_NAME, which is also what readArguments falls back to when no
     * "dialog_type" extra is sent.
     */
    private int dialogType = 0;
    private int isKindergarten = 0;
    private DisplayImageOptions imageOptions = null;
    /**
     * Layout resource id supplied by the caller; 0 means none was given.
     */
    private int customLayout = 0;
    private String imageUri = "";
    private String name = "";

    private ImageView photoView = null;
    private TextView nameView = null;
    private LinearLayout photoContainer = null;
    private LinearLayout bookGrownUpContainer = null;
    private LinearLayout familyContainer = null;
    private Button confirmButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getIntent());
        setupLayout();
    }

    private void readArguments(Intent data) {
        dialogType = data.getIntExtra("dialog_type", 0);
        customLayout = data.getIntExtra("custom_layout", 0);

        switch (dialogType) {
            case TYPE_STUDENT_NAME:
                imageUri = getExtraOrDefault("image_uri", "");
                name = getExtraOrDefault("name", "");
                // Neither start helper writes "is_kindergarden", so it arrives only when the
                // caller already put it on the Intent it passes in. Without it the value stays 0
                // and the grown-up area is hidden.
                isKindergarten = data.getIntExtra("is_kindergarden", 0);
                break;
            case TYPE_CUSTOM_DIALOG:
                break;
        }
    }

    private void setupLayout() {
        // A type that matches neither case sets no content view, so the activity shows nothing.
        switch (dialogType) {
            case TYPE_STUDENT_NAME:
                setupStudentLayout();
                break;
            case TYPE_CUSTOM_DIALOG:
                setupCustomLayout();
                break;
        }
    }

    private void setupCustomLayout() {
        // The custom layout must contain a view with id upgrade_confirm, because a listener is
        // attached to it with no check.
        setContentView(customLayout);
        confirmButton = (Button) findViewById(R.id.upgrade_confirm);
        confirmButton.setOnClickListener(this);
        // Clearing FLAG_DIM_BEHIND leaves the screen behind this dialog undimmed.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void setupStudentLayout() {
        // Without a layout there is nothing to inflate, so the dialog cancels at once, and the
        // return stops the rest of the setup from running.
        if (customLayout == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The loading, empty-URI and failure states all use the same headbg drawable. The bitmap
        // is drawn with rounded corners of radius 200 px and cached both in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()

                .showImageOnLoading(R.drawable.headbg)
                .showImageForEmptyUri(R.drawable.headbg)
                .showImageOnFail(R.drawable.headbg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .build();
        setContentView(customLayout);
        photoView = (ImageView) findViewById(R.id.dialog_student_photo);
        nameView = (TextView) findViewById(R.id.dialog_student_name);
        photoContainer = (LinearLayout) findViewById(R.id.dialog_student_photo_container);
        bookGrownUpContainer = (LinearLayout) findViewById(R.id.dialog_student_book_grown_up);
        familyContainer = (LinearLayout) findViewById(R.id.dialog_student_family_container);

        if (isKindergarten == 0) {
            bookGrownUpContainer.setVisibility(View.GONE);
        }

        photoContainer.setOnClickListener(this);
        bookGrownUpContainer.setOnClickListener(this);
        familyContainer.setOnClickListener(this);
        nameView.setText(name);
        // An empty imageUri falls back to the showImageForEmptyUri drawable set above.
        ImageLoader.getInstance().displayImage(imageUri, photoView, imageOptions, null);
    }

    public static void startWithInfo(Context context, Intent intent, int requestCode, int customLayout, String imageUri, String name) {
        // setClass changes the passed Intent itself and returns it, so intentData and intent are
        // one object. No dialog_type is written here, so the dialog opens as TYPE_STUDENT_NAME
        // unless the caller's Intent already carries another type.
        Intent intentData = intent.setClass(context, CenterDialog.class);
        intentData.putExtra("custom_layout", customLayout);
        intentData.putExtra("image_uri", imageUri);
        intentData.putExtra("name", name);
        ((Activity) context).startActivityForResult(intentData, requestCode);
    }

    public static void startWithType(Context context, Intent intent, int requestCode, int customLayout, int type) {
        Intent intentData = intent.setClass(context, CenterDialog.class);
        intentData.putExtra("dialog_type", type);
        intentData.putExtra("custom_layout", customLayout);
        ((Activity) context).startActivityForResult(intentData, requestCode);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    private String getExtraOrDefault(String key, String original) {
        // Returns the default only when the key is absent; a key that is present with a null value
        // yields null.
        return (getIntent().hasExtra(key)) ? getIntent().getStringExtra(key) : original;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        switch (v.getId()) {
            case R.id.dialog_student_photo_container:
                // Each student area reports its own "value" (100, 101 or 102) under RESULT_OK, so
                // the caller reads that extra to learn which area was tapped.
                data.putExtra("value", 100);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.dialog_student_book_grown_up:
                data.putExtra("value", 101);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.dialog_student_family_container:
                data.putExtra("value", 102);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.upgrade_confirm:
                // The confirm button finishes without calling setResult, so the caller gets
                // RESULT_CANCELED, the default, with no data.
                finish();
                break;
        }
    }
}
