/*
 * Toggles the engine lock for one vehicle and picks the matching command id and sound.
 */
package ru.pririnor.cobra.network;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.models.VehicleState.VehicleSystemState;

public class EngineLockCommand extends StateToggleCommand {
	public EngineLockCommand(int vehicleId, int state) {
		super(vehicleId, state);
	}

	/**
	 * ON maps to ENGINE_LOCK_ON, and every other state, not only OFF, maps to ENGINE_LOCK_OFF.
	 */
	@Override
	protected int getCommandId() {
		return getState() == VehicleSystemState.ON ? ENGINE_LOCK_ON : ENGINE_LOCK_OFF;
	}

	@Override
	public int getSoundResId() {
		switch (getCommandId()) {
			case ENGINE_LOCK_ON:
				return R.raw.engine_lock;
			case ENGINE_LOCK_OFF:
				return R.raw.engine_unlock;
			default:
				return 0;
		}
	}
}
