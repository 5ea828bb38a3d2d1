package ru.pririnor.cobra.models;

import org.json.JSONObject;

import ru.pririnor.cobra.models.base.JSONParseable;

/**
 * The device's answer to a ping (event_code 1844). It is a separate type from PushMessage, so
 * PushMessage subscribers do not receive it.
 */
public class PingPushMessage implements JSONParseable {

    private String name;

    @Override
    public void parseJSON(JSONObject json) {
        name = json.optString("name");
    }

    public String getName() {
        return name;
    }

}
