/*
 * Requests the user's info under the action GetUserInfo; the reply gets only the base class's
 * parsing.
 */
package ru.pririnor.cobra.network;

import org.json.JSONObject;

import ru.pririnor.cobra.network.models.JSONNetworkCmd;

/**
 * Command to get user info.
 */
public class UserInfo extends JSONNetworkCmd {

    protected void parseJson(JSONObject src) {
        super.parseJson(src);

    }

    public String getAction() {
        return "GetUserInfo";
    }
}
