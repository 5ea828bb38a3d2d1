/*
 * Asks the server to delete one geozone, identified by its id, under the action name
 * DeleteGeofence.
 */
package ru.pririnor.cobra.network;

import org.json.JSONObject;

import ru.pririnor.cobra.models.GeoZone;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;

public class DeleteGeofence extends JSONNetworkCmd {
	private final GeoZone geoZone;

	public DeleteGeofence(GeoZone geoZone) {
		this.geoZone = geoZone;
	}

	/**
	 * An id of zero or below adds no id parameter, so the request goes out without one.
	 */
	@Override
	protected void makeParams() {
		if (geoZone.getId() > 0) {
			params.put("id", String.valueOf(geoZone.getId()));
		}
	}

	@Override
	protected void parseJson(JSONObject jsonRoot) {
		super.parseJson(jsonRoot);
	}

	@Override
	public String getAction() {
		return "DeleteGeofence";
	}
}
