/*
 * Reads a vehicle's speed limit and its notification setting from the reply body.
 */
package ru.pririnor.cobra.network;

import org.json.JSONObject;

import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;

public class GetSpeedLimit extends JSONNetworkCmd {
	public static final int NOTIFICATIONS_NONE = 0;
	public static final int NOTIFICATIONS_PUSH = 1 << 5;
	public static final int NOTIFICATIONS_EMAIL = 1 << 6;
	public static final int NOTIFICATIONS_SMS = 1 << 7;

	private Vehicle vehicle;
	/**
	 * Bit mask of the NOTIFICATIONS flags as sent by the server. For example, 96 is PUSH plus
	 * EMAIL (32 + 64).
	 */
	private int notification;
	private int speed;

	public GetSpeedLimit(Vehicle vehicle) {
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

		// Missing keys or a missing body leave both values at 0, which reads as
		// NOTIFICATIONS_NONE.
		if (jsonBody != null) {
			notification = jsonBody.optInt("notifications");
			speed = jsonBody.optInt("speed");
		}
	}

	public int getNotification() {
		return notification;
	}

	public int getSpeed() {
		return speed;
	}

	@Override
	public String getAction() {
		return "GetSpeedLimit";
	}
}
