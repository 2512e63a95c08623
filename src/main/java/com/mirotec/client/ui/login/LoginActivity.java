/*
 * Decides at launch whether a saved login goes straight to the home screen or which login page to
 * show, and hosts those pages as fragments in login_container. initVersionInfo stores the current
 * and previous app version in preferences. checkLoginStatus reads them together with the account,
 * welcome and password flags, and either enters home or lets onCreate pick a page from the intent.
 * enterHome starts EdugateHomeActivity and finishes, unless a forced install is downloading; in
 * that case the upgrade prompt's result enters home later. Fragments call showPage and enterHome
 * back on this activity.
 */
package com.mirotec.client.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.im.DBHelper;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.im.immanager.IMManager;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.network.callback.ApiCallback;
import com.mirotec.client.network.handler.ApkDownloadHandler;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.home.EdugateHomeActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.UpgradePromptDialog;

import java.util.ArrayList;

public class LoginActivity extends NetworkCallbackActivity {
	private int viewType = 1;
	private ArrayList<ChildInfo> children = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableUpdateDataCheck(false);
		// Must run before checkLoginStatus, which reads the app_version and app_version_previous
		// values written here.
		initVersionInfo();
		
		// checkLoginStatus returns 1 once enterHome has run: it has started home and finished, or,
		// while a forced install downloads, opened the upgrade prompt, whose result enters home
		// through onActivityResult, so this activity must stay. Returning here keeps the login
		// pages from being built in either case.
		if(checkLoginStatus() == 1) {// home has been entered, or the upgrade prompt will enter it
			Logger.getInstance().debug("LoginActivity onCreate finish checkLoginStatus=" + viewType);
			return;
		}
		Logger.getInstance().debug("LoginActivity onCreate checkLoginStatus=" + viewType);
		onLoadData();
		// Any viewType that checkLoginStatus left, such as 2 or -1, is overwritten here from the
		// intent.
		onHandleIntent(getIntent());
		Logger.getInstance().debug("LoginActivity onCreate getDataFromIntent checkLoginStatus=" + viewType);
		// Sets the layout that holds login_container; showPage below needs it in place before it
		// adds a fragment.
		onInitData();
		showPage(viewType, false);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 256 is the prompt opened by showUpgradePrompt. Both it and 257 enter home
		// whatever the result code, and enterHome shows the prompt again if a forced install is
		// still downloading.
		if(requestCode == 257) {
			enterHome();
		} else if(requestCode == 256) {
			enterHome();
		}
	}
	
	private void initVersionInfo() {
		// Example: welcome_done is true but no version is stored. app_version is seeded with 1.X,
		// so prev below becomes 1.X. With a current version of 2.3, isVersionUpgrade later sees
		// the major part go from 1 to 2.
		if(CommonUtils.getBooleanPreference(this, "welcome_done", false)) {
			String prev = CommonUtils.getStringPreference(this, "edugate", "app_version", "");
			if(prev == null || prev.isEmpty()) {
				CommonUtils.putStringPreference(this, "edugate", "app_version", "1.X");
			}
		}
		
		String curr = CommonUtils.getAppVersionName(this);
		String prev = CommonUtils.getStringPreference(this, "edugate", "app_version", "");
		// When there is no stored version and no welcome flag, prev is set to curr. Both keys then
		// end up equal, and isVersionUpgrade returns false on this run.
		if(!curr.equals(prev) && (prev == null || prev.isEmpty())) {// initialize prev
			prev = curr;
		}
		CommonUtils.putStringPreference(this, "edugate", "app_version", curr);
		CommonUtils.putStringPreference(this, "edugate", "app_version_previous", prev);
	}
	
	public int checkLoginStatus() {
		// An upgrade wipes the saved verification and userId, so the user lands on the login
		// pages. The communication service is restarted first, but only when an account was
		// present.
		if(isVersionUpgrade(true)) {
			if(hasAccount()) {
				EdugateApplication.stopCommunicationService(this);
				EdugateApplication.startCommunicationService(this);
			}
			CommonUtils.clearUserVerify(this);
			userId = "";
			viewType = -1;
			return viewType;
		}
		// Home is entered directly only when there is an account, the welcome pages are done and
		// the password is set. Every other path returns -1 or 2, and onCreate goes on to build the
		// pages.
		if(hasAccount() && checkWelcomeStatus()) {// check "welcome_done", "2_x_welcome_done" and app version
			if(!isPasswordSet()) {
				viewType = 2;
				return viewType;
			} else if(needsUpgradeCheck()) {
				syncChildren();
				viewType = -1;
				return viewType;
			} else {
				enterHome();
				viewType = 1;
				return viewType;
			}
		} else {
			viewType = -1;
			return viewType;
		}
	}
	
	/**
	 * Equal version strings mean no upgrade. A major part going from 1 to 2 counts regardless of
	 * the flag. Otherwise, only when avoidRepetitiveUpdate is set, a current version that starts
	 * with any prefix in CommonUtils.supportedVersions counts.
	 */
	public boolean isVersionUpgrade(boolean avoidRepetitiveUpdate) {// if needs to be updated to the current version
		boolean upgrade = false;
		String curr = CommonUtils.getStringPreference(this, "edugate", "app_version", "");
		String prev = CommonUtils.getStringPreference(this, "edugate", "app_version_previous", "");
		if(curr.equals(prev)) {
			return upgrade;
		}
		
		String[] _curr = curr.split("\\.");
		String[] _prev = prev.split("\\.");
		if(_curr.length == 0 || _prev.length == 0) {
			return upgrade;
		}
		
		if(_curr[0].equals("2") && _prev[0].equals("1")) {
			upgrade = true;
		} else if(avoidRepetitiveUpdate) {
			for(int i = 0; i < CommonUtils.supportedVersions.length; i++) {
				if(curr.startsWith(CommonUtils.supportedVersions[i])) {
					upgrade = true;
					break;
				}
			}
		}
		return upgrade;
	}
	
	private boolean hasAccount() {
		// userId is inherited state; checkLoginStatus clears it on upgrade, after which this
		// returns false.
		if(userId == null || userId.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	
	private boolean checkWelcomeStatus() {
		boolean welcomeDone1 = CommonUtils.getBooleanPreference(this, "welcome_done", false);
		boolean welcomeDone2 = CommonUtils.getBooleanPreference(this, "2_x_welcome_done", false);
		String version = CommonUtils.getStringPreference(this, "edugate", "app_version", "");
		// An empty stored version forces the welcome pages. initVersionInfo writes one in onCreate
		// before this is read.
		boolean forceDisplay = version == null || version.isEmpty();
		Logger.getInstance().debug("LoginActivity checkWelcomeStatus welcomeDone1=" + welcomeDone1 + " welcomeDone2=" + welcomeDone2 + " forceDisplay=" + forceDisplay);
		return welcomeDone1 && welcomeDone2 && !forceDisplay;
	}
	
	private boolean isPasswordSet() {
		// A missing preference counts as set, so only an explicit false sends the user to the
		// reset page.
		return CommonUtils.getBooleanPreference(this, "init_password", "password_set", true);
	}
	
	private boolean needsUpgradeCheck() {
		return isVersionUpgrade(false);
	}
	
	private void syncChildren() {
		syncNextChild();
	}
	
	public void enterHome() {
		enterHome(false);
	}
	
	/**
	 * The page to show after the welcome pages for a saved login: 2 while the password is not
	 * set, else home is entered and -1 returned.
	 */
	public int getPageAfterWelcome() {
		if(!isPasswordSet()) {
			return 2;
		}
		enterHome();
		return -1;
	}
	
	public void enterHome(boolean isLogin) {
		// While a forced install downloads, home is not started. The prompt's result comes back
		// through onActivityResult, which calls enterHome again.
		if(ApkDownloadHandler.isDownloading() && ApkDownloadHandler.isForceInstall()) {
			showUpgradePrompt();
			return;
		}
		int updateDataState = CommonUtils.getUpdateDataState(this);
		// A value of -1 means there is no pending data update.
		if(updateDataState != -1) {
			startDataUpdate(updateDataState);
		}
		
		Intent intent = new Intent(this, EdugateHomeActivity.class);
		intent.putExtra("first_login", isLogin);
		
		// forward the notification extras to the home screen
		boolean fromNotification = getIntent().getBooleanExtra("from_notification", false);
		if(fromNotification) {// click the notification
			intent.putExtra("from_id", getIntent().getIntExtra("from_id", -1));
			intent.putExtra("from_type", getIntent().getIntExtra("from_type", -1));
			intent.putExtra("from_name", getIntent().getStringExtra("from_name"));
			intent.putExtra("new_item_number", getIntent().getIntExtra("new_item_number", 0));
			intent.putExtra("from_notification", fromNotification);
			
			int msg_id = getIntent().getIntExtra("msg_id", -1);
			CommonUtils.cancelNotification(this, msg_id);
			CommonUtils.removeEdugatePreference(this, msg_id + "");
		}
		
		// The database and the IM manager are initialised before the home screen starts.
		initServices();
		
		startActivity(intent);
		// Finishing removes the login screen, so pressing back from home does not return here.
		finish();
	}
	
	private void showUpgradePrompt() {
		Intent intent = new Intent(this, UpgradePromptDialog.class);
		startActivityForResult(intent, 256);
	}
	
	private void startDataUpdate(int state) {
		EdugateApplication.setNetworkAvailable(true);
		
		// Only states 2, 3 and 4 show a toast; any other state still requests the related info.
		int promptRes = 0;
		switch(state) {
		case 3:
			promptRes = R.string.uploading_student;
			break;
		case 4:
			promptRes = R.string.uploading_teacher;
			break;
		case 2:
			promptRes = R.string.uploading_school;
			break;
		default:
			break;
		}
		if(promptRes != 0) {
			showToastRes(promptRes);
		}
		// Registers this activity for callback 1005, whose reply arrives in onRelatedInfoResponse.
		CommunicationFacade.putCallback(1005, this);
		CommunicationFacade.getRelatedInfo(EdugateApplication.getVerify(this), (ApiCallback) null);
		CommonUtils.clearPreferences(this, "update_data");
	}
	
	private void initServices() {
		DBHelper.init(getApplicationContext());
		IMManager.init(getApplicationContext());
	}
	
	@Override
	public void onLoadData() {
		setMode(1);
	}
	@Override
	public void onHandleIntent(Intent intent) {
		// The priority is: welcome pages (16), then the reset page (2), then the intent's
		// view_type, which defaults to 1. Example: no password set and the welcome pages
		// unfinished gives 16.
		viewType = intent.getIntExtra("view_type", 1);
		if(!isPasswordSet()) {
			viewType = 2;
		}
		
		if(!checkWelcomeStatus()) {
			viewType = 16;
		}
	}
	@Override
	public void onInitData() {
		setContentView(R.layout.activity_login_container);
	}
	
	public void showPage(int type, boolean addToBackStack) {
		// The types map to pages: 16 welcome, 1 login, 8 phone verification, 17 apply, 2 reset.
		// Any other value, such as -1, adds no fragment.
		switch(type) {
		case 16:
			replaceFragment(new WelcomeFragment(), false);
			break;
		case 1:
			showLoginFragment(addToBackStack);
			break;
		case 8:
			showForgotFragment(addToBackStack);
			break;
		case 17:
			showApplyFragment(addToBackStack);
			break;
		case 2:
			showResetFragment(addToBackStack);
			break;
		default:
			break;
		}
	}
	
	private void replaceFragment(Fragment f, boolean addToBackStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.login_container, f);
		if(addToBackStack) {
			ft.addToBackStack(null);
		}
		// commitAllowingStateLoss lets the switch happen even after the activity state has been
		// saved, at the cost of losing the change if that state is later restored.
		ft.commitAllowingStateLoss();
	}
	
	private void showLoginFragment(boolean addToBackStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		LoginFragment f = new LoginFragment();
		ft.replace(R.id.login_container, f);
		// The login page is added to the back stack whatever addToBackStack says.
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	
	private void showForgotFragment(boolean addToBackStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		PhoneVerificationFragment f = new PhoneVerificationFragment();
		ft.replace(R.id.login_container, f);
		if(addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commitAllowingStateLoss();
	}
	
	private void showApplyFragment(boolean addToBackStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ApplyAccountFragment f = new ApplyAccountFragment();
		ft.replace(R.id.login_container, f);
		if(addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commitAllowingStateLoss();
	}
	
	private void showResetFragment(boolean addToBackStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ResetPasswordFragment f = new ResetPasswordFragment();
		ft.replace(R.id.login_container, f);
		if(addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void onRelatedInfoResponse(int status) {
		super.onRelatedInfoResponse(status);
		CommonUtils.saveAppVersion(this);
		dismissProgress();
		// When CommonUtils.enabledFlag is set, the activity finishes without entering home.
		if(!CommonUtils.enabledFlag) {
			enterHome();
		}
		finish();
	}
	
	/**
	 * Sends one request per child, then removes it. onChildClassesResponse calls back in for the next child,
	 * so requests run one at a time. The list is loaded and progress shown only on the first call.
	 * An empty list ends the sync at once.
	 */
	private void syncNextChild() {
		if(children == null) {
			children = getDatabase().loadAllChildren();
			showProgressMessage("");
		}
		if(children.isEmpty()) {
			CommonUtils.saveAppVersion(this);
			dismissProgress();
			if(!CommonUtils.enabledFlag) {
				enterHome();
			}
			finish();
			return;
		}
		
		CommunicationFacade.putCallback(1061, this);
		CommunicationFacade.getChildClasses(EdugateApplication.getVerify(this), children.get(0).getChild_id());
		children.remove(0);
	}
	
	@Override
	public void onChildClassesResponse(int status) {
		super.onChildClassesResponse(status);
		// Any status, success or not, moves on to the next child.
		syncNextChild();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// With exactly one entry left, back finishes the activity instead of popping that last
		// transaction.
		if(getSupportFragmentManager().getBackStackEntryCount() == 1) {
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
