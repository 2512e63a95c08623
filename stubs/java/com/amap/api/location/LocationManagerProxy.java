// Stand-in for the AMap location SDK: the fix comes from the system property amap.location ("lat,lng[,city[,address]]"), else from the platform LocationManager (network provider for AMapNetwork).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    public static final String SETTING = "amap.location";
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        String setting = System.getProperty(SETTING);
        if (setting != null) {
            String[] f = setting.split(",", 4);
            AMapLocation fix = new AMapLocation(provider);
            try {
                fix.setLatitude(Double.parseDouble(f[0].trim()));
                fix.setLongitude(Double.parseDouble(f[1].trim()));
                fix.setTime(System.currentTimeMillis());
                if (f.length > 2) fix.setCity(f[2].trim());
                if (f.length > 3) fix.setAddress(f[3].trim());
            } catch (RuntimeException e) {
                fix.setAMapException(new AMapLocException("bad " + SETTING + ": " + setting));
            }
            // Only this single fix is delivered, whatever minTime asks for. No listener is
            // recorded, so removeUpdates and destroy find nothing to remove for it.
            deliver(listener, fix);
            return;
        }
        LocationListener forward = new LocationListener() {
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            public void onStatusChanged(String p, int status, Bundle extras) {
            }

            public void onProviderEnabled(String p) {
            }

            public void onProviderDisabled(String p) {
            }
        };
        String platformProvider = LocationProviderProxy.AMapNetwork.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        try {
            // AMap treats a minTime of -1 as a single fix; here it becomes 0, so the platform
            // keeps sending fixes until removeUpdates.
            locationManager.requestLocationUpdates(platformProvider, Math.max(0, minTime), minDistance, forward, Looper.getMainLooper());
            listeners.put(listener, forward);
        } catch (RuntimeException e) {
            AMapLocation error = new AMapLocation(provider);
            error.setAMapException(new AMapLocException(e.toString()));
            deliver(listener, error);
        }
    }

    private void deliver(final AMapLocationListener listener, final AMapLocation location) {
        handler.post(new Runnable() {
            public void run() {
                listener.onLocationChanged(location);
            }
        });
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) locationManager.removeUpdates(forward);
    }

    public void destroy() {
        for (LocationListener forward : listeners.values()) locationManager.removeUpdates(forward);
        listeners.clear();
    }
}
