/*
 * Extends the library wheel with the adapter and listener method names the dialogs call. Changed
 * listeners are wrapped in library listeners that pass this subclass rather than the library
 * wheel. Start, end and scrolling listeners are kept in local lists and fired from onTouchEvent
 * around the library's own handling: on finger down, and on lift or cancel.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mirotec.client.framework.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialogs' wheel: the library wheel (its stand-in in stubs/) with the adapter and listener
 * names BottomDialog and EdugateDialog use. Scrolling starts when a finger goes down on the wheel
 * and ends when it is lifted.
 */
public class WheelView extends com.quanenix.kankan.wheel.widget.WheelView {

	/**
	 * Kept here so isCyclic can answer; the value is also passed on to the library.
	 */
	private boolean cyclic = false;
	private final List<OnWheelScrollStartListener> startListeners = new ArrayList<OnWheelScrollStartListener>();
	private final List<OnWheelScrollEndListener> endListeners = new ArrayList<OnWheelScrollEndListener>();
	/**
	 * These listeners get both the start and the end callbacks, each time after the matching
	 * single-purpose list.
	 */
	private final List<WheelScrollListener> scrollingListeners = new ArrayList<WheelScrollListener>();

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(WheelAdapter adapter) {
		setAdapter(adapter);
	}

	public WheelAdapter getViewAdapter() {
		// Any adapter that is not a WheelAdapter makes this cast throw ClassCastException.
		return (WheelAdapter) getAdapter();
	}

	@Override
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		super.setCyclic(cyclic);
	}

	public boolean isCyclic() {
		return cyclic;
	}

	/**
	 * Both add methods register through the library's changing-listener hook, so changed and
	 * first-wheel listeners fire on the same events.
	 */
	public void addChangedListener(final OnWheelChangedListener listener) {
		addChangingListener(new com.quanenix.kankan.wheel.widget.OnWheelChangedListener() {
			@Override
			public void onChanged(com.quanenix.kankan.wheel.widget.WheelView wheel, int oldValue, int newValue) {
				listener.onChanged(WheelView.this, oldValue, newValue);
			}
		});
	}

	public void addChangingListener(final WheelChangeListener listener) {
		addChangingListener(new com.quanenix.kankan.wheel.widget.OnWheelChangedListener() {
			@Override
			public void onChanged(com.quanenix.kankan.wheel.widget.WheelView wheel, int oldValue, int newValue) {
				listener.onFirstWheelChanged(WheelView.this, oldValue, newValue);
			}
		});
	}

	public void addScrollStartListener(OnWheelScrollStartListener listener) {
		startListeners.add(listener);
	}

	public void addScrollEndListener(OnWheelScrollEndListener listener) {
		endListeners.add(listener);
	}

	public void addScrollingListener(WheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Start listeners fire before the library sees the down event, and end listeners after it
		// has handled the up or cancel. A tap with no movement still fires both.
		if (action == MotionEvent.ACTION_DOWN) {
			for (OnWheelScrollStartListener l : startListeners)
				l.onScrollingStarted(this);
			for (WheelScrollListener l : scrollingListeners)
				l.onWheelScrollStarted(this);
		}
		boolean handled = super.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			for (OnWheelScrollEndListener l : endListeners)
				l.onScrollingFinished(this);
			for (WheelScrollListener l : scrollingListeners)
				l.onWheelScrollEnded(this);
		}
		// The library's result is returned unchanged.
		return handled;
	}
}
