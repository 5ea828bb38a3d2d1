/*
 * Removes one vehicle's current maintenance record by sending only the vehicle id under the
 * DeleteMaintenanceRecord action; no reply data is read.
 */
package ru.pririnor.cobra.network;

import ru.pririnor.cobra.network.models.JSONNetworkCmd;

public class CancelCurrentMaintenance extends JSONNetworkCmd {

    private final int vehicleId;

    public CancelCurrentMaintenance(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    @Override
    protected void makeParams() {
        params.put(Constants.BODY.VehicleId, String.valueOf(vehicleId));
    }

    @Override
    public String getAction() {
        return Constants.ACTION.DeleteCurrentMaintenance;
    }
}
