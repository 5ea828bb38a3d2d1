/*
 * Draws the car and user markers on an osmdroid MapView as single-item overlays, and moves the
 * camera with its IMapController. Each show method removes the overlay it stored before adding a
 * new one, so there is at most one car overlay and one user overlay. The map needs no async step,
 * so onCreate reports readiness at once. enable shows the container and shows the permission view
 * only while write-storage permission is missing.
 */
package ru.pririnor.cobra.utils.maps;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourcePolicy;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

import permissions.dispatcher.PermissionUtils;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.models.Event;
import ru.pririnor.cobra.models.GeoZone;
import ru.pririnor.cobra.models.Location;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.GoogleGeocode;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.ui.fragments.BaseMapFragment;
import ru.pririnor.cobra.utils.AnalyticsManager;

/**
 * osmdroid implementation. It works on the MapView directly and synchronously, so the map is
 * ready as soon as it is created.
 */
public class OSMMapsHelper extends MapHelper {

    private View permissionView;
    private View container;
    private MapView mapView;
    private Drawable markerDrawable;
    private Drawable userMarkerDrawable;
    private Overlay userItemOverlay;
    private Overlay carItemOverlay;

    public OSMMapsHelper(Context context, View container,
                         MapView mapView, View permissionView,
                         BaseMapFragment.MyLocationEnableListener myLocationEnableListener) {
        super(context, myLocationEnableListener);
        // osmdroid sends this string as the User-Agent of its tile requests.
        Configuration.getInstance().setUserAgentValue("ru.autoconnex.app");
        this.mapView = mapView;
        this.permissionView = permissionView;
        // Built-in zoom buttons are off; pinch zoom is on.
        this.mapView.setBuiltInZoomControls(false);
        this.mapView.setMultiTouchControls(true);
        this.container = container;
        final XYTileSource OpenStreetMap = new XYTileSource("Mapnik",
                0, 19, 256, ".png", new String[]{
                "https://a.tile.openstreetmap.org/",
                "https://b.tile.openstreetmap.org/",
                "https://c.tile.openstreetmap.org/"},
                "© OpenStreetMap contributors",
                new TileSourcePolicy(6,
                        TileSourcePolicy.FLAG_NO_BULK
                                | TileSourcePolicy.FLAG_NO_PREVENTIVE
                                | TileSourcePolicy.FLAG_USER_AGENT_MEANINGFUL
                                | TileSourcePolicy.FLAG_USER_AGENT_NORMALIZED));
        // Loaded once here and reused by each overlay item created later.
        markerDrawable = context.getResources().getDrawable(R.drawable.ic_car_on_map);
        userMarkerDrawable = context.getResources().getDrawable(R.drawable.ic_user_on_map);
    }

    @Override
    public void onInitialize() {
        // Loads osmdroid settings from the application's default shared preferences, using the
        // application context.
        Context applicationContext = App.instance.getApplicationContext();
        Configuration.getInstance()
                .load(applicationContext, PreferenceManager.getDefaultSharedPreferences(applicationContext));
    }

    @Override
    public void onCreate() {
        // No map callback exists here, so readiness is reported as soon as onCreate runs.
        if (getMapReadyCallback() != null) {
            getMapReadyCallback().mapReady(this);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void showCarLocation(Vehicle vehicle, Location location) {
        // Zooms to 14 and animates to the car, then swaps in a new car overlay.
        GeoPoint point = new GeoPoint(location.getLatitude(), location.getLongitude());
        OverlayItem overlayItem = new OverlayItem("", "", point);
        overlayItem.setMarker(markerDrawable);

        IMapController mapController = mapView.getController();
        mapController.setZoom(14.0);
        mapController.animateTo(point);

        // Removing the stored overlay keeps only one car icon on the map.
        if (carItemOverlay != null) {
            mapView.getOverlays().remove(carItemOverlay);
        }

        // The item list is wrapped in a mutable ArrayList. A single tap on the item returns true,
        // which consumes it, and a long press returns false, which passes it on.
        carItemOverlay = new ItemizedOverlayWithFocus<>(new ArrayList<>(Arrays.asList(overlayItem)), new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
            @Override
            public boolean onItemSingleTapUp(int index, OverlayItem item) {
                return true;
            }

            @Override
            public boolean onItemLongPress(int index, OverlayItem item) {
                return false;
            }
        }, context);
        mapView.getOverlays().add(carItemOverlay);
    }

    @Override
    public void showGeoZones(List<GeoZone> gz) {

    }

    @Override
    public void showCarLocation(Vehicle vehicle, Event event) {
        // Unlike the Location overload, this only moves the camera, at zoom 10, and adds no
        // marker.
        if (vehicle == null || event == null || event.getLocation() == null) return;

        Location location = event.getLocation();

        IMapController mapController = mapView.getController();
        mapController.setZoom(10.0);
        mapController.animateTo(new GeoPoint(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void getLocationName(float latitude, float longitude) {
        // Uses the same Google reverse-geocode request and analytics label as the Google helper.
        VolleyManager.execute(new GoogleGeocode(latitude, longitude));
        AnalyticsManager.instance.logEvent(AnalyticsManager.CATEGORY_GEOCODE, AnalyticsManager.ACTION_REQUEST, AnalyticsManager.LABEL_GOOGLE);
    }

    @Override
    public void animateTo(float lat, float lng) {
        // Keeps the current zoom level.
        GeoPoint userPosition = new GeoPoint(lat, lng);
        mapView.getController().animateTo(userPosition);
    }

    @Override
    public void updateMapStyle() {

    }

    @Override
    public void showParkingModeOverlay(Vehicle vehicle) {

    }

    @Override
    public void showUserLocation(float lat, float lng) {
        // The old user overlay is removed first, so repeated calls leave one user icon.
        if (userItemOverlay != null) {
            mapView.getOverlays().remove(userItemOverlay);
        }

        GeoPoint userPosition = new GeoPoint(lat, lng);
        OverlayItem item = new OverlayItem("", "", userPosition);
        item.setMarker(userMarkerDrawable);
        userItemOverlay = new ItemizedOverlayWithFocus<>(
                new ArrayList<>(Arrays.asList(item)), new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
            @Override
            public boolean onItemSingleTapUp(int index, OverlayItem overlayItem) {
                return true;
            }

            @Override
            public boolean onItemLongPress(int index, OverlayItem overlayItem) {
                return false;
            }
        }, context);
        mapView.getOverlays().add(userItemOverlay);

        // Zooms to 10 and then animates to the user position.
        IMapController mapController = mapView.getController();
        mapController.setZoom(10.0);
        mapController.animateTo(userPosition);
    }

    @Override
    public void clearMap() {
        // Only the car overlay is removed; invalidate redraws the map without it, and the user
        // overlay stays.
        if (carItemOverlay != null) {
            mapView.getOverlays().remove(carItemOverlay);
            mapView.invalidate();
        }
    }

    @Override
    public void disable() {
        // GONE frees the layout space, and the permission view is hidden as well.
        container.setVisibility(View.GONE);
        permissionView.setVisibility(View.GONE);
    }

    @Override
    public void enable() {
        container.setVisibility(View.VISIBLE);
        // The permission view is shown only when write-storage permission has not been granted.
        boolean hasWriteStoragePermission = PermissionUtils.hasSelfPermissions(
                App.instance.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionView.setVisibility(hasWriteStoragePermission ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        // osmdroid's MapView needs these calls to resume and pause its tile loading.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

}
