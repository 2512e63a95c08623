/*
 * A ListView that fills itself at construction with six fixed rating rows through a RatingAdapter.
 * It measures itself tall enough to show all rows at once. Every constructor funnels into init, so
 * the rows exist however the view is created.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.RatingAdapter;
import com.mirotec.client.framework.object.RatingItemInfo;

import java.util.ArrayList;
import java.util.List;

public class ChildRatingView extends ListView {
    private Context context;
    private RatingAdapter ratingAdapter;

    public ChildRatingView(Context context) {
        super(context);
        init(context);
    }

    public ChildRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChildRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        ratingAdapter = new RatingAdapter(this.context);
        ratingAdapter.setRatings(getData());
        setAdapter(ratingAdapter);
    }

    private List<RatingItemInfo> getData() {
        List<RatingItemInfo> data = new ArrayList<RatingItemInfo>();
        // Ratings cycle with i % 3, giving 0, 1, 2, 0, 1, 2 across the six rows; every other field
        // is the same on each row.
        for (int i = 0; i < 6; i++) {
            RatingItemInfo ratings = new RatingItemInfo();
            ratings.setHeaderId(R.drawable.icon_child_drink_normal);
            ratings.setName("喝水");
            ratings.setExplain("补充说明");
            ratings.setSummary("非常棒");
            ratings.setReting(i%3);
            data.add(ratings);
        }
        return data;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets the list measure every row and take their full
        // height. Shifting right by 2 keeps the size within the 30 bits a MeasureSpec has for
        // size, leaving the top two bits for the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST));
    }
}
