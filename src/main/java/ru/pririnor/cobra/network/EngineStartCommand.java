/*
 * Starts or stops a vehicle's engine, choosing the command id from the requested state and a sound
 * for each direction.
 */
package ru.pririnor.cobra.network;

import org.json.JSONObject;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.models.VehicleState.VehicleSystemState;

public class EngineStartCommand extends StateToggleCommand {
	public EngineStartCommand(int vehicleId, int state) {
		super(vehicleId, state);
	}

	@Override
	protected void parseJson(JSONObject jsonRoot) {
		super.parseJson(jsonRoot);
	}

	/**
	 * ON gives ENGINE_START, and any other state value gives ENGINE_STOP.
	 */
	@Override
	protected int getCommandId() {
		return getState() == VehicleSystemState.ON ? ENGINE_START : ENGINE_STOP;
	}

	/**
	 * The sound follows the command id, so a stop request plays engine_off.
	 */
	@Override
	public int getSoundResId() {
		switch (getCommandId()) {
			case ENGINE_START:
				return R.raw.engine_start_sound;
			case ENGINE_STOP:
				return R.raw.engine_off;
			default:
				return 0;
		}
	}
}
