// Replacement for the relocated Android-PullToRefresh library: a vertical layout holding the refreshable view, which a pull past its start or end (by the mode) refreshes through the listeners.
package com.quanenix.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum AnimationStyle {
        ROTATE, FLIP
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private T refreshableView;
    private LoadingLayout header;
    private LoadingLayout footer;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private boolean refreshing;
    /**
     * Touches reach the refreshable view while refreshing by default here; in the library,
     * scrolling while refreshing is off by default, so it takes those touches itself.
     */
    private boolean scrollingWhileRefreshing = true;
    private boolean dragging;
    private float downY;
    private int pulled;
    private boolean built;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No pull-to-refresh attributes are read from attrs, which only reach the refreshable
        // view, so the mode stays PULL_FROM_START; the library reads its ptr attributes, such as
        // the mode.
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        init(context, null);
        setMode(mode);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
        // The style is ignored; the library uses it to pick a rotating or flipping indicator.
        this(context, mode);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout is vertical even for views that scroll horizontally, which the library lays
        // out sideways.
        setOrientation(VERTICAL);
        header = new LoadingLayout(context);
        footer = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        if (refreshableView.getId() == getId()) refreshableView.setId(View.NO_ID);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        built = true;
    }

    /** Children given in XML go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (built && refreshableView instanceof ViewGroup) ((ViewGroup) refreshableView).addView(child, index, params);
        else super.addView(child, index, params);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public abstract Orientation getPullToRefreshScrollDirection();

    /** Whether the refreshable view shows its first line (a pull from the start may begin). */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its last line (a pull from the end may begin). */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            public void setLastUpdatedLabel(CharSequence label) {
                header.setLastUpdatedLabel(label);
                footer.setLastUpdatedLabel(label);
            }

            public void setPullLabel(CharSequence label) {
                header.setPullLabel(label);
                footer.setPullLabel(label);
            }

            public void setRefreshingLabel(CharSequence label) {
                header.setRefreshingLabel(label);
                footer.setRefreshingLabel(label);
            }

            public void setReleaseLabel(CharSequence label) {
                header.setReleaseLabel(label);
                footer.setReleaseLabel(label);
            }
        };
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public void setDisableScrollingWhileRefreshing(boolean disable) {
        scrollingWhileRefreshing = !disable;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the refreshing state and calls the listener, as a pull released past the threshold does. */
    public void setRefreshing(boolean doScroll) {
        // doScroll is ignored, and the header appears at once; the library scrolls it into view
        // when doScroll is true.
        if (!refreshing) startRefreshing();
    }

    public void setRefreshing() {
        setRefreshing(true);
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.reset();
        footer.reset();
    }

    private int threshold() {
        // The release point is a fixed 60 dp here, where the library uses the size of the header
        // or footer.
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    private void startRefreshing() {
        refreshing = true;
        (currentMode == Mode.PULL_FROM_END ? footer : header).refreshing(threshold());
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentMode == Mode.PULL_FROM_END) onRefreshListener2.onPullUpToRefresh(this);
            else onRefreshListener2.onPullDownToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) return !scrollingWhileRefreshing;
        if (mode == Mode.DISABLED) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dy = ev.getY() - downY;
            if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                    currentMode = Mode.PULL_FROM_START;
                    dragging = true;
                } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    currentMode = Mode.PULL_FROM_END;
                    dragging = true;
                }
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) return !scrollingWhileRefreshing;
        if (!dragging) return false;
        LoadingLayout layout = currentMode == Mode.PULL_FROM_END ? footer : header;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                pulled = (int) Math.abs(ev.getY() - downY) / 2;
                layout.pull(pulled, pulled >= threshold());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (pulled >= threshold()) startRefreshing();
                else layout.reset();
                pulled = 0;
                return true;
            default:
                return true;
        }
    }
}
