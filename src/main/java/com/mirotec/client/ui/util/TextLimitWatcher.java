/*
 * Enforces a maximum character count on an EditText as the user types, showing limitMessage as a
 * toast when the limit is exceeded. Text past the limit is cut back with setText. When the count
 * and limit TextViews are supplied, it also shows a live "count" and "/max" display. The warned
 * flag is cleared in afterTextChanged, so the toast can show again on the next edit that goes
 * over.
 */
package com.mirotec.client.ui.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotec.client.family.R;

public class TextLimitWatcher implements TextWatcher {
	private Context context = null;
	private EditText editText = null;
	private int maxLength = 0;
	private String limitMessage = "";
	private boolean warned = false;
	private TextView countView = null;
	private TextView limitView = null;
	
	/**
	 * Leaves both TextViews null, so onTextChanged skips the count display.
	 */
	public TextLimitWatcher(Context context, EditText editText, int maxLength, String msg) {
		this.context = context;
		this.editText = editText;
		this.maxLength = maxLength;
		this.limitMessage = msg;
	}

	public TextLimitWatcher(Context context, EditText editText, int maxLength
			, String msg, TextView countView, TextView limitView) {
		this.context = context;
		this.editText = editText;
		this.maxLength = maxLength;
		this.limitMessage = msg;
		this.countView = countView;
		this.limitView = limitView;
	}

	@Override
	public void beforeTextChanged(CharSequence buffer, int start, int before, int after) {
			// Any pending change makes the cursor visible again.
			this.editText.setCursorVisible(true);
	}
	
	@Override
	public void onTextChanged(CharSequence buffer, int start, int lengthBefore, int lengthAfter) {
		// 限制最大输入字符数
			String str = buffer.toString();
			if (str.length() > this.maxLength) {
				// If this watcher is attached to editText, the setText below re-enters it with
				// text within the limit. The flag keeps this overflow to a single toast.
				if (!this.warned) {
					this.warned = true;
					Toast.makeText(this.context, this.limitMessage, Toast.LENGTH_SHORT).show();
				}
				
				String tempStr = buffer.toString().substring(0, this.maxLength);
				this.editText.setText(tempStr);
				// Places the cursor at the end of the inserted text, capped at the trimmed length.
				// For example, with max 10 and 5 characters pasted at position 8 of a 10-character
				// text, 8+5=13 is capped to 10.
				this.editText.setSelection(Math.min(start + lengthAfter, tempStr.length()));
			}
		if (countView != null && limitView != null) {
			if (str.length() == 0) {
				countView.setTextColor(context.getResources().getColor(R.color.handbook_teacher_edit_hint_color));
			} else {
				countView.setTextColor(context.getResources().getColor(R.color.app_primary_color));
			}
			// str is the text before trimming, so the count is capped. For example, max 140 with
			// 150 typed characters shows "140" and "/140".
			countView.setText((str.length() <= maxLength ? str.length():maxLength)+"");
			limitView.setText("/"+maxLength);
		}
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		if (s != null) {
			if (s.length() == 0) {
			}
		}
		if (this.warned) {
			this.warned = false;
		}
	}
}
