/*
 * Base of all network commands. It holds per-request settings: an HTTP method that defaults to
 * POST, a URL taken from the VolleyManager host, cache time, raw-body and streaming flags, and a
 * sample name. It also holds an optional post-execute hook and the last Error. parseResponse
 * decodes the response bytes as UTF-8 and passes them to one of the two abstract parsers, picked
 * by isStreaming. Subclasses supply both parsers and the request body.
 */
package ru.pririnor.cobra.network.models;

import android.util.JsonReader;

import com.android.volley.Request;
import com.squareup.okhttp.RequestBody;

import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pririnor.cobra.network.utils.VolleyManager;

public abstract class Command {
    private int cacheTime = 0;
    private Error error;
    private CommandHook postExecuteHook;
    private int method = Request.Method.POST;
    /**
     * The host is read once, when the command is constructed. A later host change reaches an
     * existing command only through setUrl.
     */
    private String url = VolleyManager.getHost();
    private boolean rawBody = false;
    private boolean isStreaming = false;

    private String samples;

    protected Command() {}

    protected abstract void parseJson(JsonReader reader);

    protected abstract void parseJson(JSONObject root);

    public void setRawBody(boolean rawBody) {
        this.rawBody = rawBody;
    }

    public boolean isRawBody() {
        return rawBody;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public boolean isStreaming() {
        return isStreaming;
    }

    public void setStreaming(boolean streaming) {
        isStreaming = streaming;
    }

    public void parseResponse(byte[] responseBody) {
        try {
            String json = new String(responseBody, "UTF-8");
            // The streaming flag must be set before the response is parsed, since it decides which
            // parseJson overload runs.
            if (isStreaming) {
                parseJson(new JsonReader(new StringReader(json)));
            } else {
                parseJson(new JSONObject(json));
            }
        } catch (Exception e) {
            e.printStackTrace();
            setError(new Error("Error parsing response", e));
        }
    }

    public abstract RequestBody createRequestBody() throws JSONException;

    public int getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    public String getSamples() {
        return samples;
    }

    public void setSamples(String samples) {
        this.samples = samples;
    }

    public CommandHook getPostExecuteHook() {
        return postExecuteHook;
    }

    public void setPostExecuteHook(CommandHook postExecuteHook) {
        this.postExecuteHook = postExecuteHook;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void fillWithDemoData() {}

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getRawBody() throws Exception {
        return null;
    }

    public int getTimeoutMs() {
        return VolleyManager.TIMEOUT_MS;
    }
}
