/*
 * Text view that shows an address and opens a map screen when tapped. The mapViewMode attribute
 * picks the mode. In location mode a tap starts MapLocation with the stored coordinates and
 * address. Otherwise a tap starts MapSearch for a result, through the fragment given to
 * setFragment. Coordinates and address are kept only in fields that callers set.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.mirotec.client.ResourceIds;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.map.MapInfo;
import com.mirotec.client.ui.map.MapLocation;
import com.mirotec.client.ui.map.MapSearch;

public class MapTextView extends TextView implements View.OnClickListener {

    private double latitude;
    private double longitude;
    private String address;
    private Fragment fragment = null;
    private boolean locationMode = true;

    public MapTextView(Context context) {
        super(context);
    }

    public MapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads attributes and sets the color, text size and click handler.
        // The other constructors register no click listener.
        readAttributes(context, attrs);
    }

    public MapTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.MapTextView);
        // Defaults to location mode when the attribute is absent.
        locationMode = a.getBoolean(ResourceIds.Styleable.MapTextView_mapViewMode, true);

        a.recycle();
        if (locationMode) {
            // Grey text in location mode, black otherwise.
            this.setTextColor(0xffa0a0a0);
        } else {
            this.setTextColor(0xff000000);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.map_text_size));
        this.setOnClickListener(this);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        // Also shows the address as the view's text.
        this.address = address;
        this.setText(address);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View arg0) {
        // Both modes pass a MapInfo built from the current fields under the key map_info. Location
        // mode also passes the raw coordinates.
        Intent intent = new Intent();
        if (locationMode) {
            intent.setClass(this.getContext(), MapLocation.class);
            intent.putExtra("map_location_latitude", latitude);
            intent.putExtra("map_location_longitude", longitude);
            MapInfo mapInfo = new MapInfo();
            mapInfo.setLatitude(latitude);
            mapInfo.setLongitude(longitude);
            mapInfo.setAddress(address);
            intent.putExtra("map_info", mapInfo);
            this.getContext().startActivity(intent);
        } else {
            intent.setClass(this.getContext(), MapSearch.class);
            MapInfo mapInfo = new MapInfo();
            mapInfo.setLatitude(latitude);
            mapInfo.setLongitude(longitude);
            mapInfo.setAddress(address);
            intent.putExtra("map_info", mapInfo);
            // Requires setFragment to have been called first. The result arrives in that
            // fragment's onActivityResult with request code 3.
            this.fragment.startActivityForResult(intent, 3);
        }
    }

}
