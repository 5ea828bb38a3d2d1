/*
 * Menu item pairing a title passed in by the caller with a vehicle; the vehicle's name is not used
 * for the title.
 */
package ru.pririnor.cobra.menu;

import ru.pririnor.cobra.models.Vehicle;

public class ContractMenuItem extends MenuItem {

    private final Vehicle vehicle;

    public ContractMenuItem(String title, Vehicle vehicle) {
        super(title);
        this.vehicle = vehicle;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

}
