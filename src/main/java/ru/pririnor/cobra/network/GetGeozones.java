/*
 * Fetches all geozones of a vehicle under the action GetGeofences and parses each object in the
 * body array into a GeoZone item.
 */
package ru.pririnor.cobra.network;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.pririnor.cobra.models.GeoZone;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.models.BaseNetworkingList;

public class GetGeozones extends BaseNetworkingList<GeoZone> {

	private Vehicle vehicle;

	public GetGeozones(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	@Override
	protected void makeParams() {
		params.put("vehicle_id", String.valueOf(vehicle.getId()));
	}

	/**
	 * A missing body array adds nothing, and array entries that are not objects are skipped.
	 */
	@Override
	protected void parseJson(JSONObject jsonRoot) {
		super.parseJson(jsonRoot);

		JSONArray jsonBody = jsonRoot.optJSONArray("body");

		if (jsonBody != null) {
			int count = jsonBody.length();

			for (int i = 0; i < count; i++) {
				JSONObject json = jsonBody.optJSONObject(i);

				if (json != null) {
					GeoZone geoZone = new GeoZone();
					geoZone.parseJSON(json);
					addItem(geoZone);
				}
			}
		}
	}

	/**
	 * Returns the vehicle the request was built for, so a result can be matched to it.
	 */
	public Vehicle getVehicle() {
		return vehicle;
	}

	@Override
	public String getAction() {
		return "GetGeofences";
	}
}
