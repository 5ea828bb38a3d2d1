package ru.pririnor.cobra.network;

import ru.autoconnex.app.R;

public class EngineLockCommand extends StateToggleCommand {
	public EngineLockCommand(int vehicleId, int state) {
		super(vehicleId, state);
	}

	@Override
	protected int getCommandId() {
		// State 1 sends 1362 and any other state sends 1786. The sound choice follows the id.
		return getState() == 1 ? 1362 : 1786;
	}

	@Override
	public int getSoundResId() {
		switch (getCommandId()) {
			case 1362:
				return R.raw.engine_lock;
			case 1786:
				return R.raw.engine_unlock;
			default:
				return 0;
		}
	}
}
