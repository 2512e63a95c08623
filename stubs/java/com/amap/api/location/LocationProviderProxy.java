// Stand-in for the AMap location SDK: the provider names.
package com.amap.api.location;

public class LocationProviderProxy {
    public static final String AMapNetwork = "lbs";
    public static final String GPS = "gps";
}
