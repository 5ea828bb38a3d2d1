/*
 * Reads a vehicle's service odometer and interservice odometer values from the body of the reply.
 */
package ru.pririnor.cobra.network;

import org.json.JSONObject;

import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;

public class GetServiceOdometer extends JSONNetworkCmd {
	/**
	 * The flags are single bits (32, 64 and 128), so several can be combined with OR and tested
	 * with AND. NONE means no bit is set.
	 */
	public static final int NOTIFICATIONS_NONE = 0;
	public static final int NOTIFICATIONS_PUSH = 1 << 5;
	public static final int NOTIFICATIONS_EMAIL = 1 << 6;
	public static final int NOTIFICATIONS_SMS = 1 << 7;

	private Vehicle vehicle;
	private int serviceOdometer;
	private int interserviceOdometer;

	public GetServiceOdometer(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	@Override
	protected void makeParams() {
		params.put("vehicle_id", String.valueOf(vehicle.getId()));
	}

	@Override
	protected void parseJson(JSONObject jsonRoot) {
		super.parseJson(jsonRoot);

		JSONObject jsonBody = jsonRoot.optJSONObject("body");

		// optInt returns 0 for a missing key, and both values stay 0 when the body is absent.
		if (jsonBody != null) {
			serviceOdometer = jsonBody.optInt("service_odometer");
			interserviceOdometer = jsonBody.optInt("interservice_odometer");
		}
	}

	public int getServiceOdometer() {
		return serviceOdometer;
	}

	public int getInterserviceOdometer() {
		return interserviceOdometer;
	}

	@Override
	public String getAction() {
		return "GetServiceOdometer";
	}
}
