/*
 * Sends the fixed LOCALIZE_VEHICLE command for a vehicle, whatever the state, which is set to 0.
 */
package ru.pririnor.cobra.network;

public class LocalizeVehicleCommand extends StateToggleCommand {

	public LocalizeVehicleCommand(int vehicleId) {
		super(vehicleId, 0);
	}

	@Override
	protected int getCommandId() {
		return LOCALIZE_VEHICLE;
	}
}
