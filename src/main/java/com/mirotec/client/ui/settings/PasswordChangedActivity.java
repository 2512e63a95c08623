/*
 * Lets the user change their password with three text fields, each capped at 15 characters by a
 * watcher that reverts over-long input and shows a toast. On submit, validateInput checks the
 * entries in a fixed order. Only if every check passes does it register this activity under
 * callback 1026 and send the verify token with the old and new passwords. onChangePasswordResult
 * closes the screen on code 0 or shows a message for codes 1004 and 1005, and onDestroy detaches
 * the watchers.
 */
package com.mirotec.client.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.ui.NetworkCallbackActivity;

/**
 * Class Name: PasswordChangedActivity.java
 * Description: provide changing password function.
 *
 */
public class PasswordChangedActivity extends NetworkCallbackActivity implements View.OnClickListener {

	/**
	 * Read from the "password" intent extra, with "" when the extra is absent.
	 */
	private String originalPassword = "";
	private EditText originalEdit   = null;
	private EditText newEdit   = null;
	private EditText confirmEdit   = null;
	private Button   submitButton  = null;
	
	/**
	 * Kept in fields so onDestroy can remove the same watcher instances it added.
	 */
	private TextWatcher originalWatcher;
	private TextWatcher newWatcher;
	private TextWatcher confirmWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onHandleIntent(getIntent());
		onLoadData();
		
		super.onCreate(savedInstanceState);
		onInitData();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		originalPassword = intent.getStringExtra("password");
		if (originalPassword == null) {
			originalPassword = "";
		}
	}
	
	@Override
	public void onLoadData() {
		setTitleBarButtons(4);
		setTitleText(R.string.change_password);
	}

	@Override
	public void onInitData() {
		setContentView(R.layout.activity_password_changed);

		originalEdit = (EditText) findViewById(R.id.password_original);
		newEdit = (EditText)findViewById(R.id.password_new);
		confirmEdit = (EditText)findViewById(R.id.password_new_again);
		submitButton = (Button)findViewById(R.id.password_changed);
		
		// All three fields share the same 15-character cap and message.
		originalWatcher = new LengthLimitWatcher(originalEdit, 15, "账号密码不能超过15位，请重新输入");
		newWatcher 	 	= new LengthLimitWatcher(newEdit, 15, "账号密码不能超过15位，请重新输入");
		confirmWatcher 	= new LengthLimitWatcher(confirmEdit, 15, "账号密码不能超过15位，请重新输入");
		
		originalEdit.addTextChangedListener(originalWatcher);
		newEdit.addTextChangedListener(newWatcher);
		confirmEdit.addTextChangedListener(confirmWatcher);
		submitButton.setOnClickListener(this);
		
	}


	private void changePassword() {
		// Nothing is sent unless every check in validateInput passes.
		if ( validateInput() ) {
			// Registers this activity under 1026 before sending, so the reply can be routed back
			// to it.
			CommunicationFacade.putCallback(1026, this);
			// Sends the entered text exactly as typed; no trimming is done.
			CommunicationFacade.updatePassword(EdugateApplication.getVerify(PasswordChangedActivity.this), originalEdit.getText().toString(), newEdit.getText().toString());
		}
	}
	
	@Override
	protected void onDestroy() {
		originalEdit.removeTextChangedListener(originalWatcher);
		newEdit.removeTextChangedListener(newWatcher);
		confirmEdit.removeTextChangedListener(confirmWatcher);
		super.onDestroy();
	}
	
	@Override
	public void onChangePasswordResult(int result) {
		super.onChangePasswordResult(result);
		
		// 0 finishes the activity; 1004 and 1005 show their toasts; any other code leaves the
		// screen open with no message.
		switch (result) {
			case 0: {
				finish();
				break;
			}
			case 1004: {
				showToastRes(R.string.password_format_wrong);
				break;
			}
			case 1005: {
				showToastRes(R.string.original_password_wrong);
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Checks run in order and only the first failure shows a toast. Example: new "abc", confirm
	 * "abc", original "x" passes the first four checks and fails on length; new equal to original
	 * fails before the length check is reached.
	 */
	private boolean validateInput() {
		String original 	= originalEdit.getText().toString();
		String newPassword 	= newEdit.getText().toString();
		String confirm 		= confirmEdit.getText().toString();
		
		boolean isCorrect = true;
		if (original.isEmpty()) {
			isCorrect = false;
			showToastRes(R.string.original_password_empty);
			
		} else if (newPassword.isEmpty()) {
			isCorrect = false;
			showToastRes(R.string.new_password_empty);
			
		} else if (!newPassword.equals(confirm)) {
			isCorrect = false;
			showToastRes(R.string.password_check_failed);
			
		} else if (original.equals(newPassword)) {
			showToastRes(R.string.save_with_original_password);
			isCorrect = false;
			
		} else if (newPassword.length() < 6) {
			showToastRes(R.string.password_length_less_than_6);
			isCorrect = false;			
		}
		
		return isCorrect;
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {	
			case R.id.password_changed: {
				changePassword();
				break;
			}
		}
	}
	
	
	/** Reverts the text and shows a message when the input grows past maxLength. */
	class LengthLimitWatcher implements TextWatcher {
		private  int maxLength;
		private  String errorMessage;
		/**
		 * Last text of the field that was within maxLength; null until the first edit.
		 */
		private  String lastValidText;
		private  EditText editText;
		
		public LengthLimitWatcher(EditText editText, int maxLength, String errorMessage) {
			this.maxLength = maxLength;
			this.errorMessage = errorMessage;
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			// Records the text only while it is within the limit, so it always holds an acceptable
			// value.
			if (s != null && s.toString().length() <= maxLength) {
				lastValidText = s.toString();
			}
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Example with maxLength 15: typing a 16th character triggers setText with the saved
			// 15 characters. That re-enters the watcher with 15 characters, which is within the
			// limit and so is not reverted again.
			if (s.toString().length() > maxLength) {
				if (lastValidText != null && lastValidText.length() <= maxLength  ) {
					editText.setText(lastValidText);
				} else {
					// Reached when nothing valid was recorded, as when a paste makes the first
					// change exceed the limit.
					editText.setText("");
				}
				
				Toast.makeText(PasswordChangedActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				// setText moves the cursor to the start, so it is put back at the end.
				editText.setSelection(editText.getText().length());
			}
		}

		@Override
		public synchronized void afterTextChanged(Editable s) {
			
		}
		
	}

	
}
