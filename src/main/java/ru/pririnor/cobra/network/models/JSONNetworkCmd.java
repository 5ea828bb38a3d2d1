/*
 * Base for JSON API commands. A subclass names its action and either puts request fields into
 * params in makeParams, which are read through getBodyParams, or overrides the deprecated getBody.
 * createRequestBody wraps the action, an optional saved token and that body into a single UTF-8
 * JSON payload. Parsing records a server "error" object as the command's Error; streaming parsing
 * does nothing.
 */
package ru.pririnor.cobra.network.models;

import android.util.JsonReader;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pririnor.cobra.utils.Settings;

abstract public class JSONNetworkCmd extends Command {
    private boolean appendToken = true;
    private int requestCode = 0;
    /**
     * The map is shared state. Each call to getBodyParams runs makeParams again into the same map,
     * so repeated keys are overwritten rather than added twice.
     */
    protected Map<String, Object> params = new HashMap<>();

    abstract public String getAction();

    public Map<String, String> getMainParams() {
        return new HashMap<>();
    }

    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    @Deprecated
    public JSONObject getBody() throws JSONException {
        return new JSONObject();
    }

    protected void setAppendToken(boolean appendToken) {
        this.appendToken = appendToken;
    }

    public boolean isAppendToken() {
        return appendToken;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    protected void parseJson(JSONObject jsonObject) {
        // When fields are missing, optString and optInt yield "" and 0. For example,
        // {"error":{"code":5}} gives an Error with code 5 and empty text.
        if (jsonObject.has("error")) {
            JSONObject errorJSON = jsonObject.optJSONObject("error");
            String message = errorJSON.optString("text");
            int code = errorJSON.optInt("code");
            Error e = new Error();
            e.setCode(code);
            e.setHumanReadableMessage(message);
            setError(e);
        } else {
            jsonObject.optJSONObject("body");
        }
    }

    @Deprecated
    @Override
    public RequestBody createRequestBody() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("action", getAction());
        // The token is read from Settings when the body is built, not when the command is created.
        if (appendToken) {
            root.put("token", Settings.instance.getToken());
        }
        JSONObject body = getBody();
        if (body != null) {
            root.put("body", body);
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), root.toString().getBytes());
    }

    protected JSONArray getJSONArray(final String key, final JSONObject json) {
        return json.optJSONArray(key);
    }

    protected void makeParams() {}

    public final Map<String, Object> getBodyParams() {
        makeParams();
        return params;
    }

    @Override
    protected void parseJson(JsonReader reader) {
        return;
    }
}
