/*
 * Builds one horizontal row that shows a titled value for a person. The title is chosen from an
 * integer type code, and type 7 alone also gets an extra image button. Clicks on the value go to a
 * value-changed listener, but only while the row is editable. Clicks on the button go to a
 * RelationActionListener, which adds or removes a row depending on the relation status. Both paths
 * first copy this row's Integer tag onto the clicked child view, so listeners can tell which row
 * fired.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;

public class PersonInfoItemView extends LinearLayout implements View.OnClickListener {

	/**
	 * The type code passed to the constructor fixes the title and whether the add button is built;
	 * setInfoType later changes neither.
	 */
	private int infoType = 0;

	private TextView titleView = null;
	private TextView valueView = null;
	private ImageView addButton = null;
	/**
	 * Gates the forwarding of value clicks and stays false until setIsEditable(true) is called.
	 */
	private boolean editable = false;

	private OnClickListener valueChangedListener = null;
	/**
	 * Status 1 hides the button, 2 shows it as an add action, and 3 shows it as a close action
	 * that removes this row.
	 */
	private int relationStatus = 1;
	private RelationActionListener relationActionListener = null;

	/**
	 * Receives button clicks from a type-7 row: addRelationView in status 2, and
	 * removeRelationView with the button in status 3.
	 */
	public static interface RelationActionListener {
		public void addRelationView();

		public void removeRelationView(View view);
	}

	public PersonInfoItemView(Context context, int type) {
		super(context);
		infoType = type;
		initViews(context);
	}

	private void initViews(Context context) {
		Resources res = getResources();

		int height = res.getDimensionPixelSize(R.dimen.person_info_item_height);
		int padding = res
				.getDimensionPixelSize(R.dimen.person_info_item_padding);
		int addHeight = res
				.getDimensionPixelSize(R.dimen.person_info_item_add_height);
		int textSize = res
				.getDimensionPixelSize(R.dimen.person_info_item_text_size);

		LayoutParams params = null;
		params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LayoutParams wrapParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				height);
		// Width 0 with weight 1 lets the value view take all the width that the title and the
		// button leave over.
		LayoutParams matchParams = new LayoutParams(0, height);
		matchParams.weight = 1;
		// The button is a square addHeight pixels on each side, centred in the row.
		LayoutParams addParams = new LayoutParams(addHeight, addHeight);
		addParams.gravity = Gravity.CENTER;

		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setLayoutParams(params);
		this.setPadding(padding, 0, padding, 0);
		this.setBackgroundColor(Color.WHITE);

		// titleView
		titleView = new TextView(context);
		titleView.setLayoutParams(wrapParams);
		titleView.setTextColor(0xFF2C2C2C);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		titleView.setGravity(Gravity.CENTER);
		addView(titleView);

		// valueView
		valueView = new TextView(context);
		valueView.setLayoutParams(matchParams);
		valueView.setTextColor(0xFF9A9A9A);
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		valueView.setGravity(Gravity.RIGHT | Gravity.CENTER);
		valueView.setOnClickListener(this);
		addView(valueView);

		// addButton, only for the relation item
		if (infoType == 7) {
			addButton = new ImageView(context);
			addButton.setLayoutParams(addParams);
			addButton.setImageResource(R.drawable.add_btn_fami);
			addButton.setScaleType(ScaleType.FIT_XY);
			addButton.setOnClickListener(this);
			addView(addButton);
			addButton.setVisibility(View.GONE);
		}

		setInfoTitle(infoType);
	}

	private void setInfoTitle(int type) {
		if (null != titleView) {
			// Unlisted type codes leave the title empty, yet the colon is still appended.
			switch (type) {
			case 1:
				titleView.setText(R.string.person_info_name);
				break;
			case 2:
				titleView.setText(R.string.person_info_nickname);
				break;
			case 18:
				titleView.setText(R.string.person_info_sex);
				break;
			case 3:
				titleView.setText(R.string.person_info_birthday);
				break;
			case 9:
				titleView.setText(R.string.person_info_height);
				break;
			case 16:
				titleView.setText(R.string.person_info_weight);
				break;
			case 4:
				titleView.setText(R.string.person_info_email);
				break;
			case 5:
				titleView.setText(R.string.person_info_mobile);
				break;
			case 6:
				titleView.setText(R.string.person_info_password);
				// The password type also masks the value text.
				valueView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
				break;
			case 7:
				titleView.setText(R.string.person_info_relation);
				break;
			case 8:
				titleView.setText(R.string.person_info_edugate_account);
				break;
			}
			titleView.append(":");
		}
	}

	public void setInfoTitleId(int textId) {
		if (null != titleView) {
			titleView.setText(textId);
		}
	}

	public void setInfoTitleId(String text) {
		if (null != titleView) {
			titleView.setText(text);
		}
	}

	/**
	 * Drops the last character, which after setInfoTitle is the appended colon, so 'Name:' returns
	 * 'Name'.
	 */
	public String getInfoTitle() {
		if (null == titleView)
			return null;

		String title = titleView.getText().toString();
		title = title.substring(0, titleView.length() - 1);
		return title;
	}

	public void setInfoValue(int strId) {
		if (null == valueView)
			return;

		valueView.setText(strId);
	}

	public void setInfoValue(String value) {
		if (null == valueView)
			return;

		valueView.setText(value);
	}

	public int getInfoType() {
		return infoType;
	}

	public void setInfoType(int type) {
		infoType = type;
	}

	public String getValue() {
		if (null == valueView)
			return null;

		return valueView.getText().toString();
	}

	public void setIsEditable(boolean canEditable) {
		editable = canEditable;
	}

	/**
	 * Statuses 2 and 3 reach addButton directly, so they are meant only for a type-7 row; any
	 * other value stores the status without touching the button.
	 */
	public void setRelationStatus(int status) {
		relationStatus = status;
		switch (relationStatus) {
		case 1:
			setAddBtnVisibility(false);
			break;
		case 2:
			setAddBtnVisibility(true);
			addButton.setImageResource(R.drawable.add_btn_fami);
			break;
		case 3:
			setAddBtnVisibility(true);
			addButton.setImageResource(R.drawable.close_btn_fami);
			break;
		}
	}

	public void setAddBtnVisibility(boolean visible) {
		if (null != addButton)
			addButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setValueChangedListener(OnClickListener listener) {
		valueChangedListener = listener;
	}

	public void setRelationActionListener(RelationActionListener listener) {
		relationActionListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The click is forwarded only when the row is editable and a listener is set; this row's
		// tag must be an Integer, and it is copied onto the value view.
		if (v == valueView && editable && null != valueChangedListener) {
			v.setTag(((Integer) getTag()).intValue());
			valueChangedListener.onClick(v);
		}

		if (v == addButton && null != relationActionListener) { // Relation Info

			// In status 1 the button is hidden, so only statuses 2 and 3 act here.
			if (relationStatus == 2) {
				relationActionListener.addRelationView();
			} else if (relationStatus == 3) {
				v.setTag(((Integer) getTag()).intValue());
				relationActionListener.removeRelationView(v);
			}
		}
	}
}
