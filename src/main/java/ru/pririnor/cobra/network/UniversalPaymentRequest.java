/*
 * Sends a caller-supplied payload to an arbitrary URL as a raw body instead of the usual
 * action-based request, and keeps the reply as raw bytes. The constructor sets the URL, the HTTP
 * method and raw-body mode, and turns off token appending.
 */
package ru.pririnor.cobra.network;

import com.android.volley.Request;

import org.json.JSONObject;

import ru.pririnor.cobra.models.AutostartConfig;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;

/**
 * Command to send a raw payment request to a given URL.
 */
public class UniversalPaymentRequest extends JSONNetworkCmd {
    private final String url;
    private final String method;
    private AutostartConfig config;
    private String data;
    private byte[] response;

    public UniversalPaymentRequest(String method, String url, String content) {
        this.url = url;
        this.method = method;
        this.data = content;

        setUrl(url);
        // Method matching ignores case, and any value other than GET, such as "put" or "post",
        // becomes POST.
        setMethod(method.equalsIgnoreCase("GET") ? Request.Method.GET : Request.Method.POST);
        setAppendToken(false);
        setRawBody(true);
    }

    @Override
    protected void makeParams() {
        // No parameters needed
    }

    @Override
    protected void parseJson(JSONObject src) {
        super.parseJson(src);

        JSONObject body = src.optJSONObject("body");
        if (body != null) {
            int id = body.optInt("id");
            config.setId(id);
        }
    }

    @Override
    public void parseResponse(byte[] src) {
        this.response = src;
    }

    public byte[] getResponse() {
        return response;
    }

    @Override
    public byte[] getRawBody() throws Exception {
        // The body bytes are produced in windows-1251, so the server receives that encoding rather
        // than UTF-8.
        return data.getBytes("windows-1251");
    }

    @Override
    public String getAction() {
        return null;
    }

    @Override
    public int getTimeoutMs() {
        // Fifteen seconds.
        return 15000;
    }

    @Override
    public void fillWithDemoData() {
        // Not emulated in demo mode.
    }
}
