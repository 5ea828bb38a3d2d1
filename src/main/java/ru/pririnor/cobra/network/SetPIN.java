/*
 * Sends a new PIN to the server under the key "password", both as a request parameter and as the
 * JSON body. The username is only stored for callers to read back and is not sent.
 */
package ru.pririnor.cobra.network;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pririnor.cobra.network.models.JSONNetworkCmd;

/**
 * Command to set PIN on server.
 */
public class SetPIN extends JSONNetworkCmd {
    private final String pin;
    private final String username;

    public SetPIN(final String pin, final String username) {
        this.pin = pin;
        this.username = username;
    }

    @Override
    public JSONObject getBody() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("password", pin);
        return params;
    }

    @Override
    protected void makeParams() {
        params.put("password", pin);
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String getAction() {
        return "SetPIN";
    }
}
