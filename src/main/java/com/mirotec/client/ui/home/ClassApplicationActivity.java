/*
 * Shows a grid of the apps available to one class and opens the one tapped. onCreate reads the
 * class id and sets the title. It then loads the class from the local database and requests its
 * app list, and only after that inflates the layout and finds the grid. When the list arrives,
 * onAppListLoaded turns each AppData into a grid item and redraws the grid. A tap maps the shown
 * name to a code through appCodeMap and opens either the handbook screen or a web page.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.AppListLoader;
import com.mirotec.client.framework.adapter.ApplicationBoxAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.AppData;
import com.mirotec.client.framework.object.AppListData;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.object.ApplicationBoxGridViewItem;
import com.mirotec.client.ui.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//班级应用，应用盒子
public class ClassApplicationActivity extends NetworkCallbackActivity implements AdapterView.OnItemClickListener {

    private int classId;//班级id
    private GridView gridView;//应用图标gridview
    private AppListLoader listLoader = null;
    private ApplicationBoxAdapter gridAdapter = null;
    private List<ApplicationBoxGridViewItem> gridItems = new ArrayList<>();//gridview中的item列表
    private List<AppData> appDataList;//app列表数据
    /**
     * Parallel to appNameIds: the code at each index belongs to the name string at the same index,
     * e.g. index 1 pairs 16 with app_home_book.
     */
    private static final int[] appCodes = {18, 16, 17};//可打开的应用的id
    private static final int[] appNameIds = {R.string.app_school_home_page, R.string.app_home_book, R.string.app_cook_book};
    /**
     * Keyed by the localized app name, so a tap matches on the displayed name text; filled in
     * onRefreshView.
     */
    private Map<String, Integer> appCodeMap = new HashMap<>();
    private ClassInfo classInfo = null;//班级信息类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onRefreshView reads the classId set by onHandleIntent. gridView is only found in
        // onInitData, so showApplications must not run before onInitData.
        onHandleIntent(getIntent());
        onLoadData();
        onRefreshView();
        onInitData();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // -1 when the extra is missing; that value then goes to the database lookup and the
        // request as is.
        classId = intent.getIntExtra("class_id", -1);
    }

    @Override
    public void onLoadData() {
        setMode(4);
        setTitleRes(R.string.class_appilcation);
    }

    @Override
    public void onRefreshView() {
        for (int i = 0; i < appNameIds.length; i++) {
            appCodeMap.put(getString(appNameIds[i]), appCodes[i]);
        }
        // Registered before the request below is sent.
        CommunicationFacade.putCallback(1022, this);
        // 根据班级id获取班级信息
        classInfo = getDatabase().loadClassById(classId);
        // 请求班级的应用列表
        CommunicationFacade.requestClassApps(userId, classInfo.getClassSchoolId(), classId, EdugateApplication.getActionTargetValue());
    }

    @Override
    public void onInitData() {
        setContentView(R.layout.activity_class_application);
        gridView = (GridView) findViewById(R.id.class_app_grid_list);
        gridView.setOnItemClickListener(this);
    }

    /**
     * The first call builds the adapter on gridView, so it must run after onInitData; later calls
     * hand the adapter the current gridItems.
     */
    private void showApplications() {
        if (gridAdapter == null) {
            gridAdapter = new ApplicationBoxAdapter(this, gridView, gridItems);
            gridView.setAdapter(gridAdapter);
        } else {
            gridAdapter.setApplications(gridItems);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so the grid exists here, though it may stay empty until the
        // app list arrives.
        showApplications();
    }

    private void refreshApplications() {
        showApplications();
    }

    @Override
    public void onAppListLoaded(int result, AppListData data) {
        super.onAppListLoaded(result, data);
        // Only result 0 fills the grid; any other result leaves it as it was.
        if (result == 0) {
            appDataList = (ArrayList<AppData>) data.getList();
            for (AppData item : appDataList) {
                ApplicationBoxGridViewItem appItem = new ApplicationBoxGridViewItem();
                appItem.setName(item.getName());
                appItem.setIcon(item.getIcon());
                // Items are appended in list order, so on the first load grid position i shows the
                // app at appDataList index i.
                gridItems.add(appItem);
            }
            refreshApplications();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only positions within the loaded app list can open anything, and only if the
        // name is in appCodeMap.
        if (position < appDataList.size()) {
            // Looks up the name shown at this position; a name that is not one of the three
            // strings gives null and the tap is ignored.
            if (appCodeMap.get(gridAdapter.getApplicationAt(position).getName()) != null) {
                //获取应用的id，在跳转到应用的时候要用到
                openApplication(appCodeMap.get(gridAdapter.getApplicationAt(position).getName()), position);
            }
        }
    }

    //打开应用
    private void openApplication(int appCode, int position) {
        Intent intent = new Intent();
        AppData appData = appDataList.get(position);
        // 16 starts GrowHandBookActivity with the class id; 17 and 18 both open the app's url as a
        // web page titled with its name. appCodeMap holds only these three codes.
        switch (appCode) {
            case 16:
                intent.setClass(ClassApplicationActivity.this, GrowHandBookActivity.class);
                intent.putExtra("class_id", classId);
                startActivity(intent);
                break;
            case 17:
                CommonUtils.openWebPage(this, appData.getName(), appData.getUrl());
                break;
            case 18:
                CommonUtils.openWebPage(this, appData.getName(), appData.getUrl());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
