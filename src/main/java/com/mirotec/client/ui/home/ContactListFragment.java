/*
 * Generic base for contact list screens, typed by its adapter and item class. It wires a ListView
 * and a letter SideBar: touching a letter scrolls to the first position the adapter reports for
 * that letter. Long-pressing an item with count 1 opens a one-entry menu that toggles its
 * blacklist state. setBlackList registers this fragment as the callback and sends the request, and
 * a success result updates ContactRegistry and shows a toast. Subclasses are expected to fill
 * items and adapter; loadContacts, refreshContacts and the click hooks do nothing here.
 */
package com.mirotec.client.ui.home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.BaseContactAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.util.ContactComparator;
import com.mirotec.client.framework.util.PinyinHelper;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.mirotec.client.ui.widget.ItemInfo;
import com.mirotec.client.ui.widget.SideBar;

import java.util.ArrayList;
import java.util.Locale;

public class ContactListFragment<C extends BaseContactAdapter, I extends ItemInfo> extends
        NetworkCallbackFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        BaseContactAdapter.ContactActionListener {

    private static final String TAG = ContactListFragment.class.getSimpleName();

    public ListView contactList = null;
    private SideBar sideBar = null;

    private int section = 0;
    /**
     * Must be assigned before a long press or a side bar touch, since both call into it without a
     * null check.
     */
    public C adapter = null;
    /**
     * Its labels feed refreshLetters, and its enabled flags feed areAllSelected.
     */
    public ArrayList<I> items = null;
    public PinyinHelper pinyinUtils = null;
    public ContactComparator contactHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper instances live from onCreate until onDestroy clears them.
        pinyinUtils = PinyinHelper.getInstance();
        contactHelper = new ContactComparator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root view is inflated once and kept while the fragment's view is recreated, so
        // onRefreshView wires the views only on that first inflate.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_contacts_base, container, false);
            onRefreshView();
        } else {
            // A reused root view may still be attached to its old parent. It is detached from it,
            // so it can be returned and attached again.
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) vg.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onRefreshView() {
        super.onRefreshView();

        if (rootView != null) {
            contactList = (ListView) rootView.findViewById(R.id.contact_list);
            contactList.setOnItemClickListener(this);
            contactList.setDividerHeight(getResources()
                    .getDimensionPixelSize(R.dimen.list_divider_height));
    
            sideBar = (SideBar) rootView.findViewById(R.id.side_bar);
            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    // An empty letter is ignored, and a negative position means no contact falls
                    // under that letter, so the list stays where it is.
                    if (s == null || s.isEmpty()) return;
                    Log.w(TAG, "s = " + s);
                    int position = adapter.positionForLetter(s.charAt(0));
                    if (position < 0) return;
                    contactList.setSelection(position);
                }
            });
    
            contactList.setEmptyView(rootView.findViewById(android.R.id.empty));
        }

    }

    public void adjustListPadding() {
        // Only the bottom padding changes, to the choose-all-and-send height; the other three
        // sides keep their current values.
        int padding = getResources().getDimensionPixelSize(
                R.dimen.handbook_choose_all_and_send_height);
        if (contactList == null) return;
        contactList.setPadding(contactList.getPaddingLeft(),
                contactList.getPaddingTop(), contactList.getPaddingRight(), padding);
    }

    public void setSection(int section) {
        this.section = section;
    }

    public void loadContacts() {};
    public void refreshContacts() {};
    public void setSideBarVisible(boolean visible) {
        if (sideBar != null) {
            // GONE also frees the bar's space in the layout, unlike INVISIBLE.
            sideBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Checks isEnabled on every item. An empty list gives true and a null list gives false.
     */
    public boolean areAllSelected() {
        if (items == null) return false;
        for (I item : items) {
            if (item.isEnabled() == false) return false;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pinyinUtils = null;
        contactHelper = null;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is passed straight to the adapter to find the contact.
        ItemInfo info = adapter.getContact(position);
        showItemMenu(info);
        return true;
    }

    private void showItemMenu(ItemInfo info) {
        // Only items with count 1 get the menu. It holds one entry, whose text depends on whether
        // the id is blocked right now.
        if (info.getCount() != 1) return;
        EdugateDialog dialog = new EdugateDialog(getActivity(), 0);
        ArrayList<String> items = new ArrayList<String>();
        // Captured as finals so the listener can use them later; the toggle is based on the state
        // at the time the menu opened.
        final boolean isBlack = ContactRegistry.isBlocked(info.getViewType());
        final int itemId = info.getViewType();
        if (isBlack) {
            items.add(getString(R.string.remove_from_black_list));
        } else {
            items.add(getString(R.string.set_to_black_list));
        }
        dialog.setListItems(items);
        dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                // Index 0 is the only entry, and it asks for the opposite of the captured state.
                if (index != 0) return;
                boolean toBlack = !isBlack;
                setBlackList(itemId, toBlack);
            }
        });
        dialog.showIn(getActivity());
    }

    /**
     * Default request type sent with both blacklist requests.
     */
    public int getBlackListRequestType() {
        return 22;
    }

    private void setBlackList(int id, boolean set) {
        if (set) {
            // Each branch calls putCallback with this fragment and then sends the blacklist request with
            // the same request type. Subclasses can override getBlackListRequestType to change
            // that type.
            CommunicationFacade.putCallback(1063, this);
            CommunicationFacade.addBlacklist(userId, id, getBlackListRequestType());
        } else {
            CommunicationFacade.putCallback(1064, this);
            CommunicationFacade.deleteBlacklist(userId, id, getBlackListRequestType());
        }
    }

    @Override
    public void onAddBlacklistResult(int errorCode, int targetId) {
        // On a nonzero error code, nothing is shown and the registry stays unchanged.
        if (errorCode == 0) {
            showToastRes(R.string.add_2_black_list_succeed);
            ContactRegistry.setBlocked(targetId, true);
        }
    }

    @Override
    public void onDeleteBlacklistResult(int errorCode, int targetId) {
        // Same rule as the add result: the registry changes only on error code 0.
        if (errorCode == 0) {
            showToastRes(R.string.remove_from_black_list_succeed);
            ContactRegistry.setBlocked(targetId, false);
        }
    }

    public void registerAdapterListener() {
        // No-op until a subclass has set the adapter, so call it after assignment.
        if (adapter == null) return;
        adapter.setListener(this);
    }

    @Override
    public void onRemindClick(View view) {
    }

    @Override
    public void onCheckClick(View view) {
    }

    @Override
    public void onCallClick(View view) {
    }

    @Override
    public void onChatClick(View view) {
    }

    public boolean isHomeActivity() {
        return getActivity() instanceof EdugateHomeActivity;
    }

    /**
     * Same rule as the child labels: a first pinyin letter outside A-Z, such as a digit, gives
     * "#".
     */
    public String getSortLetter(String name) {
        String letter = PinyinHelper.getFirstLetter(name).toUpperCase(Locale.ENGLISH);
        if (!letter.matches("[A-Z]")) letter = "#";
        return letter;
    }

    /**
     * Collects labels in the order they first appear and drops repeats; for example, labels A, A,
     * C, # give [A, C, #]. Does nothing until both items and the side bar exist.
     */
    public void refreshLetters() {
        if (items == null || sideBar == null) return;
        ArrayList<String> letters = new ArrayList<String>();
        for (I i : items) {
            if (!letters.contains(i.getLabel())) letters.add(i.getLabel());
        }
        sideBar.setLetters(letters);
    }

}
