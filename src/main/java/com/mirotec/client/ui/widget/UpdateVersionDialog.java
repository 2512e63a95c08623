package com.mirotec.client.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.network.handler.ApkDownloadHandler;

/**
 * A dialog-style activity. Its state is held in static fields so the static show methods can set
 * it before the activity exists.
 */
public class UpdateVersionDialog extends Activity implements View.OnClickListener {

	/**
	 * Set when the dialog is launched and cleared only in onDestroy. It keeps a second dialog from
	 * being started.
	 */
	private static boolean dialogShowing = false;

	private static boolean forceUpdate = false;
	private static String downloadUrl = null;
	private static String versionName = null;
	private static String updateContent = null;

	private TextView laterButton = null;
	private TextView nowButton = null;
	private TextView versionText = null;
	private TextView contentText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadIntentExtras(getIntent());
		setupViews();
	}

	private void loadIntentExtras(Intent intent) {
		forceUpdate = intent.getBooleanExtra("force", false);
	}

	private void setupViews() {
		setContentView(R.layout.dialog_upgrade);
		versionText = (TextView) findViewById(R.id.upgrade_version);
		contentText = (TextView) findViewById(R.id.upgrade_content);
		nowButton = (TextView) findViewById(R.id.upgrade_now_button);
		laterButton = (TextView) findViewById(R.id.upgrade_later);
		contentText.setText(updateContent);
		laterButton.setText(Html.fromHtml("<u>"
				+ getString(R.string.upgrade_later) + "</u>"));
		showVersion(versionName);
		if (forceUpdate) {
			laterButton.setVisibility(View.GONE);
		} else {
			laterButton.setVisibility(View.VISIBLE);
		}
		nowButton.setOnClickListener(this);
		laterButton.setOnClickListener(this);
	}

	private void showVersion(String version) {
		if (versionText != null) {
			versionText.setText(getString(R.string.edugate_upgrade_s, version));
		}
	}

	/**
	 * Shows the update dialog, or, while a download is running, switches it
	 * to a forced install when the update is required.
	 */
	public static void showUpdate(Context context, String version, String url,
			String content, boolean forceUpdate) {
		// A request for an already showing dialog can turn optional into forced but never back.
		// The later button is not re-hidden, but back press and click handling read the new value.
		if (dialogShowing) {
			// update state info
			if (!UpdateVersionDialog.forceUpdate) {
				UpdateVersionDialog.forceUpdate = forceUpdate;
			}
		} else {
			if (ApkDownloadHandler.isDownloading()) {
				// if it is already downloading, switch the state to force
				// install and kill the current activity
				if (forceUpdate && !ApkDownloadHandler.isForceInstall()) {
					ApkDownloadHandler.setForceInstall(true);
					Intent restart = context.getPackageManager()
							.getLaunchIntentForPackage(
									context.getPackageName());
					restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					context.startActivity(restart);
				}
			} else {
				// prepare update dialog power by activity
				Intent currentIntent = new Intent();
				// These must be written before startActivity, because setupViews reads them in
				// onCreate.
				versionName = version;
				downloadUrl = url;
				updateContent = content;
				Intent intent = currentIntent.setClass(context,
						UpdateVersionDialog.class);
				// set update policy
				intent.putExtra("force", forceUpdate);
				// open a new task to display the dialog activity
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Set before starting, so a second call made before onCreate does not launch
				// another dialog.
				dialogShowing = true;
				context.startActivity(intent);
			}
		}
	}

	/**
	 * No "force" extra is sent, so the dialog opens as optional. It also opens only when no dialog
	 * is showing and no download is running.
	 */
	public static void showOptionalUpdate(Context context, String version,
			String url, String content) {
		if (dialogShowing || ApkDownloadHandler.isDownloading()) {
			return;
		}
		// prepare update dialog power by activity
		Intent currentIntent = new Intent();
		versionName = version;
		downloadUrl = url;
		updateContent = content;
		Intent intent = currentIntent.setClass(context,
				UpdateVersionDialog.class);
		// open a new task to display the dialog activity
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dialogShowing = true;
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialogShowing = false;
	}

	@Override
	public void onBackPressed() {
		// For a forced update, back does nothing and the user must press the update button.
		if (!forceUpdate) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upgrade_now_button:
			if (!CommunicationFacade.downloadApk(downloadUrl, forceUpdate)) {
				// For a forced update with a non-empty getVerify value, the app restarts from its
				// launch intent in a cleared task. In every other case the dialog just closes.
				if (forceUpdate) {
					if (EdugateApplication.getVerify(this) == null
							|| EdugateApplication.getVerify(this).isEmpty()) {
						finish();
					} else {
						Intent restart = getBaseContext()
								.getPackageManager()
								.getLaunchIntentForPackage(
										getBaseContext().getPackageName());
						restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(restart);

					}
				} else {
					finish();
				}
			} else {
				finish();
			}
			break;
		case R.id.upgrade_later:
			finish();
			break;
		}
	}
}
