package com.mirotec.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Wrapper to a normal ImageView that dims itself when the view is disabled.
 */
public class DimImageView extends ImageView
{
	private boolean dimWhenDisabled = true;
	
	public DimImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public DimImageView(Context context)
	{
		this(context, null);
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (dimWhenDisabled)
		{
			if (enabled)
			{
				// 0xff is fully opaque. 0x66 is 102 of 255, which leaves a disabled view at about
				// 40% opacity.
				setAlpha(0xff);
			}
			else
			{
				setAlpha(0x66);
			}
		}
	}
}
