/*
 * Builds a feedback form whose optional two-level type picker, field hint and server report code
 * all depend on an integer report type read from the host activity's intent. onCreate reads the
 * intent extras first, then loads a first-level list (schools, children or functions) from the app
 * database together with each entry's second-level list, and flattens them into optionTitles and
 * optionItems keyed by first-level position. The view is inflated once and reused; onRefreshView
 * binds the widgets and picks a hint, or hides the type row for types without options. Submitting
 * validates the fields, registers this fragment as the callback for request 1040 and sends the
 * feedback.
 */
package com.mirotec.client.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mirotec.client.database.FamilyDatabase;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.FunctionsTypeData;
import com.mirotec.client.framework.object.SubFunctionsTypeData;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.family.ParentInfo;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.SchoolInfo;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.widget.EdugateDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportFragment extends NetworkCallbackFragment implements
		View.OnClickListener {

	// parameter
	private int reportType = 4;
	private String reportTitle = null;
	/**
	 * Prefilled into the type text field by onRefreshView when it is non-null and non-empty.
	 */
	private String defaultContent = null;

	// View
	private EditText contactPoint = null;
	private View typeContainer = null;
	private TextView typeText = null;
	private EditText contentInput = null;
	private CheckBox callBackCheck = null;
	private Button submitButton = null;

	// wheel picker data
	private ArrayList<SchoolInfo> schools = null;
	/**
	 * Class lists keyed by school id, filled by loadSchoolClasses and read back by id in
	 * buildSchoolOptions.
	 */
	private SparseArray<ArrayList<ClassInfo>> schoolClasses = null;

	private ArrayList<ChildInfo> children = null;
	/**
	 * Parent lists keyed by child id, filled by loadChildParents and read back in
	 * buildChildOptions.
	 */
	private SparseArray<ArrayList<ParentInfo>> childParents = null;

	private ArrayList<FunctionsTypeData> functions = null;
	/**
	 * Sub-function lists keyed by function id, filled by loadSubFunctions and read back in
	 * buildFunctionOptions.
	 */
	private SparseArray<ArrayList<SubFunctionsTypeData>> subFunctions = null;

	// multi-options data
	private ArrayList<String> optionTitles = null;
	/**
	 * Second-wheel entries keyed by first-level position, so optionItems.get(i) holds the choices
	 * under optionTitles.get(i).
	 */
	private HashMap<Integer, ArrayList<String>> optionItems = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras must be read before onLoadData, because reportType decides which lists get
		// loaded.
		onHandleIntent(getActivity().getIntent());
		onLoadData();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		reportType = intent.getIntExtra("report_type", 4);
		reportTitle = intent.getStringExtra("report_title");
		defaultContent = intent.getStringExtra("default_content");
	}

	@Override
	public void onLoadData() {
		super.onLoadData();
		// Types outside 2 to 5 load nothing and leave optionTitles null, so showTypePicker does
		// nothing for them and showTypeHint hides their type row.
		switch (reportType) {
		case 2:
			loadSchoolClasses();
			buildSchoolOptions();
			break;
		case 3:
			loadChildParents();
			buildChildOptions();
			break;
		case 4:
		case 5:
			loadSubFunctions();
			buildFunctionOptions();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept across view recreation, so it is detached from its previous
		// parent before being returned.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_report, container,
					false);
			// Widgets are bound only on first inflation; a reused rootView keeps its bindings and
			// any text already typed.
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
		if (rootView != null) {
			contactPoint = (EditText) rootView
					.findViewById(R.id.customer_service_contact_point);
			typeContainer = rootView.findViewById(R.id.report_type_container);
			typeText = (TextView) rootView.findViewById(R.id.report_type_text);
			contentInput = (EditText) rootView
					.findViewById(R.id.customer_service_report_content);
			callBackCheck = (CheckBox) rootView
					.findViewById(R.id.call_back_check);
			submitButton = (Button) rootView
					.findViewById(R.id.customer_service_action);

			typeContainer.setOnClickListener(this);
			submitButton.setOnClickListener(this);

			// A null or empty default leaves the field blank so the hint from showTypeHint shows
			// instead.
			if (defaultContent != null && !defaultContent.isEmpty()) {
				typeText.setText(defaultContent);
			}
			showTypeHint(reportType);
		}
	}

	private void showTypeHint(int type) {
		switch (type) {
		case 2:
			typeText.setHint(R.string.report_type_prompt_schools);
			break;
		case 3:
			typeText.setHint(R.string.report_type_prompt_members);
			break;
		case 4:
		case 5:
			typeText.setHint(R.string.report_type_prompt_functions);
			break;
		default:
			// Hiding the row also drops the type requirement, because validateInput checks the
			// type only while the row is visible.
			typeContainer.setVisibility(View.GONE);
			break;
		}
	}

	private void setupTitle() {
		setActivityMode(4);
		setActivityTitle(reportTitle);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so the activity shows this fragment's title again after returning
		// to it.
		setupTitle();
	}

	private void loadSchoolClasses() {
		schools = getDatabase().getSchools();
		if (schools != null) {
			if (schoolClasses == null) {
				schoolClasses = new SparseArray<ArrayList<ClassInfo>>();
			}
			for (SchoolInfo school : schools) {
				// Each class list is stored under the school id rather than the list position, so
				// the build step looks it up by id.
				int schoolId = school.getSchoolId();
				ArrayList<ClassInfo> classes = getDatabase()
						.loadClassesOfSchool(schoolId);
				schoolClasses.append(schoolId, classes);
			}
		}
	}

	private void buildSchoolOptions() {
		// Titles are added only inside the block that creates optionItems, so both are built once;
		// a second call leaves them unchanged.
		if (optionTitles == null) {
			optionTitles = new ArrayList<String>();
		}
		if (optionItems == null) {
			optionItems = new HashMap<Integer, ArrayList<String>>();

			if (schools != null) {
				for (int i = 0; i < schools.size(); i++) {
					SchoolInfo school = schools.get(i);
					optionTitles.add(school.getSchoolName());

					ArrayList<String> items = new ArrayList<String>();
					ArrayList<ClassInfo> classes = schoolClasses.get(school
							.getSchoolId());
					// The current-school entry comes first, so class k of a school sits at
					// second-wheel position k+1; a school with two classes gives three entries.
					items.add(getString(R.string.current_school));
					for (ClassInfo clazz : classes) {
						items.add(clazz.getClassName());
					}
					optionItems.put(i, items);
				}
			}
		}
	}

	private void loadChildParents() {
		children = getDatabase().loadAllChildren();
		if (children != null) {
			if (childParents == null) {
				childParents = new SparseArray<ArrayList<ParentInfo>>();
			}
			for (ChildInfo child : children) {
				int child_id = child.getChild_id();
				// getParentList is reached through FamilyDatabase, so the object from getDatabase
				// must be that type here or the cast throws ClassCastException.
				ArrayList<ParentInfo> parents = ((FamilyDatabase) getDatabase())
						.getParentList(child_id);
				childParents.append(child_id, parents);
			}
		}
	}

	private void buildChildOptions() {
		if (optionTitles == null) {
			optionTitles = new ArrayList<String>();
		}
		if (optionItems == null) {
			optionItems = new HashMap<Integer, ArrayList<String>>();

			if (children != null) {
				for (int i = 0; i < children.size(); i++) {
					ChildInfo child = children.get(i);
					optionTitles.add(child.getChild_name());

					ArrayList<String> items = new ArrayList<String>();
					ArrayList<ParentInfo> parents = childParents.get(child
							.getChild_id());
					// The "myself" entry comes first, followed by each parent's name in database
					// order.
					items.add(getString(R.string.myself));
					for (ParentInfo parent : parents) {
						items.add(parent.getParent_name());
					}
					optionItems.put(i, items);
				}
			}
		}
	}

	private void loadSubFunctions() {
		functions = getDatabase().getFunctions();
		if (functions != null) {
			if (subFunctions == null) {
				subFunctions = new SparseArray<ArrayList<SubFunctionsTypeData>>();
			}
			for (FunctionsTypeData function : functions) {
				int functionId = function.getFunction();
				ArrayList<SubFunctionsTypeData> children = getDatabase()
						.getSubFunctions(functionId);
				subFunctions.append(functionId, children);
			}
		}
	}

	private void buildFunctionOptions() {
		if (optionTitles == null) {
			optionTitles = new ArrayList<String>();
		}
		if (optionItems == null) {
			optionItems = new HashMap<Integer, ArrayList<String>>();

			if (functions != null) {
				for (int i = 0; i < functions.size(); i++) {
					FunctionsTypeData function = functions.get(i);
					optionTitles.add(function.getName());

					ArrayList<String> items = new ArrayList<String>();
					ArrayList<SubFunctionsTypeData> children = subFunctions
							.get(function.getFunction());
					// Unlike schools and children, function entries get no fixed leading item;
					// positions map straight to sub-functions.
					for (SubFunctionsTypeData child : children) {
						items.add(child.getName());
					}
					optionItems.put(i, items);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the submit button and the type row are registered with this listener in
		// onRefreshView.
		switch (v.getId()) {
		case R.id.customer_service_action:
			submitReport();
			break;

		case R.id.report_type_container:
			showTypePicker();
			break;
		}
	}

	/**
	 * Contact, content and, while the type row is shown, type must each be non-null and non-empty. The first failing field shows
	 * the toast and stops the check, and every field uses the same message.
	 */
	private boolean validateInput(String contact, String report, String type) {
		boolean valid = false;

		if (contact == null || contact.isEmpty()) {
			showToast(getString(R.string.write_your_content));
		} else if (report == null || report.isEmpty()) {
			showToast(getString(R.string.write_your_content));
		} else if (typeContainer.getVisibility() == View.VISIBLE
				&& (type == null || type.isEmpty())) {
			showToast(getString(R.string.write_your_content));
		} else {
			valid = true;
		}

		return valid;
	}

	// maps the local report type to the code sent to the server
	private int getReportTypeCode() {
		// Any type not listed falls back to code 1; types 2 and 3 both send 2, 4 sends 4 and 5
		// sends 3, so a reportType of 5 reaches the server as 3.
		int code = 1;
		switch (reportType) {
		case 2:
			code = 2;
			break;
		case 3:
			code = 2;
			break;
		case 4:
			code = 4;
			break;
		case 5:
			code = 3;
			break;
		}
		return code;
	}

	private void submitReport() {
		String contact = contactPoint.getText().toString();
		String content = contentInput.getText().toString();
		// The call-back request is sent as an int flag: 1 when checked, 0 otherwise.
		int callBack = callBackCheck.isChecked() ? 1 : 0;
		int type = getReportTypeCode();
		// The service type is whatever the field shows: the prefilled default or the "title-item"
		// text set by the picker.
		String serviceType = typeText.getText().toString();

		boolean valid = validateInput(contact, content, serviceType);
		if (valid) {
			// The callback is registered under 1040 before the request is sent, so this fragment
			// is in place before the reply can arrive.
			CommunicationFacade.putCallback(1040, this);
			CommunicationFacade.sendFeedback(userId, contact, callBack, type,
					content, serviceType);
		}
	}

	@Override
	public void onSendFeedbackResponse(int code) {
		// The response code is passed to the base class; this fragment adds no handling of its
		// own.
		super.onSendFeedbackResponse(code);
	}

	private void showTypePicker() {
		// optionTitles is null for types whose lists were never built, and then no dialog is
		// shown.
		if (optionTitles != null) {

			EdugateDialog wheelDialog = new EdugateDialog(getActivity(), 2);
			// Both wheels open on their first entry each time the picker is shown.
			wheelDialog.setFirstSelectedIndex(0);
			wheelDialog.setFirstWheelItems(optionTitles);
			wheelDialog.setSecondSelectedIndex(0);
			wheelDialog.setSecondWheelItems(optionItems);
			wheelDialog
					.setWheelConfirmListener(new EdugateDialog.OnWheelConfirmListener() {

						@Override
						public void onWheelConfirmed(
								int firstSelectedIndex, int secondSelectedIndex) {
							// Both indices map back through the same position keys; picking title
							// "A" and its item "Class 1" writes "A-Class 1" into the type field.
							String firstItem = optionTitles.get(firstSelectedIndex);
							String secondItem = optionItems
									.get(firstSelectedIndex).get(secondSelectedIndex);
							typeText.setText(firstItem + "-" + secondItem);
						}
					});
			wheelDialog.showIn(getActivity());
		}
	}
}
