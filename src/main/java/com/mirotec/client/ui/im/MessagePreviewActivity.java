/*
 * Shows the text from the "PREVIEW" extra large and centred in a scroll view built in code, and
 * closes when the text is tapped.
 */
package com.mirotec.client.ui.im;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 全屏预览一条文字消息（双击消息打开），点击关闭
 */
public class MessagePreviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setText(getIntent().getCharSequenceExtra("PREVIEW"));
		textView.setTextSize(24);
		textView.setGravity(Gravity.CENTER);
		// Padding is in raw pixels, not dp.
		textView.setPadding(32, 32, 32, 32);
		ScrollView scrollView = new ScrollView(this);
		// Filling the viewport stretches the text view over the whole screen, so short text is
		// centred and a tap anywhere reaches its click listener.
		scrollView.setFillViewport(true);
		scrollView.addView(textView);
		setContentView(scrollView);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
