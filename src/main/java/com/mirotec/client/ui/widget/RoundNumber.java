package com.mirotec.client.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Unread count in a red circle. A press hands the badge to the drag (onClick), moves follow the
 * finger (onMove) and lifting lets go (onRelease). Only one badge is dragged at a time: the
 * touchable state is shared and BounceCircle turns it back on when its animation ends.
 */
public class RoundNumber extends View {

	public interface ClickListener {
		void onClick();
		void onMove(float x, float y);
		void onRelease();
	}

	private static boolean touchable = true;

	private String message = "";
	private int position;
	private ClickListener clickListener;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundNumber(Context context) {
		this(context, null);
	}

	public RoundNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setColor(0xffff3b30);
		textPaint.setColor(0xffffffff);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public static void setTouchableState(boolean state) {
		touchable = state;
	}

	public void setMessage(String message) {
		this.message = message;
		invalidate();
	}

	public String getMessage() {
		return message;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setClickListener(ClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clickListener == null)
			return super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!touchable)
				return false;
			touchable = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			clickListener.onClick();
			return true;
		case MotionEvent.ACTION_MOVE:
			clickListener.onMove(event.getRawX(), event.getRawY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			clickListener.onRelease();
			return true;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, circlePaint);
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(message, getWidth() / 2f, y, textPaint);
	}
}
