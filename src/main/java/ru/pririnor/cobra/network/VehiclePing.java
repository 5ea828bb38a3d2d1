package ru.pririnor.cobra.network;

import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;

/**
 * A "Ping" request for one vehicle, whose unit answers with a ping push.
 */
public class VehiclePing extends JSONNetworkCmd {
    public static final int CODE = 1844;
    private final Vehicle vehicle;

    public VehiclePing(Vehicle vehicle) {
        super();
        this.vehicle = vehicle;
    }

    @Override
    public String getAction() {
        return "Ping";
    }

    @Override
    protected void makeParams() {
        params.put("vehicle_id", String.valueOf(vehicle.getId()));
    }
}
