/*
 * Shows the address from the web_site extra under the title extra, with back handling and an
 * optional share button. onCreate reads the extras, sets the mode and title, then loads the page
 * and sets an OK result. Both the title-bar back button and the hardware back key call handleBack,
 * with a flag telling whether the address begins with one fixed address.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.DiscoveryActivity;
import com.mirotec.client.ui.widget.AppDialog;

public class WebBrowerActivity extends DiscoveryActivity {
	
	private String title = "";
	private String webSite = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras must be read before onLoadData, which passes title to setTitle.
		onHandleIntent(getIntent());
		onLoadData();
		onRefreshView();
		onInitData();
		// -1 is the value of Activity.RESULT_OK. It is set here because a result set once
		// finishing has begun no longer reaches the caller.
		setResult(-1);
	}

	@Override
	public void onHandleIntent(Intent it) {
		super.onHandleIntent(it);
		// getExtra turns missing extras into empty strings, so title and webSite start out
		// non-null.
		title = getExtra("title");
		webSite = getExtra("web_site");
	}

	@Override
	public void onLoadData() {
		// The right_menu extra picks the mode here and also adds the share button in onInitData,
		// so both checks must read the same extra.
		if(getIntent() != null && getIntent().getBooleanExtra("right_menu", false)) {
			applyMode(16);
		} else {
			applyMode(4);
		}
		setTitle(title);
	}

	@Override
	public void onRefreshView() {
	}
	
	@Override
	public void onInitData() {

		loadAddress(webSite);
		
		setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The length check guards substring, which throws for addresses shorter than 50
				// characters; such addresses give false.
				Boolean is3Tee = webSite != null && webSite.length() >= 50 && webSite.substring(0, 50).equals("http://tutorials.portal.example/app/ios/index.html");
				handleBack(is3Tee);
			}
		});
		
		if(getIntent() != null && getIntent().getBooleanExtra("right_menu", false)) {
			setRightIconResource(R.drawable.details_share);
			setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shares the current address with a fixed title and no picture.
					AppDialog ecd = new AppDialog(WebBrowerActivity.this, 4);
					ecd.setShareUri(webSite);
					ecd.setShareTitle("分享");
					ecd.setSharePictureUrl("");
		        	ecd.showIn(WebBrowerActivity.this);
				}
			});
		}
		
	}

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		boolean b = true;
		// Key code 4 is KEYCODE_BACK; it is consumed, returning true without reaching the
		// superclass, so back always goes through handleBack.
		if (paramInt == 4) {
			Boolean is3Tee = webSite != null && webSite.length() >= 50 && webSite.substring(0, 50).equals("http://tutorials.portal.example/app/ios/index.html");
			
			handleBack(is3Tee);
		} else {
			b = super.onKeyDown(paramInt, paramKeyEvent);
		}
		return b;
	}
	
	private String getExtra(String name) {
		return (getIntent().hasExtra(name) ? getIntent().getStringExtra(name) : "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
