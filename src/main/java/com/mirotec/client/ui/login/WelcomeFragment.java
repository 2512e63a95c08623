/*
 * Shows a swipeable welcome pager and leaves it five seconds after resume or on a tap on any page
 * image, whichever comes first. onResume schedules the delayed advance on a handler that onPause
 * cancels and discards, so each return to the screen starts a fresh five-second wait. The timer
 * and the taps both go through autoAdvance, whose flag lets the move happen once: a non-empty
 * userId goes to the page LoginActivity reports, otherwise page 1 opens, and then two welcome
 * flags are written to the activity's preferences. clearMemoryCache and clearDiskCache run on
 * create.
 */
package com.mirotec.client.ui.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.NetworkImageView;

public class WelcomeFragment extends NetworkCallbackFragment implements
		ViewPager.OnPageChangeListener {
	/**
	 * getCount and the cache eviction in clearWelcomeImages both follow this array. updateIndicators
	 * handles indexes 0 to 5 only.
	 */
	private static final int[] welcomeImages = { 
		R.drawable.welcome_1,
		};
	private ViewPager viewPager = null;
	private View page0 = null;
	private View page1 = null;
	private View page2 = null;
	private View page3 = null;
	private View page4 = null;
	private View page5 = null;
	private WelcomePagerAdapter pagerAdapter = null;
	/**
	 * Null between onPause and onResume; onResume creates a new one when needed.
	 */
	private Handler autoAdvanceHandler = new Handler();
	/**
	 * Set on the first call to autoAdvance and never cleared, so later taps or delayed runs do
	 * nothing.
	 */
	private boolean autoAdvanceDone = false;
	
	@Override
	public void onPause() {
		super.onPause();
		if (autoAdvanceHandler != null) {
			// Passing null removes every pending runnable and message, so the delayed advance
			// cannot fire while the fragment is paused.
			autoAdvanceHandler.removeCallbacksAndMessages(null);
			autoAdvanceHandler = null;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (autoAdvanceHandler == null) {
			autoAdvanceHandler = new Handler();
		}
		autoAdvanceHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				autoAdvance();
			}
		}, 5000);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImageCache();
	}
	
	private void initImageCache() {
		CommonUtils.clearMemoryCache();
		CommonUtils.clearDiskCache();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the inflated view, detaching it from its previous parent so the container can add
		// it again.
		if (rootView == null) {
			// Inflate the layout for this fragment
			rootView = inflater
					.inflate(R.layout.fragment_welcome, container, false);
			onRefreshView();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
	
	@Override
	public void onRefreshView() {
		super.onRefreshView();
		if (rootView != null) {
			if (getBaseActivity() != null) {
				// The action bar stays hidden while the pager shows; advance makes it visible
				// again only on the way to page 1.
				getBaseActivity().getActionBarView().setVisibility(View.GONE);
			}
			viewPager = (ViewPager) rootView.findViewById(R.id.welcome_page);
			page0 = rootView.findViewById(R.id.page_0);
			page1 = rootView.findViewById(R.id.page_1);
			page2 = rootView.findViewById(R.id.page_2);
			page3 = rootView.findViewById(R.id.page_3);
			page4 = rootView.findViewById(R.id.page_4);
			page5 = rootView.findViewById(R.id.page_5);

			pagerAdapter = new WelcomePagerAdapter(getActivity());
			viewPager.setAdapter(pagerAdapter);
			// Page selections drive updateIndicators; no initial call is made, so the indicators
			// keep their layout backgrounds until the first selection.
			viewPager.setOnPageChangeListener(this);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int page, float fraction, int pixels) {
	}
	@Override
	public void onPageSelected(int page) {
		updateIndicators(page);
	}
	// Highlights the indicator of the selected page
	private void updateIndicators(int selectedIndex) {
		// Exactly one of these is true for an index from 0 to 5; any other index leaves all six
		// views on x_1.
		boolean page0Selected = selectedIndex == 0;
		boolean page1Selected = selectedIndex == 1;
		boolean page2Selected = selectedIndex == 2;
		boolean page3Selected = selectedIndex == 3;
		boolean page4Selected = selectedIndex == 4;
		boolean page5Selected = selectedIndex == 5;

		if (page0Selected) {
			page0.setBackgroundResource(R.drawable.x_2);
		} else {
			page0.setBackgroundResource(R.drawable.x_1);
		}
		if (page1Selected) {
			page1.setBackgroundResource(R.drawable.x_2);
		} else {
			page1.setBackgroundResource(R.drawable.x_1);
		}
		if (page2Selected) {
			page2.setBackgroundResource(R.drawable.x_2);
		} else {
			page2.setBackgroundResource(R.drawable.x_1);
		}
		if (page3Selected) {
			page3.setBackgroundResource(R.drawable.x_2);
		} else {
			page3.setBackgroundResource(R.drawable.x_1);
		}
		if (page4Selected) {
			page4.setBackgroundResource(R.drawable.x_2);
		} else {
			page4.setBackgroundResource(R.drawable.x_1);
		}
		if (page5Selected) {
			page5.setBackgroundResource(R.drawable.x_2);
		} else {
			page5.setBackgroundResource(R.drawable.x_1);
		}
	}
	private void markWelcomeDone() {
		// Uses the activity's own private preferences; commit writes synchronously before
		// returning.
		SharedPreferences preferences = getActivity().getPreferences(
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("welcome_done", true);
		editor.putBoolean("2_x_welcome_done", true);
		editor.commit();
	}
	
	private void advance() {
		if (hasAccount()) {
			jumpToSavedPage();
		} else {
			try {
				LoginActivity activity = (LoginActivity) getActivity();
				if (activity != null) {
					activity.showPage(1, false);
				}
				if (getBaseActivity() != null) {
					getBaseActivity().getActionBarView().setVisibility(View.VISIBLE);
				}
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void jumpToSavedPage() {
		try {
			LoginActivity activity = (LoginActivity) getActivity();
			if (activity != null) {
				// Jump to the saved page
				int page = activity.getPageAfterWelcome();
				// A value of -1 means no saved page, and the welcome pager then stays on screen.
				if (page != -1) {
					activity.showPage(page, false);
				}
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Null and empty userId both count as no account.
	 */
	private boolean hasAccount() {
		return userId != null && !userId.isEmpty();
	}
	
	@Override
	public void onDestroy() {
		// Runs the eviction in clearWelcomeImages, so the welcome bitmaps leave the cache when
		// the fragment is destroyed.
		clearWelcomeImages();
		super.onDestroy();
	}
	public void clearWelcomeImages() {
		// Clear the bitmaps that is showed on this page
		for (int imageRes : welcomeImages) {
			// The key is built the same way as in instantiateItem, so each removal targets the
			// entry a page loaded.
			CommonUtils.removeCachedImage("drawable://" + imageRes);
		}
	}
	private class WelcomePagerAdapter extends PagerAdapter implements View.OnClickListener {
		private Context context = null;
		
		public WelcomePagerAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			return welcomeImages.length;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so an identity check
			// is enough.
			return view == object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent and added by hand; destroyItem removes the same view.
			View view = LayoutInflater.from(context).inflate(
					R.layout.welcome_item, null);
			NetworkImageView image = (NetworkImageView) view
					.findViewById(R.id.welcome_page_image);
			image.setOnClickListener(this);
			image.setImagePath("drawable://" + welcomeImages[position]);
			
			container.addView(view);
			return view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public void onClick(View v) {
			autoAdvance();
		}
	}
	private void autoAdvance() {
		if (!autoAdvanceDone) {
			// The flag is set first, so whichever of the timer or a tap comes second does nothing;
			// advance runs before the preferences are written.
			autoAdvanceDone = true;
			advance();
			markWelcomeDone();
		}
	}
}
