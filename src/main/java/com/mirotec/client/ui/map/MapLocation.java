/*
 * Shows a map centred on, and marked at, the location passed in the launching intent's "map_info"
 * extra. onCreate reads that extra and sets the title. It then builds a MapManagerImpl with the
 * saved state and the listener. Only if that works does it attach the manager's view and
 * initialize it. A failure at either step shows a toast and finishes. Later, each location change
 * re-centres the map and redraws the marker at the passed location. Lifecycle and saved-state
 * calls are forwarded to the manager.
 */
package com.mirotec.client.ui.map;

import android.content.Intent;
import android.os.Bundle;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.map.MapCreateException;
import com.mirotec.client.framework.map.MapInfo;
import com.mirotec.client.framework.map.MapInitException;
import com.mirotec.client.framework.map.MapManager;
import com.mirotec.client.framework.map.MapManagerListener;
import com.mirotec.client.framework.map.impl.MapManagerImpl;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.util.Logger;

import java.util.List;

public class MapLocation extends BaseActivity {
    private MapManager mapManager = null;
    private Bundle savedState = null;
    private MapInfo mapInfo = null;
    private MapManagerListener listener = new MapManagerListener() {
        @Override
        public void onLocationChange(MapInfo info) {
            Logger.getInstance().debug("MapLocation onLocationChange curInfo="
                    + info);
            // The reported info only triggers the redraw. The centre and marker always use the
            // intent's location, so with no "map_info" extra nothing is drawn.
            if (mapInfo != null) {
                mapManager.setCenter(mapInfo);
                mapManager.addMarker(mapInfo);
            }
        }

        @Override
        public void onSearchFinished(boolean isFinished) {
        }

        @Override
        public void onLocationTimeout() {
            Logger.getInstance().debug("MapLocation onLocationTimeout");
            showToastRes(R.string.map_manager_location_timeout);
        }

        @Override
        public void onSearchFinish(List<MapInfo> result) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onHandleIntent(getIntent());
        onLoadData();
        // The intent and title are handled before super.onCreate. savedState must be stored before
        // onRefreshView, because the manager's constructor receives it there.
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;
        onRefreshView();
        // mapManager stays null when the constructor threw and finish() was already requested, so
        // initialization is skipped.
        if (this.mapManager != null) {
            onInitData();
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            this.mapInfo = ((MapInfo) intent
                    .getParcelableExtra("map_info"));
        }
        Logger.getInstance().debug(
                "MapLocation getDataFromIntent intent=" + intent
                        + " map info=" + this.mapInfo);
    }

    @Override
    public void onLoadData() {
        setMode(4);
        setTitleRes(R.string.map_location_activity_title);
    }

    @Override
    public void onRefreshView() {
        if (this.mapManager == null) {
            try {
                this.mapManager = new MapManagerImpl(this,
                        this.savedState, this.listener);
            } catch (MapCreateException e) {
                Logger.getInstance().fatal(
                        "MapLocation initData map manager = null, finish immediately !!!");
                showToastRes(R.string.map_manager_error_null);
                finish();
            }
        }
    }

    @Override
    public void onInitData() {
        // The manager's own view becomes the whole content, so no layout resource is inflated for
        // this screen.
        setContentView(this.mapManager.getView());
        try {
            // If initialize throws, the view is already set but the activity finishes right away.
            this.mapManager.initialize();
        } catch (MapInitException e) {
            Logger.getInstance()
                    .fatal("MapLocation Map Manager initalize failed, view initalize error !!!");
            showToastRes(R.string.map_manager_error_null);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mapManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mapManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This check is needed because creation may have failed, leaving mapManager null when the
        // finished activity is destroyed.
        if (this.mapManager != null) {
            this.mapManager.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the manager write its map state into the bundle. Android hands that bundle back to
        // onCreate, and from there it reaches the manager's constructor through savedState.
        this.mapManager.onSaveInstanceState(outState);
    }
}
