/*
 * A TextView for one comment line. setContent builds either "commenter: comment" or
 * "commenter<reply>receiver: comment" and colors the names with ColorClickableSpan. Touches are
 * routed through HighlightLinkMovementMethod so those spans can react. The plain setters only
 * store fields; only setContent rebuilds the shown text.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import com.mirotec.client.family.R;

public class CommentItemView extends TextView {
    private String commenter = null;
    private String receiver = "";
    private String comment = null;

    public CommentItemView(Context context) {
        super(context);
        init();
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CommentItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.hub_comment_text_size));
        // Setting a movement method makes the TextView hold its text as a Spannable, which the
        // cast in onTouchEvent depends on.
        setMovementMethod(HighlightLinkMovementMethod.obtainInstance());
    }

    public String getCommenter() {
        return commenter;
    }

    public void setCommenter(String commenter) {
        this.commenter = commenter;
    }

    public String getCeceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setContent(String commenter, String receiver, String comment) {
        // A null commenter leaves the fields and the shown text unchanged.
        if(commenter != null) {
            this.commenter = commenter;
            this.receiver = receiver;
            this.comment = comment;

            String text;
            // A null or empty receiver gives the plain form, so commenter "Ann" with comment "hi"
            // shows "Ann: hi".
            if(this.receiver != null && !this.receiver.isEmpty()) {
                text = commenter + getResources().getString(R.string.hub_reply)
                        + receiver + ": "+ comment;
            } else {
                text = commenter + ": " + comment;
            }
            SpannableString spannableString = new SpannableString(text);
            // Colors the commenter name, from character 0 up to its length.
            spannableString.setSpan(new ColorClickableSpan(getResources().getColor(R.color.hub_commenter_text_color)), 0, this.commenter.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if(this.receiver != null) {
                // The receiver span starts two characters after the commenter, so it lines up with
                // the receiver only when hub_reply is two characters long. With "Ann" and "Bo" it
                // covers positions 5 to 7, and an empty receiver gives a zero-length span.
                spannableString.setSpan(new ColorClickableSpan(getResources().getColor(R.color.hub_commenter_text_color)), this.commenter.length()+2, this.receiver.length()+this.commenter.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setText(spannableString);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The movement method sees each touch first and consumes the ones it handles; any other
        // touch gets the normal TextView handling.
        return (getMovementMethod() != null && getMovementMethod().onTouchEvent(this, (Spannable) getText(), event))
                || super.onTouchEvent(event);
    }
}
