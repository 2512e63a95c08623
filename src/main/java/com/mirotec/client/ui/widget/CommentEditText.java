/*
 * An underlined comment box that handles back while the soft keyboard is up. It hides the keyboard
 * and its parent container instead of letting back reach the activity. The owner registers a
 * HideListener with setListener to be told once the hiding is done. Each constructor looks up the
 * InputMethodManager from its Context.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.mirotec.client.ui.util.CommonUtils;

public class CommentEditText extends UnderlineEditText {
    private InputMethodManager inputMethodManager = null;
    private HideListener callback = null;

    public interface HideListener {
        void onHide();
    }

    public CommentEditText(Context context) {
        super(context);
        initInputMethodManager(context);
    }

    public CommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInputMethodManager(context);
    }

    public CommentEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInputMethodManager(context);
    }

    public CommentEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInputMethodManager(context);
    }

    private void initInputMethodManager(Context context) {
        if (inputMethodManager == null) {
            inputMethodManager
                    = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Key down is consumed with true, so the back press never reaches the activity; the
            // hiding is done once, on key up.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return flag;
            }
            CommonUtils.toggleSoftInput(inputMethodManager, this, false);
            // The parent group is hidden as a whole, taking this field with it; a field with no
            // parent skips this step.
            ViewGroup group = (ViewGroup) getParent();
            if (group != null) {
                group.setVisibility(View.GONE);
            }

            if (callback != null) {
                // onHide runs 200 ms later from this view's message queue, after the parent has
                // been hidden, and is skipped when no listener is set.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onHide();
                    }
                }, 200);
            }
            return flag;
        } else {
            // Every key other than back keeps the normal handling.
            return super.onKeyPreIme(keyCode, event);
        }

    }

    public HideListener getListener() {
        return callback;
    }

    public void setListener(HideListener callback) {
        this.callback = callback;
    }
}
