/*
 * Pairs a location object with a now object. The fields are package-private, so classes in this
 * package can reach them without the getters.
 */
package com.mirotec.client.framework.object;

public class WeatherData {
    WeatherLoactionData location;
    WeatherNowData now;

    public WeatherLoactionData getLocation() {
        return location;
    }

    public void setLocation(WeatherLoactionData location) {
        this.location = location;
    }

    public WeatherNowData getNow() {
        return now;
    }

    public void setNow(WeatherNowData now) {
        this.now = now;
    }
}
