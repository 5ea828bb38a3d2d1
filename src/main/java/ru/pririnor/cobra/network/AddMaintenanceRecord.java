/*
 * Creates a maintenance record for a vehicle and reads back the new record's id. The constructor
 * stores all six values and turns streaming off before any request is made. makeParams sends the
 * vehicle id, comment, timestamp and reason id, while the inform flag and the calendar flag stay
 * available to callers through getters. After parseJson runs, getRecordId holds the server's id.
 */
package ru.pririnor.cobra.network;

import org.json.JSONObject;

import ru.pririnor.cobra.network.models.JSONNetworkCmd;

public class AddMaintenanceRecord extends JSONNetworkCmd {

    private int vehicleId;
    private String comment;
    private long timestamp;
    private int reasonId;
    private int needToInform;
    private boolean addToCalendar;

    private long recordId;

    public AddMaintenanceRecord(final int vehicleId, final String comment, final long timestamp, final int reasonId, final int needToInform, final boolean addToCalendar) {
        this.vehicleId = vehicleId;
        this.comment = comment;
        this.timestamp = timestamp;
        this.reasonId = reasonId;
        this.needToInform = needToInform;
        this.addToCalendar = addToCalendar;
        setStreaming(false);
    }

    @Override
    protected void makeParams() {
        // Numbers are sent as decimal strings; setters called before makeParams change what is
        // sent.
        params.put(Constants.BODY.VehicleId, String.valueOf(vehicleId));
        params.put(Constants.BODY.Comment, comment);
        params.put(Constants.BODY.Timestamp, String.valueOf(timestamp));
        params.put(Constants.BODY.ReasonId, String.valueOf(reasonId));
    }

    @Override
    protected void parseJson(JSONObject json) {
        super.parseJson(json);
        // Read from the top level of the reply, not from a body object; a missing id leaves 0.
        recordId = json.optLong(Constants.BODY.Id);
    }

    public long getRecordId() {
        return recordId;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getReasonId() {
        return reasonId;
    }

    public void setReasonId(int reasonId) {
        this.reasonId = reasonId;
    }

    public int getNeedToInform() {
        return needToInform;
    }

    public void setNeedToInform(int needToInform) {
        this.needToInform = needToInform;
    }

    public boolean isAddToCalendar() {
        return addToCalendar;
    }

    @Override
    public String getAction() {
        return Constants.ACTION.AddMaintenanceRecord;
    }


}
