/*
 * Lets the user choose a new password. Each of the two fields has a LengthLimitTextWatcher, and
 * the done button validates them and sends setPassword with the temp_verify string from the host
 * intent. On success, the reply pops the back stack. goToHome is reached from onActivityResult
 * with request 100; it starts the home screen directly, forwarding the notification extras and
 * clearing that notification and its preference key.
 */
package com.mirotec.client.ui.login;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.home.EdugateHomeActivity;
import com.mirotec.client.ui.widget.LengthLimitTextWatcher;

public class ResetPasswordFragment extends NetworkCallbackFragment implements View.OnClickListener {
	private EditText newPasswordInput = null;
	private EditText confirmInput = null;
	private Button doneButton = null;
	private LengthLimitTextWatcher newPasswordWatcher = null;
	private LengthLimitTextWatcher confirmWatcher = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the kept view, detaching it from its old parent before returning it again.
		if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_reset_password, container, false);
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
		newPasswordInput = (EditText) rootView.findViewById(R.id.login_input_new_password);
		confirmInput = (EditText) rootView.findViewById(R.id.login_input_new_password_again);
		doneButton = (Button) rootView.findViewById(R.id.login_reset_password_done);
		
		newPasswordWatcher = new LengthLimitTextWatcher(newPasswordInput, 15, getString(R.string.password_exceed_input_again));
		confirmWatcher = new LengthLimitTextWatcher(confirmInput, 15, getString(R.string.password_exceed_input_again));
		newPasswordInput.addTextChangedListener(newPasswordWatcher);
		confirmInput.addTextChangedListener(confirmWatcher);
		doneButton.setOnClickListener(this);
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
		// Sets this page's title and mode on each resume, so going back to it restores them.
		act.setTitleRes(R.string.login_reset_password);
		act.applyMode(4);
	}
	
	private boolean validatePassword() {
		if(newPasswordInput == null || confirmInput == null) {
			return false;
		}
		String newPassword = newPasswordInput.getText().toString();
		String confirm = confirmInput.getText().toString();
		// The checks go in order and stop at the first failure. Example: abc12 fails on length (5
		// < 6); abc123 with abc124 fails on mismatch; two equal strings of 6 or more characters
		// pass.
		if(newPassword.isEmpty()) {
			showToastRes(R.string.login_input_new_password);
		} else if(newPassword.length() < 6) {
			showToastRes(R.string.password_length_less_than_6);
		} else if(confirm.isEmpty()) {
			showToastRes(R.string.login_input_new_password_again);
		} else if(!newPassword.equals(confirm)) {
			showToastRes(R.string.login_input_password_mismatch);
		} else {
			return true;
		}
		return false;
	}
	
	private void submitReset() {
		if(validatePassword()) {
			// getStringExtra returns null when temp_verify is absent, and that value is passed on
			// as is.
			String user = getActivity().getIntent().getStringExtra("temp_verify");
			String password = newPasswordInput.getText().toString();
			requestReset(user, password);
		}
	}
	
	private void requestReset(String user, String password) {
		showProgress(getActivity().getString(R.string.progress_dialog_plz_wait));
		// Callback 1003 routes the reply to onSetPasswordResponse.
		CommunicationFacade.putCallback(1003, this);
		CommunicationFacade.setPassword(user, password);
	}
	
	@Override
	public void onSetPasswordResponse(int status) {
		// Progress is hidden on any status. On success, the back stack is popped back to the entry
		// with id 0, which itself stays because no inclusive flag is given.
		hideProgress();
		if(status == 0) {
			getActivity().getSupportFragmentManager().popBackStackImmediate(0, 0);
		}
	}
	
	private void goToHome() {
		Intent intent = new Intent(getActivity(), EdugateHomeActivity.class);
		
		// forward the notification extras to the home screen
		Intent in = getActivity().getIntent();
		boolean fromNotification = in.getBooleanExtra("from_notification", false);
		if(fromNotification) {// click the notification
			intent.putExtra("from_id", in.getIntExtra("from_id", -1));
			intent.putExtra("from_type", in.getIntExtra("from_type", -1));
			intent.putExtra("from_name", in.getStringExtra("from_name"));
			intent.putExtra("new_item_number", in.getIntExtra("new_item_number", 0));
			intent.putExtra("from_notification", fromNotification);
			
			// msg_id defaults to -1 when missing, and that id is still cancelled and its key
			// removed.
			int msg_id = in.getIntExtra("msg_id", -1);
			cancelNotification(getActivity(), msg_id);
			removePreference(getActivity(), msg_id + "");
		}
		
		startActivity(intent);
		getActivity().finish();

	}
	private void cancelNotification(Context ctx, int id) {
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}
	private void removePreference(Context ctx,String key) {
		// Deletes the msg_id key from the edugate preferences; commit writes the change
		// synchronously.
		SharedPreferences.Editor edit = ctx.getSharedPreferences("edugate",
				Context.MODE_PRIVATE).edit();
		edit.remove(key);
		edit.commit();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 starts home through goToHome and then finishes the host activity.
		if(requestCode == 100) {
			goToHome();
			getActivity().finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.login_reset_password_done:
			submitReset();
			break;
		default:
			break;
		}
	}
}
