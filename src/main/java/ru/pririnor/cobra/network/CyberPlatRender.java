/*
 * Sends a POST to a fixed form endpoint and keeps the reply as bytes rather than reading it as
 * JSON. The caller builds the command with a message, and after parseResponse has run, getData
 * returns the stored bytes.
 */
package ru.pririnor.cobra.network;

import com.android.volley.Request;

import org.json.JSONObject;

import ru.pririnor.cobra.models.AutostartConfig;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;

/**
 * POST request to a fixed form URL with no appended session token; the reply is kept as
 * raw bytes.
 */
public class CyberPlatRender extends JSONNetworkCmd {

	private final byte[] message;
	private String response;
	private byte[] data;
	private AutostartConfig config;

	public CyberPlatRender(byte[] message) {
		setUrl("https://card.cyberplat.ru/cgi-bin/GetForm.cgi");
		setMethod(Request.Method.POST);
		setAppendToken(false);

		this.message = message;
	}

	@Override
	protected void parseJson(JSONObject jsonRoot) {
		super.parseJson(jsonRoot);

		JSONObject jsonBody = jsonRoot.optJSONObject("body");

		if (jsonBody != null) {
			int cyberplatId = jsonBody.optInt("id");
			config.setId(cyberplatId);
		}
	}

	/**
	 * Keeps the same array reference without copying it, and also decodes the bytes with the
	 * platform default charset.
	 */
	@Override
	public void parseResponse(byte[] bytes) {
		data = bytes;
		response = new String(bytes);
	}

	/**
	 * Null until parseResponse has run.
	 */
	public byte[] getData() {
		return data;
	}

	@Override
	public void fillWithDemoData() {
	}

	@Override
	public String getAction() {
		return null;
	}

	@Override
	protected void makeParams() {
	}

	/**
	 * The value is in milliseconds, so 15 * 1000 gives a 15-second timeout.
	 */
	@Override
	public int getTimeoutMs() {
		return 15 * 1000;
	}
}
