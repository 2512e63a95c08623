/*
 * A vertical LinearLayout with a pull-down header above a list. setHeader inserts the header at
 * child 0, and the first layout hides it with a negative top margin and attaches this view as the
 * touch listener of child 1. When the list is at its top, onTouch moves the header's top margin by
 * half the finger's travel. On release, a ShowHeaderTask or HideHeaderTask runs. The integer state
 * is 0 while the margin is negative, 1 once it reaches 0, 2 after ShowHeaderTask starts, and 3
 * after refreshHeader or a completed hide.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.mirotec.client.family.R;

public class SlideDownViewGroup extends LinearLayout implements View.OnTouchListener {
	private final static int DRAG_HEADER = 1000;
	private final static int DRAG_FIXED = 1001;

	private SlideStateListener listener;
	private Context context = null;
	private int headerType = DRAG_HEADER;

	private int state = 3;
	private int lastState = state;
	private View contentView;
	private View slidingView;
	private View fixedView;
	private int minTopMargin;

	private ViewGroup.MarginLayoutParams slidingParams;
	private ViewGroup.MarginLayoutParams fixedParams;
	private int contentId = -1;
	private int dragThreshold = 25;
	private int touchSlop;
	private boolean initialized = false;
	private float touchStartY;
	private boolean ableToPull = false;

	private SharedPreferences preferences;

	public SlideDownViewGroup(Context context, AttributeSet attrs){
		super(context, attrs);
		slidingView = null;
		fixedView = null;
		contentView = null;
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A pull shorter than the system slop plus 20 px never changes state.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop()+20;
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public void setHeader(int res) {
		slidingView = LayoutInflater.from(context).inflate(res, null, true);
		this.addView(slidingView, 0);
		// Requires the inflated root's first child to be a ViewGroup; its child 0 becomes the
		// fixed view and child 1 becomes the view whose margin is moved, while the whole root is
		// what gets added.
		fixedView = ((ViewGroup) ((ViewGroup) slidingView).getChildAt(0))
				.getChildAt(0);
		slidingView = ((ViewGroup) ((ViewGroup) slidingView).getChildAt(0))
				.getChildAt(1);
	}

	public View getHeader(){
		return slidingView;
	}

	public void setHeaderType(int t){
		headerType = t;
	}

	public int getHeaderType(){
		return headerType;
	}

	/**
	 * Acts only once a content view exists, which happens after the first layout.
	 */
	public void setContentView(int i){
		if(contentView != null){
			contentView.setOnTouchListener(null);
			contentView = getChildAt(i);
			contentView.setOnTouchListener(this);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && !initialized && slidingView != null) {
			// Hide the header above the top edge
			minTopMargin = -(slidingView.getHeight() + fixedView.getHeight());
			slidingParams = (ViewGroup.MarginLayoutParams) slidingView
					.getLayoutParams();
			slidingParams.topMargin = minTopMargin;

			// Assumes child 1 is the content view, which setIsAbleToPull later casts to
			// AbsListView.
			contentView = getChildAt(1);
			contentView.setOnTouchListener(this);
			initialized = true;
			fixedParams = (ViewGroup.MarginLayoutParams) fixedView
					.getLayoutParams();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int margin = 0;
		// While state is 2, touches pass through to the content untouched.
		if (state == 2) {
			return false;
		}
		if (this.ableToPull) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStartY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Downward travel since touchStartY; any upward or zero travel returns false so
				// the list scrolls normally.
				margin = (int) (event.getRawY() - touchStartY);
				if (margin <= 0) {
					return false;
				}

				if (margin < touchSlop) {
					if (headerType == DRAG_HEADER) {
						if (state == 0) {
							slidingParams.topMargin = margin / 2 + minTopMargin;
							slidingView.setLayoutParams(slidingParams);
						}
					}
					return false;
				}

				if (state != 2) {
					// The state is decided from the margin left by the previous move, before this
					// move updates it.
					if (slidingParams.topMargin >= 0) {
						state = 1;
					} else {
						state = 0;
					}

					// Half the travel is applied: with minTopMargin -180, a 400 px drag gives 20,
					// so the next move sets state 1; DRAG_FIXED clamps the margin at 0.
					slidingParams.topMargin = margin / 2 + minTopMargin;
					if (slidingParams.topMargin > 0 && headerType == DRAG_FIXED){
						slidingParams.topMargin = 0;
					}
					slidingView.setLayoutParams(slidingParams);
				}

				break;
			default:
				// On release, open the header if it was pulled far enough, otherwise close it
				if (state != 2) {
					if (state == 1) {
						new ShowHeaderTask().execute();
					} else if (state == 0) {
						new HideHeaderTask().execute();

					}
				} else {
					return false;
				}
				break;
			}

			// Requires setSlideListener to have been called; clearing pressed and focus stops the
			// list from treating the drag as a tap.
			if (state == 0 || state == 1) {
				listener.onStateChanged(state);
				contentView.setPressed(false);
				contentView.setFocusable(false);
				contentView.setFocusableInTouchMode(false);
				lastState = state;
				return true;
			}
		}
		// When pulling is not allowed or the state is 3, this re-checks the list position and lets
		// the content handle the event.
		setIsAbleToPull(event);
		return false;
	}

	public void setSlideListener(SlideStateListener l, int id) {
		listener = l;
		this.contentId = id;
	}
	
	/**
	 * Writes the time synchronously under "updated_at" plus contentId, then hides the header; in
	 * DRAG_HEADER mode ShowHeaderTask calls this from doInBackground.
	 */
	public void refreshHeader(){
		state = 3;
		long time = System.currentTimeMillis();
		preferences.edit().putLong("updated_at" + contentId, time).commit();
		new HideHeaderTask().execute();
	}

	class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {

			int topMargin = slidingParams.topMargin;
			while (true) {
				// Moves 20 px every 10 ms: from 20 toward -180 it publishes 0 through -160 (nine
				// steps), then returns -180 for onPostExecute.
				topMargin -= 20;
				if (topMargin <= minTopMargin) {
					topMargin = minTopMargin;
					break;
				}
				publishProgress(topMargin);
				sleep(10);
			}

			return topMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			applyProgress(topMargin);
		}

		@Override
		protected void onPostExecute(Integer topMargin) {
			applyFinalMargin(topMargin);
		}

		protected void applyProgress(Integer... topMargin) {
			slidingParams.topMargin = topMargin[0];
			slidingView.setLayoutParams(slidingParams);
		}

		protected void applyFinalMargin(Integer topMargin) {
			slidingParams.topMargin = topMargin;
			slidingView.setLayoutParams(slidingParams);
			state = 3;
			listener.onClosed();
		}
	}

	/**
	 * Sets state 2; in DRAG_HEADER mode refreshHeader immediately resets it to 3 and hides the
	 * header, but in DRAG_FIXED mode the header stays where the drag left it and touches are
	 * ignored until refreshHeader runs.
	 */
	class ShowHeaderTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Void nothing = null;

			state = 2;

			if(headerType == DRAG_HEADER){
				refreshHeader();
			}

			return nothing;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			applyProgress(topMargin);
		}

		@Override
		protected void onPostExecute(Void v) {
			finishShow(v);
		}

		protected void applyProgress(Integer... topMargin) {
			listener.onStateChanged(state);
			slidingParams.topMargin = topMargin[0];
			slidingView.setLayoutParams(slidingParams);
		}

		protected void finishShow(Void v) {
			if (listener != null)
				listener.onOpened();
			super.onPostExecute(v);
		}
	}

	public interface SlideStateListener {

		public void onStateChanged(int state);

		public void onOpened();

		public void onClosed();
	}

	private void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	// Pulling is allowed only while the list is scrolled to its top
	private void setIsAbleToPull(MotionEvent event){
		View v = null;
		// Requires the content to be an AbsListView; its first visible child is used to tell
		// whether the list is at its top.
		if(((AbsListView)contentView).getChildCount() >0){
			v = ((AbsListView)contentView).getChildAt(0);
		}
		if(contentView != null && v != null){
			
			if(((AbsListView)contentView).getFirstVisiblePosition() == 0 && 
					v.getTop() >= context.getResources().getDimensionPixelSize(R.dimen.test_dimen)){
				if(!ableToPull){
					// When pulling first becomes allowed, travel is measured from this point
					// rather than from an earlier ACTION_DOWN.
					touchStartY = event.getRawY();
				}
				ableToPull = true;
			}else{
				ableToPull = false;
			}
		}else{
			// An empty list always allows pulling.
			ableToPull = true;
		}
	}
}
