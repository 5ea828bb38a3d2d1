/*
 * Sends GetVehicleConfig with one vehicle's id and reads the reply's "body" into an odometer
 * value, six presence flags, a list of accepted command codes and a list of services. In demo mode
 * the instance is handed to DemoUtils.getVehicleConfig instead, which can fill it through the
 * setters. isCommandAvailable and the getters return whatever the last parse or demo fill left.
 */
package ru.pririnor.cobra.network;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.models.VehicleService;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.utils.DemoUtils;

/**
 * Loads which systems a vehicle has, which commands it accepts and its services. Each boolean
 * state tells whether the system is present, not whether it is on.
 */
public class VehicleConfig extends JSONNetworkCmd {

    /**
     * Required: makeParams reads its id, so a null vehicle fails when the params are built.
     */
    private final Vehicle vehicle;
    /**
     * Stored as a float narrowed from the parsed double.
     */
    private float odometer;
    private boolean engineState;
    private boolean engineLockState;
    private boolean serviceState;
    private boolean centralLockState;
    private boolean signalState;
    private boolean armedState;
    /**
     * Replaced by a new list on each parse and by setAvailableCommands, which can store null; this
     * is why isCommandAvailable checks for null.
     */
    private List<Integer> availableCommands = new ArrayList<>();
    private List<VehicleService> services = new ArrayList<>();

    public VehicleConfig(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    @Override
    protected void makeParams() {
        params.put("vehicle_id", String.valueOf(vehicle.getId()));
    }

    @Override
    protected void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        // A missing or non-object body leaves every field at its previous value, including the
        // commands and the services.
        JSONObject jsonBody = jsonRoot.optJSONObject("body");

        if (jsonBody != null) {
            // A missing odometer gives the default 0.
            odometer = (float) jsonBody.optDouble("odometer", 0);
            // Each flag falls back to false when its key is missing, so an absent key reads as a
            // system that is not present.
            engineState = jsonBody.optBoolean("engine_state");
            engineLockState = jsonBody.optBoolean("engine_lock_state");
            serviceState = jsonBody.optBoolean("service_state");
            centralLockState = jsonBody.optBoolean("central_lock_state");
            signalState = jsonBody.optBoolean("signal_state");
            armedState = jsonBody.optBoolean("armed_state");

            // A fresh list rather than clear(), so a list handed in earlier through
            // setAvailableCommands is not modified by this parse.
            availableCommands = new ArrayList<>();
            JSONArray jsonCommands = jsonBody.optJSONArray("available_commands");
            if (jsonCommands != null) {
                for (int i = 0; i < jsonCommands.length(); i++) {
                    // optInt gives 0 for an entry that is not numeric, so such an entry adds code
                    // 0 instead of being skipped.
                    availableCommands.add(jsonCommands.optInt(i));
                }
            }

            // Services are cleared in place, so a list obtained earlier from getServices also sees
            // the new entries.
            services.clear();
            JSONArray jsonServices = jsonBody.optJSONArray("services");
            if (jsonServices != null) {
                for (int i = 0; i < jsonServices.length(); i++) {
                    JSONObject jsonService = jsonServices.optJSONObject(i);
                    if (jsonService != null) {
                        // Non-object entries are skipped.
                        services.add(new VehicleService(jsonService));
                    }
                }
            }
        }
    }

    @Override
    public void fillWithDemoData() {
        // Demo mode skips the request; DemoUtils.getVehicleConfig gets this instance to fill.
        DemoUtils.getVehicleConfig(this);
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    /**
     * Command codes are the decimal ids sent by SendCommand, e.g. 1840 to arm.
     */
    public boolean isCommandAvailable(int command) {
        // The int is boxed, so contains compares by value: with available commands [1840], an
        // argument of 1840 gives true. A null list gives false.
        return availableCommands != null && availableCommands.contains(command);
    }

    public void setAvailableCommands(List<Integer> availableCommands) {
        this.availableCommands = availableCommands;
    }

    public List<VehicleService> getServices() {
        return services;
    }

    public void setOdometer(float odometer) {
        this.odometer = odometer;
    }

    public boolean isEngineState() {
        return engineState;
    }

    public void setEngineState(boolean engineState) {
        this.engineState = engineState;
    }

    public boolean isEngineLockState() {
        return engineLockState;
    }

    public void setEngineLockState(boolean engineLockState) {
        this.engineLockState = engineLockState;
    }

    public boolean isServiceState() {
        return serviceState;
    }

    public void setServiceState(boolean serviceState) {
        this.serviceState = serviceState;
    }

    public void setCentralLockState(boolean centralLockState) {
        this.centralLockState = centralLockState;
    }

    public boolean isSignalState() {
        return signalState;
    }

    public void setSignalState(boolean signalState) {
        this.signalState = signalState;
    }

    public boolean isArmedState() {
        return armedState;
    }

    public void setArmedState(boolean armedState) {
        this.armedState = armedState;
    }

    @Override
    public String toString() {
        // Multi-line text with one key per line, followed by one line for each service.
        String result = "odometer: " + odometer + "\nengine: " + engineState + "\nengineLock: " + engineLockState
                + "\nservice: " + serviceState + "\ncentralLock: " + centralLockState + "\nsignals: " + signalState
                + "\narmed: " + armedState + "\ncommands: " + availableCommands + "\n";
        for (VehicleService service : services) {
            result += service.toString() + "\n";
        }
        return result;
    }

    @Override
    public String getAction() {
        return Constants.ACTION.GetVehicleConfig;
    }
}
