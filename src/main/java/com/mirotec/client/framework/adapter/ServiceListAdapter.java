/*
 * Shows each string of a fixed string-array resource as one text row, reusing the row view
 * whenever the list passes one in.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirotec.client.family.R;

public class ServiceListAdapter extends BaseContextAdapter {

    /**
     * Java runs field initialisers after super(context) returns, so context is readable here. The
     * array is read once per adapter.
     */
    private String[] serviceItems = context.getResources().getStringArray(
            R.array.setting_customer_service_sub);

    public ServiceListAdapter(Context context) {
	super(context);
    }

    @Override
    public int getCount() {
	return serviceItems == null ? 0 : serviceItems.length;
    }

    @Override
    public Object getItem(int position) {
	return getServiceText(position);
    }

    public String getServiceText(int position) {
	return serviceItems[position];
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	// A recycled row is only re-texted, because every row uses the same layout.
	if (convertView == null) {
	    convertView = inflater.inflate(R.layout.service_list_item, parent,
		    false);
	}
	TextView serviceName = (TextView) convertView
		.findViewById(R.id.setting_text);
	serviceName.setText(serviceItems[position]);
	return convertView;
    }

}
