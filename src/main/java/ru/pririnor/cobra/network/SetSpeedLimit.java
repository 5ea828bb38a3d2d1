/*
 * Sets a vehicle's speed limit together with a notification mask, sending speed, mask and vehicle
 * id as decimal strings.
 */
package ru.pririnor.cobra.network;

import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;

/**
 * Command to set speed limit.
 */
public class SetSpeedLimit extends JSONNetworkCmd {
    /**
     * Each flag is one bit, so NOTIFICATIONS_PUSH | NOTIFICATIONS_SMS is 0x20 + 0x80 = 160 and is
     * sent as "160".
     */
    public static final int NOTIFICATIONS_NONE    = 0x00000000;
    public static final int NOTIFICATIONS_PUSH    = 0x00000020;
    public static final int NOTIFICATIONS_EMAIL   = 0x00000040;
    public static final int NOTIFICATIONS_SMS     = 0x00000080;

    private Vehicle vehicle;
    private int notification;
    private int speed;

    public SetSpeedLimit(Vehicle vehicle, int notification, int speed) {
        this.vehicle = vehicle;
        this.notification = notification;
        this.speed = speed;
    }

    @Override
    protected void makeParams() {
        params.put("speed", String.valueOf(speed));
        params.put("notifications", String.valueOf(notification));
        params.put("vehicle_id", String.valueOf(vehicle.getId()));
    }

    @Override
    public String getAction() {
        return "SetSpeedLimit";
    }
}
