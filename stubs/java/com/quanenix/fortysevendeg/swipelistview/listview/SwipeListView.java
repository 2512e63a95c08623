// Replacement for the relocated SwipeListView library: a ListView whose rows (front view over back view, ids from the swipeFrontView/swipeBackView attributes) open by a swipe to the left.
package com.quanenix.fortysevendeg.swipelistview.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Only a leftward swipe that reveals the back view exists here; the library can also swipe right
 * and use dismiss and choice actions, chosen by its swipe mode attributes.
 */
public class SwipeListView extends ListView {
    public static final int SWIPE_ACTION_REVEAL = 0;

    private final int frontViewId;
    private final int backViewId;
    private int offsetLeft;
    private BaseSwipeListViewListener listener = new BaseSwipeListViewListener();
    private int openedPosition = INVALID_POSITION;
    private View swipingFront;
    private int swipingPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontViewId = reference(context, attrs, "swipeFrontView", "swipelist_frontview");
        backViewId = reference(context, attrs, "swipeBackView", "swipelist_backview");
        int offsetAttr = context.getResources().getIdentifier("swipeOffsetLeft", "attr", context.getPackageName());
        if (offsetAttr != 0 && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{offsetAttr});
            offsetLeft = a.getDimensionPixelSize(0, 0);
            a.recycle();
        }
    }

    private static int reference(Context c, AttributeSet attrs, String attrName, String defaultId) {
        int attr = c.getResources().getIdentifier(attrName, "attr", c.getPackageName());
        int id = 0;
        if (attr != 0 && attrs != null) {
            TypedArray a = c.obtainStyledAttributes(attrs, new int[]{attr});
            id = a.getResourceId(0, 0);
            a.recycle();
        }
        return id != 0 ? id : c.getResources().getIdentifier(defaultId, "id", c.getPackageName());
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    /** How much of the front view stays visible when a row is open. */
    public void setOffsetLeft(int offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    /** Called by the adapter for each bound row: closes it and routes front and back clicks to the listener. */
    public void recycle(View row, final int position) {
        View front = row.findViewById(frontViewId);
        if (front != null) {
            front.setTranslationX(position == openedPosition ? openDistance(front) : 0);
            front.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (openedPosition == position) closeAnimate(position);
                    else listener.onClickFrontView(position);
                }
            });
            front.setLongClickable(true);   // a long press goes on to the list's item long-click listener
        }
        View back = row.findViewById(backViewId);
        if (back != null) {
            back.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    listener.onClickBackView(position);
                }
            });
        }
    }

    /**
     * The front view jumps back at once instead of animating, as the library's closeAnimate does.
     */
    public void closeAnimate(int position) {
        View front = frontAt(position);
        if (front != null) front.setTranslationX(0);
        if (openedPosition == position) {
            openedPosition = INVALID_POSITION;
            listener.onClosed(position, false);
        }
    }

    /**
     * The front view jumps into place here, where the library animates it.
     */
    public void openAnimate(int position) {
        if (openedPosition != INVALID_POSITION && openedPosition != position) closeAnimate(openedPosition);
        View front = frontAt(position);
        if (front == null) return;
        listener.onStartOpen(position, SWIPE_ACTION_REVEAL, false);
        front.setTranslationX(openDistance(front));
        openedPosition = position;
        listener.onOpened(position, false);
    }

    private float openDistance(View front) {
        return -(front.getWidth() - offsetLeft);
    }

    private View frontAt(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        return row == null ? null : row.findViewById(frontViewId);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                swipingPosition = pointToPosition((int) downX, (int) downY);
                swipingFront = swipingPosition == INVALID_POSITION ? null : frontAt(swipingPosition);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (swipingFront != null && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping) return super.onTouchEvent(ev);
        float dx = ev.getX() - downX;
        float start = swipingPosition == openedPosition ? openDistance(swipingFront) : 0;
        float x = Math.max(openDistance(swipingFront), Math.min(0, start + dx));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                swipingFront.setTranslationX(x);
                listener.onMove(swipingPosition, x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                // Open or closed is chosen only by whether the drag passed half the open distance;
                // the library also opens or closes on a fast fling, whatever the distance.
                if (x < openDistance(swipingFront) / 2) openAnimate(swipingPosition);
                else {
                    listener.onStartClose(swipingPosition, false);
                    closeAnimate(swipingPosition);
                }
                return true;
            default:
                return true;
        }
    }
}
