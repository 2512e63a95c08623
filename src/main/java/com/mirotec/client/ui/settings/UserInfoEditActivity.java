/*
 * Edits one profile value on its own screen and returns it to the caller. The title, length limit,
 * start value and type arrive as intent extras in onHandleIntent, which must run before onInitData
 * builds the field from them. The save button in the action bar validates the input. When it
 * passes, the same intent is returned with user_info_default_value replaced, so the caller's other
 * extras, such as the row index, come back unchanged.
 */
package com.mirotec.client.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.LengthLimitTextWatcher;

public class UserInfoEditActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = UserInfoEditActivity.class
			.getSimpleName();
	private EditText inputEditText = null;
	private TextView countTextView = null;

	private LengthLimitTextWatcher textLengthWatcher = null;

	private String infoTitle = null;

	/**
	 * -1 means no length limit, so no watcher is added.
	 */
	private int maxLength = -1;

	private String defaultValue = null;

	private int infoType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableImeCheck(true);
		onHandleIntent(getIntent());
		onInitData();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		infoTitle = intent.getStringExtra("user_info_title");
		maxLength = intent.getIntExtra("user_info_length", -1);
		defaultValue = intent.getStringExtra("user_info_default_value");
		infoType = intent.getIntExtra("user_info_type", -1);
		Log.w(TAG, "mInfoType = " + infoType);
	}

	@Override
	public void onInitData() {
		super.onInitData();
		setContentView(R.layout.activity_user_info_edit);

		inputEditText = (EditText) findViewById(R.id.user_info_edit_text);
		countTextView = (TextView) findViewById(R.id.user_info_text_count);

		if (defaultValue != null && !defaultValue.isEmpty()) {
			inputEditText.setText(defaultValue);
		}

		int inputFormat = getInputType(infoType);
		if (inputFormat != -1) {
			inputEditText.setInputType(inputFormat);
		}

		// The watcher limits input to maxLength and shows the count in countTextView, with a
		// message formatted with the limit.
		if (maxLength != -1) {
			if (textLengthWatcher == null) {
				textLengthWatcher = new LengthLimitTextWatcher(inputEditText,
						countTextView, maxLength, getString(
								R.string.do_not_exceed_n_characters, maxLength));
			}
			inputEditText.addTextChangedListener(textLengthWatcher);
		}
	}

	private void initActionBar() {
		applyMode(8);
		setTitle(infoTitle);
		setRightTextRes(R.string.save);
		setRightClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The action bar is set up on every resume, with save on its right button.
		initActionBar();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_button_right_container:
			submitInput();
			break;
		}
	}

	private boolean validateInput() {
		String inputContent = inputEditText.getText().toString();
		// Empty input is refused for every type but 8. Mail (4) and mobile (5) must also pass
		// format checks.
		if (inputContent.isEmpty() && infoType != 8) {
			showToastRes(R.string.content_empty);
			return false;
		} else {
			switch (infoType) {
			case 4:
				if (!CommonUtils.isEmailValid(inputContent)) {
					showToastRes(R.string.format_error);
					return false;
				}
				break;
			case 5:
				if (!CommonUtils.isPhoneNumberValid(inputContent)) {
					showToastRes(R.string.format_error);
					return false;
				}
				break;
			}
			return true;
		}
	}

	private void submitInput() {
		if (validateInput()) {
			String info = inputEditText.getText().toString();
			switch (infoType) {
			// An empty type 8 value is replaced with the not_apply_before string before it is
			// returned.
			case 8:
				if (info == null || info.isEmpty()) {
					info = getString(R.string.not_apply_before);
				}
				break;
			default:
				break;
			}
			Intent data = getIntent();
			data.putExtra("user_info_default_value", info);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private int getInputType(int infoType) {
		int inputFormat = -1;
		// Type 6 gets password text and types 5, 8, 9 and 16 get a numeric keyboard. Any other
		// type returns -1, so the field keeps the input type from the layout.
		switch (infoType) {
		case 6:
			inputFormat = InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD;
			break;
		case 5:
		case 8:
		case 9:
		case 16:
			inputFormat = InputType.TYPE_CLASS_NUMBER;
			break;
		default:
			break;
		}
		return inputFormat;
	}
}
