package com.mirotec.client.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.network.handler.ApkDownloadHandler;

/**
 * A prompt shown while a download or forced install is in progress.
 */
public class UpgradePromptDialog extends Activity {
	
	private TextView promptText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_progress_dialog);
		promptText = (TextView) findViewById(R.id.text);
		promptText.setText(R.string.upgrade_prompt);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so coming back after the download ends closes the prompt with
		// RESULT_OK.
		if (ApkDownloadHandler.isDownloading()
				|| ApkDownloadHandler.isForceInstall()) {
			// if it is still in progress, do nothing
		} else {
			// otherwise, actually it is done, go back to main activity
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// just to force bring the main activity
		setResult(RESULT_OK);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// just to force bring the main activity
		setResult(RESULT_OK);
		super.onBackPressed();
	}

}
