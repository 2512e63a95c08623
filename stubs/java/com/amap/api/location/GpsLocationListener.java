// Stand-in for the AMap location SDK: passes GPS fixes of GpsLocationProvider on to its status handler as AMapLocations.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Message;

public class GpsLocationListener implements LocationListener {
    final GpsLocationProvider provider;

    public GpsLocationListener(GpsLocationProvider provider) {
        this.provider = provider;
    }

    public void onLocationChanged(Location location) {
        if (provider.callback != null) provider.callback.setGpsActive(true);
        if (provider.statusHandler == null) return;
        Message message = Message.obtain();
        message.what = 100;
        message.obj = new AMapLocation(location);
        provider.statusHandler.sendMessage(message);
    }

    public void onStatusChanged(String p, int status, Bundle extras) {
    }

    public void onProviderEnabled(String p) {
    }

    public void onProviderDisabled(String p) {
        if (provider.callback != null) provider.callback.setGpsActive(false);
    }
}
