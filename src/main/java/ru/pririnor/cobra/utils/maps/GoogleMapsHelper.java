/*
 * Shows the car, the user, a parking circle and geo-zone circles on a Google map, behind the
 * MapHelper interface. Every drawing call asks the map view for its GoogleMap with getMapAsync and
 * adds the marker or circle in the callback, storing it in a field so the next call can remove it
 * first. onCreate starts the map, and onMapReady then applies the UI settings and the stored map
 * type, tracks the device location and tells the MapReadyCallback. Long clicks are tested against
 * the circles kept by showGeoZones: they either select a zone or report a new point to the
 * interaction listener.
 */
package ru.pririnor.cobra.utils.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.models.Event;
import ru.pririnor.cobra.models.GeoZone;
import ru.pririnor.cobra.models.Location;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.GoogleGeocode;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.ui.fragments.BaseMapFragment;
import ru.pririnor.cobra.ui.widgets.GoogleMapDraggable;
import ru.pririnor.cobra.ui.widgets.GoogleMapWrapperLayout;
import ru.pririnor.cobra.utils.AnalyticsManager;
import ru.pririnor.cobra.utils.Settings;

public class GoogleMapsHelper extends MapHelper implements OnMapReadyCallback, GoogleMap.OnMapLongClickListener {

    /**
     * Index 0 is the fallback that selectedMapType uses, so MAP_TYPE_NORMAL must stay first.
     */
    private static int[] googleMapStyleCodes = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE};

    /**
     * Circles drawn by the latest showGeoZones call, in zone order; onMapLongClick tests them in
     * this order and stops at the first hit.
     */
    private List<Circle> geoZoneCircles = new ArrayList<>();
    /**
     * Null while no zone is selected; setSelectedGeoZone keeps it and the map view's selection
     * equal.
     */
    private Circle selectedGeoZone;
    private GoogleMapDraggable mapView;
    private GoogleMapWrapperLayout mapWrapperLayout;
    /**
     * Car marker, assigned inside the map callback and removed at the start of the next
     * showCarLocation or clearMap.
     */
    private Marker marker;
    private Marker userMarker;
    /**
     * The 500 m parking-mode circle; showParkingModeOverlay replaces it on each call.
     */
    private Circle areaCircle;
    /**
     * Used only for its height, which sets the offset passed to the wrapper layout in onMapReady.
     */
    private Drawable markerDrawable;

    public GoogleMapsHelper(Context context, GoogleMapWrapperLayout googleMapWrapperLayout,
                            MapView mapView, BaseMapFragment.MyLocationEnableListener myLocationEnableListener,
                            BaseMapFragment.MapInteractionListener mapInteractionListener) {
        super(context, myLocationEnableListener);
        this.mapWrapperLayout = googleMapWrapperLayout;
        // The view passed in must be a GoogleMapDraggable, or this cast throws ClassCastException.
        this.mapView = (GoogleMapDraggable) mapView;
        markerDrawable = context.getResources().getDrawable(R.drawable.ic_car_on_map);
        this.mapInteractionListener = mapInteractionListener;
        // When the map arrives, the wrapper layout gets it and long clicks are routed to
        // onMapLongClick.
        this.mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mapWrapperLayout.setMap(googleMap);
                googleMap.setOnMapLongClickListener(GoogleMapsHelper.this);
            }
        });
    }

    /**
     * Uses the map type stored in Settings.
     */
    public static MapView newMapView(Context context) {
        return newMapView(context, selectedMapType());
    }

    public static MapView newMapView(Context context, int mapStyle) {
        GoogleMapOptions options = new GoogleMapOptions();
        // The map surface is not drawn above other windows. The compass is enabled here, but
        // onMapReady turns it off again.
        options.zOrderOnTop(false);
        options.zoomControlsEnabled(false);
        options.compassEnabled(true);
        options.mapType(mapStyle);

        MapView mapView = new MapView(context, options);
        // A transparent background lets views behind the map show through until its tiles are
        // drawn.
        mapView.setBackgroundColor(Color.TRANSPARENT);
        return mapView;
    }

    @Override
    public void onInitialize() {

    }

    @Override
    public void showCarLocation(final Vehicle vehicle, final Location location) {
        // With a null vehicle or location the old marker stays on the map.
        if (vehicle == null || location == null) return;

        // The old marker goes at once, while the new one appears only when the map callback runs.
        if (marker != null) {
            marker.remove();
        }

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // An anchor of (0.5, 0.5) centres the icon on the point. moveCamera then jumps to
                // it at zoom 14 with no animation.
                marker = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(location.getLatitude(), location.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_on_map))
                        .anchor(0.5f, 0.5f));
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                        .target(new LatLng(location.getLatitude(), location.getLongitude()))
                        .zoom(14)
                        .build()));
            }
        });
    }

    @Override
    public void showCarLocation(Vehicle vehicle, Event event) {
        // Returns without changes when the event carries no location.
        if (vehicle == null || event == null || event.getLocation() == null) return;

        final Location location = event.getLocation();

        if (marker != null) {
            marker.remove();
        }

        // Built outside the callback so that the anonymous class can capture it as a final local.
        final LatLng position = new LatLng(location.getLatitude(), location.getLongitude());

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                marker = googleMap.addMarker(new MarkerOptions()
                        .position(position)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_on_map))
                        .anchor(0.5f, 0.5f));
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                        .target(new LatLng(location.getLatitude(), location.getLongitude()))
                        .zoom(14)
                        .build()));
            }
        });
    }

    @Override
    public void getLocationName(float latitude, float longitude) {
        // Queues a reverse-geocode request through Volley and logs it as a geocode request with
        // the Google label; nothing is returned here.
        VolleyManager.execute(new GoogleGeocode(latitude, longitude));
        AnalyticsManager.instance.logEvent(AnalyticsManager.CATEGORY_GEOCODE, AnalyticsManager.ACTION_REQUEST, AnalyticsManager.LABEL_GOOGLE);
    }

    @Override
    public void animateTo(final float lat, final float lng) {
        this.mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Unlike showCarLocation, animates the camera to the point, setting zoom 14.
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                        .target(new LatLng(lat, lng))
                        .zoom(14)
                        .build()));
            }
        });
    }

    @Override
    public void updateMapStyle() {
        // The view is re-added at index 0 so that it stays below its sibling views in the wrapper.
        mapWrapperLayout.removeView(mapView);

        // These references are dropped without remove(), so later clearMap or replace calls will
        // not act on the old markers and circle.
        marker = null;
        userMarker = null;
        areaCircle = null;
        mapWrapperLayout.addView(mapView, 0);
        // onCreate asks for the map again, and onMapReady gives it the stored style.
        onCreate();
        onResume();
    }

    /**
     * The map type stored under "google_map_style"; a value not in googleMapStyleCodes gives MAP_TYPE_NORMAL.
     */
    private static int selectedMapType() {
        int selectedStyleCode = Settings.instance.getInt(Settings.PREF_GOOGLE_MAP_STYLE);

        // Finds the stored code in the array: a stored MAP_TYPE_SATELLITE matches index 1 and is
        // returned, while any other value leaves index 0.
        int selectedStyle = 0;
        for (int i = 0; i < googleMapStyleCodes.length; i++) {
            if (googleMapStyleCodes[i] == selectedStyleCode) {
                selectedStyle = i;
                break;
            }
        }
        return googleMapStyleCodes[selectedStyle];
    }

    @Override
    public void showParkingModeOverlay(Vehicle vehicle) {
        // The old circle is removed before the location check, so a vehicle with no last location
        // ends with no circle.
        if (areaCircle != null) {
            areaCircle.remove();
        }

        if (vehicle.getLastLocation() == null) return;


        Location location = vehicle.getLastLocation();
        int strokeColor = context.getResources().getColor(R.color.map_circle_stroke_color);

        // Radius is in metres, so the circle covers 500 m around the last location; stroke width
        // is 3 px.
        final CircleOptions circleOptions = new CircleOptions()
                .center(new LatLng(location.getLatitude(), location.getLongitude()))
                .radius(500)
                .fillColor(context.getResources().getColor(R.color.map_circle_bg_color))
                .strokeColor(strokeColor)
                .strokeWidth(3);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                areaCircle = googleMap.addCircle(circleOptions);
            }
        });
    }

    @Override
    public void onCreate() {
        // A new empty Bundle means no saved map state is restored. MapsInitializer prepares the
        // factories used later, and getMapAsync(this) leads to onMapReady.
        mapView.onCreate(new Bundle());
        MapsInitializer.initialize(this.context);
        this.mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // The offset is half the car icon's height plus 20; for example, a 64 px icon gives 32 +
        // 20 = 52.
        mapWrapperLayout.init(googleMap, markerDrawable.getIntrinsicHeight() / 2 + 20);
        // Rotation and tilt gestures are off, so the map stays north-up and flat.
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.setMapType(selectedMapType());
        // Each location change is copied into myLocation, and the listener hears of it on each
        // change.
        googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(android.location.Location location) {
                myLocation = new android.location.Location(location);
                if (myLocationEnableListener != null) {
                    myLocationEnableListener.myLocationEnabled();
                }
            }
        });

        // The callback runs last, so the receiver gets a map with all the settings above already
        // applied.
        if (getMapReadyCallback() != null) {
            getMapReadyCallback().mapReady(this);
        }
    }

    @Override
    public void onResume() {
        // Lifecycle calls are passed to the MapView, which needs them to draw and release its
        // resources.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void clearMap() {
        // Removes the car marker, the user marker and the parking circle; geo-zone circles stay on
        // the map.
        if (marker != null) {
            marker.remove();
        }

        if (userMarker != null) {
            userMarker.remove();
        }

        if (areaCircle != null) {
            areaCircle.remove();
        }
    }

    @Override
    public void disable() {
        // INVISIBLE hides the map but keeps its place in the layout.
        mapWrapperLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void enable() {
        mapWrapperLayout.setVisibility(View.VISIBLE);
        // Asking for the map with this as the callback runs onMapReady again, which reapplies the
        // settings and fires the MapReadyCallback again.
        mapView.getMapAsync(this);
    }

    @Override
    public void showUserLocation(float lat, float lng) {
        // Replaces the user marker without moving the camera.
        if (userMarker != null) {
            userMarker.remove();
        }

        final LatLng position = new LatLng(lat, lng);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                userMarker = googleMap.addMarker(new MarkerOptions()
                        .position(position)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_user_on_map))
                        .anchor(0.5f, 0.5f));
            }
        });
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Each long click starts with no zone selected, so one outside every zone reports a point.
        setSelectedGeoZone(null);
        for (Circle circle : geoZoneCircles) {
            // distanceBetween writes the distance in metres to distance[0] and the initial bearing
            // to distance[1].
            float[] distance = new float[2];
            android.location.Location.distanceBetween(latLng.latitude, latLng.longitude,
                    circle.getCenter().latitude, circle.getCenter().longitude, distance);

            // Example: with a 300 m zone, a click 250 m from its centre selects it, while one 350
            // m away moves on to the next circle. Where zones overlap, the first in the list wins.
            if (distance[0] <= circle.getRadius()) {
                setSelectedGeoZone(circle);
                break;
            }
        }

        if (selectedGeoZone == null) {
            // Reached only when no circle contains the point.
            mapInteractionListener.didNewGeofenceAreaSelected(latLng);
        }
    }


    private void setSelectedGeoZone(Circle circle) {
        selectedGeoZone = circle;
        mapView.setSelectedGeoZone(selectedGeoZone);
    }


    @Override
    public void showGeoZones(final List<GeoZone> zones) {
        // All work happens in the callback: the old circles are removed and the list is emptied
        // before the new ones are added, so repeated calls never stack circles.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                for (Circle circle : geoZoneCircles) {
                    circle.remove();
                }
                geoZoneCircles.clear();

                for (GeoZone zone : zones) {
                    // Zones not marked for display get no circle, so long clicks inside them count
                    // as new points.
                    if (!zone.isShowOnMap()) continue;
                    LatLng position = new LatLng(zone.getLatitude(), zone.getLongitude());
                    CircleOptions circleOptions = new CircleOptions();
                    circleOptions.center(position);
                    circleOptions.radius(zone.getRadius());
                    circleOptions.strokeColor(Color.GREEN);
                    // Fill is green at alpha 80 of 255, so the map shows through.
                    circleOptions.fillColor(Color.argb(80, 0, 255, 0));
                    circleOptions.strokeWidth(1.5f);

                    Circle circle = googleMap.addCircle(circleOptions);
                    geoZoneCircles.add(circle);
                }
            }
        });
    }

    private void addGeoZone(GeoZone zone) {

    }
}
