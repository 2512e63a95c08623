/*
 * Binds a list of ItemInfo rows to ContactItemView rows and turns taps on each row's check, chat
 * and call icons into ContactActionListener calls. getView inflates or reuses a row, then
 * bindContact copies the item's fields into the view. bindContact also tags each icon with a new
 * ContactTag holding the row position, so a recycled view reports the row it now shows. The check
 * tap flips the item's enabled flag before telling the listener. The contacts list is shared with
 * subclasses, which fill it directly or through setContacts.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.widget.ContactItemView;
import com.mirotec.client.ui.widget.ContactTag;
import com.mirotec.client.ui.widget.ItemInfo;

import java.util.ArrayList;
import java.util.Locale;

public class BaseContactAdapter<K extends ItemInfo> extends BaseContextAdapter {
	public ArrayList<K> contacts = null;
	private ContactActionListener listener = null;
	/**
	 * Reads the row position from the ContactTag set in bindContact and toggles that item's
	 * enabled flag, which bindContact later passes to setCheckMode. The listener is called after
	 * the flip, so it sees the new state.
	 */
	private OnClickListener checkListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ContactTag holder = (ContactTag) v.getTag();
			K info = getContact(holder.getPosition());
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

	private OnClickListener callListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onCallClick(v);
			}
		}
	};

	public BaseContactAdapter(Context context) {
		super(context);
	}

	public static class ContactViewHolder {
		public ContactItemView contactItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contacts_base_item, parent, false);
			holder = new ContactViewHolder();
			holder.contactItem = (ContactItemView) convertView.findViewById(R.id.contact_item);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		bindContactView(convertView, holder);
		bindContact(holder, getContact(position), position);
		return convertView;
	}

	public void bindContactView(View convertView, ContactViewHolder holder) {
		holder.contactItem = (ContactItemView) convertView
				.findViewById(R.id.contact_item);
	}

	public void bindContact(ContactViewHolder holder, K contact, int position) {
		// the category header is shown only on the first item of each category
		if (contact.isSelected()) {
			String category = contact.getLabel();
			// Compares with the previous row's label. For position 0, getCategoryName(-1) yields
			// an empty string, so any non-empty label shows its header on the first row.
			if (getCategoryName(position - 1).equals(category)) {
				holder.contactItem.setCategoryVisible(false);
			} else {
				holder.contactItem.setCategoryVisible(true);
				holder.contactItem.setCategory(category);
			}
		} else {
			holder.contactItem.setCategoryVisible(false);
		}

		holder.contactItem.setIsCurrentClass(contact.isChecked());
		holder.contactItem.setCheckListener(checkListener);
		holder.contactItem.setCheckTag(new ContactTag(position));
		holder.contactItem.setContactPhoto(contact.getTitle());

		holder.contactItem.setIndicatorText(contact.getText());
		holder.contactItem.setIndicatorType(contact.getCount());

		holder.contactItem.setCheckMode(contact.isEnabled());

		holder.contactItem
				.setNameExtra(contact.getSubtitle(), contact.getSummary());

		holder.contactItem.setActive(contact.isVisible());

		holder.contactItem.setAlert(contact.isClickable());

		holder.contactItem.setChatIconListener(chatListener);
		holder.contactItem.setChatIconTag(new ContactTag(position));

		holder.contactItem.setCallIconListener(callListener);
		holder.contactItem.setCallIconTag(new ContactTag(position));
	}

	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	/** The name ColleagueListFragment uses for getContact. */
	public K getItemInfo(int position) {
		return getContact(position);
	}

	public K getContact(int position) {
		return contacts.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the label of the row at position, or an empty string when the position is out of
	 * range or the label is null, so callers can use equals without a null check.
	 */
	private String getCategoryName(int position) {
		String category = "";
		if (isValidPosition(position)) {
			category = getContact(position).getLabel();
		}

		return (category == null) ? "" : category;
	}

	public boolean isValidPosition(int position) {
		return position >= 0 && position < getCount();
	}

	public void setContacts(ArrayList<K> contacts) {
		this.contacts = contacts;
	}

	/**
	 * Returns the index of the first row whose label starts with letter, compared in upper case
	 * under the English locale, or -1 when contacts is null or nothing matches. Rows with a null
	 * or empty label are counted but never match; e.g. labels "", "bob", "Carl" with letter 'B'
	 * give 1.
	 */
	public int positionForLetter(int letter) {
		if (contacts == null) {
			return -1;
		}

		int counter = 0;
		for (K o : contacts) {
			String category = o.getLabel();
			if (category == null || category.isEmpty()) {
				counter++;
				continue;
			}

			char ch = category.toUpperCase(Locale.ENGLISH).charAt(0);
			if (ch == letter) {
				return counter;
			}

			counter++;
		}

		return -1;
	}

	public interface ContactActionListener {
		public void onCheckClick(View view);

		public void onChatClick(View view);

		public void onCallClick(View view);

		public void onRemindClick(View view);
	}

	public void setListener(ContactActionListener callBack) {
		this.listener = callBack;
	}
}
