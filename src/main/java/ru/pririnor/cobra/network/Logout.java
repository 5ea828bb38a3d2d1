/*
 * Logs the user out by sending the session token explicitly instead of through the base class's
 * automatic token appending. The token goes into the main parameters and into a hand-built JSON
 * body that is posted with a UTF-8 JSON media type.
 */
package ru.pririnor.cobra.network;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pririnor.cobra.network.models.JSONNetworkCmd;

/**
 * Command to log the user out.
 */
public class Logout extends JSONNetworkCmd {
    private final String token;

    public Logout(String token) {
        // Turned off because this command puts the token into both its parameters and its body
        // itself.
        setAppendToken(false);
        this.token = token;
    }

    @Override
    public Map<String, String> getMainParams(){
        Map<String, String> parentParams = super.getMainParams();
        parentParams.put("token", token);
        return parentParams;
    }

    @Override
    public RequestBody createRequestBody() throws JSONException {
        // This command needs special body format - {"action":"Logout","token":"<token>"}
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", getAction());
        jsonObject.put("token", token);

        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString().getBytes());
    }

    @Override
    public String getAction() {
        return "Logout";
    }
}
