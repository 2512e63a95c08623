/*
 * Gives fragments shortcuts to the database, settings, toasts and the picture viewer. It forwards
 * action-bar changes to the hosting activity only when that activity is a BaseActivity, and
 * otherwise drops them. Like the activity, it listens for the target-changed broadcast from
 * onCreate to onDestroy, registered on the activity, and records a refresh request when not
 * resumed. A static refreshPending flag, shared by all instances and set through
 * setRefreshPending, decides whether the next resumed fragment shows a one-second dialog with the
 * child's logo.
 */
package com.mirotec.client.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDbQuery;
import com.mirotec.client.framework.object.SettingsInfo;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.ui.home.PictureBrowseActivity;
import com.mirotec.client.ui.object.PictureBrowseItem;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.EdugateDialog;

import java.util.ArrayList;

public class BaseFragment  extends Fragment{
		
	private EdugateDialog mDialog = null;
	/**
	 * Shared across all instances, so only the first fragment that reaches showRefreshDialog after
	 * the flag is set shows the dialog.
	 */
	private static boolean refreshPending = false;
	/**
	 * Monitor taken around the writes to refreshPending.
	 */
	private static Object lock = new Object();
	/**
	 * Per-instance request that subclasses read and clear through consumeDataRefreshRequest.
	 */
	private boolean dataRefreshRequested = false;
	
	protected View rootView = null;
	
	public void onHandleIntent(Intent intent){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.edugate.client.action.target.changed");
		// Registered on the activity rather than the fragment, so getActivity() must be non-null
		// here. The receiver is unregistered from the same activity in onDestroy.
		getActivity().registerReceiver(targetChangedReceiver, filter);
	}
	@Override
	public void onResume() {
		super.onResume();
		refreshAppData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(targetChangedReceiver);
	}
	
	public void onLoadData(){
		
	}

	public void onRefreshView(){
		
	}
	
	/**
	 * A resumed fragment shows the dialog and clears its request; a fragment that is not resumed
	 * sets the request to pick up later.
	 */
	private BroadcastReceiver targetChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.getInstance().warn("EdugateFragment TargetChangedReceiver isResumed=" + isResumed());
			String action = intent.getAction();
			if ("com.edugate.client.action.target.changed".equals(action)){
				if (isResumed()){
					showRefreshDialog();
					requestDataRefresh(false);
				}else{
					requestDataRefresh(true);
				}
			}
		}
		
	};
	
	/**
	 * Does nothing unless refreshPending is set. It clears the flag, loads the current action
	 * target's child, and shows an EdugateDialog built with 5 and that child's logo. A Handler on
	 * the calling thread dismisses it after 1000 ms.
	 */
	public void showRefreshDialog() {
		if (refreshPending) {
			synchronized (lock) {
				refreshPending = false;
			}
			FamilyDbQuery helper = getDatabase();
			ChildInfo childInfo = helper.loadChild(EdugateApplication
					.getActionTarget());
			String parentLogo = null;
			parentLogo = childInfo.getChild_logo();
			
			mDialog = new EdugateDialog(getActivity(),
					5);
			mDialog.setHeadImage(parentLogo);
			mDialog.showIn(getActivity());

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					// Cleared even when the dialog is already gone, so the next call starts from
					// null.
					mDialog = null;
				}
			}, 1000);
		}
	}
	public FamilyDbQuery getDatabase(){
		return EdugateApplication.getDatabase(getActivity());
	}
	
	public SettingsInfo getSettings() {
		return EdugateApplication.getSettingsInfo(getActivity());
	}
	
	public void refreshAppData(){
		EdugateApplication.loadSettingsInfo(getActivity());
	}
	
	public static void setRefreshPending(boolean pending) {
		synchronized (lock) {
			refreshPending = pending;
		}
	}
	
	/**
	 * Returns and clears the request in one call, so each request is reported once.
	 */
	public final boolean consumeDataRefreshRequest(){
		boolean re = dataRefreshRequested;
		dataRefreshRequested = false;
		return re;
	}
	
	public final void requestDataRefresh(boolean request){
		dataRefreshRequested = request;
	}
	
	/**
	 * Null when the fragment is detached or hosted by another activity type, which turns every
	 * setActivity method into a no-op.
	 */
	public BaseActivity getBaseActivity(){
		FragmentActivity activity = getActivity();
		return activity instanceof BaseActivity ? (BaseActivity) activity : null;
	}
	
	
	/**
	 * Calls applyMode directly, so the activity's stored titleMode stays unchanged.
	 */
	public void setActivityMode(int mode){
		BaseActivity activity = getBaseActivity();
		if (activity != null)
			activity.applyMode(mode);
	}
	
	public void setActivityTitleRes(int textResId){
		BaseActivity activity = getBaseActivity();
		if (activity != null)
			activity.setTitleRes(textResId);
	}
	
	public void setActivityTitle(String title){
		BaseActivity activity = getBaseActivity();
		if (activity != null)
			activity.setTitle(title);
	}
	
	public void setActivityRightEnabled(boolean enabled){
		BaseActivity activity = getBaseActivity();
		if (activity != null)
			activity.setRightEnabled(enabled);
	}
	
	public void setActivityRightClickListener(View.OnClickListener listener){
		BaseActivity activity = getBaseActivity();
		if (activity != null)
			activity.setRightClickListener(listener);
	}
	
	public void setActivityRightTextRes(int textResId){
		BaseActivity activity = getBaseActivity();
		if (activity != null)
			activity.setRightTextRes(textResId);
	}

	public void setActivityRightText(String text){
		BaseActivity activity = getBaseActivity();
		if (activity != null)
			activity.setRightTextContent(text);
	}
	
	public void setActivityTabs(int leftTextResId, int rightTextResId, BaseActivity.TabListener listener, int selectedTabIndex){
		BaseActivity activity = getBaseActivity();
		if (activity != null)
			activity.setTabs(leftTextResId, rightTextResId, listener, selectedTabIndex);
	}
	
	// The names other fragment versions use for members of this class.
	public void setTabText(int tab, String text){
		setActivityTabText(tab, text);
	}

	public void showLoading(){
		showActivityLoading();
	}

	public void hideLoading(){
		hideActivityLoading();
	}

	public FamilyDbQuery getDbHelper(){
		return getDatabase();
	}

	public void setActivityTabText(int tab, String text){
		BaseActivity activity = getBaseActivity();
		if (activity != null)
			activity.setTabText(tab, text);
	}
	
	public void setActivityAlertVisibility(int tab, int visibility){
		BaseActivity activity = getBaseActivity();
		if (activity != null)
			activity.setAlertVisibility(tab, visibility);
	}
	
	public void showToastRes(int resId){
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}
	
	public void showToast(String message){
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Same one-item, non-editable viewer launch as in the activity, started from the fragment.
	 */
	public void openPictureBrowse(String url){
		ArrayList<PictureBrowseItem> list = new ArrayList<PictureBrowseItem>();
		list.add(new PictureBrowseItem(url));
		Intent intent = new Intent(getActivity(), PictureBrowseActivity.class);
		intent.putParcelableArrayListExtra("picture_browse_list", list);
		intent.putExtra("picture_can_edit", 0);
		startActivity(intent);
	}
	
	public void showActivityLoading(){
		BaseActivity activity = getBaseActivity();
		if (activity != null)
			activity.showLoadingBar();
	}

	public void hideActivityLoading(){
		BaseActivity activity = getBaseActivity();
		if (activity != null)
			activity.hideLoadingBar();
	}
	
	public void setActivityTouchInterceptor(BaseActivity.TouchInterceptor interceptor){
		BaseActivity activity = getBaseActivity();
		if (activity != null)
			activity.setTouchInterceptor(interceptor);
	}
	
	/**
	 * Empty hook; nothing in this class calls it.
	 */
	public void onInitData(){
		
	}
}
