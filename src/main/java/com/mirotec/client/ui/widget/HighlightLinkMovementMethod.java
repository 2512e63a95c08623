/*
 * Link movement for TextViews that shades a clickable span grey while it is pressed and fires it
 * on release. onTouchEvent maps each down or up touch to a character offset. A down on a link
 * attaches one shared highlight span over the link's range, and an up on a link runs the span's
 * onClick and removes the highlight. A touch off a link, or a cancel, also removes it. One
 * instance is shared through obtainInstance.
 */
package com.mirotec.client.ui.widget;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class HighlightLinkMovementMethod extends LinkMovementMethod {
    private static HighlightLinkMovementMethod instance;
    /**
     * One span object is shared by all buffers; setting it again in the same buffer moves it, so
     * each buffer shows at most one highlighted range.
     */
    private static BackgroundColorSpan highlightSpan = new BackgroundColorSpan(Color.GRAY);

    public static HighlightLinkMovementMethod obtainInstance() {
        if (instance == null) {
            instance = new HighlightLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
            MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates: padding is removed, then scroll is
            // added, so scrolled text is hit correctly.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length query returns the spans covering this offset; if several overlap, only
            // the first is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                    clearHighlight(buffer);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    highlightRange(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }

                // Consumes the event only when it hit a link; otherwise returning false lets the
                // TextView handle it.
                return true;
            } else {
                clearHighlight(buffer);
            }
        } else if (action == MotionEvent.ACTION_CANCEL){
            clearHighlight(buffer);
        }

        return false;
    }

    public static void highlightRange(Spannable buffer, int start, int end) {
        int selectionStart = findSelectionStart(buffer);
        int selectionEnd = findSelectionEnd(buffer);

        // Skips when the current selection already covers exactly this range.
        if (selectionStart == start && selectionEnd == end) {
            return;
        }

        buffer.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static final int findSelectionStart(CharSequence text) {
        // Returns -1 for text that cannot hold spans; for spanned text without a selection,
        // getSpanStart also gives -1.
        if (text instanceof Spanned) {
            return ((Spanned) text).getSpanStart(Selection.SELECTION_START);
        }

        return -1;
    }

    public static final int findSelectionEnd(CharSequence text) {
        if (text instanceof Spanned) {
            return ((Spanned) text).getSpanStart(Selection.SELECTION_END);
        }

        return -1;
    }

    public static final void clearHighlight(Spannable text) {
        text.removeSpan(highlightSpan);
    }
}
