// Replacement for the relocated RollViewPager library: a ViewPager with a page indicator that turns to the next page every few seconds.
package com.quanenix.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.quanenix.jude.rollviewpager.adapter.LoopPagerAdapter;

public class RollPagerView extends RelativeLayout {
    /**
     * The roll interval is a fixed 3 seconds here; the library takes it from an attribute or from
     * setPlayDelay.
     */
    private static final int DELAY = 3000;
    private final ViewPager pager;
    private HintView hintView;
    private final Runnable roll = new Runnable() {
        public void run() {
            PagerAdapter a = pager.getAdapter();
            if (a != null && realCount() > 1) pager.setCurrentItem(pager.getCurrentItem() + 1);
            schedule();
        }
    };

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null && realCount() > 0) hintView.setCurrent(position % realCount());
            }
        });
    }

    public ViewPager getViewPager() {
        return pager;
    }

    public void setHintView(HintView hintView) {
        if (this.hintView instanceof View) removeView((View) this.hintView);
        this.hintView = hintView;
        if (hintView instanceof View) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            addView((View) hintView, lp);
        }
        onDataSetChanged();
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        onDataSetChanged();
        schedule();
    }

    private int realCount() {
        PagerAdapter a = pager.getAdapter();
        if (a instanceof LoopPagerAdapter) return ((LoopPagerAdapter) a).realCount();
        return a == null ? 0 : a.getCount();
    }

    /** Called when the adapter's data change: indicator and start page follow the new count. */
    public void onDataSetChanged() {
        int n = realCount();
        if (hintView != null) hintView.initView(n, Gravity.CENTER);
        if (n > 1 && pager.getAdapter() != null && pager.getCurrentItem() < n) {
            pager.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % n, false);
        }
    }

    private void schedule() {
        removeCallbacks(roll);
        postDelayed(roll, DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(roll);
        super.onDetachedFromWindow();
    }
}
