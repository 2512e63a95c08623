/*
 * Base for ExtendedListAdapter implementations that keeps registered data set observers in a list
 * created on first registration, stores the selected position and returns no footer view, leaving
 * counting and binding to subclasses.
 */
package com.mirotec.client.framework.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class ObservableBaseAdapter implements ExtendedListAdapter{
	
	private int mode = 0;
	private List<DataSetObserver> observers = null;

	@Override
	public View getFooterView(View emptyItem, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerObserver(DataSetObserver observer) {
		if (observers == null) {
			observers = new LinkedList<DataSetObserver>();
		}
		observers.add(observer);
	}

	@Override
	public void unregisterObserver(DataSetObserver observer) {
		// Unregistering before any registration does nothing.
		if (observers != null){
			observers.remove(observer);
		}
	}

	@Override
	public void setSelectedPosition(int position) {
		mode = position;
	}	

}
