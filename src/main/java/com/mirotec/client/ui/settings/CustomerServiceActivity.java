/*
 * Hosts one fragment container and fills it from the action_type extra: 16, also the default,
 * shows ServiceListFragment, 32 shows ReportFragment, and any other value leaves it empty.
 * onCreate reads the intent before calling showFragment, because the choice depends on actionType.
 */
package com.mirotec.client.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.NetworkCallbackActivity;

public class CustomerServiceActivity extends NetworkCallbackActivity {
	/**
	 * 16 is the default when no extra is given.
	 */
	private int actionType = 16;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onHandleIntent(getIntent());
		onInitData();
		showFragment(actionType, false);
	}
	
	@Override
	public void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		actionType = intent.getIntExtra("action_type", 16);
	}
	
	@Override
	public void onInitData() {
		super.onInitData();
		setContentView(R.layout.activity_customer_service_container);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void showFragment(int actionType, boolean addToBackStack) {
		switch(actionType) {
		case 16:
			showChatFragment(addToBackStack);
			break;
		case 32:
			showFeedbackFragment(addToBackStack);
			break;
		}
	}
	
	public void showChatFragment(boolean addToBackStack) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.customer_service_container, new ServiceListFragment());
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		// Committing while allowing state loss does not throw after the state has been saved, but
		// the change can then be lost if the activity is restored.
		ft.commitAllowingStateLoss();
	}
	
	public void showFeedbackFragment(boolean addToBackStack) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.customer_service_container, new ReportFragment());
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commitAllowingStateLoss();
	}
}
