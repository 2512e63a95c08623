/*
 * Lets the user pick one project name and edit the list of names, both kept in string preferences
 * under the "project_name" group. On creation the stored selection and the semicolon-joined list
 * are read into selectedName and projectNames, then the ListView and its adapter are built over
 * that same list. Row clicks, the adapter's delete button and the right title-bar button all
 * change projectNames and selectedName, and each change reaches the adapter through refreshList.
 * Only the right button writes both values back to preferences and finishes with RESULT_OK; Back
 * finishes with RESULT_CANCELED and saves nothing.
 */
package com.mirotec.client.ui.homework;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ProjectSwitchAdapter;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;

import java.util.ArrayList;

public class HomeworkProjectNameSelect extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String logTag = HomeworkProjectNameSelect.class.getSimpleName();
    /**
     * Currently selected name; an empty string means nothing is selected, and it is saved as-is.
     */
    private String selectedName = "";
    /**
     * Semicolon-joined form of projectNames, used only when reading from or writing to
     * preferences.
     */
    private String selectedNamesText = "";
    /**
     * The adapter is constructed over this list, and refreshList hands it the list again after
     * each change.
     */
    private ArrayList<String> projectNames = new ArrayList<String>();

    private ListView projectListView = null;
    private ProjectSwitchAdapter projectAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.enableImeCheck(true);

        // Order matters: onRefreshView fills projectNames from preferences before onInitData
        // builds the adapter over that list.
        onLoadData();
        onRefreshView();
        onInitData();
    }

    @Override
    public void onBackPressed() {
        this.setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onLoadData() {
        setMode(8);
        setTitleRes(R.string.project_manage);
        setRightTextRes(R.string.ok);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text still being typed is committed first, so it becomes both the selection and
                // a saved entry. Empty text and the strings "+" and "e" are rejected, because
                // onItemClick gives rows with those texts special handling.
                if(projectAdapter.isEditing()) {
                    if(projectAdapter.getEditText()!=null) {
                        String str = projectAdapter.getEditText().getText().toString();
                        if(str !=null && !str.isEmpty() && !str.equals("+") && !str.equals("e")) {
                            selectedName = str;
                            projectNames.add(str);
                        }
                    }
                    projectAdapter.stopEditing();
                }
                // Rebuilds the joined text with a separator after every entry, e.g. [A, B] becomes
                // "A;B;". String.split drops trailing empty strings, so loadProjectNames reads it
                // back as [A, B].
                selectedNamesText = "";
                for (String item : projectNames){
                    selectedNamesText += item + ";";
                }
                Logger.getInstance().debug(logTag + " setActionBarRightBtnClickListener select=" + selectedName);
                Logger.getInstance().debug(logTag + " setActionBarRightBtnClickListener list=" + selectedNamesText);
                // Both values go to the same preference group under the keys loadProjectNames
                // reads on the next start.
                CommonUtils.putStringPreference(HomeworkProjectNameSelect.this, "project_name", "project_name_secelt", selectedName );
                CommonUtils.putStringPreference(HomeworkProjectNameSelect.this, "project_name", "project_name_secelt_list", selectedNamesText );
                HomeworkProjectNameSelect.this.setResult(Activity.RESULT_OK);
                HomeworkProjectNameSelect.this.finish();
            }
        });
    }

    @Override
    public void onRefreshView() {
        loadProjectNames();
    }

    private void loadProjectNames() {
        selectedName = CommonUtils.getStringPreference(this, "project_name", "project_name_secelt", "" );
        selectedNamesText = CommonUtils.getStringPreference(this, "project_name", "project_name_secelt_list", "" );
        Logger.getInstance().debug(logTag + " loadRawDataFromPreference list=" + selectedNamesText);
        // An empty stored list means nothing was saved yet, so the default names from the string
        // resource are used and split on ";" like saved data.
        if(selectedNamesText.isEmpty()) {
            selectedNamesText = getResources().getString(R.string.default_projects);
        }
        String[] array = selectedNamesText.split(";");
        for(int i=0; i < array.length; ++i){
            Logger.getInstance().debug(logTag + " loadRawDataFromPreference list add ="+array[i] + " i=" + i);
            projectNames.add(array[i]);
        }
    }

    @Override
    public void onInitData() {
        setContentView(R.layout.activity_switch_school);

        this.projectListView = (ListView) this.findViewById(R.id.switch_school_school_list);
        this.projectListView.setDividerHeight(2);

        this.projectListView.setOnItemClickListener(this);

        refreshList("initView");
    }

    private void refreshList(String source) {
        // The first call builds the adapter with its delete handler and attaches it to the list
        // view; later calls only pass in the current list. If the list view has not been found
        // yet, the method returns and the adapter stays null.
        if(this.projectAdapter==null){
            if(this.projectListView ==null){
                return;
            }

            this.projectAdapter = new ProjectSwitchAdapter(this,projectNames,0);
            this.projectAdapter.setDeleteClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The delete button's tag carries the name of its row.
                    String text = (String)v.getTag();
                    boolean isCurrentProject = false;
                    if(text!=null && text.equals(selectedName)){
                        isCurrentProject = true;
                    }
                    if(isCurrentProject) {
                        // Move the selection to the neighbouring entry of the removed one
                        int pos = projectNames.indexOf(text);
                        projectNames.remove(text);
                        // pos is the removed entry's old index, which now holds the entry that
                        // followed it. Example: deleting selected B from [A, B, C] leaves [A, C]
                        // and pos 1 selects C; deleting selected C leaves pos 2 past the end, so B
                        // at pos 1 is chosen; deleting the only entry leaves no selection.
                        if(pos>=0 && pos<projectNames.size()) {
                            selectedName = projectNames.get(pos);
                        } else {
                            if((pos-1)>=0 && (pos-1)<projectNames.size()) {
                                selectedName = projectNames.get(pos-1);
                            } else {
                                selectedName = "";
                            }
                        }
                    } else {
                        projectNames.remove(text);
                    }
                    refreshList("onItemClick");
                }
            });
            this.projectListView.setAdapter(this.projectAdapter);
        } else {
            this.projectAdapter.setProjectNames(this.projectNames);
        }
        // Applied after every change so the adapter marks whichever name is now selected.
        this.projectAdapter.setCurrentProject(selectedName);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking the name that is already selected does nothing. "+" opens the adapter's edit
        // field, or shows a toast if it is already open; "e" gives focus to the clicked row; any
        // other name becomes the selection, and pending edit text is committed first, as the OK
        // button does.
        String project = (String) this.projectAdapter.getItem(position);
        if(!project.equals(selectedName)) {
            if (project.equals("+")) {
                if(this.projectAdapter.isEditing()) {
                    this.showToastRes(R.string.pls_add_project);
                    return;
                }
                this.projectAdapter.startEditing();
                selectedName = "";
            } else if(project.equals("e")) {
                if(view!=null){
                    view.requestFocus();
                }
                selectedName = "";
            } else {
                selectedName = project;
                if(this.projectAdapter.isEditing()) {
                    if(projectAdapter.getEditText()!=null) {
                        String str = projectAdapter.getEditText().getText().toString();
                        if(str !=null && !str.isEmpty() && !str.equals("+") && !str.equals("e")) {
                            projectNames.add(str);
                        }
                    }
                    projectAdapter.stopEditing();
                }
            }
            refreshList("onItemClick");
        }
    }
}
