/*
 * Home-screen tab host that colors the selected tab's label and shows or hides a new-message mark
 * on two tabs: the app-box tab and the discovery tab. setCurrentTab repaints the label of the tab
 * being left and then the label of the tab being entered. updateAlerts reads the stored
 * notification state through FamilyDbQuery for the child id returned by
 * EdugateApplication.getActionTargetValue and toggles the two marks. collectTabAlerts works out
 * one flag per child without touching any view. Each alert method loads a fresh
 * NotificationAlertData on every call, so nothing is cached between calls.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDbQuery;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.Badge;
import com.mirotec.client.ui.object.NotificationAlertData;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;

import java.util.List;
import java.util.Set;

/**
 * Home screen tab host that shows new-message marks on its tabs.
 */
public class HomeTabHost extends TrackingTabHost {

    private Context context;

    public HomeTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void setCurrentTab(int index) {
        // This must run before super.setCurrentTab. At this point getCurrentTabView still returns
        // the old tab, so its label goes back to the normal color.
        setTabTextColor(false);
        super.setCurrentTab(index);
        // The current tab is now the new one, and it gets the selected color.
        setTabTextColor(true);
        onTabIndexChanged(index);
    }

    /**
     * Colors the tab_item_text label in the current tab view: true picks the selected color and
     * false the normal one. A missing tab view or label is skipped.
     */
    private void setTabTextColor(boolean flag) {
        View currentTabView = getCurrentTabView();
        if (currentTabView != null) {
            TextView textView = (TextView) currentTabView.findViewById(R.id.tab_item_text);
            if (textView != null) {
                if (flag) {
                    textView.setTextColor(getResources().getColor(R.color.home_tab_item_text_color_selected));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.home_tab_item_text_color));
                }
            }
        }
    }

    private void onTabIndexChanged(int newIndex) {
        // Nothing else happens on a tab change.
    }

    /**
     * Shows or hides the mark on each of the two tabs and returns true when at least one mark ends
     * up visible. A tab whose view or mark view is not found is left unchanged and does not count.
     */
    public boolean updateAlerts(FamilyDbQuery dbQuery) {
        boolean resultBool = false;
        Resources resources = getResources();

        int tabCount = 0;

        NotificationAlertData alertData = dbQuery.loadNotificationAlert();

        int activeIdChild = EdugateApplication.getActionTargetValue();

        View infoView = findNewMessageView(findTabViewByTag(resources.getString(R.string.home_tab_appbox_tag)));

        if (null != infoView) {
            // The returned set is changed in place. After the class checks it is cleared and
            // refilled with only the child id, so the home-book lookup can reuse it.
            Set<Integer> tempSet = dbQuery.getClassIdSetOfChild(activeIdChild);
            // A class-zone badge counts when any class of the child has an entry. Class feed
            // counts and home-book counts count only when the stored value is positive.
            boolean isClassZoneAlert = CommonUtils.hasAnyEntry(alertData.getClassZoneArray(), tempSet);
            boolean isClassFeedZoneAlert = CommonUtils.hasAnyPositive(alertData.getClassZoneFeedArray(), tempSet);

            tempSet.clear();
            tempSet.add(activeIdChild);
            boolean isHomebookAlert = CommonUtils.hasAnyPositive(alertData.getHomeBookArray(), tempSet);

            boolean isTreehouseAlert = null != alertData.getTreeHouseArray()
                    && null != alertData.getTreeHouseArray().get(activeIdChild);

            // The practice and leave lookups run only when no earlier class or home-book flag is
            // set, since only the OR of all flags is used. Example: a child in classes 5 and 7
            // with a feed count of 3 for class 7 skips both lookups, and the mark is shown.
            boolean isPracticeAlert = false;
            if (false == isClassZoneAlert && false == isClassFeedZoneAlert && false == isHomebookAlert) {
                SparseIntArray exerciseArray = alertData.getExercisesArray();
                // SparseIntArray.get returns 0 for an absent key, so a child with no exercise
                // entry gives false.
                isPracticeAlert = null != exerciseArray && 0 != exerciseArray.size()
                        && exerciseArray.get(activeIdChild) > 0;
            }

            boolean isNleaveAlert = false;
            if (false == isClassZoneAlert && false == isClassFeedZoneAlert && false == isHomebookAlert
                    && false == isPracticeAlert) {
                SparseArray<SparseIntArray> nleavesArray = alertData.getNleaveArray();
                if (null != nleavesArray && 0 != nleavesArray.size()) {
                    isNleaveAlert = null != nleavesArray.get(activeIdChild);
                }
            }

            // The individual flags are logged only when the mark is shown.
            if (isClassZoneAlert || isClassFeedZoneAlert || isHomebookAlert || isPracticeAlert || isTreehouseAlert
                    || isNleaveAlert) {
                Logger instance = Logger.getInstance();
                instance.debug("mhq classZoneAlert=" + isClassZoneAlert + " classZoneFeedAlert=" + isClassFeedZoneAlert
                        + " homeBookeRecordAlert=" + isHomebookAlert + " practiceAlert=" + isPracticeAlert
                        + " treehouseAlert=" + isTreehouseAlert
                        + " nleaveAlert:" + isNleaveAlert);
                infoView.setVisibility(View.VISIBLE);
                tabCount++;
            } else {
                infoView.setVisibility(View.INVISIBLE);
            }

        }
        // The discovery mark depends only on the global FAQ and found flags, not on the active
        // child.
        View eventView = findNewMessageView(findTabViewByTag(resources.getString(R.string.home_tab_discovery_tag)));
        if (null != eventView) {
            if (alertData.isHasNewFaq() || alertData.isHasFound()) {
                eventView.setVisibility(View.VISIBLE);
                tabCount++;
            } else {
                eventView.setVisibility(View.INVISIBLE);
            }
        }

        // tabCount is 0, 1 or 2 at this point.
        if (tabCount > 0) {
            resultBool = true;
        }
        return resultBool;
    }

    /**
     * Returns the tab_item_newmessage view inside a tab, or null when the tab itself is null.
     */
    private View findNewMessageView(View tab) {
        return null == tab ? null : tab.findViewById(R.id.tab_item_newmessage);
    }

    /**
     * Returns, for each child id in the list, whether that child has any pending alert. A null
     * list or null alert data gives an empty array. A duplicate id simply writes the same result
     * twice.
     */
    public SparseBooleanArray collectTabAlerts(List<Integer> idChildren, FamilyDbQuery dbQuery) {

        SparseBooleanArray result = new SparseBooleanArray();

        NotificationAlertData alertData = dbQuery.loadNotificationAlert();

        if (null != idChildren && null != alertData) {
            for (int id : idChildren) {
                // Every child starts at false. The checks below stop at the first hit, in this
                // order: class badge, class feed count, home-book count, leave entry, exercise
                // count, then the global flags.
                result.put(id, false);
                boolean needExit = false;
                Set<Integer> classIds = dbQuery.getClassIdSetOfChild(id);
                SparseArray<Badge> badgeMap = alertData.getClassZoneArray();
                if (null != badgeMap && 0 != badgeMap.size()) {
                    for (int idClass : classIds) {
                        if (null != badgeMap.get(idClass)) {
                            needExit = true;
                            result.put(id, true);
                            break;
                        }
                    }
                }
                // The class loops can only break out of their own inner loop, so needExit carries
                // a hit from them past all the later checks.
                if (!needExit) {
                    SparseIntArray countMap = alertData.getClassZoneFeedArray();
                    if (null != countMap && 0 != countMap.size()) {
                        for (int idClass : classIds) {
                            if (countMap.get(idClass) > 0) {
                                needExit = true;
                                result.put(id, true);
                                break;
                            }
                        }
                    }
                }

                if (!needExit) {
                    SparseIntArray homebookCountMap = alertData.getHomeBookArray();
                    if (null != homebookCountMap && 0 != homebookCountMap.size()) {
                        if (homebookCountMap.get(id) > 0) {
                            result.put(id, true);
                            // continue moves on to the next child, because this child is already
                            // marked.
                            continue;
                        }
                    }

                    SparseArray<SparseIntArray> differentNleaveMap = alertData.getNleaveArray();
                    if (null != differentNleaveMap && 0 != differentNleaveMap.size()) {
                        if (null != differentNleaveMap.get(id)) {
                            result.put(id, true);
                            continue;
                        }
                    }

                    SparseIntArray exerciseMap = alertData.getExercisesArray();
                    if (null != exerciseMap && 0 != exerciseMap.size()) {
                        if (exerciseMap.get(id) > 0) {
                            result.put(id, true);
                            continue;
                        }
                    }
                    // These flags are not per child. When either one is set, every child that
                    // reached this point is marked true.
                    if (alertData.isHasNewFaq() || alertData.isHasFound()) {
                        result.put(id, true);
                        continue;
                    }
                }
            }
        }

        return result;
    }

}
