/*
 * A tab strip above a grid. It inflates a layout holding a non-scrolling grid and four text tabs,
 * and it serves as the click listener for both the tabs and the adapter's items. Clicking a tab
 * moves the highlight colour to it and records it as selected. The click also tells the adapter
 * whether to show ratings, which happens only on the sent and feedback tabs. An item click whose
 * view id is R.id.header starts HandbookEditActivity.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.TabGridAdapter;
import com.mirotec.client.ui.handbook.HandbookEditActivity;

import java.util.List;

public class TabGridView extends LinearLayout implements View.OnClickListener {
	private NoScrollGridView gridView;
	private TabGridAdapter adapter;
	
	private TextView unsentTab;
	private TextView alreadySentTab;
	private TextView alreadyFeedbackTab;
	
	private TextView noAttendanceTab;
	
	private TextView selectedTab;
	private Context context;
	
	public TabGridView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public TabGridView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	/**
	 * Forwards the choice to the adapter, which controls the checkbox visibility of the items.
	 */
	public void setSelectMode(boolean isSelect){
		adapter.setCheckboxVisible(isSelect);
	}
	
	private void initViews(){
		LayoutInflater.from(context).inflate(R.layout.tab_grid_view, this, true);
		gridView = (NoScrollGridView) findViewById(R.id.grid_view);
		unsentTab = (TextView) findViewById(R.id.unsend);
		unsentTab.setOnClickListener(this);
		alreadySentTab = (TextView) findViewById(R.id.already_sent);
		alreadySentTab.setOnClickListener(this);
		alreadyFeedbackTab = (TextView) findViewById(R.id.already_feedback);
		alreadyFeedbackTab.setOnClickListener(this);
		noAttendanceTab = (TextView) findViewById(R.id.no_attendance);
		noAttendanceTab.setOnClickListener(this);
		
		adapter = new TabGridAdapter(context);
		// Item views report clicks back to onClick here, which is why it also handles R.id.header.
		adapter.setItemClickListener(this);
		gridView.setAdapter(adapter);
		
		// updateRatingVisible is not called here, so rating visibility stays at the adapter's initial
		// setting until a tab is tapped.
		selectedTab = unsentTab;
		unsentTab.setTextColor(getResources().getColor(R.color.app_primary_color));
	}
	
	/**
	 * Hands the list to the adapter and refreshes the grid at once.
	 */
	public void setItems(List<ItemInfo> items){
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header:
			// The view's tag is unboxed, so it must be an Integer.
			openHandbookEdit((Integer)v.getTag());
			break;
		case R.id.unsend:
		case R.id.already_sent:
		case R.id.already_feedback:
		case R.id.no_attendance:	
			// The old tab is reset before the new one is coloured, so clicking the current tab
			// leaves it highlighted.
			selectedTab.setTextColor(getResources().getColor(R.color.text_color_black));
			((TextView)v).setTextColor(getResources().getColor(R.color.app_primary_color));
			selectedTab = (TextView) v;
			updateRatingVisible();
		default:
			break;
		}
	}
	
	// Ratings are shown only on the "sent" and "feedback" tabs
	private void updateRatingVisible(){
		if(selectedTab.getId() == R.id.already_sent || selectedTab.getId() == R.id.already_feedback){
			adapter.setRatingVisible(true);
		}else{
			adapter.setRatingVisible(false);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void openHandbookEdit(int firstVisiblePosition){
		// Starts the activity from the view's context with no extras.
		Intent intent = new Intent(context, HandbookEditActivity.class);
		context.startActivity(intent);
	}
}
