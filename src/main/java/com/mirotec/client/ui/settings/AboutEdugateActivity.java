/*
 * Shows the About screen with a tappable website link, the app's version name and an upgrade-check
 * button. Mode and title are set before the base onCreate runs, and the layout is inflated after
 * it. A button tap registers this activity for callback id 1041 and then sends an upgrade-info
 * request through CommunicationFacade. A tap on the website text opens it in a browser.
 */
package com.mirotec.client.ui.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.ui.NetworkCallbackActivity;

public class AboutEdugateActivity extends NetworkCallbackActivity implements View.OnClickListener {

	private Button           checkUpgradeButton = null;
	private TextView         websiteView        = null;
	private TextView         versionView        = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onLoadData();
		super.onCreate(savedInstanceState);
		onInitData();
	}

	@Override
	public void onLoadData() {
		setMode(4);
		setTitleRes(R.string.about_edugate);
	}

	@Override
	public void onInitData() {
		setContentView(R.layout.activity_about_edugate);
		
		checkUpgradeButton = (Button)findViewById(R.id.about_edugate_check_for_upgrade);
		checkUpgradeButton.setOnClickListener(this);
		
		websiteView = (TextView)findViewById(R.id.about_edugate_website);
		// Html.fromHtml turns the markup into styled text, so getText().toString() in openWebsite
		// returns the bare text without the underline tags.
		websiteView.setText(Html.fromHtml("<u>SCHOOLSITE.EXAMPLE</u>"));
		websiteView.setOnClickListener(this);
		
		versionView = (TextView)findViewById(R.id.app_version);
		String appVersion = "";
		try {
			appVersion = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			// A null version name shows as an empty string. Otherwise only the text before the
			// last "(" is kept, so "2.3.1(45)" becomes "2.3.1". A missing package leaves the empty
			// default.
			if (appVersion == null)
				appVersion = "";
			else
				appVersion = appVersion.substring(0, appVersion.lastIndexOf("("));
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionView.setText(getString(R.string.edugate_version, appVersion));
	}


	private void checkForUpgrade() {
		// The callback is registered before the request is sent.
		CommunicationFacade.putCallback(1041, this);
		CommunicationFacade.requestUpgradeInfo(EdugateApplication.getVerify(this));
	}
	
	@Override
	public void onLatestVersionResponse(int version) {
		// Nothing is added beyond the base handling.
		super.onLatestVersionResponse(version);
	}
	
	private void openWebsite() {
		// The URL is built from the displayed text, so changing the label also changes the address
		// that is opened.
		Uri uri = Uri.parse("http://www." + websiteView.getText().toString());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.about_edugate_check_for_upgrade) {
			checkForUpgrade();
		}
		else if (v.getId() == R.id.about_edugate_website) {
			openWebsite();
		}
	}
}
