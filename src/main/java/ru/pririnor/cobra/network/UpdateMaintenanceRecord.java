package ru.pririnor.cobra.network;

/**
 * Command to update vehicle maintenance record.
 */
public class UpdateMaintenanceRecord extends AddMaintenanceRecord {
    public UpdateMaintenanceRecord(int vehicleId, String date, long odometer, int workType, int cost, boolean isPlanned) {
        super(vehicleId, date, odometer, workType, cost, isPlanned);
    }

    /**
     * Params come from AddMaintenanceRecord; only the action name differs.
     */
    public String getAction() {
        return "UpdateMaintenanceRecord";
    }
}
