package ru.pririnor.cobra.models;

import org.json.JSONObject;

import ru.pririnor.cobra.models.base.JSONParseable;

/**
 * The current maintenance booking of a vehicle. The timestamp is in milliseconds; 0 or less means
 * no booking. The reason is the display text, matched against MaintenanceReason.getReason().
 */
public class Maintenance implements JSONParseable {

    private long timestamp;
    private String comment;
    private boolean needToInform;
    private String reason;

    @Override
    public void parseJSON(JSONObject json) {
        timestamp = json.optLong("timestamp");
        comment = json.optString("comment");
        needToInform = json.optBoolean("need_to_inform");
        reason = json.optString("reason");
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getComment() {
        return comment;
    }

    public boolean isNeedToInform() {
        return needToInform;
    }

    public String getReason() {
        return reason;
    }

}
