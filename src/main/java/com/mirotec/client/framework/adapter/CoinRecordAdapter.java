/*
 * Lists coin records in a ListView, showing each record's title, time and signed amount with the
 * amount coloured by its sign. Rows are inflated once and then reused through a view holder kept
 * in the row's tag. setRecords swaps the list and triggers a redraw.
 */
package com.mirotec.client.framework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.UserCoinDataItem;

import java.util.List;

@SuppressLint("InflateParams")
public class CoinRecordAdapter extends BaseContextAdapter
{

	/**
	 * May be null, in which case getCount reports no rows.
	 */
	private List<UserCoinDataItem> records = null;

	public CoinRecordAdapter(Context context, List<UserCoinDataItem> records)
	{
		super(context);
		this.records = records;

	}

	public void setRecords(List<UserCoinDataItem> records)
	{
		this.records = records;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return records != null ? records.size() : 0;
	}

	public UserCoinDataItem getRecord(int position)
	{
		// Returns null only when the whole list is null. Any position is otherwise passed straight
		// to List.get.
		return records != null ? records.get(position) : null;
	}

	@Override
	public Object getItem(int position)
	{
		return getRecord(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The holder caches the three TextViews, so findViewById runs only when a row is first
		// inflated.
		CoinRecordViewHolder holder = null;
		if (convertView == null)
		{
			holder = new CoinRecordViewHolder();

			// Inflated with a null parent, hence the InflateParams suppression, so the root's
			// layout params from the XML are not applied.
			convertView = inflater.inflate(R.layout.listview_item_account_sorce,
					null);
			holder.titleView = (TextView)convertView
					.findViewById(R.id.sorce_title);
			holder.timeView = (TextView)convertView
					.findViewById(R.id.sorce_time);
			holder.detailView = (TextView)convertView
					.findViewById(R.id.sorce_details);

			convertView.setTag(holder);
		}
		else
		{
			holder = (CoinRecordViewHolder)convertView.getTag();
		}

		UserCoinDataItem record = getRecord(position);
		holder.titleView.setText(record.getTitle());
		holder.timeView.setText(record.getCtime());
		int num = record.getNum();
		// Zero counts as non-negative: 0 and 5 use text_coin, while -3 uses text_coin_extend.
		if(num >= 0)
		{
			holder.detailView.setTextColor(context.getResources().getColor(R.color.text_coin));
		}
		else
		{
			holder.detailView.setTextColor(context.getResources().getColor(R.color.text_coin_extend));
		}
		
		// Concatenating with an empty string turns the int into text, so -3 shows as "-3".
		// setText(int) would instead treat the number as a resource ID.
		holder.detailView.setText(num+"");

		return convertView;
	}

	private static class CoinRecordViewHolder
	{
		private TextView	titleView	= null;
		private TextView	timeView	= null;
		private TextView	detailView	= null;
	}

}
