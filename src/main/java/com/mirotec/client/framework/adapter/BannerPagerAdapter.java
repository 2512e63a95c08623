/*
 * Supplies the pages of a looping banner pager. getRealCount reports one page per banner. getView
 * builds a full-size, center-cropped NetworkImageView for a position and tags it with that
 * position, and its click handler reads the tag back to open the banner's URI and report a click.
 * setBanners swaps the list and calls notifyDataSetChanged, which arms a countdown so the next
 * getItemPosition calls answer POSITION_NONE and the pager rebuilds its pages.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirotec.client.ui.object.ApplicationBoxGridViewItem;
import com.mirotec.client.ui.util.AnalyticsReporter;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.NetworkImageView;
import com.quanenix.jude.rollviewpager.RollPagerView;
import com.quanenix.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.util.List;

public class BannerPagerAdapter extends LoopPagerAdapter
{
	/**
	 * Read by getView, the click handler and getRealCount. It may be null, which makes the real
	 * count zero.
	 */
	private List<ApplicationBoxGridViewItem> banners = null;
	/**
	 * Number of remaining getItemPosition calls that must answer POSITION_NONE. It is set to the
	 * banner count on each data change and drops by one per call.
	 */
	private int pendingRefresh = 0;
	private Context context      = null;
	public BannerPagerAdapter(Context cont ,RollPagerView viewPager,
			List<ApplicationBoxGridViewItem> data)
	{
		super(viewPager);
		context = cont;
		banners = data;
	}

	@Override
	public View getView(ViewGroup container, int position)
	{
		NetworkImageView imageView = new NetworkImageView(container.getContext());
		
		// With no banners the view gets no image path and stays empty.
		if(banners != null && !banners.isEmpty())
		{
			imageView.setImagePath(banners.get(position).getIcon());
		}
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(layoutParams);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index comes from the tag set below, so each page's listener maps the click
				// back to its own banner.
				Integer i = (Integer)v.getTag();
				// An index at or past the end of the current list does nothing, for example after
				// setBanners shrank it.
				if(context != null && banners != null && i < banners.size()){
					CommonUtils.openWebPageWithOptions(context, "", banners.get(i).getUri(), false, false);
					AnalyticsReporter.reportEvent(context, "click_banner_id", -1);
				}
			}
		});
		imageView.setTag(position);
		return imageView;
	}

	@Override
    protected int getRealCount() {
        return banners != null ? banners.size() : 0;
	}

	@Override
    public void notifyDataSetChanged() {
        // force every page to be re-created after the data changes
        if (banners != null) {
            pendingRefresh = banners.size();
        }
        super.notifyDataSetChanged();
    }

	@Override
    public int getItemPosition(Object object) {
        int position = POSITION_UNCHANGED;
        // Example: with 3 banners, the three calls after a data change return POSITION_NONE as the
        // counter goes 3, 2, 1, 0. Later calls fall back to the superclass answer.
        if (pendingRefresh > 0) {
            position = POSITION_NONE;
            pendingRefresh --;
        } else {
            position = super.getItemPosition(object);
        }
        return position;
	}

	public void setBanners(List<ApplicationBoxGridViewItem> banners) {
		this.banners = banners;
		notifyDataSetChanged();
	}

}
