/*
 * Drop-down menu that lists IconTextItem rows in a ListView taken from the title_popup layout.
 * addItem and removeItem change the items list and set needsRefresh; the next showAtRight or
 * showCentered then installs a new adapter that reads that list, and a tap dismisses the window
 * and passes the item and its position to the listener. Positions are computed from a screen size
 * read once in the constructor.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.chat.ViewHolder;

import java.util.ArrayList;

public class TitlePopup extends PopupWindow
{
	private Context context;
	
	/** 屏幕宽度 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Gap in pixels between the popup and the right screen edge in showAtRight.
	 */
	protected final int margin = 10;
	/**
	 * 0 is Gravity.NO_GRAVITY, passed unchanged to showAtLocation.
	 */
	private int gravity = 0;
	
	private ListView listView;
	
	/** 按钮信息列表 */
	private ArrayList<IconTextItem> items = new ArrayList<IconTextItem>();

	/**
	 * Set by every item change and cleared when refreshList installs a fresh adapter on the next
	 * show.
	 */
	private boolean needsRefresh;
	
	private TitleSelectListener listener;
	
	/** 锚点在屏幕上的区域 **/
	private Rect anchorRect = new Rect();
	/** 锚点在屏幕上的坐标 **/
	private final int anchorLocation[] = new int[2];
	
	public TitlePopup(Context context, int width, int height)
	{
		this.context = context;
		
		final LayoutInflater inflater = LayoutInflater.from(this.context);
		setContentView(inflater.inflate(R.layout.title_popup, null));
		
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		
		// 这里就是为了计算显示的时候的宽度，获取的是显示的长和宽
		final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Read once, so later changes in display size do not move the popup.
		screenWidth = manager.getDefaultDisplay().getWidth();
		screenHeight = manager.getDefaultDisplay().getHeight();
		
		this.setWidth(width);
		this.setHeight(height);
		
		setBackgroundDrawable(new BitmapDrawable());
		this.setAnimationStyle(R.style.AnimHead);

		// Must follow setContentView, because it looks up the list inside the inflated content.
		initListView();
	}
	
	private void initListView()
	{
		listView = (ListView)this.getContentView().findViewById(R.id.title_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				TitlePopup.this.dismiss();
				// The position indexes items directly, because the adapter was built over the same
				// list.
				if (listener != null) listener.onItemSelected(items.get(position), position);
			}
		});
	}
	
	public void showAtRight(View anchor)
	{
		anchor.getLocationOnScreen(anchorLocation);
		// Only the bottom of this rect is used, as the popup's y coordinate.
		anchorRect.set(anchorLocation[0], anchorLocation[1], anchorLocation[0] + anchor.getWidth(), anchorLocation[1] + anchor.getHeight());
		if (needsRefresh) refreshList();
		// x is the screen width minus the margin minus half the popup width. Example: screen 1080,
		// width 400 gives 1080 - 10 - 200 = 870.
		showAtLocation(anchor, gravity, screenWidth - margin - getWidth() / 2, anchorRect.bottom);
	}
	
	public void showCentered(View anchor)
	{
		anchor.getLocationOnScreen(anchorLocation);
		anchorRect.set(anchorLocation[0], anchorLocation[1], anchorLocation[0] + anchor.getWidth(), anchorLocation[1] + anchor.getHeight());
		if (needsRefresh) refreshList();
		// Example: screen 1080, width 400 gives x = 340.
		showAtLocation(anchor, gravity, (screenWidth - getWidth()) / 2, anchorRect.bottom);
	}
	
	private void refreshList()
	{
		needsRefresh = false;
		// The adapter keeps reading the live items list, so later notifyDataSetChanged calls
		// reflect additions and removals.
		listView.setAdapter(new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return items.size();
			}
			
			@Override
			public Object getItem(int position)
			{
				return items.get(position);
			}
			
			@Override
			public long getItemId(int position)
			{
				return position;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Rows are reused, so every style below is set again on each call.
				if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_pop, parent, false);
				TextView textView = (TextView) ViewHolder.findViewCached(convertView, R.id.txt_title);
				textView.setTextColor(context.getResources().getColor(android.R.color.white));
				textView.setTextSize(16.0f);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(ChatHelper.dpToPx(context, 30), 0, 0, 0);
				textView.setSingleLine(true);
				
				IconTextItem item = items.get(position);
				textView.setText(item.text);
				if (item.icon != null)
				{
					textView.setCompoundDrawablePadding(20);
					textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
				}
				else
				{
					// Clears the icon explicitly so a reused row does not keep another item's
					// icon.
					textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				return convertView;
			}
		});
	}
	
	public void addItem(IconTextItem item)
	{
		if (item != null)
		{
			items.add(item);
			needsRefresh = true;
			// No adapter exists before the first show; the list is then built on that show through
			// needsRefresh.
			if (listView != null && listView.getAdapter() != null)
			{
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Removes only the first item whose id matches and returns false if none does.
	 */
	public boolean removeItem(int id)
	{
		boolean ok = false;
		
		if (items != null)
		{
			int position = -1;
			for (int i = 0; i < items.size(); i++)
			{
				if (items.get(i).getId() == id)
				{
					position = i;
					break;
				}
			}
			
			if (position != -1)
			{
				items.remove(position);
				needsRefresh = true;
				if (listView != null && listView.getAdapter() != null)
				{
					((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
				ok = true;
			}
		}
		
		return ok;
	}
	
	public interface TitleSelectListener
	{
		public void onItemSelected(IconTextItem item, int pos);
	}
	
	public void setTitleSelectListener(TitleSelectListener listener)
	{
		this.listener = listener;
	}
	
	// The names other screen versions use for the members above.
	public void setSelectListener(TitleSelectListener listener)
	{
		setTitleSelectListener(listener);
	}
	
	public void addAction(IconTextItem item)
	{
		addItem(item);
	}
	
	/**
	 * show is the same as showCentered.
	 */
	public void show(View anchor)
	{
		showCentered(anchor);
	}
}
