/*
 * Shows the function-instructions page by loading the user's intro URL in the inherited
 * DiscoveryActivity view. The title comes from the discovery_sub_view_title extra when present, or
 * from a string resource otherwise. onHandleIntent runs before onLoadData so the custom title is
 * set before the title is chosen, and both run before super.onCreate.
 */
package com.mirotec.client.ui.settings;

import android.content.Intent;
import android.os.Bundle;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.ui.DiscoveryActivity;

public class FunctionInstructionsActivity extends DiscoveryActivity {
	private UserInfo userInfo = null;
	private String customTitle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onHandleIntent(getIntent());
		onLoadData();
		super.onCreate(savedInstanceState);
		userInfo = EdugateApplication.getUserInfo(this);
		loadAddress(userInfo.getIntro_url());
		onInitData();
	}
	
	@Override
	public void onLoadData() {
		setMode(4);
		if (customTitle != null) {
			setTitle(customTitle);
		} else {
			setTitleRes(R.string.setting_system_sub_functions);
		}
	}
	
	@Override
	public void onInitData() {
		
	}
	
	@Override
	public void onHandleIntent(Intent intent) {
		if (intent != null) {
			customTitle = intent.getStringExtra("discovery_sub_view_title");
		}
	}
}
