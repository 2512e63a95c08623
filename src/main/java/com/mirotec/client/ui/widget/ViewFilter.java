package com.mirotec.client.ui.widget;

/**
 * Tells ViewRecycler which item indices it may keep.
 */
public interface ViewFilter {
	boolean accept(int index);
}
