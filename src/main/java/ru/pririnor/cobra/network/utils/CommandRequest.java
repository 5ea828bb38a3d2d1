/*
 * Wraps one JSONNetworkCmd as a Volley request whose result is that same command object. The
 * headers come from the command. The body is either the command's raw bytes or a parameter map
 * packed together with the command's body params. The response bytes are parsed back into the
 * command. Success (deliverResponse) and failure (deliverError) both post the command on the event
 * bus and then call VolleyManager.commandComplete, so a batch started with a request code is
 * counted down either way. In demo mode, onComplete drives the same delivery path without any
 * network response.
 */
package ru.pririnor.cobra.network.utils;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.Utils;

/**
 * The request code is copied into the command as well, so bus subscribers that receive only the
 * command can still tell which batch it belongs to.
 */
public class CommandRequest extends Request<JSONNetworkCmd> implements Response.ErrorListener {

    public static final int DEFAULT_REQUEST_CODE = 0;

    private final JSONNetworkCmd command;
    private final int requestCode;

    public CommandRequest(JSONNetworkCmd command) {
        this(command, DEFAULT_REQUEST_CODE);
    }

    public CommandRequest(JSONNetworkCmd command, int requestCode) {
        // The error listener passed to Volley is null; failures reach this class through the
        // overridden deliverError instead.
        super(command.getMethod(), command.getUrl(), null);
        this.requestCode = requestCode;
        this.command = command;
        // Runs before the request is queued, so the command already carries its code when a
        // response or error is posted.
        this.command.setRequestCode(requestCode);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return command.getHeaders();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // если сырой JSON, то не используем пакование в соответствии с протоколом
        if (command.isRawBody()) {
            try {
                return command.getRawBody();
            } catch (Exception e) {
                // Any failure reading the raw body yields null, which Volley treats as a request
                // with no body.
                return null;
            }
        }

        Map<String, String> params = new HashMap<>();

        String action = command.getAction();
        // The "action" key is added only for a non-empty action, so a null or "" action leaves it
        // out of the map entirely.
        if (!TextUtils.isEmpty(action)) {
            params.put("action", action);
        }

        if (command.isAppendToken()) {
            params.put("token", Settings.instance.getToken());
        }

        // Main params are merged last, so a main param named "action" or "token" overwrites the
        // value set above.
        params.putAll(command.getMainParams());

        // Example: with action "list", token appending on and main params {page=1}, the map holds
        // action, token and page, and is handed to Utils.packRequestBody along with the body
        // params turned into a JSON object. String.getBytes() without arguments encodes with the
        // platform default charset.
        return Utils.packRequestBody(params, Utils.mapToJsonObject(command.getBodyParams())).toString().getBytes();
    }


    public void onComplete() {
        // Outside demo mode this method does nothing; real responses arrive through
        // parseNetworkResponse and deliverResponse.
        if (App.instance.isDemo) {
            deliverResponse(command);
        }
    }

    @Override
    protected void deliverResponse(JSONNetworkCmd networkCommand) {
        App.instance.getEventBus().postToMainThread(networkCommand);
        VolleyManager.commandComplete(this);
    }

    @Override
    protected Response<JSONNetworkCmd> parseNetworkResponse(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        // Volley calls this on a worker thread, so the command's parsed state is written there
        // before it is posted to the main thread.
        command.parseResponse(response.data);
        return Response.success(command, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only records the error on the command; it neither posts the command nor counts it toward
        // a batch.
        command.setError(new ru.pririnor.cobra.network.models.Error(error.getMessage(), error));
    }

    @Override
    public void deliverError(VolleyError error) {
        // The message shown is a generic localized text rather than Volley's own; a failed request
        // counts toward its batch like a delivered one.
        command.setError(new ru.pririnor.cobra.network.models.Error(App.instance.getString(R.string.networking_error_text), error));
        App.instance.getEventBus().postToMainThread(command);
        VolleyManager.commandComplete(this);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public JSONNetworkCmd getCommand() {
        return command;
    }
}
