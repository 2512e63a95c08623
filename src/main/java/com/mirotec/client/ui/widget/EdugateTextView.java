/*
 * A TextView that opens an action popup on long press and, when the popup reports a copy, puts the
 * full text on the clipboard and shows a toast. Each constructor registers the view as its own
 * long-click listener. As ActionPopup.ActionListener it must implement every action, but only copy
 * does anything.
 */
package com.mirotec.client.ui.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotec.client.family.R;

public class EdugateTextView extends TextView implements View.OnLongClickListener, ActionPopup.ActionListener
{

    private final static String TAG = EdugateTextView.class.getSimpleName();

    public EdugateTextView(Context context) {
        super(context);
        // Each constructor registers itself, so long press works whether the view is built in code
        // or inflated from XML.
        registerLongClick();
    }

    public EdugateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerLongClick();
    }

    public EdugateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerLongClick();
    }

    public EdugateTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        registerLongClick();
    }

    private void registerLongClick() {
        setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        showCopyMenu(v);
        // Returning true consumes the long press, so it does not also produce a regular click.
        return true;
    }
    
    private void showCopyMenu(View v) {
        ActionPopup popup = new ActionPopup(getContext());
        // A new popup is created and configured for every long press; none is kept between
        // presses.
        popup.configure(0, 16);
        popup.setListener(this);
        popup.showAt(v);
    }

    @Override
    public void onCopyClick() {
        // The full text is written to the log at warning level before copying.
        Log.w(TAG, "copy text = " + getText().toString());
        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The whole displayed text is copied as plain text, with any styling dropped, and it
        // replaces the current clipboard content.
        manager.setText(getText().toString());
        Toast.makeText(getContext(), R.string.content_copied, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCommentClick(View v) {}

    @Override
    public void onLikeClick(View v) {}

    @Override
    public void onUnlikeClick(View v) {
    }

    @Override
    public void onForbidClick() {
    }

    @Override
    public void onShareClick(View v) {
    }

    @Override
    public void onDeleteClick(View v) {
    }

}
