/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it holds text, and
 * empties itself when that icon is tapped. onTextChanged and onFocusChange toggle the icon through
 * setClearIconVisible, and onTouchEvent tests for a tap only while the icon is in place. The icon
 * is held in clearIcon even while hidden, because hiding removes it from the view's drawables.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mirotec.client.family.R;

public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
    private Drawable clearIcon;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片,getCompoundDrawables获取4个位置的图片
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.
                    emotionstore_progresscancelbtn);
        }

        // 设置图标的边界
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                clearIcon.getIntrinsicHeight());
        // 默认设置隐藏图标
        setClearIconVisible(false);
        // 设置焦点变化的监听
        setOnFocusChangeListener(this);
        // 设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    /**
     * 当我们按下的位置 在 EditText的宽度 - 图标到控件右边的间距 - 图标的宽度 和
     * EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，竖直方向就没有考虑 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right slot is non-null only while the icon is shown, so taps are ignored while it is
        // hidden.
        if (getCompoundDrawables()[2] != null) {
            // Example: a width of 400, paddingRight of 20 and a 40 px icon make a finger release
            // count as a tap when 340 < x < 380.
            boolean tappedX = event.getAction() == MotionEvent.ACTION_UP
                    && (event.getX() > (getWidth() - getPaddingRight() - clearIcon
                    .getIntrinsicWidth()))
                    && (event.getX() < ((getWidth() - getPaddingRight())));
            if (tappedX) {
                // Clearing the text fires onTextChanged with length 0, which hides the icon again.
                // The event still goes on to super, so normal cursor handling runs.
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Regaining focus shows the icon only if there is already text.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // The left, top and bottom slots are passed back unchanged, so only the right one changes.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, focused or not, so text set from code also shows the icon.
        setClearIconVisible(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
	    
    }

    @Override
    public void afterTextChanged(Editable s) {
	
    }
}
