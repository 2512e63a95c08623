/*
 * Fills one cell per expression drawable resource id in the backing list. Each cell shows that
 * image and a text label that ExpressionUtils looks up from the same id.
 */
package com.mirotec.client.framework.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.chat.ExpressionUtils;

import java.util.List;

public class DynamicExpressionAdapter extends ArrayAdapter<Integer> {

	Context context;

	public DynamicExpressionAdapter(Context context, int resource, List<Integer> objects) {
		super(context, resource, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null row is inflated, and recycled rows are reused as they are, so the layout
		// needs both views that are looked up below.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_dyn_expression, null);
		}
		
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
		// Each item is a drawable resource id, and that one int drives both the image and the
		// label lookup.
		int item = getItem(position).intValue();
		imageView.setImageResource(item);
		TextView textView = (TextView) convertView.findViewById(R.id.tv_expression);
		textView.setText(ExpressionUtils.getExpressionName(item));
		return convertView;
	}

}
