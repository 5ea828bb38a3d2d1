/*
 * Lists the pending requests of a vehicle, parsing each body array element into a PendingRequest.
 * The constructor sets a sample file path for each vehicle, and demo mode adds the single pending
 * request held in DemoUtils.
 */
package ru.pririnor.cobra.network;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.pririnor.cobra.models.PendingRequest;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.models.BaseNetworkingList;
import ru.pririnor.cobra.utils.DemoUtils;

public class GetPendingRequests extends BaseNetworkingList<PendingRequest> {

	private final Vehicle vehicle;

	public GetPendingRequests(Vehicle vehicle) {
		// For vehicle id 42 this gives vehicle/42/prequests.json.
		setSamples(String.format("vehicle/%s/prequests.json", vehicle.getId()));
		this.vehicle = vehicle;
	}

	@Override
	protected void makeParams() {
		params.put("vehicle_id", String.valueOf(vehicle.getId()));
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	@Override
	protected void parseJson(JSONObject jsonRoot) {
		super.parseJson(jsonRoot);

		JSONArray jsonBody = jsonRoot.optJSONArray("body");

		if (jsonBody != null) {
			int count = jsonBody.length();

			// Each array element becomes one item, in array order.
			for (int i = 0; i < count; i++) {
				JSONObject json = jsonBody.optJSONObject(i);
				PendingRequest pendingRequest = new PendingRequest();
				pendingRequest.parseJSON(json);
				addItem(pendingRequest);
			}
		}
	}

	/**
	 * When no demo request is stored, nothing is added.
	 */
	@Override
	public void fillWithDemoData() {
		if (DemoUtils.pendingRequest != null) {
			addItem(DemoUtils.pendingRequest);
		}
	}

	@Override
	public String getAction() {
		return "GetPendingRequests";
	}
}
