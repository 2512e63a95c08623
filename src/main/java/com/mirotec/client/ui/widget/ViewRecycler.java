/*
 * Keeps views removed from a WheelView's item container for later reuse. recycleItems walks the
 * container's children with their item indexes and removes each one the filter rejects, putting it
 * in cachedViews when its index is inside the adapter or the wheel is cyclic, and in emptyViews
 * otherwise. getCachedView and getEmptyView hand views back oldest first, returning null when a
 * list is empty.
 */
package com.mirotec.client.ui.widget;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public class ViewRecycler
{
	private WheelView wheel = null;
	
	private List<View> cachedViews = null;
	
	private List<View> emptyViews = null;
	
	public ViewRecycler(WheelView wheelView)
	{
		this.wheel = wheelView;
	}
	
	public int recycleItems(LinearLayout linearContainer, int indexFirst, ViewFilter viewFilter)
	{
		int selectionIndex = indexFirst;
		
		// the child count shrinks as views are removed
		for (int i = 0; i < linearContainer.getChildCount();)
		{
			// Example: indexFirst 5, three children, filter accepting only 6: child 5 is removed
			// and the result becomes 6, child 6 stays, and child 7 is removed, so 6 is returned.
			if (!viewFilter.accept(indexFirst))
			{
				recycleView(linearContainer.getChildAt(i), indexFirst);
				linearContainer.removeViewAt(i);
				// Only removals at the front move the first visible index forward.
				if (i == 0)
				{
					selectionIndex++;
				}
			}
			else
			{
				i++;
			}
			indexFirst++;
		}
		return selectionIndex;
	}
	
	private void recycleView(View recycledView, int index)
	{
		int adapterItemCount = wheel.getViewAdapter().getItemsCount();
		
		if ((index >= 0 && index < adapterItemCount) || wheel.isCyclic())
		{
			while (index < 0)
				index += adapterItemCount;
			index %= adapterItemCount;
			
			cachedViews = appendView(recycledView, cachedViews);
		}
		else
		{
			emptyViews = appendView(recycledView, emptyViews);
		}
	}
	
	private List<View> appendView(View view, List<View> viewContainer)
	{
		if (viewContainer == null)
		{
			// Lists are created on first use, so either one can still be null when read.
			viewContainer = new LinkedList<View>();
		}
		
		viewContainer.add(view);
		return viewContainer;
	}
	
	public void clearViews()
	{
		if (cachedViews != null)
		{
			cachedViews.clear();
		}
		if (emptyViews != null)
		{
			emptyViews.clear();
		}
	}
	
	public View getCachedView()
	{
		return pollView(cachedViews);
	}
	
	public View getEmptyView()
	{
		return pollView(emptyViews);
	}
	
	private View pollView(List<View> viewContainer)
	{
		View view = null;
		// An empty or never-created list gives null.
		if (viewContainer != null && viewContainer.size() > 0)
		{
			view = viewContainer.get(0);
			viewContainer.remove(0);
		}
		return view;
	}
}
