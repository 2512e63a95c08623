/*
 * Lists the schools linked to the user inside MySchoolActivity, one row each with a logo, name and
 * report button. getView reads each SchoolListItem and uses its itemType to decide whether to load
 * the logo. It tags the report view with the row position and hands its clicks back to the hosting
 * activity, which must therefore be the adapter's context.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.settings.MySchoolActivity;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.ArrayList;

public class SchoolAssociateAdapter extends BaseContextAdapter{
	private class AssociateHolder {
		public NetworkImageView logoView;
		public TextView nameText;
		public TextView reportText;
	}

	private ArrayList<MySchoolActivity.SchoolListItem> schools = null;

	public SchoolAssociateAdapter(Context context, ArrayList<MySchoolActivity.SchoolListItem> elements) {
		super(context);
		schools = elements;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getSchool does no such check, so it is only reached for
		// valid positions.
		return schools == null ? 0 : schools.size();
	}

	public MySchoolActivity.SchoolListItem getSchool(int position) {
		return schools.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getSchool(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AssociateHolder holder = null;
		if (convertView == null) {
			holder = new AssociateHolder();
			convertView = inflater.inflate(R.layout.user_associate_info_list, parent, false);
			holder.logoView = (NetworkImageView) convertView.findViewById(R.id.user_associate_info_list_logo);			
			holder.nameText = (TextView) convertView.findViewById(R.id.user_associate_info_list_text);
			holder.reportText = (TextView) convertView.findViewById(R.id.user_associate_report);
			convertView.setTag(holder);
		} else {
			holder = (AssociateHolder) convertView.getTag();
		}
		
		MySchoolActivity.SchoolListItem school = getSchool(position);
		switch (school.itemType) {
		// Type 0 loads the logo from its URL, while type 1 hides it with INVISIBLE so the row
		// keeps its space. Other values keep whatever visibility the recycled view had.
		case 0:
			holder.logoView.setVisibility(View.VISIBLE);
			holder.logoView.setImagePath(school.logoUrl);
			break;
		case 1:
			holder.logoView.setVisibility(View.INVISIBLE);
			break;
		}
		
		// A non-empty classType is appended directly with no separator, for example name "A" and
		// classType "B" show "AB".
		if (school.classType != null && (!school.classType.isEmpty()))
		{
			holder.nameText.setText(school.name + school.classType);
		}
		else {
			holder.nameText.setText(school.name);
		}
		// The position tag lets the activity's click handler find which school's report was
		// tapped. The cast requires that the context passed in is a MySchoolActivity, or else it
		// throws ClassCastException.
		holder.reportText.setTag(position);		
		holder.reportText.setOnClickListener((MySchoolActivity)context);
		
		return convertView;
	}
}
