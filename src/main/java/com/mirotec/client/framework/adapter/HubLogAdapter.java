/*
 * Shows hub log entries as rows with a head image, name, content and time. getView inflates a row
 * once and caches its views in a HubLogViewHolder stored as the view tag. bindLog then copies the
 * entry at that position into those views. setLogs only swaps the list reference, so the caller
 * decides when the list is redrawn.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.object.HubLogItemData;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.List;

public class HubLogAdapter extends BaseContextAdapter
{
	private class HubLogViewHolder
	{
		public NetworkImageView headIcon;
		public TextView nameText;
		public TextView contentText;
		public TextView timeText;
		public NetworkImageView pictureIcon;
	}
	
	private List<HubLogItemData> logs = null;
	
	public HubLogAdapter(Context context, List<HubLogItemData> logs)
	{
		super(context);
		this.logs = logs;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so no rows are requested.
		return logs == null ? 0 : logs.size();
	}
	
	public HubLogItemData getLog(int position)
	{
		return logs == null ? null : logs.get(position);
	}
	
	@Override
	public Object getItem(int position)
	{
		return getLog(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HubLogViewHolder holder;
		if (convertView == null)
		{
			// Passing the parent with attachToRoot false applies the row layout's params without
			// adding the row to the list itself.
			convertView = inflater.inflate(R.layout.hub_log_item, parent, false);
			holder = new HubLogViewHolder();
			initViews(convertView, holder);
			convertView.setTag(holder);
		}
		else
		{
			holder = (HubLogViewHolder)convertView.getTag();
		}
		
		bindLog(holder, position);
		return convertView;
	}
	
	private void initViews(View convertView, HubLogViewHolder holder)
	{
		holder.headIcon = (NetworkImageView)convertView.findViewById(R.id.poster_head);
		holder.nameText = (TextView)convertView.findViewById(R.id.poster_name);
		holder.contentText = (TextView)convertView.findViewById(R.id.poster_content);			
		holder.timeText = (TextView)convertView.findViewById(R.id.poster_time);
		holder.pictureIcon = (NetworkImageView)convertView.findViewById(R.id.poster_picture);
	}
	
	private void bindLog(HubLogViewHolder holder, int position)
	{
		// getLog returns null only when logs is null, and getCount already turns that case into
		// zero rows.
		HubLogItemData log = getLog(position);
		holder.headIcon.setImagePath(log.getHead());
		holder.nameText.setText(log.getName());
		holder.contentText.setText(log.getContent());			
		holder.timeText.setText(log.getTime());
	}
	
	public void setLogs(List<HubLogItemData> logs)
	{
		this.logs = logs;
	}
}
