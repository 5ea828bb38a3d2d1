/*
 * Fetches the autostart schedules of one vehicle and turns each schedule object in the reply into
 * an AutostartConfig list item. In demo mode the list comes from a map in DemoUtils keyed by the
 * vehicle instead.
 */
package ru.pririnor.cobra.network;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.pririnor.cobra.models.AutostartConfig;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.models.BaseNetworkingList;
import ru.pririnor.cobra.utils.DemoUtils;

public class GetAutostartConfig extends BaseNetworkingList<AutostartConfig> {

	private Vehicle vehicle;

	public GetAutostartConfig(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	@Override
	protected void makeParams() {
		params.put("vehicle_id", String.valueOf(vehicle.getId()));
	}

	/**
	 * Logs the whole reply under the tag Autostart before parsing. Schedules sit under
	 * body.schedules, so a missing body or array adds nothing, and entries that are not objects
	 * are skipped.
	 */
	@Override
	protected void parseJson(JSONObject jsonRoot) {
		Log.d("Autostart", jsonRoot.toString());
		super.parseJson(jsonRoot);

		JSONObject jsonBody = jsonRoot.optJSONObject("body");

		if (jsonBody != null) {
			JSONArray jsonSchedules = jsonBody.optJSONArray("schedules");

			if (jsonSchedules != null) {
				int count = jsonSchedules.length();

				for (int i = 0; i < count; i++) {
					JSONObject jsonSchedule = jsonSchedules.optJSONObject(i);

					if (jsonSchedule != null) {
						AutostartConfig item = new AutostartConfig();
						item.parseJSON(jsonSchedule);
						addItem(item);
					}
				}
			}
		}
	}

	/**
	 * The lookup uses the Vehicle as a key, so it depends on Vehicle equality and passes null when
	 * the vehicle has no entry.
	 */
	@Override
	public void fillWithDemoData() {
		setItems(DemoUtils.autoStartMap.get(vehicle));
	}

	@Override
	public String getAction() {
		return "GetAutostartConfig";
	}
}
