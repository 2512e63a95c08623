package com.mirotec.client.framework.map;

import java.util.List;

/**
 * What a MapManager reports: a location fix or its timeout, a search's places, the search's end.
 */
public interface MapManagerListener {
	void onLocationChange(MapInfo info);
	void onLocationTimeout();
	void onSearchFinish(List<MapInfo> result);
	void onSearchFinished(boolean isFinished);
}
