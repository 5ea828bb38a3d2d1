package ru.pririnor.cobra.models;

import org.json.JSONObject;

/**
 * A notification type the user can switch on or off. Its id is the event code (type id) of the
 * pushes it covers.
 */
public class Subscription {

    private final int id;
    private final String title;
    private String description;
    private final boolean enabled;

    /**
     * Used for demo data, which has no server flag; such a subscription counts as enabled, like a
     * push type with no stored choice.
     */
    public Subscription(int id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.enabled = true;
    }

    public Subscription(JSONObject json) {
        id = json.optInt("id");
        title = json.optString("title");
        description = json.optString("description");
        enabled = json.optBoolean("enabled");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
