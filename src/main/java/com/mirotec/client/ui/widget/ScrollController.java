/*
 * Turns touch events and programmatic requests into vertical scroll steps reported through
 * ScrollCallback. A drag reports finger movement directly; a fling or startScroll runs a Scroller
 * that is stepped by a SafeHandler message loop, each step reporting the change in Y. The idle
 * message drives that animation and, when it finishes, calls endScroll, which reports onScrollEnd
 * and schedules the scroll message; its loop ends in onScrollStopped, which reports onScrollStop
 * once for each onScrollStart.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.mirotec.client.ui.util.SafeHandler;

public class ScrollController
{
	public interface ScrollCallback
	{
		void onScrollBy(int dy);
		
		void onScrollStart();
		
		void onScrollStop();
		
		void onScrollEnd();
	}
	
	private Context context = null;
	
	private Scroller scroller = null;
	
	private boolean scrolling = false;
	
	private int lastY = 0;
	
	private float lastTouchY = 0;
	
	private ScrollCallback callback = null;
	
	private final int idleMessage = 0;
	
	private final int scrollMessage = 1;
	
	private final Handler.Callback scrollHandlerCallback = new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// Sign is inverted: a fling sets the Scroller to -velocityY, so a downward finger
			// fling moves Y from 0 to -30, giving delta +30, the same sign as a downward drag.
			int delta = lastY - currY;
			lastY = currY;
			if (delta != 0)
			{
				callback.onScrollBy(delta);
			}
			
			// scrolling is not finished when it comes to final Y
			// so, finish it manually
			if (Math.abs(currY - scroller.getFinalY()) < 1)
			{
				currY = scroller.getFinalY();
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished())
			{
				// Reposts the same code, so an idle-driven run stays on the idle path until it
				// finishes.
				handler.sendEmptyMessage(msg.what);
			}
			else
				if (msg.what == idleMessage)
				{
					endScroll();
				}
				else
				{
					onScrollStopped();
				}
			return true;
		}
	};
	
	/**
	 * Field initializers run top to bottom, so this must stay below scrollHandlerCallback or it
	 * would receive null.
	 */
	private SafeHandler handler = new SafeHandler(scrollHandlerCallback);
	
	public ScrollController(Context context, ScrollCallback callback)
	{
		this.context = context;
		scroller = new Scroller(context);
		this.callback = callback;
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
	}
	
	private void scheduleMessage(int message)
	{
		cancelMessages();
		handler.sendEmptyMessage(message);
	}
	
	private void cancelMessages()
	{
		handler.removeMessages(idleMessage);
		handler.removeMessages(scrollMessage);
	}
	
	private GestureDetector gestureDetector = null;
	
	public boolean onTouchEvent(MotionEvent event)
	{
		
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				// A new touch stops any running fling and drops pending steps, so the finger takes
				// over at once.
				scroller.forceFinished(true);
				cancelMessages();
				break;
			case MotionEvent.ACTION_MOVE:
				// lastTouchY moves only when the truncated delta is nonzero, so movements under 1
				// px build up until they reach a full pixel.
				int deltaMove = (int) (event.getY() - lastTouchY);
				if (deltaMove != 0)
				{
					beginScroll();
					callback.onScrollBy(deltaMove);
					lastTouchY = event.getY();
				}
				break;
			default:
				break;
		}
		// The detector returns true on a fling, whose idle loop then ends the scroll; any other
		// ACTION_UP ends it here.
		if (!gestureDetector.onTouchEvent(event))
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				endScroll();
			}
		}
		return true;
	}
	
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			lastY = 0;
			// Starts at Y 0 with practically unbounded limits, so the fling stops only by
			// friction.
			scroller.fling(0, lastY, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			scheduleMessage(idleMessage);
			return true;
		}
	};
	
	private void beginScroll()
	{
		if (!scrolling)
		{
			scrolling = true;
			callback.onScrollStart();
		}
	}
	
	private void endScroll()
	{
		callback.onScrollEnd();
		scheduleMessage(scrollMessage);
	}
	
	void onScrollStopped()
	{
		if (scrolling)
		{
			callback.onScrollStop();
			scrolling = false;
		}
	}
	
	public void setInterpolator(Interpolator interpolator)
	{
		scroller.forceFinished(true);
		// The running animation is ended and then dropped, because the new Scroller starts idle.
		scroller = new Scroller(context, interpolator);
	}
	
	public void startScroll(int distance, int time)
	{
		scroller.forceFinished(true);
		lastY = 0;
		// A time of 0 falls back to 400 ms.
		scroller.startScroll(0, lastY, 0, distance, time != 0 ? time : 400);
		scheduleMessage(idleMessage);
		
		beginScroll();
	}
	
	public void stop()
	{
		scroller.forceFinished(true);
	}
}
