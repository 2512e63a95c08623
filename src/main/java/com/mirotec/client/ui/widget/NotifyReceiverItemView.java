/*
 * A horizontal row in the receiver picker, built entirely in code: an optional round check box, a
 * name and a count indicator. The two-argument constructor reads viewMode and creates the
 * children; when viewMode is on, no check box is created. Callers set the item type, then
 * updateCount drives both the check box image and the indicator text, and setReceiverText colors
 * the name by type. A tap on the check box toggles checkState, writes the new state into the
 * ReceiverTag that bindCheckListener placed on the check box, and passes the check box to the
 * bound listener.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.ResourceIds;
import com.mirotec.client.family.R;
import com.mirotec.client.ui.home.NotifyReceiverFragment;

public class NotifyReceiverItemView extends LinearLayout implements View.OnClickListener
{
	/**
	 * Read-only mode: in this mode the check box is either never created or hidden.
	 */
	private boolean viewMode = false;
	/**
	 * Type code set by callers; the values 1, 2, 4, 8 and 16 change the indicator, the name color
	 * and the toggle rules.
	 */
	private int itemType = 2;

	private NetworkImageView checkBox = null;
	private TextView nameView = null;
	private TextView indicatorView = null;

	/**
	 * Last counts passed to updateCount; for type 2, updateIndicator shows them as checked/total.
	 */
	private int totalCount = 0;
	private int checkedCount = 0;
	// 1: checked, 3: not checked
	private int checkState = 1;
	private OnClickListener checkListener = null;
	
	

	/**
	 * Creates no children and reads no attributes, the same as the three- and four-argument
	 * constructors, so every method here that checks for null views does nothing on such an
	 * instance.
	 */
	public NotifyReceiverItemView(Context context) {
		super(context);
	}

	public NotifyReceiverItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context, attrs);
	}

	public NotifyReceiverItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NotifyReceiverItemView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	private void initViews(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.NotifyReceiverItemView);

		viewMode = typedArray.getBoolean(ResourceIds.Styleable.NotifyReceiverItemView_viewMode, false);

		// Recycled as soon as viewMode is read, since nothing else is taken from the attributes.
		typedArray.recycle();

		Resources res = getResources();

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

				// setBackground exists only from API 16, so older versions use the deprecated
				// setBackgroundDrawable with the same selector.
				if (Build.VERSION.SDK_INT < 16) {
			@SuppressWarnings("deprecation")
			Drawable bgDrawable = res.getDrawable(R.drawable.selector_white_background_rect);

			setBackgroundDrawable(bgDrawable);

		}
		else{
			Drawable bgDrawable = res.getDrawable(R.drawable.selector_white_background_rect);

			setBackground(bgDrawable);
		}
		
		setPadding(0, 0, res.getDimensionPixelSize(R.dimen.contact_item_padding_left), 0);

		// In view mode no check box is created, so checkBox stays null and every check box path
		// below is skipped.
		if(!viewMode){
			checkBox = new NetworkImageView(context);

			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				res.getDimensionPixelSize(R.dimen.contact_item_check_height),
				res.getDimensionPixelSize(R.dimen.contact_item_check_height));
			layoutparams.gravity = Gravity.CENTER_VERTICAL;
			checkBox.setLayoutParams(layoutparams);

			// The corner type only affects NetworkImageView's own image loads; setImageResource
			// here shows the local drawable directly.
			checkBox.setCornerType(NetworkImageView.CornerType.ROUND.getValue());
			checkBox.setScaleType(ImageView.ScaleType.CENTER);
			checkBox.setImageResource(R.drawable.checkbox_icon_check);
			checkBox.setOnClickListener(this);
			
			int padding = res.getDimensionPixelSize(R.dimen.contact_item_check_padding);

			checkBox.setPadding(padding, padding, padding, padding);

			addView(checkBox);
		}

		nameView = new TextView(context);

		// Zero width with weight 1 gives the name all the width left after the check box and
		// indicator, which pushes the indicator to the right edge.
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				0,
				LayoutParams.MATCH_PARENT,
				1f);
		nameView.setLayoutParams(layoutparams);
		layoutparams.leftMargin = 20;
		layoutparams.gravity = Gravity.CENTER_VERTICAL;

		nameView.setSingleLine(true);
		nameView.setGravity(Gravity.CENTER_VERTICAL);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				res.getDimensionPixelSize(R.dimen.contact_item_name_text_size));
		nameView.setTextColor(0xff2c2c2c);

		addView(nameView);

		indicatorView = new TextView(context);
		layoutparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				res.getDimensionPixelSize(R.dimen.contact_item_indicator_container_height));
		layoutparams.gravity = Gravity.CENTER_VERTICAL;
		indicatorView.setLayoutParams(layoutparams);
		indicatorView.setGravity(Gravity.CENTER_VERTICAL);
		indicatorView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				res.getDimensionPixelSize(R.dimen.contact_item_indicator_text_size));

		indicatorView.setPadding(20, 0, 0, 0);

		indicatorView.setTextColor(0xff9a9a9a);

		addView(indicatorView);
	}

	/**
	 * After construction this is read only by updateCheckBox; turning it on hides an existing
	 * check box but never creates one.
	 */
	public void setViewMode(boolean viewMode){
		
		this.viewMode = viewMode;
	}

	public void setItemType(int itemType){
		
		this.itemType = itemType;
	}
	
	/**
	 * The fields are stored first because updateIndicator reads the fields rather than these
	 * parameters.
	 */
	public void updateCount(int totalCount, int checkedCount){

		this.totalCount = totalCount;
		this.checkedCount = checkedCount;
		updateCheckBox(totalCount, checkedCount);

		updateIndicator();
	}
	
	/**
	 * Picks the image from the counts: 5 of 5 gives state 1 with the checked image, 2 of 5 gives
	 * state 3 with check_any, and 0 of 5 gives state 3 with the unchecked image. With 0 of 0
	 * nothing changes, since the equal-counts branch is taken but its inner test fails.
	 */
	public void updateCheckBox(int totalCount, int checkedCount){

		if(this.viewMode){
			if (checkBox != null) {
				checkBox.setVisibility(View.GONE);
			}
		}
		else{
			if(checkBox != null){
				if(checkedCount == totalCount){
					if (totalCount != 0) {
						this.checkState = 1;
						checkBox.setImageResource(R.drawable.checkbox_icon_check);
					}
					 
				}
				else if(checkedCount != 0){
					this.checkState = 3;
					checkBox.setImageResource(R.drawable.check_any);
				}
				else{
					this.checkState = 3;
					checkBox.setImageResource(R.drawable.checkbox_icon_uncheck);
				}
			}
		}
	}

	/**
	 * The listener is kept only when a check box exists; the positions travel in the tag so the
	 * listener can tell which group and child was tapped.
	 */
	public void bindCheckListener(OnClickListener checkListener, int groupPosition, int childPosition){

		if(checkBox != null){
			NotifyReceiverFragment.ReceiverTag tag = new NotifyReceiverFragment.ReceiverTag();
			tag.groupPosition = groupPosition;
			tag.childPosition = childPosition;
			this.checkListener = checkListener;
			checkBox.setTag(tag);
		}
	}

	public void setReceiverText(String text){

		if(nameView != null){
			// Types 1, 8 and 16 get the first color; every other type gets the second.
			switch(this.itemType){
			case 1:
			case 8:
			case 16:
				nameView.setTextColor(0xff2c2c2c);
				break;
			default:
				nameView.setTextColor(0xff7a7a7a);
				break;
			}
			nameView.setText(text);
		}
	}

	public void updateIndicator(){

		if(indicatorView != null){
			Resources res = getResources();

			int size = res.getDimensionPixelSize(R.dimen.contact_item_indicator_height);
			// setCompoundDrawables draws using the drawable's own bounds, so they are first set
			// here to a size-by-size square.
			Drawable greenDrawble = res.getDrawable(R.drawable.icon_chevron_right_big_green);
			greenDrawble.setBounds(0, 0, size, size);
			// Made visible before the switch so that a row reused after type 1 shows its indicator
			// again; unknown types keep their old text and drawable.
			indicatorView.setVisibility(View.VISIBLE);

			switch(this.itemType){
				case 1:
					indicatorView.setVisibility(View.GONE);
					break;
				case 2:
					indicatorView.setCompoundDrawables(null, null, greenDrawble, null);
					// For example, 3 checked out of 7 reads 3/7 beside the green chevron.
					indicatorView.setText("" + checkedCount + "/"+ totalCount);
					break;
				case 4:
					indicatorView.setCompoundDrawables(null, null, null, null);
					indicatorView.setText("" + totalCount);
					break;
				case 8:
					indicatorView.setCompoundDrawables(null, null, greenDrawble, null);
					indicatorView.setText("" + totalCount);
					break;
				case 16:
					indicatorView.setCompoundDrawables(null, null, greenDrawble, null);
					indicatorView.setText("" + totalCount);
					break;
				default:
					break;
			}
		}
	}
	
	@Override
    public void onClick(View view) {
        

		// Only taps on the check box are handled; a tap on the rest of the row does nothing here.
		if(view == checkBox){
			toggleCheck(view);
		}
    }

    
	private void toggleCheck(View view){

		// For types other than 4 and 8, state 1 goes to 3 and 3 goes to 1, while 2 goes to 3 with
		// the partial image and returns early, so neither the tag nor the listener is updated.
		if(this.itemType != 4 && this.itemType != 8){
				switch(this.checkState)
				{
					case 1:
						this.checkState = 3;
						checkBox.setImageResource(R.drawable.checkbox_icon_uncheck);
						break;
					 
					case 2:
						this.checkState = 3;
						checkBox.setImageResource(R.drawable.check_any);
						return;
					 
					case 3:
						this.checkState = 1;
						checkBox.setImageResource(R.drawable.checkbox_icon_check);
					 
						break;
				}
		}
		else{
				// For types 4 and 8 only states 1 and 3 swap; any other state is left as it is but
				// is still reported below.
				switch(this.checkState)
				{
					case 1:
						this.checkState = 3;
						checkBox.setImageResource(R.drawable.checkbox_icon_uncheck);
					 
						break;
					 
					case 3:
						this.checkState = 1;
						checkBox.setImageResource(R.drawable.checkbox_icon_check);
					 
						break;
				}
		}

		// Relies on the ReceiverTag stored by bindCheckListener; the new state is copied into
		// actionType before the listener receives the view.
		NotifyReceiverFragment.ReceiverTag tag = (NotifyReceiverFragment.ReceiverTag)view.getTag();
		tag.actionType = this.checkState;
		view.setTag(tag);
		
		if(checkListener != null){
			checkListener.onClick(view);
		}
	}
}
