// Stand-in for the AMap location SDK: the state GpsLocationProvider reports to (GPS active, last fix time) and the handler of its fixes.
package com.amap.api.location;

import android.os.Handler;
import android.os.Looper;

public class LocationCallback {
    public long lastGpsFixTime;
    private boolean gpsActive;

    public void setGpsActive(boolean active) {
        gpsActive = active;
    }

    public boolean isGpsActive() {
        return gpsActive;
    }

    /** Gets the fixes (what 100, obj an AMapLocation) on the main looper. */
    public static class StatusHandler extends Handler {
        public StatusHandler() {
            super(Looper.getMainLooper());
        }
    }
}
