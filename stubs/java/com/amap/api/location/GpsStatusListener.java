// Stand-in for the AMap location SDK: hands GPS status events to GpsLocationProvider.
package com.amap.api.location;

import android.location.GpsStatus;

public class GpsStatusListener implements GpsStatus.Listener {
    final GpsLocationProvider provider;

    public GpsStatusListener(GpsLocationProvider provider) {
        this.provider = provider;
    }

    public void onGpsStatusChanged(int event) {
        provider.handleGpsStatus(event, provider.locationManager.getGpsStatus(null));
    }
}
