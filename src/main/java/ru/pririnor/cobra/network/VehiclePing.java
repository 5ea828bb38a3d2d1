package ru.pririnor.cobra.network;

import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;

/**
 * A "Ping" request with no body parameters, because makeParams adds nothing.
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
    }
}
