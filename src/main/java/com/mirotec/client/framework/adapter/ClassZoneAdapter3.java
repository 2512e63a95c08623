/*
 * Shows class-zone picture groups as list rows, one per ClassZonePictureData, each with a date, an
 * optional year header and a nested grid of that group's pictures. Every row's grid gets its own
 * PictureGalleryAdapter over the row's gallery items. Tapping a grid cell opens
 * PictureBrowseActivity with the adapter-wide picture list and, chosen by sourceType, the class or
 * the tree album list. The click listener reads these fields when the tap happens, not when the
 * row is bound, so values passed to the setters after binding still apply.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.ClassZonePictureData;
import com.mirotec.client.framework.object.family.TreeAlbumInfo;
import com.mirotec.client.framework.object.teacher.ClassAlbumInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.ui.home.PictureBrowseActivity;
import com.mirotec.client.ui.widget.NoScrollGridView;
import com.mirotec.client.ui.widget.StringIntPair;

import java.util.ArrayList;
import java.util.List;

public class ClassZoneAdapter3 extends BaseContextAdapter{
		
	@Override
	public Object getItem(int position) {
		return getZoneDataAt(position);
	}		
	private ArrayList<ClassAlbumInfo> classAlbums = null;
	private ArrayList<PictureInfo> pictures = null;
	private List<ClassZonePictureData> zonePictures = null;
	private ArrayList<TreeAlbumInfo> treeAlbums=null;
	/**
	 * Value 2 sends class albums with from_type 3, value 1 sends tree albums with from_type 4, and
	 * any other value adds neither extra.
	 */
	private int sourceType;
    private Context context;
	public ClassZoneAdapter3(Context context, List<ClassZonePictureData> zonePictures) {
		super(context);
		this.zonePictures = zonePictures;
		this.context = context;
	}

	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return zonePictures == null ? 0 : zonePictures.size();
	}
	

	public ClassZonePictureData getZoneDataAt(int position) { 
		return zonePictures.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
    class ZoneItemViewHolder {
        TextView yearView;
        TextView dateView;
        GridView gridView;
        RelativeLayout yearLayout;
     
    }	 
	public View getView(int position, View view, ViewGroup parent) {
		ZoneItemViewHolder viewHolder = null;
		// Views are looked up once per inflated row and cached in the tag, so recycled rows skip
		// findViewById.
		if (view == null) {
			viewHolder = new ZoneItemViewHolder();

			view = inflater.inflate(R.layout.hub_gallery_classzone_item, parent, false);
			viewHolder.yearView = (TextView) view.findViewById(R.id.tvYear);
			viewHolder.dateView = (TextView) view.findViewById(R.id.tvDate);
			viewHolder.gridView = (NoScrollGridView)view.findViewById(R.id.nsGridView);
			viewHolder.yearLayout = (RelativeLayout)view.findViewById(R.id.layoutYear);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ZoneItemViewHolder) view.getTag();
		}

	    ClassZonePictureData data = zonePictures.get(position);
        viewHolder.dateView.setText(data.getShowTime());
        viewHolder.yearView.setText(data.getSubYear());
        // Rows whose data says not to show the year use GONE, so the header takes no space; the
        // branch resets visibility on recycled rows.
        if(data.isShowYear()){
        	viewHolder.yearLayout.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.yearLayout.setVisibility(View.GONE);
        }
        final ArrayList<StringIntPair> galleryItems = data.getGalleryListItem();
		// A fresh adapter is built on every bind and replaces the one a recycled grid held before.
		PictureGalleryAdapter pictureGalleryAdapter = new PictureGalleryAdapter(context,galleryItems);
		viewHolder.gridView.setAdapter(pictureGalleryAdapter);
		viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(context, PictureBrowseActivity.class);
				// The item's number is sent rather than the grid index i, because i only counts
				// cells inside this row's grid.
				intent.putExtra("picture_default_pos", galleryItems.get(i).number);
				intent.putExtra("picture_can_edit", 1);
				intent.putParcelableArrayListExtra("picture_info_list", pictures);

				if(sourceType == 2){
					intent.putExtra("from_type", 3);
					intent.putParcelableArrayListExtra("picture_album_list", classAlbums);
				}else if(sourceType == 1){
					intent.putExtra("from_type", 4);
					intent.putParcelableArrayListExtra("picture_album_list", treeAlbums);
				}
				context.startActivity(intent);
			}
		 });
	    return view;
	}

	public void setClassAlbums(ArrayList<ClassAlbumInfo> classAlbums) {
		this.classAlbums = classAlbums;
	}
	
	public void setPictures(ArrayList<PictureInfo> pictures) {
		this.pictures = pictures;
	}
	
	public void setTreeAlbums(ArrayList<TreeAlbumInfo> treeAlbums) {
		this.treeAlbums = treeAlbums;
	}	
	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
}
