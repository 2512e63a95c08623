/*
 * Supplies one cell per expression drawable resource id and shows only the image, with no label.
 */
package com.mirotec.client.framework.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.mirotec.client.family.R;

import java.util.List;

public class ExpressionAdapter extends ArrayAdapter<Integer> {

	Context context;

	public ExpressionAdapter(Context context, int resource, List<Integer> objects) {
		super(context, resource, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its inflated view, and only its image is replaced below.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_expression, null);
		}

		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
		imageView.setImageResource(getItem(position).intValue());
		return convertView;
	}

}
