/*
 * Polls the status of a payment order, whose reply is a bare integer rather than JSON.
 */
package ru.pririnor.cobra.network;

import org.json.JSONObject;

import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.utils.L;

public class GetPaymentStatus extends JSONNetworkCmd {
	public static final int RESPONSE_CHECK_STATE_LATER = 0;
	public static final int RESPONSE_PAID = 2;

	private final String orderNum;
	/**
	 * Holds -1 until a reply is parsed, and stays -1 when the reply is not a plain integer.
	 */
	private int paymentState = -1;

	public GetPaymentStatus(String orderNum) {
		setUrl(String.format("https://pay.example/servlet?orderNum=%s&command=getStatus", orderNum));
		// 1 is Volley's Request.Method.POST.
		setMethod(1);
		setAppendToken(false);
		this.orderNum = orderNum;
	}

	@Override
	protected void parseJson(JSONObject jsonRoot) {
		super.parseJson(jsonRoot);
	}

	/**
	 * Integer.parseInt does not trim whitespace, so a body of "2" yields RESPONSE_PAID while "2\n"
	 * fails, is logged, and keeps the previous value.
	 */
	@Override
	public void parseResponse(byte[] bytes) {
		try {
			String data = new String(bytes, "utf-8");
			paymentState = Integer.parseInt(data);
		} catch (Exception e) {
			L.e("Error parsing response");
		}
	}

	public int getPaymentState() {
		return paymentState;
	}

	public String getOrderNum() {
		return orderNum;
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

	@Override
	public int getTimeoutMs() {
		return 15 * 1000;
	}
}
