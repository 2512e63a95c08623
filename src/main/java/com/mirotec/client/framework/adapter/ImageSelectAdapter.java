/*
 * Feeds a RecyclerView with PictureSelectorItem entries, inflating picture_selector_item for each
 * one and leaving the drawing of a cell to PictureSelectorAdapter.bindPicture. The setters store
 * the two listeners, which are read only when a tap happens, so they can be set before or after
 * the adapter is attached.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.object.PictureSelectorItem;

import java.util.ArrayList;

/**
 * The horizontal picture strip of the homework answer: a tap on a picture goes to the item click
 * listener, a tap on its check box (tagged with the position) to the picture click listener.
 */
public class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.Holder> {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * Holds only the item view; each bind passes that view to bindPicture to fill it.
	 */
	static class Holder extends RecyclerView.ViewHolder {
		Holder(View view) {
			super(view);
		}
	}

	private final Context context;
	private ArrayList<PictureSelectorItem> items;
	private OnItemClickListener itemClickListener = null;
	private View.OnClickListener pictureClickListener = null;

	public ImageSelectAdapter(Context context, ArrayList<PictureSelectorItem> items, int mode) {
		this.context = context;
		this.items = items;
	}

	/**
	 * This only replaces the reference; the caller must notify the adapter before the list
	 * redraws.
	 */
	public void setItems(ArrayList<PictureSelectorItem> items) {
		this.items = items;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnPictureClickListener(View.OnClickListener listener) {
		this.pictureClickListener = listener;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.picture_selector_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final Holder holder, final int position) {
		// The picture click listener goes to bindPicture together with the position, which the
		// class comment says is used as the check box's tag.
		PictureSelectorAdapter.bindPicture(holder.itemView, items.get(position), position, pictureClickListener);
		// The click reports the position captured at bind time, and a null item listener makes the
		// tap do nothing.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null)
					itemClickListener.onItemClick(v, position);
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list shows no cells.
		return items == null ? 0 : items.size();
	}
}
