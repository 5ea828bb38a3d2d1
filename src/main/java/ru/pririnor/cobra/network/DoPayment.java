/*
 * Starts a payment by POSTing the contract number, payer name and amount as query parameters, then
 * reads back where the user should be sent next. The reply is decoded as windows-1251 JSON, and
 * its url, method, body and error fields are exposed through the getters, which stay null until a
 * reply has been parsed.
 */
package ru.pririnor.cobra.network;

import android.net.Uri;

import com.android.volley.Request;

import org.json.JSONObject;

import ru.pririnor.cobra.network.models.JSONNetworkCmd;

public class DoPayment extends JSONNetworkCmd {

	private final String contractNum;
	private final String amount;
	private final String name;
	private String redirectUrl;
	private String redirectMethod;
	private String redirectBody;
	private String redirectError;
	private byte[] data;

	public DoPayment(String contractNum, String name, String amount) {
		// Every argument goes into the query string, and Uri.Builder percent-encodes each value.
		// The request is a POST with no token appended.
		setUrl(Uri.parse("https://pay.example/servlet").buildUpon()
				.appendQueryParameter("contractNum", contractNum)
				.appendQueryParameter("amount", amount)
				.appendQueryParameter("name", name)
				.appendQueryParameter("currency", "RUR")
				.appendQueryParameter("uAgent", "MobileApplicationAndroid")
				.appendQueryParameter("command", "doPaymentJson")
				.build().toString());
		setMethod(Request.Method.POST);
		setAppendToken(false);

		this.contractNum = contractNum;
		this.amount = amount;
		this.name = name;
	}

	/**
	 * Any failure, whether in decoding or from malformed JSON, is caught and recorded as an Error
	 * instead of being thrown, which leaves the redirect fields null.
	 */
	@Override
	public void parseResponse(byte[] bytes) {
		try {
			String data = new String(bytes, "windows-1251");
			parseJson(new JSONObject(data));
		} catch (Exception e) {
			e.printStackTrace();
			setError(new ru.pririnor.cobra.network.models.Error("Error parsing response", e));
		}
	}

	/**
	 * Does not call the base parser, and optString returns an empty string for a missing key, so
	 * an absent error reads as "".
	 */
	@Override
	protected void parseJson(JSONObject jsonRoot) {
		redirectUrl = jsonRoot.optString("url");
		redirectMethod = jsonRoot.optString("method");
		redirectBody = jsonRoot.optString("body");
		redirectError = jsonRoot.optString("error");
	}

	public String getRedirectBody() {
		return redirectBody;
	}

	public String getRedirectError() {
		return redirectError;
	}

	public String getRedirectMethod() {
		return redirectMethod;
	}

	public String getRedirectUrl() {
		return redirectUrl;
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
	 * 15 * 1000 milliseconds gives a 15-second timeout.
	 */
	@Override
	public int getTimeoutMs() {
		return 15 * 1000;
	}
}
