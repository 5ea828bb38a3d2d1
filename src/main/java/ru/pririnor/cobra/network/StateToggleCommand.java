/*
 * Base class for vehicle commands that all go out under the action "SendCommand", with a vehicle
 * id and a numeric command code that subclasses supply through getCommandId(). The code also
 * selects the demo sample path built in the constructor and, in demo mode, which field of the
 * vehicle state changes. Demo execution registers a pending request; a background thread then
 * waits five seconds, clears the pending state, applies the change to the demo VehicleInfo, stores
 * it and posts PUSH_RECIEVED on the main thread.
 */
package ru.pririnor.cobra.network;

import ru.pririnor.cobra.App;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.utils.DemoUtils;
import ru.pririnor.cobra.utils.VehicleManager;

/**
 * Parent command to issue on/off kind of commands.
 */
public abstract class StateToggleCommand extends JSONNetworkCmd {

    /**
     * Command codes are sent as the "command" parameter in decimal form via String.valueOf.
     */
    public static final int ENGINE_LOCK_ON = 0x0552;
    public static final int ENGINE_LOCK_OFF = 0x06FA;
    public static final int SIGNALS_ON = 0x0721;
    public static final int SIGNALS_OFF = 0x0722;
    public static final int LOCK_ON = 0x0730;
    public static final int LOCK_OFF = 0x0731;
    public static final int SERVICE_MODE_ON = 0x06F8;
    public static final int SERVICE_MODE_OFF = 0x06F9;
    public static final int ENGINE_START = 0x0705;
    public static final int ENGINE_STOP = 0x0723;
    public static final int LOCALIZE_VEHICLE = 0x008F;

    /**
     * Not final: setVehicleId can retarget the command, and both makeParams and the demo thread
     * read the current value at the time they run.
     */
    private int vehicleId;
    private final int state;

    public StateToggleCommand(int vehicleId, int state) {
        // For vehicle 7 the sample path has the form "vehicle/7/command/<code>/command.json", with
        // the code printed in decimal.
        setSamples(String.format("vehicle/%1$s/command/%2$s/command.json", vehicleId, getCommandId()));
        this.vehicleId = vehicleId;
        this.state = state;
    }

    public int getState() {
        return state;
    }

    protected abstract int getCommandId();

    /**
     * Return resource id of sound to play after sending the command, 0 for none.
     */
    public int getSoundResId() {
        return 0;
    }

    @Override
    protected void makeParams() {
        params.put("vehicle_id", String.valueOf(vehicleId));
        params.put("command", String.valueOf(getCommandId()));
    }

    public int getCommandIdentifier() {
        return getCommandId();
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    @Override
    public void fillWithDemoData() {
        // Create pending command.
        DemoUtils.pendingRequest = DemoUtils.createPendingRequest(this);
        // Wait for 5 seconds and execute the command.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the stack trace is printed and the command
                    // completes at once.
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DemoUtils.pendingRequest = null;
                VehicleManager.instance().clearPendingRequests(VehicleManager.instance().getVehicleById(vehicleId));

                VehicleInfo info = DemoUtils.infoMap.get(vehicleId);
                // Without demo info for this vehicle, the thread stops after clearing the pending
                // request, so no state changes and no event is posted.
                if (info == null) {
                    return;
                }
                // LOCALIZE_VEHICLE and any unknown code have no case, so the info is stored and
                // the event is posted with the state unchanged.
                switch (getCommandId()) {
                    case ENGINE_LOCK_OFF:
                        info.getState().setEngineLockState(0);
                        break;

                    case SIGNALS_ON:
                        info.getState().setSoundState(1);
                        break;
                    case SIGNALS_OFF:
                        info.getState().setSoundState(0);
                        break;
                    case LOCK_ON:
                        info.getState().setArmedState(1);
                        break;
                    case LOCK_OFF:
                        info.getState().setArmedState(0);
                        break;
                    case SERVICE_MODE_ON:
                        info.getState().setServiceState(1);
                        break;
                    case SERVICE_MODE_OFF:
                        info.getState().setServiceState(0);
                        break;
                    case ENGINE_START:
                        info.getState().setEngineStartState(1);
                        break;
                    case ENGINE_STOP:
                        info.getState().setEngineStartState(0);
                        break;
                    case ENGINE_LOCK_ON:
                        info.getState().setEngineLockState(1);
                        break;
                }
                // The info is stored before PUSH_RECIEVED is posted, so handlers of that event
                // read the new state.
                VehicleManager.instance().putVehicleInfo(info);
                App.instance.getEventBus().postToMainThread(ru.pririnor.cobra.constants.Constants.PUSH_RECIEVED);
            }
        }).start();

    }

    public String getAction() {
        return "SendCommand";
    }
}
