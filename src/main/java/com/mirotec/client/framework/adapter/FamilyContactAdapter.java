/*
 * Shows a family contact list in which header rows, with class logo, class and school names and a
 * teacher count, are mixed with ordinary contact rows in one layout. getView inflates
 * family_contact_list_item once per view and binds both the header widgets and the inherited
 * contact item. bindFamilyItem then shows one part and hides the other based on the item's sort
 * order.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.widget.ExtendedItemInfo;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.ArrayList;

public class FamilyContactAdapter extends BaseContactAdapter<ExtendedItemInfo> {
	/**
	 * Extends ContactViewHolder so the inherited bindContactView and bindContact can fill
	 * contactItem on the same holder.
	 */
	private class FamilyViewHolder extends ContactViewHolder {
		public View divider;
		public RelativeLayout contentContainer;
		public NetworkImageView logo;
		public TextView className;
		public TextView schoolName;
		public TextView teacherCount;
		public TextView groupChat;
	}

	public FamilyContactAdapter(Context context, ArrayList<ExtendedItemInfo> contacts) {
		super(context);
		this.contacts = contacts;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FamilyViewHolder holder = null;

		if (convertView == null) {
			holder = new FamilyViewHolder();
			convertView = inflater.inflate(R.layout.family_contact_list_item, parent, false);

			bindFamilyViews(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (FamilyViewHolder) convertView.getTag();
		}

		bindFamilyItem(holder, getContact(position), position);
		return convertView;
	}

	private void bindFamilyViews(View convertView, FamilyViewHolder holder) {
		super.bindContactView(convertView, holder);

		holder.divider = convertView.findViewById(R.id.family_contact_list_class_divider);
		holder.contentContainer = (RelativeLayout) convertView
				.findViewById(R.id.family_contact_list_content_container);
		holder.logo = (NetworkImageView) convertView.findViewById(R.id.family_contact_list_class_logo);
		holder.className = (TextView) convertView.findViewById(R.id.family_contact_list_class_name);
		holder.schoolName = (TextView) convertView.findViewById(R.id.family_contact_list_school_name);
		holder.teacherCount = (TextView) convertView.findViewById(R.id.family_contact_list_teacher_count);
		holder.groupChat = (TextView) convertView.findViewById(R.id.family_contact_list_group_chat);
	}

	private void bindFamilyItem(FamilyViewHolder holder, ExtendedItemInfo info, int position) {
		// 0 is a class header row, 1 and 2 are contact rows
		switch (info.getSortOrder()) {
		case 0:
			// The divider separates a header from the rows above it, so the first row hides it.
			if (position != 0)
				holder.divider.setVisibility(View.VISIBLE);
			else
				holder.divider.setVisibility(View.GONE);

			holder.contentContainer.setVisibility(View.VISIBLE);
			holder.logo.setImagePath(info.getCaption());
			holder.className.setText(info.getNote());
			holder.schoolName.setText(info.getLink());
			// The badge count is formatted into the contact_teacher_account string resource.
			holder.teacherCount
					.setText(context.getResources().getString(R.string.contact_teacher_account, info.getBadgeCount()));
			holder.contactItem.setVisibility(View.GONE);
			break;

		case 1:
		case 2:
			holder.contentContainer.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
			holder.contactItem.setVisibility(View.VISIBLE);
			// Delegates to the base binding, whose header check compares with the label of the row
			// before, which may be a header row.
			super.bindContact(holder, info, position);
			break;

		// Other sort orders change no visibility, so a recycled view keeps whatever state its
		// previous row left.
		default:
			break;
		}
	}
}
