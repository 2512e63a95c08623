/*
 * Shows a chat screen whose left pane holds a ContactsHomeTeacherFragment, placed once the layout
 * is set.
 */
package com.mirotec.client.ui.home;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.BaseActivity;

public class ChatZoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMode(4);
        setContentView(R.layout.activity_chat_zone);
        showChatFragment(false);
    }

    /**
     * Passing true only adds the replace to the back stack so Back undoes it; onCreate passes
     * false, so the first pane is not on the stack.
     */
    private void showChatFragment(boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.chat_zone_fragment_left, new ContactsHomeTeacherFragment());
        if (animate) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

}
