/*
 * Turns a vehicle's signals on or off as a state toggle, sending SIGNALS_ON for ON and SIGNALS_OFF
 * for any other state.
 */
package ru.pririnor.cobra.network;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.models.VehicleState.VehicleSystemState;

public class LightsCommand extends StateToggleCommand {

	public LightsCommand(int vehicleId, int state) {
		super(vehicleId, state);
	}

	@Override
	protected int getCommandId() {
		return getState() == VehicleSystemState.ON ? SIGNALS_ON : SIGNALS_OFF;
	}

	/**
	 * Only switching on has a sound, and switching off returns 0.
	 */
	@Override
	public int getSoundResId() {
		return getCommandId() == SIGNALS_ON ? R.raw.signals_sound_simple : 0;
	}
}
