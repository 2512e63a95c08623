// Stand-in for the AMap location SDK: the second GPS registration of GpsLocationProvider, passed on like the first.
package com.amap.api.location;

public class PassiveLocationListener extends GpsLocationListener {
    public PassiveLocationListener(GpsLocationProvider provider) {
        super(provider);
    }
}
