/*
 * Shows a floating action bubble beside an anchor view in one of two layouts: type 0 is a
 * copy/delete/forbid row placed above the anchor with a pointer arrow, and type 1 is a
 * like/unlike/comment/share row placed to the side. configure(type, flags) must run before showAt
 * or showAtAnchor; it needs a context set, inflates each layout once and passes it through
 * setContentView, which nests it inside bubble inside container. showAtAnchor measures container
 * to get the offsets, and positionArrow lines the arrow up with the anchor for type 0. onClick
 * dismisses the window and forwards the tapped item to the listener, passing the anchor recorded
 * by showAt.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirotec.client.family.R;

public class ActionPopup extends PopupWindow implements View.OnClickListener
{
	/**
	 * 浮泡水平位置的计算方式。
	 */
	public enum ArrowMode
	{
		/**
		 * 不调整水平偏移。
		 */
		DEFAULT, /**
		 * 浮泡相对锚点水平居中。
		 */
		CENTER_FIX, /**
		 * 浮泡根据锚点相对屏幕中心的位置进行偏移。
		 */
		AUTO_OFFSET
	}
	
	/**
	 * 动作回调的接口。
	 */
	public interface ActionListener
	{
		public void onCopyClick();
		
		public void onDeleteClick(View v);
		
		public void onLikeClick(View v);
		
		public void onCommentClick(View v);
		
		public void onForbidClick();
		
		public void onUnlikeClick(View v);

		public void onShareClick(View v);
	}
	
	private static ActionPopup instance = null;
	
	private Context context = null;
	
	private ActionListener listener = null;
	
	/**
	 * Selects the layout: 0 for the action row with arrow, 1 for the like/comment row;
	 * setContentView and showAtAnchor both branch on it, so it must be set before either runs.
	 */
	private int popupType = 1;
	
	private View anchorView = null;
	
	private View likeLayout = null;
	
	private View actionLayout = null;
	
	/**
	 * Bit mask read only when a layout is first inflated: 0x01 like, 0x02 unlike, 0x04 comment,
	 * 0x08 share, 0x10 copy, 0x20 delete, 0x40 forbid.
	 */
	private int flags = 0;
	
	private ArrowMode arrowMode = ArrowMode.DEFAULT;
	
	private LinearLayout container;
	
	private ImageView arrow;
	
	private FrameLayout bubble;
	
	/**
	 * 浮泡距离左右边缘的距离
	 */
	private int edgeMargin;
	
	public ActionPopup(Context context, int width, int height)
	{
		super(width, height);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		arrow = new ImageView(context);
		bubble = new FrameLayout(context);
		

		// Runs after bubble is created because the overridden setBackgroundDrawable dereferences
		// bubble; the transparent color ends up on bubble, not on the window.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The arrow ImageView must exist before this call, which is why it is created above.
		setArrowResource(R.drawable.ic_popup_pointer);
		setOutsideTouchable(true);
	}
	
	public ActionPopup(Context context)
	{
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The three-argument constructor leaves context null, and configure inflates through it,
		// so callers of that constructor must call setContext first.
		this.setContext(context);
		// Only this constructor switches to CENTER_FIX; the three-argument one keeps DEFAULT,
		// which leaves the caller's xOffset unchanged.
		this.setArrowMode(ArrowMode.CENTER_FIX);

	}
	
	/**
	 * 设置箭头的样式。
	 * 
	 * @param arrowMode
	 */
	public void setArrowMode(ArrowMode arrowMode)
	{
		this.arrowMode = arrowMode;
	}
	
	/**
	 * 设置箭头图片资源。
	 * 
	 * @param resId
	 */
	public void setArrowResource(int resId)
	{
		arrow.setImageResource(resId);
	}
	
	public void configure(int type, int flags)
	{
		this.popupType = type;
		this.flags = flags;
		switch (type)
		{
			case 0:
				if (actionLayout == null)
				{
					actionLayout = LayoutInflater.from(context).inflate(R.layout.popup_item_action, null);
					TextView copyView = (TextView) actionLayout.findViewById(R.id.action_copy);
					TextView deleteView = (TextView) actionLayout.findViewById(R.id.action_delete);
					TextView forbidView = (TextView) actionLayout.findViewById(R.id.action_forbid);
					// Visibility is applied only on this first inflation; a later configure with
					// different flags stores them but leaves these views as they were. Example:
					// flags 0x30 shows copy and delete and hides forbid.
					copyView.setVisibility((this.flags & 0x10) != 0 ? View.VISIBLE : View.GONE);
					deleteView.setVisibility((this.flags & 0x20) != 0 ? View.VISIBLE : View.GONE);
					forbidView.setVisibility((this.flags & 0x40) != 0 ? View.VISIBLE : View.GONE);
					copyView.setOnClickListener(this);
					deleteView.setOnClickListener(this);
					forbidView.setOnClickListener(this);
				}
				else
				{
					// A reused layout is still attached to bubble from the last setContentView; it
					// has to be detached before it can be added to bubble again.
					ViewGroup parent = ((ViewGroup) actionLayout.getParent());
					if (parent != null)
					{
						parent.removeAllViewsInLayout();
					}
				}
				// popupType was stored above, so setContentView already knows whether to add the
				// arrow.
				this.setContentView(actionLayout);
				break;
			case 1:
				if (likeLayout == null)
				{
					likeLayout = LayoutInflater.from(context).inflate(R.layout.popup_like_comment, null);
					View likeView = likeLayout.findViewById(R.id.add_like);
					View unLikeView = likeLayout.findViewById(R.id.un_like);
					View commentView = likeLayout.findViewById(R.id.add_comment);
					View shareView = likeLayout.findViewById(R.id.add_share);
					// Example: flags 0x05 shows like and comment, hides unlike and share.
					likeView.setVisibility((this.flags & 0x01) != 0 ? View.VISIBLE : View.GONE);
					unLikeView.setVisibility((this.flags & 0x02) != 0 ? View.VISIBLE : View.GONE);
					commentView.setVisibility((this.flags & 0x04) != 0 ? View.VISIBLE : View.GONE);
					shareView.setVisibility((this.flags & 0x08) != 0 ? View.VISIBLE : View.GONE);
					unLikeView.setOnClickListener(this);
					likeView.setOnClickListener(this);
					commentView.setOnClickListener(this);
					shareView.setOnClickListener(this);
				}
				else
				{
					ViewGroup parent = ((ViewGroup) likeLayout.getParent());
					if (parent != null)
					{
						parent.removeAllViewsInLayout();
					}
				}
				this.setContentView(likeLayout);
				break;
			default:
				break;
		}
	}
	
	public void setContext(Context context)
	{
		this.context = context;
	}
	
	public void setListener(ActionListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void setContentView(View content)
	{
		// bubble is null if this runs before the constructor body has created it, and a null
		// content leaves the current views in place.
		if (content == null || bubble == null)
			return;
		
		// The window always holds container, which holds bubble (and, for type 0, the arrow below
		// it), which holds the content. Both are emptied first so neither keeps stale children.
		bubble.removeAllViews();
		container.removeAllViews();
		container.addView(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (popupType == 0)
		{
			container.addView(arrow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		bubble.addView(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		super.setContentView(container);
	}
	
	@Override
	public void setBackgroundDrawable(Drawable background)
	{
		// The real background goes on the bubble so it wraps only the content, while the window
		// itself gets a color-0 ColorDrawable, which draws nothing.
		bubble.setBackgroundDrawable(background);
		super.setBackgroundDrawable(new ColorDrawable());
	}
	
	
	public void showAt(View view)
	{
		// Only this entry point records the anchor; calling showAtAnchor directly leaves
		// anchorView as it was, and onClick then passes that older value or null.
		anchorView = view;
		showAtAnchor(view, 0, 0);
	}
	
	public void showAtAnchor(View anchor, int xOffset, int yOffset)
	{
		Rect screenRect = new Rect();
		anchor.getWindowVisibleDisplayFrame(screenRect);
		int screenWidth = screenRect.right - screenRect.left;
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		// The size is needed before showing, because the offsets below are computed from the
		// popup's width and height.
		container.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int popupWidth = container.getMeasuredWidth();
		int popupHeight = container.getMeasuredHeight();
		if (popupType == 0)
		{
			// 显示在锚点上方，水平位置按箭头样式计算
			if (arrowMode == ArrowMode.AUTO_OFFSET)
			{
				// Shifts the popup toward the screen centre in proportion to the anchor's distance
				// from it. Example: centre 540, anchor left 140 and width 100, popup 300 gives
				// 400/1080*300/2 + (100-300)/2 = 55.6 - 100, cast to -44, that is 56 px right of
				// centered.
				xOffset = (int) (((float) (screenRect.centerX() - location[0])) / screenWidth * popupWidth / 2 + (anchor.getWidth() - popupWidth) / 2);
			}
			else if (arrowMode == ArrowMode.CENTER_FIX)
			{
				// Centres the popup over the anchor: anchor width 100, popup 300 gives -100.
				xOffset = (anchor.getWidth() - popupWidth) / 2;
			}
			// 两次边界检查都使用调整前的左边位置
			int popupLeft = location[0] + xOffset;
			if (popupLeft + popupWidth > screenWidth - edgeMargin)
			{
				// 防止浮泡盖到了右方边界线上
				xOffset = screenWidth - edgeMargin - popupWidth - location[0];
			}
			if (popupLeft < screenRect.left + edgeMargin)
			{
				xOffset = screenRect.left + edgeMargin - location[0];
			}
			// Uses the final xOffset so the arrow still points at the anchor after any edge
			// clamping.
			positionArrow(anchor, xOffset);
			// showAsDropDown places the top at the anchor's bottom; subtracting popupHeight and
			// the anchor height puts the popup's bottom at the anchor's top, above it.
			super.showAsDropDown(anchor, xOffset, yOffset - popupHeight - anchor.getHeight());
		}
		else if (popupType == 1)
		{
			// 显示在锚点左侧，左侧空间不足时显示在右侧
			xOffset = -popupWidth - 20;// xOffset加20的微调
			if (location[0] + xOffset < screenRect.left + edgeMargin)
			{
				// 防止浮泡盖到了左方边界线上
				xOffset = anchor.getWidth() + 20;
			}
			// Lifts the popup by its height so its bottom lines up with the anchor's bottom.
			super.showAsDropDown(anchor, xOffset, -popupHeight);
		}
	}
	
	private void positionArrow(View anchor, int xOffset)
	{
		// Left padding moves the arrow to the anchor's centre, measured from the popup's left
		// edge. Example: anchor 100, arrow 20, xOffset -100 gives 40 + 100 = 140.
		int arrowPadding = (anchor.getWidth() - arrow.getDrawable().getIntrinsicWidth()) / 2 - xOffset;
		arrow.setPadding(arrowPadding, 0, 0, 0);
	}
	
	@Override
	@Deprecated
	public void setClippingEnabled(boolean enabled)
	{
		super.setClippingEnabled(enabled);
	}
	
	@Override
	public void onClick(View v)
	{
		Log.w("popup_dev", "onClick");
		// Dismisses before dispatching, so a listener that shows this popup again is not undone by
		// the dismissal.
		this.dismiss();
		if (listener != null)
		{
			// Copy and forbid callbacks get no view; the others receive the stored anchor rather
			// than the tapped item.
			switch (v.getId())
			{
				case R.id.action_copy:
					listener.onCopyClick();
					break;
				case R.id.action_delete:
					listener.onDeleteClick(anchorView);
					break;
				case R.id.action_forbid:
					listener.onForbidClick();
					break;
				case R.id.add_like:
					listener.onLikeClick(anchorView);
					break;
				case R.id.un_like:
					listener.onUnlikeClick(anchorView);
					break;
				case R.id.add_comment:
					listener.onCommentClick(anchorView);
					break;
				case R.id.add_share:
					listener.onShareClick(anchorView);
					break;

				default:
					break;
			}
		}
	
	}
}
