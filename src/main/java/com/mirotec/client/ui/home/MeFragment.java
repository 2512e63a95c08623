/*
 * Shows the user's own page: a header with photo, name, gender icon and account number read from
 * the local database, and a list of four menu entries. The static block builds those entries once
 * from the parallel arrays iconRes, titleRes and actionCodes. A tap on an entry takes its position
 * into currentActionCodes to pick the activity to start. The child archive screen is opened for
 * result 272, and the picture_uri it returns is passed to BaseActivity.setChildPhoto.
 */
package com.mirotec.client.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ListTypeOneAdapter;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.BaseFragment;
import com.mirotec.client.ui.object.ListTypeOneItem;
import com.mirotec.client.ui.settings.AboutEdugateActivity;
import com.mirotec.client.ui.settings.ChildArchiveActivity;
import com.mirotec.client.ui.settings.CustomerServiceActivity;
import com.mirotec.client.ui.settings.MySchoolActivity;
import com.mirotec.client.ui.settings.PersonalSettingsActivity;
import com.mirotec.client.ui.settings.UserAccountActvitity;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private LinearLayout headerContainer = null;
	private ListView infoList = null;
	private ListTypeOneAdapter adapter = null;
	private NetworkImageView userHeader = null;
	private TextView userNameView = null;
	private ImageView genderView = null;
	private TextView accountNumberView = null;

	/**
	 * Set by onLoadData; must line up index for index with mainItems, since a clicked position
	 * indexes it directly.
	 */
	private int[] currentActionCodes = null;
	/**
	 * Static, so every instance shares the one list built when the class is loaded.
	 */
	private static List<ListTypeOneItem> mainItems = null;

	/**
	 * These arrays pair the same way as the ones below, with code 0 in the first slot, which
	 * onItemClick maps to MySchoolActivity.
	 */
	private static final int[] legacyActionCodes = { 0,
		3, 4, 5 };
	private static final int[] legacyIconRes = { R.drawable.icon_child_archive,
			R.drawable.icon_system_settings, R.drawable.icon_about_edugate,
			R.drawable.icon_customer_service };
	private static final int[] legacyTitleRes = { R.string.me_my_school,
			R.string.me_settings, R.string.me_about_edugate,
			R.string.me_customer_service };

	/**
	 * Codes handled by onItemClick: 1 child archive, 3 settings, 4 about, 5 customer service;
	 * entry i uses iconRes[i], titleRes[i] and actionCodes[i], so the three arrays must keep the
	 * same length and order.
	 */
	private static final int[] actionCodes = { 
		1, 3, 4, 5};
	private static final int[] iconRes = { R.drawable.icon_child_archive,
			R.drawable.icon_system_settings, R.drawable.icon_about_edugate,
			R.drawable.icon_customer_service };
	private static final int[] titleRes = { R.string.me_children_archive,
			R.string.me_settings, R.string.me_about_edugate,
			R.string.me_customer_service };

	static {
		mainItems = new ArrayList<ListTypeOneItem>();
		for (int i = 0; i < iconRes.length; i++) {
			ListTypeOneItem item = new ListTypeOneItem();
			item.setIcon(iconRes[i]);
			item.setText(titleRes[i]);
			item.setAlert(false);
			item.setMore(false);
			// Only the entry with code 4 draws a divider.
			if (actionCodes[i] == 4) {
				item.setHasDivider(true);
			} else {
				item.setHasDivider(false);
			}
			mainItems.add(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called in onCreate so currentActionCodes is set before any click can arrive.
		onLoadData();
	}

	@Override
	public void onLoadData() {
		super.onLoadData();

		currentActionCodes = actionCodes;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused; on reuse it is detached from its old parent before
		// being returned.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_me, container, false);
			onRefreshView();
		} else {
			ViewGroup p = (ViewGroup) rootView.getParent();
			if (p != null) {
				p.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onRefreshView() {
		super.onRefreshView();

		infoList = (ListView) rootView.findViewById(R.id.me_info_list);
		infoList.setOnItemClickListener(this);
		infoList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_height));

		headerContainer = (LinearLayout) rootView
				.findViewById(R.id.me_user_header_container);
		headerContainer.setOnClickListener(this);

		userHeader = (NetworkImageView) rootView
				.findViewById(R.id.me_user_header);
		userNameView = (TextView) rootView.findViewById(R.id.me_user_name);
		genderView = (ImageView) rootView.findViewById(R.id.me_user_gender);
		accountNumberView = (TextView) rootView
				.findViewById(R.id.me_user_edugate_number);
	}

	private void setupAdapter() {
		// The adapter is created and attached on the first resume only; later resumes keep it.
		if (adapter == null) {
			adapter = new ListTypeOneAdapter(getActivity(), mainItems);
			infoList.setAdapter(adapter);
		}
	}

	private void bindUserInfo() {
		UserInfo userInfo = getDatabase().loadUserInfo();
		// A null user leaves the header as it was; sex 0 shows the male icon, 1 the female icon,
		// and any other value leaves the icon unchanged.
		if (userInfo != null) {
			userHeader.setImagePath(userInfo.getUserPhoto());
			userNameView.setText(userInfo.getUserName());
			switch (userInfo.getUserSex()) {
			case 0:
				genderView.setImageResource(R.drawable.icon_male);
				break;
			case 1:
				genderView.setImageResource(R.drawable.icon_female);
				break;
			}
			// Account line is the edugate_account text followed by the user id.
			accountNumberView.setText(getString(R.string.edugate_account)
					+ userInfo.getUserId());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// User info is reread from the database on each resume, so changes saved by other screens
		// appear when this one returns.
		bindUserInfo();
		setupAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Intent intent = new Intent();
		switch (currentActionCodes[position]) {
		case 1:
			intent.setClass(getActivity(), ChildArchiveActivity.class);
			// Request code 272 is the one onActivityResult checks for the child photo.
			startActivityForResult(intent, 272);
			break;
		case 3:
			intent.setClass(getActivity(), PersonalSettingsActivity.class);
			startActivity(intent);
			break;
		case 4:
			intent.setClass(getActivity(), AboutEdugateActivity.class);
			startActivity(intent);
			break;
		case 5:
			intent.setClass(getActivity(), CustomerServiceActivity.class);
			startActivity(intent);
			break;
		case 0:
			intent.setClass(getActivity(), MySchoolActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 272) {
			if (resultCode == Activity.RESULT_OK) {
				// The photo is passed on only for an OK result with data and when the host is a
				// BaseActivity.
				if (getActivity() != null && data != null) {
					if (getActivity() instanceof BaseActivity) {
						((BaseActivity) getActivity()).setChildPhoto(data
								.getStringExtra("picture_uri"));
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_user_header_container:
			Intent intent = new Intent();
			intent.setClass(getActivity(), UserAccountActvitity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
