/*
 * A LinearLayout that lists the comments of one post, optionally followed by a "more" row, and
 * forwards clicks to whichever listener is set. addComment adds plain comments as CommentItemView
 * rows taken from a reuse pool. addRichComment adds views built by CommentItemHolder, and
 * showMoreComments appends the single more row. Each comment row carries the shared CommentTag as
 * its tag, so setCommentTag must come before rows are added and before showMoreComments, which
 * reads commentTag.typeId. clearComments only removes child views and keeps the pool and the rich
 * holder list.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.PostListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommentView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = CommentView.class.getSimpleName();

    public interface DetailsListener {
        void onDetailsCommentItemClick(View view);
    }

    /**
     * Identifies the post these comments belong to; one instance is shared as the tag of every row
     * added after setCommentTag.
     */
    public static class CommentTag {
        public int typeId;
        public int itemId;
        public int position;
        public String content;
    }

    /**
     * Reuse pool: entry n is handed out as the view for child n, so clearing and refilling reuses
     * the same views instead of creating new ones.
     */
    private List<CommentItemView> commentViews = new ArrayList<CommentItemView>();
    private TextView moreView = null;
    private CommentTag commentTag = null;
    /**
     * Holders stay in this list after their views are added; the list is created on the first rich
     * comment.
     */
    private ArrayList<CommentItemHolder> richItems = null;
    private PostListAdapter.PostActionListener listener = null;
    private DetailsListener detailsListener = null;

    public CommentView(Context context) {
        super(context);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void clearComments() {
        removeAllViews();
    }

    public void addComment(String commenter, String receiver, String comment, boolean toMe) {
        if(commenter != null) {
            // A null comment is shown as an empty string, while a null commenter adds nothing.
            if(comment == null) {
                comment = "";
            }
            CommentItemView commentView = getCommentView();
            commentView.setContent(commenter, receiver, comment);
            commentView.setTag(commentTag);
            commentView.setOnClickListener(this);
            commentView.setOnLongClickListener(this);
            commentView.setBackgroundResource(R.drawable.selector_window_background_rect);
            addView(commentView);
        }
    }

    private CommentItemView getCommentView() {
        CommentItemView commentView = null;
        int childCount = getChildCount();
        // Example: with 3 children and 5 pooled views, the view at index 3 is reused; with 3
        // children and 3 pooled views, a new one is created and pooled.
        if (commentViews.size() > childCount) {
            commentView = commentViews.get(childCount);
        } else {
            commentView = new CommentItemView(getContext());
            commentViews.add(commentView);
        }
        return commentView;
    }

    public void addRichComment(String commenterId, String receiverId, String comment,
                               String ext, String objectParams, boolean toMe) {
        if (commenterId != null) {
            if(comment == null) {
                comment = "";
            }

            CommentItemHolder holder = new CommentItemHolder(getContext(),
                    commenterId, receiverId, comment, ext, objectParams, toMe);

            if (richItems == null) {
                richItems = new ArrayList<CommentItemHolder>();
            }
            richItems.add(holder);

            View view = holder.getView();
            view.setTag(commentTag);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            addView(view);
        }
    }

    public void showMoreComments(int totalCount) {
        Resources resources = getResources();
        Drawable drawable = null;
        // The more row is created only once. Later calls detach it from any parent and add it
        // again, so it always ends up last.
        if (moreView == null) {
            moreView = new TextView(getContext());
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            resources.getDimensionPixelSize(R.dimen.hub_more_comment_height)
                    );

            // These margins are raw pixels, not scaled by screen density.
            layoutParams.topMargin = 10;
            layoutParams.bottomMargin = 10;
            moreView.setLayoutParams(layoutParams);

            drawable = resources.getDrawable(R.drawable.all_comment);
            int size = resources.getDimensionPixelSize(R.dimen.hub_more_comment_drawable_size);
            // The drawable's width and height come from two separate dimensions, so it need not be
            // square.
            drawable.setBounds(0, 0,
                    resources.getDimensionPixelSize(R.dimen.hub_more_comment_drawable_width_size),
                    size);
            moreView.setCompoundDrawables(null, null, drawable, null);
            moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelSize(R.dimen.hub_comment_text_size));
            moreView.setTextColor(resources.getColor(R.color.hub_commenter_text_color));
            moreView.setOnClickListener(this);
        } else {
            ViewGroup viewGroup = (ViewGroup) moreView.getParent();
            if (viewGroup != null) {
                // Detaches only moreView from its parent; the comment rows stay.
                viewGroup.removeView(moreView);
            }
        }

        // Up to 5 comments show the plain details text. Above that the count is formatted in, so 8
        // gives hub_more_comment with 8.
        if (totalCount <= 5) {
            moreView.setText(resources.getString(R.string.hub_detail_comment));
        } else {
            moreView.setText(resources.getString(R.string.hub_more_comment, totalCount));
        }
        // Unlike comment rows, the more row is tagged with the bare typeId; this needs
        // setCommentTag to have been called, because commentTag starts as null.
        moreView.setTag(commentTag.typeId);

        addView(moreView);
    }

    public PostListAdapter.PostActionListener getListener() {
        return listener;
    }

    public void setListener(PostListAdapter.PostActionListener actionListener) {
        this.listener = actionListener;
    }

    public void setDetailsListener(DetailsListener detailsListener) {
        this.detailsListener = detailsListener;
    }

    public CommentTag getCommentTag() {
        return commentTag;
    }

    public void setCommentTag(int typeId, int itemId, int position, String content) {
        commentTag = new CommentTag();
        commentTag.typeId = typeId;
        commentTag.itemId = itemId;
        commentTag.position = position;
        commentTag.content = content;
    }

    @Override
    public void onClick(View view) {
        // A details listener takes priority over the post action listener for every row, the more
        // row included. With neither set, clicks do nothing.
        if(detailsListener != null) {
            detailsListener.onDetailsCommentItemClick(view);
        } else if (listener != null) {
            if (view == moreView) {
                // A click on the more row goes to onLikeClick; a click on any comment row goes to
                // onCommentClick.
                listener.onLikeClick(view);
            } else {
                listener.onCommentClick(view);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (listener != null) {
            listener.onRecordClick(view);
        }
        // Returns true even with no listener, so a long press is always consumed and no click
        // follows it.
        return true;
    }
}
