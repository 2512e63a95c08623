/*
 * Declares a list adapter that keeps one selected position, registers data-set observers directly,
 * and supplies a footer view as well as its positional row views.
 */
package com.mirotec.client.framework.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface ExtendedListAdapter
{
	public void setSelectedPosition (int position);
	public int getSelectedPosition ();

	public void registerObserver (DataSetObserver observer);
	public void unregisterObserver (DataSetObserver observer);

	public View getFooterView (View convertView, ViewGroup parent);

	public View getView (int position, View convertView, ViewGroup parent);
}
