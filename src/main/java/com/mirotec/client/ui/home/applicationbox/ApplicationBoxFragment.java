/*
 * Shows the home screen's app box for the current action target: apps read from the local database
 * are split into a banner carousel and a grid, and each grid cell carries an alert badge computed
 * from stored notification counts. Data flows from the database into applicationBoxInfos, then
 * into gridItems and headImageItems, then into adapters that are created once and refilled later.
 * A network request for the full app list refreshes the database and, on success, repeats that
 * path. Grid taps either open a screen directly or first open a contacts picker, whose result
 * onActivityResult matches by request code to open the per-class screen.
 */
package com.mirotec.client.ui.home.applicationbox;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ApplicationBoxAdapter;
import com.mirotec.client.framework.adapter.BannerPagerAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.ApplicationBoxInfo;
import com.mirotec.client.framework.object.Badge;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.account.AccountActivity;
import com.mirotec.client.ui.attendance.AttendanceDetailsActivity;
import com.mirotec.client.ui.evaluation.ui.EvaluationActivity;
import com.mirotec.client.ui.handbook.HandbookTeacher;
import com.mirotec.client.ui.home.ContactsActivity;
import com.mirotec.client.ui.home.EdugateHomeActivity;
import com.mirotec.client.ui.home.GrowHandBookActivity;
import com.mirotec.client.ui.home.HubActivity;
import com.mirotec.client.ui.home.HubGalleryActivity;
import com.mirotec.client.ui.homework.HomeworkAndNotifyActivity;
import com.mirotec.client.ui.object.ApplicationBoxGridViewItem;
import com.mirotec.client.ui.object.NotificationAlertData;
import com.mirotec.client.ui.util.AnalyticsReporter;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.util.SafeHandler;
import com.mirotec.client.ui.widget.NoScrollGridView;
import com.quanenix.jude.rollviewpager.RollPagerView;
import com.quanenix.jude.rollviewpager.hintview.ColorPointHintView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own grid click listener, dialog dismiss listener and the home activity's refresh
 * listener; the activity link is held only between onResume and onPause.
 */
public class ApplicationBoxFragment extends NetworkCallbackFragment implements DialogInterface.OnDismissListener, AdapterView.OnItemClickListener, EdugateHomeActivity.RefreshListener {
    /**
     * Set when the app-list request is sent and cleared in onAppListAllResponse whatever its
     * status, so overlapping calls to loadDataFromNetwork send at most one request at a time.
     */
    private boolean isRequesting;

    /**
     * Raw app rows from the database for the action target; replaced on each loadDataFromDB and
     * then split by loadAdapterFromData.
     */
    private List<ApplicationBoxInfo> applicationBoxInfos = null;
    private RollPagerView headImageLoopView = null;
    private BannerPagerAdapter headImageAdapter = null;
    /**
     * Same list instance for the fragment's lifetime; loadAdapterFromData clears and refills it in
     * place, so the banner adapter and this field always refer to one list.
     */
    private List<ApplicationBoxGridViewItem> headImageItems = new ArrayList<>();
    private NoScrollGridView applicationBoxGridView = null;
    private ApplicationBoxAdapter applicationBoxAdapter = null;
    /**
     * Like headImageItems, refilled in place; onItemClick and the 281 result index into it by grid
     * position.
     */
    private List<ApplicationBoxGridViewItem> gridItems = new ArrayList<>();

    /**
     * Used only to post nextClassRunnable and to cancel it on dismiss; both steps are skipped
     * while this is null.
     */
    private SafeHandler handler = null;

    /**
     * Gate for the class-by-class chain in openNextClass: a step runs only while this is true, and
     * onPause, onDismiss and refreshAppData clear it.
     */
    private boolean waitingForClassInfo = false;
    /**
     * Queue of classes consumed from the front by openNextClass; hasClassList replaces it with a
     * fresh list from the database.
     */
    private ArrayList<ClassInfo> classList = null;

    /**
     * Grid position of the id-26 app tapped last, kept until its picker returns with request code
     * 281; -1 means none pending.
     */
    private int pendingAppIndex = -1;

    /**
     * Wrapped in one Runnable instance so onDismiss can remove exactly the posted step through
     * removeCallbacks.
     */
    private Runnable nextClassRunnable = new Runnable() {
        @Override
        public void run() {
            openNextClass();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads data before any view exists, so the item lists are ready when onCreateView builds
        // the adapters.
        onInitData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation; a reused view is detached from its
        // old parent first, because Android refuses to add a view that still has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_application_box, container, false);
            onRefreshView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            Logger.getInstance().warn("ApplicationBoxFragment onCreateView mView!=null");
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerActivityCallback();
        // Reloads everything from the database only when consumeDataRefreshRequest reports a
        // pending request; the grid badges are recomputed on every resume regardless.
        if (consumeDataRefreshRequest()) refreshAppData();
        refreshApplicationBoxGridViewAdapter("onResume");
        // Runs on every resume; when onRefreshView has just sent the same request, isRequesting
        // makes this call a no-op.
        loadDataFromNetwork();
        Logger.getInstance().warn("ApplicationBoxFragment onResume loadDataFromNetwork");
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterActivityCallback();
        // Ends any class-info chain in progress so a late response cannot open a screen after the
        // user has left.
        waitingForClassInfo = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Removes a step already queued on the handler as well as clearing the gate, so dismissing
        // the dialog stops the chain at once.
        if (handler != null) handler.removeCallbacks(nextClassRunnable);
        waitingForClassInfo = false;
    }

    @Override
    public void onInitData() {
        loadDataFromDB("initData");
        loadAdapterFromData("initData");
    }

    @Override
    public void onRefreshView() {
        // Views are looked up from rootView and adapters need an Activity context, so nothing is
        // built without both.
        if ((rootView == null) || (getActivity() == null)) {
            Logger.getInstance().error("ApplicationBoxFragment initView mView=" + rootView + " getActivity()=" + getActivity());
            return;
        }

        headImageLoopView = (RollPagerView) rootView.findViewById(R.id.appbox_roll_paperview);
        // Sets the page indicator dots under the banner, using two opaque colors.
        headImageLoopView.setHintView(new ColorPointHintView(getActivity(), 0xFFFFFFFF, 0xFF999999));

        refreshHeadImageLoopViewAdapter("initView");

        applicationBoxGridView = (NoScrollGridView) rootView.findViewById(R.id.appbox_noscroll_gridview);
        applicationBoxGridView.setOnItemClickListener(this);
        refreshApplicationBoxGridViewAdapter("initView");

        // Asks the server only when the database gave no apps; otherwise the cached list is shown
        // and onResume still triggers a refresh.
        if (applicationBoxInfos == null || applicationBoxInfos.isEmpty()) {
            loadDataFromNetwork();
        }
    }

    private void loadDataFromDB(String reason) {
        // Reads the rows for the current action target, so switching the target changes which apps
        // appear.
        applicationBoxInfos = getDatabase().getApplicationBoxList(EdugateApplication.getActionTarget());
        Logger.getInstance().debug("ApplicationBoxFragment loadDataFromDB mApplicationBoxInfoList=" + applicationBoxInfos + " size="
                + applicationBoxInfos.size() + " reason=" + reason);
    }

    private void loadAdapterFromData(String reason) {
        // Leaves the previous lists untouched when the database gave nothing, so the screen keeps
        // showing the last apps rather than going blank.
        if (applicationBoxInfos == null || applicationBoxInfos.isEmpty()) {
            Logger.getInstance().warn("ApplicationBoxFragment loadAdapterFromData mApplicationBoxInfoList is null, reason=" + reason);
            return;
        }

        gridItems.clear();
        headImageItems.clear();
        // Apps with a positive id go to the grid, the rest to the banner
        for (ApplicationBoxInfo appInfo : applicationBoxInfos) {
            ApplicationBoxGridViewItem gridItem = new ApplicationBoxGridViewItem();
            int appId = appInfo.getAppId();
            gridItem.setId(appId);
            gridItem.setName(appInfo.getAppName());
            gridItem.setIcon(appInfo.getAppIcon());
            gridItem.setUri(appInfo.getAppUrl());
            // Badges start off here; refreshApplicationBoxGridViewAdapter decides them later from
            // the alert data.
            gridItem.setAlert(false);
            if (appId > 0) gridItems.add(gridItem);
            else headImageItems.add(gridItem);
        }

        Logger.getInstance().warn("ApplicationBoxFragment loadAdapterFromData mApplicationBoxGridViewItemList="
                + gridItems + ", reason=" + reason);
        Logger.getInstance().warn("ApplicationBoxFragment loadAdapterFromData mHeadImageLoopViewItemList="
                + headImageItems + ", reason=" + reason);
    }

    private void loadDataFromNetwork() {
        if (!isRequesting){
            isRequesting = true;
            // Registers this fragment for response type 1057 before sending, so the reply reaches
            // onAppListAllResponse.
            CommunicationFacade.putCallback(1057, this);
            CommunicationFacade.requestAppListAll(userId, EdugateApplication.getActionTarget());
        }

    }

    @Override
    public void onAppListAllResponse(int statusType) {
        // Cleared before the status check so a failed request does not block the next attempt from
        // onResume or refreshAppData.
        isRequesting = false;
        Logger.getInstance().info("ApplicationBoxFragment getApplicationBoxListResponse statusType=" + statusType);
        // A non-zero status leaves the data and views as they were; status 0 means the database
        // now holds the new list, which is read back below.
        if (statusType != 0)
            return;
        loadDataFromDB("network");
        loadAdapterFromData("network");
        refreshHeadImageLoopViewAdapter("network");
        refreshApplicationBoxGridViewAdapter("network");
    }

    /**
     * Both refresh methods synchronize on the fragment; the first call that finds the loop view
     * creates and attaches the adapter, and later calls only hand it the list.
     */
    private synchronized void refreshHeadImageLoopViewAdapter(String reason) {
        if (headImageItems == null) {
            Logger.getInstance().error("ApplicationBoxFragment refreshHeadImageLoopViewAdapter mHeadImageLoopViewItemList==null, reason=" + reason);
        } else if (headImageAdapter == null) {
            if (headImageLoopView == null) {
                Logger.getInstance().error("ApplicationBoxFragment refreshHeadImageLoopViewAdapter mHeadImageLoopView==null, reason=" + reason);
            } else {
                headImageAdapter = new BannerPagerAdapter(getActivity(), headImageLoopView, headImageItems);
                headImageLoopView.setAdapter(headImageAdapter);
            }
        } else {
            headImageAdapter.setBanners(headImageItems);
        }
    }

    /**
     * Recomputes every grid badge from the stored alert data and then pushes the list to the grid
     * adapter, creating the adapter on the first call that has a grid view.
     */
    private synchronized void refreshApplicationBoxGridViewAdapter(String reason) {
        if (gridItems == null) {
            Logger.getInstance().error("ApplicationBoxFragment refreshApplicationBoxGridViewAdapter mApplicationBoxGridViewItemList==null");
            return;
        }

        NotificationAlertData alerts = getDatabase().loadNotificationAlert();
        Set<Integer> target;
        for (ApplicationBoxGridViewItem gridItem : gridItems) {
            // Holds only the current action target; the per-app checks below test whether that key
            // has a positive count.
            target = new HashSet<>();
            target.add(EdugateApplication.getActionTarget());
            // Every item is reset first, so an alert that has been cleared in the database removes
            // the badge on the next refresh.
            gridItem.setAlert(false);
            if (gridItem.getId() == 12) {  //课堂空间
                // Unlike the other apps, id 12 is checked against all classes of the child: any
                // class with a class-zone entry, or with a positive class-zone feed count, lights
                // the badge.
                Set<Integer> allClass = getDatabase().getClassIdSetOfChild(EdugateApplication.getActionTarget());
                if (CommonUtils.hasAnyEntry(alerts.getClassZoneArray(), allClass)) {
                    gridItem.setAlert(true);
                    continue;
                }
                if (CommonUtils.hasAnyPositive(alerts.getClassZoneFeedArray(), allClass)) {
                    gridItem.setAlert(true);
                    continue;
                }
            }
            else if(gridItem.getId() == 21){ //请假
                if (CommonUtils.hasAnyPositive(alerts.getNleaveArray(), target)) {
                    gridItem.setAlert(true);
                    continue;
                }
            }
            else if(gridItem.getId() == 3){ //成长记录
                // Needs both the helper's positive check on the action target and a direct lookup
                // of that key being above zero.
                if (CommonUtils.hasAnyPositive(alerts.getHomeBookArray(), target) &&
                        alerts.getHomeBookArray().get(EdugateApplication.getActionTarget()) > 0 ) {
                    gridItem.setAlert(true);
                    continue;
                }
            }
            else if(gridItem.getId() == 20){ //练习
                if (CommonUtils.hasAnyPositive(alerts.getExercisesArray(), target)) {
                    gridItem.setAlert(true);
                    continue;
                }
            }
            else if(gridItem.getId() == 27){ //记录树
                if (CommonUtils.hasAnyPositive(alerts.getTreeHouseArray(), target)) {
                    gridItem.setAlert(true);
                    continue;
                }
            }

        }

        // Before onRefreshView has found the grid view no adapter can be made; the badge state is
        // still stored on the items and shown once the adapter is created.
        if (applicationBoxAdapter == null) {
            if (applicationBoxGridView == null) {
                Logger.getInstance().error("ApplicationBoxFragment refreshAppBoxGridViewAdapter mApplicationBoxGridView==null reason=" + reason);
            } else {
                applicationBoxAdapter = new ApplicationBoxAdapter(getActivity(), applicationBoxGridView, gridItems);
                applicationBoxGridView.setAdapter(applicationBoxAdapter);
            }

        } else {
            applicationBoxAdapter.setApplications(gridItems);
        }
    }

    /**
     * The cast fails when the host is not EdugateHomeActivity; that exception is caught and
     * printed, and the fragment then simply gets no refresh calls.
     */
    private void registerActivityCallback() {
        try {
            EdugateHomeActivity activity = (EdugateHomeActivity) getActivity();
            if (activity != null) activity.setRefreshListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterActivityCallback() {
        try {
            EdugateHomeActivity activity = (EdugateHomeActivity) getActivity();
            if (activity != null) activity.setRefreshListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        refreshApplicationBoxGridViewAdapter("refreshAlert");
    }

    @Override
    public void refreshAppData() {
        super.refreshAppData();
        waitingForClassInfo = false;

        loadDataFromDB("reload");
        loadAdapterFromData("reload");
        refreshHeadImageLoopViewAdapter("reload");
        refreshApplicationBoxGridViewAdapter("reload");

        if (applicationBoxInfos == null || applicationBoxInfos.isEmpty())
            loadDataFromNetwork();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Position maps straight into gridItems because the grid adapter was built from that same
        // list.
        ApplicationBoxGridViewItem classAppInfo = gridItems.get(position);
        if (classAppInfo == null)
            return;

        Logger.getInstance().debug("ApplicationBoxFragment onItemClick EDUGATE_FAMILY_VERSION classAppInfo=" + classAppInfo);
        int uiId = classAppInfo.getId();
        // Ids 3, 15, 12, 21, 20, 26 and 30 open the contacts picker with a request code that
        // onActivityResult uses to pick the target screen; ids 22, 27, 4 and 14 open their screen
        // directly.
        switch (uiId) {
            case 3: //成长记录
                startContactsForResult(275);
                break;
            case 15: //宝宝相册
                startContactsForResult(276);
                break;
            case 12: //课堂空间
                startContactsForResult(277);
                break;
            case 21: //请假申请
                startContactsForResult(278);
                break;
            case 20: //亲子练习
                startContactsForResult(280);
                break;
            case 22: //个人中心
                intent.setClass(getActivity(), AccountActivity.class);
                startActivity(intent);
                break;
            case 4:
            case 14:
                // Ids 4 and 14 open their stored URI as a web page titled with the app name,
                // without any class choice.
                CommonUtils.openWebPage(getActivity(), classAppInfo.getName(), classAppInfo.getUri());
                break;
            case 26:
                // Remembers which item was tapped because the web address is built only after a
                // class is picked, when the 281 result arrives.
                pendingAppIndex = position;
                startContactsForResult(281);
                break;
            case 27: //记录树
                intent.setClass(getActivity(), HubActivity.class);
                intent.putExtra("user_hub_type", 1);
                startActivity(intent);
                break;
            case 30: //教师评价
                startContactsForResult(288);
                break;
            default:
                // Unknown ids do something only when their URI is an HTTP address; otherwise the
                // tap is ignored.
                if (CommonUtils.isHttpUrl(classAppInfo.getUri()))
                    CommonUtils.openWebPage(getActivity(), classAppInfo.getName(), classAppInfo.getUri());
                break;
        }
    }

    /**
     * Opens the contacts screen in mode 32 with contacts type 1, attaching the ids that currently
     * have alerts for the app behind reqCode so the picker can mark them.
     */
    private void startContactsForResult(int reqCode) {
        Intent intent = new Intent(getActivity(), ContactsActivity.class);
        intent.putExtra("action_type", 32);
        intent.putExtra("contacts_type", 1);

        NotificationAlertData alert = getDatabase().loadNotificationAlert();
        if (alert != null) {
            ArrayList<Integer> alertIds = new ArrayList<>();
            // For the class zone both alert arrays contribute their keys, so a class present in
            // both appears twice in the list.
            if (reqCode == 277) {
                SparseArray<Badge> classArray = alert.getClassZoneArray();
                if (classArray != null && classArray.size()!=0 ) {
                    for (int i = 0; i < classArray.size(); i++)
                        alertIds.add(classArray.keyAt(i));
                }
                SparseIntArray classFeedArray = alert.getClassZoneFeedArray();
                if (classFeedArray != null && classFeedArray.size()!=0 ) {
                    for (int i = 0; i < classFeedArray.size(); i++)
                        alertIds.add(classFeedArray.keyAt(i));
                }
            }
            else if (reqCode == 278){
                // Only leave entries with a count above zero are passed, unlike the class-zone
                // keys, which are passed whatever their value.
                SparseIntArray leaveArray = alert.getLeaveArray();
                if (leaveArray != null && leaveArray.size()!=0 ) {
                    for (int i = 0; i < leaveArray.size(); i++) {
                        int key = leaveArray.keyAt(i);
                        if (leaveArray.get(key) > 0) {
                            alertIds.add(key);
                        }
                    }
                }
            }
            else if (reqCode == 280){
                SparseArray<SparseIntArray> practiceArray = alert.getPracticeArray();
                if(practiceArray != null && practiceArray.size()>0){
                    // Practice alerts are nested per action target; only the inner array for the
                    // current target supplies keys.
                    SparseIntArray tempArray = practiceArray.get(EdugateApplication.getActionTarget());
                    if(tempArray != null){
                        for (int i = 0; i < tempArray.size(); i++){
                            alertIds.add(tempArray.keyAt(i));
                        }
                    }
                }
            }
            // The extra is left out entirely when there is nothing to mark, so the receiver sees
            // no alert_ids rather than an empty list.
            if (!alertIds.isEmpty()) intent.putIntegerArrayListExtra("alert_ids", alertIds);
        }

        startActivityForResult(intent, reqCode);
    }

    /**
     * Always starts from a new list, which the database call fills with the classes of the current
     * action target.
     */
    private void loadClassList() {
        classList = new ArrayList<>();
        getDatabase().loadClassesOfChild(EdugateApplication.getActionTargetValue(), classList, null);
    }

    private boolean hasClassList() {
        // Reloads the list on each call, so it also replaces whatever openNextClass had left in
        // classList.
        loadClassList();
        return classList != null && !classList.isEmpty();
    }

    /**
     * One step of the class chain: it takes classes off the front of classList until it finds one
     * whose isKinderGarten is -1, requests that class's info, and waits for onClassInfoResponse to
     * post the next step.
     */
    private void openNextClass() {
        // Every step first checks this flag. Clearing it in onPause, onDismiss or refreshAppData ends
        // the chain, even if a response arrives later.
        if (waitingForClassInfo == true) {
            if (classList != null && !classList.isEmpty()) {
                int nextClassId = classList.get(0).getClassId();
                int nextKinderGarten = classList.get(0).getIsKinderGarten();
                classList.remove(0);
                // Skip ahead until a class whose isKinderGarten is -1 or the list runs out
                while (nextKinderGarten != -1 && !classList.isEmpty()) {
                    nextClassId = classList.get(0).getClassId();
                    nextKinderGarten = classList.get(0).getIsKinderGarten();
                    classList.remove(0);
                }

                // The list ran out without a -1 class, so the chain ends here and the handbook
                // screen opens. For example, with flags [0, -1, 0], the first step skips 0,
                // requests the -1 class and leaves [0]; the next step pops 0, finds the list empty
                // and opens the handbook.
                if (nextKinderGarten !=-1) {
                    waitingForClassInfo = false;

                    hideProgress();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), HandbookTeacher.class);
                    startActivity(intent);
                } else {
                    // Registers for response type 1029 first so the reply reaches
                    // onClassInfoResponse.
                    CommunicationFacade.putCallback(1029, this);
                    CommunicationFacade.getClassInfo(userId, EdugateApplication.getCurrentActionTarget(), nextClassId);
                }

            } else {
                // Reached when the queue was already empty, including right after the last -1
                // class had its info requested; the chain ends by opening the handbook screen.
                waitingForClassInfo = false;

                hideProgress();
                Intent intent = new Intent();
                intent.setClass(getActivity(), HandbookTeacher.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClassInfoResponse(int statusType) {
        super.onClassInfoResponse(statusType);
        Logger.getInstance().info("ApplicationBoxFragment getClassInfo statusType=" + statusType);
        if (statusType != 0) {
            return;
        }
        // Only a successful reply advances the chain, and the next step runs later through the
        // handler rather than inside this callback.
        if (handler != null) handler.post(nextClassRunnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int classId;
        Intent intent = null;
        switch (requestCode) {
            case 275:
                if (resultCode == Activity.RESULT_OK) {
                    // A class_id of -1 means the picker returned no class, so nothing opens and
                    // nothing is reported.
                    classId = data.getIntExtra("class_id", -1);
                    if (classId != -1) {
                        openGrowHandBook(classId);
                        AnalyticsReporter.reportEvent(getActivity(), "click_record_id", classId);
                    }
                }
                break;
            case 276:
                if (resultCode == Activity.RESULT_OK) {
                    classId = data.getIntExtra("class_id", -1);
                    if (classId != -1) {
                        openHubGallery(classId);
                        AnalyticsReporter.reportEvent(getActivity(), "click_class_album_id", classId);
                    }
                }
                break;
            case 277:
                if (resultCode == Activity.RESULT_OK) {
                    classId = data.getIntExtra("class_id", -1);
                    // Passes the picker's new_items flag on to the hub so it can decide whether to
                    // update.
                    boolean needUpdate = data.getBooleanExtra("new_items", false);
                    if (classId != -1) {
                        openHub(classId, needUpdate);
                        AnalyticsReporter.reportEvent(getActivity(), "click_class_blog_id", classId);
                    }
                }
                break;
            case 278:
                if (resultCode == Activity.RESULT_OK) {
                    classId = data.getIntExtra("class_id", -1);
                    if (classId != -1) {
                        intent = new Intent();
                        intent.putExtra("class_id", classId);
                        intent.setClass(getActivity(), AttendanceDetailsActivity.class);
                        startActivity(intent);
                        AnalyticsReporter.reportEvent(getActivity(), "click_classattendance_id", classId);
                    }
                }
                break;
            case 280:
                if(resultCode == Activity.RESULT_OK){
                    classId = data.getIntExtra("class_id", -1);
                    if (classId != -1){
                        intent = new Intent(getActivity(), HomeworkAndNotifyActivity.class);
                        intent.putExtra("class_id", classId);
                        intent.putExtra("from_name", getString(R.string.activity_homeworkteacher_title));
                        startActivity(intent);
                        AnalyticsReporter.reportEvent(getActivity(), "click_practice_id", classId);
                    }
                }
                break;
            // Coming back from the class gallery, which was opened with this code, reopens the
            // class picker when the child has more than one class; resultCode is not checked.
            case 4372:
                if (hasClassList() && classList.size() > 1)
                    startContactsForResult(276);
                break;
            // Same as 4372 but for the class hub: with two or more classes the user returns to the
            // class-zone picker instead of straight to the grid.
            case 4374:
                if (hasClassList() && classList.size() > 1)
                    startContactsForResult(277);
                break;
            case 281:
                if (resultCode == Activity.RESULT_OK) {
                    classId = data.getIntExtra("class_id", -1);
                    if (classId != -1 && pendingAppIndex != -1) {
                        // Clears the pending index before use so a later 281 result without a
                        // fresh tap is ignored.
                        ApplicationBoxGridViewItem appItem = gridItems.get(pendingAppIndex);
                        pendingAppIndex = -1;
                        // The class id is appended to the stored URI as text; for example, a URI
                        // ending in "cid=" and class 7 give an address ending in "cid=7".
                        CommonUtils.openWebPage(getActivity(), appItem.getName(), appItem.getUri() + classId);
                        AnalyticsReporter.reportEvent(getActivity(), "click_lzmicrolesson_id", classId);
                    }
                }
                break;
            case 288:
                if(resultCode == Activity.RESULT_OK){
                    classId = data.getIntExtra("class_id", -1);
                    if(classId != -1){
                        intent = new Intent();
                        intent.putExtra("class_id", classId);
                        intent.setClass(getActivity(), EvaluationActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void openGrowHandBook(int classId) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), GrowHandBookActivity.class);
        intent.putExtra("class_id", classId);
        startActivity(intent);
    }

    private void openHub(int classId, boolean needUpdate) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), HubActivity.class);
        intent.putExtra("user_hub_type", 0);
        intent.putExtra("class_id", classId);
        intent.putExtra("new_items", needUpdate);
        // Started for result with 4374 so that leaving the hub can bring back the class picker
        // when there are several classes.
        startActivityForResult(intent, 4374);
    }

    private void openHubGallery(int classId) {
        Intent intent = new Intent(getActivity(), HubGalleryActivity.class);
        intent.putExtra("target_id", classId);
        intent.putExtra("album_type", 2);
        // Album type 2 with the class as target; result code 4372 makes onActivityResult return to
        // the picker when there are several classes.
        startActivityForResult(intent, 4372);
    }
}
