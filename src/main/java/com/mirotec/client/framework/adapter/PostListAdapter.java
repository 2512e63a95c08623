/*
 * Holds the row binding shared by post list adapters. Subclasses inflate their own layouts, call
 * initViews to find the common views and call bindPost to fill them from a HubInfo item. The
 * public posts list backs getCount and getPost. bindPost records, per row, whether the current
 * user is among the favorites (likedMap) and which row last showed each post type (positionMap).
 * The add and remove methods for comments and favorites find a post through positionMap by that
 * type tag and edit its lists in place without a refresh. displayMode must be set before rows are
 * created, since initViews and bindPost both branch on it.
 */
package com.mirotec.client.framework.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.CommentInfo;
import com.mirotec.client.framework.object.FavoriteInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.ui.widget.CommentView;
import com.mirotec.client.ui.widget.HubInfo;
import com.mirotec.client.ui.widget.LikeView;
import com.mirotec.client.ui.widget.MapTextView;
import com.mirotec.client.ui.widget.NoScrollGridView;
import com.mirotec.client.ui.widget.PictureGridView;
import com.mirotec.client.ui.widget.RecordView;

import java.util.ArrayList;
import java.util.List;

public abstract class PostListAdapter <T extends HubInfo> extends BaseContextAdapter implements View.OnClickListener
{
	public Activity activity = null;
	public Fragment fragment = null;
	public List<T> posts = null;
	/**
	 * A value of -1 means no row is playing; bindPost compares each row with this value to set the
	 * record view's play state.
	 */
	public int playingPosition = -1;
	/**
	 * This field is replaced by a new PictureGridAdapter on each bind of a row that has pictures,
	 * so it refers only to the last one bound.
	 */
	private PictureGridAdapter pictureAdapter = null;
	private PostActionListener listener = null;
	/**
	 * Maps a post type to the last row position bound with it. SparseIntArray.get returns 0 for an
	 * unknown key, so a lookup for an unseen type reaches row 0.
	 */
	private SparseIntArray positionMap = new SparseIntArray();
	/**
	 * Keyed by row position. SparseBooleanArray.get yields false for a position that has not been
	 * bound yet.
	 */
	private SparseBooleanArray likedMap = new SparseBooleanArray();
	/**
	 * Mode 1 uses the single LikeView; any other value uses the like grid and like layout.
	 */
	private int displayMode = 1;
	
	public static class PostViewHolder
	{
		public TextView nameText;
		public TextView timeText;
		public ImageView deleteIcon;	

		public TextView postText;
		public PictureGridView pictureGrid;
		public RecordView recordView;
		
		public MapTextView mapView;
		public ImageView mapActionIcon;
		
		public LikeView likeView;
		public CommentView commentView;

		public View divider;
		public NoScrollGridView likeGridView;
		public LinearLayout likeLayout;
	}
	
	public PostListAdapter(Context context)
	{
		super(context);
	}
	
	public void initViews(View convertView, PostViewHolder holder)
	{
		holder.nameText = (TextView)convertView.findViewById(R.id.name);
		holder.timeText = (TextView)convertView.findViewById(R.id.time);
		holder.deleteIcon = (ImageView)convertView.findViewById(R.id.delete);
		holder.postText = (TextView)convertView.findViewById(R.id.post_text);
		holder.pictureGrid = (PictureGridView)convertView.findViewById(R.id.picture_grid);
		holder.recordView = (RecordView)convertView.findViewById(R.id.record_view);
		holder.mapView = (MapTextView)convertView.findViewById(R.id.map_action_map);
		holder.mapActionIcon = (ImageView)convertView.findViewById(R.id.map_action_action); 
		holder.commentView = (CommentView)convertView.findViewById(R.id.like_comment_comment);
		holder.divider = convertView.findViewById(R.id.like_comment_divider);
		
		// Only the views for the current mode are looked up, so the others stay null in this
		// holder and bindPost must branch the same way.
		if (displayMode == 1)
		{
			holder.likeView = (LikeView)convertView.findViewById(R.id.like_comment_like);
		}
		else
		{
			holder.likeGridView = (NoScrollGridView)convertView.findViewById(R.id.like_gridView);
			holder.likeLayout = (LinearLayout)convertView.findViewById(R.id.like_layout);
		}
	}
	
	public void bindPost(PostViewHolder holder, T post, int position)
	{
		boolean isUnsend = false;
		// the divider is shown only when there are both likes and comments
		boolean showDivider = true;
		// A later row with the same type overwrites the earlier entry.
		positionMap.put(post.getType(), position);
		String startTime = post.getStartTime();
		if (startTime != null)
		{
			isUnsend = startTime.equals(context.getString(R.string.content_unsend));
		}
		holder.nameText.setText(post.getContent());
		holder.timeText.setText(post.getStartTime());
		if (holder.deleteIcon != null)
		{
			// The delete icon appears only when the like count is exactly 1. Its tag carries the
			// row position for the delete listener.
			if (post.getLikeCount() == 1)
			{
				holder.deleteIcon.setVisibility(View.VISIBLE);
				holder.deleteIcon.setTag(Integer.valueOf(position));
				holder.deleteIcon.setOnClickListener(this);
			}
			else
			{
				holder.deleteIcon.setVisibility(View.GONE);
			}
		}
		
		String text = post.getDate();
		if (text == null || text.isEmpty())
		{
			holder.postText.setVisibility(View.GONE);
		}
		else
		{
			holder.postText.setText(text);
			holder.postText.setVisibility(View.VISIBLE);
		}
		
		List<PictureInfo> pictures = post.getPictures();
		if (pictures == null || pictures.isEmpty())
		{
			holder.pictureGrid.setVisibility(View.GONE);
		}
		else
		{
			holder.pictureGrid.setVisibility(View.VISIBLE);
			// A fresh picture adapter per bind keeps a recycled grid from showing another post's
			// pictures.
			pictureAdapter = new PictureGridAdapter(activity);
			holder.pictureGrid.setAdapter(pictureAdapter);
			pictureAdapter.setPictureInfos(pictures);
			pictureAdapter.setRecord(post);
		}
		
		// The record view is hidden when the comment count is zero; otherwise it shows the
		// favorite count as its time text.
		if (post.getCommentCount() == 0)
		{
			holder.recordView.setVisibility(View.GONE);
		}
		else
		{
			holder.recordView.setVisibility(View.VISIBLE);
			holder.recordView.setTag(position);
			holder.recordView.setListener(listener);
			holder.recordView.setTime("" + post.getFavoriteCount());
			holder.recordView.setPlayStatus(position == playingPosition);
		}
		
		// Unsent posts, whose start time equals the unsent string, hide the map action with
		// INVISIBLE, so it keeps its space.
		if (!isUnsend)
		{
			holder.mapActionIcon.setVisibility(View.VISIBLE);
			holder.mapActionIcon.setOnClickListener(this);
			holder.mapActionIcon.setTag(Integer.valueOf(position));
		}
		else
		{
			holder.mapActionIcon.setVisibility(View.INVISIBLE);
		}
		
		String video = post.getVideoUrl();
		if (video == null || video.isEmpty())
		{
			holder.mapView.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.mapView.setVisibility(View.VISIBLE);
			holder.mapView.setAddress(video);
			holder.mapView.setLatitude(post.getLatitude());
			holder.mapView.setLongitude(post.getLongitude());
		}
		
		// The flag is reset first so that a reused position does not keep a stale liked value.
		likedMap.put(position, false);
		List<FavoriteInfo> favorites = post.getFavorites();
		if (favorites == null || favorites.isEmpty())
		{
			if (displayMode == 1)
			{
				holder.likeView.setVisibility(View.GONE);
			}
			else
			{
				holder.likeLayout.setVisibility(View.GONE);
			}
			showDivider = false;
		}
		else
		{
			if (displayMode == 1)
			{
				holder.likeView.setVisibility(View.VISIBLE);
				holder.likeView.clear();
			}
			else
			{
				holder.likeLayout.setVisibility(View.VISIBLE);
				holder.likeLayout.setTag(Integer.valueOf(position));
				holder.likeLayout.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						if (listener != null)
						{
							listener.onLikeClick(v);
						}
					}
				});
			}
			
			int count = 0;
			int userId = EdugateApplication.getUserId(context);
			
			for (FavoriteInfo likeItem : favorites)
			{
				// In mode 1 the loop stops after six avatars, so the liked check sees only the
				// first six favorites. In grid mode it scans them all.
				if (displayMode == 1)
				{
					// at most six avatars are shown
					if (count >= 6)
					{
						break;
					}
					holder.likeView.addAvatar(likeItem.getHead(), true);
				}
				if (userId == likeItem.getUid())
				{
					likedMap.put(position, true);
				}
				count++;
			}			
			if (displayMode == 1)
			{
				holder.likeView.addFrontThumbUp();
				holder.likeView.addAllThumbUp(position);
				holder.likeView.setListener(listener);
			}
			else
			{
				FavoriteGridAdapter flikeAdapter = new FavoriteGridAdapter(context, favorites);
				holder.likeGridView.setClickable(false);
				holder.likeGridView.setPressed(false);
				holder.likeGridView.setEnabled(false);
				holder.likeGridView.setAdapter(flikeAdapter);
			}
		}
		
		List<CommentInfo> comments = post.getComments();
		if (comments == null || comments.isEmpty())
		{
			holder.commentView.setVisibility(View.GONE);
			showDivider = false;
		}
		else
		{
			holder.commentView.setVisibility(View.VISIBLE);
			holder.commentView.clearComments();
			int count = 0;
			for (CommentInfo comment : comments)
			{
				// At most five comments are added, while showMoreComments gets the full size. For
				// example, 8 comments show 5 rows plus the total of 8.
				if (count >= 5)
				{
					break;
				}
				holder.commentView.setCommentTag(position
						, comment.getComment_id()
						, comment.getUid()
						, comment.getName());
				holder.commentView.addComment(comment.getName()
						, comment.getTo_user()
						, comment.getContent()
						, false);
				count++;
			}
			holder.commentView.showMoreComments(comments.size());
			holder.commentView.setListener(listener);
		}
		
		if (showDivider)
		{
			holder.divider.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.divider.setVisibility(View.GONE);
		}
	}

	@Override
	public int getCount()
	{
		return posts == null ? 0 : posts.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return getPost(position);
	}
	
	public T getPost(int position)
	{
		// An empty list returns null instead of throwing; other out-of-range positions still throw
		// from List.get.
		return posts == null || posts.isEmpty() ? null : posts.get(position);
	}
	
	public void updateItem(int postion, T post)
	{
		// An out-of-range position leaves the list unchanged, but the list is still redrawn.
		if (posts != null && postion < posts.size())
		{
			posts.set(postion, post);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void setItems(ArrayList<T> posts)
	{
		this.posts = posts;
	}

	public void setPlayingPosition(int playingPosition)
	{
		this.playingPosition = playingPosition;
	}
	
	public int getPlayingPosition()
	{
		return playingPosition;
	}

	public void setListener(PostActionListener listener)
	{
		this.listener = listener;
	}
	
	public void addComment(int tag, CommentInfo comment)
	{
		// The tag is a post type recorded by bindPost. A null comment list is created, appended to
		// and set back on the post.
		T post = getPost(positionMap.get(tag));
		if (post != null)
		{
			List<CommentInfo> comments = post.getComments();
			if (comments == null)
			{
				comments = new ArrayList<CommentInfo>();
			}
			comments.add(comment);
			post.setComments(comments);
		}
	}
	
	public void removeComment(int tag, int commentId)
	{
		T post = getPost(positionMap.get(tag));
		if (post != null)
		{
			List<CommentInfo> comments = post.getComments();
			if (comments == null)
			{
				return;
			}
			for (int i = 0; i < comments.size(); i++)
			{
				if (commentId == comments.get(i).getComment_id())
				{
					// Only the first comment with a matching id is removed.
					comments.remove(i);
					return;
				}
			}
		}
	}
	
	public void addFavorite(int tag, FavoriteInfo favorite)
	{
		T post = getPost(positionMap.get(tag));
		if (post != null)
		{
			List<FavoriteInfo> favorites = post.getFavorites();
			if (favorites == null)
			{
				favorites = new ArrayList<FavoriteInfo>();
			}
			favorites.add(favorite);
			post.setFavorites(favorites);
		}
	}
	
	public void removeFavorite(int tag)
	{
		T post = getPost(positionMap.get(tag));
		if (post != null)
		{
			List<FavoriteInfo> favorites = post.getFavorites();
			if (favorites == null)
			{
				return;
			}
			// Only the current user's first favorite is removed.
			int userId = EdugateApplication.getUserId(context);
			for (int i = 0; i < favorites.size(); i++)
			{
				if (userId == favorites.get(i).getUid())
				{
					favorites.remove(i);
					return;
				}
			}
		}
	}
	
	public boolean isLiked(int tag)
	{
		// Looks up by row position as stored in bindPost, unlike the type tags used by the add and
		// remove methods.
		return likedMap.get(tag);
	}
	
	@Override
	public void onClick(View v)
	{
		// Clicks are ignored until setListener has supplied a listener, and only the delete and
		// map action ids are routed.
		if (listener == null)
		{
			return;
		}
		int viewId = v.getId();
        switch (viewId) 
        {
        case R.id.delete:
        	listener.onDeleteClick(v);
        	break;
        case R.id.map_action_action:
        	listener.onMapClick(v);
        	break;
        }
	}
	
	public void setDisplayMode(int mode)
	{
		this.displayMode = mode;
	}
	
	public static interface PostActionListener
	{
		public void onContentClick(View v);
		public void onDeleteClick(View v);
		public void onMapClick(View v);
		public void onCommentClick(View v);
		public void onRecordClick(View v);
		public void onLikeClick(View v);
	}
}
