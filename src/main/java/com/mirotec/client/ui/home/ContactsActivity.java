/*
 * Hosts the contacts screens in one container and swaps the fragment shown there by page type.
 * onCreate reads contacts_type and group_type from the intent, sets the container layout, then
 * shows the page for contacts_type. showPage is public, so other code can switch pages later. A
 * registered BackInterceptor gets each Back press before the activity does.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.BaseActivity;

public class ContactsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onHandleIntent(getIntent());
        onInitData();
        showPage(contactsType, false);
    }

    /**
     * Both default to 1 when the intent lacks the extra; groupType only matters for page type 4.
     */
    private int contactsType = 1;
    private int groupType = 1;

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        contactsType = intent.getIntExtra("contacts_type", 1);
        groupType = intent.getIntExtra("group_type", 1);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        setContentView(R.layout.activity_contacts_container);
    }

    /**
     * Types 1 and 5 both show ClassChooserFragment, 2 shows ContactListFragment2, 3
     * ParentListFragment, 6 ClassContactsFragment and 7 GroupContactsFragment. Type 4 shows
     * ContactListFragment2 when groupType is 1 and GroupMemberContactsFragment otherwise. Any
     * other type leaves the container unchanged.
     */
    public void showPage(int type, boolean animate) {
        switch (type) {
            case 1:
                showMainFragment(animate);
                break;
            case 2:
                showListFragment(animate);
                break;
            case 3:
                showFriendsFragment(animate);
                break;
            case 4:
                if (groupType == 1) {
                    showListFragment(animate);
                } else {
                    showClassFragment(animate);
                }
                break;
            case 5:
                showMainFragment(animate);
                break;
            case 6:
                showGroupFragment(animate);
                break;
            case 7:
                showSearchFragment(animate);
                break;
        }
    }

    /**
     * Each show method replaces whatever is in contacts_container with a new fragment. animate
     * only decides whether the change goes on the back stack, so Back returns to the previous
     * page. commitAllowingStateLoss commits even after state is saved, but the change can then be
     * lost on restore.
     */
    private void showGroupFragment(boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.contacts_container, new ClassContactsFragment());
        if (animate) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    private void showSearchFragment(boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.contacts_container, new GroupContactsFragment());
        if (animate) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    private void showMainFragment(boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.contacts_container, new ClassChooserFragment());
        if (animate) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    private void showListFragment(boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.contacts_container, new ContactListFragment2());
        if (animate) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    public void showFriendsFragment(boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.contacts_container, new ParentListFragment());
        if (animate) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    public void showClassFragment(boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.contacts_container, new GroupMemberContactsFragment());
        if (animate) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only one interceptor is held; setting a new one replaces the old, and null restores the
     * default Back handling.
     */
    private BackInterceptor backInterceptor = null;

    public void setBackInterceptor(BackInterceptor interceptor) {
        this.backInterceptor = interceptor;
    }

    @Override
    public void onBackPressed() {
        // The interceptor returns true to consume Back; false lets the activity handle it as
        // usual.
        if (backInterceptor != null) {
            if (!backInterceptor.interceptBack()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    public interface BackInterceptor {

        boolean interceptBack();

    }

}
