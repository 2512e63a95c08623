/*
 * Linear layout that places the avatar images of users who liked a post into horizontal rows, and
 * can add two thumb-up icons to the first row. addRow appends a row, addAvatar fills the last row
 * and opens a new one once columnSize avatars are in it, and clear drops all rows. Clicks on the
 * all-thumb-up icon go to the PostListAdapter.PostActionListener set by setListener.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.PostListAdapter;

public class LikeView extends LinearLayout implements View.OnClickListener,View.OnLongClickListener {

    /**
     * Number of avatars in the last row; the thumb-up icons are not counted.
     */
    private int likesInRow = 0;
    /**
     * Avatars per row: 6 unless setColumnSize changes it.
     */
    private int columnSize = 6;
    private int rowCount = 0;
    private ImageView frontThumbUpView = null;
    private ImageView allThumbUpView = null;
    private PostListAdapter.PostActionListener listener = null;
    private TextView countView = null;

    public LikeView(Context context) {
        super(context);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LikeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The thumb-up views stay cached but remain inside the removed first row until the add methods
     * detach them.
     */
    public void clear() {
        likesInRow = 0;
        rowCount = 0;
        this.removeAllViews();
    }

    /**
     * The first call always creates the first row. With columnSize 6, eight calls give a first row
     * of six avatars and a second row of two.
     */
    public void addAvatar(String path, boolean forceRefresh) {
        if (rowCount == 0) {
            addRow();
        } else {
            if (likesInRow >= columnSize) {
                likesInRow = 0;
                addRow();
            }
        }

        RoundedImageView view = new RoundedImageView(getContext());
        int size = getResources().getDimensionPixelSize(R.dimen.hub_item_like_icon_size);
        LayoutParams layoutParams = new LayoutParams(size, size);
        // Spacing between avatars, in raw pixels.
        layoutParams.rightMargin = 2;
        view.setLayoutParams(layoutParams);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImagePath(path);

        ((ViewGroup) this.getChildAt(rowCount - 1)).addView(view);
        likesInRow++;
    }

    /**
     * Puts the front icon at the start of the first row, and does nothing before a row exists. A
     * cached icon is first detached from its old parent, since a view that has a parent cannot be
     * added again.
     */
    public void addFrontThumbUp() {
        if(this.getChildCount()>0) {
            if(frontThumbUpView==null) {
                frontThumbUpView = new ImageView(getContext());
                int size = getResources().getDimensionPixelSize(R.dimen.hub_item_front_icon_size);
                LinearLayout.LayoutParams layoutParams = new LayoutParams(size, size);
                layoutParams.rightMargin = 20;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                frontThumbUpView.setLayoutParams(layoutParams);
                frontThumbUpView.setScaleType(ImageView.ScaleType.FIT_XY);
                frontThumbUpView.setImageResource(R.drawable.item_thumb_up);
            }else{
                ViewGroup parent = (ViewGroup)frontThumbUpView.getParent();
                if(parent!=null){
                    parent.removeView(frontThumbUpView);
                }
            }

            ((ViewGroup) this.getChildAt(0)).addView(frontThumbUpView,0);
        }
    }

    /**
     * Reuses the icon the same way as addFrontThumbUp. This icon goes at the end of the first row
     * and carries postId as its tag for the click handler.
     */
    public void addAllThumbUp(int postId) {
        if(this.getChildCount()>0) {
            if(allThumbUpView==null) {
                allThumbUpView = new ImageView(getContext());
                int size = getResources().getDimensionPixelSize(R.dimen.hub_item_front_icon_size);
                LinearLayout.LayoutParams layoutParams = new LayoutParams(size, size);
                layoutParams.leftMargin = 20;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                allThumbUpView.setLayoutParams(layoutParams);
                allThumbUpView.setScaleType(ImageView.ScaleType.FIT_XY);
                allThumbUpView.setImageResource(R.drawable.item_all_thumb_up);
            }else{
                ViewGroup parent = (ViewGroup)allThumbUpView.getParent();
                if(parent!=null){
                    parent.removeView(allThumbUpView);
                }
            }
            allThumbUpView.setTag(postId);
            allThumbUpView.setOnClickListener(this);
            ((ViewGroup) this.getChildAt(0)).addView(allThumbUpView);
        }
    }

    public void addRow() {
        LinearLayout row = new LinearLayout(getContext());
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT
                , LayoutParams.WRAP_CONTENT);
        // Only the first row gets the extra right margin.
        if (rowCount == 0)
            rowParams.rightMargin = 20;
        row.setLayoutParams(rowParams);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
        rowCount++;
    }

    public void setListener(PostListAdapter.PostActionListener listener){
        this.listener = listener;
    }

    public void setColumnSize(int size){
        columnSize = size;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Only the all-thumb-up icon is handled. The listener receives that view, whose tag is the
     * post id.
     */
    @Override
    public void onClick(View v) {
        if(v==allThumbUpView){
            if(listener!=null){
                listener.onLikeClick(v);
            }
        }
    }
}
