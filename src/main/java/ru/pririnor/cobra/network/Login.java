/*
 * Logs in with credentials, a device id and a registration id, and keeps the session token and
 * required version from the reply. The three-argument constructor passes a null username.
 */
package ru.pririnor.cobra.network;

import org.json.JSONObject;

import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.utils.Utils;

public class Login extends JSONNetworkCmd {

	private final String username;
	private final String password;
	private final String deviceId;
	private final String registrationId;
	/**
	 * These become an empty string and 0 when the reply lacks their keys, since optString and
	 * optInt default to those values.
	 */
	protected String token;
	protected int reqVersion;

	public Login(String password, String deviceId, String registrationId) {
		this(null, password, deviceId, registrationId);
	}

	public Login(String username, String password, String deviceId, String registrationId) {
		this.username = username;
		this.password = password;
		this.deviceId = deviceId;
		this.registrationId = registrationId;
		// The login request carries no session token, and the reply supplies one.
		setAppendToken(false);
	}

	@Override
	protected void parseJson(JSONObject jsonRoot) {
		super.parseJson(jsonRoot);
		this.token = jsonRoot.optString("token");
		this.reqVersion = jsonRoot.optInt("reqVersion");
	}

	public String getToken() {
		return token;
	}

	@Override
	protected void makeParams() {
		params.put("login", username);
		params.put("password", password);
		params.put("deviceId", deviceId);
		params.put("currVer", String.valueOf(Utils.getCurrentBuild()));
		params.put("registrationId", registrationId);
		params.put("clientType", "M");
		params.put("os", "Android");
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public int getReqVersion() {
		return reqVersion;
	}

	@Override
	public String getAction() {
		return "Login";
	}
}
