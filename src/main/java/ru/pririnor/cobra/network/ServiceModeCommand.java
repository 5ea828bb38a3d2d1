/*
 * Toggles service mode for one vehicle and picks the command code from the state: 1 selects
 * SERVICE_MODE_ON, and any other value, such as 0 or 2, selects SERVICE_MODE_OFF.
 */
package ru.pririnor.cobra.network;

/**
 * Command to toggle vehicle service mode.
 */
public class ServiceModeCommand extends StateToggleCommand {

    public ServiceModeCommand(int vehicleId, int state) {
        super(vehicleId, state);
    }

    @Override
    protected int getCommandId() {
        return getState() == 1 ? StateToggleCommand.SERVICE_MODE_ON : StateToggleCommand.SERVICE_MODE_OFF;
    }
}
