package com.mirotec.client.ui.widget;

import android.content.Context;

/**
 * The EdugateDialog list menu as the notification screens open it.
 */
public class MenuDialog extends EdugateDialog {

	public MenuDialog(Context context, int type) {
		super(context, type);
	}

	public void setListItemSelectListener(OnItemSelectListener listener) {
		setItemSelectListener(listener);
	}
}
