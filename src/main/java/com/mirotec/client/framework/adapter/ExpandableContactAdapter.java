/*
 * Drives an expandable list whose groups come from the contacts list and whose children come from
 * childrenByGroup, keyed by each group's view type, so groups sharing a view type share one child
 * list. getGroupView picks a GroupItemView layout for groups with a payload and a plain contact
 * row for the others, and bindGroupContact fills it according to the payload's class. getChildView
 * always uses a contact row filled by bindChildContact. Each bind tags icons with ContactTag
 * objects carrying the group position, and for children the child position as well. The click
 * listeners read those tags back before calling the shared ContactActionListener.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.ClassItemInfo;
import com.mirotec.client.framework.object.GroupItemInfo;
import com.mirotec.client.framework.object.HomeworkClassItemInfo;
import com.mirotec.client.ui.widget.ContactItemView;
import com.mirotec.client.ui.widget.ContactTag;
import com.mirotec.client.ui.widget.GroupItemView;
import com.mirotec.client.ui.widget.ItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpandableContactAdapter<K extends ItemInfo> extends BaseContextExpandableAdapter
		implements OnClickListener {
	private ArrayList<K> contacts = null;
	private Map<Integer, List<K>> childrenByGroup = null;
	private BaseContactAdapter.ContactActionListener listener = null;

	public ExpandableContactAdapter(Context context, ArrayList<K> contacts, Map<Integer, List<K>> childrenByGroup) {
		super(context);
		this.contacts = contacts;
		this.childrenByGroup = childrenByGroup;
	}

	public static class ExpandableViewHolder {
		public ContactItemView contactItem;
		public GroupItemView groupItem;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildContact(groupPosition, childPosition);
	}

	/**
	 * Looks up the child list by the group's view type, not by group position; e.g. group 3 with
	 * view type 7 reads childrenByGroup.get(7) at childPosition.
	 */
	public K getChildContact(int groupPosition, int childPosition) {
		int type = contacts.get(groupPosition).getViewType();
		return childrenByGroup.get(type).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ExpandableViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contacts_base_item, parent, false);
			holder = new ExpandableViewHolder();
			holder.contactItem = (ContactItemView) convertView.findViewById(R.id.contact_item);
			convertView.setTag(holder);
		} else {
			holder = (ExpandableViewHolder) convertView.getTag();
		}

		// Looks up the contact item again on every bind, whether the view was just inflated or
		// reused.
		bindContactView(convertView, holder);
		bindChildContact(holder, getChildContact(groupPosition, childPosition), groupPosition, childPosition);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int type = contacts.get(groupPosition).getViewType();
		return childrenByGroup.get(type).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupContact(groupPosition);
	}

	public K getGroupContact(int groupPosition) {
		return contacts.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return contacts.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ExpandableViewHolder holder = null;

		K groupInfo = getGroupContact(groupPosition);
		Object payload = groupInfo.getPayload();
		// groups with a payload use the group layout, the others a plain contact row
		if (payload != null) {
			// A recycled view is reused only if its contact_item is already a GroupItemView. Both
			// layouts use the same id, so a view built for a plain contact row is dropped and the
			// group layout is inflated again.
			if (convertView == null || !(convertView.findViewById(R.id.contact_item) instanceof GroupItemView)) {
				convertView = inflater.inflate(R.layout.contacts_group_item, parent, false);
				holder = new ExpandableViewHolder();
				holder.groupItem = (GroupItemView) convertView.findViewById(R.id.contact_item);
				convertView.setTag(holder);
			} else {
				holder = (ExpandableViewHolder) convertView.getTag();
			}

			bindGroupView(convertView, holder);
			// Any non-null payload is cast to GroupItemInfo here. setType runs on every bind,
			// so a recycled group view takes the type of the group it now shows.
			int type = ((GroupItemInfo) payload).getType();
			holder.groupItem.setType(type);
			bindGroupContact(holder, groupInfo, groupPosition);
			holder.groupItem.setExpanded(isExpanded);
		} else {
			// Same check for the plain row: a recycled view is reused only when its contact_item
			// is a ContactItemView.
			if (convertView == null || !(convertView.findViewById(R.id.contact_item) instanceof ContactItemView)) {
				convertView = inflater.inflate(R.layout.contacts_base_item, parent, false);
				holder = new ExpandableViewHolder();
				holder.contactItem = (ContactItemView) convertView.findViewById(R.id.contact_item);
				convertView.setTag(holder);
			} else {
				holder = (ExpandableViewHolder) convertView.getTag();
			}

			bindContactView(convertView, holder);
			bindGroupContact(holder, groupInfo, groupPosition);
			holder.contactItem.setExpanded(isExpanded);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	public void bindGroupView(View convertView, ExpandableViewHolder holder) {
		holder.groupItem = (GroupItemView) convertView.findViewById(R.id.contact_item);
	}

	public void bindContactView(View convertView, ExpandableViewHolder holder) {
		holder.contactItem = (ContactItemView) convertView.findViewById(R.id.contact_item);
	}

	/**
	 * Fills a child row like BaseContactAdapter.bindContact, but compares the label with the
	 * previous child of the same group. The first child of each group therefore compares against
	 * an empty string and shows its header when its label is non-empty. The check tag carries both
	 * positions because childCheckListener reads getGroupPosition and getChildPosition.
	 */
	public void bindChildContact(ExpandableViewHolder holder, K contact, int groupPosition, int childPosition) {
		if (contact.isSelected()) {
			String category = contact.getLabel();
			if (getChildCategory(groupPosition, childPosition - 1).equals(category)) {
				holder.contactItem.setCategoryVisible(false);
			} else {
				holder.contactItem.setCategoryVisible(true);
				holder.contactItem.setCategory(category);
			}
		} else {
			holder.contactItem.setCategoryVisible(false);
		}

		holder.contactItem.setIsCurrentClass(contact.isChecked());
		holder.contactItem.setCheckListener(childCheckListener);
		holder.contactItem.setCheckTag(new ContactTag(groupPosition, childPosition));
		holder.contactItem.setContactPhoto(contact.getTitle());

		holder.contactItem.setActive(contact.isVisible());
		holder.contactItem.setReadedState(contact.isLoading());
		holder.contactItem.setIndicatorText(contact.getText());
		holder.contactItem.setIndicatorType(contact.getCount());

		holder.contactItem.setCheckMode(contact.isEnabled());

		holder.contactItem.setNameExtra(contact.getSubtitle(), contact.getSummary());

		holder.contactItem.setAlert(contact.isClickable());

		holder.contactItem.setAlertLeft(contact.isRemovable());

		// The unread-call listener and tag are set only when isLoading is false; when it is true,
		// this bind leaves whatever the view already had.
		if (!contact.isLoading()) {
			holder.contactItem.setUnreadCallIconListener(unreadCallListener);
			holder.contactItem.setUnreadCallIconIconTag(new ContactTag(groupPosition, childPosition));
		}

		holder.contactItem.setEnableReply(contact.isBookmarked());

		holder.contactItem.setHomeworkState(contact.getPriority());
	}

	/**
	 * Chooses by payload class. A ClassItemInfo fills the group view with class, school and
	 * summary plus a chat icon. A HomeworkClassItemInfo fills the class name, the send, reply,
	 * mark and read counts, and a remind icon. Anything else, including a null payload, fills
	 * holder.contactItem as a plain contact row. Group tags hold only the group position, which
	 * groupCheckListener reads with getPosition.
	 */
	public void bindGroupContact(ExpandableViewHolder holder, K contact, int groupPosition) {
		if (contact.getPayload() instanceof ClassItemInfo) {
			holder.groupItem.setGroupPhoto(contact.getTitle());
			ClassItemInfo class_info = (ClassItemInfo) contact.getPayload();
			holder.groupItem.setClassName(class_info.getClassName());
			holder.groupItem.setSchoolName(class_info.getSchoolName());
			holder.groupItem.setSummary(class_info.getSummary());
			holder.groupItem.setChatIconClickListener(chatListener);
			holder.groupItem.setChatIconTag(new ContactTag(groupPosition));
		} else if (contact.getPayload() instanceof HomeworkClassItemInfo) {
			holder.groupItem.setGroupPhoto(contact.getTitle());
			HomeworkClassItemInfo class_info = (HomeworkClassItemInfo) contact.getPayload();
			holder.groupItem.setClassName(class_info.getClassName());
			holder.groupItem.setSendCount(class_info.getSendCount());
			holder.groupItem.setReplyCount(class_info.getReplyCount());
			holder.groupItem.setMarkCount(class_info.getMarkCount());
			holder.groupItem.setReadCount(class_info.getReadCount());
			holder.groupItem.setAlert(class_info.isAlert());
			holder.groupItem.setRemindIconClickListener(remindListener);
			holder.groupItem.setRemindIconTag(new ContactTag(groupPosition));
			holder.groupItem.setCanRemind(class_info.isCanRemind());
			holder.groupItem.setEnableReply(class_info.isEnableReply());
		} else {
			holder.contactItem.setCategoryVisible(false);
			holder.contactItem.setIsCurrentClass(contact.isChecked());
			holder.contactItem.setCheckListener(groupCheckListener);
			holder.contactItem.setCheckTag(new ContactTag(groupPosition));
			holder.contactItem.setContactPhoto(contact.getTitle());
			holder.contactItem.setActive(contact.isVisible());
			holder.contactItem.setNameExtra(contact.getSubtitle(), contact.getSummary());
			holder.contactItem.setIndicatorText(contact.getText());
			holder.contactItem.setIndicatorType(contact.getCount());

			// setPortingCheck receives the item's own expanded flag, not the isExpanded argument,
			// which getGroupView applies separately after this call.
			holder.contactItem.setPortingCheck(contact.isExpanded());

			holder.contactItem.setCheckMode(contact.isEnabled());

			holder.contactItem.setAlert(contact.isClickable());
			holder.contactItem.setChatIconListener(chatListener);
			holder.contactItem.setChatIconTag(new ContactTag(groupPosition));
		}
	}

	/**
	 * Returns the label of a child in the group, or an empty string when childPosition is outside
	 * 0 to count-1 or the label is null; e.g. childPosition -1 for the first child gives an empty
	 * string.
	 */
	private String getChildCategory(int groupPosition, int childPosition) {
		String category = "";
		if (isValidChild(groupPosition, childPosition)) {
			category = getChildContact(groupPosition, childPosition).getLabel();
		}

		return (category == null) ? "" : category;
	}

	public boolean isValidChild(int groupPosition, int childPosition) {
		return childPosition >= 0 && childPosition < getChildrenCount(groupPosition);
	}

	/**
	 * Replaces both references without requesting a refresh, so rows change only when the list
	 * view rebinds them. Each group's view type must be a key of childrenByGroup, since
	 * getChildrenCount calls size on the looked-up list.
	 */
	public void setData(ArrayList<K> contacts, Map<Integer, List<K>> childrenByGroup) {
		this.contacts = contacts;
		this.childrenByGroup = childrenByGroup;
	}

	/**
	 * Reads the group and child positions from the ContactTag set in bindChildContact, flips that
	 * child's enabled flag and then notifies the listener.
	 */
	private OnClickListener childCheckListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ContactTag holder = (ContactTag) v.getTag();
			K info = getChildContact(holder.getGroupPosition(), holder.getChildPosition());
			info.setEnabled(!info.isEnabled());
			if (listener != null)
				listener.onCheckClick(v);
		}
	};

	/**
	 * Same as childCheckListener for plain group rows, whose tag holds only the group position.
	 */
	private OnClickListener groupCheckListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ContactTag holder = (ContactTag) v.getTag();
			K info = getGroupContact(holder.getPosition());
			info.setEnabled(!info.isEnabled());
			if (listener != null)
				listener.onCheckClick(v);
		}
	};

	private OnClickListener chatListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onChatClick(v);
			}
		}
	};

	/**
	 * Wired to the unread-call icon of child rows; reports through onCallClick.
	 */
	private OnClickListener unreadCallListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onCallClick(v);
			}
		}
	};

	/**
	 * Wired only to the remind icon of homework groups; reports through onRemindClick.
	 */
	private OnClickListener remindListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onRemindClick(v);
			}
		}
	};

	/**
	 * Shared by every click listener here. Each one checks for null, so taps before this call only
	 * toggle check state or do nothing.
	 */
	public void setListener(BaseContactAdapter.ContactActionListener callBack) {
		this.listener = callBack;
	}
}
