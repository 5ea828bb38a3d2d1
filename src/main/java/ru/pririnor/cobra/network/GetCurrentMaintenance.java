/*
 * Requests the current maintenance record of a vehicle by id and parses the body object into a
 * Maintenance.
 */
package ru.pririnor.cobra.network;

import org.json.JSONObject;

import ru.pririnor.cobra.models.Maintenance;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;

public class GetCurrentMaintenance extends JSONNetworkCmd {

	private final int vehicleId;
	private Maintenance maintenance;

	public GetCurrentMaintenance(int vehicleId) {
		this.vehicleId = vehicleId;
	}

	@Override
	protected void makeParams() {
		params.put("vehicle_id", String.valueOf(vehicleId));
	}

	/**
	 * A reply without a body object leaves maintenance null, so callers of getMaintenance must
	 * handle null.
	 */
	@Override
	protected void parseJson(JSONObject jsonRoot) {
		super.parseJson(jsonRoot);

		JSONObject jsonBody = jsonRoot.optJSONObject("body");

		if (jsonBody != null) {
			maintenance = new Maintenance();
			maintenance.parseJSON(jsonBody);
		}
	}

	public Maintenance getMaintenance() {
		return maintenance;
	}

	@Override
	public String getAction() {
		return "GetCurrentMaintenance";
	}
}
