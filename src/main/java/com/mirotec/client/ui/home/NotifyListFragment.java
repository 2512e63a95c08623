/*
 * Hosts a two-tab notification screen that switches between a history child fragment and a draft
 * child fragment. The activity's header tabs call back into onTabSelected, which stores the tab
 * index in mode and shows the matching container, creating its child fragment the first time it is
 * needed. The same mode decides which list the header's clear-all button empties once the user
 * confirms in a dialog. The draft tab label carries a count read from the database, which is
 * recomputed during header setup and on each resume.
 */
package com.mirotec.client.ui.home;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.TabListener;
import com.mirotec.client.ui.widget.EdugateDialog;

import java.util.ArrayList;

public class NotifyListFragment extends NetworkCallbackFragment implements
		TabListener {

	private static final String TAG = NotifyListFragment.class.getSimpleName();
	/**
	 * Selected tab: 0 shows history and 1 shows drafts; any other value leaves both containers'
	 * visibility as it was.
	 */
	private int mode = 0;
	/**
	 * Created lazily the first time the history tab is shown, then kept, so the clear-all action
	 * reaches the same instance.
	 */
	private NotifyHistoryFragment leftFragment = null;
	private NotifyDraftFragment rightFragment = null;
	private View leftView = null;
	private View rightView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across calls. On reuse, it is removed from its old parent so it
		// can be attached again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_notify_list,
					container, false);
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
		setupHeader();
		if (rootView != null) {
			leftView = rootView.findViewById(R.id.fragment_left);
			rightView = rootView.findViewById(R.id.fragment_right);
			// Must follow the two lookups, because updateFragments toggles visibility on these
			// container views.
			updateFragments();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("STMC", "NotifyListFragment onResume");
		// Recomputed on every resume so the draft tab label matches the current database count.
		updateDraftTitle();
	}

	public void setupHeader() {
		setActivityMode(8);
		// Passing the current mode makes the header highlight the tab this fragment is already
		// showing; later tab changes arrive through onTabSelected.
		setActivityTabs(R.string.tab_history, R.string.tab_draft, this, mode);
		updateDraftTitle();
		setActivityRightTextRes(R.string.clear_all);
		setActivityRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showClearDialog();
			}
		});
	}

	private void showClearDialog() {
		String titleName = getResources().getString(
				R.string.delete_all_notification);
		// The dialog title follows the active tab, so the user sees whether history or drafts will
		// be wiped.
		if (mode == 1) {
			titleName = getResources().getString(
					R.string.delete_all_draft_notification);
		}
		String[] cancelArray = getResources().getStringArray(
				R.array.delete_cancel_dialog);
		ArrayList<String> cancelList = new ArrayList<String>();
		for (String item : cancelArray) {
			cancelList.add(item);
		}

		EdugateDialog dialog = new EdugateDialog(getActivity(), 0);
		dialog.setTitle(titleName);
		dialog.setListItems(cancelList);
		dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
			@Override
			public void onItemSelected(int position) {
				switch (position) {
				// Only position 0 clears the list for the active tab; any other choice closes the
				// dialog without changes.
				case 0:
					if (mode == 0) {
						leftFragment.clearHistory();
					} else if (mode == 1) {
						rightFragment.clearDrafts();
					}
					break;
				default:
					break;
				}
			}
		});
		dialog.showIn(getActivity());
	}

	/**
	 * Adds the history fragment to its container only on the first call; later calls do nothing,
	 * so switching tabs just toggles visibility. commitAllowingStateLoss lets the transaction go
	 * through even after state has been saved.
	 */
	private void showLeftFragment(boolean backStack) {
		if (leftFragment == null) {
			leftFragment = new NotifyHistoryFragment();
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			ft.replace(R.id.fragment_left, leftFragment);
			if (backStack) {
				ft.addToBackStack(null);
			}
			ft.commitAllowingStateLoss();
		}
	}

	private void showRightFragment(boolean backStack) {
		if (rightFragment == null) {
			rightFragment = new NotifyDraftFragment();
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			ft.replace(R.id.fragment_right, rightFragment);
			if (backStack) {
				ft.addToBackStack(null);
			}
			ft.commitAllowingStateLoss();
		}
	}

	private void updateFragments() {
		if (mode == 0) {
			showLeftFragment(false);
			rightView.setVisibility(View.GONE);
			leftView.setVisibility(View.VISIBLE);
		} else if (mode == 1) {
			showRightFragment(false);
			rightView.setVisibility(View.VISIBLE);
			leftView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTabSelected(int mode) {
		this.mode = mode;
		updateFragments();
	}

	private void updateDraftTitle() {
		// Tab index 1 is the draft tab; with 3 drafts the label becomes the draft string followed
		// by "(3)", and with 0 it is the plain string.
		if (getDraftCount() > 0) {
			setActivityTabText(
					1,
					getResources().getString(R.string.tab_draft)
							+ "("
							+ getDraftCount()
							+ ")");
		} else {
			setActivityTabText(1,
					getResources().getString(R.string.tab_draft));
		}
	}

	private int getDraftCount() {
		return getDatabase().getDraftNoticeCount();
	}

}
