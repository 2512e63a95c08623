package com.mirotec.client.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.login.LoginActivity;

/**
 * Tells the user the sign-in is no longer valid ("command": 9003 expired, 9004 signed in
 * elsewhere, 1 account changed) and leads back to the login screen. Only one is shown at a time.
 */
public class ReloadDialog extends Activity {

	private static boolean showing = false;

	public static boolean isShowing() {
		return showing;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showing = true;
		setContentView(R.layout.dialog_reload);
		setFinishOnTouchOutside(false);
		int command = getIntent().getIntExtra("command", 0);
		((TextView) findViewById(R.id.reload_message)).setText(command == 9004 ? R.string.reload_signed_in_elsewhere
				: command == 1 ? R.string.reload_account_changed : R.string.reload_login_expired);
		findViewById(R.id.reload_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReloadDialog.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// the dialog is left only through its button
	}

	@Override
	protected void onDestroy() {
		showing = false;
		super.onDestroy();
	}
}
