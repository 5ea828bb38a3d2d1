package ru.pririnor.cobra.models;

import org.json.JSONObject;

import ru.pririnor.cobra.models.base.JSONParseable;

/**
 * A command sent to a vehicle and not yet carried out. The timestamp is in milliseconds.
 */
public class PendingRequest implements JSONParseable {

    private int commandId;
    private long timestamp;
    private String title;

    /**
     * GetPendingRequests passes null for an entry that is not an object; such a request stays
     * empty.
     */
    @Override
    public void parseJSON(JSONObject json) {
        if (json == null) {
            return;
        }
        commandId = json.optInt("command_id");
        timestamp = json.optLong("timestamp");
        title = json.optString("title");
    }

    public int getCommandId() {
        return commandId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
