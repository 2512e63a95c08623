/*
 * Keeps an EditText at or below maxLength characters and optionally shows how many are left.
 * beforeTextChanged saves the text as it was. When an edit makes the text too long, onTextChanged
 * puts the saved text back, cut to maxLength if it was itself too long, and shows exceedMessage as
 * a toast.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class LengthLimitTextWatcher implements TextWatcher {
    private Context context = null;
    private EditText editText = null;
    private TextView counterView = null;

    private int maxLength;
    private String exceedMessage;
    private String previousText;

    public LengthLimitTextWatcher(EditText editText, int maxLength, String exceedMessage) {
        this.editText = editText;
        context = editText.getContext();
        this.maxLength = maxLength;
        this.exceedMessage = exceedMessage;
    }

    public LengthLimitTextWatcher(EditText editText, TextView counterView,
                                  int maxLength, String exceedMessage) {
        this.editText = editText;
        this.counterView = counterView;
        context = editText.getContext();
        this.maxLength = maxLength;
        this.exceedMessage = exceedMessage;
        // Starts the counter at maxLength, whatever the field already holds.
        this.counterView.setText(String.valueOf(this.maxLength));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String content = s.toString();
        int charCount;

        if (content.length() > maxLength) {
            if (previousText != null && previousText.length() <= maxLength) {
                // setText here runs this watcher again, and the nested pass sees text within the
                // limit and only updates the counter. For example, with a limit of 10 and 9 saved
                // characters, pasting 3 more gives 12, so the 9 come back and the counter shows 1.
                editText.setText(previousText);
            } else if (previousText != null) {
                editText.setText(previousText.substring(0, maxLength));
            }
            Toast.makeText(context, exceedMessage, Toast.LENGTH_SHORT).show();
            // Moves the cursor to the end, because replacing the text resets the selection.
            editText.setSelection(editText.getText().length());
            charCount = maxLength - editText.getText().length();
        } else {
            charCount = maxLength - content.length();
        }

        if (counterView != null) {
            counterView.setText(String.valueOf(charCount));
        }
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s.toString();
    }
}
