/*
 * A teacher screen with two tabs: tab 0 shows homework history in the left panel, and tab 1 shows
 * drafts in the right panel. tabIndex is the shared state. onTabSelected sets it, and refreshTabs
 * creates the matching fragment if needed, switches panel visibility, and calls updateHeader.
 * updateHeader rebuilds the header's right button and the tab labels, including a draft count read
 * from the database. The clear dialog's confirm item calls the fragment that belongs to the tab
 * active at that moment.
 */
package com.mirotec.client.ui.homework;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.TabController;
import com.mirotec.client.ui.widget.EdugateDialog;

import java.util.ArrayList;

public class HomeworkListTeacher extends NetworkCallbackActivity implements TabController.TabListener {

    private static final String TAG = HomeworkListTeacher.class.getSimpleName();
    
    /**
     * 0 is the history tab and 1 is the draft tab; other values match no branch, so nothing is
     * switched.
     */
    private int tabIndex = 0;
    private HomeworkHistoryFragment historyFragment = null;
    private DraftListFragment draftFragment = null;

    /**
     * Both panels stay in the layout and only their visibility changes, so a tab's fragment
     * persists while the other tab is shown.
     */
    private View leftPanel = null;
    private View rightPanel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMode(8);
        setContentView(R.layout.activity_homework_list_teacher);

        // onInitData is called after setContentView because it looks up the two panels.
        onInitData();
    }
    
    @Override
    public void onInitData() {
        super.onInitData();
        leftPanel = findViewById(R.id.fragment_left);
        rightPanel = findViewById(R.id.fragment_right);
        
        refreshTabs();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        updateHeader();
        // Each resume redraws the header, which recounts drafts, and reloads the draft list if the
        // draft tab is showing.
        if(tabIndex == 1 && draftFragment != null){
            draftFragment.refreshList();
        }
    }
    
    
    
    private void updateHeader() {
        if(tabIndex == 0){
            // On the history tab, the right icon opens the history fragment's options menu. On the
            // draft tab, a "clear all" text opens the confirm dialog.
            applyMode(16);
            setRightIconResource(R.drawable.icon_gengduo);
            setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    historyFragment.showOptionsMenu();
                }
            });
        }else if(tabIndex == 1){
            applyMode(8);
            setRightTextRes(R.string.clear_all);
            setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showClearDialog();
                }
            });
        }
        // The tabs are rebuilt with the current index on each call, and then the draft label is
        // adjusted.
        setTabs(R.string.tab_homework_history, R.string.tab_draft, this ,tabIndex);
        updateDraftTab();
    }

    private void showClearDialog() {
        String notification = getResources().getString(R.string.delete_all_notification);
        // The dialog title uses the draft-specific message on tab 1 and the general delete message
        // otherwise.
        if(tabIndex == 1){
            notification = getResources().getString(R.string.delete_all_draft_notification);
        }
        
        String[] arraystr = getResources().getStringArray(R.array.delete_cancel_dialog);
        ArrayList<String> items = new ArrayList<String>();
        for(String str: arraystr){
            items.add(str);
        }
        EdugateDialog dialog = new EdugateDialog(this,0);
        dialog.setTitle(notification);
        dialog.setListItems(items);
        dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int selectId) {
                // Only item 0 confirms; the action follows tabIndex at the moment of selection.
                if(selectId == 0){
                    if(tabIndex == 0){
                        historyFragment.deleteAllExercises();
                    }else if(tabIndex == 1){
                        draftFragment.clearDrafts();
                    }
                }
            }
        });
        dialog.showIn(this);
    }
    
    
    private void showHistoryFragment(boolean addToBackStack) {
        // Each fragment is created and added only once; later calls do nothing, so addToBackStack
        // only takes effect on the first call. commitAllowingStateLoss commits even after the
        // state is saved, where commit would throw.
        if (historyFragment == null) {
            historyFragment = new HomeworkHistoryFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_left, historyFragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commitAllowingStateLoss();
        }
    }
    
    private void showDraftFragment(boolean addToBackStack) {
        if (draftFragment == null) {
            draftFragment = new DraftListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_right, draftFragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commitAllowingStateLoss();
        }
    }
    
    private void refreshTabs() {
        if (tabIndex == 0) {
            showHistoryFragment(false);
            rightPanel.setVisibility(View.GONE);
            leftPanel.setVisibility(View.VISIBLE);
        } else if (tabIndex == 1) {
            showDraftFragment(false);
            rightPanel.setVisibility(View.VISIBLE);
            leftPanel.setVisibility(View.GONE);
            draftFragment.refreshList();
        }
        updateHeader();
    }
    
    
    @Override
    public void onTabSelected(int index) {
        tabIndex = index;
        refreshTabs();
    }
    
    private void updateDraftTab() {
        // With 3 drafts, the second tab reads the draft label followed by "(3)"; with none, it
        // shows the plain label. The count is queried once for the test and again for the text.
        if (draftCount() > 0) {
            setTabText(1, getResources().getString(R.string.tab_draft) + "(" + draftCount() + ")");
        } else {
            setTabText(1, getResources().getString(R.string.tab_draft));
        }
    }
    
    private int draftCount() {
        // Reads the count from the database on every call; nothing is cached.
        return getDatabase().getExercisesDraftCount();
    }
}
