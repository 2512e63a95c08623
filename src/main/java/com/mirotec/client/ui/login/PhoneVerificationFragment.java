/*
 * Runs a phone verification screen in one of two modes chosen by the intent's action_type extra.
 * With 48, the phone, name, school and district arrive in the intent, a code is requested as soon
 * as the views are bound, and the typed code is sent with those values as an application. With any
 * other value the user types the phone number, requests a code and submits phone, code, name and
 * device data through loginByMobile. Each network call registers this fragment as callback under
 * its own id before sending, and the matching response method hides the progress dialog and acts
 * on the result code.
 */
package com.mirotec.client.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirotec.client.database.dao.DeviceTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.LengthLimitTextWatcher;

public class PhoneVerificationFragment extends NetworkCallbackFragment
		implements View.OnClickListener {
	/**
	 * Mode flag read from the action_type extra: 48 selects the application flow, and every other
	 * value, including this default of 16, selects the login flow.
	 */
	private int actionType = 16;
	private TextView sentHintView = null;
	private EditText phoneInput = null;
	private EditText codeInput = null;
	private Button getCodeButton = null;
	private EditText nameInput = null;
	private Button nextButton = null;
	private LengthLimitTextWatcher phoneWatcher = null;
	private LengthLimitTextWatcher nameWatcher = null;

	private CountDownTimer countDownTimer = null;

	/**
	 * Seconds shown on the get-code button during a countdown; ticks lower it and only onFinish
	 * puts it back to 60.
	 */
	private int secondsLeft = 60;

	/**
	 * Filled only in mode 48, from intent extras; getPhoneNumber and submitApplication read these
	 * instead of the input fields.
	 */
	private String phone = null;
	private String name = null;
	private String school = null;
	private String district = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the extras here so actionType is set before onCreateView binds the views;
		// onCreateView reads them again on its first inflation.
		onHandleIntent(getActivity().getIntent());
	}

	@Override
	public void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);

		actionType = intent.getIntExtra("action_type", 16);

		switch (actionType) {
		case 48:
			name = intent.getStringExtra("name");
			phone = intent.getStringExtra("phone");
			school = intent.getStringExtra("school");
			district = intent.getStringExtra("district");
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept for reuse; on reuse it is first detached from its old parent,
		// since a view can have only one parent.
		if (rootView == null) {
			onHandleIntent(getActivity().getIntent());
			// Inflate the layout for this fragment
			rootView = inflater.inflate(R.layout.fragment_phone_verification,
					container, false);
			onRefreshView();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onRefreshView() {
		super.onRefreshView();
		if (rootView != null) {
			sentHintView = (TextView) rootView
					.findViewById(R.id.login_verify_code_sent);
			phoneInput = (EditText) rootView
					.findViewById(R.id.login_verify_input_phone);
			codeInput = (EditText) rootView
					.findViewById(R.id.login_verify_input_code);
			getCodeButton = (Button) rootView
					.findViewById(R.id.login_verify_get_code);
			nameInput = (EditText) rootView
					.findViewById(R.id.login_verify_input_name);
			nextButton = (Button) rootView.findViewById(R.id.login_verify_next);

			// Both fields are capped at 15 characters, each with its own message string.
			phoneWatcher = new LengthLimitTextWatcher(phoneInput, 15,
					getString(R.string.phone_exceed_input_again));
			nameWatcher = new LengthLimitTextWatcher(nameInput, 15,
					getString(R.string.name_exceed_input_again));

			phoneInput.addTextChangedListener(phoneWatcher);
			nameInput.addTextChangedListener(nameWatcher);

			getCodeButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);

			updateViewVisibility(actionType);

			// In mode 48 the number is already known, so the code is requested without waiting for
			// a tap.
			if (actionType == 48) {
				requestVerificationCode();
			}
		}
	}

	private void updateViewVisibility(int action) {
		// The name field is hidden in every mode; mode 48 also shows the sent hint and hides the
		// phone field, whose number comes from the intent.
		nameInput.setVisibility(View.GONE);
		switch (action) {
		case 48:
			sentHintView.setVisibility(View.VISIBLE);
			phoneInput.setVisibility(View.GONE);
			nameInput.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateActionBar();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	private void updateActionBar() {
		BaseActivity baseActivity = getBaseActivity();
		if (baseActivity != null) {
			baseActivity.setTitleRes(R.string.login_phone_verification);
			baseActivity.applyMode(4);
		}
	}

	/**
	 * Returns true only when all three inputs are bound and the code is not empty; both switch
	 * branches accept, so the mode never changes the result.
	 */
	private boolean validateInput(int action) {
		boolean valid = false;
		if (phoneInput == null || nameInput == null || codeInput == null) {
			// Do nothing
		} else {
			String code = codeInput.getText().toString();

			if (code.isEmpty()) {
				showToastRes(R.string.login_verify_input_code);
			} else {
				switch (action) {
				case 48:
					valid = true;
					break;
				default:
					valid = true;
					break;
				}
			}
		}

		return valid;
	}

	private void requestVerificationCode() {
		if (phoneInput == null || getCodeButton == null) {
			// Do nothing
		} else {
			// Mode 48 takes the intent's phone extra, other modes the phone field's text; an empty
			// number shows a toast and sends nothing.
			String phoneNumber = getPhoneNumber(actionType);

			if (phoneNumber.isEmpty()) {
				showToastRes(R.string.login_verify_input_phone);
			} else {
				sendSmsCode(phoneNumber);
			}
		}
	}

	private String getPhoneNumber(int action) {
		String result = null;
		switch (action) {
		case 48:
			result = phone;
			break;
		default:
			result = phoneInput.getText().toString();
			break;
		}
		return result;
	}

	private void sendSmsCode(String phoneNumber) {
		showProgress(getActivity().getString(R.string.progress_dialog_plz_wait));

		// Registered under 1001 before the request goes out, so the reply reaches
		// onVerificationCodeResponse; mode 48 uses the two-argument getSmsCode with false.
		CommunicationFacade.putCallback(1001, this);
		if(actionType == 48){
			CommunicationFacade.getSmsCode(phoneNumber,false);
		}else{
			CommunicationFacade.getSmsCode(phoneNumber);
		}
	}

	@Override
	public void onVerificationCodeResponse(int code) {
		hideProgress();

		if (code == 0) {
			// Created once and restarted on later successes; the 60000 ms span with 1000 ms ticks
			// matches the starting 60 in secondsLeft.
			if (countDownTimer == null) {
				countDownTimer = new CountDownTimer(60000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Decrements before display: with secondsLeft at 60 a tick shows "59"
						// followed by the seconds string; the >= 0 check keeps negative values off
						// the label.
						secondsLeft--;
						if (secondsLeft >= 0) {
							String text = String
									.valueOf(secondsLeft)
									+ getResources().getString(
											R.string.second);
							getCodeButton.setText(text);
						}
					}

					@Override
					public void onFinish() {
						// Resets the counter and re-enables the button so another code can be
						// requested.
						secondsLeft = 60;
						getCodeButton.setEnabled(true);
						getCodeButton
								.setText(R.string.send_verification_code_again);
					}
				};
			}
			// Start counting down
			countDownTimer.start();

			// The button stays disabled until onFinish, so no second request can start during the
			// countdown.
			getCodeButton.setEnabled(false);
		} else {
			// A failed request in mode 48 leaves the screen through onBackPressed; other modes
			// stay on the page.
			switch (actionType) {
			case 48:
				// Close the owner activity
				getActivity().onBackPressed();
				break;
			default:
				break;
			}
		}
	}

	private void submit() {
		if (validateInput(actionType)) {
			switch (actionType) {
			case 48:
				submitApplication();
				break;

			default:
				DeviceTable table = new DeviceTable(getActivity());
				String token = table.getDeviceToken();
				String phone = phoneInput.getText().toString();
				String code = codeInput.getText().toString();
				String name = nameInput.getText().toString();
				// A null or empty device token is passed as an empty string, so submitRegistration
				// never receives null for it.
				if (token == null || "".equals(token)) {
					submitRegistration(phone, code, name,
							CommonUtils.getDeviceId(getActivity()
									.getApplicationContext()), "");
				} else {
					submitRegistration(phone, code, name,
							CommonUtils.getDeviceId(getActivity()
									.getApplicationContext()), token);
				}
				break;
			}
		}
	}

	private void submitApplication() {
		// Registered under 1083 so onApplicationResponse receives the result; the typed code
		// travels with the four values from the intent.
		CommunicationFacade.putCallback(1083, this);
		CommunicationFacade.sendValidationApplication(codeInput.getText().toString(),
				name, phone, school, district);
		showProgress("");
	}

	@Override
	public void onApplicationResponse(int code) {
		super.onApplicationResponse(code);
		
		// Hide progress dialog
		hideProgress();

		if (code == 0) {
			// Stop the timer
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			showToastRes(R.string.apply_request_will_be_handle_by_7_days);

			// Return to previous page
			FragmentManager fm = getActivity().getSupportFragmentManager();
			// Pops every transaction above the back-stack entry whose id is 0; with flags 0 that
			// entry itself stays. Non-zero codes only hide the progress dialog.
			fm.popBackStackImmediate(0, 0);
		}
	}

	private void submitRegistration(String phone, String code, String name,
			String deviceId, String deviceToken) {
		showProgress(getActivity().getString(R.string.progress_dialog_plz_wait));

		// Registered under 1002 so the login reply arrives in onStringResult; the third argument
		// is always empty here.
		CommunicationFacade.putCallback(1002, this);
		CommunicationFacade.loginByMobile(phone, code, "", deviceId,
				deviceToken);
	}

	@Override
	public void onStringResult(int code, String result) {
		hideProgress();

		// Only a zero code with a non-empty result moves on: the result is stored on the
		// activity's intent under temp_verify, so it outlives this fragment, and page 2 opens with
		// back navigation allowed.
		if (code == 0) {
			if (result != null && !result.isEmpty()) {
				// Token is send back
				getActivity().getIntent().putExtra("temp_verify", result);
				switchPage(2, true);
			}

		}
	}

	private void switchPage(int page, boolean backable) {
		// If the host is not a LoginActivity the cast throws, the exception is printed and the
		// page does not change.
		try {
			LoginActivity activity = (LoginActivity) getActivity();
			if (activity != null) {
				activity.showPage(page, backable);
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_verify_get_code:
			requestVerificationCode();
			break;
		case R.id.login_verify_next:
			submit();
			break;
		default:
			break;
		}
	}
}
