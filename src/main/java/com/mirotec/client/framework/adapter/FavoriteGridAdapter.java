/*
 * Shows a grid of square, rounded head images, one cell per FavoriteInfo in the list passed to the
 * constructor; the list is kept by reference and indexed directly by position.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.FavoriteInfo;
import com.mirotec.client.ui.widget.RoundedImageView;

import java.util.List;

public class FavoriteGridAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private Context context;
    private List<FavoriteInfo> favorites;
    public FavoriteGridAdapter(Context context, List<FavoriteInfo> favorites){
        this.context = context;
        this.favorites = favorites;
        inflater = LayoutInflater.from(this.context);
    }
    @Override
    public int getCount() {
        // The grid has exactly as many cells as the list has entries.
        return favorites.size();
    }

    @Override
    public Object getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder = null;
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = inflater.inflate(R.layout.hub_class_zone_item_gridview_item, parent,false);
            holder.icon = (RoundedImageView) convertView.findViewById(R.id.roundedImageView);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        // The cell side is read from a dimension resource on each bind and used for both width and
        // height, and FIT_XY stretches the head image to fill that square.
        int width = context.getResources().getDimensionPixelSize(R.dimen.hub_item_like_icon_size_copy);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, width);// 图片大小
        holder.icon.setLayoutParams(lp);
        holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.icon.setImagePath(favorites.get(position).getHead());
        return convertView;
    }
    /**
     * Caches the image view so recycled cells skip the view lookup.
     */
    class GridViewHolder {
        RoundedImageView icon;
    }
}
