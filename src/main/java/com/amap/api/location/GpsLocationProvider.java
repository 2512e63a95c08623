/*
 * Registers a GPS status listener and two location listeners on the "gps" provider of a
 * LocationManager, and turns GPS status events into state on the shared LocationCallback.
 * startUpdates makes all three registrations on the main looper, and stopUpdates removes the same
 * three. handleGpsStatus takes a status event code and GpsStatus; it either clears the callback's
 * GPS-active flag or records when at least three satellites were used in a fix. A
 * SecurityException during registration is not thrown; it is reported as an AMapLocation carrying
 * an exception, sent to the status handler with what 100.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

import java.util.Iterator;

public class GpsLocationProvider {
	Context context;
	LocationCallback callback;
	public LocationManager locationManager = null;
	/**
	 * Registered with a fixed 5000 ms interval and no distance threshold, whatever the caller
	 * passes to startUpdates.
	 */
	LocationListener passiveListener = new PassiveLocationListener(this);

	/**
	 * Registered with the caller's interval and distance from startUpdates.
	 */
	LocationListener gpsListener = new GpsLocationListener(this);

	private final android.location.GpsStatus.Listener gpsStatusListener = new GpsStatusListener(this);

	/**
	 * May be null; a registration failure is then dropped without any report.
	 */
	LocationCallback.StatusHandler statusHandler;

	GpsLocationProvider(Context context, LocationManager locationManager,
			LocationCallback.StatusHandler statusHandler, LocationCallback callback) {
		this.context = context;
		this.locationManager = locationManager;
		this.callback = callback;
		this.statusHandler = statusHandler;
	}

	/**
	 * updateTime is the minimum interval in milliseconds and minDis the minimum distance in
	 * metres, as requestLocationUpdates takes them.
	 */
	void startUpdates(long updateTime, float minDis) {
		try {
			// Callbacks are delivered on the main looper whichever thread calls this method.
			Looper looper = context.getMainLooper();
			// Looper.prepare throws if the thread already has a Looper, so a thread without one is
			// prepared here once and a second call from it skips this step.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			this.locationManager.addGpsStatusListener(this.gpsStatusListener);
			this.locationManager.requestLocationUpdates("gps", updateTime,
					minDis, this.gpsListener, looper);
			// A second request on the same "gps" provider, independent of the first and of the
			// caller's arguments.
			this.locationManager.requestLocationUpdates("gps", 5000L, 0.0F,
					this.passiveListener, looper);
		} catch (SecurityException localSecurityException) {
			// A failed registration becomes a location whose exception holds the error text and
			// whose provider is "gps"; the handler tells this message apart by what 100.
			Message message = Message.obtain();
			AMapLocation loc = new AMapLocation("");
			loc.setAMapException(new AMapLocException("获取基站/WiFi信息为空或失败"));
			loc.setProvider("gps");
			message.obj = loc;
			message.what = 100;
			if (this.statusHandler == null) {
				return;
			}
			this.statusHandler.sendMessage(message);
			return;
		} catch (Throwable localThrowable) {
			localThrowable.printStackTrace();
		}
	}

	void onStart() {

	}

	/**
	 * Undoes the three registrations made by startUpdates, removing each listener from the same
	 * LocationManager.
	 */
	void stopUpdates() {

		if (this.gpsListener != null) {
			this.locationManager.removeUpdates(this.gpsListener);
		}
		if (this.gpsStatusListener != null) {
			this.locationManager.removeGpsStatusListener(this.gpsStatusListener);
		}
		if (this.passiveListener != null)
			this.locationManager.removeUpdates(this.passiveListener);
	}

	void handleGpsStatus(int event, GpsStatus status) {
		switch (event) {

		// 获取到首次定位结果
		case GpsStatus.GPS_EVENT_FIRST_FIX:

			break;
		// 定位启动
		case GpsStatus.GPS_EVENT_STARTED:

			break;
		// 定位结束
		case GpsStatus.GPS_EVENT_STOPPED:
			// Only the stop event changes state; first-fix and started events fall through with no
			// effect.
			this.callback.setGpsActive(false);
			break;
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			// 卫星状态改变
			// 至少3颗卫星参与定位时记录时间
			int maxSatellites = status.getMaxSatellites();
			Iterator<GpsSatellite> it = status.getSatellites().iterator();
			int count = 0;
			// The loop ends once the iterator is exhausted or count goes past maxSatellites.
			while (it.hasNext() && count <= maxSatellites) {
				GpsSatellite s = it.next();
				if (s.usedInFix()) {
					count++;
				}
			}
			// With three or more satellites used, for example 4 of 9, the fix time is set from
			// elapsedRealtime, a clock that wall-clock changes do not move; fewer than three
			// leaves the previous time unchanged.
			if(count >= 3){
				this.callback.lastGpsFixTime = SystemClock.elapsedRealtime();
			}
			break;
		default:
		}

	}

}
