/*
 * An EditText that intercepts the paste menu action and declines it when the clipboard service or
 * its text is absent. Every other action, and any paste with text present, goes to the default
 * handling.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasteEditText extends EditText {
	private Context context;

	public PasteEditText(Context context) {
		super(context);
		this.context = context;
	}

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PasteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			@SuppressWarnings("deprecation")
			ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			// Returning false tells the framework the item was not handled, so nothing is pasted.
			if (clip == null || clip.getText() == null) {
				return false;
			}
			clip.getText().toString();
		}
		return super.onTextContextMenuItem(id);
	}

}
