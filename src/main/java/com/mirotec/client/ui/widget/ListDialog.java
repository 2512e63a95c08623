/*
 * Gives EdugateDialog's list menu the method names the class zone calls. Each method passes
 * straight to the inherited setter or show method.
 */
package com.mirotec.client.ui.widget;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * The EdugateDialog list menu as the class zone opens it.
 */
public class ListDialog extends EdugateDialog {

	/**
	 * Adds nothing to OnItemSelectListener, so either type can be passed to the setter.
	 */
	public interface OnItemSelectedListener extends OnItemSelectListener {
	}

	public ListDialog(Context context, int type) {
		super(context, type);
	}

	public void setItems(ArrayList<String> items) {
		setListItems(items);
	}

	public void setOnItemSelectedListener(OnItemSelectListener listener) {
		setItemSelectListener(listener);
	}

	public void show(Activity activity) {
		showIn(activity);
	}
}
