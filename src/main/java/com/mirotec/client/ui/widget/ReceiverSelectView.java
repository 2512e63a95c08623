/*
 * Inflates receiver_select_view into itself and fills its non-scrolling grid from a
 * ReceiverGridAdapter. setItems replaces the adapter's data. The expand_all text switches between
 * the full list and a shortened one by toggling the adapter's show-all flag and refreshing the
 * grid.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ReceiverGridAdapter;

import java.util.List;

public class ReceiverSelectView extends LinearLayout implements View.OnClickListener
{
	private Context context;
	private NoScrollGridView gridView;
	private ReceiverGridAdapter adapter;
	private boolean expanded = false;
	
	private TextView expandView = null;

	public ReceiverSelectView(Context context) {
		super(context);
		
		this.context = context;
		
		init();
	}

	public ReceiverSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		init();
	}
	
	private void init(){
		LayoutInflater.from(context).inflate(R.layout.receiver_select_view, this, true);
		
		gridView = (NoScrollGridView)findViewById(R.id.grid_view);
		expandView = (TextView)findViewById(R.id.expand_all);
		// This view is also the adapter's click listener, but onClick acts only on the expand_all
		// id.
		expandView.setOnClickListener(this);
		
		adapter = new ReceiverGridAdapter(this.context);
		adapter.setClickListener(this);
		gridView.setAdapter(adapter);
	}
	
	public void setItems(List<ItemInfo> itemList){
		adapter.setItems(itemList);
		adapter.notifyDataSetChanged();
	}
	
	private void toggleExpand(){
		
		// Starts as false, so the first tap asks the adapter to show every item.
		expanded = !expanded;
		
		adapter.setShowAll(expanded);
		adapter.notifyDataSetChanged();
	}

	@Override
    public void onClick(View view) {
        

		switch(view.getId()){
			case R.id.expand_all:
				toggleExpand();
				
				break;
			default:
				break;
		}
		
    
    }
	
}
