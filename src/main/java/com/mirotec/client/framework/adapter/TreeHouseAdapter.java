/*
 * Renders tree-house feed posts on top of the shared PostListAdapter binding, adding a day and
 * month heading, a mark view and a pair of mark icons. getView inflates or reuses a row, and
 * initTreeHouseViews finds both the base views and the extra ones. bindTreeHousePost runs bindPost
 * before filling the extras. The date heading compares each post with the one before it, so posts
 * sharing a date are grouped only when they are adjacent. setTreeHouseListener sets both the base
 * listener and treeHouseListener, and onClick ignores every click until it has run.
 */
package com.mirotec.client.framework.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.widget.FeedItem;
import com.mirotec.client.ui.widget.MarkView;

import java.util.ArrayList;

public class TreeHouseAdapter extends PostListAdapter<FeedItem>
{
	private class TreeHouseViewHolder extends PostViewHolder
	{
		public TextView dayText;
		public TextView monthText;
		public ImageView markNoneIcon;
		public ImageView markIcon;
		public MarkView mark;
	}
	
	private TreeHouseListener treeHouseListener;
	
	public TreeHouseAdapter(Activity activity, ArrayList<FeedItem> posts, Fragment fragment)
	{
		// There is no setDisplayMode call, so the mode stays 1 and rows use the single like view.
		super(activity);
		this.activity = activity;
		this.fragment = fragment;
		this.posts = posts;
	}
	
	public FeedItem getTreeHousePost(int position)
	{
		return posts == null ? null : posts.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TreeHouseViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.hub_tree_house_item, parent, false);
			holder = new TreeHouseViewHolder();
			initTreeHouseViews(convertView, holder);
			convertView.setTag(holder);
		}
		else
		{
			holder = (TreeHouseViewHolder)convertView.getTag();
		}
		FeedItem post = getPost(position);
		bindTreeHousePost(holder, post, position);
		return convertView;
	}
	
	private void initTreeHouseViews(View convertView, TreeHouseViewHolder holder)
	{
		super.initViews(convertView, holder);
		holder.dayText = (TextView)convertView.findViewById(R.id.post_day);
		holder.monthText = (TextView)convertView.findViewById(R.id.post_month);
		holder.markNoneIcon = (ImageView)convertView.findViewById(R.id.hub_item_mark_none);
		holder.markIcon = (ImageView)convertView.findViewById(R.id.hub_item_mark_icon);
		holder.mark = (MarkView)convertView.findViewById(R.id.mark);
	}
	
	private void bindTreeHousePost(TreeHouseViewHolder holder, FeedItem post, int position)
	{
		boolean isUnsend = false;
		super.bindPost(holder, post, position);
		String startTime = post.getStartTime();
		if (startTime != null)
		{
			isUnsend = startTime.equals(context.getString(R.string.content_unsend));
		}
		// For example, two adjacent posts with day 12 and month 4: the first row shows 12 and 4
		// followed by the month suffix, and the second finds matching values at position-1 and
		// shows blank headings.
		String date = getDay(position);
		String lastDate = getDay(position - 1);
		
		String month = getMonth(position);
		String lastMonth = getMonth(position - 1);
		
		// the date is shown only on the first post of a day
		if (date.equals(lastDate) && month.equals(lastMonth))
		{
			holder.dayText.setText("");
			holder.monthText.setText("");
		}
		else
		{
			holder.dayText.setText(date);
			holder.monthText.setText(month + context.getString(R.string.date_month));
		}
		
		String link = post.getLink();
		// The mark is shown for sent posts that have a link or the top flag; every other case
		// hides it.
		if (!isUnsend && ((link != null && !link.isEmpty()) || post.isTop()))
		{
			holder.mark.setVisibility(View.VISIBLE);
			holder.mark.setMarkTag(position);
			if (!isUnsend)
			{
				holder.mark.setListener(treeHouseListener);
			}
			holder.mark.setMark(link, post.isTop());
		}
		else if (isUnsend || !post.isTop())
		{
			holder.mark.setVisibility(View.GONE);
		}
		
		// Regardless of send state, the link alone decides between the filled mark icon and the
		// empty one.
		if (link != null && !link.isEmpty())
		{
			holder.markNoneIcon.setVisibility(View.GONE);
			holder.markIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.markNoneIcon.setVisibility(View.VISIBLE);
			holder.markIcon.setVisibility(View.GONE);
		}
	}
	
	private String getDay(int position)
	{
		String date = "";
		// Out-of-range positions, including -1 for the first row, yield an empty string.
		if (position >= 0 && position < getCount())
		{
			// getDay() supplies the day text; null is treated as empty so equals in the caller
			// is safe.
			date = getPost(position).getDay();
			if (date == null)
			{
				date = "";
			}
		}
		return date;
	}
	
	private String getMonth(int position)
	{
		String month = "";
		if (position >= 0 && position < getCount())
		{
			// getMonth() supplies the month text; null is treated as empty.
			month = getPost(position).getMonth();
			if (month == null)
			{
				month = "";
			}
		}
		return month;
	}
	
	public void setTreeHouseListener(TreeHouseListener listener)
	{
		setListener(listener);
		this.treeHouseListener = listener;
	}
	
	@Override
	public void onClick(View v)
	{
		if (treeHouseListener == null)
		{
			return;
		}
		// The base handling of delete and map clicks runs only after this check passes.
		super.onClick(v);
		int viewId = v.getId();
        switch (viewId) 
        {
        default:
        	break;
        }
	}
	
	public static interface TreeHouseListener extends PostActionListener
	{
		public void onMarkClick(View v);
	}
}
