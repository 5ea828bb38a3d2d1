/*
 * Requests a new active autostart schedule for a vehicle. The constructor builds the
 * AutostartConfig locally first, and makeParams sends the same time shift, week days and is_active
 * true. parseJson then copies the id from the reply body into that config, which getConfig
 * returns. In demo mode, fillWithDemoData gives the config a counter id and appends it to the
 * vehicle's list in DemoUtils.autoStartMap.
 */
package ru.pririnor.cobra.network;

import org.json.JSONObject;

import ru.pririnor.cobra.models.AutostartConfig;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.models.BaseNetworkingList;
import ru.pririnor.cobra.utils.DemoUtils;

public class AddAutostartConfig extends BaseNetworkingList<AutostartConfig> {

    public AddAutostartConfig(Vehicle vehicle, long timeShift, int weekDays) {
        this.vehicle = vehicle;
        this.timeShift = timeShift;
        this.weekDays = weekDays;
        config = new AutostartConfig();
        config.setTimeShift(timeShift);
        config.setWeekDays(weekDays);
        config.setActive(true);
    }

    private AutostartConfig config;

    private final Vehicle vehicle;
    private final long timeShift;
    private final int weekDays;

    @Override
    protected void makeParams() {
        params.put("vehicle_id", String.valueOf(vehicle.getId()));
        params.put("time_shift", String.valueOf(timeShift));
        params.put("week_days", String.valueOf(weekDays));
        params.put("is_active", "true");
    }

    @Override
    protected void parseJson(JSONObject json) {
        super.parseJson(json);
        // Without a body object the config keeps its unset id.
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            int id = body.optInt("id");
            config.setId(id);
        }
    }

    public AutostartConfig getConfig() {
        return config;
    }

    @Override
    public void fillWithDemoData() {
        config.setId(DemoUtils.getIdCounter());
        // Needs an existing entry for this vehicle in the map; the lookup matches vehicles by id
        // and name.
        DemoUtils.autoStartMap.get(vehicle).add(config);
    }

    @Override
    public String getAction() {
        return Constants.ACTION.AddAutostartConfig;
    }
}
