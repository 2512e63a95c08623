/*
 * Splits a name list into ViewPager pages of eight, each page a GridView with its own
 * SubjectAdapter. A map from each live page view to its adapter lets updateData and
 * setSelectionEnabled push the selected name and delete visibility into pages already built.
 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged also destroys and rebuilds
 * the pages. Listeners must be set before pages are built, because they are only handed to new
 * page adapters. updateData must run before the pager asks for its count, since getCount reads
 * nameList directly.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.mirotec.client.family.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectPagerAdapter extends PagerAdapter {

    private Context context = null;
    private List<String> nameList = null;
    private String selectedName = null;
    private View.OnClickListener itemClickListener = null;
    private View.OnClickListener secondaryClickListener = null;
    private View.OnClickListener tertiaryClickListener = null;
    private View.OnLongClickListener itemLongClickListener = null;
    /**
     * Entries are added in instantiateItem and removed in destroyItem, so only pages still
     * attached receive updates.
     */
    private Map<View, SubjectAdapter> pageAdapters = null;
    /**
     * Null means the setting was never given, so new pages keep SubjectAdapter's own delete
     * visibility.
     */
    private Boolean selectionEnabled = null;

    public SubjectPagerAdapter(Context context) {
	this.context = context;
	pageAdapters = new HashMap<View, SubjectAdapter>();
    }

    /**
     * Pages are rebuilt on notifyDataSetChanged (see getItemPosition); the new selection is also
     * pushed into live page adapters directly.
     */
    public void updateData(List<String> names, String selectedName) {
	this.nameList = names;
	this.selectedName = selectedName;
	for (SubjectAdapter adapter : pageAdapters.values()) {
	    adapter.setSelectedItem(this.selectedName);
	}
	notifyDataSetChanged();
	Log.i("mhq", "updateViewData nameList=" + nameList);
    }

    /**
     * Live pages are changed directly; pages built later take the same setting.
     */
    public void setSelectionEnabled(boolean enabled) {
	this.selectionEnabled = enabled;
	for (SubjectAdapter adapter : pageAdapters.values()) {
	    adapter.setDeleteVisible(enabled);
	}
	notifyDataSetChanged();
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
	this.itemClickListener = itemClickListener;
    }

    public void setSecondaryClickListener(
	    View.OnClickListener secondaryClickListener) {
	this.secondaryClickListener = secondaryClickListener;
    }

    public void setTertiaryClickListener(
	    View.OnClickListener tertiaryClickListener) {
	this.tertiaryClickListener = tertiaryClickListener;
    }

    public void setItemLongClickListener(
	    View.OnLongClickListener itemLongClickListener) {
	this.itemLongClickListener = itemLongClickListener;
    }

    // Each page shows up to 8 names
    @Override
    public int getCount() {
	Log.i("mhq", "updateViewData nameList=" + nameList);
	// Rounds up: 17 names give 2 + 1 = 3 pages, 16 give 2, and 0 give 0.
	return nameList.size() / 8 + (nameList.size() % 8 == 0 ? 0 : 1);
    }

    @Override
    public int getItemPosition(Object object) {
	// Returning POSITION_NONE for every page makes ViewPager drop each page on a change and call
	// instantiateItem again.
	return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
	// Each page's key object is its root view, as returned by instantiateItem.
	return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
	// Inflated without a parent and then attached manually with addView below.
	View view = LayoutInflater.from(context).inflate(
		R.layout.subject_gridview, null);
	GridView subjectGrid = (GridView) view.findViewById(R.id.gridview);
	List<String> subNameList = new ArrayList<String>();
	// Page index times 8 gives the first name; with 17 names, page 2 starts at index 16 and takes
	// only that one.
	for (int index = position * 8, count = 0; index < nameList.size()
		&& count < 8; index++, count++) {
	    subNameList.add(nameList.get(index));
	}

	Log.i("mhq", "nameList=" + subNameList);

	SubjectAdapter adapter = new SubjectAdapter(context);
	// The listeners are remapped: the pager's item listener becomes the page's add listener, the
	// secondary listener handles delete, and the tertiary listener handles item clicks.
	adapter.setAddClickListener(itemClickListener);
	adapter.setDeleteClickListener(secondaryClickListener);
	adapter.setItemClickListener(tertiaryClickListener);
	adapter.setItemLongClickListener(itemLongClickListener);
	adapter.setItems(subNameList, selectedName);
	if (selectionEnabled != null) {
	    adapter.setDeleteVisible(selectionEnabled);
	}
	// The page index is passed as the mode.
	adapter.setMode(position);
	subjectGrid.setAdapter(adapter);
	container.addView(view);

	pageAdapters.put(view, adapter);

	return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
	container.removeView((View) object);
	pageAdapters.remove((View) object);
    }
}
