package com.mirotec.client.ui.widget;

import android.content.Context;

/**
 * The EdugateDialog as the web pages open it (type 4 is the share sheet).
 */
public class AppDialog extends EdugateDialog {

	public AppDialog(Context context, int type) {
		super(context, type);
	}
}
