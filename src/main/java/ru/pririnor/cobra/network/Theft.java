/*
 * Reports a vehicle as stolen by sending its id as the only parameter; the reply gets only the
 * base class's parsing, and no extra fields are read.
 */
package ru.pririnor.cobra.network;

import org.json.JSONObject;

import ru.pririnor.cobra.network.models.JSONNetworkCmd;

/**
 * Command to report the vehicle as stolen.
 */
public class Theft extends JSONNetworkCmd {
    private final int vehicleId;

    public Theft(final int vehicleId) {
        this.vehicleId = vehicleId;
    }

    @Override
    protected void makeParams() {
        params.put("vehicle_id", String.valueOf(vehicleId));
    }

    @Override
    protected void parseJson(JSONObject src) {
        super.parseJson(src);

    }

    public int getVehicleId() {
        return vehicleId;
    }

    @Override
    public String getAction() {
        return "Theft";
    }
}
