/*
 * Ends a session for a token passed in by the caller instead of the one appended automatically.
 */
package ru.pririnor.cobra.network;

import java.util.Map;

import ru.pririnor.cobra.network.models.JSONNetworkCmd;

public class Exit extends JSONNetworkCmd {

	private final String token;

	public Exit(String token) {
		setAppendToken(false);
		this.token = token;
	}

	/**
	 * Automatic appending is turned off in the constructor, so the token comes from this put.
	 */
	@Override
	public Map<String, String> getMainParams() {
		Map<String, String> result = super.getMainParams();
		result.put("token", token);
		return result;
	}

	@Override
	public String getAction() {
		return "Exit";
	}
}
