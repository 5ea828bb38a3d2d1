/*
 * Serves demo responses without any network access. It reads the bundled asset JSON named by the
 * command's samples path, parses it into the command, and keeps the parsed command in a static map
 * shared by every task. State-toggle commands always bypass that map. They also change the cached
 * vehicle info's state and then queue a fresh VehicleInfo command, so later info reads show the
 * toggled values. On success the task reports completion to VolleyManager and then posts the
 * command on the event bus.
 */
package ru.pririnor.cobra.network.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import ru.pririnor.cobra.App;
import ru.pririnor.cobra.models.VehicleState;
import ru.pririnor.cobra.network.StateToggleCommand;
import ru.pririnor.cobra.network.VehicleInfo;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;

public class FakeNetworkAsyncTask extends AsyncTask<Void, Void, Void> {

    private final CommandRequest request;

    /**
     * Keyed by samples path; the value is the command that was last parsed or served for that
     * path.
     */
    public static final HashMap<String, JSONNetworkCmd> cache = new HashMap<>();
    public static final HashMap<String, JSONNetworkCmd> pendingRequestsCache = new HashMap<>();

    public FakeNetworkAsyncTask(CommandRequest request) {
        this.request = request;
    }

    @Override
    protected Void doInBackground(Void... params) {
        JSONNetworkCmd command = request.getCommand();

        try {
            String samples = command.getSamples();

            // On a hit, the cached command object replaces the request's own command, so
            // subscribers receive the earlier instance rather than the one that was queued.
            if (cache.containsKey(samples) && !(command instanceof StateToggleCommand)) {
                command = cache.get(samples);
            } else {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Example: a samples value of "vehicle/12/info.json" opens the asset
                // "json/vehicle/12/info.json"; try-with-resources closes the stream even when
                // reading fails.
                try (InputStream inputStream = App.instance.getAssets().open("json/" + samples)) {
                    byte[] buffer = new byte[8 * 1024];
                    int count;

                    // InputStream.read returns -1 at end of stream, which ends the loop; the
                    // buffer is copied in 8 KB chunks.
                    while ((count = inputStream.read(buffer)) > 0) {
                        bos.write(buffer, 0, count);
                    }
                }

                command.parseResponse(bos.toByteArray());
            }

            // Also overwrites the entry for toggle commands, so their path always maps to the most
            // recently parsed toggle.
            cache.put(samples, command);

            // apply the toggled state to the cached vehicle info
            if (command instanceof StateToggleCommand) {
                StateToggleCommand stateToggleCommand = (StateToggleCommand) command;
                // Example: vehicle id 12 gives the key "vehicle/12/info.json". The lookup relies
                // on a VehicleInfo having been cached earlier under exactly that path.
                String key = String.format("vehicle/%s/info.json", stateToggleCommand.getVehicleId());
                VehicleInfo vehicleInfo = (VehicleInfo) cache.get(key);
                VehicleState vehicleState = vehicleInfo.getState();

                // Each listed identifier sets a single state field to 0 or 1 on the cached object,
                // which is shared with every holder of that VehicleInfo. An unlisted identifier
                // changes nothing.
                switch (stateToggleCommand.getCommandIdentifier()) {
                    case StateToggleCommand.LOCK_ON:
                        vehicleState.setArmedState(0);
                        break;
                    case StateToggleCommand.LOCK_OFF:
                        vehicleState.setArmedState(1);
                        break;

                    case StateToggleCommand.ENGINE_LOCK_OFF:
                        vehicleState.setEngineLockState(0);
                        break;
                    case StateToggleCommand.ENGINE_LOCK_ON:
                        vehicleState.setEngineLockState(1);
                        break;

                    case StateToggleCommand.ENGINE_STOP:
                        vehicleState.setEngineStartState(0);
                        break;
                    case StateToggleCommand.ENGINE_START:
                        vehicleState.setEngineStartState(1);
                        break;

                    case StateToggleCommand.SERVICE_MODE_OFF:
                        vehicleState.setServiceState(0);
                        break;
                    case StateToggleCommand.SERVICE_MODE_ON:
                        vehicleState.setServiceState(1);
                        break;

                    case StateToggleCommand.SIGNALS_OFF:
                        vehicleState.setSoundState(0);
                        break;
                    case StateToggleCommand.SIGNALS_ON:
                        vehicleState.setSoundState(1);
                        break;
                }

                // Queued with the default request code. When this new VehicleInfo is answered from
                // the cache, the cached, now-mutated object is what gets posted.
                VolleyManager.execute(new VehicleInfo(vehicleInfo.getVehicle()));
            }

            VolleyManager.commandComplete(request);
            App.instance.getEventBus().postToMainThread(command);

        } catch (IOException e) {
            e.printStackTrace();

            // On an unreadable or missing asset, the request's own command is posted carrying the
            // exception instead of parsed data.
            ru.pririnor.cobra.network.models.Error error = new ru.pririnor.cobra.network.models.Error();
            error.setException(e);
            command.setError(error);

            App.instance.getEventBus().postToMainThread(command);
        }

        return null;
    }
}
