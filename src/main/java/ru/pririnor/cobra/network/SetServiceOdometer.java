/*
 * Sends the service and interservice odometer values for one vehicle as decimal string parameters,
 * together with the vehicle's id.
 */
package ru.pririnor.cobra.network;

import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;

/**
 * Command to set service and interservice odometer values.
 */
public class SetServiceOdometer extends JSONNetworkCmd {
    /**
     * Each notification flag is a single distinct bit (0x20, 0x40, 0x80), so flags can be combined
     * with bitwise OR; NONE is zero.
     */
    public static final int NOTIFICATIONS_NONE  = 0x00000000;
    public static final int NOTIFICATIONS_PUSH  = 0x00000020;
    public static final int NOTIFICATIONS_EMAIL = 0x00000040;
    public static final int NOTIFICATIONS_SMS   = 0x00000080;

    private Vehicle vehicle;
    private int serviceOdometer;
    private int interserviceOdometer;

    public SetServiceOdometer(Vehicle vehicle, int serviceOdometer, int interserviceOdometer) {
        this.vehicle = vehicle;
        this.serviceOdometer = serviceOdometer;
        this.interserviceOdometer = interserviceOdometer;
    }

    @Override
    protected void makeParams() {
        // The vehicle must be non-null by now, because its id is read when the parameters are
        // built.
        params.put("vehicle_id", String.valueOf(vehicle.getId()));
        params.put("service_odometer", String.valueOf(serviceOdometer));
        params.put("interservice_odometer", String.valueOf(interserviceOdometer));
    }

    @Override
    public String getAction() {
        return "SetServiceOdometer";
    }
}
