/*
 * Feeds a grid of photo thumbnails whose cell count depends on mode, with the cell just after the
 * last photo acting as an add cell. getView reuses cells through PhotoViewHolder, and bindItem
 * gives each position one of three looks: add cell, photo cell, or blank. A single click listener
 * receives add, camera, gallery and delete taps, and delete buttons carry the photo index in their
 * tag. The camera URI, camera file path and counter are held for callers through getters and
 * setters; the adapter itself does not read them.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseContextAdapter
{
	/**
	 * setPhotoPaths replaces this list and getPhotoPaths returns it as-is, so the caller and the
	 * adapter work on the same list.
	 */
	private ArrayList<String>	photoPaths			= new ArrayList<String>();

	private View.OnClickListener	clickListener	= null;

	/**
	 * While false, photo cells never turn a delete button visible.
	 */
	private boolean	deletable		= false;
	private Uri imageUri;
	private String cameraFilePath;
	/**
	 * nextCount returns the current value and then increments it. setCounter sets the value
	 * returned next.
	 */
	private int	counter	= 0;

	private int position = 0;
	/**
	 * Values 0, 1 and 2 select the cell-count rule in getCount. Any other value gives no cells.
	 */
	private int mode = 0;
	
	public PhotoGridAdapter(Context context,
			View.OnClickListener listenter,int m)
	{
		super(context);
		clickListener = listenter;
		mode = m;
		
		if(photoPaths != null){
        	photoPaths.clear();
        }
        position = 0;
	}

	@Override
	public int getCount()
	{
		// Examples: mode 0 always gives 15 cells. Mode 1 with 12 photos gives 9. Mode 2 with 4
		// photos gives 5 (4 photos plus the add cell), and with 9 or more photos gives 9 with no
		// add cell.
		int photoCount = mode == 0 ? 15 : 9;
		if(mode == 0){
			photoCount = 15;
		}else if(mode == 1){
			photoCount = photoPaths != null ? (photoPaths.size() > 9 ? 9 : photoPaths.size()) : 0;
		}else if(mode == 2){
			photoCount = photoPaths != null ? (photoPaths.size() < 9 ? photoPaths.size()+1 : 9) : 1;
		}else{
			photoCount = 0;
		}
		return photoCount;
	}

	public String getPhotoPath(int pos)
	{
		// Positions past the last photo, such as the add cell or blank cells, give null.
		if ((photoPaths == null) || (pos >= photoPaths.size()))
		{
			return null;
		}

		return photoPaths.get(pos);
	}

	@Override
	public Object getItem(int id)
	{
		return getPhotoPath(id);
	}

	@Override
	public long getItemId(int id)
	{
		return 0;
	}

	/**
	 * Mode 1 never reaches this position, because its count stops at the photo count.
	 */
	private boolean isAddPosition(int pos)
	{
		return pos == photoPaths.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PhotoViewHolder holder = null;
		
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.share_photo_content_item,
					parent, false);
			holder = new PhotoViewHolder();
			initViews(convertView, holder);
			convertView.setTag(holder);
		}
		else
		{
			holder = (PhotoViewHolder)convertView.getTag();
		}
		
		bindItem(holder, position);
		
		return convertView;
	}
	
	private void initViews(View view, PhotoViewHolder holder)
	{
		holder.image = (NetworkImageView)view.findViewById(R.id.share_photo_content_item_image);
		
		holder.addContainer = view.findViewById(R.id.share_add_container);
		holder.takePhotoButton = (ImageButton)view.findViewById(R.id.share_photo_take_picture);
		holder.galleryButton = (ImageButton)view.findViewById(R.id.share_photo_galary);
		holder.deleteButton = (ImageView)view.findViewById(R.id.delete_btn);
		holder.addImage = (ImageView)view.findViewById(R.id.share_add_image);
        holder.container = view.findViewById(R.id.container);
	}
	
	private void bindItem(PhotoViewHolder holder, int position)
	{
		// Mode 2 uses the single add image. Other modes show the camera and gallery buttons in
		// addContainer, and both routes are wired to the shared listener.
		if (isAddPosition(position))
		{
			holder.image.setVisibility(View.GONE);
			if(mode == 2){
				holder.deleteButton.setVisibility(View.GONE);
				holder.addImage.setVisibility(View.VISIBLE);
				holder.addImage.setOnClickListener(clickListener);
				holder.container.setBackgroundResource(0);
			}else{
				holder.deleteButton.setVisibility(View.GONE);
				holder.addContainer.setVisibility(View.VISIBLE);
				holder.takePhotoButton.setOnClickListener(clickListener);
				holder.galleryButton.setOnClickListener(clickListener);
			}
		}
		else if (position < photoPaths.size())
		{
			if (deletable)
			{
				holder.deleteButton.setVisibility(View.VISIBLE);
				// The index is stored as the tag so the shared listener can tell which photo to
				// remove.
				holder.deleteButton.setTag(Integer.valueOf(position));
				holder.deleteButton.setOnClickListener(clickListener);
			}
			holder.addContainer.setVisibility(View.GONE);
			holder.addImage.setVisibility(View.GONE);
			
			holder.image.setVisibility(View.VISIBLE);
			holder.container.setBackgroundResource(0);
		
			
			holder.image.setImagePath(photoPaths.get(position));
		}
		else
		{
			// Reached only in mode 0, for cells after the add cell. For example, with 4 photos,
			// positions 0 to 3 are photos, 4 is the add cell, and 5 to 14 are blank.
			holder.addContainer.setVisibility(View.GONE);
			holder.addImage.setVisibility(View.GONE);
			
			holder.deleteButton.setVisibility(View.GONE);
			holder.container.setBackgroundResource(0);
			holder.image.setVisibility(View.GONE);
		}
	}
	
	private class PhotoViewHolder
	{
		public View container;
		public NetworkImageView image;
		public ImageButton takePhotoButton;
		public ImageButton galleryButton;
		public ImageView deleteButton;
		public ImageView addImage;
		public View addContainer = null;
	}

	public void addPhoto(String path)
	{
		photoPaths.add(path);
		notifyDataSetChanged();
	}

	public void removePhoto(int pos)
	{
		// An index at or past the end is ignored, and no redraw happens.
		if (pos < photoPaths.size())
		{
			photoPaths.remove(pos);
			notifyDataSetChanged();
		}
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	public String getCameraFilePath() {
		return cameraFilePath;
	}

	public void setCameraFilePath(String cameraFilePath) {
		this.cameraFilePath = cameraFilePath;
	}

	public int nextCount()
	{
		return counter++;
	}

	public void setCounter(int n)
	{
		counter = n;
	}
	
	public ArrayList<String> getPhotoPaths()
	{
		return photoPaths;
	}

	/**
	 * Does not call notifyDataSetChanged, so the grid shows the new list only after the next
	 * notify.
	 */
	public void setPhotoPaths(final ArrayList<String> paths)
	{
		photoPaths = paths;
	}

	public void setDeletable(boolean d)
	{
		deletable = d;
	}

}
