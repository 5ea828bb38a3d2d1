/*
 * Adds or updates a geozone, sending its name, radius, coordinates and flags as string parameters.
 */
package ru.pririnor.cobra.network;

import android.text.TextUtils;

import org.json.JSONObject;

import ru.pririnor.cobra.models.GeoZone;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;

/**
 * Command to add or update a GeoZone in user's profile.
 */
public class UpdateGeofence extends JSONNetworkCmd {
    private final GeoZone geoZone;

    public UpdateGeofence(GeoZone geoZone) {
        this.geoZone = geoZone;
    }

    @Override
    protected void makeParams() {
        // Only a positive id is sent, so a zone whose id is 0 or below goes out without an id.
        if (geoZone.getId() > 0) {
            params.put("id", String.valueOf(geoZone.getId()));
        }
        params.put("name", geoZone.getName());
        params.put("radius", String.valueOf(geoZone.getRadius()));
        params.put("lat", String.valueOf(geoZone.getLatitude()));
        params.put("lng", String.valueOf(geoZone.getLongitude()));
        // Booleans become "true" or "false", and coordinates use Java's default text form for
        // doubles.
        params.put("is_permanent", String.valueOf(geoZone.isPermanent()));
        params.put("is_show_on_map", String.valueOf(geoZone.isShowOnMap()));
        // TextUtils.isEmpty is true for both null and "", so the address key is left out in either
        // case.
        if (!TextUtils.isEmpty(geoZone.getAddress())) {
            params.put("address", geoZone.getAddress());
        }
    }

    @Override
    protected void parseJson(JSONObject src) {
        super.parseJson(src);

    }

    @Override
    public String getAction() {
        return "UpdateGeofence";
    }
}
