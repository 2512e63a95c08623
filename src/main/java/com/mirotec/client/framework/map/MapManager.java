package com.mirotec.client.framework.map;

import android.os.Bundle;
import android.view.View;

/**
 * A map screen's map: its view, the current location, markers and place searches. Results come
 * back through MapManagerListener.
 */
public interface MapManager {
	View getView();
	void initialize() throws MapInitException;
	void requestLocation();
	void setCenter(MapInfo info);
	void addMarker(MapInfo info);
	void setSelected(MapInfo info);
	void searchKeyword(MapInfo info);
	void searchNearby(MapInfo info);
	void onResume();
	void onPause();
	void onDestroy();
	void onSaveInstanceState(Bundle outState);
}
