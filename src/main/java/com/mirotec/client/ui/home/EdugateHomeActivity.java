package com.mirotec.client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.immanager.ConversationInfo;
import com.mirotec.client.framework.im.immanager.MessageLoader;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.home.applicationbox.ApplicationBoxFragment;
import com.mirotec.client.ui.im.MessageFragment;
import com.mirotec.client.ui.widget.HomeTabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen after login: message centre, app box and discovery tabs below the child-switch
 * title bar, with unread badges. Extra default_home_tab picks the first tab (0 = messages).
 */
public class EdugateHomeActivity extends BaseActivity {

	public static interface RefreshListener {
		public void onRefresh();
	}

	private HomeTabHost tabHost = null;
	private TextView messageBadge = null;
	private RefreshListener refreshListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loading the ids also sets the child count that title mode 2 reads. With no selected
		// child the first stored child becomes the target, as in the older HomeContainerActivity.
		ArrayList<Integer> ids = getDatabase().loadChildIds(null);
		if (EdugateApplication.getActionTargetValue() == 0 && !ids.isEmpty()) {
			EdugateApplication.setActionTargetValue(this, ids.get(0));
		}
		setMode(2);
		setContentView(R.layout.activity_edugate_home);
		setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EdugateHomeActivity.this, MeActivity.class));
			}
		});

		tabHost = (HomeTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.home_tab_content);
		messageBadge = addTab("message", R.string.home_tab_message, MessageFragment.class);
		addTab(getString(R.string.home_tab_appbox_tag), R.string.home_tab_appbox, ApplicationBoxFragment.class);
		addTab(getString(R.string.home_tab_discovery_tag), R.string.home_tab_discovery, DiscoveryFragment.class);
		tabHost.setCurrentTab(getIntent().getIntExtra("default_home_tab", 0));
	}

	private TextView addTab(String tag, int labelRes, Class<?> fragment) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.home_tab_item, null);
		((TextView) indicator.findViewById(R.id.tab_item_text)).setText(labelRes);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator), fragment, null);
		return (TextView) indicator.findViewById(R.id.tab_item_newmessage);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		tabHost.setCurrentTab(intent.getIntExtra("default_home_tab", tabHost.getCurrentTab()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateAlerts();
	}

	/**
	 * Unread counts of both message-centre lists: the action bar tab alerts and the number on the
	 * message tab.
	 */
	public void updateUnreadBadges(List<MessageLoader> conversations, List<ConversationInfo> notifications) {
		int chats = countUnread(conversations);
		int notices = countUnread(notifications);
		setAlertVisibility(0, notices > 0 ? View.VISIBLE : View.INVISIBLE);
		setAlertVisibility(1, chats > 0 ? View.VISIBLE : View.INVISIBLE);
		messageBadge.setText(String.valueOf(chats + notices));
		messageBadge.setVisibility(chats + notices > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	private int countUnread(List<? extends ConversationInfo> list) {
		int count = 0;
		if (list != null) {
			for (ConversationInfo info : list) {
				count += info.getUnread();
			}
		}
		return count;
	}

	/**
	 * The alert data changed: the app box and discovery marks are read again and the app box is
	 * told to refresh its badges.
	 */
	public void updateAlerts() {
		tabHost.updateAlerts(getDatabase());
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * New message: pick a class contact to chat with.
	 */
	public void openClassContacts() {
		Intent intent = new Intent(this, ContactsActivity.class);
		intent.putExtra("contacts_type", 1);
		startActivity(intent);
	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setTabWidgetVisible(boolean visible) {
		tabHost.getTabWidget().setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
