/*
 * Base class for the map helpers. It holds the context, the last device location, the listeners
 * and the flags, and declares the lifecycle, drawing and camera methods that each map engine
 * implements. Callers register a MapReadyCallback, which a subclass calls once its map can be
 * used: the Google helper does this from onMapReady, and the OSM helper from onCreate.
 */
package ru.pririnor.cobra.utils.maps;

import android.content.Context;
import android.location.Location;

import java.util.List;

import ru.pririnor.cobra.models.Event;
import ru.pririnor.cobra.models.GeoZone;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.ui.fragments.BaseMapFragment;

public abstract class MapHelper {

    protected Context context;
    /**
     * Null until a subclass sets it; the Google helper replaces it on each device location change.
     */
    protected Location myLocation;
    /**
     * Read when a subclass signals readiness, so it must be set before then to be called.
     */
    private MapReadyCallback mapReadyCallback;
    protected BaseMapFragment.MyLocationEnableListener myLocationEnableListener;
    /**
     * Changed only through setMapInitialized; this class does not set it itself.
     */
    private boolean isMapInitialized = false;
    protected boolean isEnableInfoView = true;
    protected BaseMapFragment.MapInteractionListener mapInteractionListener;

    public MapHelper(Context context, BaseMapFragment.MyLocationEnableListener myLocationEnableListener) {
        this.context = context;
        this.myLocationEnableListener = myLocationEnableListener;
    }

    public MapReadyCallback getMapReadyCallback() {
        return mapReadyCallback;
    }

    public void setMapReadyCallback(MapReadyCallback mapReadyCallback) {
        this.mapReadyCallback = mapReadyCallback;
    }

    public boolean isMapInitialized() {
        return isMapInitialized;
    }

    public void setMapInitialized(boolean mapInitialized) {
        isMapInitialized = mapInitialized;
    }

    public void setIsEnableInfoView(boolean isEnableInfoView) {
        this.isEnableInfoView = isEnableInfoView;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public abstract void onInitialize();

    public abstract void showCarLocation(Vehicle vehicle, ru.pririnor.cobra.models.Location location);

    public abstract void getLocationName(float lat, float lng);

    public abstract void animateTo(float lat, float lng);

    public abstract void updateMapStyle();

    public abstract void showParkingModeOverlay(Vehicle vehicle);

    public abstract void onCreate();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void clearMap();

    public abstract void enable();

    public abstract void disable();

    public abstract void showUserLocation(float lat, float lng);

    public abstract void showGeoZones(List<GeoZone> gz);

    public abstract void showCarLocation(Vehicle vehicle, Event event);

    public interface MapReadyCallback {
        /**
         * Receives the helper itself, so the caller can start drawing on it.
         */
        void mapReady(MapHelper mapHelper);
    }
}
