package com.mirotec.client.ui.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.widget.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 预览选中的图片，确认后把图片路径返回给聊天界面
 */
public class SelectImageActivity extends Activity {
    private TouchImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_image);
        super.onCreate(savedInstanceState);

        imageView = (TouchImageView) findViewById(R.id.image);
        Button sendBtn = (Button) findViewById(R.id.picture_send);
        Button cancelBtn = (Button) findViewById(R.id.picture_cancel);

        // The intent must carry extras, with picture_take_uri holding a file path; getExtras
        // returns null when there are none, and getString would then throw.
        Bundle pickBundle = getIntent().getExtras();
        final String pictureUri = pickBundle
                .getString("picture_take_uri");

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.shape_widget_background_grey)
                .showImageForEmptyUri(R.drawable.shape_widget_background_grey)
                .showImageOnFail(R.drawable.shape_widget_background_grey)
                .considerExifParams(true).build();

        // 加载图片
        ImageLoader.getInstance().displayImage("file://" + pictureUri,
                imageView, options, null);

        // 传递图片信息到聊天界面并发送图片
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The intent only carries the extra back through setResult; ChatActivity is not
                // started by it.
                Intent intent = new Intent(SelectImageActivity.this,
                        ChatActivity.class);
                intent.putExtra("picture_take_uri", pictureUri);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // 取消发送界面（后退到聊天界面）
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult hands RESULT_CANCELED to the caller, the same as the
                // back key.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
