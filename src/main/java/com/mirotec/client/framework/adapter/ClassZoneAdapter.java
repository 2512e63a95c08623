/*
 * Renders class-zone posts in a list by reusing the shared post binding of PostListAdapter and
 * adding a poster icon and a forward button. getView inflates or recycles a row, and initZoneViews
 * fills the base holder before finding the two extra views. bindZonePost binds the base fields
 * first and then wires the forward button. Clicks go through onClick, which acts only after
 * setZoneListener has run, because that method sets both the base listener and zoneListener.
 */
package com.mirotec.client.framework.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.widget.NetworkImageView;
import com.mirotec.client.ui.widget.ParcelableContentItem;

import java.util.ArrayList;

public class ClassZoneAdapter extends PostListAdapter<ParcelableContentItem>
{
	private class ClassZoneViewHolder extends PostViewHolder
	{
		public NetworkImageView posterIcon;
		
		public Button forwardButton;
	}
	
	private ClassZoneListener zoneListener;
	
	public ClassZoneAdapter(Activity activity, ArrayList<ParcelableContentItem> posts, Fragment fragment)
	{
		super(activity);
		this.activity = activity;
		this.fragment = fragment;
		this.posts = posts;
		// Mode 2 makes the base initViews and bindPost use the like grid and like layout instead
		// of the single like view.
		this.setDisplayMode(2);
	}
	
	public ParcelableContentItem getZonePost(int position)
	{
		return posts == null ? null : posts.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ClassZoneViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.hub_class_zone_item_family, parent, false);
			holder = new ClassZoneViewHolder();
			initZoneViews(convertView, holder);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ClassZoneViewHolder)convertView.getTag();
		}
		ParcelableContentItem post = getPost(position);
		bindZonePost(holder, post, position);
		return convertView;
	}
	
	private void initZoneViews(View convertView, ClassZoneViewHolder holder)
	{
		super.initViews(convertView, holder);
		holder.posterIcon = (NetworkImageView)convertView.findViewById(R.id.poster_icon);
		holder.forwardButton 
				= (Button)convertView.findViewById(R.id.forward_2_tree_house);
	}
	
	private void bindZonePost(ClassZoneViewHolder holder, ParcelableContentItem post, int position)
	{
		boolean isUnsend = false;
		super.bindPost(holder, post, position);
		String startTime = post.getStartTime();
		if (startTime != null)
		{
			// A post whose start time equals the unsent string gets no forward action.
			isUnsend = startTime.equals(context.getString(R.string.content_unsend));
		}
		holder.posterIcon.setImagePath(post.getImagePath());
		if (holder.forwardButton != null && !isUnsend)
		{
			// The position tag lets the listener find the post through getZonePost. The else
			// branch clears the tag and listener, so a recycled row cannot forward a post it
			// showed before.
			holder.forwardButton.setTag(Integer.valueOf(position));
			holder.forwardButton.setOnClickListener(this);
		}
		else if (holder.forwardButton != null)
		{
			holder.forwardButton.setTag(null);
			holder.forwardButton.setOnClickListener(null);
		}
	}
	
	public void setZoneListener(ClassZoneListener listener)
	{
		setListener(listener);
		this.zoneListener = listener;
	}
	
	@Override
	public void onClick(View v)
	{
		// Without a zone listener, even the delete and map clicks that the base class handles are
		// dropped.
		if (zoneListener == null)
		{
			return;
		}
		super.onClick(v);
		int viewId = v.getId();
        switch (viewId) 
        {
        case R.id.forward_2_tree_house:
        	zoneListener.onForwardClick(v);
        	break;
        default:
        	break;
        }
	}
	
	public static interface ClassZoneListener extends PostActionListener
	{
		public void onForwardClick(View v);
	}
}
