// Replacement for the relocated RollViewPager library: the page indicator of a RollPagerView.
package com.quanenix.jude.rollviewpager;

public interface HintView {
    void initView(int length, int gravity);

    void setCurrent(int current);
}
