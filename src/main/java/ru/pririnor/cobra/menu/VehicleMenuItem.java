/*
 * Menu item titled with the vehicle's name, read once when built; a null vehicle throws a
 * NullPointerException there.
 */
package ru.pririnor.cobra.menu;

import ru.pririnor.cobra.models.Vehicle;

public class VehicleMenuItem extends MenuItem {

    private final Vehicle vehicle;

    public Vehicle getVehicle() {
        return vehicle;
    }

    public VehicleMenuItem(Vehicle vehicle) {
        super(vehicle.getName());
        this.vehicle = vehicle;
    }
}
