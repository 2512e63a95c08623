/*
 * Builds its children in two stages: the constructor reads the styled colours and text size and
 * adds an empty tab bar above a body frame, then setDropDownMenu fills the bar with one
 * equal-width tab per text and stacks the content, a mask and the popup container in the body.
 * Tabs, popup views and currentTab share one index, so tab i always opens popup i. openMenu and
 * closeMenu toggle visibility and tab colours, and closeMenu alone reports to the listener.
 */
package com.mirotec.client.ui.evaluation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.ResourceIds;

import java.util.List;

/**
 * A row of menu tabs over a content view. Tapping a tab opens its menu view over the content
 * behind a mask; tapping it again, or the mask, closes it. setTabText renames the open tab (the
 * choice just made). Closing an open menu tells the OnMenuActionListener.
 */
public class DropDownMenu extends LinearLayout {

	public interface OnMenuActionListener {
		void onMenuAction();
	}

	private final LinearLayout tabBar;
	private final FrameLayout body;
	private FrameLayout popupContainer;
	private View mask;
	/**
	 * -1 while no menu is open, otherwise the open tab's index; isShowing, setTabText and
	 * closeMenu all read it.
	 */
	private int currentTab = -1;
	private OnMenuActionListener listener = null;
	private final int selectedColor, unselectedColor, menuBackground, maskColor;
	private final float textSize;

	public DropDownMenu(Context context) {
		this(context, null);
	}

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.DropDownMenu);
		selectedColor = a.getColor(ResourceIds.Styleable.DropDownMenu_ddtextSelectedColor, 0xff2a9df4);
		unselectedColor = a.getColor(ResourceIds.Styleable.DropDownMenu_ddtextUnselectedColor, 0xff333333);
		menuBackground = a.getColor(ResourceIds.Styleable.DropDownMenu_ddmenuBackgroundColor, 0xffffffff);
		maskColor = a.getColor(ResourceIds.Styleable.DropDownMenu_ddmaskColor, 0x88888888);
		// Default text size is 14sp turned into pixels, e.g. 28px at a scaledDensity of 2, which
		// is why tabs later set it with COMPLEX_UNIT_PX.
		textSize = a.getDimension(ResourceIds.Styleable.DropDownMenu_ddmenuTextSize, 14 * getResources().getDisplayMetrics().scaledDensity);
		a.recycle();
		tabBar = new LinearLayout(context);
		tabBar.setBackgroundColor(menuBackground);
		addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		body = new FrameLayout(context);
		addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnMenuActionListener(OnMenuActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Meant to be called once, with tabTexts and popupViews of equal length, since openMenu walks
	 * the popup children and casts the tab at each same index.
	 */
	public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
		for (int i = 0; i < tabTexts.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(tabTexts.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(unselectedColor);
			// 12dp of vertical padding in pixels, e.g. 24px at density 2.
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			tab.setPadding(0, pad, 0, pad);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the open tab closes it; any other tab switches straight to its own
					// menu.
					if (currentTab == index)
						closeMenu();
					else
						openMenu(index);
				}
			});
			tabBar.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Index 0 puts the content at the bottom; the mask and popup container added after it draw
		// over it in that order.
		body.addView(contentView, 0);
		mask = new View(getContext());
		mask.setBackgroundColor(maskColor);
		mask.setVisibility(GONE);
		mask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		body.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		popupContainer = new FrameLayout(getContext());
		popupContainer.setBackgroundColor(menuBackground);
		popupContainer.setVisibility(GONE);
		for (View v : popupViews) {
			v.setVisibility(GONE);
			popupContainer.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Wrap-content height at the body's top, so only the mask covers the rest of the content
		// below the menu.
		body.addView(popupContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * A direct switch from one open tab to another goes through here without closeMenu, so the
	 * listener is not told.
	 */
	private void openMenu(int index) {
		for (int i = 0; i < popupContainer.getChildCount(); i++) {
			popupContainer.getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
			((TextView) tabBar.getChildAt(i)).setTextColor(i == index ? selectedColor : unselectedColor);
		}
		popupContainer.setVisibility(VISIBLE);
		mask.setVisibility(VISIBLE);
		currentTab = index;
	}

	/**
	 * Does nothing when no menu is open, so it must run before closeMenu resets currentTab.
	 */
	public void setTabText(String text) {
		if (currentTab >= 0)
			((TextView) tabBar.getChildAt(currentTab)).setText(text);
	}

	public boolean isShowing() {
		return currentTab >= 0;
	}

	public void closeMenu() {
		// An early return keeps a second close, e.g. the mask after the tab, from calling the
		// listener twice.
		if (currentTab < 0)
			return;
		((TextView) tabBar.getChildAt(currentTab)).setTextColor(unselectedColor);
		popupContainer.setVisibility(GONE);
		mask.setVisibility(GONE);
		currentTab = -1;
		// Runs after currentTab is reset, so isShowing is already false inside the callback.
		if (listener != null)
			listener.onMenuAction();
	}
}
