/*
 * Activity that acts as a chooser for new content. Tapping the text, image or audio button
 * finishes it with result code 1, 2 or 3, while tapping the container or pressing back gives -1.
 * The two static launchers start it for a result from an activity or a fragment, and the caller
 * tells the choice apart by the result code alone.
 */
package com.mirotec.client.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.mirotec.client.family.R;

public class AddNewContentDialog extends Activity implements View.OnClickListener {

	// Views
	private FrameLayout container = null;
	private ImageButton textButton = null;
	private ImageButton imageButton = null;
	private ImageButton audioButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classzone_add_new_content);

		// A click on the container counts as dismissal and goes through onBackPressed.
		container = (FrameLayout) findViewById(R.id.classzone_add_new_container);
		textButton = (ImageButton) findViewById(R.id.classzone_add_text);
		imageButton = (ImageButton) findViewById(R.id.classzone_add_image);
		audioButton = (ImageButton) findViewById(R.id.classzone_add_audio);

		container.setOnClickListener(this);
		textButton.setOnClickListener(this);
		imageButton.setOnClickListener(this);
		audioButton.setOnClickListener(this);
	}

	public static void launchForResult(Context context, int requestCode) {
		Intent intent = new Intent(context, AddNewContentDialog.class);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public static void launchForResultFromFragment(Context context, Fragment fragment, int requestCode) {
		// Starting from the fragment delivers the result to that fragment's onActivityResult
		// instead of the activity's.
		Intent intent = new Intent(context, AddNewContentDialog.class);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classzone_add_new_container:
			onBackPressed();
			break;

		case R.id.classzone_add_text:
			// Only the result code carries the choice; no data intent is attached.
			setResult(1);
			finish();
			break;

		case R.id.classzone_add_image:
			setResult(2);
			finish();
			break;

		case R.id.classzone_add_audio:
			setResult(3);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Set before super, which finishes the activity, so -1 is the result the caller receives.
		setResult(-1);
		super.onBackPressed();
	}

}
