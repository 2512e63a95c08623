package com.mirotec.client.ui.evaluation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/* 
 * NoScrollListView.java 
 * 这个是不能滚动的listview 
 */
public class NoScrollListView extends ListView {

    /**
     * @see android.widget.ListView#ListView(android.content.Context, android.util.AttributeSet, int)
     */
    public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @see android.widget.ListView#ListView(android.content.Context, android.util.AttributeSet)
     */
    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see android.widget.ListView#ListView(android.content.Context)
     */
    public NoScrollListView(Context context) {
        super(context);
    }

    /**
     * @see android.view.View#onMeasure(int, int)
     * @param widthMeasureSpec the horizontal space requirements as imposed by the parent
     * @param heightMeasureSpec the vertical space requirements as imposed by the parent
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //make the heightMeasureSpec with the most possible space, so that the listview will include all the item.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
