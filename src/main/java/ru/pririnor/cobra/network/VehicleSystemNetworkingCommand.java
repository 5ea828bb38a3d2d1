/*
 * Wraps a VehicleSystemButtonCallback in a JSON command that has no action and no body and ignores
 * any response. Its only payload is the callback, which callers read back through getCallback.
 */
package ru.pririnor.cobra.network;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.ui.utils.VehicleSystemButtonCallback;

public class VehicleSystemNetworkingCommand extends JSONNetworkCmd {
    private final VehicleSystemButtonCallback callback;

    public VehicleSystemNetworkingCommand(VehicleSystemButtonCallback callback) {
        super();
        this.callback = callback;
    }

    public VehicleSystemButtonCallback getCallback() {
        return callback;
    }

    @Override
    public String getAction() {
        return null;
    }

    @Override
    public JSONObject getBody() throws JSONException {
        // Returning null here makes createRequestBody leave out the "body" key.
        return null;
    }

    @Override
    protected void parseJson(JSONObject root) {
    }
}
