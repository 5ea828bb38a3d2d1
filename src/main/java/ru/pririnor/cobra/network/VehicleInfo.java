/*
 * Sends GetVehicleInfo for one vehicle and reads the reply's "body" into the vehicle's data
 * timestamp, a receive time taken from the device clock, a VehicleState updated key by key, and a
 * list of Sensor name/value pairs. The constructor also sets a samples path from the vehicle id.
 * In demo mode the instance is passed to DemoUtils.getVehicleInfo instead of being parsed, and the
 * setters let each part be replaced.
 */
package ru.pririnor.cobra.network;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pririnor.cobra.models.Sensor;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.models.VehicleState;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.utils.DemoUtils;

/**
 * Loads the current state, sensors and data timestamp of one vehicle.
 */
public class VehicleInfo extends JSONNetworkCmd {

    /**
     * makeParams reads this field, so setVehicle changes the id sent on later requests but not the
     * samples path set in the constructor.
     */
    private Vehicle vehicle;
    private VehicleState state = new VehicleState();
    private List<Sensor> sensors = new ArrayList<>();
    /**
     * Time of the vehicle's data, in ms.
     */
    private long timestamp;
    /**
     * Time the info was received, in ms.
     */
    private long loadTimestamp;

    public VehicleInfo(Vehicle vehicle) {
        // Built from the id before the field is assigned: id 42 gives "vehicle/42/info.json". A
        // null vehicle throws here.
        setSamples(String.format("vehicle/%s/info.json", vehicle.getId()));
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

        if (jsonBody != null) {
            // optLong gives 0 when the key is missing.
            timestamp = jsonBody.optLong("timestamp");
            // Taken from the device clock at parse time, separate from the vehicle's own
            // timestamp, so the two can be compared to tell how stale the data is.
            loadTimestamp = System.currentTimeMillis();

            // Missing state keys keep VehicleState's defaults.
            JSONObject jsonState = jsonBody.optJSONObject("state");
            if (jsonState != null) {
                // Each key falls back to the current value, so a reply carrying only armed_state
                // changes that field and keeps the rest, including values from an earlier parse.
                // The state object itself is kept, not replaced.
                state.setEngineStartState(jsonState.optInt("engine_start_state", state.getEngineStartState()));
                state.setEngineLockState(jsonState.optInt("engine_lock_state", state.getEngineLockState()));
                state.setSoundState(jsonState.optInt("sound_state", state.getSoundState()));
                state.setServiceState(jsonState.optInt("service_state", state.getServiceState()));
                state.setArmedState(jsonState.optInt("armed_state", state.getArmedState()));
                state.setLockState(jsonState.optInt("lock_state", state.getLockState()));
            }

            JSONArray jsonSensors = jsonBody.optJSONArray("sensors");
            // Replaced on every parse that has a body, even when the sensors array is missing,
            // which leaves an empty list.
            sensors = new ArrayList<>();
            if (jsonSensors != null) {
                for (int i = 0; i < jsonSensors.length(); i++) {
                    JSONObject o = jsonSensors.optJSONObject(i);
                    if (o != null) {
                        // optString gives an empty string for a missing name or value.
                        sensors.add(new Sensor(o.optString("name"), o.optString("value")));
                    }
                }
            }
        }
    }

    @Override
    public void fillWithDemoData() {
        // Demo mode skips the request; DemoUtils.getVehicleInfo gets this instance to fill.
        DemoUtils.getVehicleInfo(this);
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public VehicleState getState() {
        return state;
    }

    public void setState(VehicleState state) {
        this.state = state;
    }

    public List<Sensor> getSensors() {
        return sensors;
    }

    public void setSensors(List<Sensor> sensors) {
        this.sensors = sensors;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getLoadTimestamp() {
        return loadTimestamp;
    }

    public void setLoadTimestamp(long loadTimestamp) {
        this.loadTimestamp = loadTimestamp;
    }

    @Override
    public String toString() {
        String result = "timestamp: " + timestamp + "\nloaded: " + loadTimestamp + "\n";
        // Null checks are needed because setState and setSensors can store null. lock_state is not
        // part of this text.
        if (state != null) {
            result += "engine: " + state.getEngineStartState() + "\nengineLock: " + state.getEngineLockState()
                    + "\nsignals: " + state.getSoundState() + "\nservice: " + state.getServiceState()
                    + "\narmed: " + state.getArmedState() + "\n";
        }
        if (sensors != null) {
            for (Sensor sensor : sensors) {
                result += sensor.getName() + ": " + sensor.getValue() + "\n";
            }
        }
        return result;
    }

    @Override
    public String getAction() {
        return Constants.ACTION.GetVehicleInfo;
    }
}
