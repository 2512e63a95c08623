/*
 * Feeds a grid of picture cells from one of two lists, chosen by the usePictureData flag:
 * PictureInfo items set through setPictures, or PictureData items. The constructor decides once
 * whether cells load small or middle-sized images. getView inflates and caches each cell, tags the
 * image with its position and attaches the shared click listener. It then binds the image path and
 * shows the unsent label for items whose id is -1.
 */
package com.mirotec.client.framework.adapter;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.HubInfo;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.List;

public class PictureGridAdapter3 extends BaseContextAdapter {

	private List<PictureInfo> pictures = null;

    /**
     * Selects which list getCount, getItem and getView read.
     */
    private boolean usePictureData = false;

    private List<PictureData> pictureDataList = null;

	private HubInfo selector = null;

	private BaseActivity host = null;

	private boolean useSmallImages = false;

	private class PictureGridViewHolder {
		public NetworkImageView image;

        private TextView unsentLabel;
    }

    private View.OnClickListener itemClickListener = null;

    /**
     * The activity must be a BaseActivity, otherwise the cast throws ClassCastException.
     */
    public PictureGridAdapter3(Activity context) {
		super(context);

		host = (BaseActivity)context;

        // Evaluated once: small images are used only when the save-data setting is 1 and the
        // current network type is Wi-Fi, and later network changes do not alter this choice.
        useSmallImages = host.getSettings().getIsSaveData() == 1 && CommonUtils.getNetworkType(host) == ConnectivityManager.TYPE_WIFI;
	}

	public void setPictures(List<PictureInfo> pictures) {
		// Does not notify observers; the caller must refresh the grid after setting a new list.
		this.pictures = pictures;
	}

	@Override
	public int getCount() {
        if (usePictureData) {
            return pictureDataList == null ? 0 : pictureDataList.size();
        } else {
            return pictures == null ? 0 : pictures.size();
        }
	}

	@Override
	public Object getItem(int position) {

        // The grid calls this only for positions below getCount, which reports items only when the
        // selected list is non-null.
        return usePictureData ? pictureDataList.get(position) : pictures.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PictureGridViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.two_column_grid_item, parent, false);
			viewHolder = new PictureGridViewHolder();
			viewHolder.image = (NetworkImageView)convertView.findViewById(R.id.grid_image);
            viewHolder.unsentLabel = (TextView) convertView.findViewById(R.id.classzone_unsend_text);
            // The listener is attached only at inflation, so setItemClickListener has to be called
            // before the grid first builds cells; existing cells keep the listener they were built
            // with.
            viewHolder.image.setOnClickListener(itemClickListener);

            convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (PictureGridViewHolder)convertView.getTag();
		}

		// The position tag lets the one shared listener tell which cell was clicked.
		viewHolder.image.setTag(position);

        if (usePictureData) {
            PictureData data = (PictureData) getItem(position);
		    if (useSmallImages) {
			    viewHolder.image.setImagePath(data.getSmall());
		    }
		    else {
			    viewHolder.image.setImagePath(data.getMiddle());
		    }

            // The label's visibility is set on every bind so a recycled cell doesn't keep the
            // unsent label of its earlier item.
            if(data.getId() == -1){
                viewHolder.unsentLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.unsentLabel.setVisibility(View.GONE);
            }

        } else {
            PictureInfo data = (PictureInfo) getItem(position);
            if (useSmallImages) {
                viewHolder.image.setImagePath(data.getPicture_small_url());
            }
            else {
                viewHolder.image.setImagePath(data.getPicture_middle_url());
            }

            if(data.getPicture_id() == -1){
                viewHolder.unsentLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.unsentLabel.setVisibility(View.GONE);
            }
        }

		return convertView;
	}

    public void setItemClickListener(View.OnClickListener listener){
        this.itemClickListener  = listener;
    }
}
