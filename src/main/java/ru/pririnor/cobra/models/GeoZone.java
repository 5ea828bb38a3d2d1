/*
 * Holds a geofence around a point that belongs to a vehicle. parseJSON fills it from a server
 * object, and the setters then let it be edited. The id and the address come only from parsing,
 * because neither has a setter. Every field is read with an opt call, so missing keys never throw;
 * they leave defaults instead.
 */
package ru.pririnor.cobra.models;

import org.json.JSONObject;

import ru.pririnor.cobra.models.base.JSONParseable;

/**
 * A circular geofence of a vehicle. The radius is in metres. An id of 0 marks a zone the server
 * has not stored yet.
 */
public class GeoZone implements JSONParseable {

    private int id;
    private int vehicleId;
    private String name;
    private int radius;
    private double latitude;
    private double longitude;
    private boolean isPermanent;
    private boolean isShowOnMap;
    private String geofenceEvent;
    private String address;

    /**
     * Uses the same keys as AddGeofence and UpdateGeofence send.
     */
    @Override
    public void parseJSON(JSONObject json) {
        // optInt gives 0 for a missing or non-numeric id, which is the same value that marks a
        // zone not yet stored.
        id = json.optInt("id");
        vehicleId = json.optInt("vehicle_id");
        // A missing name, geofence_event or address becomes an empty string, not null.
        name = json.optString("name");
        radius = json.optInt("radius");
        // optDouble gives NaN, not 0, when "lat" or "lng" is missing, so a zone without
        // coordinates holds NaN here.
        latitude = json.optDouble("lat");
        longitude = json.optDouble("lng");
        // A missing is_permanent or is_show_on_map flag reads as false.
        isPermanent = json.optBoolean("is_permanent");
        isShowOnMap = json.optBoolean("is_show_on_map");
        geofenceEvent = json.optString("geofence_event");
        address = json.optString("address");
    }

    public int getId() {
        return id;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isPermanent() {
        return isPermanent;
    }

    public void setPermanent(boolean isPermanent) {
        this.isPermanent = isPermanent;
    }

    public boolean isShowOnMap() {
        return isShowOnMap;
    }

    public void setShowOnMap(boolean isShowOnMap) {
        this.isShowOnMap = isShowOnMap;
    }

    public String getGeofenceEvent() {
        return geofenceEvent;
    }

    public void setGeofenceEvent(String geofenceEvent) {
        this.geofenceEvent = geofenceEvent;
    }

    public String getAddress() {
        return address;
    }

}
