/*
 * Shows the username and password form. A login tap validates both fields, reads the stored device
 * token and sends a password login with the device id. On status 0, onLoginResponse records the
 * sign-in with the analytics agent, has LoginActivity enter home and requests personal settings.
 * The other links either store an action_type in the host intent and ask for the phone
 * verification page (8), or open the apply page (17). syncChildrenAfterLogin requests each saved
 * child's classes one at a time through onChildClassesResponse, then enters home.
 */
package com.mirotec.client.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.dao.DeviceTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.LengthLimitTextWatcher;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class LoginFragment extends NetworkCallbackFragment implements View.OnClickListener {
	private EditText usernameInput = null;
	private EditText passwordInput = null;
	private Button loginButton = null;
	private TextView forgotPasswordView = null;
	private Button activateButton = null;
	private TextView promptText = null;
	private LengthLimitTextWatcher usernameWatcher = null;
	private LengthLimitTextWatcher passwordWatcher = null;
	private ArrayList<ChildInfo> children = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is hidden inside a try, so a failure here only logs an error instead of
		// stopping creation.
		try {
			if(getBaseActivity() != null) {
				getBaseActivity().getTitleBar().setVisibility(View.GONE);
			}
		} catch(Exception e) {
			Logger.getInstance().error("LoginFragment onCreate exception=" + Logger.getStackTrace(e));
		}
		CommonUtils.saveAppVersion(getActivity());
		CommonUtils.resetUpdateData(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the kept view, detaching it from its old parent first, because a view can have
		// only one parent.
		if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login, container, false);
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
		if(rootView == null) {
			return;
		}
		usernameInput = (EditText) rootView.findViewById(R.id.login_input_user);
		passwordInput = (EditText) rootView.findViewById(R.id.login_input_password);
		loginButton = (Button) rootView.findViewById(R.id.login_login);
		forgotPasswordView = (TextView) rootView.findViewById(R.id.login_forgot_password);
		activateButton = (Button) rootView.findViewById(R.id.login_activate_account);
		promptText = (TextView) rootView.findViewById(R.id.login_prompt_text);
		
		// Each field gets a LengthLimitTextWatcher built with 15 and the toast text to show for
		// going over it.
		usernameWatcher = new LengthLimitTextWatcher(usernameInput, 15, getString(R.string.account_exceed_input_again));
		passwordWatcher = new LengthLimitTextWatcher(passwordInput, 15, getString(R.string.password_exceed_input_again));
		usernameInput.addTextChangedListener(usernameWatcher);
		passwordInput.addTextChangedListener(passwordWatcher);
		loginButton.setOnClickListener(this);
		forgotPasswordView.setOnClickListener(this);
		activateButton.setOnClickListener(this);
		promptText.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		refreshTitle();
	}
	
	private void refreshTitle() {
		BaseActivity act = getBaseActivity();
		if(act == null) {
			return;
		}
		// Each resume resets the shared activity's mode and title, replacing whatever the other
		// login pages set.
		act.applyMode(1);
		act.setTitleText("");
	}
	private void navigate(int type, boolean addToBackStack) {
		try {
			LoginActivity act = (LoginActivity) getActivity();
			if(act != null) {
				act.showPage(type, addToBackStack);
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	
	private void doLogin() {
		if(validateLogin()) {
			String token = "";
			DeviceTable deviceTable = new DeviceTable(getActivity());
			token = deviceTable.getDeviceToken();
			String userString = usernameInput.getText().toString();
			String passwordString = passwordInput.getText().toString();
			// A null or empty stored token is sent as an empty string; otherwise the stored token
			// goes along with the device id.
			if( token == null || "".equals(token)){
				requestLogin( userString, passwordString, CommonUtils.getDeviceId(getActivity().getApplicationContext()),"");
			}else {
				requestLogin( userString, passwordString, CommonUtils.getDeviceId(getActivity().getApplicationContext()),token);
			}
		}
	}
	
	private boolean validateLogin() {
		// The username is checked first, so a form with both fields empty shows only the username
		// toast.
		if(usernameInput == null || usernameInput.getText().toString().isEmpty()) {
			showToastRes(R.string.Please_enter_a_username);
			return false;
		}
		
		if(passwordInput == null || passwordInput.getText().toString().isEmpty()) {
			showToastRes(R.string.input_login_password);
			return false;
		} else {
			return true;
		}
	}
	
	private void requestLogin(String username, String password, String deviceId,String token) {
		// The progress dialog stays up until onLoginResponse hides it.
		showProgress(getActivity().getString(R.string.progress_dialog_plz_wait));
		// Callback 1000 routes the reply to onLoginResponse. The progress dialog stays up until
		// that reply arrives.
		CommunicationFacade.putCallback(1000, this);
		CommunicationFacade.loginByPassword(username, password, deviceId,token);
	}
	@Override
	public void onLoginResponse(int status) {
		// Only status 0 counts as success, and the progress dialog is hidden in both branches.
		// goHome(true) passes first_login=true to the home intent.
		if(status == 0) {
			MobclickAgent.onProfileSignIn(usernameInput.getText().toString());
			goHome(true);
			CommunicationFacade.putCallback(1024, this);
			CommunicationFacade.getPersonalSettings(EdugateApplication.getVerify(getActivity()));
			hideProgress();
		} else {
			hideProgress();
		}
	}
	
	private void syncChildrenAfterLogin() {
		// The children are loaded only once. Each call sends one request and drops the head of the
		// list, and onChildClassesResponse calls back here until the list is empty, after which
		// home is entered.
		if(children == null) {
			children = getDatabase().loadAllChildren();
		}
		if(children.isEmpty()) {
			goHome(true);
			CommunicationFacade.putCallback(1024, this);
			CommunicationFacade.getPersonalSettings(EdugateApplication.getVerify(getActivity()));
			hideProgress();
		} else {
			CommunicationFacade.putCallback(1061, this);
			CommunicationFacade.getChildClasses(EdugateApplication.getVerify(getActivity()), children.get(0).getChild_id());
			children.remove(0);
		}
	}
	
	@Override
	public void onChildClassesResponse(int status) {
		super.onChildClassesResponse(status);
		syncChildrenAfterLogin();
	}
	
	private void goHome(boolean isLogin) {
		try {
			// If the host is not a LoginActivity, the cast failure is only printed.
			LoginActivity act = (LoginActivity) getActivity();
			act.enterHome(isLogin);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 enters home and then finishes the host activity.
		if(requestCode == 100) {
			goHome(true);
			getActivity().finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.login_login:
			doLogin();
			break;
		case R.id.login_forgot_password:
			// Forgot password and activate both open page 8; they differ only in the action_type
			// left on the host intent, 16 or 32.
			getActivity().getIntent().putExtra("action_type", 16);
			navigate(8, true);
			break;
		case R.id.login_activate_account:
			getActivity().getIntent().putExtra("action_type", 32);
			navigate(8, true);
			break;
		case R.id.login_prompt_text:
			navigate(17, true);
			break;
		default:
			break;
		}
	}
}
