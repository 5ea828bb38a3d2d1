/*
 * Builds its own JSON request body holding the action name and the current session token,
 * replacing the default body for the DeletePIN action.
 */
package ru.pririnor.cobra.network;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.utils.Settings;

public class DeletePIN extends JSONNetworkCmd {
	/**
	 * The token is read from Settings when the body is built, not when the command is created, so
	 * a token changed in between is the one sent.
	 */
	@Override
	public RequestBody createRequestBody() throws JSONException {
		JSONObject root = new JSONObject();
		root.put("action", getAction());
		root.put("token", Settings.instance.getToken());
		return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), root.toString().getBytes());
	}

	@Override
	public String getAction() {
		return "DeletePIN";
	}
}
