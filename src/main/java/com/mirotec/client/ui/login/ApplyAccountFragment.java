/*
 * Collects an account application: name, phone, school and a city-district picked from a wheel
 * dialog. onCreateView inflates the layout once, and onRefreshView binds the inputs and click
 * handlers. Tapping the district field opens the picker. The verification button validates the
 * form, copies the values into the host activity's intent and asks LoginActivity to show page 8,
 * the phone verification page. The city and district lists are built on the first picker open and
 * kept in fields for later opens.
 */
package com.mirotec.client.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.EdugateDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplyAccountFragment extends NetworkCallbackFragment implements View.OnClickListener {
	private EditText nameInput = null;
	private EditText phoneInput = null;
	private EditText schoolInput = null;
	private TextView districtView = null;
	private Button sendCodeButton = null;
	
	private ArrayList<String> cityList = null;
	private HashMap<Integer, ArrayList<String>> districtsByCity = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept when the fragment's view is recreated. When it is reused, it
		// must first be detached from its old parent, because a view that already has a parent
		// cannot be added to another container.
		if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_apply_account, container, false);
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
		// The listeners bound here are the only way into the picker and the submit path, so those
		// paths run only after these lookups.
		nameInput = (EditText) rootView.findViewById(R.id.login_apply_name);
		phoneInput = (EditText) rootView.findViewById(R.id.login_apply_phone);
		schoolInput = (EditText) rootView.findViewById(R.id.login_apply_school);
		districtView = (TextView) rootView.findViewById(R.id.login_apply_district);
		sendCodeButton = (Button) rootView.findViewById(R.id.login_apply_message_verification);
		
		districtView.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each page sets the shared activity's title and mode when it resumes, so coming back here
		// through the back stack puts this page's title back over the previous page's.
		refreshTitle();
	}
	
	private void refreshTitle() {
		BaseActivity act = getBaseActivity();
		if(act == null) {
			return;
		}
		act.setTitleRes(R.string.login_apply_account);
		act.applyMode(4);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.login_apply_district:
			showDistrictPicker();
			break;
		case R.id.login_apply_message_verification:
			submitApply();
			break;
		default:
			break;
		}
	}
	
	private void showDistrictPicker() {
		// City index i in cityList pairs with key i in districtsByCity. Only one city is loaded,
		// so both use index 0.
		if(cityList == null) {
			cityList = new ArrayList<String>();
			cityList.add(getString(R.string.city_tianjin));
		}
		
		if(districtsByCity == null) {
			districtsByCity = new HashMap<Integer, ArrayList<String>>();
			ArrayList<String> districts = new ArrayList<String>();
			String[] tianjinDistricts = getResources().getStringArray(R.array.city_tianjin_districe);
			for(String district : tianjinDistricts) {
				districts.add(district);
			}
			districtsByCity.put(0, districts);
		}
		
		EdugateDialog dialog = new EdugateDialog(getActivity(), 2);
		dialog.setFirstSelectedIndex(0);
		dialog.setFirstWheelItems(cityList);
		dialog.setSecondSelectedIndex(0);
		dialog.setSecondWheelItems(districtsByCity);
		dialog.setWheelConfirmListener(new EdugateDialog.OnWheelConfirmListener() {
			@Override
			public void onWheelConfirmed(int cityIndex, int districtIndex) {
				// Example: confirming city 0 and district 2 shows the city_tianjin string, a dash,
				// then the third entry of the district array.
				if(districtView != null) {
					String city = cityList.get(cityIndex);
					String district = districtsByCity.get(cityIndex).get(districtIndex);
					districtView.setText(city + "-" + district);
				}
			}
		});
		dialog.showIn(getActivity());
	}
	
	private boolean validateInput() {
		// The fields are null only before onRefreshView has run. The checks then go in order and
		// stop at the first failure, so one click shows at most one toast.
		if(nameInput == null || phoneInput == null || districtView == null || schoolInput == null) {
			return false;
		}
		
		if(nameInput.getText().toString().isEmpty()) {
			showToastRes(R.string.name_is_empty);
		} else if(phoneInput.getText().toString().isEmpty() ||
				!CommonUtils.isPhoneNumberValid(phoneInput.getText().toString())) {
			showToastRes(R.string.wrong_phone_style);
		} else if(schoolInput.getText().toString().isEmpty()) {
			showToastRes(R.string.school_is_empty);
		} else if(districtView.getText().toString().isEmpty()) {
			showToastRes(R.string.district_is_empty);
		} else {
			return true;
		}
		return false;
	}
	
	private void submitApply() {
		if(validateInput()) {
			// The values go onto the activity's own intent rather than a fragment argument, so
			// they are still there after showPage replaces this fragment. Nothing is written when
			// validation fails.
			Intent intent = getActivity().getIntent();
			intent.putExtra("name", nameInput.getText().toString());
			intent.putExtra("phone", phoneInput.getText().toString());
			intent.putExtra("school", schoolInput.getText().toString());
			intent.putExtra("district", districtView.getText().toString());
			intent.putExtra("action_type", 48);
			navigate(8, true);
		}
	}
	
	private void navigate(int type, boolean addToBackStack) {
		try {
			// If the host is not a LoginActivity, the cast failure is only printed and the current
			// page stays.
			LoginActivity act = (LoginActivity) getActivity();
			if(act != null) {
				act.showPage(type, addToBackStack);
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
}
