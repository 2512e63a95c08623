/*
 * Text view that shows a tree-house mark as a prefix string followed by the mark text, with the
 * text part drawn as an underlined link. setMark builds the spanned text. onTouchEvent gives the
 * link movement method first chance at each touch, so taps reach the ClickableSpan, which forwards
 * them to the TreeHouseListener.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.TreeHouseAdapter;

public class MarkView extends TextView {

    private String markText = null;
    private boolean clickable = false;
    private TreeHouseAdapter.TreeHouseListener listener;
    private int markTag = -1;

    public MarkView(Context context) {
        super(context);
    }

    public MarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor applies the dimension-based text size.
        applyTextSize();
    }

    public MarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyTextSize() {
        Resources resources = getResources();
        int textSize = resources.getDimensionPixelSize(R.dimen.hub_tree_house_mark_text_size);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Set the mark tag before calling this, because it is copied onto the view tag here. The
     * listener is read only when the span is clicked, so it can be set later.
     */
    public void setMark(String text, boolean clickable) {
        this.markText = text;
        this.clickable = clickable;
        // Link taps work only when clickable is true, because onTouchEvent adds nothing without a
        // movement method.
        if (clickable) {
            this.setMovementMethod(HighlightLinkMovementMethod.obtainInstance());
        } else {
            setMovementMethod(null);
        }

        boolean hasMark = true;
        String markString;
        // A null or empty text shows only the add-mark prompt, and the whole prompt becomes the
        // link.
        if (text == null || text.isEmpty()) {
            text = "";
            hasMark = false;
            markString = getResources().getString(R.string.hub_tree_house_add_mark);
        } else {
            markString = getResources().getString(R.string.hub_tree_house_mark);
        }
        String content = markString + text;
        SpannableString spanableString = new SpannableString(content);
        // When there is a mark, the prefix is colored and the link covers only the text. Example:
        // a 5-character prefix and the text "abc" give color on 0 to 5 and the link on 5 to 8.
        if (hasMark) {
            spanableString.setSpan(
                    new ForegroundColorSpan(
                            getResources().getColor(R.color.hub_tree_house_add_mark_color)),
                    0, markString.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        spanableString.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.hub_tree_house_mark_color));// 设置链接颜色
                ds.setUnderlineText(true);// 设置链接下划线
            }

            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onMarkClick(widget);
                }
            }
        }, hasMark ? markString.length() : 0, spanableString.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        setText(spanableString);
        this.setTag(markTag);
    }

    public int getMarkTag() {
        return markTag;
    }

    public void setMarkTag(int markTag) {
        this.markTag = markTag;
    }

    public TreeHouseAdapter.TreeHouseListener getListener() {
        return listener;
    }

    public void setListener(TreeHouseAdapter.TreeHouseListener listener) {
        this.listener = listener;
    }

    /**
     * The movement method sees each event first; if it consumes the event, TextView's own handling
     * is skipped. The cast relies on the text having been set by setMark.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        if (getMovementMethod() != null) {
            ret = getMovementMethod().onTouchEvent(this, (Spannable) getText(), event);
        }
        if (ret) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
