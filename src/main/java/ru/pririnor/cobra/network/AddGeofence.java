/*
 * Sends a GeoZone's vehicle id, name, radius, coordinates, permanence and event type as string
 * parameters to create a geofence; the reply gets only the base parsing.
 */
package ru.pririnor.cobra.network;

import android.text.TextUtils;

import org.json.JSONObject;

import ru.pririnor.cobra.models.GeoZone;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;

public class AddGeofence extends JSONNetworkCmd {

    private final GeoZone geoZone;

    public AddGeofence(GeoZone geozone) {
        this.geoZone = geozone;
    }

    @Override
    protected void makeParams() {
        params.put("vehicle_id", String.valueOf(geoZone.getVehicleId()));
        params.put("name", geoZone.getName());
        params.put("radius", String.valueOf(geoZone.getRadius()));
        params.put("lat", String.valueOf(geoZone.getLatitude()));
        params.put("lng", String.valueOf(geoZone.getLongitude()));
        // Booleans become the text true or false.
        params.put("is_permanent", String.valueOf(geoZone.isPermanent()));
        params.put("geofence_event", geoZone.getGeofenceEvent());
        // TextUtils.isEmpty is true for both null and empty, so in either case the address key is
        // left out entirely.
        if (!TextUtils.isEmpty(geoZone.getAddress())) {
            params.put("address", geoZone.getAddress());
        }
    }

    @Override
    protected void parseJson(JSONObject json) {
        super.parseJson(json);
    }

    @Override
    public String getAction() {
        return "AddGeofence";
    }
}
