/*
 * Shows a grid of picture paths, where a path equal to "+" is drawn as the add button instead of
 * an image. The add entry gets the add click listener. Real pictures get the long click listener,
 * and in select mode also a visible selection mark that carries the matching tags entry and the
 * select click listener. setData and setSelectMode both redraw at once.
 */
package com.mirotec.client.framework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件列表适配器
 */

public class PictureAddAdapter extends BaseContextAdapter {

    private List<String> paths = new ArrayList<String>();
    /**
     * Runs parallel to paths. tags.get(position) is read only for non-"+" rows in select mode, so
     * tags must have an entry at each of those positions.
     */
    private List<String> tags = new ArrayList<String>();
    private View.OnClickListener addClickListener = null;
    private View.OnClickListener selectClickListener = null;
    private View.OnLongClickListener longClickListener = null;
    private boolean selectMode = false;
    private int selectedPosition = 0;

    public PictureAddAdapter(Context context) {
        super(context);
    }

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setData(List<String> paths, List<String> tags) {
        this.paths = paths;
        this.tags = tags;
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean mode) {
        selectMode = mode;

        notifyDataSetChanged();
    }

    public void setAddClickListener(View.OnClickListener listener) {
        this.addClickListener = listener;
    }

    public void setSelectClickListener(View.OnClickListener listener) {
        this.selectClickListener = listener;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public int getCount() {
        // The "+" entry counts as an item, so the count includes it whenever it is in paths.
        return paths.size();
    }

    public String getPath(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureAddViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.picture_add_item, null);
            holder = new PictureAddViewHolder();
            holder.picture = (NetworkImageView) convertView.findViewById(R.id.item_picture);
            holder.selectedMark = (ImageView) convertView.findViewById(R.id.item_seclected);
            convertView.setTag(holder);
        } else {
            holder = (PictureAddViewHolder) convertView.getTag();
        }

        // The mark is hidden first so that a recycled row does not keep it after select mode ends
        // or when it is reused for the add entry.
        holder.selectedMark.setVisibility(View.GONE);

        if ("+".equals(getPath(position))) {
            holder.picture.setImageResource(R.drawable.camera_add_button);
            // Each listener is set on one kind of row and cleared on the other, so a recycled view
            // never keeps the add action on a picture or the long click on the add button.
            holder.picture.setOnClickListener(addClickListener);
            holder.picture.setOnLongClickListener(null);
        } else {
            holder.picture.setImagePath(getPath(position));
            holder.picture.setOnLongClickListener(longClickListener);
            holder.picture.setOnClickListener(null);
            if (selectMode) {
                holder.selectedMark.setVisibility(View.VISIBLE);
                holder.selectedMark.setOnClickListener(selectClickListener);
                holder.selectedMark.setTag(tags.get(position));
            }
        }

        return convertView;
    }

    private static class PictureAddViewHolder {

        private NetworkImageView picture = null;
        private ImageView selectedMark = null;
    }

}
