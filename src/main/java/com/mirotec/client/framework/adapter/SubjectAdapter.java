/*
 * Lays out a list of subject names as chips, with the special item "+" drawn as an add button
 * instead. setItems and setSelectedItem choose the items and the highlighted name, and
 * setDeleteVisible toggles the delete icons. The click listeners must be set before rows are
 * bound, because getView attaches them during binding. Each row's holder shows which layout it
 * came from, so getView can tell whether a recycled view fits the current item.
 */
package com.mirotec.client.framework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;

import java.util.List;

public class SubjectAdapter extends BaseContextAdapter
{
	private List<String> items = null;
	private String selectedItem = null;
	private View.OnClickListener addClickListener = null;
	private View.OnClickListener deleteClickListener = null;
	private View.OnClickListener itemClickListener = null;
	private View.OnLongClickListener itemLongClickListener = null;
	private boolean deleteVisible = false;
	private int mode = 0;

	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	public void setDeleteVisible(boolean visible)
	{
		deleteVisible = visible;
		// Each setter that changes what rows show calls notifyDataSetChanged so the list redraws.
		this.notifyDataSetChanged();
	}
	
	public SubjectAdapter(Context context)
	{
		super(context);
	}
	
	public void setAddClickListener(View.OnClickListener listener)
	{
		addClickListener = listener;
	}
	
	public void setDeleteClickListener(View.OnClickListener listener)
	{
		deleteClickListener = listener;
	}
	
	public void setItemClickListener(View.OnClickListener listener)
	{
		itemClickListener = listener;
	}
	
	public void setItemLongClickListener(View.OnLongClickListener listener)
	{
		itemLongClickListener = listener;
	}
	
	public void setItems(List<String> list, String selected)
	{
		items = list;
		selectedItem = selected;
		this.notifyDataSetChanged();
	}

	public void setSelectedItem(String selected)
	{
		selectedItem = selected;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		// items must be set through setItems before the list asks for its count.
		return items.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return getItemText(position); 
	}
	
	public String getItemText(int position)
	{
		return items.get(position); 
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SubjectViewHolder holder;
		Log.i("mhq", "getView=" + position);
		// an item "+" is shown as the add button, every other item as a subject
		if (convertView == null)
		{
			holder = new SubjectViewHolder();
			if ("+".equals(getItemText(position)))
			{
				// Inflating with a null parent means the item layout's root layout params are not
				// applied; the SuppressLint annotation silences the lint warning about this.
				convertView = inflater.inflate(R.layout.subject_add_item, null);
				holder.addIcon = (ImageView)convertView.findViewById(R.id.subject_add_button);
			}
			else
			{
				convertView = inflater.inflate(R.layout.subject_item, null);
				holder.nameText = (TextView)convertView.findViewById(R.id.subject_name);
				holder.deleteIcon = (ImageView)convertView.findViewById(R.id.subject_delete);
			}
			convertView.setTag(holder);
		}
		else
		{
			holder = (SubjectViewHolder)convertView.getTag();
			// A recycled view may come from the other layout. Checking which holder fields are set
			// detects this, and a mismatch gets a newly inflated view and holder.
			if ("+".equals(getItemText(position)) && holder.addIcon == null)
			{
				holder = new SubjectViewHolder();
				convertView = inflater.inflate(R.layout.subject_add_item, null);
				holder.addIcon = (ImageView)convertView.findViewById(R.id.subject_add_button);
				convertView.setTag(holder);
			}
			else if (!"+".equals(getItemText(position)) && (holder.nameText == null || holder.deleteIcon == null))
			{
				holder = new SubjectViewHolder();
				convertView = inflater.inflate(R.layout.subject_item, null);
				holder.nameText = (TextView)convertView.findViewById(R.id.subject_name);
				holder.deleteIcon = (ImageView)convertView.findViewById(R.id.subject_delete);
				convertView.setTag(holder);
			}
		}
		
		if ("+".equals(getItemText(position)))
		{
			holder.addIcon.setOnClickListener(addClickListener);
		}
		else
		{
			// The selected subject gets the red background and every other subject gets dark grey.
			// selectedItem must be non-null whenever a subject row is bound.
			if (selectedItem.equals(getItemText(position)))
			{
				holder.nameText.setBackground(context.getResources().getDrawable(R.drawable.shape_widget_background_red_round_corner));
			}
			else
			{
				holder.nameText.setBackground(context.getResources().getDrawable(R.drawable.shape_widget_background_dark_grey_round_corner));				
			}
			holder.nameText.setText(getItemText(position));
			holder.nameText.setOnClickListener(itemClickListener);
			holder.nameText.setOnLongClickListener(itemLongClickListener);
			
			holder.deleteIcon.setOnClickListener(deleteClickListener);
			// The tag carries the subject text, so the delete listener can tell which subject was
			// tapped.
			holder.deleteIcon.setTag(getItemText(position));
			// INVISIBLE keeps the icon's space, so the row layout does not shift when deletion is
			// toggled.
			if (deleteVisible)
			{
				holder.deleteIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.deleteIcon.setVisibility(View.INVISIBLE);				
			}
		}
		
		return convertView;
	}

	private static class SubjectViewHolder
	{
		private FrameLayout frame = null;
		private ImageView addIcon = null;
		private TextView nameText = null;
		private ImageView deleteIcon = null;
	}
}
