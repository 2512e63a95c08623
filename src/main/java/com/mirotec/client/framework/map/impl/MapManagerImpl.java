/*
 * Runs a map screen's location and place search without map tiles, using a lazily built TextView
 * that shows the centre, the markers and the selection as text. A location request registers this
 * object with the AMap proxy and arms a 15-second timeout on a main-thread handler. The first
 * valid fix cancels both and becomes the centre; otherwise the timeout is reported. Place searches
 * run the platform Geocoder on a new thread and post results back. initialize must run first,
 * since it creates the proxy that requestLocation uses.
 */
package com.mirotec.client.framework.map.impl;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.mirotec.client.framework.map.MapCreateException;
import com.mirotec.client.framework.map.MapInfo;
import com.mirotec.client.framework.map.MapInitException;
import com.mirotec.client.framework.map.MapManager;
import com.mirotec.client.framework.map.MapManagerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * MapManager over the AMap location service (its stand-in in stubs/) and the platform Geocoder
 * for place searches. No map tiles can be had, so the view lists the centre, the marked places
 * and the selection as text. initialize() requests the location, as requestLocation() does again;
 * the first fix after a request is reported.
 */
public class MapManagerImpl implements MapManager, AMapLocationListener {

	private static final long LOCATION_TIMEOUT = 15000;

	private final Activity activity;
	private final MapManagerListener listener;
	/**
	 * Bound to the main looper so the timeout and the search results reach the listener on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationManagerProxy locationProxy = null;
	private TextView view = null;
	private MapInfo center = null;
	private MapInfo selected = null;
	private final List<MapInfo> markers = new ArrayList<MapInfo>();
	private boolean located = false;
	/**
	 * True from a request until a fix or the timeout. onPause leaves it set, so onResume
	 * re-requests a fix that was cut short.
	 */
	private boolean pending = false;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			// Clears pending so a later onResume does not restart a request that has already
			// expired.
			pending = false;
			if (!located)
				listener.onLocationTimeout();
		}
	};

	public MapManagerImpl(Activity activity, Bundle savedState, MapManagerListener listener) throws MapCreateException {
		if (activity == null || listener == null)
			throw new MapCreateException("no activity or listener");
		this.activity = activity;
		this.listener = listener;
	}

	public MapManagerImpl(Activity activity, MapManagerListener listener) throws MapCreateException {
		this(activity, null, listener);
	}

	@Override
	public View getView() {
		if (view == null) {
			view = new TextView(activity);
			view.setGravity(Gravity.CENTER);
		}
		return view;
	}

	@Override
	public void initialize() throws MapInitException {
		if (getView() == null)
			throw new MapInitException("no map view");
		locationProxy = LocationManagerProxy.getInstance(activity);
		refresh();
		requestLocation();
	}

	@Override
	public void requestLocation() {
		located = false;
		pending = true;
		// Removes any earlier registration before registering again, and below replaces the
		// timeout rather than adding a second one.
		locationProxy.removeUpdates(this);
		locationProxy.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 15, this);
		handler.removeCallbacks(timeout);
		handler.postDelayed(timeout, LOCATION_TIMEOUT);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Only the first fix after a request counts. A null location or one whose error code is
		// non-zero is ignored, and the timeout keeps running.
		if (located || location == null || location.getAMapException() != null && location.getAMapException().getErrorCode() != 0)
			return;
		located = true;
		pending = false;
		handler.removeCallbacks(timeout);
		// Updates stop after the first fix, so each further fix needs a new requestLocation.
		locationProxy.removeUpdates(this);
		MapInfo info = new MapInfo();
		info.setLatitude(location.getLatitude());
		info.setLongitude(location.getLongitude());
		info.setCity(location.getCity());
		info.setAddress(location.getAddress());
		info.setName(location.getAddress());
		setCenter(info);
		listener.onLocationChange(info);
	}

	@Override
	public void onLocationChanged(android.location.Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void setCenter(MapInfo info) {
		center = info;
		refresh();
	}

	@Override
	public void addMarker(MapInfo info) {
		markers.add(info);
		refresh();
	}

	@Override
	public void setSelected(MapInfo info) {
		selected = info;
		refresh();
	}

	@Override
	public void searchKeyword(final MapInfo info) {
		search(new Lookup() {
			@Override
			public List<Address> find(Geocoder geocoder) throws IOException {
				// The city is prepended without a separator, so city "Hangzhou" and keyword "West
				// Lake" search for "HangzhouWest Lake". A null city leaves just the keyword, and
				// at most 20 places come back.
				String city = info.getCity() == null ? "" : info.getCity();
				return geocoder.getFromLocationName(city + info.getKeyword(), 20);
			}
		});
	}

	@Override
	public void searchNearby(final MapInfo info) {
		search(new Lookup() {
			@Override
			public List<Address> find(Geocoder geocoder) throws IOException {
				return geocoder.getFromLocation(info.getLatitude(), info.getLongitude(), 20);
			}
		});
	}

	private interface Lookup {
		List<Address> find(Geocoder geocoder) throws IOException;
	}

	/** Looks the places up off the main thread; the listener hears the list, then the end. */
	private void search(final Lookup lookup) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<MapInfo> result = new ArrayList<MapInfo>();
				boolean ok = true;
				try {
					// With no Geocoder backend the lookup is skipped, and an empty list is
					// reported as finished.
					List<Address> found = Geocoder.isPresent() ? lookup.find(new Geocoder(activity, Locale.getDefault())) : null;
					if (found != null)
						for (Address a : found)
							result.add(toMapInfo(a));
				} catch (IOException e) {
					// On an I/O failure the list stays empty and the listener is told the search
					// did not finish.
					ok = false;
				}
				final boolean finished = ok;
				// Both callbacks run in one posted task, so onSearchFinish always comes before
				// onSearchFinished.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onSearchFinish(result);
						listener.onSearchFinished(finished);
					}
				});
			}
		}).start();
	}

	private static MapInfo toMapInfo(Address a) {
		MapInfo info = new MapInfo();
		// getMaxAddressLineIndex is -1 when the address has no lines, so line is then null.
		String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
		// The id is the coordinates joined by a comma: 30.25 and 120.16 give "30.25,120.16".
		info.setId(a.getLatitude() + "," + a.getLongitude());
		info.setName(a.getFeatureName() != null ? a.getFeatureName() : line);
		info.setAddress(line);
		info.setCity(a.getLocality());
		info.setLatitude(a.getLatitude());
		info.setLongitude(a.getLongitude());
		return info;
	}

	private void refresh() {
		// Before getView has built the view there is nothing to draw; state changes still apply
		// and show on the next refresh.
		if (view == null)
			return;
		StringBuilder sb = new StringBuilder();
		if (center != null)
			sb.append(describe(center));
		for (MapInfo m : markers)
			sb.append("\n\u25CF ").append(describe(m));
		if (selected != null)
			sb.append("\n\u2713 ").append(describe(selected));
		view.setText(sb.toString());
	}

	private static String describe(MapInfo info) {
		String name = info.getName() != null ? info.getName() : info.getAddress();
		// Prints the name, else the address, then both coordinates to five decimals with a dot:
		// "Park" at 30.2741, 120.1551 gives "Park (30.27410, 120.15510)".
		return (name != null ? name + " " : "") + String.format(Locale.ENGLISH, "(%.5f, %.5f)", info.getLatitude(), info.getLongitude());
	}

	@Override
	public void onResume() {
		// locationProxy is null until initialize, so a resume before that requests nothing.
		if (pending && locationProxy != null)
			requestLocation();
	}

	@Override
	public void onPause() {
		if (locationProxy != null)
			locationProxy.removeUpdates(this);
		handler.removeCallbacks(timeout);
	}

	@Override
	public void onDestroy() {
		if (locationProxy != null)
			locationProxy.destroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
}
