/*
 * Pages a photo list three entries per page, each page a GridView backed by a new
 * PictureAddAdapter given that page's photos and descriptions. setData appends a "+" entry while
 * fewer than nine photos are present, so the last cell can be that marker. pageViews maps each
 * live page to its adapter: instantiateItem adds it, destroyItem removes it, and setDeleteMode
 * updates every adapter in it. The listener setters do not refresh, so pages built earlier keep
 * their old listeners until notifyDataSetChanged rebuilds them.
 */
package com.mirotec.client.framework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.mirotec.client.family.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context = null;

    private List<String> photos = new ArrayList<String>();

    private List<String> descriptions = new ArrayList<String>();   //描述

    /**
     * Keyed by the page view that instantiateItem returns, which is also the object ViewPager
     * hands back to destroyItem.
     */
    private Map<View, PictureAddAdapter> pageViews = null;

    private View.OnClickListener itemClickListener = null;
    private View.OnClickListener addClickListener = null;
    private View.OnLongClickListener itemLongClickListener = null;
    private boolean deleteMode = false;

    public ImagePagerAdapter(Context context) {
        this.context = context;
        pageViews = new HashMap<View, PictureAddAdapter>();
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(View.OnLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setAddClickListener(View.OnClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }


    /**
     * The caller's list becomes this.photos and is edited in place. Any "+" is removed, then one
     * is added while there are fewer than nine entries. For example, 4 photos become 5 entries (2
     * pages), while 9 photos stay 9 (3 pages).
     */
    public void setData(List<String> datas, List<String> descriptions) {
        this.photos = datas;
        if (this.photos.contains("+")) this.photos.remove("+");
        if (this.photos.size() < 9){
            this.photos.add("+");
        }
        this.descriptions = descriptions;
        this.notifyDataSetChanged();
    }

    /**
     * The mode is pushed straight into existing pages' adapters; pages built later take the same
     * mode.
     */
    public void setDeleteMode(boolean isMode) {
        this.deleteMode = isMode;
        for (PictureAddAdapter adapter : pageViews.values()) {
            adapter.setSelectMode(isMode);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // This rounds the page count up: 8 entries give 8 / 3 = 2, plus 1 for the remainder, so 3
        // pages.
        int result = photos.size() / 3;
        result += (photos.size() % 3 == 0) ? 0 : 1;
        return result;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt on notifyDataSetChanged, so a changed photo list is shown.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View pageView = LayoutInflater.from(context).inflate(R.layout.subject_gridview_camera, null);
        GridView pager = (GridView) pageView.findViewById(R.id.gridview);

        //填充photos
        List<String> list = new ArrayList<String>();
        // Page p takes entries 3p to 3p+2, stopping at the list end; for example, page 2 of 8
        // entries takes indices 6 and 7.
        for (int i = position * 3, count = 0; i < photos.size() && count < 3; i++, count++) {
            list.add(photos.get(i));
        }
        //填充描述
        List<String> list2 = new ArrayList<String>();
        // Descriptions are sliced at the same indices, so a shorter description list leaves the
        // later cells, such as the "+" cell, without one.
        for (int i = position * 3, count = 0; i < descriptions.size() && count < 3; i++, count++) {
            list2.add(descriptions.get(i));
        }
        PictureAddAdapter pictureAdapter = new PictureAddAdapter(context);
        pictureAdapter.setData(list, list2);
        pictureAdapter.setAddClickListener(itemClickListener);
        pictureAdapter.setSelectClickListener(addClickListener);
        pictureAdapter.setLongClickListener(itemLongClickListener);
        pictureAdapter.setSelectMode(deleteMode);
        // Passes the page index, not a photo index.
        pictureAdapter.setSelectedPosition(position);
        pager.setAdapter(pictureAdapter);
        container.addView(pageView);
        // Registering the page lets setDeleteMode reach its adapter while it is alive.
        pageViews.put(pageView, pictureAdapter);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes the page from both the container and the map, so a destroyed page's adapter is
        // no longer updated.
        container.removeView((View) object);
        pageViews.remove((View) object);
    }
}
