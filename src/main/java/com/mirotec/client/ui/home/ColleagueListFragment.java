/*
 * Lists the user's chat groups followed by colleagues, both read from the local database for the
 * current action target, and opens a chat or a phone contact when a row is tapped. refreshContacts
 * appends the group rows first, unsorted, and then the colleague rows, sorted by contactHelper
 * when it is set, so list positions below the group count are always groups. onResume reloads
 * everything only when the application's network flag is set, then clears that flag; it always
 * rebinds the adapter and the letter index.
 */
package com.mirotec.client.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.SimpleContactAdapter;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.object.teacher.ChatGroupInfo;
import com.mirotec.client.framework.object.teacher.ColleagueInfo;
import com.mirotec.client.framework.util.PinyinHelper;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.ContactTag;
import com.mirotec.client.ui.widget.ItemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ColleagueListFragment extends ContactListFragment<SimpleContactAdapter, ItemInfo> {
	
	private ArrayList<ColleagueInfo> colleagues = null;
	private List<ChatGroupInfo> chatGroups = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onLoadData();
	}
	
	@Override
	public void onLoadData() {
		super.onLoadData();
		loadContacts();
		refreshContacts();
	}
	
	@Override
	public void loadContacts() {
		super.loadContacts();
		colleagues = getDatabase().queryColleagues(EdugateApplication.getActionTargetValue());
		chatGroups = getDatabase().queryChatGroups(EdugateApplication.getActionTargetValue());
	}
	
	@Override
	public void refreshContacts() {
		// Rows are appended, not replaced, so callers that reload must clear items first, as
		// onResume does.
		if (items == null)
			items = new ArrayList<ItemInfo>();
		for (ChatGroupInfo cg : chatGroups) {
			ItemInfo item = new ItemInfo();
			item.setViewType(cg.getGroupId());
			item.setCount(16);
			item.setLabel(getString(R.string.contacts_chat_group));
			item.setSelected(true);
			item.setTitle(cg.getLogo());
			item.setSubtitle(cg.getName());
			item.setSummary("");
			item.setUrl("");
			items.add(item);
		}
		List<ItemInfo> myItems = new ArrayList<ItemInfo>();
		for(ColleagueInfo colleague : colleagues) {
			ItemInfo item = new ItemInfo();
			// The colleague id goes in the view-type slot, the telephone in the hint and the duty
			// in the url; showItemMenu and onCallClick read them back from there.
			item.setViewType(colleague.getcolleagueId());
			item.setCount(40);
			item.setSelected(true);
			item.setTitle(colleague.getcolleagueLogo());
			item.setSubtitle(colleague.getcolleagueName());
			item.setHint(colleague.getcolleagueTelephone());
			item.setUrl(colleague.getcolleagueDuty());
			// Only colleagues whose actived value is 1 are visible; showItemMenu phones the others
			// instead of opening a chat.
			item.setVisible(colleague.getActived() == 1);
			// Locale.ENGLISH keeps the uppercasing independent of the device locale. A single
			// letter A–Z becomes the section label and also gets a pinyin summary, so an initial w
			// gives W; anything else, such as a digit, goes under #.
			String label = PinyinHelper.getInitial(colleague.getcolleagueName()).toUpperCase(Locale.ENGLISH);
			if(label.matches("[A-Z]")) {
				item.setLabel(label);
				item.setSummary(PinyinHelper.formatPinyin(PinyinHelper.getPinyin(colleague.getcolleagueName().substring(0, 1))));
			} else {
				item.setLabel("#");
			}
			myItems.add(item);
		}
		// Sorting only the colleague sublist keeps the groups at the top.
		if (contactHelper != null)
			Collections.sort(myItems, contactHelper);
		items.addAll(myItems);
	}
	
	private void bindAdapter() {
		if(adapter == null) {
			adapter = new SimpleContactAdapter(getActivity(), items);
			contactList.setAdapter(adapter);
			registerAdapterListener();
		} else {
			adapter.setContacts(items);
			adapter.notifyDataSetChanged();
		}
		// The letter index is rebuilt after every bind so that it matches the current rows.
		refreshLetters();
	}
	
	/**
	 * Hosts other than the home activity and ChatZoneActivity get a mode and the new-chat title.
	 */
	private void setupTitle() {
		if(!isHomeActivity() && !isInChatZone()) {
			setActivityMode(4);
			setActivityTitleRes(R.string.contacts_new_chat);
		}
	}
	
	private boolean isInChatZone() {
		return (getActivity() instanceof ChatZoneActivity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The network flag is reset after the reload, so later resumes skip the reload until the
		// flag is set again.
		if(EdugateApplication.isNetworkAvailable()) {
			if(colleagues != null) colleagues.clear();
			if(items != null) items.clear();
			else items = new ArrayList<ItemInfo>();
			if(chatGroups != null) chatGroups.clear();
			else chatGroups = new ArrayList<ChatGroupInfo>();
			loadContacts();
			refreshContacts();
			EdugateApplication.setNetworkAvailable(false);
		}
		setupTitle();
		bindAdapter();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// Positions below chatGroups.size() are groups, because refreshContacts adds them first.
		if(chatGroups != null && position < chatGroups.size()) {
			ItemInfo gci = adapter.getContact(position);
			ChatHelper.openGroupChat(gci.getViewType(), getActivity(), 24);
		} else {
			showItemMenu(adapter.getContact(position));
		}
	}
	
	@Override
	public int getBlackListRequestType() {
		return 21;
	}
	
	private void showItemMenu(ItemInfo item) {
		if(!item.isVisible()) {
			// Inactive colleagues are reached through their stored telephone, while active ones
			// get a chat by id with the duty text.
			CommonUtils.contactByPhone(getActivity(), item.getHint());
		} else {
			ChatHelper.openChatWithUser(item.getViewType(), "", item.getUrl(), getActivity());
		}
	}

	@Override
	public void onChatClick(View v) {
		// The tag on the clicked view carries the row's position in the adapter.
		ContactTag ct = (ContactTag) v.getTag();
		showItemMenu(adapter.getContact(ct.getPosition()));
	}

	@Override
	public void onCallClick(View v) {
		ContactTag ct = (ContactTag) v.getTag();
		ItemInfo item = adapter.getContact(ct.getPosition());
		CommonUtils.callPhone(getActivity(), item.getHint());
	}

}
