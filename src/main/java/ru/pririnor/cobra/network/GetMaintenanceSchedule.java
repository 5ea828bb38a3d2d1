/*
 * Requests the maintenance schedule for a given timestamp and builds a MaintenaneSchedule from the
 * body object.
 */
package ru.pririnor.cobra.network;

import java.util.TimeZone;

import org.json.JSONObject;

import ru.pririnor.cobra.models.MaintenaneSchedule;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;

public class GetMaintenanceSchedule extends JSONNetworkCmd {

	private final long timestamp;
	private MaintenaneSchedule schedule;

	/**
	 * Turns streaming off, and the class parses the reply only through its JSONObject override.
	 */
	public GetMaintenanceSchedule(long timestamp) {
		this.timestamp = timestamp;

		setStreaming(false);
	}

	@Override
	protected void makeParams() {
		params.put("timestamp", String.valueOf(timestamp));
	}

	@Override
	protected void parseJson(JSONObject jsonRoot) {
		super.parseJson(jsonRoot);

		JSONObject jsonBody = jsonRoot.optJSONObject("body");

		if (jsonBody != null) {
			// The timestamp sent to the server is unchanged, but the schedule receives it minus
			// the default zone's raw offset in milliseconds, which ignores daylight saving. At
			// UTC+3 that subtracts 10,800,000.
			schedule = new MaintenaneSchedule(timestamp - TimeZone.getDefault().getRawOffset(), jsonBody);
		}
	}

	public MaintenaneSchedule getSchedule() {
		return schedule;
	}

	@Override
	public String getAction() {
		return "GetMaintenanceSchedule";
	}
}
