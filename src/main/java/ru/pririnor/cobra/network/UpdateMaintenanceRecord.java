/*
 * Updates a maintenance record using exactly the constructor arguments and parameter building of
 * AddMaintenanceRecord; only the action name sent differs.
 */
package ru.pririnor.cobra.network;

/**
 * Command to update vehicle maintenance record.
 */
public class UpdateMaintenanceRecord extends AddMaintenanceRecord {
    public UpdateMaintenanceRecord(int vehicleId, String comment, long timestamp, int reasonId, int needToInform, boolean addToCalendar) {
        super(vehicleId, comment, timestamp, reasonId, needToInform, addToCalendar);
    }

    public String getAction() {
        return "UpdateMaintenanceRecord";
    }
}
