/*
 * Shows the customer service menu as a list and, on a tap, hands the matching report type and
 * title to the feedback screen. Row positions map to report types through activeTypes, which
 * onLoadData sets to the simple list. The type and title are written as extras on the host
 * activity's own intent under the keys ReportFragment reads, and the activity is then asked to
 * show the feedback fragment.
 */
package com.mirotec.client.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ServiceListAdapter;
import com.mirotec.client.ui.BaseFragment;

public class ServiceListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	// complete list
	private static final int[] reportTypesFull = { 1, 2, 4, 5 };

	// simple list
	private static final int[] reportTypesSimple = { 1, 3, 4, 5 };
	/**
	 * A row's position indexes this array directly to get its report type.
	 */
	private int[] activeTypes = null;

	// View
	private ListView serviceList = null;
	private ServiceListAdapter serviceAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onLoadData();
	}

	@Override
	public void onLoadData() {
		super.onLoadData();
		// With this list, rows map to types 1, 3, 4 and 5 in that order.
		activeTypes = reportTypesSimple;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_service_list, container, false);
			onRefreshView();
		} else {
			// The kept view may still be attached to its old parent, and a view cannot be added to
			// a second parent, so it is detached first.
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
		if (rootView != null) {
			serviceList = (ListView) rootView.findViewById(R.id.service_list);

			serviceList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.customer_service_divider_height));
			serviceAdapter = new ServiceListAdapter(getActivity());
			serviceList.setAdapter(serviceAdapter);
			serviceList.setOnItemClickListener(this);
		}
	}

	private void showTitle() {
		setActivityMode(4);
		setActivityTitleRes(R.string.setting_system_sub_customer_service);
	}

	@Override
	public void onResume() {
		super.onResume();
		showTitle();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onServiceSelected(position);
	}

	private void onServiceSelected(int index) {

		// Tapping the second row gives type 3, the member report.
		int type = activeTypes[index];
		String serviceTitle = serviceAdapter.getServiceText(index);

		// for schools and members
		String reportTitle = serviceTitle;
		// School and member reports share one fixed title instead of the row text.
		switch (type) {
		case 2:
		case 3:
			reportTitle = getString(R.string.setting_customer_service_association_info);
			break;
		}

		// Send data
		Intent intent = getActivity().getIntent();
		intent.putExtra("report_type", type);
		intent.putExtra("report_title", reportTitle);
		((CustomerServiceActivity) getActivity()).showFeedbackFragment(true);
	}
}
