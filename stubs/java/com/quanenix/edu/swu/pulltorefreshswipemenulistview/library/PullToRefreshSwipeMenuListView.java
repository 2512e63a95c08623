// Replacement for the relocated PullToRefreshSwipeMenuListView library: a ListView with a pull-down refresh header, a load-more footer (pull up at the end, or click), and rows whose menu (made by the creator) opens by a swipe to the left.
package com.quanenix.edu.swu.pulltorefreshswipemenulistview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;
import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;
import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnMenuItemClickListener;
import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;

public class PullToRefreshSwipeMenuListView extends ListView {
    private static final int NONE = 0, PULL = 1, SWIPE = 2, PULL_UP = 3;
    private final TextView header;
    private final TextView footer;
    private final int threshold;
    private IXListViewListener listener;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private String refreshTime = "";
    private int mode;
    private float downX;
    private float downY;
    private Row touchedRow;
    private Row openRow;

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, threshold / 4, 0, threshold / 4);
        footer.setText("查看更多");
        footer.setVisibility(GONE);
        footer.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) {
        refreshTime = time == null ? "" : time;
    }

    public void stopRefresh() {
        refreshing = false;
        setHeader(1, null);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("查看更多");
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private void startLoadMore() {
        if (loading || !pullLoadEnable || listener == null) return;
        loading = true;
        footer.setText("正在加载...");
        listener.onLoadMore();
    }

    private void setHeader(int height, CharSequence text) {
        header.setText(text);
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || super.onTouchEvent(ev);
    }

    /** Pull at the top and swipe of a row; true while one of them has the gesture. */
    private boolean track(MotionEvent ev) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                mode = NONE;
                int p = pointToPosition((int) downX, (int) downY);
                View v = p == INVALID_POSITION ? null : getChildAt(p - getFirstVisiblePosition());
                touchedRow = v instanceof Row ? (Row) v : null;
                if (openRow != null && openRow != touchedRow) openRow.setOpen(false);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mode == NONE) {
                    if (touchedRow != null && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) mode = SWIPE;
                    else if (pullRefreshEnable && !refreshing && dy > slop && getFirstVisiblePosition() == 0) mode = PULL;
                    else if (pullLoadEnable && !loading && dy < -slop && getLastVisiblePosition() == getCount() - 1) mode = PULL_UP;
                    else return false;
                }
                if (mode == PULL_UP) footer.setText(-dy / 2 >= threshold ? "松开载入更多" : "查看更多");
                else if (mode == SWIPE) touchedRow.drag(dx);
                else setHeader(Math.max(1, (int) dy / 2), (dy / 2 >= threshold ? "松开刷新数据" : "下拉刷新") + "\n" + refreshTime);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int m = mode;
                mode = NONE;
                if (m == PULL_UP) {
                    if (-dy / 2 >= threshold) startLoadMore();
                    else footer.setText("查看更多");
                } else if (m == SWIPE) {
                    touchedRow.release();
                } else if (m == PULL) {
                    if (dy / 2 >= threshold && listener != null) {
                        refreshing = true;
                        setHeader(threshold, "正在刷新...");
                        listener.onRefresh();
                    } else {
                        setHeader(1, null);
                    }
                }
                return m != NONE;
            default:
                return mode != NONE;
        }
    }

    /** A row: the adapter's view over the menu, which a swipe uncovers. */
    private class Row extends FrameLayout {
        final View content;
        final LinearLayout menuView;
        final SwipeMenu menu;
        int position;
        boolean open;

        Row(View content, SwipeMenu menu) {
            super(content.getContext());
            this.content = content;
            this.menu = menu;
            menuView = new LinearLayout(getContext());
            menuView.setGravity(Gravity.END);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItem(i);
                TextView b = new TextView(getContext());
                b.setGravity(Gravity.CENTER);
                b.setText(item.getTitle());
                b.setTextColor(item.getTitleColor());
                if (item.getTitleSize() > 0) b.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                if (item.getBackground() != null) b.setBackground(item.getBackground());
                b.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (onMenuItemClickListener != null) onMenuItemClickListener.onMenuItemClick(position, Row.this.menu, index);
                        setOpen(false);
                    }
                });
                menuView.addView(b, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(menuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        int menuWidth() {
            int w = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) w += item.getWidth();
            return w;
        }

        void drag(float dx) {
            content.setTranslationX(Math.max(-menuWidth(), Math.min(0, (open ? -menuWidth() : 0) + dx)));
        }

        void release() {
            setOpen(content.getTranslationX() < -menuWidth() / 2f);
        }

        void setOpen(boolean open) {
            this.open = open;
            content.setTranslationX(open ? -menuWidth() : 0);
            if (open) openRow = this;
            else if (openRow == this) openRow = null;
        }
    }

    /** Wraps each of the adapter's views in a Row with its own menu. */
    private class MenuAdapter extends BaseAdapter implements android.widget.WrapperListAdapter {
        final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new android.database.DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        public int getCount() {
            return adapter.getCount();
        }

        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) {
                if (row != null) row.removeView(row.content);
                SwipeMenu menu = new SwipeMenu(getContext());
                if (menuCreator != null) menuCreator.create(menu);
                row = new Row(content, menu);
            }
            row.position = position;
            row.setOpen(false);
            return row;
        }
    }
}
